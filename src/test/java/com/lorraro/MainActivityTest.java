/*
 * Checks the home screen against Backend's server. The recommendation list loads six items and
 * reloads them after being emptied and refreshed. Tapping an item opens a live room, and back
 * needs two presses to finish. A second test simulates a restart by clearing the in-memory user,
 * pointing the API root at a /gone path and rerunning the application's onCreate; it expects the
 * list and the login to come back without the server. A third test uses that same path from the
 * first load and expects the retry view and an empty list.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.api.ServerInterface;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.adapter.recommend.HotRecommendAdapter;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeTabListsTheServersItemsRefreshesAndOpensThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recommend);
        // The list's adapter wraps the item adapter, so it is unwrapped to count and read only the
        // items.
        HotRecommendAdapter adapter = (HotRecommendAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the seed's live rooms by viewers, then its videos by plays
        assertTrue(Backend.settle(() -> adapter.getCount() == 6));
        assertEquals("Studio One", ((HotRecommend) adapter.getItem(0)).title);
        assertEquals(2, ((HotRecommend) adapter.getItem(3)).type);

        // Empties the adapter, so the six counted next can only come from the refresh.
        adapter.setData(new ArrayList<HotRecommend>());
        adapter.notifyDataSetChanged();
        ((PtrFrameLayout) activity.findViewById(R.id.refresh_layout)).autoRefresh();
        assertTrue(Backend.settle(() -> adapter.getCount() == 6));

        // Position 1 of the list, with its header rows counted, opens a LiveActivity for room 101.
        list.performItemClick(list, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra("roomid"));

        // The first back press only shows the toast, and the second finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoginAndTheLoadedHomeListAreThereAtTheNextStart() throws Exception {
        Backend.login("viewer01", "viewer123");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView loaded = first.findViewById(R.id.lv_recommend);
        // The list must load once while the server answers, so that there is a loaded list to find
        // at the next start.
        assertTrue(Backend.settle(() -> ((HeaderViewListAdapter) loaded.getAdapter()).getWrappedAdapter().getCount() == 6));

        // the app starts again on the same preferences, with what it held in memory gone and no server
        UserManager.ins().loginUser = new User();
        // Every request now goes to /gone under the server's URL, so nothing can be fetched anew.
        ServerInterface.API_ROOT_PATH = server.getBaseUrl() + "/gone";
        // Reruns the application's startup on the same preferences.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = next.findViewById(R.id.lv_recommend);
        // Read at once without settle: the six items must be there as the activity is set up.
        assertEquals(6, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        ((ViewGroup) next.findViewById(R.id.tab_host)).getChildAt(3).performClick();
        // The nickname appears shortened as "Viewer..." in the view, while the restored user's
        // Love_Stars is the full "Jazz".
        assertEquals("Viewer...", ((TextView) next.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("Jazz", UserManager.ins().loginUser.Love_Stars);
        // Logged out here because this class's teardown only stops the server.
        UserManager.ins().logout();
    }

    @Test
    public void aFailingServerLeavesTheErrorState() throws Exception {
        // Set before the activity is built, so its first load goes to /gone.
        ServerInterface.API_ROOT_PATH = server.getBaseUrl() + "/gone";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.btn_error);
        // Waits for the retry button to show; the list must then hold no items.
        assertTrue(Backend.settle(() -> retry.isShown()));
        ListView list = activity.findViewById(R.id.lv_recommend);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}

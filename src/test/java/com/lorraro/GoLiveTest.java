/*
 * Drives going live against a server that Backend starts for each test. A logged-in star opens
 * LaunchActivity from the third tab and starts the live. The star then sees the room in the second
 * tab's list and an online count that the server updates. Backing out without ending keeps the
 * live on. Closing with confirmation ends it: the test waits until the server refuses a new join
 * with status 907 and a refreshed list drops the room. A second test shows that a viewer account
 * gets an error dialog instead. Each asynchronous step is a condition handed to Backend.settle,
 * and its result is asserted.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_Live;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.fragment.FragmentArtistLive;
import com.lorraro.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    private StubServer server;
    /**
     * A field, so that teardown can run the activity down even when an assertion fails partway.
     */
    private ActivityController<LaunchActivity> launch;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        if (launch != null) {
            // Pause, then stop, then destroy follows the activity lifecycle, which lets the live
            // screen release what it holds before the server goes away.
            launch.pause().stop().destroy();
        }
        // GiftManager and UserManager are reached through ins() and live across tests, so their
        // timer and login are reset here.
        GiftManager.ins().cancleTimer();
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void aStarGoesLiveFromTheFoundTabAndEndsIt() throws Exception {
        // Logs in before any activity is built, so the tabs and the launch screen see the star
        // account.
        Backend.login("anchor01", "anchor123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab_host);
        // Child 2 of the tab host is the tab whose want-live entry must be visible for this
        // account.
        tabs.getChildAt(2).performClick();
        View wantLive = main.findViewById(R.id.tv_want_live);
        assertEquals(View.VISIBLE, wantLive.getVisibility());
        wantLive.performClick();
        // The click only records the intent; the next line builds LaunchActivity from it by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        launch = Robolectric.buildActivity(LaunchActivity.class, open).setup();
        LaunchActivity activity = launch.get();

        // the stream comes from the server; going live marks the room live and hides the start controls
        assertTrue(Backend.settle(() -> !activity.getSupportFragmentManager().getFragments().isEmpty()));
        activity.findViewById(R.id.ib_live).performClick();
        // Taken as the first attached fragment; the later steps read the online count and the
        // close button from its view.
        FragmentArtistLive overlay = (FragmentArtistLive) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(Backend.settle(() -> !overlay.isHidden()));
        assertEquals(View.GONE, activity.findViewById(R.id.ib_live).getVisibility());
        tabs.getChildAt(1).performClick();
        ListView rooms = main.findViewById(R.id.lv_show);
        // The second tab's list must come to contain room 201 as an item of type 5.
        assertTrue(Backend.settle(() -> listed(rooms, 201)));

        // the online number, polled from the server: the star's own chat and a viewer who came in
        API_Live.ins().joinRoom("GoLiveTest", "10002", "201", new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean cached) {
                return false;
            }
        });
        TextView online = overlay.getView().findViewById(R.id.tv_online);
        // The resource formatted with 2; contentEquals is used because getText returns a
        // CharSequence.
        String shown = RT.getString(R.string.artist_live_online_num, 2);
        assertTrue(Backend.settle(() -> shown.contentEquals(online.getText())));

        // back asks first too, and saying no keeps the live on
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // btn_2 declines the prompt, so the overlay must still be visible and the activity not
        // finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        assertTrue(overlay.isVisible() && !activity.isFinishing());

        // closing asks first, then ends the live on the server
        overlay.getView().findViewById(R.id.ib_close).performClick();
        // The newest dialog must carry the exit prompt text before btn_1 confirms it and the
        // activity finishes.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(RT.getString(R.string.exit_live_room_prompt), ((TextView) confirm.findViewById(R.id.tv_des)).getText().toString());
        confirm.findViewById(R.id.btn_1).performClick();
        assertTrue(activity.isFinishing());
        // A one-element array, because the lambda and the callback can only capture effectively
        // final locals but must write the status.
        int[] status = {0};
        // Each settle round sends a fresh join as viewer 10003 and passes only once a reply
        // reports status 907.
        assertTrue("the server ended the live", Backend.settle(() -> {
            // the end reaches the server in the background: a viewer's join is refused once it has
            API_Live.ins().joinRoom("GoLiveTest", "10003", "201", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean cached) {
                    // A null reply leaves status[0] at 0, so that round's condition stays false.
                    if (json != null) status[0] = JSON.parseObject(json).getIntValue("status");
                    return false;
                }
            });
            return status[0] == 907;
        }));
        // Walks up the parents to the PtrFrameLayout that encloses the list; this relies on one
        // existing above it.
        View refresh = rooms;
        while (!(refresh instanceof PtrFrameLayout)) refresh = (View) refresh.getParent();
        ((PtrFrameLayout) refresh).autoRefresh();
        // Also requires a non-empty list, so an empty or failed load cannot pass as the room
        // having gone.
        assertTrue("the live list without the room", Backend.settle(() -> !listed(rooms, 201) && rooms.getAdapter().getCount() > 0));
    }

    @Test
    public void aUserWhoIsNoStarCannotGoLive() throws Exception {
        Backend.login("viewer01", "viewer123");
        launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup();
        // The dialog comes after the server's answer, so the test waits for it before reading its
        // text.
        assertTrue(Backend.settle(() -> ShadowDialog.getLatestDialog() != null));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(RT.getString(R.string.network_error), ((TextView) error.findViewById(R.id.tv_des)).getText().toString());
        error.findViewById(R.id.btn_1).performClick();
        // Confirming the error dialog with btn_1 must finish LaunchActivity.
        assertTrue(launch.get().isFinishing());
    }

    /**
     * The adapter is rechecked on every pass because it may still be null while loading. Items
     * that are not HotRecommend are skipped. An item matches only with type 5 and a parameter
     * equal to id.
     */
    private static boolean listed(ListView rooms, int id) {
        for (int i = 0; rooms.getAdapter() != null && i < rooms.getAdapter().getCount(); i++) {
            Object room = rooms.getAdapter().getItem(i);
            if (room instanceof HotRecommend && ((HotRecommend) room).type == 5 && ((HotRecommend) room).parameter == id) {
                return true;
            }
        }
        return false;
    }
}

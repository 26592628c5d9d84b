/*
 * Drives the video detail screen against a stub server that Backend.start creates fresh before
 * each test and that the teardown stops after logging out. The first test logs in, opens a video
 * by clicking it in the home list, then checks the info tab, sharing, comment posting with blank
 * input refused, a favour that survives a reload from the server, and switching to a related
 * video. The second opens the screen straight from an intent and holds back layout, to check that
 * info arriving early still shows. Every wait goes through Backend.settle, which alternately idles
 * the main looper and sleeps until its condition holds or about 10 s pass.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.bean.vo.GetCommentResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DomandTest {

    /**
     * Replaced before each test, so comments and favours posted in one test are gone in the next.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        // UserManager is a singleton shared by all tests; without this logout the second test,
        // which never logs in, would run as the first test's user.
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void watchCommentFavourAndOpenARelatedVideo() throws Exception {
        // The login runs before MainActivity is built, so the screens it sets up already find the
        // current user in UserManager.
        Backend.login("viewer01", "viewer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.lv_recommend);
        assertTrue(Backend.settle(() -> rows(home).getCount() == 6));
        // after the header and three live rooms: "Concert replay" (video 301)
        home.performItemClick(home, 4, 4);
        // The click started DomandActivity through an intent; reusing that intent gives the new
        // screen whatever extras the home list put in it.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<DomandActivity> controller = Robolectric.buildActivity(DomandActivity.class, started).setup();
        DomandActivity video = controller.get();

        // the info tab shows the video and the player stand-in reports playing and its 120 s length
        assertTrue(Backend.settle(() -> "Concert replay".equals(text(video, R.id.tvTitle))
                && "02:00".equals(text(video, R.id.tv_play_all_time))));
        assertEquals("1521", text(video, R.id.tvPlayNumber));
        assertEquals(View.GONE, video.findViewById(R.id.ll_domand_buffering).getVisibility());

        // sharing hands the video's title and link to the share service
        video.findViewById(R.id.iv_domand_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
        assertTrue(Backend.settle(() -> ShadowLog.getLogsForTag("UMShare").size() == 1));
        String shared = ShadowLog.getLogsForTag("UMShare").get(0).msg;
        assertTrue(shared, shared.startsWith("WEIXIN \"Concert replay\" ") && shared.contains("/share/video/301"));

        ListView comments = video.findViewById(R.id.xlv_msg_list);
        // One comment is seeded on the server before this test adds its own.
        assertTrue(Backend.settle(() -> rows(comments).getCount() == 1));
        EditText input = video.findViewById(R.id.msg_input);
        View send = video.findViewById(R.id.action_send);
        // Whitespace-only text is refused with a toast before anything is sent.
        input.setText("   ");
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("Nice show");
        send.performClick();
        // The new comment comes back at position 0, so the seeded comment moves to position 1, the
        // row favoured next.
        assertTrue(Backend.settle(() -> rows(comments).getCount() == 2
                && "Nice show".equals(((GetCommentResult.Comment) rows(comments).getItem(0)).getComment())));

        // favour the seeded comment (one favour so far): the count goes up, on the server too
        TextView favour = rows(comments).getView(1, null, comments).findViewById(R.id.tvCommentPriseCount);
        assertEquals("1", favour.getText().toString());
        favour.performClick();
        assertTrue(Backend.settle(() -> "2".equals(favourText(rows(comments), 1))));
        // The identity check proves the list was rebuilt from a reload, so the "2" read afterwards
        // comes from the server rather than the locally raised counter.
        Object rated = rows(comments).getItem(1);
        ((PtrFrameLayout) comments.getParent().getParent()).autoRefresh();
        assertTrue(Backend.settle(() -> rows(comments).getItem(1) != rated));
        assertEquals("2", favourText(rows(comments), 1));

        // the related list holds the category's videos; tapping "Music week" plays it here
        ListView related = video.findViewById(R.id.xlvRelevantVedio);
        assertTrue(Backend.settle(() -> rows(related).getCount() == 2));
        // The click goes to the row's inner ll_content view rather than through performItemClick.
        rows(related).getView(1, null, related).findViewById(R.id.ll_content).performClick();
        assertTrue(Backend.settle(() -> "Music week".equals(text(video, R.id.tvTitle))));
        controller.pause().stop().destroy();
    }

    @Test
    public void infoThatArrivesBeforeTheFirstLayoutStillShows() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DomandActivity.class).putExtra("roomid", "301");
        // Only create runs, so the request starts while the screen is not yet started or laid out.
        ActivityController<DomandActivity> controller = Robolectric.buildActivity(DomandActivity.class, open).create();
        DomandActivity video = controller.get();
        // a slow start: the answer is in and more than 300 ms pass before the screen is laid out
        assertTrue(Backend.settle(() -> video.findViewById(R.id.iv_domand_resize).getVisibility() == View.VISIBLE));
        // Another full second passes before layout, well beyond the 300 ms the slow start must
        // outlast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume().visible();
        assertTrue(Backend.settle(() -> "Concert replay".equals(text(video, R.id.tvTitle))));
        controller.pause().stop().destroy();
    }

    /** The list's own rows, without the header and the load-more footer. */
    private static ListAdapter rows(ListView list) {
        // The cast requires the list to have a header or footer; a plain adapter throws
        // ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returning an empty string for a missing view lets settle conditions keep polling instead
        // of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private static String favourText(ListAdapter adapter, int row) {
        // A fresh row is built from the adapter with no recycled view, so it reflects the
        // adapter's current data rather than a row already on screen.
        return ((TextView) adapter.getView(row, null, null).findViewById(R.id.tvCommentPriseCount)).getText().toString();
    }
}

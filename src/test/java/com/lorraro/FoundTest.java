/*
 * Drives the Found tab's entries against a stub server created fresh per test: live previews, rank
 * lists, the star show list and the musicians' web page. open builds MainActivity lazily, once per
 * test, taps the third tab, then taps the given entry and returns the view on top of the stack.
 * The first test registers and logs in a new user, then checks that a booked preview and a
 * followed artist survive a refresh that reloads them from the server. The second stays logged out
 * and checks that the same taps start LoginActivity instead.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorraro.server.api.API_1;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.bean.Rank;
import com.lorraro.server.bean.vo.LivePreviewResult.Item.PreviewItem;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.GeneralWebView;
import com.lorraro.ui.view.found.FoundDreamView;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.view.manager.BaseView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    private StubServer server;
    /**
     * Null at the start of each test because JUnit creates a new test instance per method, so
     * every test gets its own activity.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        UserManager.ins().logout();
        server.stop();
    }

    /** Opens the Found tab, then the entry with this id; returns the view it opened. */
    private BaseView open(int entry) {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewGroup) activity.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        }
        activity.findViewById(entry).performClick();
        return activity.getTopView();
    }

    private static ListAdapter rows(View list) {
        ListAdapter a = ((ListView) list).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void foundTabShowsPreviewsAndRanksAndFollowsAStar() throws Exception {
        final boolean[] registered = new boolean[1];
        API_1.ins().reg("FoundTest", "newfan01", "newfan123", "newfan123", new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean cached) {
                // Only errcode 200 counts as registered; a new user starts with no bookings and no
                // follows.
                registered[0] = errcode == 200;
                return false;
            }
        });
        assertTrue(Backend.settle(() -> registered[0]));
        Backend.login("newfan01", "newfan123");

        // previews: the seed's shows by start time; subscribing sticks on the server
        BaseView previews = open(R.id.tvPreview);
        ListView list = previews.findViewById(R.id.lv_livePreview);
        assertTrue(Backend.settle(() -> list.getAdapter().getCount() == 3));
        int[] rooms = new int[3];
        for (int i = 0; i < 3; i++) rooms[i] = ((PreviewItem) list.getAdapter().getItem(i)).getRoom_id();
        // The three previews are ordered by start time, not by room id.
        assertEquals("[102, 201, 101]", java.util.Arrays.toString(rooms));
        // ll_live_state on the first row books that show.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_live_state).performClick();
        assertTrue(Backend.settle(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast())));
        ((PtrFrameLayout) previews.findViewById(R.id.refresh_layout)).autoRefresh();
        PreviewItem booked = (PreviewItem) list.getAdapter().getItem(0);
        // The item object changing shows the refresh reloaded the list, so the booked flag read
        // next comes from the server.
        assertTrue(Backend.settle(() -> list.getAdapter().getItem(0) != booked));
        assertEquals(1, ((PreviewItem) list.getAdapter().getItem(0)).getIs_advance());
        // Going back pops the previews page so the next open taps the Found tab's entries again.
        activity.onBackPressed();

        // ranks from the seed's gifts: stars by coins received, then users by coins spent
        BaseView ranks = open(R.id.tvBillboard);
        ViewGroup pager = ranks.findViewById(R.id.viewpager);
        // Waits for both pages of the pager and for the second page's list to have an adapter.
        assertTrue(Backend.settle(() -> pager.getChildCount() == 2
                && rows(pager.getChildAt(1).findViewById(R.id.found_rank_list)) != null));
        ListAdapter stars = rows(pager.getChildAt(0).findViewById(R.id.found_rank_list));
        ListAdapter users = rows(pager.getChildAt(1).findViewById(R.id.found_rank_list));
        // One star, whose 738 is the coins received; users come in order of coins spent, 10002
        // before 10003.
        assertEquals(1, stars.getCount());
        assertEquals("10001", ((Rank) stars.getItem(0)).uid);
        assertEquals(738, ((Rank) stars.getItem(0)).contribution);
        assertEquals(2, users.getCount());
        assertEquals("10002", ((Rank) users.getItem(0)).uid);
        assertEquals("10003", ((Rank) users.getItem(1)).uid);
        activity.onBackPressed();

        // the star show list: follow the artist of the studio show, and the server keeps it
        BaseView dream = open(R.id.tvStarDream);
        ListView shows = dream.findViewById(R.id.lv_dream);
        assertTrue(Backend.settle(() -> rows(shows).getCount() == 6));
        // Row 1 holds the studio show, whose artist this user does not follow yet.
        HotRecommend show = (HotRecommend) rows(shows).getItem(1);
        assertEquals(0, show.artist.attention_state);
        Button follow = rows(shows).getView(1, null, shows).findViewById(R.id.btn_follow);
        follow.performClick();
        // The follow updates this same show object in place before any reload.
        assertTrue(Backend.settle(() -> show.artist.attention_state == 1));
        assertEquals("已关注", follow.getText().toString());
        ((PtrFrameLayout) dream.findViewById(R.id.refresh_layout)).autoRefresh();
        // A new object at row 1 means the list was reloaded, so the follow state read next comes
        // from the server.
        assertTrue(Backend.settle(() -> rows(shows).getItem(1) != show));
        assertEquals(1, ((HotRecommend) rows(shows).getItem(1)).artist.attention_state);
        activity.onBackPressed();

        // the music page is a web page
        BaseView web = open(R.id.tvMusiciansSupportingPlan);
        assertTrue(web instanceof GeneralWebView);
        // The page loads a fixed address rather than anything from the stub server.
        assertEquals("http://www.appsite.example/livepage/musicSupportPage",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void followingOrBookingWhileLoggedOutLeadsToLogin() throws Exception {
        // No login happens in this test, so UserManager has no current user.
        BaseView dream = open(R.id.tvStarDream);
        assertTrue(dream instanceof FoundDreamView);
        ListView shows = dream.findViewById(R.id.lv_dream);
        assertTrue(Backend.settle(() -> rows(shows).getCount() == 6));
        rows(shows).getView(1, null, shows).findViewById(R.id.btn_follow).performClick();
        // The follow tap starts LoginActivity instead of sending a request.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();

        // open reuses the activity built above and only taps the preview entry.
        ListView list = open(R.id.tvPreview).findViewById(R.id.lv_livePreview);
        assertTrue(Backend.settle(() -> list.getAdapter().getCount() == 3));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_live_state).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first preview stays unbooked after the redirect to login.
        assertEquals(0, ((PreviewItem) list.getAdapter().getItem(0)).getIs_advance());
    }
}

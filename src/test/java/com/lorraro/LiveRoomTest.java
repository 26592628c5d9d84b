/*
 * Covers a viewer inside a live room, and a room whose show is over, against a server that Backend
 * starts for each test. The first test opens the second room from the list tab and waits for the
 * server's join notice in the chat. It then sends a chat line and sends two of one gift. It checks
 * the balance, the big-gift list, the chat line and the match rank, then tries an unaffordable
 * gift and expects a refusal toast with the balance unchanged. Helpers scan chat messages by
 * predicate, open the gift panel for its number popup, and find and refresh the match rank list.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorraro.server.bean.Rank;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.fragment.FragmentLive;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private StubServer server;
    /**
     * A field, so that teardown can destroy the room even after a failed assertion.
     */
    private ActivityController<LiveActivity> live;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        if (live != null) {
            live.pause().stop().destroy(); // leaves the room's chat
        }
        GiftManager.ins().cancleTimer();
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void aViewerChatsAndSendsGiftsThatTheRankCounts() throws Exception {
        Backend.login("viewer01", "viewer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(1).performClick();
        ListView rooms = main.findViewById(R.id.lv_show);
        // Waits for at least two rooms, because position 1 is clicked next and must open room 102.
        assertTrue(Backend.settle(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() >= 2));
        rooms.performItemClick(rooms, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("roomid"));
        live = Robolectric.buildActivity(LiveActivity.class, open).setup();
        LiveActivity room = live.get();

        // the chat joins the room; the server tells the room that the viewer came in
        ListView chat = room.findViewById(R.id.xlv_chat_list);
        // A message of type 3 naming the logged-in viewer must show up in the chat adapter.
        assertTrue(Backend.settle(() -> lineOf(chat, m -> m.getType() == 3 && "Viewer Wang".equals(m.getUsername()))));
        ((EditText) room.findViewById(R.id.msg_input)).setText("大家好");
        room.findViewById(R.id.action_send).performClick();
        // The sent line must come back into the chat as a type 1 message with the same text.
        assertTrue(Backend.settle(() -> lineOf(chat, m -> m.getType() == 1 && "大家好".equals(m.getMsg()))));

        // two of gift 10 (100 coins each, a big one) out of 1000 coins
        PopupWindow pop = giftPopup(room, 1, 2);
        ((EditText) pop.getContentView().findViewById(R.id.et_input)).setText("2");
        // The count field holds 2, so 1000 coins minus 2 × 100 leaves the 800 asserted next.
        pop.getContentView().findViewById(R.id.btn_send).performClick();
        ListView bigGifts = room.findViewById(R.id.lv_gift);
        // The balance, the single big-gift row and the type 2 chat message are rechecked together
        // in each round, so all three must hold at once.
        assertTrue(Backend.settle(() -> UserManager.ins().getCoins() == 800 && bigGifts.getAdapter().getCount() == 1
                && lineOf(chat, m -> m.getType() == 2 && m.getGift() == 10 && m.getGift_num() == 2)));
        ListView match = matchRank(room);
        // The rank list is refreshed first by matchRank and must reach three entries.
        assertTrue(Backend.settle(() -> match.getAdapter() != null && match.getAdapter().getCount() == 3));
        // Item 1 is read as the top contributor; its contribution of 200 is the two gifts at 100
        // each.
        Rank top = (Rank) match.getAdapter().getItem(1);
        assertEquals("Viewer Wang", top.nickname);
        assertEquals(200, top.contribution);

        // gift 18 costs 5000: the server refuses it and the balance stays
        pop = giftPopup(room, 2, 4);
        pop.getContentView().findViewById(R.id.btn_send).performClick();
        // String.valueOf turns a missing toast into "null", which never matches the prefix, so the
        // test keeps waiting.
        assertTrue(Backend.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("余额不足")));
        // The balance is read after the refusal toast, so it reflects the server's answer.
        assertEquals(800, UserManager.ins().getCoins());
    }

    @Test
    public void aRoomWhoseShowIsOverSaysSo() throws Exception {
        // No login here; the room id and videoType extras alone decide what LiveActivity loads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("roomid", "201").putExtra("videoType", 3);
        live = Robolectric.buildActivity(LiveActivity.class, open).setup();
        LiveActivity room = live.get();
        TextView msg = room.findViewById(R.id.tv_live_buffering_msg);
        // Waits for the buffering message text; the progress bar must then be gone.
        assertTrue(Backend.settle(() -> "直播已结束".contentEquals(msg.getText())));
        assertEquals(View.GONE, room.findViewById(R.id.pb_live_buffering).getVisibility());
    }

    /**
     * Returns whether any chat item passes the test; the adapter must already be set, and each
     * item is cast to Message.
     */
    private static boolean lineOf(ListView chat, Predicate<Message> test) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (test.test((Message) chat.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the gift panel and taps a paid gift on a page of it; returns the number popup. */
    private static PopupWindow giftPopup(LiveActivity room, int page, int position) throws Exception {
        // Opening the panel loads the gift pages, whose count the next lines wait for.
        room.findViewById(R.id.ib_gift).performClick();
        ViewGroup pager = room.findViewById(R.id.vp_gift);
        // Waits for three pages, since callers use page indexes 1 and 2.
        assertTrue(Backend.settle(() -> pager.getChildCount() == 3));
        GridView grid = pager.getChildAt(page).findViewById(R.id.gv_gift);
        // The tap passes no view and uses the position as the id; the popup it opens is read next.
        grid.performItemClick(null, position, position);
        // The latest popup window recorded for the application is the number popup opened by this
        // tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The match rank list of the room's audience page, asked again. */
    private static ListView matchRank(LiveActivity room) {
        // Searches the top-level FragmentLive for the child page whose arguments mark it as the
        // match rank.
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentLive) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page.getArguments() != null && page.getArguments().getInt("live_rank_type") == Rank.LIVE_RANK_TYPE_MATCH) {
                        ListView list = page.getView().findViewById(R.id.found_rank_list);
                        ((PtrFrameLayout) list.getParent()).autoRefresh();
                        return list;
                    }
                }
            }
        }
        // Fails the test when no such page is attached.
        throw new AssertionError("no match rank page");
    }
}

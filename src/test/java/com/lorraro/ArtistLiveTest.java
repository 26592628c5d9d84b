/*
 * Robolectric tests that drive the live-room screens against a StubServer started fresh for each
 * test. The first test logs in, opens the live tab of MainActivity and follows the started intent
 * into ArtistLiveActivity. It then checks the star's card, the chat, following and back handling
 * with the gift panel. The second test opens an ended room directly. Every asynchronous check is
 * wrapped in Backend.settle, whose result must be true.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArtistLiveTest {

    private StubServer server;
    /**
     * Kept so teardown can destroy the room; it stays null when a test fails before building it.
     */
    private ActivityController<ArtistLiveActivity> live;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        if (live != null) {
            live.pause().stop().destroy(); // leaves the room and its chat
        }
        // Teardown destroys the activity first, then resets the gift timer and the user session so
        // no state reaches the next test, and stops the server last.
        GiftManager.ins().cancleTimer();
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void aViewerOpensAPhoneLiveSeesTheStarAndViewersChatsAndFollows() throws Exception {
        // Logs in before MainActivity is created.
        Backend.login("viewer01", "viewer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(1).performClick();
        // The tab clicked above is index 1, which is the live tab in MainTabHost's order. The room
        // list has a HeaderViewListAdapter, so the count of 3 is read from the wrapped adapter,
        // without header rows.
        ListView rooms = main.findViewById(R.id.lv_show);
        assertTrue(Backend.settle(() -> rooms.getAdapter() != null
                && ((HeaderViewListAdapter) rooms.getAdapter()).getWrappedAdapter().getCount() == 3));
        // Index of the first room of type 5, taken on the outer adapter that performItemClick also
        // uses.
        int phone = 0;
        while (((HotRecommend) rooms.getAdapter().getItem(phone)).type != 5) phone++;
        rooms.performItemClick(rooms, phone, phone);
        // Robolectric records the started intent instead of launching it, so the room is built by
        // hand from that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArtistLiveActivity.class.getName(), open.getComponent().getClassName());
        live = Robolectric.buildActivity(ArtistLiveActivity.class, open).setup();
        ArtistLiveActivity room = live.get();

        // the star's card, the picture, the viewer counted and in the viewers strip
        RecyclerView viewers = room.findViewById(R.id.rv_person);
        // Waits for the star's nickname, the online count text, one entry in the viewers strip and
        // the prompt container hidden.
        assertTrue(Backend.settle(() -> "Chen Xi".contentEquals(((TextView) room.findViewById(R.id.tv_nick)).getText())
                && "1人在线".contentEquals(((TextView) room.findViewById(R.id.tv_online)).getText())
                && viewers.getAdapter().getItemCount() == 1
                && room.findViewById(R.id.rlPromptContainer).getVisibility() == View.GONE));
        TextView follow = room.findViewById(R.id.btn_follow);
        // Before following, the button shows its unfollowed text.
        assertEquals("关注", follow.getText().toString());

        // the chat joins the room (the server tells it the viewer came in) and carries a line to it
        ListView chat = room.findViewById(R.id.lv_chat);
        // lastLine is guarded against an empty chat before its type is read.
        assertTrue(Backend.settle(() -> lastLine(chat) != null && lastLine(chat).getType() == 3));
        ((EditText) room.findViewById(R.id.et_chat_input)).setText("大家好");
        room.findViewById(R.id.btn_send).performClick();
        // The sent text must come back as the newest chat line.
        assertTrue(Backend.settle(() -> "大家好".equals(lastLine(chat).getMsg())));

        follow.performClick();
        // Success is seen through the latest toast, and then the button is disabled and shows the
        // followed text.
        assertTrue(Backend.settle(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(follow.isEnabled());
        assertEquals("已关注", follow.getText().toString());

        // with the gift panel open, back only closes the panel and the room stays
        room.findViewById(R.id.ib_gift).performClick();
        // Runs pending main-thread work so the gift fragment transaction is done before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment gifts = room.getSupportFragmentManager().findFragmentById(R.id.fl_gift);
        // A full back press, down then up, goes through dispatchKeyEvent.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The panel fragment stays added but hidden, the follow button is visible again, and the
        // activity does not finish.
        assertTrue(gifts.isAdded() && gifts.isHidden() && follow.isShown() && !room.isFinishing());
    }

    @Test
    public void aPhoneLiveThatHasEndedShowsTheEndView() throws Exception {
        // Opens the room straight from an intent carrying only the roomid extra, with no login and
        // no MainActivity.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArtistLiveActivity.class).putExtra("roomid", "201");
        live = Robolectric.buildActivity(ArtistLiveActivity.class, open).setup();
        ArtistLiveActivity room = live.get();
        View end = room.findViewById(R.id.ivComlete);
        // The end view must appear, and the close button must be visible with it.
        assertTrue(Backend.settle(() -> end.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ib_close).getVisibility());
    }

    /**
     * Null for an empty chat; otherwise the last adapter item, cast to Message.
     */
    private static Message lastLine(ListView chat) {
        int n = chat.getAdapter().getCount();
        return n > 0 ? (Message) chat.getAdapter().getItem(n - 1) : null;
    }
}

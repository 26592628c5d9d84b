/*
 * Exercises the Me tab's pages. Before each test, a server is started, viewer01 is logged in and a
 * MainActivity is built, and each test opens the tab through child 3 of the tab host. The profile
 * test covers the refused empty nickname, a picked birthday that stays unsaved, and an avatar
 * picked through GetPhotoActivity, cropped and uploaded. The follow test empties the
 * followed-stars list, then fills it again by following from the home list. The footprint test
 * shows a watched video as a footprint until a swipe and a confirmed delete remove it. Helpers
 * unwrap header adapters, find home items by predicate and open the followed-stars page.
 */
package com.lorraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.bean.FollowUser;
import com.lorraro.server.bean.FootPrint;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.me.MeDescView;
import com.lorraro.ui.view.me.MeFollowView;
import com.lorraro.ui.view.me.MeFootprintView;
import com.lorraro.video.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.widget.swipe.SwipeLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Me tab's pages, opened from PersonView against the stand-in backend, logged in as viewer01. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {

    /** The album: answers the path of a picture in the app's image folder. */
    public static class Picked extends GetPhotoActivityTest.Photos {
        /**
         * Only the query differs from Photos; the other operations are inherited.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            c.addRow(new Object[] { RT.defaultImage + uri.getLastPathSegment() });
            return c;
        }
    }

    private StubServer server;
    /**
     * Rebuilt before each test, after the login, so every test starts on a fresh MainActivity.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Backend.login("viewer01", "viewer123");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Logging out resets the UserManager login, which would otherwise outlive this test.
        UserManager.ins().logout();
        server.stop();
    }

    /**
     * Child 3 of the tab host holds PersonView, which the tests read counts and names from.
     */
    private void openMeTab() {
        ((ViewGroup) activity.findViewById(R.id.tab_host)).getChildAt(3).performClick();
    }

    @Test
    public void profileEditsShowInPersonViewAndAnEmptyNicknameIsRefused() throws Exception {
        openMeTab();
        TextView nickname = activity.findViewById(R.id.tvNickname);
        // PersonView shows the name shortened, while the edit field, checked next, holds the full
        // "Viewer Wang".
        assertTrue(Backend.settle(() -> "Viewer...".contentEquals(nickname.getText())));
        activity.findViewById(R.id.rivAvatar).performClick();
        // getTopView returns the page now on top, here the profile form opened by the avatar.
        MeDescView desc = (MeDescView) activity.getTopView();
        EditText et = desc.findViewById(R.id.et_nickname);
        assertTrue(Backend.settle(() -> "Viewer Wang".contentEquals(et.getText())));

        et.setText("");
        // Saving with an empty nickname must show the toast and leave the same form on top.
        desc.findViewById(R.id.ib_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertSame(desc, activity.getTopView());

        // a picked birthday stays in the form until it is saved
        desc.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so (2000, 0, 2) shows as "2000-1-2", with the month plus one
        // and no padding.
        picker.updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthday = desc.findViewById(R.id.tv_birthday);
        assertTrue(Backend.settle(() -> "2000-1-2".contentEquals(birthday.getText())));
        // The logged-in user's Birthday stays empty, because the form was not saved.
        assertEquals("", UserManager.ins().loginUser.Birthday);

        // a new avatar: picked from the album, cropped, uploaded
        File picture = new File(RT.defaultImage, "picked.png");
        // Fills the picked file with the bytes of a drawable, so the crop and upload have a real
        // image to work on.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Files.readAllBytes(new File("res/drawable/ic_def_avatar.png").toPath()));
        }
        // Registers Picked under the "picked" authority before the album result is delivered.
        Robolectric.setupContentProvider(Picked.class, "picked");
        desc.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // GetPhotoActivity is built from the intent that the album choice recorded on
        // MainActivity.
        Activity getPhoto = Robolectric.buildActivity(GetPhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(getPhoto);
        // The result URI ends in picked.png, which Picked maps back to the file just written.
        shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/" + picture.getName())));
        // Saving the crop dialog starts the upload; the test waits for the new avatar URL on the
        // logged-in user.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        User me = UserManager.ins().loginUser;
        assertTrue(Backend.settle(() -> me.Large_Avatar.contains("/img/photo_")));

        // A valid nickname is set, so the save now succeeds and closes the form.
        et.setText("新昵称");
        desc.findViewById(R.id.ib_save).performClick();
        assertTrue(Backend.settle(() -> activity.getTopView() != desc));
        // PersonView, reloaded from the server, shows the new name and fetched the uploaded picture
        assertTrue(Backend.settle(() -> "新昵称".contentEquals(nickname.getText())
                && ImageLoader.getInstance().getDiskCache().get(me.Large_Avatar).exists()));
        // The cached download must equal temp.jpg in the image folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(RT.defaultImage, "temp.jpg").toPath()),
                Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(me.Large_Avatar).toPath()));
    }

    @Test
    public void aUserFollowedElsewhereIsListedAndUnfollowingRemovesThem() throws Exception {
        openMeTab();
        TextView following = activity.findViewById(R.id.tvAttention);
        // The followed list must hold exactly one star, 10001, before any change.
        ListView list = openFollowedStars();
        ListAdapter stars = wrapped(list);
        assertTrue(Backend.settle(() -> stars.getCount() == 1));
        assertEquals("10001", ((FollowUser) stars.getItem(0)).uid);
        // getView with no convertView builds a fresh row bound to item 0; its cancel button
        // unfollows that star.
        stars.getView(0, null, list).findViewById(R.id.btn_follow_cancel).performClick();
        assertTrue(Backend.settle(() -> stars.getCount() == 0));
        // Going back and reopening the tab reloads PersonView, whose following count must read 0.
        activity.onBackPressed();
        openMeTab();
        assertTrue(Backend.settle(() -> "0".contentEquals(following.getText())));

        // follow Anchor Lin again from the home list
        ((ViewGroup) activity.findViewById(R.id.tab_host)).getChildAt(0).performClick();
        ((PtrFrameLayout) activity.findViewById(R.id.refresh_layout)).autoRefresh();
        ListView home = activity.findViewById(R.id.lv_recommend);
        ListAdapter items = wrapped(home);
        // Items with no artist are skipped before their uid is compared.
        Predicate<HotRecommend> anchorLin = item -> item.artist != null && "10001".equals(item.artist.uid);
        // After the refresh, the test waits until the item for star 10001 shows attention_state 0,
        // meaning not followed.
        assertTrue(Backend.settle(() -> items.getCount() > 0
                && ((HotRecommend) items.getItem(find(items, anchorLin))).artist.attention_state == 0));
        // A fresh row for that item; its follow button must be enabled before the click and
        // disabled after it.
        View follow = items.getView(find(items, anchorLin), null, home).findViewById(R.id.btn_follow);
        assertTrue(follow.isEnabled());
        follow.performClick();
        assertTrue(Backend.settle(() -> !follow.isEnabled()));

        openMeTab();
        // The following count must come back to 1, and the followed list must name "Anchor Lin".
        assertTrue(Backend.settle(() -> "1".contentEquals(following.getText())));
        ListAdapter again = wrapped(openFollowedStars());
        assertTrue(Backend.settle(() -> again.getCount() == 1));
        assertEquals("Anchor Lin", ((FollowUser) again.getItem(0)).u_name);
    }

    /** Opens MeFollowView from PersonView; its first page lists the followed stars. */
    private ListView openFollowedStars() throws Exception {
        // Opens MeFollowView from PersonView, then waits for the pager's first page, which holds
        // the list.
        activity.findViewById(R.id.tv_my_follow).performClick();
        ViewGroup pager = ((MeFollowView) activity.getTopView()).findViewById(R.id.viewpager);
        assertTrue(Backend.settle(() -> pager.getChildCount() > 0));
        return pager.getChildAt(0).findViewById(R.id.me_follow_list);
    }

    /** The position of the home list's first item that matches. */
    private static int find(ListAdapter items, Predicate<HotRecommend> match) {
        // The loop has no upper bound, so it returns only when a match exists; callers wait for a
        // loaded list before calling it.
        for (int i = 0; ; i++) {
            if (match.test((HotRecommend) items.getItem(i))) {
                return i;
            }
        }
    }

    /**
     * Only works on lists whose adapter is a HeaderViewListAdapter; it returns the item adapter
     * inside.
     */
    private static ListAdapter wrapped(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aWatchedVideoIsAFootprintUntilDeleted() throws Exception {
        ListView home = activity.findViewById(R.id.lv_recommend);
        ListAdapter items = wrapped(home);
        assertTrue(Backend.settle(() -> items.getCount() > 0));
        // find counts items of the wrapped adapter, so one is added to get the list position of
        // item 301.
        int concert = find(items, item -> item.parameter == 301) + 1;
        home.performItemClick(home, concert, concert);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertNotNull(video);
        // Setting up DomandActivity from the started intent is what makes the video watched.
        Robolectric.buildActivity(DomandActivity.class, video).setup();

        openMeTab();
        activity.findViewById(R.id.tvMyFootPrint).performClick();
        MeFootprintView view = (MeFootprintView) activity.getTopView();
        ListView list = view.findViewById(R.id.me_footprint_list);
        // This list's own adapter is read directly, without unwrapping.
        ListAdapter rows = list.getAdapter();
        // today's header, then the video
        assertTrue(Backend.settle(() -> rows.getCount() == 2 && list.getChildCount() == 2));
        assertEquals("Concert replay", ((FootPrint) rows.getItem(1)).title);

        // swiped left, the row shows its delete action
        SwipeLayout row = (SwipeLayout) list.getChildAt(1);
        // The swipe starts at x 280 and takes ten moves 15 px to the left, 16 ms apart, before
        // lifting at x 130 after 200 ms: 150 px leftward in all.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 40, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 280 - 15 * i, 40, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 130, 40, 0));
        assertTrue(row.isOpen());
        // Deleting asks for confirmation, and btn_1 confirms it.
        row.findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        // Once the list is empty, the empty-list text must show.
        assertTrue(Backend.settle(() -> rows.getCount() == 0 && view.findViewById(R.id.tv_null_desc).isShown()));
    }
}

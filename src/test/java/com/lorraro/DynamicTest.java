/*
 * Exercises user posts against a stub server created fresh per test: posting with a picture,
 * another user's comment, a reply and its deletion, retrying a failed next page of the feed, and
 * refusing an empty post. Gallery is registered as the media provider, so the image picker finds
 * exactly one JPEG. The pages live on MainActivity's view stack: ViewGT pushes them, getTopView
 * reads the current one, and onBackPressed pops back. Switching users means logging out of
 * UserManager and then calling Backend.login, and every wait goes through Backend.settle.
 */
package com.lorraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.api.ServerInterface;
import com.lorraro.server.bean.DynamicCommentObj;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.PickImageDialog;
import com.lorraro.ui.view.found.yulequan.DynamicDetailsView;
import com.lorraro.ui.view.found.yulequan.PostDynamicView;
import com.lorraro.video.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    /** The device's pictures: one JPEG file. */
    public static class Gallery extends GetPhotoActivityTest.Photos {
        /**
         * Static because Robolectric builds the provider from its class, so the test sets the path
         * here before the picker queries it.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores its uri, projection, selection and order, so every query returns
            // this one row: the path with modification time 0.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED });
            c.addRow(new Object[] { photo, 0L });
            return c;
        }
    }

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
    }

    @After
    public void stop() {
        UserManager.ins().logout();
        server.stop();
    }

    /** The list's own items, without its header and footer rows. */
    private static ListAdapter items(View page, int list) {
        ListAdapter a = ((ListView) page.findViewById(list)).getAdapter();
        // Unwraps only when the list has a header or footer; returns null while no adapter is set,
        // which the feed waits check for.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Waits until the details page has replaced the post's listed comments with its own load of them. */
    private static void commentsLoaded(View details) throws InterruptedException {
        // Requires at least one comment, since getItem(0) on an empty adapter fails; the identity
        // change shows the details page's own load replaced the row it started with.
        ListAdapter comments = items(details, R.id.lixtview);
        Object listed = comments.getItem(0);
        assertTrue(Backend.settle(() -> comments.getItem(0) != listed));
    }

    private static ImageView cellPicture(GridView grid, int cell) {
        // getChildAt counts only laid-out child views, so a cell is found only after the grid has
        // had a layout pass.
        return grid.getChildAt(cell).findViewById(R.id.iv_pic);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void send(View page, String text) {
        ((EditText) page.findViewById(R.id.et_input)).setText(text);
        page.findViewById(R.id.btn_send).performClick();
    }

    /** The app with the user's own posts page open, as the Me tab opens it. */
    private static MainActivity myPosts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGT.gotoMyDynamicView(activity);
        return activity;
    }

    @Test
    public void postsWithAPictureThenAnotherUserCommentsTheAuthorRepliesAndDeletesTheReply() throws Exception {
        // An 80x60 JPEG is written to the cache dir and becomes the gallery's only photo; storage
        // is then reported mounted.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Gallery.photo = jpeg.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // viewer01 writes a post and picks the gallery's picture for it
        Backend.login("viewer01", "viewer123");
        MainActivity app = myPosts();
        View myPage = app.getTopView();
        // ib_edit pushes the post editor, which becomes the top view.
        myPage.findViewById(R.id.ib_edit).performClick();
        View post = app.getTopView();
        assertTrue(post instanceof PostDynamicView);
        ((EditText) post.findViewById(R.id.et_input)).setText("第一条动态");
        GridView pictures = post.findViewById(R.id.gridview);
        // Cell 0 of the empty picture grid is clicked to open the picker dialog; the loop keeps
        // the last shown PickImageDialog.
        pictures.performItemClick(null, 0, 0);
        PickImageDialog picker = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof PickImageDialog)
                picker = (PickImageDialog) d;
        GridView grid = picker.findViewById(R.id.grid);
        // The picker grid has two entries once loaded, and the single gallery photo is picked at
        // position 1.
        assertTrue(Backend.settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 1, 0);
        picker.findViewById(R.id.submit).performClick();
        // Two cells now: the picked picture and the add tile after it.
        assertEquals(2, pictures.getAdapter().getCount());
        // once the picture has loaded, its cell shows it with the delete button and the last cell the add tile
        assertTrue(Backend.settle(() -> pictures.getChildCount() == 2 && cellPicture(pictures, 0).getDrawable() != null
                && shadowOf(cellPicture(pictures, 0).getDrawable()).getCreatedFromResId() != R.drawable.ic_add_pic));
        assertEquals(View.VISIBLE, pictures.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, pictures.getChildAt(1).findViewById(R.id.iv_del).getVisibility());
        assertEquals(R.drawable.ic_add_pic, shadowOf(cellPicture(pictures, 1).getDrawable()).getCreatedFromResId());
        post.findViewById(R.id.btn_post).performClick();

        // uploaded, posted, and listed first on the author's page with the uploaded picture
        ListAdapter mine = items(myPage, R.id.lv_dynamic);
        // Two posts: the new one and the one this user already had on the server.
        assertTrue(Backend.settle(() -> app.getTopView() == myPage && mine.getCount() == 2));
        assertEquals("您的动态已发布", ShadowToast.getTextOfLatestToast());
        YlqDynamic listed = (YlqDynamic) mine.getItem(0);
        assertEquals("第一条动态", listed.content);
        assertEquals(1, listed.pic_list.size());
        // The picture is fetched from the stub server and compared with the temp.jpg under
        // RT.defaultImage, not the original JPEG, so the check is that the server kept exactly the
        // bytes of that file.
        try (InputStream in = new URL(listed.pic_list.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(RT.defaultImage + "temp.jpg")), in.readAllBytes());
        }

        // anchor01 finds it first in the recommended feed and comments on it
        UserManager.ins().logout();
        Backend.login("anchor01", "anchor123");
        ViewGT.gotoYuLeView(app);
        View feed = app.getTopView();
        // Three posts in the feed: the new one first and two others on the server.
        assertTrue(Backend.settle(() -> items(feed, R.id.lv_dynamic) != null && items(feed, R.id.lv_dynamic).getCount() == 3));
        ((ListView) feed.findViewById(R.id.lv_dynamic)).performItemClick(null, 0, 0);
        View details = app.getTopView();
        assertTrue(details instanceof DynamicDetailsView);
        send(details, "拍得真好");
        assertTrue(Backend.settle(() -> items(details, R.id.lixtview).getCount() == 1));
        assertEquals("1", text(details, R.id.tv_comment_count));

        // viewer01 answers the comment and the count rises; deleting the answer lowers it again
        UserManager.ins().logout();
        Backend.login("viewer01", "viewer123");
        ViewGT.gotoMyDynamicView(app);
        View page = app.getTopView();
        ListAdapter posts = items(page, R.id.lv_dynamic);
        // The comment count comes from the server's copy of the post, so waiting for 1 confirms
        // the earlier comment was stored.
        assertTrue(Backend.settle(() -> posts.getCount() == 2 && ((YlqDynamic) posts.getItem(0)).num_comment == 1));
        ((ListView) page.findViewById(R.id.lv_dynamic)).performItemClick(null, 0, 0);
        View thread = app.getTopView();
        ListView comments = thread.findViewById(R.id.lixtview);
        commentsLoaded(thread);
        assertEquals(1, items(thread, R.id.lixtview).getCount());
        // Position 1 because the list's header takes position 0; the click turns the input into a
        // reply to that comment's author, as the hint shows.
        comments.performItemClick(null, 1, 1);
        assertEquals("回复 Anchor Lin", ((EditText) thread.findViewById(R.id.et_input)).getHint().toString());
        send(thread, "谢谢");
        assertTrue(Backend.settle(() -> items(thread, R.id.lixtview).getCount() == 2));
        // This adapter is the header-wrapped one, so position 2 is the second comment, the reply.
        assertEquals("谢谢", ((DynamicCommentObj) comments.getAdapter().getItem(2)).content);
        app.onBackPressed();
        // After going back, the same posts adapter shows the raised count, read from the post
        // object it already holds.
        assertTrue(Backend.settle(() -> ((YlqDynamic) posts.getItem(0)).num_comment == 2));

        ((ListView) page.findViewById(R.id.lv_dynamic)).performItemClick(null, 0, 0);
        View again = app.getTopView();
        ListView replies = again.findViewById(R.id.lixtview);
        commentsLoaded(again);
        assertEquals(2, items(again, R.id.lixtview).getCount());
        // The long-press listener is called directly with position 2, the reply, and no view.
        replies.getOnItemLongClickListener().onItemLongClick(replies, null, 2, 2);
        // btn_2 in the dialog the long press shows, then btn_1 in the dialog that follows,
        // together remove the reply, as the count of 1 below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        assertTrue(Backend.settle(() -> items(again, R.id.lixtview).getCount() == 1));
        assertEquals("1", text(again, R.id.tv_comment_count));
        app.onBackPressed();
        assertTrue(Backend.settle(() -> ((YlqDynamic) posts.getItem(0)).num_comment == 1));
    }

    @Test
    public void aNextPageOfTheFeedThatFailsCanBeAskedForAgain() throws Exception {
        Backend.login("viewer01", "viewer123");
        int[] posted = {0};
        // With the two feed posts on the server these 19 make 21, one more than the 20 the first
        // page shows, so a next page exists.
        for (int i = 0; i < 19; i++) {
            API_Dyamic.ins().add_dynamic("DynamicTest", UserManager.ins().getUid(), "动态" + i, "", 0, 2, new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean cached) {
                    // Counts answers only; errors are not told apart, so the wait below only
                    // checks that all 19 calls were answered.
                    posted[0]++;
                    return false;
                }
            });
        }
        assertTrue(Backend.settle(() -> posted[0] == 19));
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGT.gotoYuLeView(app);
        View feed = app.getTopView();
        assertTrue(Backend.settle(() -> items(feed, R.id.lv_dynamic) != null && items(feed, R.id.lv_dynamic).getCount() == 20));
        ListView list = feed.findViewById(R.id.lv_dynamic);
        // The footer is the last row of the header-wrapped adapter.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView state = footer.findViewById(R.id.cube_views_load_more_default_footer_text_view);

        // the next page comes back as an error: the footer stops loading, and the next try gets the page
        String root = ServerInterface.API_ROOT_PATH;
        // Requests sent while the root points under /gone get an error answer; the root is read
        // when the request is made, so restoring it makes the next try succeed.
        ServerInterface.API_ROOT_PATH = root + "/gone";
        footer.performClick();
        // Waits until the footer no longer shows its loading text, meaning the failed page
        // released it for another try.
        assertTrue(Backend.settle(() -> !RT.getString(R.string.cube_views_load_more_loading).contentEquals(state.getText())));
        ServerInterface.API_ROOT_PATH = root;
        footer.performClick();
        // The retried page adds the 21st post.
        assertTrue(Backend.settle(() -> items(feed, R.id.lv_dynamic).getCount() == 21));
    }

    @Test
    public void anEmptyPostIsRefusedBeforeAnythingIsSent() throws Exception {
        Backend.login("viewer01", "viewer123");
        MainActivity activity = myPosts();
        View myPage = activity.getTopView();
        myPage.findViewById(R.id.ib_edit).performClick();
        View post = activity.getTopView();
        ((EditText) post.findViewById(R.id.et_input)).setText("  ");
        post.findViewById(R.id.btn_post).performClick();
        assertEquals("还没有输入动态内容。。。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopView() == post);
        activity.onBackPressed();
        // the page's own load finds only the post this user had before
        ListAdapter mine = items(myPage, R.id.lv_dynamic);
        // Nothing was posted, so the list holds only the user's earlier post.
        assertTrue(Backend.settle(() -> mine.getCount() == 1));
        assertEquals("周末去看了演唱会", ((YlqDynamic) mine.getItem(0)).content);
    }
}

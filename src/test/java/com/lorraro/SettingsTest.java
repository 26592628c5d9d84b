/*
 * Exercises the settings pages reached from MainActivity's Me tab, against the backend that
 * Backend.start() returns. open() clicks the fourth tab, the settings row and then a given entry,
 * and returns whichever view is on top, which the tests cast and fill in. Each test checks both
 * the screen change and what the server recorded or answered. stop() logs out and stops the server
 * so that no login carries into the next test.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.systemconfig.ChangePasswordView;
import com.lorraro.ui.view.systemconfig.FeedbackView;
import com.lorraro.ui.view.systemconfig.SystemConfigView;
import com.lorraro.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Stored;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        // A fresh MainActivity for each test, logged out unless the test logs in first.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        UserManager.ins().logout();
        server.stop();
    }

    /** Opens the Me tab and its settings entry, then the settings page with the given entry. */
    private View open(int entry) {
        ((ViewGroup) activity.findViewById(R.id.tab_host)).getChildAt(3).performClick();
        // Child index 3 is the fourth tab; the settings row must be on it, and the top view must
        // then be SystemConfigView, or the entry click below lands on the wrong page.
        activity.findViewById(R.id.tvSystemConfig).performClick();
        assertTrue(activity.getTopView() instanceof SystemConfigView);
        activity.getTopView().findViewById(entry).performClick();
        // Returns the new top view, which is the page the entry opened rather than the settings
        // list.
        return activity.getTopView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void changesThePasswordOnlyWithTheRightOldOneThenLogsOut() throws Exception {
        // Logs in before open() so the password change is made for viewer01.
        Backend.login("viewer01", "viewer123");
        View page = open(R.id.tv_modify_pwd);
        assertTrue(page instanceof ChangePasswordView);
        type(page, R.id.et_old_pwd, "wrong123");
        type(page, R.id.et_new_password, "newpass1");
        type(page, R.id.et_confirm_password, "newpass1");
        // The server refuses the wrong old password, its message appears as a toast, and the page
        // stays on top so the user can try again.
        page.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.settle(() -> "wrong old password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.getTopView() == page);

        // Only the old password changes; the new and confirm fields still hold newpass1 from the
        // first attempt.
        type(page, R.id.et_old_pwd, "viewer123");
        page.findViewById(R.id.btn_confirm).performClick();
        // On success the page closes back to SystemConfigView.
        assertTrue(Backend.settle(() -> activity.getTopView() instanceof SystemConfigView));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Logging out hides the logout button on the same page, and going back leaves the Me tab
        // showing its login entry.
        View logout = activity.getTopView().findViewById(R.id.btn_logout);
        logout.performClick();
        assertFalse(UserManager.ins().isLogin());
        assertEquals(View.GONE, logout.getVisibility());
        activity.getTopView().findViewById(R.id.ib_back).performClick();
        assertTrue(activity.findViewById(R.id.tvLogin).isShown());
        // A fresh login with newpass1 must work, which shows the server stored the change and not
        // only the app.
        assertNotNull(Backend.login("viewer01", "newpass1"));
    }

    @Test
    public void feedbackIsSentOnceItsFieldsAndATypeAreChosen() throws Exception {
        // Feedback is sent here without logging in.
        View page = open(R.id.tv_feedback);
        assertTrue(page instanceof FeedbackView);
        View post = page.findViewById(R.id.btn_post);
        type(page, R.id.et_input_content, "画面卡住了");
        // With the content filled in and a type chosen, post stays disabled until the contact
        // field is filled as well.
        page.findViewById(R.id.btn_fb_1).performClick();
        assertFalse(post.isEnabled());
        type(page, R.id.et_input_content_sub, "13900000000");
        assertTrue(post.isEnabled());
        post.performClick();
        assertTrue(Backend.settle(() -> activity.getTopView() instanceof SystemConfigView));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Stored.feedback reads what the server saved; qus holds btn_fb_1's label followed by a
        // comma.
        JSONObject stored = Stored.feedback(server).get(0);
        assertEquals("13900000000", stored.getString("contact"));
        assertEquals("播放卡顿,", stored.getString("qus"));
        assertEquals("画面卡住了", stored.getString("msg"));
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        // The update page's layout_check row asks the server for a newer version.
        open(R.id.tv_update).findViewById(R.id.layout_check).performClick();
        // Both conditions must hold: a dialog exists and it contains tv_des, which marks it as the
        // version tip.
        assertTrue(Backend.settle(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_des) != null));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("1.1: smoother playback, new gifts and bug fixes",
                ((TextView) tip.findViewById(R.id.tv_des)).getText().toString());
        // btn_1 starts an activity whose data is the download URL, built from the server's base
        // URL and the version.
        tip.findViewById(R.id.btn_1).performClick();
        assertEquals(server.getBaseUrl() + "/download/lorraro-1.1.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

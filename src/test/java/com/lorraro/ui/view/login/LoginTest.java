/*
 * Walks the account flows through LoginActivity and the Me tab against the backend from
 * Backend.start(): registering, logging out from settings, logging in with wrong and right
 * passwords, phone registration with a verification code, and sign-in through btn_qq.
 * LoginActivity instances are built from the intents MainActivity starts, so they carry what the
 * Me tab or ViewGT put on them. The tests wait on Backend.settle for server answers and read
 * results from toasts, UserManager and the Me tab's views. stopServer logs out so UserManager's
 * state does not carry into the next test.
 */
package com.lorraro.ui.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorraro.Backend;
import com.lorraro.LoginActivity;
import com.lorraro.MainActivity;
import com.lorraro.server.api.API_1;
import com.lorraro.server.bean.UserLevelObj;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        UserManager.ins().logout();
        server.stop();
    }

    @Test
    public void registerLogOutAndLogInAgainFromTheMeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(3).performClick();
        View me = main.getTopView();
        TextView nickname = me.findViewById(R.id.tvNickname);
        View login = me.findViewById(R.id.tvLogin);

        // A one-element array lets the lambda keep the levelObj that LoginActivity hands over; it
        // is later compared by identity.
        UserLevelObj[] registered = new UserLevelObj[1];
        // mLoginListener is static, so it must be set before the login screen opens.
        LoginActivity.mLoginListener = user -> registered[0] = user.levelObj;
        // register: a password_re that differs is refused by the server, then a matching one registers
        LoginActivity activity = openLogin(main, login);
        activity.findViewById(R.id.rl_goto_regist).performClick();
        RegisterView register = (RegisterView) activity.getTopView();
        type(register, "rookie", "secret1");
        // Calling API_1 directly skips the form, so secret2 reaches the server together with the
        // view's own callback.
        API_1.ins().reg(RegisterView.TAG, "rookie", "secret1", "secret2", register.callback);
        assertTrue(Backend.settle(() -> "the two passwords differ".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.ins().isLogin());
        // type() left matching passwords in the form, and click first asserts that the button is
        // enabled and shown.
        click(register, R.id.btn_register);
        // the Me tab shows the new user at once, then merges its own userinfo answer (a new level object)
        assertTrue(Backend.settle(() -> activity.isFinishing() && "rookie".equals(nickname.getText().toString())
                && UserManager.ins().loginUser.levelObj != registered[0]));
        // After registering, the login entry on the Me tab is hidden.
        assertEquals(View.GONE, login.getVisibility());

        // log out through the settings page
        me.findViewById(R.id.tvSystemConfig).performClick();
        // The top view is now the settings page that tvSystemConfig opened.
        click(main.getTopView(), R.id.btn_logout);
        assertFalse(UserManager.ins().isLogin());
        // Going back from settings returns to the Me tab, which must show the login entry again
        // and hide the user-info block.
        main.onBackPressed();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rlUserinfo).getVisibility());

        // log in: a wrong password is refused and stays logged out, the right one fills the Me tab
        LoginActivity again = openLogin(main, login);
        BaseView loginView = again.getTopView();
        type(loginView, "rookie", "wrong-pass");
        click(loginView, R.id.btn_login);
        assertTrue(Backend.settle(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.ins().isLogin());
        // A refused login leaves LoginActivity open.
        assertFalse(again.isFinishing());
        TextView username = loginView.findViewById(R.id.et_username);
        // An empty username disables the login button as soon as the text changes.
        username.setText("");
        assertFalse(loginView.findViewById(R.id.btn_login).isEnabled());
        username.setText("rookie");
        // Clearing the nickname first makes the final wait prove that the successful login wrote
        // it again.
        nickname.setText("");
        ((TextView) loginView.findViewById(R.id.et_pwd)).setText("secret1");
        click(loginView, R.id.btn_login);
        assertTrue(Backend.settle(() -> again.isFinishing() && "rookie".equals(nickname.getText().toString())));
    }

    @Test
    public void phoneRegisterChecksTheCodeAndThirdPartySignInFindsItsUser() throws Exception {
        // Built directly, with no intent from MainActivity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_phone_register).performClick();
        BaseView phone = activity.getTopView();
        type(phone, "13800138000", "secret1");
        // Requesting a code shows it in a toast, and the test reads the code from the text after
        // the prefix.
        click(phone, R.id.tvIdentifyingCode);
        assertTrue(Backend.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("verification code: ")));
        String code = ShadowToast.getTextOfLatestToast().substring("verification code: ".length());
        TextView codeField = phone.findViewById(R.id.etIdentifyingCode);
        // Picks a code that differs from the one sent, so the first attempt is always wrong:
        // 111111 if the code is 000000, otherwise 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.btn_register);
        assertTrue(Backend.settle(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.ins().isLogin());
        codeField.setText(code);
        click(phone, R.id.btn_register);
        // Phone registration uses the phone number as the nickname.
        assertTrue(Backend.settle(() -> activity.isFinishing() && "13800138000".equals(UserManager.ins().getNickName())));
        UserManager.ins().logout();

        // the stand-in provider's account reaches app_login, which creates its user once, then finds it
        System.setProperty("umeng.uid", "qq-42");
        System.setProperty("umeng.name", "QQ Fan");
        // The properties are cleared in finally so that a failed round does not leave them set for
        // later tests.
        try {
            // Each round's listener writes its own slot; n copies i because the lambda needs an
            // effectively final index.
            String[] uids = new String[2];
            for (int i = 0; i < 2; i++) {
                int n = i;
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                // gotoLogin registers the listener and starts LoginActivity, whose intent is taken
                // on the next line.
                ViewGT.gotoLogin(main, user -> uids[n] = user.Uid);
                LoginActivity third = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
                third.findViewById(R.id.btn_qq).performClick();
                assertTrue(Backend.settle(() -> third.isFinishing() && uids[n] != null));
                assertEquals("QQ Fan", UserManager.ins().getNickName());
                UserManager.ins().logout();
            }
            assertEquals(uids[0], uids[1]);
        } finally {
            System.clearProperty("umeng.uid");
            System.clearProperty("umeng.name");
        }
    }

    /**
     * Clicking the Me tab's login entry starts LoginActivity, which is then built from that
     * intent.
     */
    private static LoginActivity openLogin(MainActivity main, View login) {
        login.performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void type(View view, String name, String password) {
        ((TextView) view.findViewById(R.id.et_username)).setText(name);
        ((TextView) view.findViewById(R.id.et_pwd)).setText(password);
    }

    /**
     * performClick alone does not check these states, so without the assertion a disabled or
     * hidden button would still fire.
     */
    private static void click(View view, int id) {
        View button = view.findViewById(id);
        assertTrue(button.isEnabled() && button.isShown());
        button.performClick();
    }
}

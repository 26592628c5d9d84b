package com.lorraro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Photo;
import com.lorraro.server.api.ServerInterface;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.event.EventManager;

import stubserver.StubServer;

/** Starts a fresh stand-in backend for a test or a run and points the app's server setting at it. */
public final class Backend {

    private Backend() {
    }

    public static StubServer start() throws IOException, ReflectiveOperationException {
        // a fresh event bus: earlier tests' screens, which no test destroys, keep their listeners
        // on the old one and so no longer act on this test's events
        Field bus = EventManager.class.getDeclaredField("sIns");
        bus.setAccessible(true);
        bus.set(null, null);
        StubServer server = StubServer.start(0);
        ServerInterface.API_ROOT_PATH = server.getBaseUrl();
        API_Photo.API_Url = ServerInterface.API_ROOT_PATH + "/api_photo/";
        ServerInterface.CHAT_ADDRESS = server.getChatUrl();
        return server;
    }

    /** Logs the app in through its own calls, as LoginView does: login, then userinfo into UserManager. */
    public static User login(String username, String password) throws InterruptedException {
        final User[] user = new User[1];
        API_2.ins().login("Backend", username, password, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean cached) {
                final String uid = json.optJSONObject("data").optString("user_id");
                API_2.ins().userinfo("Backend", uid, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean cached) {
                        User u = User.parseUserInfo(json.optJSONObject("data"));
                        u.Uid = uid;
                        UserManager.ins().setCurrentLoginUser(u);
                        user[0] = u;
                        return false;
                    }
                });
                return false;
            }
        });
        settle(() -> user[0] != null);
        return user[0];
    }

    /** Runs the main looper while the server answers, until done holds or 10 s have passed; says whether it holds. */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}

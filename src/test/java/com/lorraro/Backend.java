package com.lorraro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorraro.server.api.API_Photo;
import com.lorraro.server.api.ServerInterface;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts a fresh stand-in backend for a test or a run and points the app's server setting at it. */
public final class Backend {

    private Backend() {
    }

    public static StubServer start() throws IOException {
        StubServer server = StubServer.start(0);
        ServerInterface.API_ROOT_PATH = server.getBaseUrl();
        API_Photo.API_Url = ServerInterface.API_ROOT_PATH + "/api_photo/";
        return server;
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

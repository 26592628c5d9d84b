package com.lorraro.server.api;

import android.util.Pair;

import java.io.File;
import java.util.HashMap;

import org.lorralix.net.http.ResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;

/**
 * Sends the API classes' requests. The server is named by the system properties lorraro.api.root
 * (scheme, host and port, no trailing slash) and lorraro.chat.address (the chat socket URL),
 * read when this class loads; a run may also set the fields before the first request.
 */
public class ServerInterface {

    public static String API_ROOT_PATH = System.getProperty("lorraro.api.root", "http://localhost:8080");
    public static String CHAT_ADDRESS = System.getProperty("lorraro.chat.address", "http://localhost:3000");

    private static ServerInterface ins = null;

    private ServerInterface() {
    }

    public static ServerInterface ins() {
        if (ins == null) {
            ins = new ServerInterface();
        }
        return ins;
    }

    /**
     * Posts params as a form to the endpoint path (e.g. "/api/room") of the API root.
     */
    public void post(String path, String tag, HashMap<String, Object> params, ResponseCallback callback) {
        OkHttpProxy.getInstance().post(API_ROOT_PATH + path, tag, params, callback);
    }

    /**
     * Posts params and the file (part name, file) as a multipart form to a full URL.
     */
    public void upload(String url, String tag, HashMap<String, Object> params, Pair<String, File> file,
                       ResponseCallback callback) {
        OkHttpProxy.getInstance().upload(url, tag, params, file, callback);
    }
}

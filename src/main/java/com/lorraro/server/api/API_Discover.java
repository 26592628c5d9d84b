/*
 * Singleton wrapper for the /api_discover/ endpoints. live_preview is posted with no parameters,
 * while get_preview_list_two adds the current uid. Both requests go through
 * ServerInterface.ins().post with the caller's tag and callback and skip onPreRequest.
 */
package com.lorraro.server.api;

import com.lorraro.server.logic.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

public class API_Discover {

    // APIS
    public static List<String> APIS = new ArrayList<String>();
    private static API_Discover api = null;
    public static final String API_Discover_SCHEME = "/api_discover/";

    private API_Discover() {
    }

    public static API_Discover ins() {
        if (api == null) {
            api = new API_Discover();
        }
        return api;
    }

    // SINGLETON //

    private static final String GET_LIVE_PREVIEW = "live_preview";
    private static final String GET_PREVIEW_LIST = "get_preview_list_two";

    public void get_live_preview(String tag, ResponseCallback callback) {
        String url = API_Discover_SCHEME + GET_LIVE_PREVIEW;
        HashMap<String, Object> values = new HashMap<String, Object>();
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void get_preview_list(String tag, ResponseCallback callback) {
        String url = API_Discover_SCHEME + GET_PREVIEW_LIST;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // The uid is read from UserManager on each call, so it reflects the user known at that
        // moment.
        values.put("uid", UserManager.ins().getUid());
        ServerInterface.ins().post(url, tag, values, callback);
    }

}

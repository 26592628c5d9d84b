/*
 * Singleton wrapper for one endpoint, /api_attention/get_attention_two, which posts id, uid and an
 * offset/limit window through ServerInterface.ins().post with the caller's tag and callback.
 */
package com.lorraro.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

public class API_Attention {

    // APIS
    public static List<String> APIS = new ArrayList<String>();
    private static API_Attention api = null;
    public static final String API_Attention_SCHEME = "/api_attention/";

    private API_Attention() {
    }

    public static API_Attention ins() {
        if (api == null) {
            api = new API_Attention();
        }
        return api;
    }

    // SINGLETON //

    private static final String GET_ATTENTION = "get_attention_two";

    /**
     * No onPreRequest call; all four values are put in the map as given, with no check on uid.
     */
    public void get_attention(String tag, int id, String uid, int offset, int limit, ResponseCallback callback) {
        String url = API_Attention_SCHEME + GET_ATTENTION;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("id", id);
        values.put("uid", uid);
        values.put("offset", offset);
        values.put("limit", limit);
        ServerInterface.ins().post(url, tag, values, callback);
    }

}

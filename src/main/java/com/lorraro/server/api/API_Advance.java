/*
 * Client wrappers for the /advance/ endpoints, which add, list and delete entries keyed by uid and
 * room id, plus a server time request. Each method builds the URL from API_Advance_SCHEME and an
 * endpoint name, fills a new HashMap, and posts it through ServerInterface.ins().post; none of
 * them call onPreRequest. The instance is a lazily created singleton.
 */
package com.lorraro.server.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

public class API_Advance {

    // APIS
    public static List<String> APIS = new ArrayList<String>();
    private static API_Advance api = null;
    public static final String API_Advance_SCHEME = "/advance/";

    private API_Advance() {
    }

    /**
     * Creates the instance on the first call, then keeps returning it.
     */
    public static API_Advance ins() {
        if (api == null) {
            api = new API_Advance();
        }
        return api;
    }

    // SINGLETON //

    private static final String ADVANCE_ADD = "add_advance";
    private static final String ADVANCE_LIST = "advance_list";
    private static final String ADVANCE_DEL = "del_advance";
    private static final String GET_TIME = "get_time";

    public void add_advance(String tag, String uid, int room_id, ResponseCallback callback) {
        String url = API_Advance_SCHEME + ADVANCE_ADD;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        values.put("roomid", room_id);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void advance_list(String tag, String uid, ResponseCallback callback) {
        String url = API_Advance_SCHEME + ADVANCE_LIST;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void del_advance(String tag, String uid, int room_id, ResponseCallback callback) {
        String url = API_Advance_SCHEME + ADVANCE_DEL;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // Unlike add_advance, uid is left out when null or empty; roomid is always sent.
        if (!TextUtils.isEmpty(uid))
            values.put("uid", uid);
        values.put("roomid", room_id);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void getTime(String tag, ResponseCallback callback) {
        String url = API_Advance_SCHEME + GET_TIME;
        // Sends an empty map to /advance/get_time.
        HashMap<String, Object> values = new HashMap<String, Object>();
        ServerInterface.ins().post(url, tag, values, callback);
    }
}

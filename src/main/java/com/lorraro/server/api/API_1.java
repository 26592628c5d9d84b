/*
 * Client wrappers for the /api/ endpoints: room entry and socket setup, chat sending,
 * registration, logout, feedback, version check, video info, comments, related videos and
 * favour/tread operations. Each method builds its URL as API_1_SCHEME plus an endpoint name, fills
 * a fresh HashMap with parameters, and hands URL, tag and map to ServerInterface.ins().post with
 * the caller's callback. Some methods first call callback.onPreRequest(), so the pre-request hook
 * runs before the post; the others skip it. The class is a lazily created singleton reached
 * through ins().
 */
package com.lorraro.server.api;

import android.text.TextUtils;

import com.lorraro.server.logic.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;
import org.lorralix.util.StringUtil;

public class API_1 {

    // APIS
    public static List<String> APIS = new ArrayList<String>();
    private static API_1 api = null;
    public static final String API_1_SCHEME = "/api/";
    /**
     * Values sent under the key type by c_operation, chosen by its isFavour flag.
     */
    public static final String TPYE_FAVOUR = "favour";
    public static final String TPYE_TREAD = "tread";
    public static final int GRADE_1 = 1;
    public static final int GRADE_2 = 2;
    private API_1() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static API_1 ins() {
        if (api == null) {
            api = new API_1();
        }
        return api;
    }
    // SINGLETON //

    private final static String ROOM = "room";
    private final static String JOIN_ROOM = "in_room";
    private final static String SEND = "send";
    private final static String REG = "reg";
    private final static String LOGOUT = "logout";
    private final static String ADDSUG = "addsug";
    private final static String ANDROID = "android";
    private final static String ADD = "add";
    private final static String GET_COMMENT_LIST = "get_comment_list";
    private final static String RELATIONS_VIDEO = "relations_video_two";
    private final static String GET_VIDEO_INFO = "get_video_info_two";
    private final static String C_OPERATION = "c_operation";
    private final static String ROOM_SOCKET = "room_socket";

    /**
     * Posts to /api/room with a fixed clientType of 2 alongside room, user and type. callback is
     * dereferenced first, so it must not be null.
     */
    public void room(String tag, int roomid, String uid, int type, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + ROOM;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("clientType", 2);
        values.put("roomid", roomid);
        values.put("uid", uid);
        values.put("type", type);
        ServerInterface.ins().post(url, tag, values, callback);

    }

    /**
     * Unlike room(), the room id here is a String, and neither clientType nor type is sent.
     */
    public void joinRoom(String tag, String roomid, String uid, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + JOIN_ROOM;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("roomid", roomid);
        values.put("uid", uid);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * Does not call onPreRequest; the display name travels under the key chat_name.
     */
    public void send(String tag, int type, int roomid, String msg, String avatar, String uid, String userName, ResponseCallback callback) {
        String url = API_1_SCHEME + SEND;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("type", type);
        values.put("roomid", roomid);
        values.put("msg", msg);
        values.put("uid", uid);
        values.put("avatar", avatar);
        values.put("chat_name",userName);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * psw and passwordAgain are not compared here; they go out as password and password_re.
     */
    public void reg(String tag, String username, String psw, String passwordAgain, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + REG;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", psw);
        values.put("password_re", passwordAgain);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void logout(String tag, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + LOGOUT;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // The map is empty, so no parameters are added for logout.
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void addsug(String tag, String sug_contact, String sug_qus, String sug_ques_msg, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + ADDSUG;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // uid is included only when UserManager reports a login, so anonymous feedback carries
        // just contact, qus and possibly msg.
        if (UserManager.ins().isLogin()) {
            values.put("uid", UserManager.ins().getUid());
        }

        values.put("contact", sug_contact);
        values.put("qus", sug_qus);
        // A message that StringUtil.isEmpty reports as empty is left out of the request.
        if (!StringUtil.isEmpty(sug_ques_msg)) {
            values.put("msg", sug_ques_msg);
        }
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void android(String tag, int version, String market, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_1_SCHEME + ANDROID;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("version", version);
        // market is sent under the key channel.
        values.put("channel",market);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void get_video_info(String tag, String vid, String uid, ResponseCallback callback) {
        callback.onPreRequest();
        // Resolves to /api/get_video_info_two, an endpoint name that differs from the method name.
        String url = API_1_SCHEME + GET_VIDEO_INFO;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("id", vid);
        values.put("uid", uid);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void get_comment_list(String tag, String uid, int s_id, int offset, int row_count, ResponseCallback callback) {
        String url = API_1_SCHEME + GET_COMMENT_LIST;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // TextUtils.isEmpty is true for both null and "", so either case omits uid; row_count is
        // sent under the key limit.
        if (!TextUtils.isEmpty(uid))
            values.put("uid", uid);
        values.put("s_id", s_id);
        values.put("offset", offset);
        values.put("limit", row_count);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void add(String tag, String uid, int s_id, String s_type, int p_id, String comment, ResponseCallback callback) {
        String url = API_1_SCHEME + ADD;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        values.put("s_id", s_id);
        values.put("s_type", "v");
        values.put("p_id", 0);
        values.put("comment", comment);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * Posts to /api/relations_video_two with c_id and an offset/limit window, without
     * onPreRequest.
     */
    public void relations_video(String tag, int c_id, int offset, int limit, ResponseCallback callback) {
        String url = API_1_SCHEME + RELATIONS_VIDEO;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("c_id", c_id);
        values.put("offset", offset);
        values.put("limit", limit);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void c_operation(String tag, String uid, int grade, String id, boolean isFavour, ResponseCallback callback) {
        String url = API_1_SCHEME + C_OPERATION;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        values.put("grade", grade);
        values.put("id", id);
        // isFavour true sends type favour; false sends tread.
        if (isFavour)
            values.put("type", TPYE_FAVOUR);
        else
            values.put("type", TPYE_TREAD);
        ServerInterface.ins().post(url, tag, values, callback);
    }
    /**
     * Posts uid and room_id to /api/room_socket without onPreRequest. The key here is room_id,
     * while room() and joinRoom() use roomid.
     */
    public void afterJoinedRoom(String tag, String uid, String roomId, ResponseCallback callback) {
        String url = API_1_SCHEME + ROOM_SOCKET;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        values.put("room_id", roomId);

        ServerInterface.ins().post(url, tag, values, callback);

    }
}

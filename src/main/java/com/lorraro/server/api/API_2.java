/*
 * Client wrappers for the /api2/ endpoints: third-party login, leaving a room, the viewer list,
 * user info and profile edits, following, phone codes and phone registration, password login and
 * avatar upload. Every method concatenates API_2_SCHEME with an endpoint name, collects parameters
 * in a new HashMap, and posts through ServerInterface.ins().post with the caller's tag and
 * callback. leaveRoom, attention, telcode, telreg and login call callback.onPreRequest() before
 * building the request. Access goes through the lazily created singleton returned by ins().
 */
package com.lorraro.server.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.net.http.ResponseCallback;

/**
 * Suppresses the lint warning for the SimpleDateFormat built in edituser.
 */
@SuppressLint("SimpleDateFormat")
public class API_2 {

    // APIS
    public static List<String> APIS = new ArrayList<String>();
    private static API_2 api = null;
    public static final String API_2_SCHEME = "/api2/";

    private API_2() {
    }

    /**
     * Returns the single instance, creating it on the first call.
     */
    public static API_2 ins() {
        if (api == null) {
            api = new API_2();
        }
        return api;
    }

    // SINGLETON //

    private static final String VIEWERLIST = "viewerlist";
    private static final String LEAVE_ROOM = "exit_room";
    private static final String USERINFO = "userinfo";
    private static final String EDITUSER = "edituser";
    private static final String ATTENTION = "attention";
    private static final String TELCODE = "telcode";
    private static final String TELREG = "telreg";
    private static final String LOGIN = "login";
    private static final String UPLOAD_HEAD = "upload_head";
    public static final int TYPE_QQ = 2;
    public static final int TYPE_WX = 3;
    public static final int TYPE_SINA = 4;
    private static final String DETAILED_INFORMATION = "detailed_information";
    private static final String APP_LOGIN = "app_login";

    /**
     * Sends unionid, name, avatar and type to /api2/app_login without an onPreRequest call.
     */
    public void app_login(String tag, String unionid, String name, String avatar, int type, ResponseCallback callback) {
        String url = API_2_SCHEME + APP_LOGIN;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("unionid", unionid);
        values.put("name", name);
        values.put("avatar", avatar);
        values.put("type", type);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void leaveRoom(String tag, int room_id, String uid, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_2_SCHEME + LEAVE_ROOM;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("roomid", room_id);
        values.put("uid", uid);
        // clientType is sent as the string "2" here.
        values.put("clientType", "2");
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void viewerlist(String tag, String uid, String room_id, int page, int num, int total, ResponseCallback callback) {
        String url = API_2_SCHEME + VIEWERLIST;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // uid is omitted when null or empty; num goes out as perpage.
        if (!TextUtils.isEmpty(uid))
            values.put("uid", uid);
        values.put("roomid", room_id);
        values.put("page", page);
        values.put("perpage", num);
        values.put("total", total);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void userinfo(String tag, String a_uid, ResponseCallback callback) {
        String url = API_2_SCHEME + USERINFO;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("a_uid", a_uid);
        // The current uid is read from UserManager at call time, while a_uid comes from the
        // argument.
        values.put("uid", UserManager.ins().getUid());
        ServerInterface.ins().post(url, tag, values, callback);
    }

    public void edituser(String tag, User user, ResponseCallback callback) {
        String url = API_2_SCHEME + EDITUSER;
        HashMap<String, Object> values = new HashMap<String, Object>();
        // User fields are mapped to server keys as they stand, e.g. Love_Stars to hobbies and
        // introduce to signture.
        values.put("uid", user.Uid);
        values.put("nickname", user.NickName);
        values.put("gender", user.Gender);
        values.put("hobbies", user.Love_Stars);
        values.put("signture", user.introduce);
        values.put("province", user.Province);
        values.put("height", user.Height);
        values.put("weight", user.Weight);
        values.put("job", user.Job);
        // Birthday must match yyyy-MM-dd and is parsed in the default time zone. With UTC,
        // 1970-01-02 gives 86400000 ms, which / 1000 turns into 86400 seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Stays 0 when parsing throws ParseException, so an unparseable birthday is sent as 0 and
        // the edit still posts.
        long birthday = 0;
        try {
            birthday = sdf.parse(user.Birthday).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        values.put("birthday", birthday);

        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * uid, aid and type go out as uid, a_uid and type.
     */
    public void attention(String tag, String uid, String aid, int type, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_2_SCHEME + ATTENTION;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("uid", uid);
        values.put("a_uid", aid);
        values.put("type", type);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * tel and an int type are posted to /api2/telcode.
     */
    public void telcode(String tag, String tel, int type, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_2_SCHEME + TELCODE;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("tel", tel);
        values.put("type", type);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * code is sent alongside both passwords; nothing here checks that the passwords match.
     */
    public void telreg(String tag, String username, String password, String password_re, String code, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_2_SCHEME + TELREG;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", password);
        values.put("password_re", password_re);
        values.put("code", code);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * Posts username and password to /api2/login after onPreRequest.
     */
    public void login(String tag, String username, String psw, ResponseCallback callback) {
        callback.onPreRequest();
        String url = API_2_SCHEME + LOGIN;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", psw);
        ServerInterface.ins().post(url, tag, values, callback);
    }

    /**
     * bighead is sent as big_head, with no onPreRequest call.
     */
    public void upload_head(String tag, String bighead, String small_head, String uid, ResponseCallback callback) {
        String url = API_2_SCHEME + UPLOAD_HEAD;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("big_head", bighead);
        values.put("small_head", small_head);
        values.put("uid", uid);
        ServerInterface.ins().post(url, tag, values, callback);
    }
}

/*
 * Holds the logged-in user as one shared User object and keeps it in preferences as JSON under
 * login_user. A user counts as logged in when its Uid is not empty. setCurrentLoginUser, logout
 * and onlineLoadLoginUserInfo replace or refresh the user and then call saveUserInfo, while
 * loadUserInfo restores it from storage. Logout also removes Umeng social authorization, zeroes
 * the free-gift count in GiftManager, empties the cache folder and sends event 4098; a server
 * refresh sends event 4099.
 */
package com.lorraro.server.logic;

import android.app.Application;
import android.text.TextUtils;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.FileUtils;

public class UserManager {
    public static final String KEY_IS_THIRD = "isThirdLogin";

    private static final String TAG = UserManager.class.getSimpleName();
    private static final String LOGIN_USER_KEY = "login_user";

    /**
     * Public and shared; logout replaces it rather than clearing it, so code holding the old
     * reference keeps the old data.
     */
    public User loginUser = new User();

    private static UserManager mUserManager = null;

    private UserManager() {
    }

    /**
     * Creates the instance lazily on first call, without locking.
     */
    public static UserManager ins() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }

    public boolean isLogin() {
        if (loginUser != null && !TextUtils.isEmpty(loginUser.Uid)) {
            return true;
        }
        return false;
    }

    /**
     * A null user is ignored, leaving the current user and its stored copy untouched; any other
     * user is stored at once.
     */
    public void setCurrentLoginUser(User user) {
        if (user == null) {
        } else {
            loginUser = user;
            saveUserInfo();
        }
    }


    /**
     * The Umeng listeners below do nothing, so the results of loginout and deleteOauth are not
     * checked.
     */
    public void logout() {
        // 清除已授权用户信息
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        mController.loginout(RT.application, new SocializeListeners.SocializeClientListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int arg0, SocializeEntity arg1) {
            }
        });

        Application application = RT.application;
        mController.getConfig();
        mController.deleteOauth(application, SocializeConfig.getSelectedPlatfrom(), new SocializeListeners.SocializeClientListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onComplete(int arg0, SocializeEntity arg1) {
            }

            @Override
            public void onStart() {
            }
        });

        PreferenceHelper.ins().storeBooleanShareData(KEY_IS_THIRD, false);
        PreferenceHelper.ins().commit();
        // Zeroes the cached and stored free-gift count; GiftManager's timers are not cancelled
        // here.
        GiftManager.ins().clearFreeGiftNumCache();

        // Saving the new empty user overwrites the stored login_user entry with that user's JSON.
        loginUser = new User();

        saveUserInfo();
        // The cache folder is deleted, event 4098 is sent, and then the folder is recreated, so
        // later writes to RT.defaultCache find it.
        FileUtils.deleteFile(RT.defaultCache);
        // 重新创建文件夹
        EventManager.ins().sendEvent(4098, 0, 0, null);
        try {
            File cahcePath = new File(RT.defaultCache);
            if (!cahcePath.exists()) {
                cahcePath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null when no Uid is set.
     */
    public String getUid() {
        if (isLogin()) {
            return loginUser.Uid;
        } else {
            return "";
        }
    }

    /**
     * These getters return the field as stored, which may itself be null; the empty fallback
     * applies only when loginUser is null.
     */
    public String getNickName() {
        if (loginUser != null) {
            return loginUser.NickName;
        } else {
            return "";
        }
    }

    public String getAvatar() {
        if (loginUser != null) {
            return loginUser.Small_Avatar;
        } else {
            return "";
        }
    }

    public int getCoins() {
        if (loginUser != null) {
            return loginUser.coins;
        } else {
            return 0;
        }
    }

    // 更新登录用户信息到本地
    public void onlineLoadLoginUserInfo(String tag) {
        // Only a logged-in user is refreshed; the reply is merged only when errcode is 200 and
        // data is present, so a failed request leaves the cached user as it was.
        if (UserManager.ins().isLogin()) {
            API_2.ins().userinfo(TAG, getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                    if (json != null && errcode == 200) {
                        JSONObject j_data = json.optJSONObject("data");
                        if (j_data != null) {
                            UserManager.ins().loginUser.updateUserInfo(j_data);
                            UserManager.ins().saveUserInfo();
                            EventManager.ins().sendEvent(4099, 0, 0, null);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void saveUserInfo() {
        try {
            if (loginUser != null) {
                String content = loginUser.toJson().toString();
                // Stores the user as UTF-8 JSON bytes and commits; UTF-8 is always supported, but
                // the checked exception must still be caught.
                PreferenceHelper.ins().storeShareData(LOGIN_USER_KEY, content.getBytes("UTF-8"), true);
                PreferenceHelper.ins().commit();
            } else {
                PreferenceHelper.ins().storeShareData(LOGIN_USER_KEY, "".getBytes("UTF-8"), true);
                PreferenceHelper.ins().commit();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void loadUserInfo() {
        try {
            String content = "";
            if (content != null && content.length() > 0) {
                JSONObject userJ = new JSONObject(content);
                if (userJ != null) {
                    loginUser = User.parseUserInfo(userJ);
                } else {
                    loginUser = new User();
                }
                PreferenceHelper.ins().storeShareData(LOGIN_USER_KEY, content.getBytes());
                PreferenceHelper.ins().commit();

            } else {
                // Reads back the JSON written by saveUserInfo; an empty entry keeps the current
                // loginUser, and malformed JSON is caught by the outer handler, which also leaves
                // it unchanged.
                content = PreferenceHelper.ins().getStringShareData(LOGIN_USER_KEY, true);
                if (content != null && content.length() > 0) {
                    JSONObject userJ = new JSONObject(content);
                    if (userJ != null) {
                        loginUser = User.parseUserInfo(userJ);
                    } else {
                        loginUser = new User();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

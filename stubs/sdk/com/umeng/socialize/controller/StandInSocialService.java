// Stand-in for the Umeng social SDK's sign-in and share service; no provider is contacted.
// Sign-in always succeeds, posted on the main looper, as the account named by the system
// properties umeng.uid and umeng.name (defaults "10001" and "Guest"), with no avatar. A share
// logs what it shares (tag "UMShare") and reports success (200) to its listener.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Umeng service, whose doOauthVerify opens the provider's sign-in and can end in
 * onError or onCancel, this one only ever calls onStart then onComplete. loginout and deleteOauth
 * call their listener before returning, on the caller's thread, rather than posting to the main
 * looper. None of the Context arguments are used, and neither is getPlatformInfo's platform.
 */
class StandInSocialService implements UMSocialService {

    private static final int OK = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareMedia;

    @Override
    public SocializeConfig getConfig() {
        return config;
    }

    @Override
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Bundle values = new Bundle();
                values.putString("uid", System.getProperty("umeng.uid", "10001"));
                listener.onComplete(values, platform);
            }
        });
    }

    @Override
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String name = System.getProperty("umeng.name", "Guest");
                // QQ and Sina name their keys one way, WeChat another.
                Map<String, Object> info = new HashMap<>();
                info.put("screen_name", name);
                info.put("profile_image_url", "");
                info.put("nickname", name);
                info.put("headimgurl", "");
                listener.onComplete(OK, info);
            }
        });
    }

    @Override
    public void setShareContent(String content) {
        shareContent = content;
    }

    @Override
    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    @Override
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        final String content = shareContent;
        final UMImage media = shareMedia;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Log.i("UMShare", platform + " \"" + media.title + "\" " + media.targetUrl
                        + " image " + media.imageUrl + ": " + content);
                listener.onComplete(platform, OK, new SocializeEntity());
            }
        });
    }

    @Override
    public void loginout(Context context, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(OK, new SocializeEntity());
    }

    @Override
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(OK, new SocializeEntity());
    }
}

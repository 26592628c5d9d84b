/*
 * Hosts the app's main screen: on create it stores itself in a static reference, shows MainView
 * through the base view manager and starts Baidu push with the api_key meta value. isPause tracks
 * whether the activity is paused or destroyed, leaving by back needs a second press within two
 * seconds, and activity results go to the matching social-share SSO handler.
 */
package com.lorraro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.baidu.android.pushservice.PushManager;
import com.lorraro.push.PushUtils;
import com.lorraro.ui.view.MainView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewParam;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getSelf returns null while no instance is
     * alive.
     */
    private static MainActivity mSelf;
    /**
     * true: Activity 已暂停或已销毁
     */
    public boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        DLOG.d("create", "main");

        Class<MainView> c = MainView.class;
        ViewParam vp = new ViewParam();

        showView(c, vp);

        // 启动百度推送
        PushManager.startWork(getApplicationContext(),
                0,
                PushUtils.getMetaValue(MainActivity.this, "api_key"));
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static MainActivity getSelf() {
        return mSelf;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSelf = null;
        isPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        // The runtime service is bound again on every resume.
        RT.bindService(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    long last_back_time = 0;

    /**
     * The top view may intercept first, and backView decides whether the activity may close. Then
     * the first press only toasts and records the time, and a second press within 2000 ms exits.
     * Example: presses 1500 ms apart exit; presses 2500 ms apart only toast again.
     */
    @Override
    public void onBackPressed() {
        try {
            setInterceptBack(getTopView().onInterceptBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (backView()) {
            long current_time = System.currentTimeMillis();
            if (current_time - last_back_time > 2000) {
                DMG.showToast("再次点击退出");
                last_back_time = current_time;
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final UMSocialService mSocialService = UMServiceFactory
                .getUMSocialService("com.umeng.share",
                        RequestType.SOCIAL);
        // 根据requestCode获取对应的SsoHandler
        UMSsoHandler ssoHandler = mSocialService.getConfig()
                .getSsoHandler(requestCode);
        // 授权回调处理
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }
}

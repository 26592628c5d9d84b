/*
 * Signs a user in with QQ through the Umeng social SDK and hands back the QQ user id, nickname and
 * avatar URL. getQQUtil keeps one shared instance and stores the Activity in a static field on
 * every call. The constructor runs only on the first call and registers a QQ SSO handler built
 * from QQAppId and QQAppSecret. loginByQQ first runs OAuth verification, and only its onComplete
 * starts a second request for the profile, whose result is what reaches the LoginCallBack.
 */
package com.lorraro.third;

import android.app.Activity;
import android.os.Bundle;

import com.lorraro.callback.LoginCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.Map;

import org.lorralix.log.DLOG;
import org.lorralix.util.DMG;

public class QQLoginUtil {

	private static QQLoginUtil qqUtil = null;
	private static Activity authActivity;
	UMSocialService mController = null;
	public static String QQAppId = "YOUR_QQ_APP_ID";
	public static String QQAppSecret = "YOUR_QQ_APP_SECRET";

	private QQLoginUtil(Activity c) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(c, QQAppId,
				QQAppSecret);
		qqSsoHandler.addToSocialSDK();
	}

	public static QQLoginUtil getQQUtil(Activity c) {
		// Replaced on every call even when the instance already exists, so login runs against the
		// Activity passed most recently, while the SSO handler keeps the Activity from the first
		// call.
		authActivity = c;
		if (qqUtil == null)
			qqUtil = new QQLoginUtil(c);
		return qqUtil;
	}

	public void loginByQQ(final LoginCallBack callBack) {
		mController.doOauthVerify(authActivity, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA arg0) {
						DMG.showToast("授权开始");
					}

					@Override
					public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
						DMG.showToast("授权错误");
					}

					@Override
					public void onComplete(final Bundle values, SHARE_MEDIA arg1) {
						mController.getPlatformInfo(authActivity,
								SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										DLOG.d("", "获取平台数据开始...");
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Other statuses log and report through callBack.onFailed;
										// errors and cancel only toast.
										if (status == 200 && info != null) {
											String nickname = "";
											String headUrl = "";
											// Keys that are not found leave the value as the empty
											// string, so a profile without a name or picture still
											// succeeds, passing "" for that field.
											for (String key : info.keySet()) {
												if (key.equals("screen_name"))
													nickname = info.get(key)
															.toString();
												if (key.equals("profile_image_url"))
													headUrl = info.get(key)
															.toString();
											}

											String openId = "";
											// The open id comes from the authorization Bundle, not
											// from the profile map; without a uid entry onSuccess
											// receives an empty string.
											if (values.containsKey("uid")) {
												openId = values.get("uid")
														.toString();
											}
											if (callBack != null)
												callBack.onSuccess(openId,
														nickname, headUrl);
										} else {
											DLOG.d("", "发生错误：" + status);
											if (callBack != null)
												callBack.onFailed("Get user info failed!");
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						DMG.showToast("授权取消");

					}
				});
	}

}

/*
 * Signs a user in with Sina Weibo through the Umeng social SDK and returns the user id, screen
 * name and avatar URL through a LoginCallBack. getSinaUtil keeps one shared instance and refreshes
 * the static Activity on each call, while the constructor decides once, on the first call, whether
 * the SSO handler is used. loginBySina runs OAuth verification and, on completion with a non-null
 * Bundle, asks for the profile using the platform the SDK reported. Error, cancel, a null Bundle
 * and a failed profile fetch all go to onFailed when a callback is given; only onStart does
 * nothing.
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
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Map;
import java.util.Set;

public class SinaLoginUtil {

	private static SinaLoginUtil sinaUtil = null;
	private static Activity authActivity;
	UMSocialService mController = null;

	private SinaLoginUtil() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		// Installation is checked only once, in the constructor, and the choice is kept for the
		// life of the shared instance even if the Weibo client is installed or removed later.
		if (sinaSsoHandler.isClientInstalled()) {
			mController.getConfig().setSsoHandler(sinaSsoHandler);
		} else {
			mController.getConfig().removeSsoHandler(SHARE_MEDIA.SINA);
		}
	}

	public static SinaLoginUtil getSinaUtil(Activity c) {
		authActivity = c;
		if (sinaUtil == null)
			sinaUtil = new SinaLoginUtil();
		return sinaUtil;
	}

	public void loginBySina(final LoginCallBack callBack) {
		mController.doOauthVerify(authActivity, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA arg0) {
					}

					@Override
					public void onError(SocializeException exception, SHARE_MEDIA arg1) {
						if (callBack != null) {
							// The exception's localized message is passed on unchanged as the
							// failure text.
							callBack.onFailed(exception.getLocalizedMessage());
						}
					}

					@Override
					public void onComplete(final Bundle values, SHARE_MEDIA platform) {
						if (values != null) {
							mController.getPlatformInfo(authActivity, platform,
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {
										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											// A non-200 status or null info reports through
											// callBack.onFailed.
											if (status == 200 && info != null) {
												String nickname = "";
												String headUrl = "";
												Set<String> keys = info.keySet();
												for (String key : keys) {
													if (key.equals("screen_name"))
														nickname = info.get(key)
																.toString();
													if (key.equals("profile_image_url"))
														headUrl = info.get(key)
																.toString();
												}

												String openId = "";
												// uid is read from the authorization Bundle captured
												// by the outer listener; if it is missing the result
												// is an empty open id, not a failure.
												if (values.containsKey("uid")) {
													openId = values.get("uid")
															.toString();
												}
												if (callBack != null)
													callBack.onSuccess(openId,
															nickname, headUrl);
											} else if (callBack != null) {
												callBack.onFailed("Get user info failed!");
											}
										}
									});
						} else {
							if (callBack != null) {
								callBack.onFailed("Auth failed!");
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						if (callBack != null) {
							callBack.onFailed("取消授权");
						}
					}
				});
	}

}

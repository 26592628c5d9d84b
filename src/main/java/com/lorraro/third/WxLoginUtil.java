/*
 * Signs a user in with WeChat through the Umeng social SDK and returns the user id, nickname and
 * head image URL through a LoginCallBack. getWxUtil keeps one shared instance and refreshes the
 * static Activity on each call. The constructor registers a UMWXHandler built from WXAppId and
 * WXAppSecret with the SDK and keeps it for the install check. loginByWX refuses to start when the
 * WeChat client is missing; otherwise it runs OAuth verification and then a profile request.
 */
package com.lorraro.third;

import android.app.Activity;
import android.os.Bundle;

import com.lorraro.callback.LoginCallBack;
import com.lorraro.video.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMG;

public class WxLoginUtil {

	private static WxLoginUtil wxUtil = null;
	private static Activity authActivity;
	UMSocialService mController = null;
	UMWXHandler wxSsoHandler = null;
	public static String WXAppId = "YOUR_WX_APP_ID";
	public static String WXAppSecret = "YOUR_WX_APP_SECRET";

	private WxLoginUtil(Activity c) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		wxSsoHandler = new UMWXHandler(c, WXAppId, WXAppSecret);
		wxSsoHandler.addToSocialSDK();
	}

	public static WxLoginUtil getWxUtil(Activity c) {
		authActivity = c;
		if (wxUtil == null)
			wxUtil = new WxLoginUtil(c);
		return wxUtil;
	}

	public void loginByWX(final LoginCallBack callBack) {
		// When the WeChat client is not installed, only a toast is shown and callBack is never
		// invoked, so the caller gets neither onSuccess nor onFailed.
		if (wxSsoHandler != null) {
			if (!wxSsoHandler.isClientInstalled()) {
				DMG.showToast(RT.getString(R.string.uninstallWx));
				return;
			}
		}
		mController.doOauthVerify(authActivity, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA arg0) {
					}

					@Override
					public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
						DMG.showToast("授权错误");
					}

					@Override
					public void onComplete(final Bundle values, SHARE_MEDIA arg1) {
						// The profile is fetched only after authorization completes; errors and
						// cancel only toast and never reach callBack; a failed fetch reaches onFailed.
						mController.getPlatformInfo(authActivity,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										DLOG.d("", "获取平台数据开始...");
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {
											String nickname = "";
											String headUrl = "";
											// WeChat profile keys differ from the QQ and Weibo
											// ones: the name is under nickname and the picture
											// under headimgurl, and absent keys leave "".
											for (String key : info.keySet()) {
												if (key.equals("nickname"))
													nickname = info.get(key)
															.toString();
												if (key.equals("headimgurl"))
													headUrl = info.get(key)
															.toString();
											}
											String openId = "";
											// The id still comes from the uid entry of the
											// authorization Bundle and defaults to an empty
											// string.
											if (values.containsKey("uid")) {
												openId = values.get("uid")
														.toString();
											}
											if (callBack != null)
												callBack.onSuccess(openId,
														nickname, headUrl);
										} else {
											// Any status other than 200, or a null map, is logged
											// with its status and reported as a failure.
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

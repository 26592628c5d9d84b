/*
 * Static navigation helpers used by screens to move elsewhere in the app. There are two routes:
 * showView with a ViewParam for screens the ViewController hosts, and an Intent for separate
 * activities. The Intent methods cast the controller to Context, so they need a controller that is
 * also a Context. Video helpers choose the activity from a numeric type code.
 */
package com.lorraro.ui.view;

import android.content.Context;
import android.content.Intent;

import com.lorraro.ArtistLiveActivity;
import com.lorraro.DomandActivity;
import com.lorraro.LaunchActivity;
import com.lorraro.LiveActivity;
import com.lorraro.LoginActivity;
import com.lorraro.Recharge;
import com.lorraro.RechargeWebviewActivity;
import com.lorraro.server.bean.User;
import com.lorraro.ui.view.found.FoundDreamView;
import com.lorraro.ui.view.found.FoundRankView;
import com.lorraro.ui.view.found.item.LivePreviewView;
import com.lorraro.ui.view.found.item.YuLeView;
import com.lorraro.ui.view.found.yulequan.PostDynamicView;
import com.lorraro.ui.view.me.MyDynamicView;
import com.lorraro.ui.view.person.PersonDynamicView;
import com.lorraro.ui.view.systemconfig.SystemConfigView;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

public class ViewGT {
	// 跳转到首页发现
	public static void gotoForeShowView(ViewController controller) {
		// Uses an empty ViewParam, so the target screen gets no data.
		Class<?> cls = LivePreviewView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}

	// 跳转到娱乐
	public static void gotoYuLeView(ViewController controller) {
		Class<?> cls = YuLeView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}
	
	// 跳转到风云说
	public static void gotoFengYunView(ViewController controller) {
		Class<?> cls = FoundRankView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}
	
	// 跳转到星梦想
	public static void gotoXingDreamView(ViewController controller) {
		Class<?> cls = FoundDreamView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}	
	
	// 跳转到音乐人挑战赛
	public static void gotoMusicRenView(ViewController controller) {
		ViewParam vp = new ViewParam();
		// The page address goes in the param data for GeneralWebView.
		vp.setData("http://www.appsite.example/livepage/musicSupportPage");
		controller.showView(GeneralWebView.class, vp);
	}

	// 跳转到协议
	public static void gotoAgreementView(ViewController controller) {
		ViewParam vp = new ViewParam();
		vp.setData("file:///android_asset/deal.html");
		controller.showView(GeneralWebView.class, vp);
	}

    // 跳转到登录
	public static void gotoLogin(ViewController controller,LoginActivity.LoginListener ...mLoginListener) {
		Intent intent = new Intent();
		// Fails with ClassCastException if the controller is not a Context.
		intent.setClass((Context) controller, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Only the first listener is kept, in a static field of LoginActivity. With none given,
		// any listener stored earlier stays in place.
		if (mLoginListener != null && mLoginListener.length>0) {			 
			LoginActivity.mLoginListener = mLoginListener[0];
		}
		((Context) controller).startActivity(intent);
	}
	
	// 到登录
	public static void gotoLogin(ViewController controller) {
		Intent intent = new Intent();
		intent.setClass((Context) controller, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		((Context) controller).startActivity(intent);
	}	

	// 跳转到注册
	public static void gotoRegister(ViewController controller) {
		Intent intent = new Intent();
		intent.setClass((Context) controller, LoginActivity.class);
		// Register opens the same activity as login, told apart only by this action string.
		intent.setAction("action_register");
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		((Context) controller).startActivity(intent);
	}

	/**
	 *          跳转到设置
	 * @param controller
	 */
	public static void gotoSystemConfigView(ViewController controller) {
		Class<?> cls = SystemConfigView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}

	public static void gotoPersonalDynamicView(ViewController controller, User user) {
		// With a null user no screen is shown.
		if(user == null)
			return;
		
		ViewParam vp = new ViewParam();
		vp.data = user;
		controller.showView(PersonDynamicView.class, vp);
	}

	public static void gotoRechargeView(Context context, boolean isFromLive) {
		Intent intent = new Intent();
		intent.setClass(context, Recharge.class);
		intent.putExtra("isFromLive", isFromLive);
		// REORDER_TO_FRONT brings an existing Recharge instance to the top instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void gotoMyDynamicView(ViewController controller) {
		Class cls = MyDynamicView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}

	/**
	 * 跳转到视频界面
	 * @param controller
	 * @param videoType
	 * @param roomid
	 */
	public static void gotoVideoView(ViewController controller, int videoType, int roomid) {
		Intent intent = new Intent();
		// Types 1 and 3 open LiveActivity, 2 and 4 open DomandActivity, 5 opens
		// ArtistLiveActivity, and any other value starts nothing. The room id travels as a string,
		// so 1024 becomes "1024".
		if (1 == videoType || 3 == videoType) {
			DLOG.d("gotoVideoView", "直播" + " roomid=" + roomid);
			intent.setClass((Context) controller, LiveActivity.class);
			intent.putExtra("roomid", String.valueOf(roomid));
			intent.putExtra("videoType", videoType);
			((Context) controller).startActivity(intent);

			// When switching from an on-demand screen to live, the on-demand activity is closed so
			// it does not stay underneath.
			if (controller instanceof DomandActivity) {
				((DomandActivity)controller).finish();
			}
		} else if (2 == videoType || 4 == videoType) {
			DLOG.d("gotoVideoView", "点播" + " id=" + roomid);
			intent.setClass((Context) controller, DomandActivity.class);
			intent.putExtra("roomid", String.valueOf(roomid));
			((Context) controller).startActivity(intent);
		} else if (5 == videoType) {
			DLOG.d("gotoVideoView", "手机直播" + " roomid=" + roomid);
			intent.setClass((Context) controller, ArtistLiveActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("roomid", String.valueOf(roomid));
			((Context) controller).startActivity(intent);
		}
	}

	/**
	 * Variant for a plain Context: it starts through the application context and marks the launch
	 * with IsFromNotification. Only types 1 to 4 are handled; type 5 does nothing.
	 */
	public static void gotoVideoActivity(Context controller, int videoType, int roomid) {
		Intent intent = new Intent();
		if (1 == videoType || 3 == videoType) {
			DLOG.d("gotoVideoView", "直播" + " roomid=" + roomid);
			intent.setClass(controller.getApplicationContext(), LiveActivity.class);
			intent.putExtra("roomid", String.valueOf(roomid));
			intent.putExtra("videoType", videoType);
			intent.putExtra("IsFromNotification", true);
			// NEW_TASK is required when starting from the application context, which is not an
			// Activity. CLEAR_TOP finishes any activities above an existing instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			controller.getApplicationContext().startActivity(intent);

			// The original context is checked, not the application context, so a calling
			// DomandActivity is still finished.
			if (controller instanceof DomandActivity) {
				((DomandActivity)controller).finish();
			}
		} else if (2 == videoType || 4 == videoType) {
			DLOG.d("gotoVideoView", "点播" + " id=" + roomid);
			intent.setClass(controller.getApplicationContext(), DomandActivity.class);
			intent.putExtra("roomid", String.valueOf(roomid));
			intent.putExtra("IsFromNotification", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			controller.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * 跳转到前台
	 * @param controller
	 */
	public static void gotoLanuchView(ViewController controller) {
		Intent intent = new Intent();
		intent.setClass((Context) controller, LaunchActivity.class);
		// If LaunchActivity is already in the task, CLEAR_TOP finishes everything above it instead
		// of opening a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Context) controller).startActivity(intent);
	}

	public static void gotoPostDynamicView(ViewController controller) {
		Class cls = PostDynamicView.class;
		ViewParam vp = new ViewParam();
		controller.showView(cls, vp);
	}
	
	
	public static void gotoWebView(ViewController controller,String url) {
		Intent intent = new Intent();
		intent.setClass((Context) controller, RechargeWebviewActivity.class);	
		// The target activity reads the page address from the "url" extra.
		intent.putExtra("url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		((Context) controller).startActivity(intent);
	}
}

package com.lorraro;

import android.content.Intent;
import android.os.Bundle;

import com.lorraro.server.bean.User;
import com.lorraro.ui.view.login.LoginView;
import com.lorraro.ui.view.login.RegisterView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewParam;

/**
 * Login, or register when started with the action "action_register". The views report success
 * as event 4097 with the User and leave this activity themselves.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Told of the next successful login or registration, then dropped.
	 */
	public static LoginListener mLoginListener;

	public interface LoginListener {
		public void onLoginSuccess(User user);
	}

	private EventListener loginEvent = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			LoginListener listener = mLoginListener;
			mLoginListener = null;
			if (listener != null) {
				listener.onLoginSuccess((User) dataobj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventManager.ins().registListener(4097, loginEvent);
		showView(LoginView.class, new ViewParam());
		// Register opens over login, so leaving it returns to login as when login opened it.
		if ("action_register".equals(getIntent().getAction())) {
			showView(RegisterView.class, new ViewParam());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.ins().removeListener(4097, loginEvent);
	}

	/**
	 * The top view may consume the press; otherwise it closes, and leaving the last view finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		try {
			setInterceptBack(getTopView().onInterceptBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (backView()) {
			super.onBackPressed();
		}
	}

	/**
	 * Completes the third-party logins: their SSO answers go to the login service's handler.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL)
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}

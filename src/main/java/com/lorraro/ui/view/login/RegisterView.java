/*
 * Drives a username-and-password sign-up screen. Two text watchers and the agreement toggle
 * recompute one gate (username and password both at least 6 characters, agreement selected) that
 * enables the register button. Pressing it sends the credentials with no further client-side
 * check. A successful reply leads to a profile fetch by user_id, which makes that user the current
 * login user and finishes the hosting Activity.
 */
package com.lorraro.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_1;
import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class RegisterView extends BaseView implements View.OnClickListener {

	public static final String TAG = "RegisterView";

	@Override
	public String getTag() {
		return TAG;
	}

	private TextView tv_title;
	private RelativeLayout titlebar_layout;
	private ImageButton ib_back;
	private LinearLayout login_layout;
	private EditText et_username;
	private EditText et_pwd;
	private TextView tvAgreement;
	private Button btn_agreement_confirm;
	private Button btn_register;

	public void autoLoad_lorraro_register_view() {
		titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tvAgreement = (TextView)findViewById(R.id.tvAgreement);
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_agreement_confirm = (Button) findViewById(R.id.btn_agreement_confirm);
		btn_register = (Button) findViewById(R.id.btn_register);
		ib_pwd_shown = (ImageButton)findViewById(R.id.ib_pwd_shown);
	}

	public RegisterView(Context context) {
		super(context);
	}

	/**
	 * Cached by the watchers so that the other controls can re-check the gate without reading the
	 * fields again.
	 */
	private int accountsLength;
	private int passwordLength;
	private ImageButton ib_pwd_shown;
	@Override
	public void init() {
		// Views are bound only after the layout is set, because autoLoad reads them from it.
		setContentView(R.layout.lorraro_register_view);
		autoLoad_lorraro_register_view();
		et_username.addTextChangedListener(tw_username);
		et_pwd.addTextChangedListener(tw_password);
		ib_back.setOnClickListener(this);
		btn_agreement_confirm.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		ib_pwd_shown.setOnClickListener(this);
		// The agreement starts selected, so only the two text lengths decide the gate at first.
		btn_agreement_confirm.setSelected(true);
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	TextWatcher tw_username = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(et_username.getText())) {
				accountsLength = et_username.getText().toString().length();

				// Same gate as in the password watcher and the agreement click; all three copies
				// have to match.
				if (accountsLength >= 6 && passwordLength >= 6
						&& btn_agreement_confirm.isSelected()) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			} else {
				// An empty username resets its cached length so the later checks fail.
				accountsLength = 0;
				btn_register.setEnabled(false);
			}
		}
	};

	TextWatcher tw_password = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(et_pwd.getText())) {
				passwordLength = et_pwd.getText().toString().length();
				if (accountsLength >= 6 && passwordLength >= 6
						&& btn_agreement_confirm.isSelected()) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			} else {
				// An empty password resets its cached length and disables register at once.
				passwordLength = 0;
				btn_register.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dismissCurrentView();
			break;
		case R.id.ib_pwd_shown:
			if (ib_pwd_shown.isSelected()) {
				ib_pwd_shown.setSelected(false);
				et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ib_pwd_shown.setSelected(true);
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.btn_agreement_confirm:
			btn_agreement_confirm.setSelected(!btn_agreement_confirm.
					isSelected());
			// Re-checks the gate right after the toggle, since no watcher reacts to a selection
			// change.
			if (accountsLength >= 6 && passwordLength >= 6
					&& btn_agreement_confirm.isSelected()) {
				btn_register.setEnabled(true);
			} else {
				btn_register.setEnabled(false);
			}
			break;
		case R.id.tvAgreement:
			ViewGT.gotoAgreementView(getController());
			break;
		case R.id.btn_register:
			// 注册
			String username = et_username.getText().toString();
			final String pwd = et_pwd.getText().toString();
			// The button is enabled only while the gate holds, so the lengths are already at least
			// 6 here.
			API_1.ins().reg(TAG, username, pwd, pwd, callback);
			break;
		default:
			break;
		}
	}

	JsonResponseCallback callback = new JsonResponseCallback() {

		// Shown before the request goes out and dismissed on any reply.
		LoadingDialog ld = new LoadingDialog(getContext());
		public boolean onPreRequest() {
			ld.show();
			return false;
		};
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			ld.dismiss();
			if (json != null && errcode == 200) {
				JSONObject j_data = json.optJSONObject("data");
				// With no "data" object the whole reply is read for user_id, so every successful
				// reply reaches the profile fetch.
				if (j_data == null) {
					j_data = json;
				}
				if (j_data != null) {
					final String uid = j_data.optString("user_id");
					// The profile request sets the current user, broadcasts it and finishes the
					// hosting Activity; without a reply body none of this happens.
					API_2.ins().userinfo(TAG, uid,
											new JsonResponseCallback() {
												@Override
												public boolean onJsonResponse(
														JSONObject json,
														int errcode,
														String errmsg, int id,
														boolean fromcache) {
													if (json != null) {
														User user = User
																.parseUserInfo(json);
														user.Uid = uid;
														UserManager
																.ins()
																.setCurrentLoginUser(
																		user);
														EventManager
																.ins()
																.sendEvent(4097, 0, 0, user);
														((Activity) getContext())
																.finish();
													}
													return false;
												}
											});
					// Success is reported before the profile reply arrives.
					DMG.showToast("注册成功");
					return true;
				}
			}
			// Shows the server message or, when it is empty, a generic connection-error string.
			DMG.showToast( StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
			return false;
		}
	};

}

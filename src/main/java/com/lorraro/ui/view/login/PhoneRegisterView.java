/*
 * Drives a phone-number sign-up screen in which the user enters a phone number, a password and an
 * SMS verification code, then submits them. Three text watchers and the agreement toggle recompute
 * one shared gate (number of at least 11 characters, password of at least 6, agreement selected,
 * code not empty) that enables the register button. Requesting a code validates the number,
 * remembers it in last_phone_num and starts a 60-second countdown that locks the code button.
 * Registering is refused unless the number still equals that remembered one. On success the new
 * user's profile is fetched, made the current login user, and the hosting Activity is finished.
 */
package com.lorraro.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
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

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class PhoneRegisterView extends BaseView implements View.OnClickListener {

	public static final String TAG = "PhoneRegisterView";

	@Override
	public String getTag() {
		return TAG;
	}

	private TextView tv_title;
	private RelativeLayout titlebar_layout;
	private ImageButton ib_back;
	private LinearLayout login_layout;
	private EditText et_username;
	private EditText et_pwd, etIdentifyingCode;
	private TextView tvIdentifyingCode;
	private TextView tvAgreement;
	private Button btn_agreement_confirm;
	private Button btn_register;
	/**
	 * Created lazily on the first code request and reused; it is cleared only when the view is
	 * detached.
	 */
	private TimeCount time;
	/**
	 * Set false on each countdown tick and true when the countdown finishes, so the username
	 * watcher can keep the code button disabled while a countdown runs.
	 */
	private boolean isCanRequestIdentifyingCode = true;

	/**
	 * Binds every widget from phone_register_view, so it must run after setContentView; the
	 * agreement label is underlined as a link.
	 */
	public void autoLoad_phone_register_view() {
		titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		etIdentifyingCode = (EditText) findViewById(R.id.etIdentifyingCode);
		tvIdentifyingCode = (TextView) findViewById(R.id.tvIdentifyingCode);
		tvAgreement = (TextView)findViewById(R.id.tvAgreement);
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_agreement_confirm = (Button) findViewById(R.id.btn_agreement_confirm);
		btn_register = (Button) findViewById(R.id.btn_register);
		ib_pwd_shown = (ImageButton) findViewById(R.id.ib_pwd_shown);
	}

	public PhoneRegisterView(Context context) {
		super(context);
	}

	/**
	 * Cached lengths written by the watchers and read by every copy of the register gate, so each
	 * field's length is always current when another control re-checks the gate.
	 */
	private int accountsLength;
	private int passwordLength;
	private ImageButton ib_pwd_shown;

	@Override
	public void init() {
		setContentView(R.layout.phone_register_view);
		autoLoad_phone_register_view();
		et_username.addTextChangedListener(tw_username);
		et_pwd.addTextChangedListener(tw_password);
		etIdentifyingCode.addTextChangedListener(twIdentifyingCode);
		ib_back.setOnClickListener(this);
		btn_agreement_confirm.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tvIdentifyingCode.setOnClickListener(this);
		ib_pwd_shown.setOnClickListener(this);
		// The agreement starts selected, so only the three text fields decide the gate at first.
		btn_agreement_confirm.setSelected(true);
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

		// Recomputes both the code button and the register button from the cached lengths on every
		// username edit.
		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(et_username.getText().toString())) {
				accountsLength = et_username.getText().toString().length();

				// A 10-character number leaves the code button disabled, and an 11-character one
				// enables it only while no countdown is running.
				if (accountsLength >= 11 && isCanRequestIdentifyingCode) {
					tvIdentifyingCode.setEnabled(true);
				} else {
					tvIdentifyingCode.setEnabled(false);
				}
				
				// Same gate as in the password watcher, the code watcher and the agreement click;
				// all copies have to change together.
				if (accountsLength >= 11 && passwordLength >= 6
						&& btn_agreement_confirm.isSelected() && !TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			} else {
				// Clearing the field resets the cached length so the other listeners see an empty
				// number.
				accountsLength = 0;
				tvIdentifyingCode.setEnabled(false);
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
			// An empty password sets the cached length to 0 and disables register without checking
			// the other fields.
			if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
				passwordLength = et_pwd.getText().toString().length();
				if (accountsLength >= 11 && passwordLength >= 6
						&& btn_agreement_confirm.isSelected() && !TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			} else {
				passwordLength = 0;
				btn_register.setEnabled(false);
			}
		}
	};
	TextWatcher twIdentifyingCode = new TextWatcher() {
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
			if (!TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
				// Refreshes the cached password length here too, because this watcher checks the
				// gate without going through the password watcher.
				passwordLength = et_pwd.getText().toString().length();
				if (accountsLength >= 11 && passwordLength >= 6
						&& btn_agreement_confirm.isSelected()) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			} else {
				btn_register.setEnabled(false);
			}
		}
	};
	/**
	 * Accepts an optional +86 or 86 prefix followed by 1 and ten more digits, so "12345678901" and
	 * "+8612345678901" match, while a 10-digit number or extra trailing characters do not, because
	 * matches() needs the whole string.
	 */
	public static String MOBILE_PHONE_NO = "^(\\+86|86)?1[0-9]{10}";

	/**
	 * Number that the latest code was requested for; checkInput compares the submitted number
	 * against it.
	 */
	String last_phone_num="";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dismissCurrentView();
			break;
		case R.id.ib_pwd_shown:
			// The button's selected state mirrors visibility: selected means plain text,
			// unselected means masked.
			if (ib_pwd_shown.isSelected()) {
				ib_pwd_shown.setSelected(false);
				et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ib_pwd_shown.setSelected(true);
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.btn_agreement_confirm:
			// Toggling the agreement re-runs the register gate at once, because no text watcher
			// fires for this change.
			btn_agreement_confirm.setSelected(!btn_agreement_confirm.isSelected());
			if (accountsLength >= 11 && passwordLength >= 6
					&& btn_agreement_confirm.isSelected() && !TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
				btn_register.setEnabled(true);
			} else {
				btn_register.setEnabled(false);
			}
			break;
		case R.id.tvAgreement:
			ViewGT.gotoAgreementView(getController());
			break;
		case R.id.btn_register:
			// The request runs only when the number is valid and unchanged since the code was
			// sent.
			if (checkInput()) {
				String phone_num = et_username.getText().toString();
				String pwd = et_pwd.getText().toString();
				String code = etIdentifyingCode.getText().toString();
				API_2.ins().telreg(TAG, phone_num, pwd, pwd, code, phone_reg_callback);
			}
			break;
		case R.id.tvIdentifyingCode:
			// The number is remembered before validation, so even a rejected entry replaces the
			// earlier one.
			last_phone_num =  et_username.getText().toString();
			boolean check = checkMobilePhoneNo(last_phone_num);
			if (check) {
				// The countdown starts before the request returns; a failed reply calls
				// resetTimeCount to unlock the button again.
				setCountDownStart();
				API_2.ins().telcode(TAG, last_phone_num, 1, phone_code_callback);
			}
			break;
		}

	}
	
	/**
	 * Trims the input and tests it against MOBILE_PHONE_NO, showing a toast on mismatch. A null
	 * input makes matcher() throw, which is caught, so the result is false with no toast.
	 */
	public boolean checkMobilePhoneNo(String phoneno) {
		if (phoneno != null) {
			phoneno = phoneno.trim();
		}

		try {
			Pattern pattern = Pattern.compile(MOBILE_PHONE_NO);
			Matcher matchers = pattern.matcher(phoneno);
			if (!matchers.matches()) {
				DMG.showToast( RT.getString(R.string.login_phone_name_fail)   );
				return false;
			}
			return true;
		} catch (Exception e) {

		}

		return false;
	}
	
	/**
	 * Returns true only for a valid number equal to last_phone_num. If the number changed after
	 * the code was sent, it tells the user to request a new code, unlocks the code button and
	 * clears the code field.
	 */
	public boolean checkInput() {
		String phone_num = et_username.getText().toString();
		boolean checkphonenum = checkMobilePhoneNo(phone_num);
		if (checkphonenum) {
			if(!phone_num.equals(this.last_phone_num)){
				DMG.showToast("手机号已变，请重新获取验证码");
				this.isCanRequestIdentifyingCode = true;
				tvIdentifyingCode.setEnabled(true);
				// Clearing the code fires the code watcher, which disables the register button.
				etIdentifyingCode.setText("");
			}else
				return true;
		}
		return false;
	}

	JsonResponseCallback phone_code_callback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
									  String errmsg, int id, boolean fromcache) {
			DMG.showToast(errmsg);
			// Any non-200 or empty reply ends the countdown early so the user can request a code
			// again; the server message is shown in every case.
			if(json==null || errcode!=200){
				resetTimeCount();
			}
			return false;
		}
	};

	JsonResponseCallback phone_reg_callback = new JsonResponseCallback() {
		// One dialog is created with the callback, shown before the request is sent and dismissed
		// when any reply arrives.
		LoadingDialog ld = new LoadingDialog(getContext());
		public boolean onPreRequest() {
			ld.show();
			return false;
		};
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			ld.dismiss();
			// Success needs both a 200 code and a "data" object; its user_id is used to load the
			// full profile.
			if (json != null && errcode == 200) {
				JSONObject j_data = json.optJSONObject("data");
				if (j_data != null) {
					final String uid = j_data.optString("user_id");
					API_2.ins().userinfo(TAG, uid,
							new JsonResponseCallback() {
								@Override
								public boolean onJsonResponse(
										JSONObject json, int errcode,
										String errmsg, int id, boolean fromcache) {
									if (json != null) {
										User user = User.parseUserInfo(json);
										user.Uid = uid;
										UserManager.ins().setCurrentLoginUser(user);
										// Broadcasts the new login user to listeners before the
										// hosting Activity, cast from the view's context, is
										// finished.
										EventManager.ins().sendEvent(4097, 0, 0, user);
										((Activity) getContext()).finish();
									}
									return false;
								}
							});
					// The success toast and the true return happen right away, without waiting for
					// the profile request.
					DMG.showToast("注册成功");
					return true;
				}
			}
			// Falls back to a generic connection-error string when the server gave no message.
			DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
			return false;
		}
	};

	private void setCountDownStart() {
		if (time == null){
			// 60000 ms total at 1000 ms steps gives about sixty ticks.
			time = new TimeCount(60000, 1000);
		}
		time.start(); // 开始计时
	}

	private void resetTimeCount() {
		if (time != null) {
			time.cancel();
			// Calling onFinish by hand restores the button text and the request flag, which
			// cancel() alone does not do.
			time.onFinish();
		}
	}

	private void stopTimeCount() {
		if (time != null) {
			time.cancel();
			// Dropping the reference makes the next code request build a new timer.
			time = null;
		}
	}

	/**
	 * Shows the remaining seconds on the code button and keeps it disabled; both callbacks skip
	 * all work if the label was never bound.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (tvIdentifyingCode != null) {
				tvIdentifyingCode.setText(R.string.sendIdentifyingCode);
				tvIdentifyingCode.setEnabled(true);
				isCanRequestIdentifyingCode = true;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (tvIdentifyingCode != null) {
				tvIdentifyingCode.setEnabled(false);
				// Remaining milliseconds are divided down to whole seconds, so 59400 becomes
				// "59s".
				tvIdentifyingCode.setText(getContext().getResources().getString(R.string.resendIdentifyingCode, String.valueOf(millisUntilFinished / 1000) + "s"));
				isCanRequestIdentifyingCode = false;
			}
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		// Cancels in-flight requests tagged with TAG, so their callbacks no longer reach a hidden
		// view.
		OkHttpProxy.cancel(TAG);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the countdown so no further ticks touch this view after it leaves the window.
		stopTimeCount();
	}
	
}

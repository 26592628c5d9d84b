/*
 * Lets the logged-in user pick a preset amount or type a custom one of up to 2000, then opens a
 * RechargeDialog whose chosen type selects one of three API_Pay requests. onCreate binds the views
 * and installs a TextWatcher that clamps the custom field and enables the recharge button only for
 * a positive value. It also registers eventListener for events 24577, 24578 and 4099, which
 * onDestroy removes. Payment callbacks send 24578 to clear the custom field and 24577 to reload
 * user info, and 24577 also closes the screen when it was opened with isFromLive; 4099 redraws the
 * header from UserManager.
 */
package com.lorraro;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorraro.callback.PayCallback;
import com.lorraro.pay.alipay.AliPayUtil;
import com.lorraro.server.api.API_Pay;
import com.lorraro.server.bean.vo.GetPayInfoResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.LevelTagCell;
import com.lorraro.ui.view.dialog.RechargeDialog;
import com.lorraro.video.R;

import org.lorralix.log.DLOG;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.FontButton;
import org.lorralix.ui.widget.FontTextView;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;

public class Recharge extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "Recharge";

	private RoundedImageView rivAvatar;
	private TextView tvUserName;
	private LevelTagCell icArtistLevelTag;
	private FontTextView tvUserBalance;
	private EditText etCustomRechare;
	private FontButton btnRecharge;
	private RelativeLayout rlRecharge10;
	private RelativeLayout rlRecharge30;
	private RelativeLayout rlRecharge50;
	private RelativeLayout rlRecharge100;
	private RelativeLayout rlRecharge300;
	private RelativeLayout rlRecharge500;
	private RelativeLayout rlRecharge1000;
	private RelativeLayout rlRecharge2000;
	/**
	 * A single dialog is reused for every amount; showRechargeDialog replaces its amount and click
	 * listener before each show.
	 */
	RechargeDialog rechargeDialog;
	/**
	 * Holds the last preset amount picked; the custom-amount path passes its value directly and
	 * leaves this unchanged.
	 */
	int sums;
	/**
	 * Read from the launching intent's isFromLive extra; when true, event 24577 finishes this
	 * screen after a payment callback.
	 */
	boolean isFromLive=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recharge_layout);

		rivAvatar = (RoundedImageView)findViewById(R.id.rivAvatar);
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		icArtistLevelTag = (LevelTagCell)findViewById(R.id.ic_artist_level_tag);
		tvUserBalance = (FontTextView)findViewById(R.id.tvUserBalance);
		etCustomRechare = (EditText)findViewById(R.id.etCustomRechare);
		btnRecharge = (FontButton)findViewById(R.id.btnRecharge);
		rlRecharge10 = (RelativeLayout)findViewById(R.id.rl_recharge_10);
		rlRecharge30 = (RelativeLayout)findViewById(R.id.rl_recharge_30);
		rlRecharge50 = (RelativeLayout)findViewById(R.id.rl_recharge_50);
		rlRecharge100 = (RelativeLayout)findViewById(R.id.rl_recharge_100);
		rlRecharge300 = (RelativeLayout)findViewById(R.id.rl_recharge_300);
		rlRecharge500 = (RelativeLayout)findViewById(R.id.rl_recharge_500);
		rlRecharge1000 = (RelativeLayout)findViewById(R.id.rl_recharge_1000);
		rlRecharge2000 = (RelativeLayout)findViewById(R.id.rl_recharge_2000);

		findViewById(R.id.ib_back).setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		rlRecharge10.setOnClickListener(this);
		rlRecharge30.setOnClickListener(this);
		rlRecharge50.setOnClickListener(this);
		rlRecharge100.setOnClickListener(this);
		rlRecharge300.setOnClickListener(this);
		rlRecharge500.setOnClickListener(this);
		rlRecharge1000.setOnClickListener(this);
		rlRecharge2000.setOnClickListener(this);
		rechargeDialog = new RechargeDialog(this);
		isFromLive=getIntent().getBooleanExtra("isFromLive", false);
		etCustomRechare.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// clamp custom amount to the 2000 maximum
				if(!TextUtils.isEmpty(etCustomRechare.getText())&&Integer.valueOf(etCustomRechare.getText().toString())>2000){
					etCustomRechare.setText("2000");
					etCustomRechare.setSelection("2000".length());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Runs after onTextChanged, so it sees the clamped text; a value such as "0" or an
			// empty field disables the button, and any value from 1 to 2000 enables it.
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(etCustomRechare.getText())) {
					int length = etCustomRechare.getText().toString().length();
					if (length > 0) {

						int value = Integer.valueOf(etCustomRechare.getText().toString());
						if (value > 0) {
							btnRecharge.setEnabled(true);
						} else {
							btnRecharge.setEnabled(false);
						}
					} else {
						btnRecharge.setEnabled(false);
					}
				}else{
					btnRecharge.setEnabled(false);

				}

			}
		});
		// Fills the header from whatever UserManager already holds; if event 4099 arrives later,
		// the handler redraws it.
		showUserinfo();
		// Each id registered here is removed in onDestroy, so the two lists must stay in step.
		EventManager.ins().registListener(24577, eventListener);
		EventManager.ins().registListener(24578, eventListener);
		EventManager.ins().registListener(4099, eventListener);
		UserManager.ins().onlineLoadLoginUserInfo(TAG);
	}

	EventListener eventListener = new EventListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			// 24577 is sent after every AliPayUtil payment callback and on every back press in
			// RechargeWebviewActivity; it requests fresh user info and closes this screen only
			// when it was launched with isFromLive.
			switch (what) {
				case 24577:
					UserManager.ins().onlineLoadLoginUserInfo(TAG);
					if(isFromLive){
						finish();
					}
					break;
				// Sent on payment state 1, so the custom field is emptied, and through the
				// TextWatcher that also disables the recharge button.
				case 24578:
					etCustomRechare.setText("");
					break;
				case 4099: {
					Recharge.this.showUserinfo();
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Preset tiles store their amount in sums before opening the dialog; the back button hides
		// the keyboard before finishing.
		switch (v.getId()) {
			case R.id.ib_back:
				closeInputMethod();
				finish();
				break;
			case R.id.btnRecharge:
				String customSums = etCustomRechare.getText().toString();
				if (!TextUtils.isEmpty(customSums)) {
					int rechargeValue = Integer.valueOf(customSums);
					// The watcher already clamps input to 2000, so this toast guards the same
					// limit a second time; values up to 2000 go on to the dialog.
					if(rechargeValue>2000){
						DMG.showToast(RT.getString(R.string.rechargePrompt));
					}else{
						showRechargeDialog(Integer.valueOf(customSums));
					}
				}
				break;
			case R.id.rl_recharge_10:
				sums = 10;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_30:
				sums = 30;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_50:
				sums = 50;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_100:
				sums = 100;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_300:
				sums = 300;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_500:
				sums = 500;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_1000:
				sums = 1000;
				showRechargeDialog(sums);

				break;
			case R.id.rl_recharge_2000:
				sums = 2000;
				showRechargeDialog(sums);

				break;

			default:
				break;
		}
	}

	/**
	 * Does nothing when no user is logged in, which leaves the layout defaults in place; the
	 * avatar loads through BitmapCache with ic_def_avatar as the default image.
	 */
	private void showUserinfo() {
		if (UserManager.ins().isLogin()) {
			BitmapParam bp = new BitmapParam(UserManager.ins().getAvatar());
			bp.setDefaultImage(R.drawable.ic_def_avatar);
			BitmapCache.ins().getBitmap(bp, rivAvatar);
			String nickName = UserManager.ins().loginUser.NickName;
			if (!TextUtils.isEmpty(nickName)) {
				// Example: a nickname that calculateWordNumber counts as 9 becomes its first 6
				// characters plus "...", while a count of 7 or less is shown unchanged.
				if (DMUtil.calculateWordNumber(nickName) > 7) {
					nickName = nickName.substring(0, 6) + "...";
				}
				tvUserName.setText(nickName);
			}

			// The balance is written only inside this null check, so a user without levelObj also
			// shows no balance.
			if (UserManager.ins().loginUser.levelObj != null) {
				if(UserManager.ins().loginUser.levelObj.is_star){
					icArtistLevelTag.setStarLevel(UserManager.ins().loginUser.levelObj.big_grade,UserManager.ins().loginUser.levelObj.small_scale);
				}else {
					icArtistLevelTag.setUserLevel(UserManager.ins().loginUser.levelObj.big_grade, UserManager.ins().loginUser.levelObj.small_scale);
				}
				tvUserBalance.setText(getResources().getString(R.string.recharge_balance,
						StringUtil.formatNumber(UserManager.ins().loginUser.getCoins())));
			}
		}
	}

	/**
	 * The amount is captured as a string for the pay requests, and each request sends the current
	 * login's uid and nickname.
	 */
	private void showRechargeDialog(int amount) {

		final String sums = String.valueOf(amount);
		rechargeDialog.setRechargeInfo(amount);
		// 设置充值按钮的监听事件
		rechargeDialog.setRechargeButtonOnClickListener(new RechargeDialog.RechargeButtonOnClickListener() {
			@Override
			public void onRechargeClick(int type) {
				// Types 1, 2 and 3 pick payByALIBaba, payByWX and payByYB; any other type sends
				// nothing but still dismisses the dialog.
				if (1 == type) {
					API_Pay.ins().payByALIBaba(TAG, UserManager.ins().getUid(), UserManager.ins().getNickName(), sums,
							new StringResponseCallback() {
								@Override
								public boolean onStringResponse(String json, int errcode, String errmsg, int id,
										boolean formcache) {
									if (json != null) {
										// AliPayUtil needs the trimmed orderInfo from the doubly
										// nested data, plus sign and sign_type; a status other
										// than 200 only logs a non-empty info.
										GetPayInfoResult result = JSON.parseObject(json, GetPayInfoResult.class);
										if (200 == result.getStatus()) {
											String orderInfo =
													result.getData().getData().getOrderInfo().trim();
											String signInfo = result.getData().getSign();
											String signType = result.getData().getSign_type();
											AliPayUtil.alipay(orderInfo, signInfo, signType, Recharge.this, TAG,
													new PayCallback() {
														@Override
														public void payCallback(int payState) {
															// State 1 shows a success toast and clears the
															// custom field through 24578, while states 2 and 3
															// only show a toast; every state, unknown ones
															// included, then sends 24577.
															switch (payState) {
																case 1:
																	EventManager.ins().sendEvent(
																			24578,
																			0, 0, null);
																	DMG.showToast(RT.getString(R.string.pay_success));
																	break;
																case 2:
																	DMG.showToast(RT.getString(R.string.pay_confirm));
																	break;
																case 3:
																	DMG.showToast(RT.getString(R.string.pay_failed));
																	break;
																default:
																	break;
															}
															EventManager.ins()
																	.sendEvent(
																			24577,
																			0, 0, null);
														}
													});
										} else {
											if (!TextUtils.isEmpty(result.getInfo())) {
												DLOG.e(TAG, result.getInfo());
											}
										}
									}
									return false;
								}
							});

				} else if (2 == type) {
					API_Pay.ins().payByWX(TAG, UserManager.ins().getUid(), UserManager.ins().getNickName(), sums,
							new StringResponseCallback() {
								@Override
								public boolean onStringResponse(String json, int errcode, String errmsg, int id,
										boolean formcache) {
									return false;
								}
							});
				} else if (3 == type) {
					// terminalType is sent as 0, together with the device id read from
					// TelephonyManager.
					int terminalType = 0;
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String terminalId = tm.getDeviceId();
					API_Pay.ins().payByYB(TAG, UserManager.ins().getUid(), UserManager.ins().getNickName(), sums,
							terminalType, terminalId, new StringResponseCallback() {
								@Override
								public boolean onStringResponse(String json, int errcode, String errmsg, int id,
										boolean formcache) {
									if (json != null) {
										JSONObject js = JSON.parseObject(json);
										int status = js.getIntValue("status");
										if (200 == status) {
											JSONObject jsData = js.getJSONObject("data");
											String payUrl = jsData.getString("url");
											String encryptkey = jsData.getString("encryptkey");
											String data = jsData.getString("data");
											// The web view URL joins the three data fields with
											// "&"; for example, url "u", encryptkey "k" and data
											// "d" give "u&k&d".
											String url = payUrl + "&" + encryptkey + "&" + data;
											ViewGT.gotoWebView(Recharge.this, url);
										} else {
											String info = js.getString("info");
											if (!TextUtils.isEmpty(info)) {
												DLOG.e(TAG, info);
											}
										}
									}
									return false;
								}
							});
				}
				// The dialog is dismissed right after the request is sent, before any response
				// arrives.
				rechargeDialog.dismiss();
			}
		});
		rechargeDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.ins().removeListener(24577, eventListener);
		EventManager.ins().removeListener(24578, eventListener);
		EventManager.ins().removeListener(4099, eventListener);
	}

	/**
	 * Any exception, for example when no view has focus, is swallowed so that the back button
	 * still reaches finish.
	 */
	public void closeInputMethod() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(
					INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
}

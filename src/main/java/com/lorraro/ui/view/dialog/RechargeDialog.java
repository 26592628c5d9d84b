/*
 * Shows a centred, full-width panel with three payment rows, Alipay, WeChat and bank card. A tap
 * is forwarded to RechargeButtonOnClickListener with the matching TYPE_ constant, and
 * setRechargeInfo fills in the two amount labels. The static showing flag is shared by all
 * instances: show only shows while it is false, and dismiss and hide clear it.
 */
package com.lorraro.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.video.R;

public class RechargeDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, so one showing RechargeDialog blocks show on every other instance until it is
	 * dismissed or hidden.
	 */
	public static boolean showing;
	@SuppressWarnings("rawtypes")
	static Class clazz;
	public static final int TYPE_ALIPAY = 0x01;// 支付宝支付
	public static final int TYPE_WX = 0x02;// 微信支付
	public static final int TYPE_BANK = 0x03;// 银行卡支付
	/**
	 * Looks up views by id, so it has to run after setContentView, which is why the constructor
	 * calls it last.
	 */
	public void autoLoad_dialog_tip(){
		tv_recharge_leMoneySums = (TextView) findViewById(R.id.tv_recharge_leMoneySums);
		tv_recharge_rmbSums = (TextView) findViewById(R.id.tv_recharge_rmbSums);
		ll_recharge_alipay = (LinearLayout) findViewById(R.id.ll_recharge_alipay);
		ll_recharge_wx = (LinearLayout) findViewById(R.id.ll_recharge_wx);
		ll_recharge_bank = (LinearLayout) findViewById(R.id.ll_recharge_bank);
		ll_recharge_alipay.setOnClickListener(this);
		ll_recharge_wx.setOnClickListener(this);
		ll_recharge_bank.setOnClickListener(this);
    }
	
	private TextView tv_recharge_leMoneySums,tv_recharge_rmbSums;
	private LinearLayout ll_recharge_alipay,ll_recharge_wx,ll_recharge_bank;
	Context context;
	RechargeButtonOnClickListener rechargeButtonOnClickListener;
	public interface RechargeButtonOnClickListener {
		public void onRechargeClick(int type);
	}
	
	public RechargeDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.setCanceledOnTouchOutside(true);
		// Edits the live window attributes directly; the setAttributes call below is what applies
		// width MATCH_PARENT, height WRAP_CONTENT and y 0.
		this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().getAttributes().y = 0;
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setAttributes(this.getWindow().getAttributes());
		if (context instanceof Activity) {
			this.setOwnerActivity((Activity) context);
		}
		this.context = context;
		this.setContentView(R.layout.recharge_board_layout);
		autoLoad_dialog_tip();
	}
	
	/**
	 * The first label gets sums times 100 and the second gets sums itself; sums 5 gives 500 and 5.
	 */
	public void setRechargeInfo(int sums){
		tv_recharge_leMoneySums.setText(context.getResources().getString(R.string.recharge_leMoney, String.valueOf(sums*100)));
		tv_recharge_rmbSums.setText(context.getResources().getString(R.string.recharge_RMBMoney, String.valueOf(sums)));
	}
	
	public void setRechargeButtonOnClickListener(RechargeButtonOnClickListener rechargeButtonOnClickListener){
		this.rechargeButtonOnClickListener = rechargeButtonOnClickListener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_recharge_alipay:
			if(rechargeButtonOnClickListener!=null){
				rechargeButtonOnClickListener.onRechargeClick(TYPE_ALIPAY);
			}
			break;
		case R.id.ll_recharge_wx:
			if(rechargeButtonOnClickListener!=null){
				rechargeButtonOnClickListener.onRechargeClick(TYPE_WX);
			}
			break;
		case R.id.ll_recharge_bank:
			if(rechargeButtonOnClickListener!=null){
				rechargeButtonOnClickListener.onRechargeClick(TYPE_BANK);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void show() {
		// clazz is set to this class right before the test, so getClass() != clazz is false and
		// showing alone decides. If super.show throws, the exception is printed and showing stays
		// false.
		clazz = getClass();
		if (!showing || getClass() != clazz) {
			try {
				super.show();
				clazz = getClass();
				showing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dismiss() {
		// If super.dismiss throws, the exception is printed and showing stays true, so later show
		// calls on any instance are skipped.
		try {
			super.dismiss();
			showing = false;
			clazz = getClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hide() {
		// Clears showing like dismiss does, but super.hide is not wrapped in try/catch.
		super.hide();
		showing = false;
		clazz = getClass();
	}
}

/*
 * Hosts a PayWebViewContainer and passes it the intent's url extra through ViewParam.data when
 * that extra is non-empty. A static reference to the running instance is kept for getSelf and
 * cleared in onDestroy, and isPause follows the pause and resume callbacks.
 */
package com.lorraro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import com.lorraro.ui.view.PayWebViewContainer;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewParam;

public class RechargeWebviewActivity extends BaseActivity {
	private static RechargeWebviewActivity mSelf;

	public boolean isPause = false;
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mSelf = this;
		DLOG.d("create","main");
		ViewParam vp = new ViewParam();
		if(getIntent().hasExtra("url")){
			String url = getIntent().getStringExtra("url");
			if(!TextUtils.isEmpty(url)){
				vp.data = url;
			}
		}
		showView(PayWebViewContainer.class, vp);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	
	public static RechargeWebviewActivity getSelf() {
		return mSelf;
	}

	protected void onDestroy() {
		super.onDestroy();
		mSelf = null;
		// isPause stays true after destruction, so a caller still holding the instance sees it as
		// not in the foreground.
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
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	/**
	 * Each back press first sends event 24577 so that a Recharge screen reloads user info; the top
	 * view's onInterceptBack then decides through backView whether the activity actually closes.
	 */
	public void onBackPressed() {
		EventManager.ins().sendEvent(24577, 0, 0, null);
		try {
			setInterceptBack(getTopView().onInterceptBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (backView()) {
			super.onBackPressed();
		}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
}

package com.lorraro.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of the recharge pages; it behaves as LSWebView.
 */
public class PayWebView extends LSWebView {

	public PayWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

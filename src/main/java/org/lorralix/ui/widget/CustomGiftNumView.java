/*
 * Reads gift_num (default 1) at inflation and shows any count as text with an "x " prefix, so
 * setNumber(5) shows "x 5".
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * Shows a gift count as "x N".
 */
public class CustomGiftNumView extends TextView {

	public CustomGiftNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGiftNumView);
		setNumber(a.getInt(R.styleable.CustomGiftNumView_gift_num, 1));
		// The number has already been read, so the attribute array can go back to the pool.
		a.recycle();
	}

	public void setNumber(int number) {
		setText("x " + number);
	}
}

package org.lorralix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Tells when the soft keyboard shows or hides, judged by this layout shrinking or growing in
 * height, and lets a listener take touches before the children.
 */
public class KeyboardLayout extends RelativeLayout {

	public interface OnKeyboardStateListener {
		/** 1: the keyboard is shown; 0: it is hidden. */
		void stateChange(int state);
	}

	public interface OnInterceptTouchListener {
		boolean onInterceptTouchEvent(MotionEvent ev);
	}

	private OnKeyboardStateListener mStateListener;
	private OnInterceptTouchListener mInterceptListener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateListener(OnKeyboardStateListener l) {
		mStateListener = l;
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener l) {
		mInterceptListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change of at least a quarter of the height is taken as the keyboard; the first
		// layout (oldh 0) is none.
		if (mStateListener == null || oldh == 0 || Math.abs(oldh - h) < Math.max(oldh, h) / 4) {
			return;
		}
		mStateListener.stateChange(h < oldh ? 1 : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mInterceptListener != null && mInterceptListener.onInterceptTouchEvent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

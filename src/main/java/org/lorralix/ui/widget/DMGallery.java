package org.lorralix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * A Gallery that, once startLoop() is called, moves to the next item every few seconds until
 * removeLoop().
 */
@SuppressWarnings("deprecation")
public class DMGallery extends Gallery {

	private static final long LOOP_DELAY = 4000;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			postDelayed(this, LOOP_DELAY);
		}
	};

	public DMGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLoop() {
		removeCallbacks(mNext);
		postDelayed(mNext, LOOP_DELAY);
	}

	public void removeLoop() {
		removeCallbacks(mNext);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeLoop();
	}
}

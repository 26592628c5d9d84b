/*
 * Reads a speed dimension (default 1) and decodes the src resource once. Each draw tiles the
 * bitmap across the width, starting at -mOffset. While running, it then advances the offset and
 * schedules the next frame, so after stop() the tiles stay where they are.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lorraro.video.R;

/**
 * Draws its src bitmap repeated side by side and moves it left by speed pixels each frame until
 * stop() is called.
 */
public class ScrollingImageView extends View {

	private final Bitmap mBitmap;
	private final float mSpeed;
	private float mOffset;
	private boolean mRunning = true;

	public ScrollingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollingImageView);
		mSpeed = a.getDimension(R.styleable.ScrollingImageView_speed, 1f);
		int src = a.getResourceId(R.styleable.ScrollingImageView_src, 0);
		a.recycle();
		// With no src the bitmap is null and onDraw draws nothing.
		mBitmap = src != 0 ? BitmapFactory.decodeResource(getResources(), src) : null;
	}

	public void stop() {
		mRunning = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.getWidth() == 0) {
			return;
		}
		int w = mBitmap.getWidth();
		// Starting a partial tile to the left fills the gap the offset opens: width 100 with
		// offset 30 draws at -30, 70, 170 and so on.
		for (float x = -mOffset; x < getWidth(); x += w) {
			canvas.drawBitmap(mBitmap, x, 0, null);
		}
		if (mRunning) {
			// Kept below the tile width so the value never grows: 95 + 10 with width 100 gives 5.
			mOffset = (mOffset + mSpeed) % w;
			postInvalidateOnAnimation();
		}
	}
}

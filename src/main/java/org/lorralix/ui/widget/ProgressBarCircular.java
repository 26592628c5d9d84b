/*
 * Draws a 270-degree white arc, inset by half its 4 dp stroke, and turns it 8 degrees on each
 * frame. While the view is visible, onDraw schedules the next draw itself.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads.
 */
public class ProgressBarCircular extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mAngle;

	public ProgressBarCircular(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// The inset keeps the whole stroke inside the view's edges.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mOval, mAngle, 270, false, mPaint);
		// Wraps at 360, so the start angle runs 0, 8, ..., 352 and then back to 0.
		mAngle = (mAngle + 8) % 360;
		// Once not VISIBLE the redraw chain stops, and it restarts only when something invalidates
		// the view again.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}

/*
 * Reads colours, ring width, text size, max and style once from attributes, then draws from them
 * on each onDraw. Each draw paints a background circle and a progress arc from 12 o'clock, plus an
 * optional percentage. setProgress clamps the value and asks for a redraw from any thread. setMax,
 * setProgress and onDraw share the object's lock, so max and progress cannot change through them
 * during a draw. A new max takes effect on the next draw.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorraro.video.R;

/**
 * A ring whose arc shows progress of max, drawn as a stroke (style STROKE) or a filled sector
 * (FILL), with the percentage in the middle when textIsDisplayable.
 */
public class RoundProgressBar extends View {

	/**
	 * Any other style value draws the progress as a filled sector.
	 */
	private static final int STROKE = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mProgressColor;
	private final float mRoundWidth;
	private final int mTextColor;
	private final float mTextSize;
	private final boolean mTextIsDisplayable;
	private final int mStyle;
	private int mMax;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.YELLOW);
		// The defaults 5 and 15 are used as raw pixels, not dp.
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		mMax = a.getInt(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized void setMax(int max) {
		mMax = max;
	}

	/** May be called from any thread. */
	public synchronized void setProgress(int progress) {
		// Clamped against the max at this moment: with max 100, 130 becomes 100 and -5 becomes 0.
		// A negative max makes every result 0.
		mProgress = Math.max(0, Math.min(progress, mMax));
		// postInvalidate rather than invalidate, because this may run off the UI thread.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		// Fits the smaller half-side, minus half the ring width so the stroke stays inside: a
		// 200x100 view with width 10 gives 45.
		float radius = Math.min(cx, getHeight() / 2f) - mRoundWidth / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, getHeight() / 2f, radius, mPaint);
		mOval.set(cx - radius, getHeight() / 2f - radius, cx + radius, getHeight() / 2f + radius);
		mPaint.setColor(mProgressColor);
		boolean fill = mStyle != STROKE;
		mPaint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		// Degrees clockwise from the top: 25 of 100 gives 90. The max > 0 test avoids dividing by
		// zero.
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		// useCenter is true only for the fill style, which joins the arc to the centre as a
		// sector.
		canvas.drawArc(mOval, -90, sweep, fill, mPaint);
		if (mTextIsDisplayable && mMax > 0) {
			mPaint.setStyle(Paint.Style.FILL);
			// A zero stroke width keeps the text from being thickened by the ring width.
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// An integer percent, truncated: 33 of 200 gives 16. Moving the baseline down by half
			// the text size roughly centres the digits.
			canvas.drawText(mProgress * 100 / mMax + "%", cx, getHeight() / 2f + mTextSize / 2, mPaint);
		}
	}
}

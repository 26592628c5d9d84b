/*
 * Reads corner radius, border width, border colour and the oval flag once. Each draw builds a path
 * over the full view and clips the normal ImageView drawing to it. It then strokes a border along
 * the same shape.
 */
package org.lorralix.ui.widget.roundimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorraro.video.R;

/**
 * An ImageView clipped to a rounded rectangle of corner_radius (or to an oval with oval="true"),
 * with a border of border_width in border_color.
 */
public class RoundedImageView extends ImageView {

	private final float mCornerRadius;
	private final float mBorderWidth;
	private final boolean mOval;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the shape follows the current size.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		// The image draws inside the clip. Restoring before the border keeps the stroke from being
		// clipped.
		super.onDraw(canvas);
		canvas.restore();
		// A width of 0, the default, draws no border.
		if (mBorderWidth > 0) {
			float half = mBorderWidth / 2;
			// Insetting by half the stroke puts its outer edge on the view's edge: a width of 4 is
			// centred 2 px in.
			mRect.inset(half, half);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}
}

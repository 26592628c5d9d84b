/*
 * Wraps one shape drawable and draws it twice per frame. The first pass draws the whole shape with
 * the normal colour filter. The second draws it clipped to a strip of the bounds, in the fill
 * colour. SRC_IN filters keep the shape's alpha and replace its colour, so only the shape's own
 * pixels change. The strip grows from the side in mFrom by mPercent of the width or height.
 */
package org.lorralix.ui.widget.filldrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a shape in the normal colour and the part of it given by the fill percent, measured from
 * one side, in the fill colour.
 */
public class FillDrawable extends Drawable {

	/**
	 * Any other from value falls to the bottom case in draw.
	 */
	static final int FROM_LEFT = 0, FROM_TOP = 1, FROM_RIGHT = 2, FROM_BOTTOM = 3;

	private final Drawable mShape;
	private final ColorFilter mNormal;
	private final ColorFilter mFill;
	private final int mFrom;
	private float mPercent;
	private final Rect mClip = new Rect();

	FillDrawable(Drawable shape, int normalColor, int fillColor, int from, float percent) {
		mShape = shape;
		mNormal = new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		mFill = new PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
		mFrom = from;
		mPercent = percent;
	}

	/** percent runs from 0 (nothing filled) to 1 (all filled). */
	public void setFillPercent(float percent) {
		// Clamped, so 1.5 draws as 1 and -0.2 as 0; the constructor stores its percent as given.
		mPercent = Math.max(0f, Math.min(1f, percent));
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The shape must share these bounds, because draw clips against getBounds().
		mShape.setBounds(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		mShape.setColorFilter(mNormal);
		mShape.draw(canvas);
		// Truncated to whole pixels: a width of 50 at 0.25 gives 12.
		int w = (int) (b.width() * mPercent), h = (int) (b.height() * mPercent);
		switch (mFrom) {
			case FROM_LEFT: mClip.set(b.left, b.top, b.left + w, b.bottom); break;
			case FROM_TOP: mClip.set(b.left, b.top, b.right, b.top + h); break;
			case FROM_RIGHT: mClip.set(b.right - w, b.top, b.right, b.bottom); break;
			default: mClip.set(b.left, b.bottom - h, b.right, b.bottom); break;
		}
		// save/restore limits the clip to the fill pass only.
		canvas.save();
		canvas.clipRect(mClip);
		// Both passes share one shape object, so the filter is set again before each pass.
		mShape.setColorFilter(mFill);
		mShape.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return mShape.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mShape.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mShape.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

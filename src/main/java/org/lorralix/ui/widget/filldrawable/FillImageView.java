/*
 * Builds a FillDrawable at inflation and installs it as the image, replacing any drawable set
 * through src. The shape comes from fiv_drawable, else from the src ImageView has already loaded,
 * else from a white ColorDrawable. The colours default to gray and yellow, the side to bottom, and
 * the percent to 0.
 */
package org.lorralix.ui.widget.filldrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorraro.video.R;

/**
 * Shows fiv_drawable (or its src, or a plain square) as a FillDrawable: fiv_normalColor with the
 * fiv_percent part from the fiv_from side in fiv_fillColor.
 */
public class FillImageView extends ImageView {

	private final FillDrawable mFillDrawable;

	public FillImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FillImageView);
		Drawable shape = a.getDrawable(R.styleable.FillImageView_fiv_drawable);
		if (shape == null) {
			shape = getDrawable() != null ? getDrawable() : new ColorDrawable(Color.WHITE);
		}
		// mutate() gives the shape its own state, so the colour filters set while drawing do not
		// reach other drawables loaded from the same resource.
		mFillDrawable = new FillDrawable(shape.mutate(),
				a.getColor(R.styleable.FillImageView_fiv_normalColor, Color.GRAY),
				a.getColor(R.styleable.FillImageView_fiv_fillColor, Color.YELLOW),
				a.getInt(R.styleable.FillImageView_fiv_from, FillDrawable.FROM_BOTTOM),
				a.getFloat(R.styleable.FillImageView_fiv_percent, 0f));
		a.recycle();
		setImageDrawable(mFillDrawable);
	}

	/**
	 * Callers change the fill through this object, for example with setFillPercent.
	 */
	public FillDrawable getFillDrawable() {
		return mFillDrawable;
	}
}

package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorraro.video.R;

/**
 * An ImageView whose height is its width times aspectRatio, or with adjustWidth its width is its
 * height times aspectRatio. A ratio of 0 measures as a plain ImageView.
 */
public class RatioImageView extends ImageView {

	private final float mRatio;
	private final boolean mAdjustWidth;

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		mRatio = a.getFloat(R.styleable.RatioImageView_aspectRatio, 0f);
		mAdjustWidth = a.getBoolean(R.styleable.RatioImageView_adjustWidth, false);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mRatio <= 0) {
			return;
		}
		if (mAdjustWidth) {
			int h = getMeasuredHeight();
			setMeasuredDimension((int) (h * mRatio), h);
		} else {
			int w = getMeasuredWidth();
			setMeasuredDimension(w, (int) (w * mRatio));
		}
	}
}

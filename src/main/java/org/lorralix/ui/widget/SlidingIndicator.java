/*
 * Builds a centred horizontal row of dots. setCount replaces all children with count ImageViews of
 * the indicator drawable. onItemSelect marks only the dot at position as selected, so a drawable
 * with a selected state shows the current page.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorraro.video.R;

/**
 * A row of page dots; the dot of the selected page is in its selected state.
 */
public class SlidingIndicator extends LinearLayout {

	private final int mDrawable;
	private final int mMargin;

	public SlidingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.indicator);
		mDrawable = a.getResourceId(R.styleable.indicator_indicator_drawable, R.drawable.page_indicator);
		// The default spacing is 4 dp, converted to pixels.
		mMargin = a.getDimensionPixelSize(R.styleable.indicator_indicator_margin,
				(int) (4 * getResources().getDisplayMetrics().density));
		a.recycle();
	}

	public void setCount(int count) {
		// Old dots are dropped first, so calling this again never stacks rows.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(mDrawable);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Half the margin on each side puts neighbouring dots mMargin apart, with half that at
			// the row's ends.
			lp.leftMargin = lp.rightMargin = mMargin / 2;
			addView(dot, lp);
		}
	}

	public void onItemSelect(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside 0..count-1 leaves every dot unselected.
			getChildAt(i).setSelected(i == position);
		}
	}
}

package org.lorralix.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager, used for its page views.
 */
public class MFViewPager extends ViewPager {

	public MFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

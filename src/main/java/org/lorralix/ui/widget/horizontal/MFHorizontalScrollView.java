package org.lorralix.ui.widget.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The app's HorizontalScrollView, used in the gift number pop-up.
 */
public class MFHorizontalScrollView extends HorizontalScrollView {

	public MFHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

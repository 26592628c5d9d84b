/*
 * A TextView that reads a font path attribute and, outside the layout editor, takes its typeface
 * from RT.getTypeFace().
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorraro.video.R;

import org.lorralix.runtime.RT;

/**
 * 自定义的字体textview
 */
public class FontTextView extends TextView {

	private Context mContext;
	private String fontAssetsPath;

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		fontAssetsPath = localTypedArray.getString(0);
		localTypedArray.recycle();
		if(!this.isInEditMode()) {
			setFontAssetsPath(fontAssetsPath);
		}
	}

	/**
	 * Stores the path and applies the typeface from RT.getTypeFace(), and it can be called again
	 * at any time.
	 */
	public void setFontAssetsPath(String fontAssetsPath) {
		this.fontAssetsPath = fontAssetsPath;
		Typeface typeface = RT.getTypeFace();
		setTypeface(typeface);
	}
}

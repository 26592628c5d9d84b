/*
 * A Button that reads a font path attribute from the FontTextView styleable and, outside the
 * layout editor, sets its typeface from RT.getTypeFace().
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorraro.video.R;

import org.lorralix.runtime.RT;

/**
 * 自定义字体的button
 */
public class FontButton extends Button {

    private Context mContext;
    private String fontAssetsPath;

    public FontButton(Context context, AttributeSet attrs) {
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
     * Public, so it can run again after construction; it stores the path and sets the typeface
     * returned by RT.getTypeFace().
     */
    public void setFontAssetsPath(String fontAssetsPath) {
        this.fontAssetsPath = fontAssetsPath;
        Typeface typeface = RT.getTypeFace();
        setTypeface(typeface);
    }
}

package org.lorralix.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;

import org.lorralix.ui.refresh.header.LorraroHeader;

/**
 * PtrFrameLayout with the app's LorraroHeader as its header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LorraroHeader header = new LorraroHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    /**
     * LorraroHeader shows only an animation and no last-update time, so there is nothing to key
     * by this object.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
    }
}

/*
 * Callbacks through which a pull-to-refresh frame tells a view about the reset, prepare, begin and
 * complete stages and about each position change.
 */
package org.lorralix.ui.refresh;

import org.lorralix.ui.refresh.indicator.PtrIndicator;

public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}

/*
 * Pull-to-refresh callback that decides whether a refresh may start, then starts it.
 */
package org.lorralix.ui.refresh;

import android.view.View;

public interface PtrHandler {

    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    public void onRefreshBegin(final PtrFrameLayout frame);
    
}

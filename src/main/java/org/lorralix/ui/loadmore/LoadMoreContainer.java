/*
 * Contract for a list container that loads further pages: it is given flags, a UI handler, a data
 * handler, a scroll listener and a footer view, then told through loadMoreFinish when each load
 * ends.
 */
package org.lorralix.ui.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {
	public void setAutoLoadMore(boolean flag);

	public void setShowLoadingForFirstPage(boolean flag);

	public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);

	public void setLoadMoreHandler(LoadMoreHandler handler);

	public void loadMoreFinish(boolean emptyResult, boolean hasMoreData);

	public void setOnScrollListener(AbsListView.OnScrollListener l);

	public void setLoadMoreView(View loadMoreView);
}

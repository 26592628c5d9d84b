/*
 * Callbacks that let a footer show loading, finished and waiting states; the two status flags are
 * separate bits, 1 and 2.
 */
package org.lorralix.ui.loadmore;

public interface LoadMoreUIHandler {
	public static final int STATUS_LOADED_EMPTY = 1;
	public static final int STATUS_LOADED_NO_MORE = STATUS_LOADED_EMPTY << 1;

	public void onLoading(LoadMoreContainer loadMoreContainer);

	public void onLoadFinish(LoadMoreContainer loadMoreContainer, boolean empty, boolean hasMore);

	public void onWaitToLoadMore(LoadMoreContainer loadMoreContainer);
}

/*
 * Callback asked to fetch the next page for the requesting container.
 */
package org.lorralix.ui.loadmore;

public interface LoadMoreHandler {
	public void onLoadMore(LoadMoreContainer loadMoreContainer);
}

/*
 * Tracks scrolling of its ListView and whether the last data row is visible; when scrolling
 * settles there, it starts a load or, with auto-load off, tells the UI handler to wait for a
 * footer click. A load sets mIsLoading, notifies the UI handler and then the LoadMoreHandler, and
 * lasts until loadMoreFinish records the result and whether more pages exist. The footer is
 * attached once both list and footer exist, from setLoadMoreView or onFinishInflate.
 */
package org.lorralix.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Wraps a ListView (its first child) and asks the LoadMoreHandler for the next page when the list
 * stops scrolling with its last item in view.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

	private ListView mListView;
	private View mFooterView;
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private LoadMoreHandler mLoadMoreHandler;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mIsLoading;
	/**
	 * Starts as an empty list with no more pages, so nothing loads from scrolling until
	 * loadMoreFinish reports hasMore, unless mShowLoadingForFirstPage allows the first page.
	 */
	private boolean mListEmpty = true;
	private boolean mHasMore = false;
	private boolean mAutoLoadMore = true;
	private boolean mShowLoadingForFirstPage = false;
	private boolean mIsLastItemVisible;

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must be a ListView, or this cast fails.
		mListView = (ListView) getChildAt(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				// Only the idle state triggers a load, so a fling past the bottom asks once, when
				// it stops, rather than on every scroll frame.
				if (scrollState == SCROLL_STATE_IDLE && mIsLastItemVisible) {
					onReachBottom();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The footer is the last row, so the last data item is one before it.
				mIsLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
		if (mFooterView != null) {
			addFooter();
		}
	}

	/**
	 * Adds the default footer with the given visibility; it shows the load state as text.
	 */
	public void useDefaultFooter(int visibility) {
		LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
		footer.setVisibility(visibility);
		setLoadMoreView(footer);
		setLoadMoreUIHandler(footer);
	}

	private void onReachBottom() {
		if (mIsLoading) {
			return;
		}
		if (mAutoLoadMore) {
			tryToPerformLoadMore();
		} else if (mHasMore && mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onWaitToLoadMore(this);
		}
	}

	private void tryToPerformLoadMore() {
		// Nothing more to load, unless the first page is to be loaded through here.
		if (mIsLoading || (!mHasMore && !(mListEmpty && mShowLoadingForFirstPage))) {
			return;
		}
		// Set before the handlers are called, so a click or scroll that comes while onLoadMore
		// runs is ignored until loadMoreFinish clears it.
		mIsLoading = true;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoading(this);
		}
		if (mLoadMoreHandler != null) {
			mLoadMoreHandler.onLoadMore(this);
		}
	}

	private void addFooter() {
		mListView.addFooterView(mFooterView);
		// A click on the footer loads whatever mAutoLoadMore says, though still only when a load
		// is allowed.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryToPerformLoadMore();
			}
		});
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
		mLoadMoreUIHandler = handler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		mListEmpty = emptyResult;
		mIsLoading = false;
		mHasMore = hasMore;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void setLoadMoreView(View view) {
		if (mFooterView != null && mListView != null) {
			// The old footer is taken off the list first, so replacing it does not leave two
			// footers.
			mListView.removeFooterView(mFooterView);
		}
		mFooterView = view;
		if (mListView != null) {
			addFooter();
		}
	}
}

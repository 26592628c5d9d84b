/*
 * Inflates a single text line into itself and rewrites it on each load-state callback from a
 * LoadMoreContainer; the container argument is not used.
 */
package org.lorralix.ui.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * Footer that tells the load state in a line of text.
 */
class LoadMoreDefaultFooterView extends FrameLayout implements LoadMoreUIHandler {

	private final TextView mTextView;

	LoadMoreDefaultFooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cube_views_load_more_default_footer, this);
		mTextView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		mTextView.setText(R.string.cube_views_load_more_loading);
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
		if (!hasMore) {
			// With no more pages, the text tells an empty list apart from a list that has run out;
			// with more pages, here and on wait, it invites a click.
			mTextView.setText(empty ? R.string.cube_views_load_more_loaded_empty : R.string.cube_views_load_more_loaded_no_more);
		} else {
			mTextView.setText(R.string.cube_views_load_more_click_to_load_more);
		}
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer container) {
		mTextView.setText(R.string.cube_views_load_more_click_to_load_more);
	}
}

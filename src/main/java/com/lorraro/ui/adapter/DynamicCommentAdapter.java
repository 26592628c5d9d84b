package com.lorraro.ui.adapter;

import com.lorraro.video.R;

/**
 * Comments (DynamicCommentObj) of one post.
 */
public class DynamicCommentAdapter extends CellAdapter {

	@Override
	protected int getLayoutId(int position) {
		return R.layout.cell_dynamic_comment_view;
	}
}

package com.lorraro.ui.adapter;

import android.view.View;

import com.lorraro.ui.view.cell.DynamicFoundCell;
import com.lorraro.video.R;

/**
 * Feed of posts (YlqDynamic). The type (0 recommended, 1 followed, 2 one user's timeline) picks
 * which buttons the cells show; the tag is the request tag the cells send with.
 */
public class DynamicAdapter extends CellAdapter {
	private int type = 0;
	private String tag;

	public void setType(int type) {
		this.type = type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.cell_dynamic_found_view;
	}

	@Override
	protected void prepare(View cell) {
		DynamicFoundCell c = (DynamicFoundCell) cell;
		c.setType(type);
		c.setTag(tag);
	}
}

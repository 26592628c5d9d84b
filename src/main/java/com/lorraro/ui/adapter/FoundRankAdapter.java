package com.lorraro.ui.adapter;

import android.view.View;

import com.lorraro.ui.view.cell.FoundRankCell;
import com.lorraro.video.R;

/**
 * Ranked users (Rank). Inside a live room the cells hide their live button.
 */
public class FoundRankAdapter extends CellAdapter {
	private boolean fromLiveView = false;

	public void setFromLiveView(boolean fromLiveView) {
		this.fromLiveView = fromLiveView;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.cell_found_rank_view;
	}

	@Override
	protected void prepare(View cell) {
		((FoundRankCell) cell).setFromLiveView(fromLiveView);
	}
}

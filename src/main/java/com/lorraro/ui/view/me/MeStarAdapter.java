package com.lorraro.ui.view.me;

import android.view.View;

import com.lorraro.ui.adapter.CellAdapter;
import com.lorraro.ui.view.cell.MineFollowCell;
import com.lorraro.video.R;

/**
 * Followed users (FollowUser). Type 1 (stars) lets a cell show its live button, type 0 (friends)
 * never does.
 */
public class MeStarAdapter extends CellAdapter {
	private int type = 0;
	private MineFollowCell.OnItemButtonClickListener listener;

	public void setType(int type) {
		this.type = type;
	}

	public void setOnItemButtonClickListener(MineFollowCell.OnItemButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.cell_mine_follow;
	}

	@Override
	protected void prepare(View cell) {
		MineFollowCell c = (MineFollowCell) cell;
		c.setType(type);
		c.setOnItemButtonClickListener(listener);
	}
}

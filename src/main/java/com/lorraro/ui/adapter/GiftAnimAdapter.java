/*
 * Binds each gift message to a GiftAnimCell. Before CellAdapter binds a cell, this adapter hands
 * it the one shared animation listener, so recycled cells report to the current listener.
 */
package com.lorraro.ui.adapter;

import android.view.View;

import com.lorraro.ui.view.cell.GiftAnimCell;
import com.lorraro.video.R;

/**
 * The gift messages being animated; the host adds and removes them.
 */
public class GiftAnimAdapter extends CellAdapter {
	/**
	 * Null until setOnAnimationListener is called; until then prepare passes null to every cell.
	 */
	private GiftAnimCell.OnAnimationListener listener;

	public void setOnAnimationListener(GiftAnimCell.OnAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.cell_gift_anim;
	}

	@Override
	protected void prepare(View cell) {
		((GiftAnimCell) cell).setOnAnimationListener(listener);
	}
}

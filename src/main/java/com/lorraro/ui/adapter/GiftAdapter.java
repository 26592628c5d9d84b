/*
 * Lays out gift cells, each sized from a third of the screen less 50 dp, and tracks one selected
 * index that every cell receives before it binds. Changing the selection redraws all cells. Items
 * come from the data list held by MFBaseAdapter.
 */
package com.lorraro.ui.adapter;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorraro.ui.view.cell.GiftCell;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.util.PhoneUtil;

public class GiftAdapter extends MFBaseAdapter {
	private int item_width = 0;
	/**
	 * -1 until setSelection is called, which stands for no selected gift.
	 */
	private int selection = -1;

	public GiftAdapter() {
		// Landscape uses the screen height and portrait uses the width. For example, 1080 px at 3x
		// density gives (1080 - 150) / 3 = 310 px. Any other orientation leaves the width at 0.
		if (RT.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			item_width = (RT.getScreenHeight() - PhoneUtil.dipToPixel(50.0F,
					RT.application)) / 3;
		} else if (RT.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			item_width = (RT.getScreenWidth() - PhoneUtil.dipToPixel(50.0F,
					RT.application)) / 3;
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cell_gift, null);
			// Set only when a cell is inflated; the height is four thirds of the width, so 310 px
			// wide gives 413 px tall.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(item_width,
					item_width * 4 / 3);
			convertView.setLayoutParams(params);
		}
		if (convertView instanceof GiftCell) {
			GiftCell cell = (GiftCell) convertView;
			// The selection is set before onGetData, so it is already in place when the cell binds
			// its item.
			cell.setSelection(selection);
			cell.onGetData(getItem(position), position, this);
		}

		return convertView;
	}

	public void setSelection(int selection) {
		// notifyDataSetChanged makes every visible cell rebind and receive the new index.
		this.selection = selection;
		notifyDataSetChanged();
	}
}

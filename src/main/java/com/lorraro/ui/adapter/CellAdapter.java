package com.lorraro.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lorralix.ui.ListCell;
import org.lorralix.ui.adapter.MFBaseAdapter;

/**
 * Rows are cells inflated from a layout whose root is a ListCell; each binds the item at its
 * position.
 */
public abstract class CellAdapter extends MFBaseAdapter {

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract int getLayoutId(int position);

	/**
	 * Hands a cell what it must know before it is bound.
	 */
	protected void prepare(View cell) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(position), parent, false);
		}
		prepare(convertView);
		((ListCell) convertView).onGetData(getItem(position), position, this);
		return convertView;
	}
}

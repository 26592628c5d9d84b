package com.lorraro.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list: setList keeps the reference, so the caller changes
 * that list and calls notifyDataSetChanged. No list means no rows.
 */
public abstract class AdapterBaseList<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public AdapterBaseList(Context context) {
		mContext = context;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

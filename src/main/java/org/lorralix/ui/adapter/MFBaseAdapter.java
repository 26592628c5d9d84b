package org.lorralix.ui.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list set with setData; callers notify the change themselves.
 */
public abstract class MFBaseAdapter extends BaseAdapter {

	@SuppressWarnings("rawtypes")
	protected List data;

	@SuppressWarnings("rawtypes")
	public void setData(List data) {
		this.data = data;
	}
}

package org.lorralix.ui;

import android.widget.BaseAdapter;

/**
 * A list row view that binds itself to its item.
 */
public interface ListCell {
	void onGetData(Object data, int position, BaseAdapter adapter);
}

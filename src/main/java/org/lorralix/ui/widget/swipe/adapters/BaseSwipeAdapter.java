package org.lorralix.ui.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.lorralix.ui.widget.swipe.SimpleSwipeListener;
import org.lorralix.ui.widget.swipe.SwipeLayout;
import org.lorralix.ui.widget.swipe.interfaces.SwipeAdapterInterface;
import org.lorralix.ui.widget.swipe.util.Attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter of rows holding a SwipeLayout (found by getSwipeLayoutResourceId). New rows come from
 * generateView and every row is bound by fillValues. In Single mode opening a row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	private Attributes.Mode mMode = Attributes.Mode.Single;
	/** The row position each SwipeLayout in use shows. */
	private final Map<SwipeLayout, Integer> mPositions = new HashMap<SwipeLayout, Integer>();

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	/** The position of the row swiped open, or -1. */
	public abstract int getOpenPosition();

	public void setMode(Attributes.Mode mode) {
		mMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			final SwipeLayout layout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (layout != null) {
				layout.addSwipeListener(new SimpleSwipeListener() {
					@Override
					public void onOpen(SwipeLayout opened) {
						if (mMode == Attributes.Mode.Single) {
							for (SwipeLayout other : mPositions.keySet()) {
								if (other != opened && other.isOpen()) {
									other.close(true);
								}
							}
						}
					}
				});
			}
		}
		SwipeLayout layout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		if (layout != null) {
			Integer old = mPositions.put(layout, position);
			// A reused row that was open for another item starts closed.
			if (old != null && old != position && layout.isOpen()) {
				layout.close(false);
			}
		}
		fillValues(position, v);
		return v;
	}

	public void closeItem(int position) {
		for (Map.Entry<SwipeLayout, Integer> e : mPositions.entrySet()) {
			if (e.getValue() == position) {
				e.getKey().close(true);
			}
		}
	}

	public void closeAllItems() {
		for (SwipeLayout layout : mPositions.keySet()) {
			layout.close(true);
		}
	}
}

/*
 * Builds a horizontal bar of four equal-width tabs from the TITLES and ICONS arrays and keeps one
 * of them selected. A tap goes through check with userInvoke true, and setChecked goes through it
 * with false. check marks only the child at that position as selected, then tells the listener.
 * The listener hears every check, including a repeat of the tab that is already selected.
 */
package org.lorralix.ui.widget.tabhost.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * The main screen's tab bar: home, live, found and me, in that order. One tab is checked at a time.
 */
public class MainTabHost extends LinearLayout {

	public interface OnCheckedChangeListener {
		/** userInvoke is true when the user tapped the tab, false when setChecked was called. */
		void onCheckedChange(int position, boolean userInvoke);
	}

	/**
	 * Paired by index with ICONS, so both arrays must keep the same length and order, since the
	 * loop runs over TITLES.length.
	 */
	private static final int[] TITLES = { R.string.main_tabbar_home, R.string.main_tabbar_live,
			R.string.main_tabbar_found, R.string.main_tabbar_me };
	private static final int[] ICONS = { R.drawable.home_tab_btn_bg_selector_home,
			R.drawable.home_tab_btn_bg_selector_live, R.drawable.home_tab_btn_bg_selector_found,
			R.drawable.home_tab_btn_bg_selector_me };

	private OnCheckedChangeListener mListener;

	public MainTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < TITLES.length; i++) {
			// attachToRoot is false so the tab is added below with its own weighted LayoutParams
			// instead of the inflated ones.
			View tab = inflater.inflate(R.layout.tabhost_main_tab_btn_item, this, false);
			((ImageView) tab.findViewById(R.id.iv_tab_item_icon)).setImageResource(ICONS[i]);
			((TextView) tab.findViewById(R.id.tv_tab_item_icon)).setText(TITLES[i]);
			// A final copy of i, because the click listener runs after the loop has moved on.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					check(position, true);
				}
			});
			// Width 0 with weight 1 splits the bar's width equally among the four tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		mListener = l;
	}

	public void setChecked(int position) {
		check(position, false);
	}

	private void check(int position, boolean userInvoke) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside 0 to 3 leaves no tab selected. ViewGroup.setSelected passes the
			// state down to the tab's icon and text.
			getChildAt(i).setSelected(i == position);
		}
		if (mListener != null) {
			mListener.onCheckedChange(position, userInvoke);
		}
	}
}

/*
 * Hosts a two-page pager whose tabs stay in step with its pages: both pages are
 * YulequanDynamicListview, one given the recommended-dynamics type and the other the
 * followed-dynamics type. init only finds views and wires listeners. The pages and adapter are
 * built in refresh, which resets to the first tab each time. Tab taps move the pager, page swipes
 * move the tab, and show and hide reach the adapter as resume and pause.
 */
package com.lorraro.ui.view.found.item;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.ui.view.found.yulequan.YulequanDynamicListview;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.lorralix.ui.adapter.MFPagerAdapter;
import org.lorralix.ui.widget.CustomTabView;
import org.lorralix.ui.widget.MFViewPager;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class YuLeView extends BaseView implements View.OnClickListener, ViewPager.OnPageChangeListener,
		CustomTabView.OnTabCheckListener {

	public static final String TAG = "YuLeView";
	private CustomTabView custom_tab;
	/** 推荐动态 */
	public static final String TYPE_CHILD_RECOMMEND_DYNAMIC = "RECOMMEND_DYNAMIC";
	/** 关注动态 */
	public static final String TYPE_CHILD_MY_FOLLOW_DYNAMIC = "MY_FOLLOW_DYNAMIC";

	private ImageButton ib_back;
	private MFViewPager viewpager;

	MFPagerAdapter mAdapter;
	private TextView tv_title;

	private RelativeLayout titlebar_layout;

	@Override
	public String getTag() {
		return TAG;
	}

	public YuLeView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		setContentView(R.layout.yule_view);
		titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		viewpager = (MFViewPager) findViewById(R.id.viewpager);
		custom_tab = (CustomTabView) findViewById(R.id.custom_tab);

		custom_tab.setOnTabCheckListener(this);
		ib_back.setOnClickListener(this);
		viewpager.setOnPageChangeListener(this);

	}

	@Override
	public void refresh() {
		super.refresh();
		// Index 0 selects the recommended page; the tab, the adapter's default and the pager all
		// use this same index.
		int defaultIndex = 0;

		custom_tab.setCurrentItem(defaultIndex);

		ArrayList<MFPagerAdapter.PagerParam> pps = new ArrayList<MFPagerAdapter.PagerParam>();
		// Each ViewParam carries an empty first value and the page type as its second; the order
		// of these two adds sets the page order.
		pps.add(new MFPagerAdapter.PagerParam(YulequanDynamicListview.class, new ViewParam("", TYPE_CHILD_RECOMMEND_DYNAMIC)));
		pps.add(new MFPagerAdapter.PagerParam(YulequanDynamicListview.class, new ViewParam("", TYPE_CHILD_MY_FOLLOW_DYNAMIC)));

		// A new adapter is built on every refresh, replacing the one from the previous refresh.
		mAdapter = new MFPagerAdapter(pps, true);
		mAdapter.setParentView(this);
		mAdapter.setDefaultIndex(defaultIndex);
		viewpager.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dismissCurrentView();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// A swipe updates the tab and tells the adapter which page is now current.
		custom_tab.setCurrentItem(arg0);
		mAdapter.onPageSelected(arg0);
	}

	@Override
	public void checkTab(int index) {
		// Tab taps jump straight to the page, without the scroll animation.
		viewpager.setCurrentItem(index, false);
	}

	@Override
	public void onHide() {
		super.onHide();
		// mAdapter is null until the first refresh, so a hide or show before then is skipped.
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (mAdapter != null) {
			mAdapter.onResume();
		}
	}
}

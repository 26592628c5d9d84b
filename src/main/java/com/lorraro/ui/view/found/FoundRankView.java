/*
 * Hosts a title bar with a back button, a tab strip and a pager holding two FoundRankListView
 * pages: the star ranking at index 0 and the user ranking at index 1. Tab checks and page swipes
 * keep each other in sync. Pause and resume from onHide and onShow pass on to the pager adapter.
 * Because FoundRankListView uses the same tag string, the cancel in onHide also covers requests
 * made by the child lists.
 */
package com.lorraro.ui.view.found;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.video.R;

import java.util.ArrayList;

import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.ui.adapter.MFPagerAdapter;
import org.lorralix.ui.widget.CustomTabView;
import org.lorralix.ui.widget.MFViewPager;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class FoundRankView extends BaseView implements View.OnClickListener, CustomTabView.OnTabCheckListener, ViewPager.OnPageChangeListener {

    private ImageButton ib_back;
    private RelativeLayout titlebar_layout;
    private CustomTabView custom_tab;
    private MFViewPager viewpager;
    MFPagerAdapter mAdapter;

    public static final String TAG = "FoundRankView";

    private TextView tv_title;

    @Override
    public String getTag() {
        return TAG;
    }

    public static final String TYPE_CHILD_STAR = "STAR";
    public static final String TYPE_CHILD_USER = "USER";

    public FoundRankView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.found_rank);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        custom_tab = (CustomTabView) findViewById(R.id.custom_tab);
        viewpager = (MFViewPager) findViewById(R.id.viewpager);
        custom_tab.setOnTabCheckListener(this);
        viewpager.setOnPageChangeListener(this);

        ib_back.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Both the tab strip and the adapter start on index 0, the star page.
        int defaultIndex = 0;
        custom_tab.setCurrentItem(defaultIndex);
        ArrayList<MFPagerAdapter.PagerParam> pps = new ArrayList<>();
        // The order of these entries sets the page index used by both tabs and pager.
        pps.add(new MFPagerAdapter.PagerParam(FoundRankListView.class, new ViewParam("", TYPE_CHILD_STAR)));
        pps.add(new MFPagerAdapter.PagerParam(FoundRankListView.class, new ViewParam("", TYPE_CHILD_USER)));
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
    public void onHide() {
        super.onHide();
        if (mAdapter != null)
            mAdapter.onPause();
        // Cancels in-flight requests tagged with this TAG when the screen hides.
        OkHttpProxy.cancel(TAG);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mAdapter != null)
            mAdapter.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe moves the tab highlight and tells the adapter which page is now current.
        custom_tab.setCurrentItem(position);
        mAdapter.onPageSelected(position);
    }

    @Override
    public void checkTab(int index) {
        // A tab tap jumps to the page without a scroll animation; onPageSelected then syncs the
        // tab and the adapter.
        viewpager.setCurrentItem(index, false);
    }
}

/*
 * Hosts the follow screen: a pager with two MeFollowListView pages, the star list first and the
 * friend list second, each told its type through a ViewParam. The tab bar and the pager are kept
 * in step, since checking a tab moves the pager and a selected page checks the tab and notifies
 * the adapter. onShow and onHide forward resume and pause to the pager adapter, and hiding also
 * cancels requests tagged "MeFollowView", the same tag the list pages pass to get_attention.
 */
package com.lorraro.ui.view.me;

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

/**
 * 关注明星
 *
 */
public class MeFollowView extends BaseView implements View.OnClickListener, ViewPager.OnPageChangeListener, CustomTabView.OnTabCheckListener {

    public static final    String     TAG              = "MeFollowView";
    private                MFViewPager viewpager;
    private                CustomTabView custom_tab;
    private RelativeLayout titlebar_layout;
    private TextView       tv_title;
    private ImageButton    ib_back;
    /**
     * Created in refresh, so it stays null until refresh has run; onShow and onHide check for
     * that.
     */
    private MFPagerAdapter mAdapter;

    public MeFollowView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.me_follow);
        titlebar_layout = (RelativeLayout) this.findViewById(R.id.titlebar_layout);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);
        viewpager = (MFViewPager) this.findViewById(R.id.viewpager);
        custom_tab = (CustomTabView) this.findViewById(R.id.custom_tab);
        custom_tab.setOnTabCheckListener(this);
        ib_back.setOnClickListener(this);
        viewpager.setOnPageChangeListener(this);
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        super.refresh();
        // Index 0 is the star page, matching the first PagerParam added below.
        int defaultIndex = 0;
        custom_tab.setCurrentItem(defaultIndex);
        /** 设置pager页面 **/
        ArrayList<MFPagerAdapter.PagerParam> pps = new ArrayList<MFPagerAdapter.PagerParam>();
        // Page order fixes tab indices: 0 is TYPE_CHILD_STAR, 1 is TYPE_CHILD_MY_FRIEND;
        // MeFollowListView compares its type with TYPE_CHILD_STAR to pick stars or friends.
        pps.add(new MFPagerAdapter.PagerParam(MeFollowListView.class, new ViewParam("", TYPE_CHILD_STAR)));
        pps.add(new MFPagerAdapter.PagerParam(MeFollowListView.class, new ViewParam("", TYPE_CHILD_MY_FRIEND)));
        mAdapter = new MFPagerAdapter(pps, true);
        mAdapter.setParentView(this);
        mAdapter.setDefaultIndex(defaultIndex);
        viewpager.setAdapter(mAdapter);

    }

    /**
     * Type strings carried in each page's ViewParam; any value other than TYPE_CHILD_STAR is
     * treated as the friend list.
     */
    public static final String TYPE_CHILD_STAR      = "STAR";

    public static final String TYPE_CHILD_MY_FRIEND = "FRIEND";

    @Override
    public void onShow() {
        super.onShow();
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        // TAG here equals MeFollowListView.TAG, so this cancel covers the follow-list requests the
        // pages started.
        OkHttpProxy.cancel(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.dismissCurrentView();
                break;

            default:
                break;
        }
    }

    /**
     * 监听页面切换效果
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 监听页面切换效果
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 监听页面切换效果
     */
    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab bar on the page the pager settled on, then lets the adapter react to the
        // new page.
        custom_tab.setCurrentItem(arg0);
        mAdapter.onPageSelected(arg0);
    }

    /**
     * tab bar 监听
     */
    @Override
    public void checkTab(int index) {
        // Moves the pager to the checked tab's index; tab index and page index share the order set
        // in refresh.
        viewpager.setCurrentItem(index, false);
    }
}

/*
 * Main screen that switches between four child views in one FrameLayout as its tab host reports
 * selections. onCheckedChange creates a tab's view on first use, adds and refreshes it once,
 * brings it to the front, shows it and calls onHide on every other child. onShow and onHide pass
 * visibility to the children and switch the window's soft-input mode between pan and resize. An
 * event listener registered in init and removed on detach sends the host back to the home tab.
 */
package com.lorraro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorraro.ui.view.found.FoundView;
import com.lorraro.ui.view.home.HotRecommendView;
import com.lorraro.ui.view.live.LiveView;
import com.lorraro.ui.view.person.PersonView;
import com.lorraro.video.R;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.tabhost.main.MainTabHost;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;

public class MainView extends BaseView implements MainTabHost.OnCheckedChangeListener {

    /**
     * The tag string returned by getTag.
     */
    public static final String TAG = "HomeView";
    private LinearLayout tabs;
    private MainTabHost tab_host;
    private FrameLayout container;

    private BaseActivity mContext;

    /**
     * Last tab position reported by the tab host; getCheckedPostitionView maps it back to a child
     * view. It starts at 0, the home ordinal.
     */
    private int checkedPosition;

    HotRecommendView recommendView;
    LiveView child_live;
    FoundView child_found;
    PersonView child_person;

    public MainView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Looks up the container, tabs and tab host, so it has to run after setContentView has
     * inflated main_view.
     */
    public void autoLoad_main_view() {
        container = (FrameLayout) findViewById(R.id.container);
        tabs = (LinearLayout) findViewById(R.id.tabs);
        tab_host = (MainTabHost) findViewById(R.id.tab_host);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.main_view);
        autoLoad_main_view();
        // The context is cast to BaseActivity, so this view must be created with a BaseActivity.
        mContext = (BaseActivity) getContext();
        initView();
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 8193: request to switch to the home tab
        EventManager.ins().registListener(8193, el);
    }

    public void initView() {
        tab_host.setOnCheckedChangeListener(this);
        // Selects the home tab; tab positions are compared with HostTitle ordinals, so tab order
        // must match the enum.
        tab_host.setChecked(HostTitle.HT_HOME.ordinal());
    }

    EventListener el = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case 8193: {
                    tab_host.setChecked(HostTitle.HT_HOME.ordinal());
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener added in init.
        EventManager.ins().removeListener(8193, el);
    }

    @Override
    public void onHide() {
        super.onHide();
        int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            // Every child of container is cast to BaseView, so the container must hold only
            // BaseView instances.
            BaseView child = (BaseView) container.getChildAt(i);
            child.onHide();
        }

        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        int size = container.getChildCount();

        for (int i = 0; i < size; i++) {
            BaseView child = (BaseView) container.getChildAt(i);

            if (child == null) {
                continue;
            }

            // Only the child for the selected tab gets onShow, e.g. with checkedPosition 2 that is
            // child_found; other children stay hidden.
            if (getCheckedPostitionView() == child) {
                child.onShow();
                break;
            }
        }

        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private BaseView getCheckedPostitionView() {

        BaseView retView = null;

        // Maps a position to its cached child; a position with no matching ordinal, or a tab not
        // yet created, gives null.
        if (checkedPosition == HostTitle.HT_HOME.ordinal()) {
            retView = recommendView;
        } else if (checkedPosition == HostTitle.HT_FOUND.ordinal()) {
            retView = child_found;
        } else if (checkedPosition == HostTitle.HT_ME.ordinal()) {
            retView = child_person;
        } else if (checkedPosition == HostTitle.HT_LIVE.ordinal()) {
            retView = child_live;
        }
        return retView;
    }

    @Override
    public void onCheckedChange(int position, boolean userInvoke) {

        // Stored first so onShow later finds the view of this tab.
        checkedPosition = position;

        if (position == HostTitle.HT_HOME.ordinal()) {
            if (recommendView == null) {
                recommendView = new HotRecommendView(getContext());
                recommendView.init();
            }
            // A view is added and refreshed only the first time it enters the container; later
            // selections just bring it forward and show it.
            if (container.indexOfChild(recommendView) == -1) {
                container.addView(recommendView);
                recommendView.refresh();
            }

            recommendView.bringToFront();
            recommendView.onShow();
            container.postInvalidate();
            // After the selected view is shown, all other children are told they are hidden.
            int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                BaseView child = (BaseView) container.getChildAt(i);
                if (recommendView != child) {
                    child.onHide();
                }
            }

        } else if (position == HostTitle.HT_LIVE.ordinal()) {

            if (child_live == null) {
                child_live = new LiveView(getContext());
                child_live.init();

            }

            if (container.indexOfChild(child_live) == -1) {
                container.addView(child_live);
                child_live.refresh();
            }

            child_live.bringToFront();
            child_live.onShow();
            container.postInvalidate();

            int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                BaseView child = (BaseView) container.getChildAt(i);
                if (child_live != child) {
                    child.onHide();
                }
            }

        } else if (position == HostTitle.HT_FOUND.ordinal()) {

            if (child_found == null) {
                child_found = new FoundView(getContext());
                child_found.init();
            }
            if (container.indexOfChild(child_found) == -1) {
                container.addView(child_found);
                child_found.refresh();
            }

            child_found.bringToFront();
            child_found.onShow();
            container.postInvalidate();
            int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                BaseView child = (BaseView) container.getChildAt(i);
                if (child_found != child) {
                    child.onHide();
                }
            }
        } else if (position == HostTitle.HT_ME.ordinal()) {

            if (child_person == null) {
                child_person = new PersonView(getContext());
                child_person.init();
            }
            if (container.indexOfChild(child_person) == -1) {
                container.addView(child_person);
                child_person.refresh();
            }

            child_person.bringToFront();
            child_person.onShow();
            container.postInvalidate();
            // Each selection of the ME tab posts event 4101 with zero arguments and no data.
            EventManager.ins().sendEvent(4101, 0, 0, null);

            int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                BaseView child = (BaseView) container.getChildAt(i);
                if (child_person != child) {
                    child.onHide();
                }
            }
        }
    }

    enum HostTitle {
        /**
         * Ordinals 0 to 3, in this order, are the tab host positions: HT_HOME 0, HT_LIVE 1,
         * HT_FOUND 2, HT_ME 3.
         */
        HT_HOME, HT_LIVE, HT_FOUND, HT_ME
    }

}

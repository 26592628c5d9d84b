/*
 * Shows a paged, pull-to-refresh list of HotRecommend items and opens the video view for a tapped
 * item. refresh() binds an adapter to the shared showData list, replays the last cached first-page
 * response through refreshCallback, then fetches page one from the network 500 ms later.
 * Pull-down, the empty and error buttons, and the delayed fetch all restart at offset 0 and go to
 * refreshCallback, which replaces the list. Auto load-more requests from the current list size and
 * goes to moreCallback, which appends. Both callbacks update total, which decides whether more
 * pages can still be loaded.
 */
package com.lorraro.ui.view.found;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorraro.server.api.API_Index;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.adapter.recommend.HotRecommendAdapter;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.ui.loadmore.LoadMoreContainer;
import org.lorralix.ui.loadmore.LoadMoreHandler;
import org.lorralix.ui.loadmore.LoadMoreListViewContainer;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

/**
 * 发现模块-秀场
 *
 */

public class FoundDreamView extends BaseView implements PtrHandler, LoadMoreHandler, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lv_dream;
    private ImageButton ib_back;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreListViewContainer load_more;
    private HotRecommendAdapter mAdapter;
    /**
     * Single backing list shared by the adapter and both callbacks; refreshes clear it in place
     * rather than replacing it.
     */
    private List<HotRecommend> showData;
    private EmptyLayout emptyLayout;

    /**
     * Number of items requested per call.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Offset passed to getShowList; 0 for any refresh, the current list size for load-more.
     */
    private int page_start = 0;
    /**
     * Item count the server reports in data.list.count; compared with showData.size() to keep or
     * stop load-more.
     */
    private int total = 0;
    /**
     * Preferences key holding the raw JSON of the last network first-page response, replayed on
     * refresh.
     */
    public static final String LIST_CACHE = "found_dream_list";

    /**
     * Used both as the view tag and as the tag on every getShowList request, so
     * onDetachedFromWindow can cancel them together.
     */
    public static final String TAG = "FoundDreadView";

    @Override
    public String getTag() {
        return TAG;
    }

    public FoundDreamView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.found_dread_view);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        lv_dream = (ListView) findViewById(R.id.lv_dream);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        // The default footer is hidden, and auto load-more calls onLoadMore when the list is
        // scrolled to its end.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        // Pauses image loading while the list scrolls and flings.
        load_more.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        lv_dream.setOnItemClickListener(this);

        ib_back.setOnClickListener(this);

        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setEmptyButtonShow(true);
        emptyLayout.setErrorButtonShow(true);
        // The empty and error buttons do the same thing: show loading, reset the offset and
        // refetch page one into refreshCallback.
        emptyLayout.setEmptyButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
            }
        });
        emptyLayout.setErrorButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
            }
        });
        // Loading stays visible until a callback calls showContent or showEmptyOrError.
        emptyLayout.showLoading();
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
    public void refresh() {
        super.refresh();
        if (showData == null) {
            showData = new ArrayList<>();
        }
        // A new adapter is built on each refresh but bound to the same showData list.
        mAdapter = new HotRecommendAdapter();
        mAdapter.setData(showData);
        lv_dream.setAdapter(mAdapter);

        String jsonResult = PreferenceHelper.ins().getShareData(LIST_CACHE, false);
        if (!StringUtil.isEmpty(jsonResult)) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                // Cached data is fed through the normal callback with errcode 200 and fromcache
                // true, so it renders at once and is not written back to the cache. A parse
                // failure is only printed, and the network fetch below still runs.
                refreshCallback.onJsonResponse(json, 200, "", 0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is reset inside the delayed task, because a load-more in the meantime
                // may have changed it.
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
            }
        }, 500);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page starts after what is already shown. For example, with 40 items loaded this
        // requests items 40 to 59, and moreCallback appends them.
        page_start = showData.size();
        API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, moreCallback);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when lv_dream itself is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_dream, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        page_start = 0;
        API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
    }

    /**
     * Handles first-page results from the cache replay, the delayed fetch, pull-down and the empty
     * and error buttons, replacing the list contents.
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            // The refresh header is closed on every response, including errors and cache replays.
            refresh_layout.refreshComplete();
            if (errcode == 200 && json != null) {
                if (showData != null) {
                    // The list is cleared only on success, so a failed refresh leaves the previous
                    // items showing.
                    showData.clear();
                } else {
                    showData = new ArrayList<>();
                }
                // Only network responses are cached; a replayed cache entry would otherwise
                // overwrite itself.
                if (!fromcache) {
                    PreferenceHelper.ins().storeShareData(LIST_CACHE, json.toString().getBytes(), false);
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject list = data.optJSONObject("list");
                    if (list != null) {
                        // A missing count gives 0, so the size check below turns load-more off.
                        total = list.optInt("count", 0);
                        JSONArray listArray = list.optJSONArray("list");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                HotRecommend banner = new HotRecommend(listArray.optJSONObject(i));
                                showData.add(banner);
                            }
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }

            // The adapter is attached the first time and only notified after that.
            if (mAdapter == null) {
                mAdapter = new HotRecommendAdapter();
            }
            mAdapter.setData(showData);
            if (lv_dream.getAdapter() == null) {
                lv_dream.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // More pages are signalled while the shown count is below total. For example, 20 shown
            // of 57 keeps load-more on, and 57 of 57 turns it off.
            if (showData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            if (showData.size() > 0) {
                emptyLayout.showContent();
            } else {
                // With no items, the layout picks an empty or error look from errcode.
                emptyLayout.showEmptyOrError(errcode);
            }

            return false;
        }
    };

    /**
     * Appends one load-more page. It never clears the list, never writes the cache and leaves the
     * empty layout alone.
     */
    JsonResponseCallback moreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            // This also ends any pull-refresh that is running.
            refresh_layout.refreshComplete();
            if (errcode == 200 && json != null) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject list = data.optJSONObject("list");
                    if (list != null) {
                        // Total is refreshed from every page, so a changed server count moves the
                        // stopping point.
                        total = list.optInt("count", 0);
                        JSONArray listArray = list.optJSONArray("list");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                HotRecommend banner = new HotRecommend(listArray.optJSONObject(i));
                                showData.add(banner);
                            }
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }
            // Relies on refresh() having already created mAdapter and showData.
            mAdapter.setData(showData);
            mAdapter.notifyDataSetChanged();
            if (showData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }

            return false;
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Requests issued under TAG are cancelled once the view leaves the window.
        OkHttpProxy.getInstance().cancel(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header view here, so position maps straight to an item in showData.
        HotRecommend rec = (HotRecommend) parent.getAdapter().getItem(position);
        if (rec != null) {
            ViewGT.gotoVideoView(getController(), rec.type, rec.parameter);
        }
    }
}

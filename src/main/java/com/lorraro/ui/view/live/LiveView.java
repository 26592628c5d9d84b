/*
 * Shows a paged list of recommended live items, with pull-to-refresh and automatic load-more at
 * the bottom. Every request goes through API_Live tagged with TAG. First-page answers go to
 * refreshCallback, which replaces showData and saves the raw JSON under LIST_CACHE; refresh()
 * later replays that cached JSON through the same callback so the list can fill before the network
 * answers. onLoadMore asks for items starting at the current list size, and moreCallback appends
 * them. Both callbacks compare the list size with the server total to tell the footer whether more
 * pages remain, and detaching the view cancels every request carrying TAG.
 */
package com.lorraro.ui.view.live;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.api.API_Live;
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
 * 首页
 *     热门页面
 */
public class LiveView extends BaseView implements PtrHandler, LoadMoreHandler, AdapterView.OnItemClickListener {
    public static final String TAG = "LiveView";

    /**
     * Preference key for the last successful first-page response, kept as JSON text. Only
     * refreshCallback writes it, and only for network answers; refresh() reads it back.
     */
    public static final String LIST_CACHE = "home_show_list";
    private PtrClassicFrameLayout refresh_layout;
    private ListView lv_show;
    private LoadMoreListViewContainer load_more;

    /**
     * The list behind the adapter. refreshCallback clears and refills it, and moreCallback appends
     * to it. It is created in refresh() or refreshCallback, so one of them must have run before
     * onLoadMore reads its size.
     */
    private List<HotRecommend> showData;

    private static final int PAGE_SIZE = 20;
    /**
     * Offset of the first item to request. It is 0 for a refresh and the current list size for
     * load-more; for example, after 20 items the next request starts at 20.
     */
    private int page_start = 0;
    /**
     * Item count reported by the server as "roomcount". The list size is compared with it to
     * decide whether the footer should offer more.
     */
    private int total = 0;

    private HotRecommendAdapter mAdapter;
    private EmptyLayout emptyLayout;
    private TextView tv_title;

    public LiveView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();

        setContentView(R.layout.main_live_view);

        this.tv_title = (TextView) this.findViewById(R.id.tv_title);
        this.lv_show = (ListView) this.findViewById(R.id.lv_show);
        this.refresh_layout = (PtrClassicFrameLayout) this.findViewById(R.id.refresh_layout);
        this.load_more = (LoadMoreListViewContainer) this.findViewById(R.id.load_more);

        this.refresh_layout.setPtrHandler(this);
        this.refresh_layout.setLastUpdateTimeRelateObject(this);

        this.load_more.useDefaultFooter(8);
        this.load_more.setAutoLoadMore(true);
        this.load_more.setLoadMoreHandler(this);

        this.lv_show.setOnItemClickListener(this);

        // The image loader pauses while the list scrolls and while it flings, which keeps
        // scrolling smooth.
        this.load_more.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // EmptyLayout wraps refresh_layout and switches between loading, empty, error and content.
        // Both of its buttons reload the first page the same way pull-to-refresh does.
        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setEmptyButtonShow(true);
        emptyLayout.setErrorButtonShow(true);
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Live.ins().getLiveList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
            }
        });
        emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Live.ins().getLiveList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
            }
        });
        // Loading stays visible until refreshCallback calls showContent or showEmptyOrError.
        emptyLayout.showLoading();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Makes sure the adapter gets a list even when no response has come in yet.
        if (showData == null)
            showData = new ArrayList<HotRecommend>();

        mAdapter = new HotRecommendAdapter();
        mAdapter.setData(showData);
        lv_show.setAdapter(mAdapter);

        // The cached first page is fed to refreshCallback with errcode 200 and fromcache true.
        // This fills the list at once without writing the cache again, and a later network answer
        // replaces it.
        String jsonResult = PreferenceHelper.ins().getShareData(LIST_CACHE, false);
        if (!StringUtil.isEmpty(jsonResult)) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                refreshCallback.onJsonResponse(json, 200, "", 0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Each time the view is shown, loading starts again at offset 0, so the list holds fresh
        // first-page data instead of adding to old pages.
        page_start = 0;
        API_Live.ins().getLiveList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The offset is the number of items already held, not a page index times PAGE_SIZE, so a
        // short page cannot cause items to be skipped. With 27 items held, the request asks for 20
        // items starting at 27.
        page_start = showData.size();
        API_Live.ins().getLiveList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, moreCallback);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when lv_show is scrolled to the top. The check uses lv_show
        // rather than the content view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_show, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        page_start = 0;
        API_Live.ins().getLiveList(TAG, UserManager.ins().getUid(), page_start, PAGE_SIZE, refreshCallback);
    }

    /**
     * Handles first-page answers, from the network or from the cache. On success the list contents
     * are replaced; on failure the old items stay and errmsg is shown as a toast. In both cases it
     * then updates the adapter and the footer and picks the empty or content state.
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            // The header animation is stopped whatever the outcome.
            refresh_layout.refreshComplete();

            if (errcode == 200 && json != null) {
                if (showData != null)
                    showData.clear();
                else
                    showData = new ArrayList<HotRecommend>();

                // Only network answers are stored; a replayed cache answer has fromcache set, so
                // the same text is not written back.
                if (!fromcache) {
                    PreferenceHelper.ins().storeShareData(LIST_CACHE, json.toString().getBytes(), false);
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String title = data.optString("title");

                    // An empty title leaves the header text as it was.
                    if (!StringUtil.isEmpty(title)) {
                        tv_title.setText(title);
                    }
                    // If "roomcount" is missing, total becomes 0, and the footer then reports that
                    // no pages remain.
                    total = data.optInt("roomcount", 0);
                    JSONArray recommendArray = data.optJSONArray("list");
                    if (recommendArray != null && recommendArray.length() > 0) {
                        for (int i = 0; i < recommendArray.length(); i++) {
                            HotRecommend banner = new HotRecommend(recommendArray.optJSONObject(i), true);

                            showData.add(banner);
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }

            if (mAdapter == null) {
                mAdapter = new HotRecommendAdapter();
            }

            mAdapter.setData(showData);

            // The adapter is attached the first time; after that, only a change is announced.
            if (lv_show.getAdapter() == null)  //只设置一次 adapter
                lv_show.setAdapter(mAdapter);
            else
                mAdapter.notifyDataSetChanged();

            // For example, 20 items with a roomcount of 45 means more are available, while 45
            // items of 45 makes the footer report the end.
            if (showData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else
                load_more.loadMoreFinish(false, false);

            // After a failed reload the old items are still in the list, so content stays visible;
            // the empty or error state appears only when the list is empty.
            if (showData.size() > 0)
                emptyLayout.showContent();
            else
                emptyLayout.showEmptyOrError(errcode);

            return false;
        }
    };

    /**
     * Appends the next page to showData. It does not cache and does not replace the list, and a
     * failure only shows a toast. It uses mAdapter directly, so refresh() or refreshCallback must
     * have created the adapter first.
     */
    JsonResponseCallback moreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            refresh_layout.refreshComplete();

            if (errcode == 200 && json != null) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // total is read again from each page, so a change in the server count moves
                    // the point where the footer stops.
                    total = data.optInt("roomcount", 0);
                    JSONArray recommendArray = data.optJSONArray("list");
                    if (recommendArray != null && recommendArray.length() > 0) {
                        for (int i = 0; i < recommendArray.length(); i++) {
                            HotRecommend banner = new HotRecommend(recommendArray.optJSONObject(i), true);

                            showData.add(banner);
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }
            mAdapter.setData(showData);
            mAdapter.notifyDataSetChanged();

            if (showData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else
                load_more.loadMoreFinish(false, false);

            return false;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //取消该页面的所有请求
        OkHttpProxy.getInstance().cancel(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is read from the adapter the list uses, and a null item is ignored.
        HotRecommend r = (HotRecommend) parent.getAdapter().getItem(position);
        if (r != null) {
            ViewGT.gotoVideoView(getController(), r.type, r.parameter);
        }
    }
}

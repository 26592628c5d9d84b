/*
 * Runs the hot-recommend screen: recommended items under a banner header, with pull-to-refresh and
 * automatic load-more. refresh() attaches the adapter and replays the last cached first-page
 * response through refreshCallback, then fetches page 0 after 500 ms. Pull-down, the empty/error
 * buttons and event 20481 also fetch page 0 with refreshCallback. refreshCallback clears and
 * refills both shared lists and saves the raw response, while moreCallback appends the page at
 * offset recommendData.size(); both compare the held count with the server's total to allow more
 * loading. Detaching unregisters the event listener and cancels requests tagged TAG.
 */
package com.lorraro.ui.view.home;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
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

public class HotRecommendView extends BaseView implements PtrHandler,
        LoadMoreHandler,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

    /**
     * Items requested per fetch; load-more offsets by the number of items already held rather than
     * by page number.
     */
    private static final int PAGE_SIZE = 20;
    public static final String TAG = "HotRecommendView";

    /**
     * Preference key holding the last network first-page response as a JSON string.
     */
    private static final String LIST_CACHE = "home_recommend_list";

    private ListView lv_recommend;//列表

    private HotRecommendAdapter mAdapter;//列表的适配器

    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreListViewContainer load_more;
    /**
     * Offset sent with each request: 0 for every first-page fetch, recommendData.size() for
     * load-more.
     */
    private int page_start = 0;
    /**
     * Item count the server reports under data.list.count, compared with recommendData.size() to
     * decide whether more pages exist.
     */
    private int total = 0;
    private EmptyLayout emptyLayout;

    /**
     * Once created, refreshCallback clears and refills this list in place rather than replacing
     * it.
     */
    private List<HotRecommend> bannerData;

    private List<HotRecommend> recommendData;

    private HotRecommendBannerView bannerView;

    private TextView tv_title;

    public HotRecommendView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.hot_recommend_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_recommend = (ListView) findViewById(R.id.lv_recommend);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);

        //添加头部轮播图的view
        bannerView = (HotRecommendBannerView) LayoutInflater.from(getContext())
                .inflate(R.layout.hot_recommend_banner_view, null);
        // Added as a non-selectable header, so it takes list position 0 and shifts every item down
        // by one.
        lv_recommend.addHeaderView(bannerView, null, false);

        refresh_layout.disableWhenHorizontalMove(true);  //解决横向滑动冲突
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        load_more.useDefaultFooter(8);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        lv_recommend.setOnItemClickListener(this);
        load_more.setOnScrollListener(this);

        // Wraps the refresh layout; its empty and error buttons both restart from page 0 through
        // refreshCallback, as a pull-down does.
        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setEmptyButtonShow(true);
        emptyLayout.setErrorButtonShow(true);
        emptyLayout.setEmptyButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(),
                        page_start, PAGE_SIZE, refreshCallback);
            }
        });
        emptyLayout.setErrorButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(),
                        page_start, PAGE_SIZE, refreshCallback);
            }
        });
        // The loading state stays until a callback calls showContent or showEmptyOrError.
        emptyLayout.showLoading();

        // reload the list when this event is posted
        EventManager.ins().registListener(20481, eventListener);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Created only once, so repeated refresh calls keep the same list objects.
        if (recommendData == null) {
            recommendData = new ArrayList<HotRecommend>();
        }
        if (bannerData == null) {
            bannerData = new ArrayList<>();
        }
        // A new adapter is attached on every refresh, bound to the existing recommendData list.
        mAdapter = new HotRecommendAdapter();
        mAdapter.setData(recommendData);
        lv_recommend.setAdapter(mAdapter);
        String jsonResult = PreferenceHelper.ins().getShareData(LIST_CACHE, false);
        if (!StringUtil.isEmpty(jsonResult)) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                // Replays the cache through the normal parser with code 200 and cached set, so the
                // screen fills at once without rewriting the cache; an unparsable cache is only
                // logged and the network fetch still runs.
                refreshCallback.onJsonResponse(json, 200, "", 0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fetch runs 500 ms later on the thread that called refresh, through a Handler bound
        // to that thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(),
                        page_start, PAGE_SIZE, refreshCallback);
            }
        }, 500);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The offset equals the items already held: after a first page of 20 the next request
        // starts at 20, even if earlier pages returned fewer.
        page_start = recommendData.size();
        API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start,
                PAGE_SIZE, moreCallback);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // Pull-down starts only when the list itself is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                lv_recommend, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        page_start = 0;
        API_Index.ins().getShowList(TAG, UserManager.ins().getUid(), page_start,
                PAGE_SIZE, refreshCallback);

    }


    /**
     * Handles first-page results from both the cache replay and the network, replacing everything
     * shown.
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errcode, String errstr,
                                      int paramObject, boolean cached) {
            // Stops any pull-to-refresh spinner first, whatever the outcome.
            refresh_layout.refreshComplete();
            if (errcode == 200 && response != null) {
                if (bannerData != null) {
                    bannerData.clear();
                } else {
                    bannerData = new ArrayList<HotRecommend>();
                }
                if (recommendData != null) {
                    recommendData.clear();
                } else {
                    recommendData = new ArrayList<HotRecommend>();
                }
                // Only network responses are saved, so replaying the cache never writes it back.
                if (!cached) {
                    PreferenceHelper.ins().storeShareData(LIST_CACHE, response.toString().getBytes(), false);
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // The title comes from the top-level response, not from data; an empty title
                    // leaves the previous text.
                    String title = response.optString("title");
                    if (!StringUtil.isEmpty(title)) {
                        tv_title.setText(title);
                    }
                    JSONArray lunboArray = data.optJSONArray("lunbo");
                    if (lunboArray != null && lunboArray.length() > 0) {
                        for (int i = 0; i < lunboArray.length(); i++) {
                            HotRecommend banner = new HotRecommend(lunboArray.optJSONObject(i));
                            bannerData.add(banner);
                        }
                    }
                    JSONObject recommendJson = data.optJSONObject("list");
                    if (recommendJson != null) {
                        // A missing count becomes 0, which turns load-more off.
                        total = recommendJson.optInt("count", 0);
                        JSONArray recommendArray = recommendJson.optJSONArray("list");
                        if (recommendArray != null && recommendArray.length() > 0) {
                            for (int i = 0; i < recommendArray.length(); i++) {
                                HotRecommend banner = new HotRecommend(recommendArray.optJSONObject(i));
                                recommendData.add(banner);
                            }
                        }
                    }
                }
            } else {
                // On failure both lists keep their earlier contents, so the redraw below shows the
                // old data.
                DMG.showToast(errstr);
            }
            //banner
            bannerView.setData(bannerData);
            //recommend
            if (mAdapter == null) {
                mAdapter = new HotRecommendAdapter();
            }
            // The adapter shares recommendData; an adapter already attached to the list is only
            // notified of the change.
            mAdapter.setData(recommendData);
            if (lv_recommend.getAdapter() == null) {
                lv_recommend.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // Example: total 45 with 40 held passes true as the second argument; with 45 held it
            // passes false.
            if (recommendData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }

            // The empty/error page appears only when neither banners nor items exist, including
            // after a successful response with no data; old data stays on screen after a failed
            // fetch.
            if (recommendData.size() <= 0 && bannerData.size() <= 0) {
                emptyLayout.showEmptyOrError(errcode);
            } else {
                emptyLayout.showContent();
            }
            return false;
        }

    };

    /**
     * Appends the next page to recommendData without clearing it, saving nothing and leaving
     * banners untouched; it needs refresh() to have created mAdapter and recommendData.
     */
    JsonResponseCallback moreCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errcode, String errstr,
                                      int paramObject, boolean cached) {
            refresh_layout.refreshComplete();
            if (errcode == 200 && response != null) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject recommendJson = data.optJSONObject("list");
                    if (recommendJson != null) {
                        // total is re-read from every page, so a changed server count changes when
                        // load-more stops.
                        total = recommendJson.optInt("count", 0);
                        JSONArray recommendArray = recommendJson.optJSONArray("list");
                        if (recommendArray != null && recommendArray.length() > 0) {
                            for (int i = 0; i < recommendArray.length(); i++) {
                                HotRecommend banner = new HotRecommend(recommendArray.optJSONObject(i));
                                recommendData.add(banner);
                            }
                        }
                    }
                }
            } else {
                // A failed page leaves the list as it was; the check below still runs with the old
                // count.
                DMG.showToast(errstr);
            }
            mAdapter.setData(recommendData);
            mAdapter.notifyDataSetChanged();
            if (recommendData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            return false;
        }
    };

    /**
     * Any event other than 20481 is ignored; 20481 reloads page 0 in the same way as a pull-down.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
            case 20481:
                page_start = 0;
                API_Index.ins().getShowList(TAG, UserManager.ins().getUid(),
                        page_start, PAGE_SIZE, refreshCallback);
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the registration in init; cancelling by TAG drops the list requests this view
        // still has open.
        EventManager.ins().removeListener(20481, eventListener);
        OkHttpProxy.getInstance().cancel(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's header-aware wrapper, so position includes the banner
        // header; the header's item is the null passed to addHeaderView, hence the null check.
        HotRecommend recommend = (HotRecommend) parent.getAdapter().getItem(position);
        if (recommend != null) {
            ViewGT.gotoVideoView(getController(), recommend.type, recommend.parameter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading and the banner's auto-advance run only while the list is idle; both pause
        // during touch scrolling and flings.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                bannerView.startLoop();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                //惯性滑动状态
                ImageLoader.getInstance().pause();
                bannerView.stopLoop();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //触摸滑动状态
                ImageLoader.getInstance().pause();
                bannerView.stopLoop();
                break;
            default:
                break;

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}

/*
 * Lists the current user's own dynamics with pull-to-refresh, automatic load-more paging and a
 * cached first page. refresh() builds the adapter and replays the JSON cached under LIST_CACHE
 * through refreshCallback. Then, 500 ms later, it asks API_Dyamic for the first PAGE_SIZE entries.
 * refreshCallback replaces dynamicData and stores each network response in the cache. moreCallback
 * appends the next page, which starts at the adapter's current count. Both callbacks compare
 * dynamicData's size with the server's "num" total to tell the load-more footer whether more
 * exist. Two event ids registered in init also reload the first page, and listeners and TAG-ed
 * requests are dropped when the view leaves the window.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.DynamicAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.found.yulequan.DynamicDetailsView;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.lorralix.view.manager.ViewParam;

public class MyDynamicView extends BaseView implements PtrHandler,
        LoadMoreHandler, OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "MyDynamicView";
    private static final String LIST_CACHE = "my_dynamic_list_cache";
    private static final int PAGE_SIZE = 20;

    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreListViewContainer load_more;
    private ListView lv_dynamic;
    private ImageButton ib_back;
    private ImageButton ib_edit;
    private DynamicAdapter mAdapter;
    private ArrayList<YlqDynamic> dynamicData;
    private int page_start = 0;// 数据起始下标，从0开始
    /**
     * Holds the server's "num" value from the latest response. It is compared with dynamicData's
     * size to decide whether load-more stays enabled.
     */
    private int total = 0;
    private EmptyLayout emptyLayout;

    @Override
    public String getTag() {
        return TAG;
    }

    public MyDynamicView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.my_dynamic_view);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_edit = (ImageButton) findViewById(R.id.ib_edit);
        lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        lv_dynamic.setOnItemClickListener(this);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);
        load_more.useDefaultFooter(8);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        ib_back.setOnClickListener(this);
        ib_edit.setOnClickListener(this);
        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setErrorButtonShow(true);
        emptyLayout.setEmptyButtonShow(false);
        // The retry button resets to the first page and requests it directly, so the adapter and
        // the cached list are left as they are.
        emptyLayout.setErrorButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                page_start = 0;
                API_Dyamic.ins().get_user_dynamic(TAG,
                        UserManager.ins().getUid(), UserManager.ins().getUid(),
                        1, page_start, PAGE_SIZE,
                        refreshCallback);
            }
        });
        // Loading stays on screen until refreshCallback, from the cache or the network, picks
        // content or empty/error.
        emptyLayout.showLoading();
        // The same listener is registered for both ids. onDetachedFromWindow removes it for
        // exactly these ids, so the two lists must stay in step.
        EventManager.ins().registListener(16386,
                eventListener);
        EventManager.ins().registListener(16385,
                eventListener);
    }

    /**
     * Reloads the list from the first page when a registered event arrives.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case 16385:
                case 16386:
                    // A reload always starts from index 0, because refreshCallback replaces the
                    // list instead of appending.
                    page_start = 0;
                    API_Dyamic.ins().get_user_dynamic(TAG,
                            UserManager.ins().getUid(),
                            UserManager.ins().getUid(),
                            1, page_start,
                            PAGE_SIZE, refreshCallback);

                    break;
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        if (dynamicData == null) {
            dynamicData = new ArrayList<YlqDynamic>();
        }
        // Each refresh builds a new adapter but binds it to the same dynamicData list that the
        // callbacks fill.
        mAdapter = new DynamicAdapter();
        mAdapter.setType(2);
        mAdapter.setTag(TAG);
        mAdapter.setData(dynamicData);
        lv_dynamic.setAdapter(mAdapter);
        // 加载缓存数据
        String jsonResult = PreferenceHelper.ins().getShareData(LIST_CACHE,
                false);
        if (!StringUtil.isEmpty(jsonResult)) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                // Cached JSON is fed through the normal callback as a 200 response with fromcache
                // true, so it parses like a live reply but is not written back to the cache.
                refreshCallback.onJsonResponse(json, 200, "", 0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The network request runs 500 ms later on this thread's Handler. Its response clears and
        // replaces whatever the cache showed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                page_start = 0;
                API_Dyamic.ins().get_user_dynamic(TAG,
                        UserManager.ins().getUid(),
                        UserManager.ins().getUid(),
                        1, page_start, PAGE_SIZE,
                        refreshCallback);
            }
        }, 500);

    }

    JsonResponseCallback refreshCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode,
                                      String errmsg, int id, boolean fromcache) {
            refresh_layout.refreshComplete();
            // On failure the previous entries are kept and only errmsg is toasted.
            if (json != null && errcode == 200) {
                if (dynamicData != null) {
                    dynamicData.clear();
                } else {
                    dynamicData = new ArrayList<YlqDynamic>();
                }
                // Only network responses are cached, so the stored copy is always the latest first
                // page from the server.
                if (!fromcache) {
                    PreferenceHelper.ins().storeShareData(LIST_CACHE,
                            json.toString().getBytes(), false);
                }
                // A missing "num" gives 0, which makes any loaded size count as complete and turns
                // load-more off.
                total = json.optInt("num", 0);
                JSONArray j_data = json.optJSONArray("data");
                if (j_data != null) {
                    for (int i = 0; i < j_data.length(); i++) {
                        JSONObject jo = j_data.optJSONObject(i);
                        if (jo != null) {
                            YlqDynamic dynamic = YlqDynamic.parseJson(jo);
                            dynamicData.add(dynamic);
                        }
                    }
                }

            } else {
                DMG.showToast(errmsg);
            }
            // Reached when a response arrives before refresh() has built the adapter, for example
            // after an event. This adapter then lacks the type and tag that refresh() sets.
            if (mAdapter == null) {
                mAdapter = new DynamicAdapter();
            }
            mAdapter.setData(dynamicData);
            if (lv_dynamic.getAdapter() == null) {
                lv_dynamic.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // With num 45, a first page of 20 is below the total, so the footer keeps offering
            // more. Once 45 are loaded, it reports no more.
            if (dynamicData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            if (dynamicData == null
                    || dynamicData != null && dynamicData.size() < 1) {
                emptyLayout.showEmptyOrError(errcode);
            } else {
                emptyLayout.showContent();
            }
            return false;
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.ins().removeListener(
                16386, eventListener);
        EventManager.ins().removeListener(
                16385, eventListener);
        // Cancels any list request still pending under TAG so neither callback runs for a detached
        // view.
        OkHttpProxy.getInstance().cancel(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.ib_edit:// 编辑
                ViewGT.gotoPostDynamicView(getController());
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        YlqDynamic itemdata = (YlqDynamic) parent.getAdapter().getItem(position);
        if (itemdata != null) {
            ViewParam vp = new ViewParam();
            vp.data = itemdata;
            vp.index = 2;
            getController().showView(DynamicDetailsView.class, vp);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_dynamic,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        page_start = 0;
        API_Dyamic.ins().get_user_dynamic(TAG, UserManager.ins().getUid(),
                UserManager.ins().getUid(), 1,
                page_start, PAGE_SIZE, refreshCallback);

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Paging is by item offset. After 20 rows, the next request starts at 20 and asks for 20
        // more, and after 40 it starts at 40.
        page_start = mAdapter.getCount();
        API_Dyamic.ins().get_user_dynamic(TAG, UserManager.ins().getUid(),
                UserManager.ins().getUid(), 1,
                page_start, PAGE_SIZE, moreCallback);

    }

    JsonResponseCallback moreCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode,
                                      String errmsg, int id, boolean fromcache) {
            // Also releases the pull header in case a pull began while this page was loading.
            refresh_layout.refreshComplete();
            if (json != null && errcode == 200) {
                // total is refreshed from each page, so a changed server count moves the cut-off
                // for further loads.
                total = json.optInt("num", 0);
                JSONArray j_data = json.optJSONArray("data");
                if (j_data != null) {
                    for (int i = 0; i < j_data.length(); i++) {
                        JSONObject jo = j_data.optJSONObject(i);
                        if (jo != null) {
                            YlqDynamic dynamic = YlqDynamic.parseJson(jo);
                            // Appended to the list the adapter already holds, so earlier pages
                            // stay in place.
                            dynamicData.add(dynamic);
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }
            // Same rule as in refreshCallback: the footer stays active only while fewer than total
            // entries are loaded.
            if (dynamicData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            mAdapter.setData(dynamicData);
            mAdapter.notifyDataSetChanged();
            return false;
        }
    };
}

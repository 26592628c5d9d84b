/*
 * Shows one page of the user's follow list, either followed stars or friends, chosen by comparing
 * the view parameter's type with MeFollowView.TYPE_CHILD_STAR. init wires pull-to-refresh,
 * automatic load-more and an empty/error layout. refresh first replays the cached first-page JSON
 * through attentionCallback, then fetches page 0 from the network after 500 ms. Pull-down, the
 * error button and refresh all request page 0 through attentionCallback, which replaces the shared
 * data list; load-more appends through attentionCallbackLoadMore. Unfollowing removes the row and
 * broadcasts event 4100, which every registered list answers by checking whether it is now empty.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Attention;
import com.lorraro.server.bean.FollowUser;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.MineFollowCell;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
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
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

/**
 * 关注明星
 *
 */
public class MeFollowListView extends BaseView implements PtrHandler, LoadMoreHandler, View.OnClickListener, AdapterView.OnItemClickListener, MineFollowCell.OnItemButtonClickListener {

    public static final    String  TAG                 = "MeFollowView";
    private static final   int     PAGE_SIZE           = 20;
    public static final    int     TYPE_FRIEND         = 0;
    public static final    int     TYPE_STAR           = 1;
    /**
     * Item count reported by the server's "num" field; both callbacks compare it with data.size()
     * to decide whether more pages remain.
     */
    private                int     total               = 0;
    /**
     * Offset of the next request: 0 for a first-page request, the adapter's current count for
     * load-more.
     */
    private                int     page_start          = 0;
    /**
     * Preference keys holding the raw JSON of the last network first-page response for each tab;
     * attentionCallback writes them only when fromcache is false.
     */
    public static final    String  LIST_CACHE_FRIEND   = "my_follow_list_friend_cache";
    public static final    String  LIST_CACHE_YIREN    = "my_follow_list_yiren_cache";
    private ListView               me_follow_list;
    /**
     * Shared list that both callbacks fill and the adapter displays; the first-page callback
     * clears it on success, load-more only appends.
     */
    private ArrayList<FollowUser>  data;
    private LoadMoreListViewContainer load_more;
    private EmptyLayout                 emptyLayout;
    private MeStarAdapter         mStarAdapter;
    private PtrClassicFrameLayout refresh_layout;

    public MeFollowListView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.me_follow_list);
        me_follow_list = (ListView) findViewById(R.id.me_follow_list);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        /** * 用于占位的 */
        LinearLayout temp_head = new LinearLayout(getContext());
        // Spacer row 5 dip high; addHeaderView with false keeps it unselectable, but it still
        // occupies list position 0.
        temp_head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PhoneUtil.dipToPixel(5f, getContext())));
        me_follow_list.addHeaderView(temp_head, null, false);
        /** 下拉刷新 **/
        refresh_layout.disableWhenHorizontalMove(true);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        // Empty text depends on the tab: the star string for the star tab, otherwise the friends
        // string.
        emptyLayout.setEmptyText(MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type) ? RT.getString(R.string.no_star) : RT.getString(R.string.no_friends));
        emptyLayout.setEmptyDrawable(R.drawable.ic_friend_empty);
        emptyLayout.setEmptyButtonShow(false);
        emptyLayout.setErrorButtonShow(true);
        emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                // The retry button goes straight to the network, skipping the cached replay that
                // refresh does.
                refreshOnline();
            }
        });
        // Loading stays visible until attentionCallback switches to content or to the empty/error
        // state.
        emptyLayout.showLoading();
        /** 绑定点击事件 **/
        me_follow_list.setOnItemClickListener(this);
        /** 监听事件 **/
        EventManager.ins().registListener(4100, event);
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        super.refresh();
        // The existing list is kept, so cached and network results land in the same object the
        // callbacks fill.
        if (data == null) {
            data = new ArrayList<>();
        }
        mStarAdapter = new MeStarAdapter();
        mStarAdapter.setOnItemButtonClickListener(this);
        // The adapter type mirrors the tab, e.g. a STAR parameter gives TYPE_STAR (1), anything
        // else TYPE_FRIEND (0).
        mStarAdapter.setType(MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type) ? TYPE_STAR : TYPE_FRIEND);
        mStarAdapter.setData(data);
        me_follow_list.setAdapter(mStarAdapter);
        /** 请求网络 **/
        if (MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type)) {
            // The cached JSON is fed synchronously to attentionCallback with errcode 200 and
            // fromcache true, so the list fills at once and the cache is not rewritten.
            String yirenStr = PreferenceHelper.ins().getShareData(LIST_CACHE_YIREN, false);
            if (!StringUtil.isEmpty(yirenStr)) {
                try {
                    JSONObject yirenJson = new JSONObject(yirenStr);
                    attentionCallback.onJsonResponse(yirenJson, 200, "", 0, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The network request for page 0 runs 500 ms later on a Handler bound to the calling
            // thread's looper; its response then replaces the cached rows.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    page_start = 0;
                    API_Attention.ins().get_attention(TAG, TYPE_STAR, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
                }
            }, 500);
        } else {
            String friendStr = PreferenceHelper.ins().getShareData(LIST_CACHE_FRIEND, false);
            if (!StringUtil.isEmpty(friendStr)) {
                try {
                    JSONObject yirenJson = new JSONObject(friendStr);
                    attentionCallback.onJsonResponse(yirenJson, 200, "", 0, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    page_start = 0;
                    API_Attention.ins().get_attention(TAG, TYPE_FRIEND, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
                }
            }, 500);

        }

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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.ins().removeListener(4100, event);
    }

    /**
     * 下拉刷新，检查是否可滚动
     */
    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // Tests the list itself rather than the content argument, so pull-down is allowed only
        // when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, me_follow_list, header);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Both branches restart at offset 0 and differ only in the type passed; the response
        // clears and refills data.
        if (MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type)) {
            page_start = 0;
            API_Attention.ins().get_attention(TAG, TYPE_STAR, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
        } else {
            page_start = 0;
            API_Attention.ins().get_attention(TAG, TYPE_FRIEND, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
        }

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
        if (MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type)) {
            // The next page starts after the rows already shown, e.g. 20 rows loaded gives a
            // request for offset 20 with PAGE_SIZE 20.
            page_start = mStarAdapter.getCount();
            API_Attention.ins().get_attention(TAG, TYPE_STAR, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallbackLoadMore);
        } else {
            page_start = mStarAdapter.getCount();
            API_Attention.ins().get_attention(TAG, TYPE_FRIEND, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallbackLoadMore);
        }

    }

    /**
     * 加载更多数据回调
     */
    JsonResponseCallback attentionCallbackLoadMore = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

            // On success each entry in data.list is appended and total is refreshed; on failure a
            // toast is shown and existing rows stay.
            if (200 == errcode && json != null) {
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    total = dataJson.optInt("num", 0);
                    JSONArray jdata = dataJson.optJSONArray("list");
                    if (jdata != null && jdata.length() > 0) {
                        for (int i = 0; i < jdata.length(); i++) {
                            FollowUser user = new FollowUser(jdata.optJSONObject(i));
                            data.add(user);
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }
            // Second argument is true only while rows are fewer than total, e.g. total 45: after
            // 40 rows true, after the third page brings 45 it becomes false.
            if (data.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            mStarAdapter.setData(data);
            mStarAdapter.notifyDataSetChanged();
            return false;
        }
    };

    /**
     * 获取我的关注列表回调
     */
    JsonResponseCallback attentionCallback  = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

            // Called first for every response, cached, network or failed, so the pull-down header
            // always closes.
            refresh_layout.refreshComplete();
            if (200 == errcode && json != null) {
                // The list is cleared only on success; a failed refresh keeps the rows already
                // shown.
                if (data != null) {
                    data.clear();
                } else {
                    data = new ArrayList<>();
                }
                // Only network responses are stored, as the raw JSON bytes under the current tab's
                // key; replayed cache is not written back.
                if (!fromcache) {
                    if (MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type)) {
                        PreferenceHelper.ins().storeShareData(LIST_CACHE_YIREN, json.toString().getBytes(), false);
                    } else {
                        PreferenceHelper.ins().storeShareData(LIST_CACHE_FRIEND, json.toString().getBytes(), false);
                    }
                }

                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    total = dataJson.optInt("num", 0);
                    JSONArray jdata = dataJson.optJSONArray("list");
                    if (jdata != null && jdata.length() > 0) {
                        for (int i = 0; i < jdata.length(); i++) {
                            FollowUser user = new FollowUser(jdata.optJSONObject(i));
                            data.add(user);
                        }
                    }
                }
            } else {
                DMG.showToast(errmsg);
            }
            mStarAdapter.setData(data);
            mStarAdapter.notifyDataSetChanged();
            // Same more-pages check as load-more, e.g. total 20 and 20 rows loaded stops further
            // loading.
            if (data.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            // Any rows show the list; zero rows show the empty or error state based on errcode, so
            // a failure with cached rows still shows content.
            if ((data != null) && (data.size() > 0)) {
                emptyLayout.showContent();
            } else {
                emptyLayout.showEmptyOrError(errcode);
            }
            return false;
        }
    };

    /**
     * 点击itme跳转个人主页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's header-wrapping adapter, so position includes the
        // spacer row; its getItem returns null for that header, which the null check skips.
        FollowUser followUser = (FollowUser) parent.getAdapter().getItem(position);
        if (followUser != null) {
            User user = followUser.formatToUser();
            // Entries here are users already followed, so the converted user is marked as followed
            // before opening the personal page.
            user.isFollow = true;
            ViewGT.gotoPersonalDynamicView(this.getController(), user);
        }
    }

    /**
     * Any list instance receiving 4100 rechecks its own emptiness, including the one that sent it.
     */
    EventListener event = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
            case 4100:
                updateUi();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 数据为空时填充文案及icon
     */
    private void updateUi() {
        // Only switches to the empty state when the adapter has no rows; it never switches back to
        // content.
        if (mStarAdapter != null && mStarAdapter.getCount() == 0) {
            emptyLayout.showEmpty();
        }
    }

    /**
     * Network-only first-page load used by the error button; the response goes through
     * attentionCallback as usual.
     */
    private void refreshOnline() {
        emptyLayout.showLoading();
        if (MeFollowView.TYPE_CHILD_STAR.equals(mViewParam.type)) {
            page_start = 0;
            API_Attention.ins().get_attention(TAG, TYPE_STAR, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
        } else {
            page_start = 0;
            API_Attention.ins().get_attention(TAG, TYPE_FRIEND, UserManager.ins().getUid(), page_start, PAGE_SIZE, attentionCallback);
        }
    }

    /**
     * 取关
     */
    @Override
    public void cancelFollow(final FollowUser user) {

        // Sends the current uid, the target uid and 1 to API_2.attention; rows change only after a
        // 200 response.
        API_2.ins().attention(TAG, UserManager.ins().getUid(), user.uid, 1, new JsonResponseCallback() {

            @Override
            public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

                if (200 == errcode) {
                    DMG.showToast("取消关注成功");
                    if (data != null) {
                        // List.remove(Object) drops the first element equal to user, then the
                        // adapter is redrawn before the 4100 broadcast.
                        data.remove(user);
                        mStarAdapter.notifyDataSetChanged();
                    }
                    EventManager.ins().sendEvent(4100, 0, 0, null);
                } else {
                    DMG.showToast(errmsg);
                }
                return false;
            }
        });
    }

    /**
     * 直播
     */
    @Override
    public void liveVideo(final FollowUser user) {
        if (user != null) {
            // Opens the video view with 3 and the entry's parameter; a null user does nothing.
            ViewGT.gotoVideoView(this.getController(), 3, user.parameter);
        }
    }
}

/*
 * Shows one user's page: a PersonDynamicHeadView as the list header above a paged list of that
 * user's posts, with pull-to-refresh and automatic load-more. init binds the views, takes the User
 * from mViewParam.data and registers for events 16385 and 20482. refresh, a pull-down and event
 * 16385 reload the first page through refreshCallback, while onLoadMore appends the next page
 * through moreCallback. Both callbacks fill the dynamicData list that the adapter shows, and the
 * server's total decides whether more pages remain.
 */
package com.lorraro.ui.view.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.DynamicAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.found.yulequan.DynamicDetailsView;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.loadmore.LoadMoreContainer;
import org.lorralix.ui.loadmore.LoadMoreHandler;
import org.lorralix.ui.loadmore.LoadMoreListViewContainer;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * 用户动态信息
 */
public class PersonDynamicView extends BaseView implements PtrHandler, LoadMoreHandler,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag passed with every request made here and by the header, and the key used to cancel them
     * in onDetachedFromWindow.
     */
    public static final String TAG = "PersonDynamicView";
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreListViewContainer load_more;
    private ListView lv_dynamic;
    private ArrayList<YlqDynamic> dynamicData;
    /**
     * Offset of the requested page: 0 for a reload, the adapter's current count for load-more.
     */
    private int page_start = 0;
    private static final int PAGE_SIZE = 20;
    private DynamicAdapter mAdapter;
    private ImageButton ib_back;
    private ImageButton ib_live;
    /**
     * Post count reported by the server in "num"; compared with dynamicData's size to decide
     * whether load-more stays active.
     */
    private int total = 0;
    /**
     * User whose posts are listed; set from the view parameter and replaced whenever event 20482
     * arrives.
     */
    private User user;
    private PersonDynamicHeadView headView;
    private LinearLayout ll_empty;

    public PersonDynamicView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.person_dynamic_view);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_live = (ImageButton) findViewById(R.id.ib_live);
        lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        // Inflating with a null parent runs the header's onFinishInflate right away, which shows
        // its loading dialog.
        headView = (PersonDynamicHeadView) LayoutInflater.from(getContext()).inflate(R.layout.person_dynamic_head_view,
                null);
        // The empty-state block sits inside the header, so it appears above the list area when
        // there are no posts.
        ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
        // Added as non-selectable, so taps on the header never reach onItemClick.
        lv_dynamic.addHeaderView(headView, null, false);
        lv_dynamic.setOnItemClickListener(this);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);
        // Footer kept hidden; with auto load-more on, reaching the end of the list calls
        // onLoadMore.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        ib_back.setOnClickListener(this);
        ib_live.setOnClickListener(this);

        if (mViewParam != null && mViewParam.data != null) {
            this.user = (User) mViewParam.data;
        }

        // Both listeners are removed in onDetachedFromWindow; 20482 is the event
        // PersonDynamicHeadView sends with the loaded user.
        EventManager.ins().registListener(16385, eventListener);
        EventManager.ins().registListener(20482, eventListener);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The list object survives repeated refreshes, while a new adapter is built and bound to
        // it each time.
        if (dynamicData == null) {
            dynamicData = new ArrayList<YlqDynamic>();
        }
        mAdapter = new DynamicAdapter();
        mAdapter.setType(2);
        mAdapter.setTag(TAG);
        mAdapter.setData(dynamicData);
        lv_dynamic.setAdapter(mAdapter);
        if (user != null) {
            // The live button is enabled only for a star user whose live_state is set.
            if (user.levelObj != null && user.levelObj.is_star && user.live_state) {
                ib_live.setEnabled(true);
            } else {
                ib_live.setEnabled(false);
            }
            // Header profile and first page are requested together; each response updates only its
            // own views.
            headView.refreshUserInfo(user.Uid);
            page_start = 0;
            API_Dyamic.ins().get_user_dynamic(TAG, user.Uid, UserManager.ins().getUid(), 1,
                    page_start, PAGE_SIZE, refreshCallback);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.ins().removeListener(16385, eventListener);
        EventManager.ins().removeListener(20482, eventListener);
        // Cancels pending requests tagged TAG, which includes the header's profile request.
        OkHttpProxy.getInstance().cancel(TAG);
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                // Reloads the first page of posts without refetching the header profile.
                case 16385:
                    if (user != null) {
                        page_start = 0;
                        API_Dyamic.ins().get_user_dynamic(TAG, user.Uid, UserManager.ins().getUid(),
                                1, page_start, PAGE_SIZE,
                                refreshCallback);
                    }
                    break;
                // Takes the user parsed by the header and recomputes the live button, so ib_live
                // follows the latest profile.
                case 20482:
                    if (dataobj != null) {
                        user = (User) dataobj;
                        if (user != null && user.levelObj != null && user.levelObj.is_star && user.live_state) {
                            ib_live.setEnabled(true);
                        } else {
                            ib_live.setEnabled(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    JsonResponseCallback refreshCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                boolean fromcache) {
            // Ends the pull animation for manual pulls and programmatic reloads alike.
            refresh_layout.refreshComplete();

            // A successful reload replaces the list contents; on failure the old contents stay and
            // total keeps its last value.
            if (json != null && errcode == 200) {
                if (dynamicData != null) {
                    dynamicData.clear();
                } else {
                    dynamicData = new ArrayList<YlqDynamic>();
                }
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
            if (mAdapter == null) {
                mAdapter = new DynamicAdapter();
            }
            mAdapter.setData(dynamicData);
            if (lv_dynamic.getAdapter() == null) {
                lv_dynamic.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Example: with total 45 and 20 posts loaded, load-more stays active; once the size
            // reaches 45 the footer reports no more data.
            if (dynamicData.size() < total) {
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }
            // The empty-state block shows whenever the list ends up with no posts, including after
            // a failed first load.
            if (dynamicData != null && dynamicData.size() > 0) {
                ll_empty.setVisibility(View.GONE);
            }
            else {
                ll_empty.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.ib_live:
                if (user != null) {
                    ViewGT.gotoVideoView(getController(), 3, user.parameter);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent's adapter accounts for the header row at position 0.
        YlqDynamic itemdata = (YlqDynamic) parent.getAdapter().getItem(position);
        if (itemdata != null) {
            ViewParam vp = new ViewParam();
            vp.data = itemdata;
            // The tapped post goes to DynamicDetailsView with index 0 when this view was opened as
            // "RECOMMEND_DYNAMIC", otherwise 1.
            if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
                vp.index = 0;
            } else {
                vp.index = 1;
            }
            getController().showView(DynamicDetailsView.class, vp);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull-down starts a refresh only when the list is already scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_dynamic, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Same reload as refresh, but it keeps the existing adapter.
        if (user != null) {
            headView.refreshUserInfo(user.Uid);
            page_start = 0;
            API_Dyamic.ins().get_user_dynamic(TAG, user.Uid, UserManager.ins().getUid(), 1,
                    page_start, PAGE_SIZE, refreshCallback);
        }
    }

    JsonResponseCallback moreCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                boolean fromcache) {

            // Unlike refreshCallback, this one appends without clearing and uses dynamicData and
            // mAdapter as refresh left them.
            refresh_layout.refreshComplete();

            if (json != null && errcode == 200) {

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
            // The same size-versus-total check as a reload decides whether another page can be
            // requested.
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

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The adapter's current count becomes the offset, so the next page starts after the posts
        // already held.
        page_start = mAdapter.getCount();
        API_Dyamic.ins().get_user_dynamic(TAG, user.Uid, UserManager.ins().getUid(), 1,
                page_start, PAGE_SIZE, moreCallback);
    }
}

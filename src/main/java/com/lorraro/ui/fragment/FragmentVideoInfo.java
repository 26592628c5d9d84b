/*
 * Shows one video's details in a list header, with a paged list of recommended videos under it
 * that supports pull-to-refresh and automatic load-more. showVideoInfo fills the header.
 * getFirstHotRecommand stores the video id and fetches page zero, while onLoadMore and
 * onRefreshBegin reuse that id through getHotRecommand. Each successful response updates curPage
 * and totalPage, then goes through a Handler that either replaces or appends to the shared items
 * list backing the adapter. initView runs from onViewCreated and must come before any header or
 * network update touches the views. The host activity must implement VideoCallBack, because
 * onAttach casts it.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.callback.VideoCallBack;
import com.lorraro.server.api.API_Index;
import com.lorraro.server.bean.vo.VideoInfoResult;
import com.lorraro.server.bean.vo.VideoRecommandInfoResult;
import com.lorraro.ui.adapter.AdapterDommandRecommandVideo;
import com.lorraro.video.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.ui.loadmore.LoadMoreContainer;
import org.lorralix.ui.loadmore.LoadMoreHandler;
import org.lorralix.ui.loadmore.LoadMoreListViewContainer;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.util.DMG;
import org.lorralix.util.TimeUtil;

public class FragmentVideoInfo extends Fragment implements View.OnClickListener, LoadMoreHandler, PtrHandler {
    /**
     * Used both to tag API requests and, in onDestroy, to cancel them.
     */
    private static final String TAG = "FragmentVideoInfo";
    private AdapterDommandRecommandVideo adapter = null;
    /**
     * The same list instance is handed to the adapter, so the handler changes it in place and then
     * notifies the adapter.
     */
    private List<VideoRecommandInfoResult.Item> items = null;
    /**
     * Inflated in onCreateView; initView looks up all header widgets inside it rather than in the
     * fragment's root view.
     */
    View headerView = null;
    private TextView tvTitle;
    private TextView tvPlayNumber;
    private TextView tvVideoHot;
    private TextView tvHoldTime;
    private TextView tvVideoInfo;
    private ImageView iv_open_more;
    private LoadMoreListViewContainer load_more;
    private ListView lvHotRecommand;
    private PtrClassicFrameLayout refresh_layout;
    /**
     * Last item passed to showVideoInfo; onClick reads its description to decide whether the
     * expand arrow works.
     */
    VideoInfoResult.Item item;
    private VideoCallBack callback;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests started under TAG, so none of them are left running for this destroyed
        // fragment.
        OkHttpProxy.cancel(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because initView attaches it to the list as a header row.
        headerView = inflater.inflate(R.layout.fragment_live_info_header_layout, null);
        return inflater.inflate(R.layout.fragment_live_info_layout, null);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        tvPlayNumber = (TextView) headerView.findViewById(R.id.tvPlayNumber);
        tvVideoHot = (TextView) headerView.findViewById(R.id.tvVideoHot);
        tvHoldTime = (TextView) headerView.findViewById(R.id.tvHoldTime);
        tvVideoInfo = (TextView) headerView.findViewById(R.id.tvVideoInfo);

        iv_open_more = (ImageView) headerView.findViewById(R.id.iv_open_more);
        iv_open_more.setOnClickListener(this);
        refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
        lvHotRecommand = (ListView) view.findViewById(R.id.lvHotRecommand);
        lvHotRecommand.setFocusable(false);
        // Added before setAdapter, the order older ListView versions require for header views.
        lvHotRecommand.addHeaderView(headerView);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);
        // load more container
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        items = new ArrayList<VideoRecommandInfoResult.Item>();
        // Taps on a recommended video pass the clicked id on to the host activity's VideoCallBack.
        adapter = new AdapterDommandRecommandVideo(getActivity(), new FragmentRelevant.AdapterCallBackListener() {
            @Override
            public void processVideo(int videoId) {
                if (callback != null) {
                    callback.processVideo(videoId);
                }
            }
        });
        adapter.setList(items);
        lvHotRecommand.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (VideoCallBack) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_open_more:
                // The toggle only acts when a description exists; otherwise showVideoInfo has set
                // the disabled icon and the tap does nothing.
                if (item != null && !TextUtils.isEmpty(item.getDes())) {
                    if (tvVideoInfo.getVisibility() == View.VISIBLE) {
                        tvVideoInfo.setVisibility(View.GONE);
                        iv_open_more.setImageResource(R.drawable.ic_open);
                    } else {
                        tvVideoInfo.setVisibility(View.VISIBLE);
                        iv_open_more.setImageResource(R.drawable.ic_close);
                    }
                }
                break;
        }
    }

    private String videoId;

    /**
     * Keeps the id for later refresh and load-more calls, and restarts at page 0, which means
     * offset 0 and limit 10.
     */
    public void getFirstHotRecommand(String videoId) {
        this.videoId = videoId;
        curPage = 0;
        getHotRecommand(videoId, curPage * perPageNumber, perPageNumber, state_refesh);
    }

    /**
     * Does nothing when videoId is empty; offset is the number of items to skip, for example 10
     * for the second page.
     */
    public void getHotRecommand(String videoId, int offset, final int limit, final int state) {
        if (!TextUtils.isEmpty(videoId)) {
            API_Index.ins().getHotIntroduction(TAG, videoId, offset, limit, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
                    // Called on every response, including load-more and failures, so a pull-down
                    // header is never left open.
                    refresh_layout.refreshComplete();
                    if (json != null) {
                        VideoRecommandInfoResult result = JSON.parseObject(json, VideoRecommandInfoResult.class);
                        if (200 == result.getStatus()) {
                            if (FragmentVideoInfo.this.state_refesh == state) {
                                // totalPage is the item count divided by the page size, rounded
                                // up: num 25 gives 2 + 1 = 3 pages, and num 20 gives exactly 2.
                                if (result.getData().getNum() % perPageNumber == 0) {
                                    totalPage = result.getData().getNum() / perPageNumber;
                                } else {
                                    totalPage = result.getData().getNum() / perPageNumber + 1;
                                }
                                // A total below one full page means there is nothing more to load.
                                if (result.getData().getNum() < perPageNumber) {
                                    // 设置加载完毕,显示底部已加载所有~
                                    load_more.loadMoreFinish(false, false);
                                } else {
                                    load_more.loadMoreFinish(false, true);
                                }
                            } else if (FragmentVideoInfo.this.state_loadMore == state) {
                                // curPage moves forward only on a successful load-more response,
                                // so a failed request retries the same page. Example: after a
                                // refresh curPage is 0, the request uses offset 10, and on success
                                // curPage becomes 1. With num 20, 20 <= 20 ends paging; with num
                                // 25 more remains.
                                curPage++;
                                if (result.getData().getNum() <= (curPage + 1) * perPageNumber) {
                                    load_more.loadMoreFinish(false, false);
                                } else {
                                    // 停止加载更多
                                    load_more.loadMoreFinish(false, true);
                                }
                            }
                            // The list is handed to the Handler instead of being applied here, so
                            // the change to items and the adapter notification run on the
                            // handler's thread.
                            showResult(state, result.getData().getList());
                        } else {
                            // A status other than 200 shows the server's info text, and the list
                            // stays unchanged.
                            DMG.showToast(result.getInfo());
                        }
                    } else {
                        if (!TextUtils.isEmpty(errmsg)) {
                            DMG.showToast(errmsg);
                        }
                    }
                    return false;
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 16 replaces the whole list (refresh); 17 appends a page (load more).
                case 16: {
                    List<VideoRecommandInfoResult.Item> data = (ArrayList<VideoRecommandInfoResult.Item>) msg.obj;
                    items.clear();
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                break;
                case 17: {
                    List<VideoRecommandInfoResult.Item> datas = (ArrayList<VideoRecommandInfoResult.Item>) msg.obj;
                    items.addAll(datas);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    private void showResult(int state, List<VideoRecommandInfoResult.Item> result) {

        Message msg = Message.obtain();
        // Any other state leaves what at 0, which handleMessage ignores.
        if (state == state_refesh) {
            msg.what = 16;
        } else if (state == state_loadMore) {
            msg.what = 17;
        }
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * A null item is ignored. Each text field is set only when its value is non-empty, so a
     * missing field keeps the previous video's text, except the description, which is cleared
     * first.
     */
    public void showVideoInfo(VideoInfoResult.Item item) {
        if (item != null) {
            this.item = item;
            if (!TextUtils.isEmpty(item.getTitle())) {
                tvTitle.setText(item.getTitle());
            }
            if (!TextUtils.isEmpty(item.getPv())) {
                tvPlayNumber.setText(item.getPv());
            }
            if (!TextUtils.isEmpty(item.getAttention_rate())) {
                tvVideoHot.setText(item.getAttention_rate());
            }
            if (!TextUtils.isEmpty(item.getStime())) {
                Date date = new Date();
                // stime holds seconds since the epoch; multiplying by 1000 gives the milliseconds
                // that Date expects, for example 1700000000 becomes 1700000000000.
                date.setTime(Long.parseLong(item.getStime()) * 1000);
                String videoTime = "";
                try {
                    // If formatting throws, videoTime stays empty and the time field is blanked.
                    videoTime = TimeUtil.toStrDateFromUtilDateByFormat(date, "yyyy-MM-dd HH:mm");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvHoldTime.setText(videoTime);
            }
            // Cleared first so a video without a description does not show the previous one.
            tvVideoInfo.setText("");
            if (!TextUtils.isEmpty(item.getDes())) {
                iv_open_more.setImageResource(R.drawable.ic_open);
                tvVideoInfo.setText(item.getDes());
            } else {
                iv_open_more.setImageResource(R.drawable.ic_open_unabled);
            }
        }
    }


    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page index, curPage + 1, must stay below totalPage. With totalPage 3 and
        // curPage 2 the test is 3 < 3, which is false, so the user sees a toast and paging is
        // marked finished.
        if (curPage + 1 < totalPage) {
            getHotRecommand(videoId, (curPage + 1) * perPageNumber, perPageNumber, state_loadMore);
        } else {
            DMG.showToast("已经没有更多数据了!");
            // 设置加载完毕,显示底部已加载所有~
            load_more.loadMoreFinish(false, false);
        }
    }

    /**
     * Set only by refresh responses and read by onLoadMore.
     */
    private int totalPage = 0;
    /**
     * Zero-based index of the last page loaded.
     */
    private int curPage = 0;
    private int perPageNumber = 10;
    /**
     * Passed as getHotRecommand's state argument to choose between replacing and appending the
     * list.
     */
    public int state_refesh = 0;
    public int state_loadMore = 1;

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // With no video loaded yet there is nothing to fetch, so the pull-down header is closed at
        // once.
        if (TextUtils.isEmpty(videoId)) {
            refresh_layout.refreshComplete();
            return;
        }
        getFirstHotRecommand(videoId);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when the recommendation list, not the passed content view, can
        // scroll no further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvHotRecommand, header);
    }
}

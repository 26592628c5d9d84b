/*
 * Shows the viewers of a live room in a pull-to-refresh list that fetches more pages as the user
 * scrolls. setLiveInfo must run after the view is created: it stores the room id and online count,
 * derives the page count and fetches a page. Each response is parsed in the request callback and
 * passed through a Handler, which replaces the shared audienceList on refresh or appends to it on
 * load more, then updates the footer. The page field is moved by onRefreshBegin, onLoadMore and
 * the load-more failure path.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.vo.LiveAudienceReslut;
import com.lorraro.server.bean.vo.LiveAudienceReslut.LiveAudience;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.AdapterLiveAudience;
import com.lorraro.video.R;

import java.util.ArrayList;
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

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentLiveAudience extends Fragment implements
		PtrHandler, LoadMoreHandler {
	// Tag given to this fragment's viewer requests so onDestroy can cancel them together.
	public static final String TAG = "FragmentLiveAudience";

	private ListView xlvAduience;
	private List<LiveAudience> audienceList = null;
	private AdapterLiveAudience audienceAdapter;
	private PtrClassicFrameLayout refresh_layout;

	private String roomId;
	private int onlineNumber;
	// One-based number of the last page requested; onRefreshBegin resets it to 1 and onLoadMore
	// advances it.
	private int page = 1;
	private int perpage = 10;
	

	private LoadMoreListViewContainer load_more;

	private int totalPage;
	// Mode flags carried through getLiveAudience: 0 replaces the list, 1 appends to it.
	public int state_refesh = 0;
	public int state_loadMore = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_audience_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initview(view);
	}

	public void initview(View view) {

		refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
		load_more = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
		audienceAdapter = new AdapterLiveAudience(getActivity());
		xlvAduience = (ListView) view.findViewById(R.id.xlvAduience);

		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);

		load_more.useDefaultFooter(8);
		load_more.setAutoLoadMore(true);
		load_more.setLoadMoreHandler(this);

		// The list is handed to the adapter once here and afterwards only changed in place.
		audienceList = new ArrayList<LiveAudience>();
		audienceAdapter.setList(audienceList);
		xlvAduience.setAdapter(audienceAdapter);
	}

	public void setLiveInfo(String roomId, int onLineNumber) {
		this.roomId = roomId;
		this.onlineNumber = onLineNumber;
		// Ceiling division: 25 viewers at 10 per page give 25 / 10 + 1 = 3 pages, while 20 give
		// exactly 2.
		if (onlineNumber % perpage == 0) {
			totalPage = onlineNumber / perpage;
		} else {
			totalPage = onlineNumber / perpage + 1;
		}
		getLiveAudience(roomId, page, perpage, state_refesh, onLineNumber);
	}

	public void getLiveAudience(String roomId, int page, int perpage, final int state, final int onLineNumber) {
		String uid = "";
		if (UserManager.ins().isLogin()) {
			uid = String.valueOf(UserManager.ins().getUid());
		}
		API_2.ins().viewerlist(TAG, uid, roomId, page, perpage, onLineNumber,
				new StringResponseCallback() {
					@Override
					public boolean onPreRequest() {
						return false;
					}

					@Override
					public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
						// The refresh header is released on every response, success or not, before
						// any parsing.
						refresh_layout.refreshComplete();
						boolean handled = false;
						// Both the transport code and the body's own status must be 200; a 200
						// transport with another status shows no toast.
						if (errcode == 200 && json != null) {
							LiveAudienceReslut result = JSON.parseObject(json, LiveAudienceReslut.class);
							if (200 == result.getStatus()) {
								refreshView(state, result);
								handled = true;
							}
						} else if (!TextUtils.isEmpty(errmsg)) {
							DMG.showToast(errmsg);
						}
						if (!handled && state == state_loadMore) {
							// Step back so the same page is requested again, and release the footer.
							FragmentLiveAudience.this.page--;
							load_more.loadMoreFinish(false, true);
						}
						return false;
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpProxy.cancel(TAG);
	}

	public void refreshView(int state, LiveAudienceReslut reslut) {

		// The result travels to the Handler as msg.obj; any state other than the two flags leaves
		// what at 0, which the Handler ignores.
		Message msg = Message.obtain();
		if (state == state_refesh) {
			msg.what = 16;
		} else if (state == state_loadMore) {
			msg.what = 17;
		}
		msg.obj = reslut;
		handler.sendMessage(msg);
	}


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				LiveAudienceReslut reslut = (LiveAudienceReslut) msg.obj;
				List<LiveAudience> data = reslut.getData().getList();
				audienceList.clear();
				audienceList.addAll(data);
				audienceAdapter.notifyDataSetChanged();
				// The footer keeps offering more while the page returned holds fewer items than
				// the online count, so 10 items with 25 online leave it open.
				if (data.size() < onlineNumber) {
					load_more.loadMoreFinish(false, true);
				} else {
					load_more.loadMoreFinish(false, false);
				}
				break;
			case 17:
				LiveAudienceReslut r = (LiveAudienceReslut) msg.obj;
				List<LiveAudience> datas = r.getData().getList();
				audienceList.addAll(datas);
				audienceAdapter.notifyDataSetChanged();
				if (datas.size() < onlineNumber) {
					load_more.loadMoreFinish(false, true);
				} else {
					load_more.loadMoreFinish(false, false);
				}
				break;
			}
		};
	};

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refresh may start only when the list itself is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, xlvAduience, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		this.page = 1;
		getLiveAudience(roomId, page, perpage, state_refesh, onlineNumber);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// With 3 pages, calls made on pages 1 and 2 fetch pages 2 and 3; on page 3 the last-page
		// toast is shown and the footer is told nothing remains.
		if (page < totalPage) {
			++page;
			getLiveAudience(roomId, page, perpage, state_loadMore, onlineNumber);
		} else {
			DMG.showToast("已经到最后一页了!");
			load_more.loadMoreFinish(false, false);
		}
	}

}

/*
 * Lists videos related to a type id in a pull-to-refresh list that pages by offset as the user
 * scrolls, and relays video ids reported by the adapter to the host activity. The host calls
 * getFirstPageRelevantVideos with the id; that call and every later refresh or load more go
 * through getRelevantVideo. Its callback updates the page counters and the footer, then passes the
 * items through a Handler that replaces or appends to listItems. curPage, totalPage and typeId are
 * shared between that callback and onLoadMore, and curPage only advances once a load-more page
 * arrives.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lorraro.callback.VideoCallBack;
import com.lorraro.server.api.API_1;
import com.lorraro.server.bean.vo.VideoRecommandInfoResult;
import com.lorraro.server.bean.vo.VideoRecommandInfoResult.Item;
import com.lorraro.ui.adapter.AdapterDommandRecommandVideo;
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

public class FragmentRelevant extends FragmentBase implements PtrHandler,
		LoadMoreHandler {
	/**
	 * Tag given to this fragment's requests so onDestroy can cancel them together.
	 */
	public static final String TAG = "FragmentRelevant";

	// 回调接口
	private VideoCallBack callback;
	ListView xlvRelevantVedio;

	AdapterDommandRecommandVideo adapter;
	/**
	 * Backing list handed to the adapter in onViewCreated; the Handler clears and refills it in
	 * place.
	 */
	List<Item> listItems = null;
	//下拉刷新视图
	private PtrClassicFrameLayout refresh_layout;
	// 上拉加载更多
	private LoadMoreListViewContainer load_more;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				// What 16 replaces the shown items with the first page; 17 appends the next page.
				List<VideoRecommandInfoResult.Item> data = (List<Item>) msg.obj;
				listItems.clear();
				listItems.addAll(data);
				adapter.notifyDataSetChanged();
				break;
			case 17:
				List<VideoRecommandInfoResult.Item> datas = (List<Item>) msg.obj;
				listItems.addAll(datas);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Page count derived from the first-page response; it stays 0 until one arrives, so before
	 * that onLoadMore only toasts and finishes the footer.
	 */
	private int totalPage = 0;
	/**
	 * Zero-based index of the last page received, so the next offset is (curPage + 1) *
	 * perPageNumber.
	 */
	private int curPage = 0;
	private int perPageNumber = 10;

	public int state_refesh = 0;
	public int state_loadMore = 1;
	/**
	 * Empty until getFirstPageRelevantVideos sets it; while empty, a refresh ends at once and no
	 * request is sent.
	 */
	String typeId = "";

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpProxy.cancel(TAG);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_fra_member, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		xlvRelevantVedio = (ListView) view.findViewById(R.id.xlvRelevantVedio);
		refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
		load_more = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);
		// ----------加载更多------------
		load_more.useDefaultFooter(8);
		load_more.setAutoLoadMore(true);
		load_more.setLoadMoreHandler(this);
		listItems = new ArrayList<VideoRecommandInfoResult.Item>();
		adapter = new AdapterDommandRecommandVideo(getActivity(),
				new AdapterCallBackListener() {
					@Override
					public void processVideo(int videoId) {
						// 回调方法
						if (callback != null) {
							// Passes the id on to the host activity stored in onAttach.
							callback.processVideo(videoId);
						}
					}
				});
		adapter.setList(listItems);
		xlvRelevantVedio.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement VideoCallBack, or this cast throws ClassCastException
		// during attach.
		callback = (VideoCallBack) activity;
	}

	public void showRelevantVedios(int state, List<Item> items) {
		// For any state other than the two flags, what stays 0 and the Handler ignores the
		// message.
		Message msgRecommand = Message.obtain();

		if (state == state_refesh) {
			msgRecommand.what = 16;
		} else if (state == state_loadMore) {
			msgRecommand.what = 17;
		}

		msgRecommand.obj = items;
		handler.sendMessage(msgRecommand);
	}

	public void getFirstPageRelevantVideos(String id) {
		typeId = id;
		// A refresh always starts again from offset 0, dropping earlier paging.
		curPage = 0;
		getRelevantVideo(id, curPage * perPageNumber, perPageNumber,
				state_refesh);
	}

	public void getRelevantVideo(String typeId, int offset, int limit,
			final int state) {
		// An empty id sends no request, so onRefreshBegin completes the refresh header itself; a
		// non-numeric id throws NumberFormatException.
		if (!TextUtils.isEmpty(typeId)) {
			API_1.ins().relations_video(TAG, Integer.valueOf(typeId), offset,
					limit, new StringResponseCallback() {
						@Override
						public boolean onPreRequest() {
							return false;
						}

						@Override
						public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
							refresh_layout.refreshComplete();
							if (json != null) {
								VideoRecommandInfoResult result = JSON
										.parseObject(json,
												VideoRecommandInfoResult.class);
								if (200 == result.getStatus()) {
									if (state_refesh == state) {
										// Ceiling division of the reported count: 23 gives 23 / 10
										// + 1 = 3 pages, and 20 gives 2.
										if (result.getData().getNum()
												% perPageNumber == 0) {
											totalPage = (result.getData()
													.getNum())
													/ perPageNumber;
										} else {
											totalPage = (result.getData()
													.getNum())
													/ perPageNumber + 1;
										}
										// A total below one full page closes the footer; 15 items
										// keep it open.
										if (result.getData().getNum() < perPageNumber) {
											load_more.loadMoreFinish(false,
													false);
										} else {
											load_more.loadMoreFinish(false, true);
										}
									} else if (state_loadMore == state) {
										// curPage advances only on success, so a failed load more
										// asks for the same offset again.
										curPage = curPage + 1;
										// Checks whether the pages received now cover the count:
										// with 15 items, the first load more makes curPage 1, and
										// 15 <= 20 closes the footer.
										if (result.getData().getNum() <= (curPage + 1)
												* perPageNumber) {
											load_more.loadMoreFinish(false,
													false);
										} else {
											load_more.loadMoreFinish(false, true);
										}
									}
									// Items are shown only for a 200 status, and only after the
									// footer state is set.
									showRelevantVedios(state, result.getData()
											.getList());
								} else {
									// On a non-200 status, a load more leaves the footer open for
									// another try, and the server's info is toasted.
									if (state_loadMore == state) {
										load_more.loadMoreFinish(false, true);
									}
									DMG.showToast(result.getInfo());
								}
							} else {
								// With no body, the footer is released the same way and the
								// transport error is toasted when present.
								if (state_loadMore == state) {
									load_more.loadMoreFinish(false, true);
								}
								if (!TextUtils.isEmpty(errmsg)) {
									DMG.showToast(errmsg);
								}
							}
							return false;
						}
					});
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Pull-down is allowed only when the list is at its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, xlvRelevantVedio,
				header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (TextUtils.isEmpty(typeId)) {
			refresh_layout.refreshComplete();
			return;
		}
		getFirstPageRelevantVideos(typeId);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// With 23 items (3 pages), offsets 10 and 20 are fetched; after that curPage is 2 and the
		// footer reports that all is loaded.
		if (curPage + 1 < totalPage) {
			getRelevantVideo(typeId, (curPage + 1) * perPageNumber,
					perPageNumber, state_loadMore);
		} else {
			DMG.showToast("已经没有更多数据了!");
			load_more.loadMoreFinish(false, false);
		}
	}

	// 接口回掉
	public interface AdapterCallBackListener {
		/**
		 * Called by the adapter with a video id; the fragment's implementation relays it to the
		 * host.
		 */
		void processVideo(int videoId);
	}
}

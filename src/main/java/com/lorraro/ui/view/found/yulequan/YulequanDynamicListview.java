/*
 * Shows a pull-to-refresh, auto-paging list of dynamic entries: the recommended feed when
 * mViewParam.type is "RECOMMEND_DYNAMIC", otherwise a follow feed. refresh() first replays the
 * last stored JSON response through callback, then fetches the first page of PAGE_SIZE entries 500
 * ms later. callback replaces dynamicData and stores fresh responses, while callback_loadmore
 * appends the page that starts at the adapter's current count. Both callbacks compare the list
 * size with the server's "num" total to decide whether the footer keeps loading. The shared
 * listener el is registered in init() and removed on detach, and it updates follow state or
 * reloads page 0 when events arrive.
 */
package com.lorraro.ui.view.found.yulequan;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.DynamicAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.Network;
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
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class YulequanDynamicListview extends BaseView implements PtrHandler, LoadMoreHandler, AdapterView.OnItemClickListener {

	public static final String TAG = "YulequanDynamicListview";

	/**
	 * SharedPreference keys under which the last fresh response of each feed is kept as JSON text,
	 * one key per feed type.
	 */
	public static final String LIST_CACHE_RECOMMEND = "dynamic_list_recommend";
	public static final String LIST_CACHE_FOLLOW = "dynamic_list_follow";

	private ListView lv_dynamic;

	private DynamicAdapter mAdapter;
	private PtrClassicFrameLayout refresh_layout;
	private LoadMoreListViewContainer load_more;

	private ArrayList<YlqDynamic> dynamicData;

	private EmptyLayout emptyLayout;

	/**
	 * Offset of the first entry requested. It is reset to 0 for every full reload and set to the
	 * adapter's count before each load-more request.
	 */
	int page_start = 0;
	/**
	 * Entry count reported by the server in the "num" field of the latest response, used to decide
	 * whether more pages exist.
	 */
	private int toatal = 0;
	private static final int PAGE_SIZE = 20;

	public YulequanDynamicListview(Context context) {
		super(context);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void init() {
		super.init();

		// init() only builds views and listeners and leaves the status layout in its loading
		// state; data is first requested by refresh().
		setContentView(R.layout.yulequan_dynamic_listview);
		lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
		refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		load_more = (LoadMoreListViewContainer) findViewById(R.id.load_more);
		lv_dynamic.setOnItemClickListener(this);
		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);
		// The built-in load-more footer starts with visibility GONE, and auto load-more asks
		// onLoadMore for the next page when the list reaches its end.
		load_more.useDefaultFooter(View.GONE);
		load_more.setAutoLoadMore(true);
		load_more.setLoadMoreHandler(this);
		// EmptyLayout wraps refresh_layout and switches between loading, empty, error and content
		// states for it.
		emptyLayout = new EmptyLayout(getContext(), refresh_layout);
		emptyLayout.setErrorButtonShow(true);
		emptyLayout.setEmptyButtonShow(false);
		// The empty button is made visible only in refresh()'s not-logged-in case, so a tap there
		// either retries the follow feed if the user has since logged in or opens the login view
		// again.
		emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
					emptyLayout.setEmptyText(RT.getString(R.string.yule_yiren_no_dynamic));
					emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
					emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
					emptyLayout.showLoading();
					page_start = 0;
					API_Dyamic.ins().get_recommend_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
				} else {
					if (UserManager.ins().isLogin()) {
						emptyLayout.setEmptyText(RT.getString(R.string.yule_friend_no_dynamic));
						emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
						emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
						emptyLayout.showLoading();
						page_start = 0;
						API_Dyamic.ins().get_follow_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
					} else {
						ViewGT.gotoLogin(getController());
					}
				}

			}
		});
		// Same handling as the empty button, used from the error state, for example after
		// refresh() finds no network.
		emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
					emptyLayout.setEmptyText(RT.getString(R.string.yule_yiren_no_dynamic));
					emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
					emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
					emptyLayout.showLoading();
					page_start = 0;
					API_Dyamic.ins().get_recommend_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
				} else {
					if (UserManager.ins().isLogin()) {
						emptyLayout.setEmptyText(RT.getString(R.string.yule_friend_no_dynamic));
						emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
						emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
						emptyLayout.showLoading();
						page_start = 0;
						API_Dyamic.ins().get_follow_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
					} else {
						ViewGT.gotoLogin(getController());
					}
				}
			}
		});
		emptyLayout.showLoading();
		
		//注册事件监听
		EventManager.ins().registListener(20481, el);
		EventManager.ins().registListener(4097, el);
		EventManager.ins().registListener(4098, el);
		EventManager.ins().registListener(16385, el);
	
	}

	
	
	@Override
	public void refresh() {
		super.refresh();
		// dynamicData is kept across refresh() calls, while a new adapter is built each time and
		// bound to that same list.
		if (dynamicData == null) {
			dynamicData = new ArrayList<YlqDynamic>();
		}
		mAdapter = new DynamicAdapter();
		mAdapter.setTag(TAG);
		mAdapter.setData(dynamicData);
		lv_dynamic.setAdapter(mAdapter);

		// 如果是显示推荐动态
		if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
			mAdapter.setType(0);
			emptyLayout.setEmptyText(RT.getString(R.string.yule_yiren_no_dynamic));
			emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
			emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
			// 显示缓存的推荐动态数据
			String recommendCache = PreferenceHelper.ins().getShareData(LIST_CACHE_RECOMMEND, false);
			if (!StringUtil.isEmpty(recommendCache)) {
				try {
					JSONObject recommendJson = new JSONObject(recommendCache);
					callback.onJsonResponse(recommendJson, 200, "", 0, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			// The network request follows 500 ms after the cached list is drawn; its response
			// clears and replaces the cached entries.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					page_start = 0;
					API_Dyamic.ins().get_recommend_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
				}
			}, 500);
			// 显示关注动态
		} else {
			mAdapter.setType(1);
			// 如果当前网络不可用 则显示错误布局
			if (Network.getNetworkState() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
				emptyLayout.showError();
			} else {
				// 如果用户已经登录
				if (UserManager.ins().isLogin()) {
					emptyLayout.setEmptyText(RT.getString(R.string.yule_friend_no_dynamic));
					emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
					emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
					// 显示缓存的关注动态数据 然后刷新加载
					String followCache = PreferenceHelper.ins().getShareData(LIST_CACHE_FOLLOW, false);
					if (!StringUtil.isEmpty(followCache)) {
						try {
							JSONObject followJson = new JSONObject(followCache);
							callback.onJsonResponse(followJson, 200, "", 0, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					new Handler().postDelayed(new Runnable() {
						public void run() {
							page_start = 0;
							API_Dyamic.ins().get_follow_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
						}
					}, 500);
					// 如果用户未登录 则显示登录提示
				} else {
					emptyLayout.setEmptyText(RT.getString(R.string.yule_no_login_desc));
					emptyLayout.setEmptyButtonText(RT.getString(R.string.yule_goto_login));
					// Passing 0 leaves the login prompt without a picture, unlike the other empty
					// states.
					emptyLayout.setEmptyDrawable(0);
					emptyLayout.setEmptyButtonShow(true);
					emptyLayout.showEmpty();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the four registrations made in init(), so events no longer reach this view once
		// it leaves the window.
		EventManager.ins().removeListener(20481, el);
		EventManager.ins().removeListener(4097, el);
		EventManager.ins().removeListener(4098, el);
		EventManager.ins().removeListener(16385, el);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The item is read through the parent's adapter so the position matches the list as shown;
		// a null item is ignored.
		YlqDynamic itemdata = (YlqDynamic)parent.getAdapter().getItem(position);
		if(itemdata != null){
			ViewParam vp = new ViewParam();
			vp.data = itemdata;
			// 0 为推荐动态的类型  1为关注的动态的类型
			
			if("RECOMMEND_DYNAMIC".equals(mViewParam.type)){
				vp.index = 0;
			}else{
				vp.index = 1;
			}
			
			// The details view gets the tapped entry and an index of 0 for the recommended feed or
			// 1 otherwise.
			getController().showView(DynamicDetailsView.class, vp);
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// 如果是显示推荐动态
		if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
			// Using the count as the offset makes the next page follow on directly: with 20
			// entries shown, the request starts at 20.
			page_start = mAdapter.getCount();
			API_Dyamic.ins().get_recommend_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback_loadmore);
			// 显示关注动态
		} else {
			// 如果用户已经登录
			if (UserManager.ins().isLogin()) {
				page_start = mAdapter.getCount();
				API_Dyamic.ins().get_follow_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback_loadmore);
			}
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Tests lv_dynamic instead of the content view passed in, so a pull starts only when the
		// list itself can be pulled down.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_dynamic, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		refreshDataonLine();
	}

	JsonResponseCallback callback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

			// Called on every response, cached ones included, so the pull-to-refresh header always
			// closes.
			refresh_layout.refreshComplete();

			// A successful response replaces the whole list; a failed one shows errmsg as a toast
			// and keeps the current entries.
			if (json != null && errcode == 200) {
				if (dynamicData != null) {
					dynamicData.clear();
				} else {
					dynamicData = new ArrayList<YlqDynamic>();
				}
				if (!fromcache) {
					// 如果是推荐动态 则存储推荐动态
					if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
						PreferenceHelper.ins().storeShareData(LIST_CACHE_RECOMMEND, json.toString().getBytes(), false);
						// 如果是关注动态 则存储关注动态
					} else {
						PreferenceHelper.ins().storeShareData(LIST_CACHE_FOLLOW, json.toString().getBytes(), false);
					}
				}
				// "num" defaults to 0, so a response without it makes the size check below report
				// no further pages.
				toatal = json.optInt("num", 0);
				JSONArray j_data = json.optJSONArray("data");
				if (j_data != null) {
					for (int i = 0; i < j_data.length(); i++) {
						JSONObject jo = j_data.optJSONObject(i);
						if (jo != null) {
							YlqDynamic dynamic = YlqDynamic.parseJson(jo);
							dynamicData.add(dynamic);
							// 如果是我的关注的话 修改动态数据 正确显示关注状态
							if("MY_FOLLOW_DYNAMIC".equals(mViewParam.type)){
								if(dynamic != null && dynamic.author != null){
									dynamic.author.isFollow = true;
								}
							}
						}
					}

				}
			} else {
				DMG.showToast(errmsg);
			}

			// This callback can run before refresh() has built an adapter, so one is created here
			// when needed.
			if (mAdapter == null) {
				mAdapter = new DynamicAdapter();
			}

			mAdapter.setData(dynamicData);

			if (lv_dynamic.getAdapter() == null) {
				lv_dynamic.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

			// With num 45, the first page of 20 gives 20 < 45 and keeps load-more on. After two
			// more pages the size is 45, which is not below 45, so loading stops.
			if (dynamicData.size() < toatal) {
				load_more.loadMoreFinish(false, true);
			} else {
				load_more.loadMoreFinish(false, false);
			}
			if (dynamicData != null && dynamicData.size() > 0) {
				emptyLayout.showContent();
			} else {
				// When no entries are left, the response code is passed on so EmptyLayout can
				// choose the state to show.
				emptyLayout.showEmptyOrError(errcode);
			}
			return false;
		}
	};

	/**
	 * This callback appends to dynamicData instead of clearing it. The load-more footer is updated
	 * on every response, so a failed page can be asked for again.
	 */
	JsonResponseCallback callback_loadmore = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

			if (json != null && errcode == 200) {
				// A failed page adds nothing, but the size check below still runs against the last
				// known total.
				toatal = json.optInt("num", 0);
				JSONArray j_data = json.optJSONArray("data");
				if (j_data != null) {
					for (int i = 0; i < j_data.length(); i++) {
						JSONObject jo = j_data.optJSONObject(i);
						if (jo != null) {
							YlqDynamic dynamic = YlqDynamic.parseJson(jo);
							dynamicData.add(dynamic);
							if("MY_FOLLOW_DYNAMIC".equals(mViewParam.type)){
								if(dynamic != null && dynamic.author != null){
									dynamic.author.isFollow = true;
								}
							}
						}
					}
				}
			}

			// Works the same way as in callback: for example, 40 entries with a total of 45 keeps
			// the footer loading.
			if (dynamicData.size() < toatal) {
				load_more.loadMoreFinish(false, true);
			} else {
				load_more.loadMoreFinish(false, false);
			}
			mAdapter.setData(dynamicData);
			mAdapter.notifyDataSetChanged();
			return false;
		}
	};

	/**
	 * Reloads page 0 through callback without moving the status layout to loading, so the current
	 * list stays visible until the response arrives.
	 */
	private void refreshDataonLine() {

		page_start = 0;
		if ("RECOMMEND_DYNAMIC".equals(mViewParam.type)) {
			emptyLayout.setEmptyText(RT.getString(R.string.yule_yiren_no_dynamic));
			emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
			emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
			API_Dyamic.ins().get_recommend_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
		} else {
			emptyLayout.setEmptyText(RT.getString(R.string.yule_friend_no_dynamic));
			emptyLayout.setEmptyButtonText(RT.getString(R.string.def_empty_button_retry));
			emptyLayout.setEmptyDrawable(R.drawable.ic_dynamic_empty);
			API_Dyamic.ins().get_follow_dynamic("YuLeView", 1, page_start, PAGE_SIZE, callback);
		}

	}
	
	/**
	 * Handles the four event codes registered in init(); any code not listed below is ignored.
	 */
	EventListener el = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case 20481://关注
				try {
					// dataobj must be an Integer uid and arg1 == 1 means followed; a failed cast
					// or a null here is caught below and the event is dropped.
					int uid = (Integer)dataobj;
					boolean isFollow = (arg1==1?true:false);
					// On the recommended feed, every entry by that author is updated in place and
					// redrawn with no request. Other feed types reload page 0 instead.
					if("RECOMMEND_DYNAMIC".equals(mViewParam.type)){
						if(dynamicData != null){
							for (YlqDynamic yd : dynamicData) {
								if(yd != null && yd.author != null){
									if(yd.author.Uid.equals(uid)){
										yd.author.isFollow = isFollow;
									}
								}
							}
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
					}else{
						refreshDataonLine();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4097:
			case 4098:
			case 16385:
				// These three codes all reload the current feed from page 0.
				refreshDataonLine();
				break;
			default:
				break;
			}
		}
	};

}

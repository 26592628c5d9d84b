/*
 * Shows one ranking list whose kind comes from the view parameter: a star ranking fetched with
 * getObtainRankList or a user ranking fetched with getSpendRankList. Each kind has its own
 * preferences cache key. refresh() replays that cached JSON through callback and fetches fresh
 * data 500 ms later. Pull-down, the empty and error buttons, and event 20481 all reload through
 * refreshList. The listener is registered in init and removed on detach. Tapping a row opens that
 * user's personal dynamic view.
 */
package com.lorraro.ui.view.found;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Rank;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.FoundRankAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class FoundRankListView extends BaseView implements PtrHandler, View.OnClickListener,
        AdapterView.OnItemClickListener {

	private ListView found_rank_list;
	private PtrClassicFrameLayout refresh_layout;

	private FoundRankAdapter mAdapter;
	private List<Rank> rankData;
	private EmptyLayout emptyLayout;

	/**
	 * RANK_STAR or RANK_USER; it selects both the endpoint and the cache key.
	 */
	private int user_type;
	public static final String TAG = "FoundRankView";

	/**
	 * Separate cache keys, so the star and user pages never show each other's cached data.
	 */
	private static final String LIST_CACHE_STAR = "rank_list_key_1";
	private static final String LIST_CACHE_NORMAL = "rank_list_key_2";

	private static final int RANK_USER = 0;
	private static final int RANK_STAR = 1;

	@Override
	public String getTag() {
		return TAG;
	}

	public FoundRankListView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.found_rank_list);
		refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		found_rank_list = (ListView) findViewById(R.id.found_rank_list);

		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);
		// Zero-height, non-selectable views are added as header and footer. Because a header is
		// present, click positions count it.
		LinearLayout tempView = new LinearLayout(getContext());
		tempView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PhoneUtil
				.dipToPixel(0, getContext())));
		LinearLayout footerView = new LinearLayout(getContext());
		footerView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PhoneUtil
				.dipToPixel(0, getContext())));
		// With a header present, ListView.getAdapter() returns a wrapper whose item at position 0
		// is the header's data, which is null here.
		found_rank_list.addHeaderView(tempView, null, false);
		found_rank_list.addFooterView(footerView, null, false);

		found_rank_list.setOnItemClickListener(this);

		emptyLayout = new EmptyLayout(getContext(), refresh_layout);
		emptyLayout.setErrorButtonShow(true);
		emptyLayout.setEmptyButtonShow(true);
		emptyLayout.setEmptyButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				refreshList();
			}
		});
		emptyLayout.setErrorButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				refreshList();
			}
		});
		emptyLayout.showLoading();
		// Only TYPE_CHILD_STAR gives the star ranking; any other type, including TYPE_CHILD_USER,
		// gives the user ranking.
		user_type = FoundRankView.TYPE_CHILD_STAR.equals(mViewParam.type) ? RANK_STAR : RANK_USER;

		// Paired with removeListener in onDetachedFromWindow; the listener's only action is an
		// auto-refresh.
		EventManager.ins().registListener(20481, eventListener);
    }
	@Override
	public void refresh() {
		super.refresh();
		if (rankData == null) {
			rankData = new ArrayList<Rank>();
		}
		if (user_type == RANK_USER) {
			String json_normal = PreferenceHelper.ins().getShareData(LIST_CACHE_NORMAL, false);
			if (!StringUtil.isEmpty(json_normal)) {
				try {
					JSONObject normalJson = new JSONObject(json_normal);
					// The replay uses errcode 200 and fromcache true, so it renders immediately
					// without being cached again.
					callback.onJsonResponse(normalJson, 200, "", 0, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A fetch is always scheduled, even when the cache was empty or failed to parse.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					API_Gift.ins().getSpendRankList(TAG, UserManager.ins().getUid(), callback);
				}
			}, 500);

		} else if (user_type == RANK_STAR) {
			String json_star = PreferenceHelper.ins().getShareData(LIST_CACHE_STAR, false);
			if (!StringUtil.isEmpty(json_star)) {
				try {
					JSONObject starJson = new JSONObject(json_star);
					callback.onJsonResponse(starJson, 200, "", 0, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					API_Gift.ins().getObtainRankList(TAG, UserManager.ins().getUid(), callback);
				}
			}, 500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.ins().removeListener(20481, eventListener);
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
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				found_rank_list, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the zero-height header, so getItem returns null and the null check skips
		// it; position 1 is rankData.get(0).
		Rank rank = (Rank) parent.getAdapter().getItem(position);
		if (rank != null) {
			ViewGT.gotoPersonalDynamicView(getController(), rank.formatRank());
		}
	}

	/**
	 * Shared by the cache replay and every network fetch; each successful response replaces the
	 * whole list.
	 */
	JsonResponseCallback callback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			refresh_layout.refreshComplete();
			if (errcode == 200 && json != null) {
				
				if (rankData != null) {
					rankData.clear();
				} else {
					rankData = new ArrayList<Rank>();
				}
				// Network results are stored under the key that matches this page's ranking kind.
				if (!fromcache) {
					if (user_type == RANK_STAR) {
						PreferenceHelper.ins().storeShareData(
								LIST_CACHE_STAR, json.toString().getBytes(),
								false);
					} else {
						PreferenceHelper.ins().storeShareData(
								LIST_CACHE_NORMAL, json.toString().getBytes(),
								false);
					}
				}

				// Unlike the show list, this payload's data field is the array of rows itself,
				// with no paging or count.
				JSONArray jdata = json.optJSONArray("data");
				if (jdata != null && jdata.length() > 0) {
					for (int i = 0; i < jdata.length(); i++) {
						Rank rank = new Rank(jdata.optJSONObject(i));
						rankData.add(rank);
					}
				}
			} else {
				DMG.showToast(errmsg);
			}
			if (mAdapter == null) {
				mAdapter = new FoundRankAdapter();
			}
			mAdapter.setData(rankData);
			// The adapter is attached only once a non-empty result arrives; until then the empty
			// layout covers the list.
			if (found_rank_list.getAdapter() == null) {
				if (rankData.size() > 0) {
					found_rank_list.setAdapter(mAdapter);
				}
			} else {
				mAdapter.notifyDataSetChanged();
			}
			if (rankData != null && rankData.size() > 0) {
				emptyLayout.showContent();
			} else {
				emptyLayout.showEmptyOrError(errcode);
			}

			return false;
		}
	};
	
	EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int event, int arg1, int arg2, Object dataobj) {
            switch (event) {
            case 20481:
            	// Triggers a pull-to-refresh programmatically, as if the user had pulled down.
            	refresh_layout.autoRefresh();
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * Fetches the list for this page's kind straight to callback, with no delay and no cache
     * replay.
     */
    private void refreshList(){
    	if (user_type == RANK_USER) {
			API_Gift.ins().getSpendRankList(TAG, UserManager.ins().getUid(), callback);
		} else if (user_type == RANK_STAR) {
			API_Gift.ins().getObtainRankList(TAG, UserManager.ins().getUid(), callback);
		}
    }
}

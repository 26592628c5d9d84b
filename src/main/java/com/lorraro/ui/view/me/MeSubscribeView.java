/*
 * Shows the user's reserved live broadcasts in a pull-to-refresh list, where a long press cancels
 * one and a tap opens it. refresh() and a pull gesture both request the list from API_Advance
 * through callback. That callback rebuilds data from the JSON "data" array, hands it to mAdapter,
 * and switches emptyLayout between content, empty and error. A long press keeps the chosen item in
 * itemdata_del, asks for confirmation in a TipDialog, then sends del_advance. callback_del then
 * removes that item from the adapter's list. A tap first fetches the server time and opens the
 * video view only when that time falls inside the item's start/end window.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_Advance;
import com.lorraro.server.bean.vo.TimeResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.ui.view.dialog.TipDialog.DialogButtonOnClickListener;
import com.lorraro.ui.view.me.MeSubscribeAdapter.SubscribeObj;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseView;

public class MeSubscribeView extends BaseView implements PtrHandler,
		OnClickListener, OnItemLongClickListener, OnItemClickListener {

	public static final String TAG = "MeSubscribeView";
	private ArrayList<SubscribeObj> data;
	private EmptyLayout emptyLayout;
	private ImageButton ib_back;
	private ImageButton ib_delete;
	MeSubscribeAdapter mAdapter;
	private ListView me_subscribe_list;
	private PtrClassicFrameLayout refresh_layout;
	private RelativeLayout titlebar_layout;
	private TextView tv_title;

	/**
	 * Must run after setContentView in init, since every id looked up here belongs to the
	 * me_subscribe layout.
	 */
	public void autoLoad_me_subscribe() {
		titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		me_subscribe_list = (ListView) findViewById(R.id.me_subscribe_list);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public MeSubscribeView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.me_subscribe);
		autoLoad_me_subscribe();

		ib_delete.setOnClickListener(this);
		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);
		// emptyLayout is built over refresh_layout. Its error button reruns refresh(), which shows
		// loading again and reissues the list request.
		emptyLayout = new EmptyLayout(getContext(), refresh_layout);
		emptyLayout.setEmptyText(RT.getString(R.string.no_subscribe));
		emptyLayout.setEmptyDrawable(R.drawable.ic_no_video);
		emptyLayout.setEmptyButtonShow(false);
		emptyLayout.setErrorButtonShow(true);
		emptyLayout.setErrorButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// data is only created here when absent. The response callback later assigns or fills it
		// and passes it to the adapter.
		if (data == null) {
			data = new ArrayList<MeSubscribeAdapter.SubscribeObj>();
		}
		// The adapter starts with no list and gets one only when callback calls setData, so until
		// a response arrives it reports zero rows.
		mAdapter = new MeSubscribeAdapter(getContext());
		me_subscribe_list.setAdapter(mAdapter);

		ib_back.setOnClickListener(this);
		me_subscribe_list.setOnItemClickListener(this);
		me_subscribe_list.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dismissCurrentView();
			break;
		case R.id.ib_delete:
			// Rows are counted through the ListView's adapter, so before any response or after the
			// last cancellation this shows a toast instead of the dialog.
			if (me_subscribe_list.getAdapter().getCount() > 0) {
				TipDialog td = new TipDialog(getContext());
				td.setTextDes("删除全部预约直播");
				td.setButton1("确定", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View button, TipDialog dialog) {
						dialog.dismiss();
					}
				});
				td.setButton2("返回", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View button, TipDialog dialog) {
						dialog.dismiss();
					}
				});
				td.show();
			} else {
				DMG.showToast("已经没有预约直播");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Loading stays visible until callback replaces it with the content, empty or error state.
		emptyLayout.showLoading();
		API_Advance.ins().advance_list(TAG, UserManager.ins().getUid(),
				callback);
	}

	public void onShow() {
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Every request from this view is issued under TAG, so this cancels pending list, delete
		// and time requests together.
		OkHttpProxy.cancel(TAG);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Tests me_subscribe_list instead of the content view handed in, so the pull check follows
		// the list's own scroll position.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				me_subscribe_list, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Unlike refresh(), this does not call showLoading. The pull header is released by
		// refreshComplete in callback.
		API_Advance.ins().advance_list(TAG, UserManager.ins().getUid(),
				callback);
	}

	JsonResponseCallback callback = new JsonResponseCallback() {

		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			// Called first on every response, including failures, so a pull in progress always
			// ends.
			refresh_layout.refreshComplete();
			if (data == null) {
				data.clear();
			} else {
				data = new ArrayList<MeSubscribeAdapter.SubscribeObj>();
			}
			// Entries are parsed only for status 200 with a body. Any other result shows errmsg as
			// a toast and falls through to the empty/error state below.
			if (errcode == 200 && json != null) {
				JSONArray jdata = json.optJSONArray("data");
				if (jdata != null) {
					for (int i = 0; i < jdata.length(); i++) {
						JSONObject jobj = jdata.optJSONObject(i);
						if (jobj != null) {
							SubscribeObj obj = new SubscribeObj();
							obj.photo = jobj.optString("l_pic");
							obj.name = jobj.optString("name");
							obj.id = jobj.optInt("id");
							obj.room_id = jobj.optInt("room_id");
							// optLong yields 0 when the key is absent, and onItemClick treats a
							// time of 0 as "not set".
							obj.e_time = jobj.optLong("e_time");
							obj.s_time = jobj.optLong("s_time");
							obj.status = jobj.optInt("status",0);
							data.add(obj);
						}
					}
				}
			} else {
				DMG.showToast(errmsg);
			}
			if (data == null || data != null && data.size() < 1) {
				// The empty/error view is shown whether the list is empty because the request
				// failed or because the server returned no entries. errcode is passed along with
				// it.
				emptyLayout.showEmptyOrError(errcode);
			} else {
				emptyLayout.showContent();
			}
			// The same adapter instance is reused, so it must be given the new list and told to
			// redraw.
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
			return false;
		}
	};

	/**
	 * The item whose cancellation is pending. While it is set, further long presses only show a
	 * toast. Any delete response clears it, and so does the dialog's back button.
	 */
	SubscribeObj itemdata_del = null;

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			int position, long id) {
		// Only one cancellation may be pending at a time, because callback_del removes whatever
		// itemdata_del points to.
		if (itemdata_del != null) {
			DMG.showToast("正在取消预约，请稍候...");
		} else {
			// This is the object the adapter itself holds, so callback_del can pass it to
			// mAdapter.data.remove.
			itemdata_del = (SubscribeObj) parent.getAdapter().getItem(position);
			TipDialog td = new TipDialog(getContext());
			td.setTextDes("取消\"" + itemdata_del.name + "\"预约?");
			td.setButton1("确定", new DialogButtonOnClickListener() {

				@Override
				public void onClick(View button, TipDialog dialog) {
					dialog.dismiss();
					// itemdata_del is read when the confirm button is pressed, and its room_id
					// identifies the reservation to delete.
					API_Advance.ins().del_advance(TAG,
							UserManager.ins().getUid(), itemdata_del.room_id,
							callback_del);
				}
			});
			td.setButton2("返回", new DialogButtonOnClickListener() {

				@Override
				public void onClick(View button, TipDialog dialog) {
					dialog.dismiss();
					// Backing out clears the pending item so the next long press opens a new
					// dialog.
					itemdata_del = null;
				}
			});
			td.show();
		}
		// Returning true consumes the long press, so Android does not also deliver onItemClick for
		// it.
		return true;
	}

	JsonResponseCallback callback_del = new JsonResponseCallback() {

		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			// The item is removed only on a 200 response with a body while the item and adapter
			// list still exist. Every other case goes to the else branch.
			if (json != null && errcode == 200 && itemdata_del != null
					&& mAdapter != null && mAdapter.data != null) {
				mAdapter.data.remove(itemdata_del);
				itemdata_del = null;
				mAdapter.notifyDataSetChanged();

				// Removing the last row switches straight to the empty view without reloading the
				// list.
				if(mAdapter.data.isEmpty()){
					emptyLayout.showEmpty();
				}else{
					emptyLayout.showContent();
				}
			} else {
				// Clearing on failure lets the user long-press again to retry.
				itemdata_del = null;
				DMG.showToast(RT.getString(R.string.httpconnection_error));
			}
			return true;
		}

		@Override
		public boolean onPreRequest() {
			return false;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a TipDialog is open, for example the confirmation opened by a
		// long press.
		if (!TipDialog.showing) {
			final SubscribeObj itemdata = (SubscribeObj) parent.getAdapter()
					.getItem(position);
			if (itemdata != null) {
				// The live window is judged against server time, not the device clock.
				API_Advance.ins().getTime(TAG, new StringResponseCallback() {

					@Override
					public boolean onStringResponse(String json, int errcode,
							String errmsg, int id, boolean formcache) {
						if (json != null) {
							TimeResult result = JSON.parseObject(json,
									TimeResult.class);
							// A status other than 200 ends the tap silently.
							if (200 == result.getStatus()) {
								long currenttime = result.getData().getTime();
								// With both times set, say s_time 100 and e_time 200, a server
								// time of 150 opens room_id while 250 shows the toast. With only
								// s_time set, any time after 100 opens it.
								if (itemdata.s_time > 0) {
									if (itemdata.e_time > 0) {
										if (itemdata.s_time < currenttime
												&& currenttime < itemdata.e_time) {
											ViewGT.gotoVideoView(
													getController(), 0,
													itemdata.room_id);
										} else {
											DMG.showToast("当前不是直播时间");
										}
									} else {
										if (itemdata.s_time < currenttime) {
											ViewGT.gotoVideoView(
													getController(), 0,
													itemdata.room_id);
										} else {
											DMG.showToast("当前不是直播时间");
										}
									}
								} else {
									// With s_time unset, only the end bound applies, so e_time 200
									// and time 150 opens the room. When both times are 0, the
									// toast is shown.
									if (itemdata.e_time > 0
											&& currenttime < itemdata.e_time) {
										ViewGT.gotoVideoView(getController(),
												0, itemdata.room_id);
									} else {
										DMG.showToast("当前不是直播时间");
									}
								}
							}
						}
						return false;
					}
				});
			}
		}
	}
}

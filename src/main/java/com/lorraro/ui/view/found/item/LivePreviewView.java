/*
 * Shows the list of live previews with pull-to-refresh and an empty/error overlay. init builds the
 * overlay in its loading state and binds the adapter to a list this view owns. refresh, a pull
 * gesture and the error button all request the list. One callback parses the reply, copies the
 * items into that same list and picks content, empty or error. Requests carry TAG so onHide can
 * cancel those still pending.
 */
package com.lorraro.ui.view.found.item;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_Discover;
import com.lorraro.server.bean.vo.LivePreviewResult;
import com.lorraro.ui.view.adapter.preview.LivePreviewAdapter;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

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

public class LivePreviewView extends BaseView implements View.OnClickListener, PtrHandler {

	public static final String TAG = "LivePreviewView";

	@Override
	public String getTag() {
		return TAG;
	}

	private ImageView img_back;
	private ListView lv_livePreview;
	private List<LivePreviewResult.Item.PreviewItem> data;
	LivePreviewAdapter adapter;
	private EmptyLayout emptyLayout;
	private PtrClassicFrameLayout refresh_layout;

	public LivePreviewView(Context context) {
		super(context);
	}

	/**
	 * Must run after setContentView, since it looks the views up in the inflated layout.
	 */
	public void autoLoad_main_view() {
		this.img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		this.refresh_layout = (PtrClassicFrameLayout) this.findViewById(R.id.refresh_layout);
		this.lv_livePreview = (ListView) this.findViewById(R.id.lv_livePreview);
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.found_live_preview_layout);
		autoLoad_main_view();

		refresh_layout.setPtrHandler(this);
		refresh_layout.setLastUpdateTimeRelateObject(this);
		// The overlay wraps the refresh layout and stays in loading state until the first reply
		// arrives; its error button shows loading again and repeats the request.
		emptyLayout = new EmptyLayout(getContext(), refresh_layout);
		emptyLayout.setEmptyText(RT.getString(R.string.yuyue_data_empty));
		emptyLayout.setEmptyDrawable(R.drawable.ic_no_video);
		emptyLayout.setEmptyButtonShow(false);
		emptyLayout.setErrorButtonShow(true);
		emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				API_Discover.ins().get_preview_list(TAG, getLivePreviewCallback);
			}
		});
		emptyLayout.showLoading();

		adapter = new LivePreviewAdapter(getContext());
		// showLivePreviewInfo clears and refills this same list object instead of assigning a new
		// one, then notifies the adapter.
		data = new ArrayList<>();
		adapter.setList(data);
		lv_livePreview.setAdapter(adapter);

	}

	@Override
	public void refresh() {
		super.refresh();
		API_Discover.ins().get_preview_list(TAG, getLivePreviewCallback);
	}

	StringResponseCallback getLivePreviewCallback = new StringResponseCallback() {
		@Override
		public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean fromcache) {
			// Stopping the pull animation comes first so it ends on success and on failure alike.
			refresh_layout.refreshComplete();
			// A failed request shows the server message and leaves the current items as they were.
			if (null == result || errcode != 200) {
				DMG.showToast(errmsg);
			} else {
				LivePreviewResult previewResult = JSON.parseObject(result, LivePreviewResult.class);
				// The body carries its own status; a non-200 status leaves the list unchanged and
				// shows no message.
				if (200 == previewResult.getStatus()) {
					List<LivePreviewResult.Item.PreviewItem> previewList = previewResult.getData().getList();
					showLivePreviewInfo(previewList);
				}
			}
			/** 有数据显示内容，否则显示空视图 **/
			if (data != null && data.size() > 0) {
				// Content is shown whenever the list holds items, even after a failed request, so
				// earlier items stay visible; only an empty list falls through to the empty or
				// error state chosen by errcode.
				emptyLayout.showContent();
			} else {
				emptyLayout.showEmptyOrError(errcode);
			}
			return false;
		}
	};

	private void showLivePreviewInfo(List<LivePreviewResult.Item.PreviewItem> list) {
		// A null list in the reply keeps the current items.
		if (list != null) {
			data.clear();
			data.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Cancels requests tagged TAG that are still pending when the view is hidden.
		OkHttpProxy.cancel(TAG);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			dismissCurrentView();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the view, and the key event is still passed on to the parent handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissCurrentView();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull starts only when the library's check, applied to the preview list, allows the
		// content to be pulled down.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_livePreview, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		API_Discover.ins().get_preview_list(TAG, getLivePreviewCallback);
	}
}

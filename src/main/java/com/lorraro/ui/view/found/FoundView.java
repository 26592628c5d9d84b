/*
 * Shows the discover page: six text entries that each open another screen through ViewGT, and a
 * go-live entry shown only to signed-in users whose level marks them as stars. init must run
 * first, since it inflates the layout, binds this click handler and subscribes to events 4097 and
 * 4098. Both events just call refresh, which re-checks the go-live entry. The subscriptions are
 * dropped when the view leaves its window.
 */
package com.lorraro.ui.view.found;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseView;

public class FoundView extends BaseView implements View.OnClickListener {

	public static final String TAG = "FoundView";

	private TextView tvPreview, tvEntertainment, tvBillboard, tvStarDream, tvMusiciansSupportingPlan, tv_want_live;

	public FoundView(Context context) {
		super(context);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.main_found_view);
		tvPreview = (TextView) findViewById(R.id.tvPreview);
		tvEntertainment = (TextView) findViewById(R.id.tvEntertainment);
		tvBillboard = (TextView) findViewById(R.id.tvBillboard);
		tvStarDream = (TextView) findViewById(R.id.tvStarDream);
		tvMusiciansSupportingPlan = (TextView) findViewById(R.id.tvMusiciansSupportingPlan);
		tv_want_live = (TextView) findViewById(R.id.tv_want_live);
		tvPreview.setOnClickListener(this);
		tvEntertainment.setOnClickListener(this);
		tvBillboard.setOnClickListener(this);
		tvStarDream.setOnClickListener(this);
		tvMusiciansSupportingPlan.setOnClickListener(this);
		tv_want_live.setOnClickListener(this);
		showOrHideWantToLiveView();
		EventManager.ins().registListener(4097, event);
		EventManager.ins().registListener(4098, event);
	}

	/**
	 * The same listener instance is registered and later removed for both events, so removal
	 * matches the registered object.
	 */
	EventListener event = new EventListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case 4097:
				FoundView.this.refresh();
				break;
			case 4098:
				FoundView.this.refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void refresh() {
		super.refresh();
		showOrHideWantToLiveView();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.ins().removeListener(4097, event);
		EventManager.ins().removeListener(4098, event);
	}

	private void showOrHideWantToLiveView() {
		// The && short-circuit keeps loginUser from being read when nobody is signed in.
		if (UserManager.ins().isLogin() && UserManager.ins().loginUser.levelObj.is_star) {
			tv_want_live.setVisibility(View.VISIBLE);
		} else {
			tv_want_live.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, handing this view's controller to the matching
		// ViewGT navigation call.
		switch (v.getId()) {
		case R.id.tvPreview:
			ViewGT.gotoForeShowView(getController());
			break;
		case R.id.tvEntertainment:
			ViewGT.gotoYuLeView(getController());
			break;
		case R.id.tvBillboard:
			ViewGT.gotoFengYunView(getController());
			break;
		case R.id.tvStarDream:
			ViewGT.gotoXingDreamView(getController());
			break;
		case R.id.tvMusiciansSupportingPlan:
			ViewGT.gotoMusicRenView(getController());
			break;
		case R.id.tv_want_live:
			ViewGT.gotoLanuchView(getController());
			break;

		default:
			break;
		}
	}
}

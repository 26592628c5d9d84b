package org.lorralix.view.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a stack of BaseViews in an ActivityContainer. Only the top view is visible;
 * back pops it (see backView).
 */
public class BaseActivity extends FragmentActivity implements ViewController {
	private final ArrayList<BaseView> mViews = new ArrayList<BaseView>();
	private ActivityContainer mContainer;
	private boolean mInterceptBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = new ActivityContainer(this);
		setContentView(mContainer);
	}

	/** Builds cls with this activity as Context, hands it vp, then init, add, refresh and show it. */
	@Override
	public void showView(Class<?> cls, ViewParam vp) {
		BaseView view;
		try {
			view = (BaseView) cls.getConstructor(Context.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		view.setViewParam(vp);
		view.init();
		BaseView below = getTopView();
		mViews.add(view);
		mContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.refresh();
		if (below != null) {
			below.onHide();
			below.setVisibility(View.GONE);
		}
		view.onShow();
	}

	@Override
	public BaseView getTopView() {
		return mViews.isEmpty() ? null : mViews.get(mViews.size() - 1);
	}

	/** Whether the next backView() only consumes the press. */
	public void setInterceptBack(boolean intercept) {
		mInterceptBack = intercept;
	}

	/**
	 * Handles a back press: consumed when intercepted, else closes the top view when another lies
	 * below it. Returns true only when the root view is on top, so the caller may leave.
	 */
	public boolean backView() {
		if (mInterceptBack) {
			mInterceptBack = false;
			return false;
		}
		if (mViews.size() > 1) {
			remove(getTopView(), true);
			return false;
		}
		return true;
	}

	@Override
	public void killAllSameView(BaseView keep) {
		for (BaseView v : new ArrayList<BaseView>(mViews)) {
			if (v != keep && v.getClass() == keep.getClass()) {
				remove(v, false);
			}
		}
	}

	@Override
	public void swipeviewOnDismiss(BaseView view) {
		remove(view, true);
	}

	private void remove(BaseView view, boolean showNext) {
		boolean wasTop = view == getTopView();
		if (!mViews.remove(view)) {
			return;
		}
		if (wasTop) {
			view.onHide();
		}
		mContainer.removeView(view);
		BaseView top = getTopView();
		if (top != null && top.getVisibility() != View.VISIBLE) {
			top.setVisibility(View.VISIBLE);
			if (wasTop && showNext) {
				top.onShow();
			}
		}
	}

	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}

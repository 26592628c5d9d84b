/*
 * Wraps an inflated layout in a HorizontalAnimView that can be swiped off. setContentView creates
 * that wrapper and registers for its dismiss callback; until then animView is null and the
 * forwarding methods skip it. Wrapper dismissals go to the controller.
 */
package org.lorralix.view.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.lorralix.log.DLOG;

public class SwipeBackView extends BaseView implements HorizontalAnimView.OnDismissListener,
		HorizontalAnimView.OnSlidFinishedLinstener {
	public static final String TAG = "SwipeBackView";

	private HorizontalAnimView animView;

	@SuppressLint("NewApi")
	public SwipeBackView(Context context) {

		super(context);
	}

	@Override
	protected void setContentView(int layoutId) {
		mInflater = LayoutInflater.from(getContext());
		// Inflated with a null parent because it is added to the wrapper's container below,
		// filling it.
		View v = mInflater.inflate(layoutId, null);
		v.setLongClickable(true);

		animView = new HorizontalAnimView(getContext());
		animView.setOnDismissListener(this);
		animView.getContainer().addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(animView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public HorizontalAnimView getAnimView() {
		return animView;
	}

	public void dismiss() {
		if (animView != null) {
			animView.dismiss();
		}
	}

	public void setCanScroll(boolean flag) {
		if (animView != null) {
			animView.setCanScroll(flag);
		}
	}

	@Override
	protected void dismissCurrentView() {
		super.dismissCurrentView();
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void onShow() {
		super.onShow();
		// Passing false asks the wrapper for its non-scrolling show each time this view is shown.
		show(false);
	}

	public void show(boolean isScroll) {
		if (animView != null) {
			animView.show(isScroll);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Once the wrapper exists, scrolling moves it instead of this view, so the content slides
		// inside it.
		if (animView != null) {
			DLOG.d("scroll", "x:" + x);

			animView.scrollTo(x, y);
		} else {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void onSlidFinished() {
		refresh();
	}

	@Override
	public void onDismiss() {
		DLOG.d("cccmax", "swipeviewOnDismiss");

		getController().swipeviewOnDismiss(this);
	}

	@Override
	public String getTag() {
		return TAG;
	}
}

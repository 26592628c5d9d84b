package org.lorralix.view.manager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds a view's content in a container that can slide horizontally: in from the right (show),
 * out to the right (dismiss), or dragged right by the user when scrolling is enabled; a drag past
 * a third of the width dismisses.
 */
public class HorizontalAnimView extends FrameLayout {

	public interface OnDismissListener {
		void onDismiss();
	}

	public interface OnSlidFinishedLinstener {
		void onSlidFinished();
	}

	private static final int NONE = 0, SLID_IN = 1, DISMISS = 2;

	private final FrameLayout mContainer;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnDismissListener mDismissListener;
	private boolean mCanScroll;
	private int mPending = NONE;
	private float mDownX, mDownY;

	public HorizontalAnimView(Context context) {
		super(context);
		mContainer = new FrameLayout(context);
		addView(mContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ViewGroup getContainer() {
		return mContainer;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	/**
	 * With isScroll the content slides in from the right, and the parent, when it is an
	 * OnSlidFinishedLinstener, is told once it is in place; otherwise it is put in place at once.
	 */
	public void show(boolean isScroll) {
		mScroller.forceFinished(true);
		mPending = NONE;
		if (isScroll && getWidth() > 0) {
			scrollTo(-getWidth(), 0);
			slideTo(0, SLID_IN);
		} else {
			scrollTo(0, 0);
			if (isScroll) {
				finish(SLID_IN);
			}
		}
	}

	/** Slides the content out to the right, then calls the OnDismissListener. */
	public void dismiss() {
		if (getWidth() > 0) {
			slideTo(-getWidth(), DISMISS);
		} else {
			finish(DISMISS);
		}
	}

	private void slideTo(int x, int then) {
		mPending = then;
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		invalidate();
	}

	private void finish(int what) {
		mPending = NONE;
		ViewParent parent = getParent();
		if (what == DISMISS && mDismissListener != null) {
			mDismissListener.onDismiss();
		} else if (what == SLID_IN && parent instanceof OnSlidFinishedLinstener) {
			((OnSlidFinishedLinstener) parent).onSlidFinished();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mPending != NONE) {
			finish(mPending);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCanScroll || mPending != NONE) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mCanScroll || mPending != NONE) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(-(int) Math.max(0, ev.getX() - mDownX), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (-getScrollX() > getWidth() / 3) {
				dismiss();
			} else {
				slideTo(0, NONE);
			}
			break;
		}
		return true;
	}
}

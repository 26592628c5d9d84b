/*
 * Lays out two or more children. Child 0, the bottom view, sits against the drag edge. The last
 * child, the surface, covers the layout and is shifted by the bottom view's size when open. A
 * ViewDragHelper captures only the surface and clamps it between closed and open. On release it
 * settles through open() or close(true), and computeScroll keeps the settle running. mOpen drives
 * both the layout offset and the onOpen calls. Every touch is consumed; an up with no drag since
 * the down fires the enclosing AdapterView's item click for this row.
 */
package org.lorralix.ui.widget.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) can be dragged from the drag edge to reveal the first child
 * (the bottom view) lying under it at that edge. It snaps open past half the bottom view, else
 * closed. A tap that moves nothing counts as a click on the row of the enclosing AdapterView.
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * Left or Right drags horizontally, Top or Bottom vertically; the edge is the side where the
	 * bottom view lies.
	 */
	public enum DragEdge {
		Left, Right, Top, Bottom
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}

	private final ViewDragHelper mDragHelper;
	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private DragEdge mDragEdge = DragEdge.Right;
	/**
	 * True from open() until close; onLayout reads it to place the surface.
	 */
	private boolean mOpen;
	/**
	 * Set by any surface movement in the current gesture and cleared on each down; it tells a drag
	 * from a tap.
	 */
	private boolean mDragged;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == getSurfaceView();
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// A range only on the active axis lets the helper's touch slop check start drags
				// on that axis alone.
				return isHorizontal() ? getBottomView().getWidth() : 0;
			}

			@Override
			public int getViewVerticalDragRange(View child) {
				return isHorizontal() ? 0 : getBottomView().getHeight();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				if (!isHorizontal()) {
					// Off the active axis the surface stays at the padding edge.
					return getPaddingLeft();
				}
				int range = getBottomView().getWidth();
				// With edge Right, left runs from -range (open) to 0; with edge Left, from 0 to
				// range. A 120-wide bottom view with edge Right clamps -150 to -120.
				return mDragEdge == DragEdge.Right ? Math.max(-range, Math.min(0, left)) : Math.max(0, Math.min(range, left));
			}

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				if (isHorizontal()) {
					return getPaddingTop();
				}
				int range = getBottomView().getHeight();
				return mDragEdge == DragEdge.Bottom ? Math.max(-range, Math.min(0, top)) : Math.max(0, Math.min(range, top));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				// Any position change, including settle steps, marks the gesture as a drag.
				mDragged = true;
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Compares the distance moved with half the bottom view: 70 of 120 opens, 60 of
				// 120 closes. Release velocity plays no part.
				int shown = Math.abs(isHorizontal() ? releasedChild.getLeft() : releasedChild.getTop());
				int range = isHorizontal() ? getBottomView().getWidth() : getBottomView().getHeight();
				if (shown > range / 2) {
					open();
				} else {
					close(true);
				}
			}
		});
	}

	public void setDragEdge(DragEdge edge) {
		mDragEdge = edge;
		// A new layout moves the bottom view to the new edge.
		requestLayout();
	}

	public void addSwipeListener(SwipeListener l) {
		// Duplicates are kept, and each entry is called once.
		mListeners.add(l);
	}

	private boolean isHorizontal() {
		return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
	}

	private View getSurfaceView() {
		// Being last, the surface draws above the other children.
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	/**
	 * The signed surface offset when open, pointing away from the bottom view: edge Right with a
	 * 120-wide bottom view gives -120.
	 */
	private int openOffset() {
		switch (mDragEdge) {
			case Left: return getBottomView().getWidth();
			case Right: return -getBottomView().getWidth();
			case Top: return getBottomView().getHeight();
			default: return -getBottomView().getHeight();
		}
	}

	private void open() {
		// The settle runs every time, but listeners hear onOpen only on the change from closed to
		// open.
		settleSurface(openOffset());
		if (!mOpen) {
			mOpen = true;
			for (SwipeListener l : mListeners) {
				l.onOpen(this);
			}
		}
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Closes the surface, animated when smooth, else at once. */
	public void close(boolean smooth) {
		// Listeners get no call on close.
		mOpen = false;
		if (smooth) {
			settleSurface(0);
		} else {
			// Without animation, the layout pass puts the surface straight back at offset 0, since
			// mOpen is now false.
			requestLayout();
		}
	}

	private void settleSurface(int offset) {
		View surface = getSurfaceView();
		int left = getPaddingLeft() + (isHorizontal() ? offset : 0);
		int top = getPaddingTop() + (isHorizontal() ? 0 : offset);
		// smoothSlideViewTo returns true while motion remains; the frame posted here leads to
		// computeScroll.
		if (mDragHelper.smoothSlideViewTo(surface, left, top)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame steps the settle; true means more remains, so another frame is requested.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// With fewer than two children, the plain FrameLayout placement stands.
		if (getChildCount() < 2) {
			return;
		}
		// The bottom view lies at the drag edge; the surface sits where its open state puts it.
		View b = getBottomView();
		int w = b.getMeasuredWidth(), h = b.getMeasuredHeight();
		int pl = getPaddingLeft(), pt = getPaddingTop();
		// The right and bottom content edges, in this layout's own coordinates.
		int pr = getWidth() - getPaddingRight(), pb = getHeight() - getPaddingBottom();
		switch (mDragEdge) {
			case Left: b.layout(pl, pt, pl + w, pb); break;
			case Right: b.layout(pr - w, pt, pr, pb); break;
			case Top: b.layout(pl, pt, pr, pt + h); break;
			default: b.layout(pl, pb - h, pr, pb); break;
		}
		// Any layout pass, even mid-drag, puts the surface at its closed or open spot.
		int offset = mOpen ? openOffset() : 0;
		View s = getSurfaceView();
		if (isHorizontal()) {
			s.layout(pl + offset, pt, pr + offset, pb);
		} else {
			s.layout(pl, pt + offset, pr, pb + offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With fewer than two children nothing is intercepted.
		return getChildCount() >= 2 && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() < 2) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new gesture counts as a tap until the surface moves.
			mDragged = false;
		}
		mDragHelper.processTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDragged) {
			// Once the surface has moved, ancestors such as a list are kept from taking over the
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !mDragged) {
			// An up with no movement counts as a click on the enclosing list row.
			performRowClick();
		}
		// Returns true so the rest of the gesture keeps coming here.
		return true;
	}

	private void performRowClick() {
		View row = this;
		ViewParent p = getParent();
		// Climbs while the parents are views, keeping the last view below the AdapterView; that
		// view is the row whose position is looked up.
		while (p instanceof View && !(p instanceof AdapterView)) {
			row = (View) p;
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p;
			int position = list.getPositionForView(row);
			// INVALID_POSITION means the list does not hold the row, and then no click is fired.
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}

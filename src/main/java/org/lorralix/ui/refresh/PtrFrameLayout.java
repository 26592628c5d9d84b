/*
 * Lays the header out just above the content, both shifted by the indicator's current Y, and moves
 * them by taking vertical drags in dispatchTouchEvent. Status goes from INIT to PREPARE on leaving
 * the start, to LOADING when a refresh is performed, to COMPLETE after refreshComplete, and back
 * to INIT once the header is at the start in PREPARE or COMPLETE. Drags and Scroller animations
 * both go through movePos, which updates the indicator, offsets the two views and tells every
 * PtrUIHandler. The PtrHandler is asked before a pull starts and told when a refresh begins.
 */
package org.lorralix.ui.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lorraro.video.R;

import org.lorralix.ui.refresh.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a header above its content. Pulling the content down moves both; releasing past the
 * refresh offset starts PtrHandler.onRefreshBegin, provided PtrHandler.checkCanDoRefresh allowed the pull.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values kept in mStatus and passed to each PtrUIHandler on every position change.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private int mHeaderId;
    private int mContainerId;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    /**
     * Tracks the touch and the header's positions; onLayout places both children from its current
     * Y.
     */
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mPullToRefresh = false;
    private boolean mDisableWhenHorizontalMove = false;
    private boolean mPreventForHorizontal = false;
    /**
     * Distance a sideways move must exceed before the gesture can be taken as horizontal.
     */
    private final int mTouchSlop;
    private final Scroller mScroller;
    /**
     * Scroller Y already applied, so each animation frame moves only by the difference.
     */
    private int mLastScrollerY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout, 0, 0);
        mHeaderId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
        mContainerId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
        // Resistance 1.7 and ratio 1.2 are the defaults when the attributes are absent; both are
        // handed to the indicator.
        mPtrIndicator.setResistance(arr.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, 1.7f));
        mPtrIndicator.setRatioOfHeaderHeightToRefresh(
                arr.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh, 1.2f));
        mDurationToClose = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, mDurationToClose);
        mDurationToCloseHeader = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, mDurationToCloseHeader);
        mKeepHeaderWhenRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh, mKeepHeaderWhenRefresh);
        mPullToRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, mPullToRefresh);
        arr.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Two children are header and content (or those named by ptr_header/ptr_content); a single
        // child is the content.
        if (getChildCount() == 1 && mHeaderView == null) {
            mContent = getChildAt(0);
        } else if (getChildCount() >= 2) {
            // Ids from attributes are used only when both are found; otherwise the header set in
            // code, or the first child, is the header and the other of the first two children is
            // the content.
            View header = mHeaderId != 0 ? findViewById(mHeaderId) : null;
            View content = mContainerId != 0 ? findViewById(mContainerId) : null;
            if (header == null || content == null) {
                header = mHeaderView != null ? mHeaderView : getChildAt(0);
                content = header == getChildAt(0) ? getChildAt(1) : getChildAt(0);
            }
            mHeaderView = header;
            mContent = content;
            if (header instanceof PtrUIHandler) {
                addPtrUIHandler((PtrUIHandler) header);
            }
        }
        if (mHeaderView != null) {
            // Brought to front so it is drawn after the content.
            mHeaderView.bringToFront();
        }
    }

    public void setHeaderView(View header) {
        // Only a different previous header is removed before the new one is added.
        if (mHeaderView != null && header != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        // A header without params gets full width and wrap height, since onMeasure and onLayout
        // cast its params to MarginLayoutParams.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!mPtrUIHandlers.contains(handler)) {
            mPtrUIHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /**
     * With true, a move that is mainly horizontal is left to the content and starts no pull.
     */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            // Header height includes its vertical margins; it is the open position used while
            // loading and by autoRefresh.
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int hl = left + lp.leftMargin;
            // With no padding or margins and a 100 px header at offset 0, the header spans -100 to
            // 0, just above the content at 0.
            int ht = top + lp.topMargin + offset - mPtrIndicator.getHeaderHeight();
            mHeaderView.layout(hl, ht, hl + mHeaderView.getMeasuredWidth(), ht + mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + offset;
            mContent.layout(cl, ct, cl + mContent.getMeasuredWidth(), ct + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPtrIndicator.onPressDown(e.getX(), e.getY());
                // Stops any running open or close animation so the finger takes over from the
                // current position.
                mScroller.forceFinished(true);
                mPreventForHorizontal = false;
                // The down always reaches the children too, and true is returned so the later
                // moves of the gesture come here.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                mPtrIndicator.onMove(e.getX(), e.getY());
                float offsetX = mPtrIndicator.getOffsetX();
                float offsetY = mPtrIndicator.getOffsetY();
                // A sideways move from rest is latched for the whole gesture, which then goes to
                // the children untouched until the next down.
                if (mDisableWhenHorizontalMove && !mPreventForHorizontal && Math.abs(offsetX) > mTouchSlop
                        && Math.abs(offsetX) > Math.abs(offsetY) && mPtrIndicator.isInStartPosition()) {
                    mPreventForHorizontal = true;
                }
                if (mPreventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                boolean moveDown = offsetY > 0;
                // A downward move from rest that the handler does not allow, or with no handler at
                // all, stays with the content, so it scrolls as usual.
                if (moveDown && mPtrIndicator.isInStartPosition() && (mPtrHandler == null
                        || !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView))) {
                    return super.dispatchTouchEvent(e);
                }
                // Once the header has left the start, moves in either direction drag it, so a pull
                // can be pushed back up; movePos stops at 0.
                if (moveDown || mPtrIndicator.hasLeftStartPosition()) {
                    movePos(offsetY);
                    return true;
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.onRelease();
                // Only a gesture that moved the header is released here; a plain tap passes
                // straight to the children.
                if (mPtrIndicator.hasLeftStartPosition()) {
                    onRelease();
                    if (mPtrIndicator.hasMovedAfterPressedDown()) {
                        // The content saw the press: cancel it, so the pull is not taken as a click.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void movePos(float deltaY) {
        // The position is clamped at 0, and an unchanged position does nothing, so repeated upward
        // moves at rest have no effect.
        int to = Math.max(0, mPtrIndicator.getCurrentPosY() + (int) deltaY);
        if (to == mPtrIndicator.getCurrentPosY()) {
            return;
        }
        mPtrIndicator.setCurrentPos(to);
        int change = to - mPtrIndicator.getLastPosY();
        if (mStatus == PTR_STATUS_INIT && mPtrIndicator.hasJustLeftStartPosition()) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : mPtrUIHandlers) {
                h.onUIRefreshPrepare(this);
            }
        }
        if (mPtrIndicator.hasJustBackToStartPosition()) {
            tryToNotifyReset();
        }
        // With pull-to-refresh on, crossing the refresh line while the finger is down starts the
        // refresh at once instead of on release.
        if (mStatus == PTR_STATUS_PREPARE && mPullToRefresh && mPtrIndicator.isUnderTouch()
                && mPtrIndicator.crossRefreshLineFromTopToBottom()) {
            tryToPerformRefresh();
        }
        mHeaderView.offsetTopAndBottom(change);
        mContent.offsetTopAndBottom(change);
        invalidate();
        for (PtrUIHandler h : mPtrUIHandlers) {
            h.onUIPositionChange(this, mPtrIndicator.isUnderTouch(), mStatus, mPtrIndicator);
        }
    }

    private void onRelease() {
        // Refreshes first, so a release past the refresh offset is already LOADING when the branch
        // chooses where the header goes.
        tryToPerformRefresh();
        if (mStatus == PTR_STATUS_LOADING && mKeepHeaderWhenRefresh) {
            // The header stays open while loading, at its own height.
            if (mPtrIndicator.getCurrentPosY() > mPtrIndicator.getHeaderHeight()) {
                scrollToPos(mPtrIndicator.getHeaderHeight(), mDurationToClose);
            }
        } else {
            // Otherwise the header closes to 0, more slowly after a finished refresh than after
            // any other release (1000 and 200 ms unless set by attributes).
            scrollToPos(0, mStatus == PTR_STATUS_COMPLETE ? mDurationToCloseHeader : mDurationToClose);
        }
    }

    private void tryToPerformRefresh() {
        // Only a pull in PREPARE that is past the refresh offset starts a refresh, so one gesture
        // cannot refresh twice.
        if (mStatus != PTR_STATUS_PREPARE || !mPtrIndicator.isOverOffsetToRefresh()) {
            return;
        }
        performRefresh();
    }

    private void performRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler h : mPtrUIHandlers) {
            h.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void tryToNotifyReset() {
        // A reset needs status COMPLETE or PREPARE and the start position, so INIT and LOADING are
        // left as they are.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
            for (PtrUIHandler h : mPtrUIHandlers) {
                h.onUIReset(this);
            }
            mStatus = PTR_STATUS_INIT;
        }
    }

    /**
     * Ends a refresh: the header closes and the layout returns to its idle state once it is back
     * at the start.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : mPtrUIHandlers) {
            h.onUIRefreshComplete(this);
        }
        // A header already at the start resets now; otherwise it animates closed, unless a finger
        // holds it, in which case closing waits for the release.
        if (mPtrIndicator.isInStartPosition()) {
            tryToNotifyReset();
        } else if (!mPtrIndicator.isUnderTouch()) {
            scrollToPos(0, mDurationToCloseHeader);
        }
    }

    /**
     * Opens the header and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : mPtrUIHandlers) {
            h.onUIRefreshPrepare(this);
        }
        // The refresh is performed before the header opens, so onRefreshBegin runs at once and the
        // header is only then animated to its height.
        performRefresh();
        // Posted, so the header has been measured when it opens.
        post(new Runnable() {
            @Override
            public void run() {
                // Skipped if the refresh was already completed before this ran.
                if (mStatus == PTR_STATUS_LOADING) {
                    scrollToPos(mPtrIndicator.getHeaderHeight(), mDurationToClose);
                }
            }
        });
    }

    private void scrollToPos(int to, int duration) {
        int from = mPtrIndicator.getCurrentPosY();
        mScroller.forceFinished(true);
        if (from == to) {
            return;
        }
        mLastScrollerY = 0;
        // The Scroller runs from 0 to the distance rather than from the real position, and each
        // step moves by the Y change since the last frame.
        mScroller.startScroll(0, 0, 0, to - from, duration);
        postOnAnimation(mScrollStep);
    }

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // Each frame goes through movePos, so status changes and PtrUIHandler updates happen
            // just as they do for a drag.
            movePos(y - mLastScrollerY);
            mLastScrollerY = y;
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) {
                tryToNotifyReset();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mScroller.forceFinished(true);
        // Stops the animation so no frame runs on a detached view.
        removeCallbacks(mScrollStep);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children need MarginLayoutParams because measure and layout read their margins; other
        // params are converted by generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}

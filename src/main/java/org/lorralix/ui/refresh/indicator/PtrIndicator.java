/*
 * Keeps pull-to-refresh state in two parts. onPressDown, onMove and onRelease record the finger
 * and a damped offset for each move. setCurrentPos records the content's vertical offset and keeps
 * the previous one. The query methods compare the current and last offsets with 0 and with the
 * refresh line. The "just" checks therefore see only the step between the two latest setCurrentPos
 * calls.
 */
package org.lorralix.ui.refresh.indicator;

/**
 * Tracks the touch and the vertical offset of a PtrFrameLayout's content from its start position.
 */
public class PtrIndicator {

    private int mCurrentPos;
    private int mLastPos;
    private int mHeaderHeight;
    private int mPressedPos;
    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private float mLastMoveX;
    private float mLastMoveY;
    private float mOffsetX;
    private float mOffsetY;
    private boolean mIsUnderTouch;

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getOffsetToRefresh() {
        // The refresh line in pixels, truncated toward zero: a header of 100 with ratio 1.2 gives
        // 120.
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        // Remembers where the content was at touch-down, so hasMovedAfterPressedDown can tell
        // whether this touch has shifted it.
        mPressedPos = mCurrentPos;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    /**
     * The vertical move is divided by the resistance, so the content follows the finger slower.
     */
    public void onMove(float x, float y) {
        // The horizontal offset is the raw finger movement and is not damped.
        mOffsetX = x - mLastMoveX;
        // A move of 34 px down with resistance 1.7 gives an offset of 20. A resistance of 0 gives
        // an infinite or NaN float rather than an exception.
        mOffsetY = (y - mLastMoveY) / mResistance;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setCurrentPos(int current) {
        // Shifts the old value into mLastPos. Setting the same value twice makes the "just" checks
        // below false.
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > 0;
    }

    public boolean hasJustLeftStartPosition() {
        // True only on the step from exactly 0 to above 0.
        return mLastPos == 0 && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        return mLastPos != 0 && isInStartPosition();
    }

    public boolean hasMovedAfterPressedDown() {
        return mCurrentPos != mPressedPos;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= getOffsetToRefresh();
    }

    public boolean crossRefreshLineFromTopToBottom() {
        // With a refresh line of 120, a step from 110 to 125 is true, but a later step from 125 to
        // 130 is false.
        return mLastPos < getOffsetToRefresh() && mCurrentPos >= getOffsetToRefresh();
    }
}

/*
 * Draws a row of slanted tab segments whose dividing edges lean right from top to bottom, fills
 * only the selected one, and centres a title over each equal-width slot. Layout attributes set the
 * slant angle, tab count, comma-separated fill colors and titles, text size and two text color
 * resources, and setters can replace them later. onDraw derives the horizontal slant offset and
 * segment width from the current size and keeps them in fields. The touch handler reuses those
 * fields to map a release point back to a tab index, and a changed selection triggers a redraw and
 * notifies the registered listener.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorraro.video.R;

import org.lorralix.runtime.RT;

/**
 * 倒三角
 */
public class CustomReverseTabView extends View {
    private int width = 0; // 控件总宽度
    private int height = 0; // 控件高度
    private int tabCount = 0; // tab总数
    /**
     * Slant in degrees between each dividing edge and the bottom of the view; onDraw turns it into
     * offset, and the hit test compares touch angles against it.
     */
    private int angle = 40; // 斜度
    /**
     * Horizontal run of each slanted edge, set in onDraw and read by getSelectionPosition.
     */
    private float offset = 0; // 偏移距离
    /**
     * Width of one segment after one offset is removed, so tabCount segments plus one slant span
     * the content width; set in onDraw.
     */
    private float verageWidth = 0; // 平均宽度
    /**
     * Index of the filled tab; it starts at 1, so the second tab is selected before any touch or
     * setCurrentItem.
     */
    private int selection = 1; // 中间选中
    private int textSize = 0; // 字体大小
    private int textNorColor = 0; // 字体未选中颜色
    private int textSelColor = 0; // 字体选中颜色
    private Typeface typeface;

    /**
     * Receives the new index only when a touch release changes the selection; setCurrentItem does
     * not call it.
     */
    public interface OnTabCheckListener {
        public void checkTab(int position);
    }

    private OnTabCheckListener checkListener;
    private float x_offset;

    // 放在布局中会调用
    public CustomReverseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index in CustomTabView styleable order: angle, tab count (default
        // 4 here), selected fill colors, titles, text size in pixels, then the normal and selected
        // text color resource ids.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView);
        angle = localTypedArray.getInt(0, 40);
        tabCount = localTypedArray.getInt(1, 4);
        String selectColor = localTypedArray.getString(2);
        if (!TextUtils.isEmpty(selectColor)) {
            // Holds one color string per tab position; onDraw parses selColors[i] with
            // Color.parseColor for whichever index is selected.
            selColors = selectColor.split(",");
        }
        String tabTitles = localTypedArray.getString(3);
        if (!TextUtils.isEmpty(tabTitles)) {
            this.tabTitles = tabTitles.split(",");
        }
        textSize = localTypedArray.getDimensionPixelSize(4, 16);
        // Both ids are resolved through getResources().getColor on every draw, so these attributes
        // need to name color resources.
        textNorColor = localTypedArray.getResourceId(5, 0);
        textSelColor = localTypedArray.getResourceId(6, 0);

        localTypedArray.recycle();

        paintFont = new Paint();
        paint = new Paint();
        // The typeface from RT.getTypeFace() is not applied inside the layout editor.
        if (!this.isInEditMode()) {
            this.typeface = RT.getTypeFace();
            paintFont.setTypeface(this.typeface);
        }
    }

    // 计算控件大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private String[] tabTitles;
    private String[] selColors;

    public void setTabTitles(String[] tabTitles) {
        this.tabTitles = tabTitles;
        invalidate();
    }

    public void setTabCount(int tabCount) {
        // Does not invalidate, so the new count shows at the next redraw; titles and colors are
        // indexed up to tabCount - 1.
        this.tabCount = tabCount;
    }

    public void setTabSelectColor(String[] selColors) {
        this.selColors = selColors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero tabs would make the integer text-slot division width / tabCount throw, so nothing
        // is drawn.
        if (tabCount == 0) {
            return;
        }

        // Geometry is recomputed on every draw from the size minus padding and kept in fields for
        // the touch handler; path coordinates start at 0.
        width = getWidth() - getPaddingLeft() - getPaddingRight();
        height = getHeight() - getPaddingTop() - getPaddingBottom();

        // Example: height 100 and angle 40 give toRadians 0.698, tan about 0.839, so offset is
        // about 119 px.
        offset = (float) Math.abs(height / Math.tan(Math.toRadians(angle)));
        // Example: width 400, offset 119 and 4 tabs give (400 - 119) / 4, about 70.2 px per tab.
        verageWidth = (width - offset) / tabCount;
        for (int i = 0; i < tabCount; i++) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // 选中标签状态
            if (selection == i) {
                // Only the selected index gets a fill color.
                if (selColors != null && selColors.length > 0) {
                    paint.setColor(Color.parseColor(selColors[i]));
                }
            } else {
                // Color 0 is fully transparent, so unselected tabs show whatever lies behind the
                // view.
                paint.setColor(0);
            }

            Path mPath = new Path();
            // 首尾特殊处理
            if (i == 0) {
                // First tab: straight left edge at x 0, right edge slanting from (verageWidth, 0)
                // down to (verageWidth + offset, height).
                mPath.moveTo(0, 0);
                mPath.lineTo(0, height);
                mPath.lineTo(verageWidth + offset, height);
                mPath.lineTo(verageWidth, 0);
                canvas.drawPath(mPath, paint);

                // Text slots use integer division, so titles are centred in equal rectangles
                // rather than in the slanted shapes; width 403 and 4 tabs give 100 px slots, with
                // the last one stretching from 300 to 403.
                drawText(canvas, i, 0, 0, width / tabCount * (i + 1), height);

            } else if (i == tabCount - 1) {
                // Last tab: slanted left edge, straight right edge at the full content width.
                mPath.moveTo(verageWidth * i, 0);
                mPath.lineTo(verageWidth * i + offset, height);
                mPath.lineTo(width, height);
                mPath.lineTo(width, 0);
                canvas.drawPath(mPath, paint);

                drawText(canvas, i, width / tabCount * i, 0, width, height);
            } else {
                // Middle tabs are parallelograms whose bottom edge is the top edge shifted right
                // by offset.
                mPath.moveTo(verageWidth * i, 0);
                mPath.lineTo(verageWidth * i + offset, height);
                mPath.lineTo(verageWidth * (i + 1) + offset, height);
                mPath.lineTo(verageWidth * (i + 1), 0);
                canvas.drawPath(mPath, paint);

                drawText(canvas, i, width / tabCount * i, 0,
                        width / tabCount * (i + 1), height);

            }

        }
    }

    Paint paintFont;
    Paint paint;

    private void drawText(Canvas canvas, int position, int left, int top, int right, int bottom) {
        Rect mRect = new Rect(left, top, right, bottom);
        paintFont.setAntiAlias(true);
        paintFont.setStyle(Paint.Style.FILL);
        if (position == selection) {
            paintFont.setColor(getResources().getColor(textSelColor));
        } else {
            paintFont.setColor(getResources().getColor(textNorColor));
        }
        paintFont.setTextSize(textSize);
        paintFont.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fm = paintFont.getFontMetricsInt();
        // Centres the font box in the rect: with a 100 px rect, fm.top -20 and fm.bottom 5, (100 -
        // 5 - 20) / 2 = 37, and subtracting -20 gives baseline 57, so the box spans 37 to 62.
        int baseline = mRect.top
                + (mRect.bottom - mRect.top - fm.bottom + fm.top) / 2 - fm.top;
        // 文字居中显示
        if (tabTitles != null && tabTitles.length > 0) {
            // Titles are indexed by tab position, so a non-empty array needs at least tabCount
            // entries.
            canvas.drawText(tabTitles[position], mRect.centerX(), baseline,
                    paintFont);
        }
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Only an exact spec gives the view content room; otherwise the size is just the padding,
        // capped by an AT_MOST limit, so padding 8 + 8 under AT_MOST 300 gives 16.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingLeft() + result + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int downX = (int) event.getX();
        int downY = (int) event.getY();
        // Selection happens only on UP, using that event's coordinates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                int checkPosition = getSelectionPosition(downX, downY);
                if (checkPosition != selection) {
                    selection = checkPosition;
                    postInvalidate();
                    if (checkListener != null) {
                        checkListener.checkTab(selection);
                    }
                }
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the view receiving the rest
        // of the gesture, which is how ACTION_UP reaches it.
        return true;
    }

    /**
     * Same rule as measureWidth, applied to the vertical spec and padding.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingTop() + result + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Scans tabs left to right, where each range runs from a tab's bottom-left x to the next tab's
     * bottom-left x, and the first range containing downX wins. Right of the next top corner the
     * point may lie past the slanted edge, so the angle from that corner decides between i and i +
     * 1. Any x outside every range falls back to 0. Relies on width, offset and verageWidth from
     * the last onDraw.
     */
    private int getSelectionPosition(int downX, int downY) {
        int position = 0;
        for (int i = 0; i < tabCount; i++) {
            if (i == 0) {
                if (downX > 0 && downX < verageWidth + offset) {
                    if (downX > verageWidth) {
                        // Angle measured downward from the corner at (verageWidth, 0): steeper
                        // than the edge means left of it. With angle 40, offset 119 and
                        // verageWidth 70, a touch at (100, 50) gives about 59 degrees, tab 0;
                        // (150, 20) gives about 14 degrees, tab 1.
                        double angleX = Math.atan2(downY, downX - verageWidth);
                        angleX = 180 * angleX / Math.PI;
                        if (angleX > angle) {
                            position = 0;
                        } else {
                            position = 1;
                        }
                    } else {
                        position = 0;
                    }
                    break;
                }
            } else if (i == tabCount - 1) {
                if (downX > verageWidth * i + offset && downX < width) {
                    position = tabCount - 1;
                    break;
                }
            } else {
                if (downX > verageWidth * i + offset
                        && downX < verageWidth * (i + 1) + offset) {
                    if (downX > verageWidth * (i + 1)) {
                        double angleX = Math.atan2(downY, downX - verageWidth
                                * (i + 1));
                        angleX = 180 * angleX / Math.PI;
                        // Mirror of the first-tab test: shallower than the edge means right of it,
                        // in the next tab.
                        if (angleX < angle) {
                            position = i + 1;
                        } else {
                            position = i;
                        }
                    } else {
                        position = i;
                    }
                    break;
                }
            }
        }
        return position;
    }

    public void setCurrentItem(int position) {
        // Changes the selection and redraws without notifying checkListener.
        selection = position;
        postInvalidate();
    }

    public void setOnTabCheckListener(OnTabCheckListener checkListener) {
        this.checkListener = checkListener;
    }

}

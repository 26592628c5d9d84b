/*
 * Draws a row of slanted tab segments whose dividing edges lean left from top to bottom, fills the
 * selected one and centres a title over each equal-width slot. Attributes read in the constructor
 * supply angle, count, fill colors, titles and text styling. onDraw derives the slant offset and
 * segment width into fields that the touch handler reuses to turn a release point into a tab
 * index. A changed selection redraws the view and notifies the listener.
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
 * 斜角切
 */
public class CustomTabView extends View {

	private int width = 0;    // 控件总宽度
	private int height = 0;  // 控件高度
	private int tabCount = 0;  // tab总数
	private int angle = 40;  // 斜度 
	private float offset = 0; // 偏移距离
	private float verageWidth = 0; // 平均宽度
	private int selection = 1; //中间选中
	private int textSize = 0; // 字体大小
	private int textNorColor =0; // 字体未选中颜色
	private int textSelColor =0; // 字体选中颜色
	private Typeface typeface;

	public interface OnTabCheckListener {
		public void checkTab(int position);
	}

	private OnTabCheckListener checkListener;

	// 放在布局中会调用
	public CustomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTabView);
		angle = localTypedArray.getInt(0, 40);
		// Tab count defaults to 0 here, so nothing is drawn until the attribute or setTabCount
		// supplies one.
		tabCount = localTypedArray.getInt(1, 0);
		String selectColor = localTypedArray.getString(2);
		if (!TextUtils.isEmpty(selectColor)) {
			// Color string i fills tab i when it is selected and goes through Color.parseColor on
			// every draw.
			this.selColors = selectColor.split(",");
		}
		String tabTitles = localTypedArray.getString(3);
		if (!TextUtils.isEmpty(tabTitles)) {
			this.tabTitles = tabTitles.split(",");
		}
        textSize = localTypedArray.getDimensionPixelSize(4, 16);
        textNorColor = localTypedArray.getResourceId(5, 0);
		textSelColor = localTypedArray.getResourceId(6, 0);

		localTypedArray.recycle();

		paintFont = new Paint();
		paint = new Paint();
        if(!this.isInEditMode()) {
            this.typeface = RT.getTypeFace();
            paintFont.setTypeface(this.typeface);
        }
	}

	// 计算控件大小
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measureWidth and measureHeight give only the padding unless the spec is exact.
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
		// No invalidate here; the count is picked up on the next draw.
		this.tabCount = tabCount;
	}

	public void setTabSelectColor(String[] selColors) {
		this.selColors = selColors;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Guards the integer division width / tabCount used for the text slots.
		if (tabCount == 0) {
			return;
		}

		width = getWidth() - getPaddingLeft() - getPaddingRight();
		height = getHeight() - getPaddingTop() - getPaddingBottom();

		// Same derivation as the reverse view. Example: height 100 and angle 40 give offset about
		// 119 px.
		offset = (float) Math.abs(height / Math.tan(Math.toRadians(angle)));
		// Width 400, offset 119 and 4 tabs give about 70.2 px per segment; the segments plus one
		// slant fill the width.
		verageWidth = (width - offset) / tabCount;
		for (int i = 0; i < tabCount; i++) {
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			// 选中标签状态
			if (selection == i) {
				if (selColors != null && selColors.length > 0) {
					paint.setColor(Color.parseColor(selColors[i]));
				}
			} else {
				// Color 0 is fully transparent, so only the selected tab shows a fill.
				paint.setColor(0);
			}

			Path mPath = new Path();
			// 首尾特殊处理
			if (i == 0) {
				// First tab: straight left edge; its right edge runs from (verageWidth + offset,
				// 0) down to (verageWidth, height).
				mPath.moveTo(0, 0);
				mPath.lineTo(0, height);
				mPath.lineTo(verageWidth, height);
				mPath.lineTo(verageWidth + offset, 0);
				canvas.drawPath(mPath, paint);

				drawText(canvas, i, 0, 0, width / tabCount * (i + 1), height);

			} else if (i == tabCount - 1) {
				// Last tab: left edge slants from (verageWidth * i + offset, 0) to (verageWidth *
				// i, height), with a straight right edge at the content width.
				mPath.moveTo(verageWidth * i + offset, 0);
				mPath.lineTo(verageWidth * i, height);
				mPath.lineTo(width, height);
				mPath.lineTo(width, 0);
				canvas.drawPath(mPath, paint);

				drawText(canvas, i, width / tabCount * i, 0, width, height);
			} else {
				// Middle tabs: the top edge sits offset to the right of the bottom edge.
				mPath.moveTo(verageWidth * i + offset, 0);
				mPath.lineTo(verageWidth * i, height);
				mPath.lineTo(verageWidth * (i + 1), height);
				mPath.lineTo(verageWidth * (i + 1) + offset, 0);
				canvas.drawPath(mPath, paint);

				drawText(canvas, i, width / tabCount * i, 0,
						width / tabCount * (i + 1), height);

			}

		}
	}

	Paint paintFont;
	Paint paint;

	private void drawText(Canvas canvas, int position, int left, int top,
						  int right, int bottom) {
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
		// Vertically centres the font's top-to-bottom box in the rect; fm.top is negative, so
		// subtracting it moves the baseline down.
		int baseline = mRect.top
				+ (mRect.bottom - mRect.top - fm.bottom + fm.top) / 2 - fm.top;
		// 文字居中显示
        if(tabTitles != null && tabTitles.length > 0) {
            canvas.drawText(tabTitles[position], mRect.centerX(), baseline,
                    paintFont);
        }
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Non-exact specs give only the padding, capped by an AT_MOST limit.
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
		// Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this view.
		return true;
	}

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
	 * Each tab's range starts at its top-left x and ends at the next tab's top-left x; the first
	 * range holding downX wins, and it defaults to 0. Uses width, offset and verageWidth from the
	 * last onDraw.
	 */
	private int getSelectionPosition(int downX, int downY) {
		int position = 0;
		for (int i = 0; i < tabCount; i++) {
			if (i == 0) {
				if (downX > 0 && downX < verageWidth + offset) {
					if (downX > verageWidth) {
						// Measured upward from the bottom corner at (verageWidth, height), since
						// this edge climbs to the right; steeper than angle means left of it. With
						// height 100, offset 119 and verageWidth 70, a touch at (100, 50) gives
						// atan2(50, 30), about 59 degrees, tab 0.
						double angleX = Math.atan2(height - downY, downX
										- verageWidth);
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
						double angleX = Math.atan2(height - downY, downX
								- verageWidth * (i + 1));
						angleX = 180 * angleX / Math.PI;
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
		// Sets and redraws without calling the listener.
		selection = position;
		postInvalidate();
	}

	public void setOnTabCheckListener(OnTabCheckListener checkListener) {
		this.checkListener = checkListener;
	}

}

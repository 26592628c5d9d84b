/*
 * Circular progress ring: a full background circle, a colored arc for a 0 to 100 percentage that
 * starts at twelve o'clock and runs clockwise, and a two-layer dot at the arc's end. Attributes
 * are read once in the constructor and the paints are built from them. onSizeChanged computes the
 * oval and radius that onDraw needs, and startAnimation drives setProgress through ObjectAnimator.
 */
package org.lorralix.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lorraro.video.R;

public class CustomLevelProgress extends View {

	private float progress = 50; // 百分比
	private float strokeWidth = 30; // 进度圈的宽度
	private int bgColor = 0xff24242e; // 进度条底色
	private float startAngle = 0.2f;

	private int colorStart = 0; // 起始颜色
	private int colorEnd = 0xfffb2740; // 进度颜色
	private int circle_small_color = 0xff24242e; // 小圆点颜色
	private float pointSize = 15f; // 小点直径

	private Paint paintBg; // 进度背景画笔
	private Paint paintProgress; // 进度画笔
	private Paint paintCircle; // 圆点画笔
	private RectF mOval; // 扇形区域

	private float radius = 0;
	private Shader shader; // 进度的环形

	private AnimatorSet animatorSet;

	public CustomLevelProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomLevelProgress);
		// Attributes are read by index, so the order of the styleable declaration decides which
		// value is which; these defaults replace the field initializers, and stroke width and dot
		// size, for example, fall back to 0.
		progress = typedArray.getFloat(0, 0);
		strokeWidth = typedArray.getDimension(1,
				0);
		// Colors accept a color value or a color resource reference.
		bgColor = typedArray.getColor(
						2,
						0);
		colorStart = typedArray.getColor(
						3,
						0);
		colorEnd = typedArray.getColor(
						4,
						0xfffb2740);
		circle_small_color = typedArray.getColor(
						5,
						0xff171519);
		pointSize = typedArray.getDimension(
				6, 0);
		typedArray.recycle();

		animatorSet = new AnimatorSet();

		// The paints are built after strokeWidth is read because the stroke width is copied into
		// them.
		initPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateOval();
		// This places the dot centers on the ring's midline: a width of 200 with a stroke of 30
		// and no padding gives 100 - 15 = 85, which matches the oval's radius.
		radius = getWidth()/2-strokeWidth/2-getPaddingRight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 进度背景颜色
		paintBg.setColor(bgColor);
		canvas.drawArc(mOval, 0f, 360f, false, paintBg);

		// Rotating by -90 about the oval center makes angle 0 point up; the shader and the dot
		// math below use the rotated frame, so the arc grows clockwise from the top.
		canvas.rotate(-90, mOval.centerX(), mOval.centerY());
		// With no positions given, the gradient spreads its colors evenly around the circle, so
		// more colorEnd entries shorten the fade: 9 colors fade over 45 degrees, 7 over 60 and 5
		// over 90.
		if(progress>=0&&progress<=10){
			shader = new SweepGradient(getWidth() / 2, getHeight() / 2,new int[] { colorStart,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd }, null);
		}else if(progress>10&&progress<=25){
			shader = new SweepGradient(getWidth() / 2, getHeight() / 2,new int[] { colorStart,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd,colorEnd}, null);
		} else {
			shader = new SweepGradient(getWidth() / 2, getHeight() / 2,new int[] { colorStart,colorEnd,colorEnd,colorEnd,colorEnd}, null);
		}
		paintProgress.setShader(shader);
		// The sweep is progress times 3.6 degrees, so 50 gives 180.
		canvas.drawArc(mOval, startAngle, progress * 3.6f, false, paintProgress);

		// 画个圆点在刻度位置的上
		paintCircle.setColor(colorEnd);
		RectF rectCircleBig = new RectF();
		// For a progress of 25 the angle is 90 degrees, so cos 0 and sin 1 put the dot one radius
		// below center in the rotated frame, which is three o'clock on screen.
		rectCircleBig.left = (float) (getWidth() / 2 + radius * Math.cos(Math.toRadians(progress * 3.6f)) - strokeWidth / 2.0f);
		rectCircleBig.top = (float) (getWidth() / 2 + radius * Math.sin(Math.toRadians(progress * 3.6f)) - strokeWidth / 2.0f);
		rectCircleBig.right = rectCircleBig.left + strokeWidth;
		rectCircleBig.bottom = rectCircleBig.top + strokeWidth;
		canvas.drawOval(rectCircleBig, paintCircle);
		
		
		// The smaller dot is drawn over the stroke-sized one, leaving a colorEnd rim around it.
		paintCircle.setColor(circle_small_color);
		RectF rectCircleSmall = new RectF();
		rectCircleSmall.left = (float) (getWidth() / 2 + radius
				* Math.cos(Math.toRadians(progress * 3.6f)) - pointSize / 2.0f);
		rectCircleSmall.top = (float) (getWidth() / 2 + radius
				* Math.sin(Math.toRadians(progress * 3.6f)) - pointSize / 2.0f);
		rectCircleSmall.right = rectCircleSmall.left + pointSize;
		rectCircleSmall.bottom = rectCircleSmall.top + pointSize;
		canvas.drawOval(rectCircleSmall, paintCircle);
	}

	/**
	 * get real measure width
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact size the content size is 0, so wrap_content yields only the
			// padding: padding of 10 on each side gives 20, capped by the AT_MOST limit.
			result = result + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * get real measure height
	 */
	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = result + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private void initPaint() {
		paintBg = new Paint();
		paintBg.setAntiAlias(true);// 设置抗锯齿
		paintBg.setStyle(Paint.Style.STROKE);// 设置画笔为空心
		paintBg.setStrokeWidth(strokeWidth);// 设置线宽

		paintProgress = new Paint();
		paintProgress.setAntiAlias(true);
		paintProgress.setStyle(Paint.Style.STROKE);// 设置画笔为空心
		paintProgress.setStrokeWidth(strokeWidth);

		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Paint.Style.FILL);
	}

	private void updateOval() {
		int xp = getPaddingLeft() + getPaddingRight();
		int yp = getPaddingBottom() + getPaddingTop();
		// The oval is inset by half the stroke, so the stroke, which is centered on the oval edge,
		// stays inside the padded area.
		mOval = new RectF(getPaddingLeft() + strokeWidth / 2,
				getPaddingTop() + strokeWidth / 2, getPaddingLeft()
						+ (getWidth() - xp) - strokeWidth / 2, getPaddingTop()
						+ (getHeight() - yp) - strokeWidth / 2);
	}

	private void refreshTheLayout() {
		invalidate();
		requestLayout();
	}

	public void setProgress(float progress) {
		// ObjectAnimator also calls this setter for the "progress" property, so every animation
		// frame passes through here.
		this.progress = progress;
		refreshTheLayout();
	}

	public float getProgress() {
		return progress;
	}
	
	public void startAnimation(float progress){
		// A running animation is not restarted; the set created in the constructor makes this
		// check work on the first call.
		if(animatorSet.isRunning())
			return;
		animatorSet = new AnimatorSet();
		ObjectAnimator animatorFull = ObjectAnimator.ofFloat(this, "progress",
				0, 100);
		ObjectAnimator animatorTarget = ObjectAnimator.ofFloat(this, "progress",
				100, progress);
		animatorSet.play(animatorTarget).after(animatorFull);
		// The duration applies to each child, so a full run takes 1200 ms: from 0 up to 100, then
		// down to the target, for example 40.
		animatorSet.setDuration(600);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		if(!animatorSet.isRunning())
			animatorSet.start();
	}
}

/*
 * Side-drawer container that moves its inflated children into an inner content layout and stacks
 * two hidden menu containers beneath it. A menu is revealed by shifting the content with a
 * negative margin: the content's rightMargin under ALIGN_PARENT_RIGHT for the left menu, its
 * leftMargin under ALIGN_PARENT_LEFT for the right menu, and the initShow*State methods switch
 * between the two anchors. Touches reach slidingMenuTouch through
 * ContentRelativeLayout.dispatchTouchEvent; there checkSlideState picks one of four drag modes and
 * each move sets the margin directly. On lift, distance or fling speed picks an AsyncTask that
 * steps the margin to fully open or closed and then sets the visibility flags. Menu widths come
 * from static ratios applied in onLayout, and each margin change is reported to the listener's
 * onMove.
 */
package org.lorralix.ui.widget.slidingmenu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class SlidingMenuLayout extends RelativeLayout {

	/** 当前手指触碰的Layout模式:滑动开始，打开左边菜单 */
	public static final int SHOW_LEFT_MENU = 1;

	/** 当前手指触碰的Layout模式:滑动开始，打开右边侧边栏 */
	public static final int SHOW_RIGHT_MENU = 2;

	/** 当前手指触碰的Layout模式:滑动开始，关闭左边侧边栏 */
	public static final int HIDE_LEFT_MENU = 3;

	/** 当前手指触碰的Layout模式:滑动开始，关闭右边侧边栏 */
	public static final int HIDE_RIGHT_MENU = 4;

	/** 当前手指触碰的Layout模式:不进行操作 */
	public static final int DO_NOTHING = 0;

	/** 左功能菜单的默认模式：宽度占整个屏幕的70% */
	public static final float DEF_MENU_WIGHT_RATIO = (float) 0.7;
	/**
	 * Static, so all instances share it: the fraction of the width that forms each edge strip
	 * where a drag may start while no menu is open; at 1 or more every touch goes to
	 * slidingMenuTouch. Example: 0.2 on a 1080 px layout gives strips x < 216 and x > 864.
	 */
	public static float Sliding_Touch_Response_Range = 1;
	/**
	 * Static like the right ratio, so setMenuWightRatio affects every instance; it is read only in
	 * onLayout, so a new value takes effect at the next layout whose bounds change.
	 */
	public static float menu_wight_ratio_left = DEF_MENU_WIGHT_RATIO;
	public static float menu_wight_ratio_right = DEF_MENU_WIGHT_RATIO;
	/**
	 * Step per 15 ms frame of the scroll tasks, given in dip and turned into pixels once by init.
	 * Example: 20 at density 2.0 becomes 40 px, so opening a 756 px menu publishes 18 frames (-40
	 * to -720) and then a clamped final step.
	 */
	public static int AUTO_SPEED = 20;

	/**
	 * Compared with the absolute horizontal speed from getScrollVelocity, which is in pixels per
	 * second.
	 */
	public static final int SNAP_VELOCITY = 200;// 本页面的Layout可以识别的最小滑动速度

	private int wight = 0;// 本页面的Layout的宽度

	private float xDown;// 手指刚刚触碰本页面时的X坐标

	/**
	 * Like the other touch positions, read with getRawX/getRawY, screen coordinates that stay
	 * valid while the content view moves under the finger.
	 */
	private float yDown;

	private float xMove;

	private float yMove;

	private float xUp;

	/**
	 * Set by checkSlideState when a drag mode is chosen and cleared only in a scroll task's
	 * onPostExecute, so it stays true from the first recognised move until the snap animation
	 * ends.
	 */
	private boolean isSliding;

	/**
	 * Set to the content layout in onFinishInflate; unFocusBindView clears its pressed state while
	 * the content moves.
	 */
	private View mBindView; // 当前手指移动所要绑定的View

	private int touchSlop;// 本页面的Layout可以识别的最小滑动距离

	private int screenWidth;// 屏幕的最大宽度

	private boolean isLeftMenuVisible; // 左菜单页是否可见

	private boolean isRightMenuVisible; // 右菜单页是否可见

	private RelativeLayout leftMenuLayout;// 左功能菜单页

	private RelativeLayout.LayoutParams leftMenuLayoutParams;// 左功能菜单页的params

	private RelativeLayout rightMenuLayout;// 右功能菜单页

	private RelativeLayout.LayoutParams rightMenuLayoutParams;

	private RelativeLayout contentLayout;// 内容页

	private RelativeLayout.LayoutParams contentLayoutParams;// 内容页的params

	/**
	 * One of the five mode constants; reset to DO_NOTHING (0) on each ACTION_DOWN and chosen by
	 * checkSlideState during moves.
	 */
	private int slideState;// 当前手指触碰的Layout模式

	/**
	 * Created on the first event of a gesture in createVelocityTracker, read at ACTION_UP or
	 * ACTION_CANCEL and recycled right after.
	 */
	private VelocityTracker mVelocityTracker;// 用于判断甩动手势的变量

	/**
	 * Called through onMove with the mode, the menu container, the content and the current margin
	 * after each drag step and each animation frame.
	 */
	private SlidingMenuActionListener menuactionlistener = new SMAL_FollowAndAlpha();// 手势状态监听器

	private boolean leftmenuAvailable = false;// 标记位：是否可左滑出菜单栏【在设置左菜单布局和右菜单布局时置为true】

	private boolean rightmenuAvailable = false;// 标记位：是否可右滑出菜单栏【在设置左菜单布局和右菜单布局时置为true】

	/**
	 * Needed because AUTO_SPEED is static: without it each new instance would multiply the already
	 * converted pixel value by the density again.
	 */
	private static boolean autoSpeedConverted = false;// AUTO_SPEED已换算为像素

	private SlidingMenuLayout(Context context) {
		super(context);
	}

	public SlidingMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Reads the display width that onLayout uses to clamp the layout width, and the platform touch
	 * slop that checkSlideState uses to recognise drags.
	 */
	private void init(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (!autoSpeedConverted) {
			AUTO_SPEED = dipToPixel(AUTO_SPEED, context);
			autoSpeedConverted = true;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 获得滑动菜单页的引用
		leftMenuLayout = new RelativeLayout(getContext());
		rightMenuLayout = new RelativeLayout(getContext());
		contentLayout = new ContentRelativeLayout(getContext());

		// 将内容页移动到一个新的RelativeLayout中
		while (getChildCount() > 0) {
			View v = getChildAt(0);
			removeView(v);
			// 千万要设置好相应的布局属性否则显示将不正常
			contentLayout.addView(v, v.getLayoutParams());
		}

		// 初始化功能定义布局参数
		leftMenuLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		leftMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		rightMenuLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 初始化内容参数
		contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Menus start hidden and are added before the content, so the content, added last, is
		// drawn above them and covers them until it is shifted.
		leftMenuLayout.setVisibility(View.INVISIBLE);
		rightMenuLayout.setVisibility(View.INVISIBLE);
		addView(leftMenuLayout, leftMenuLayoutParams);
		addView(rightMenuLayout, rightMenuLayoutParams);
		addView(contentLayout, contentLayoutParams);
		mBindView = contentLayout;
	}

	/**
	 * 开始左菜单滚动，显示左侧菜单
	 */
	public void scrollToLeftMenu() {
		// A negative step lowers rightMargin, pushing the content right to reveal the left menu;
		// the task stops at minus the menu width.
		if (leftmenuAvailable) {
			new LeftMenuScrollTask().execute(-AUTO_SPEED);
		}
	}

	/**
	 * 开始右菜单滚动，显示右侧菜单
	 */
	public void scrollToRightMenu() {
		if (rightmenuAvailable) {
			new RightMenuScrollTask().execute(-AUTO_SPEED);
		}
	}

	/**
	 * 开始左菜单滚动，隐藏左侧菜单
	 */
	public void scrollToContentFromLeftMenu() {
		// Runs even when the menu is disabled; a positive step raises the margin back to 0.
		new LeftMenuScrollTask().execute(AUTO_SPEED);
	}

	/**
	 * 开始右菜单滚动，隐藏右侧菜单
	 */
	public void scrollToContentFromRightMenu() {
		new RightMenuScrollTask().execute(AUTO_SPEED);
	}

	/**
	 * 关闭所有打开的菜单【左菜单或者右菜单】
	 */
	public void closeAnyMenu() {
		// Goes by the visibility flags, not by slideState, the mode of the last drag. Every
		// ACTION_DOWN resets slideState to DO_NOTHING.
		if (isLeftMenuVisible) {
			scrollToContentFromLeftMenu();
		} else if (isRightMenuVisible) {
			scrollToContentFromRightMenu();
		}
	}

	/**
	 * 获取左菜单是否可用
	 * 
	 * @return
	 */
	public boolean getLeftMenuAvailable() {
		return leftmenuAvailable;
	}

	/**
	 * 获取右菜单是否可用
	 * 
	 * @return
	 */
	public boolean getRightMenuAvailable() {
		return rightmenuAvailable;
	}

	/**
	 * 设置左右菜单的可用性
	 * 
	 * @param l
	 *            左菜单是否可用
	 * @param r
	 *            右菜单是否可用
	 */
	public void setMenuAvailable(boolean l, boolean r) {
		leftmenuAvailable = l;
		rightmenuAvailable = r;
	}

	/**
	 * 是否打开了左边侧边栏
	 * 
	 * @return true 打开 false关闭
	 */
	public boolean isLeftLayoutVisible() {
		return isLeftMenuVisible;
	}

	/**
	 * 是否打开了右边侧边栏
	 * 
	 * @return true 打开 false关闭
	 */
	public boolean isRightLayoutVisible() {
		return isRightMenuVisible;
	}

	/**
	 * Description: 重置两个Layout 初始化显示左菜单状态
	 */
	private void initShowLeftState() {
		// Moves the content's anchor to the right edge so that a negative rightMargin pushes it
		// right; addRule with 0 removes the opposite rule. The right menu is made GONE so only the
		// left one shows behind the content.
		if (leftmenuAvailable) {
			contentLayoutParams.rightMargin = 0;
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentLayout.setLayoutParams(contentLayoutParams);
			leftMenuLayout.setVisibility(View.VISIBLE);
			rightMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Description :重置两个Layout 初始化显示右菜单状态
	 * 
	 * @see
	 */
	private void initShowRightState() {
		if (rightmenuAvailable) {
			// Mirror of initShowLeftState: anchors the content to the left edge so that a negative
			// leftMargin pushes it left over the right menu.
			contentLayoutParams.leftMargin = 0;
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentLayout.setLayoutParams(contentLayoutParams);
			rightMenuLayout.setVisibility(View.VISIBLE);
			leftMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左右两个功能菜单布局的宽度占比
	 * 
	 * @param float_l
	 *            左功能菜单布局的宽度占整个屏幕的百分比（0~1）,默认0.7
	 * @param float_r
	 *            右功能菜单布局的宽度占整个屏幕的百分比（0~1）,默认0.7
	 */
	public void setMenuWightRatio(float float_l, float float_r) {
		// Values above 1 are capped at 1 and values of 0 or less fall back to 0.7; example: (1.5,
		// -2) stores 1 and 0.7.
		if (float_l > 1) {
			float_l = 1;
		} else if (float_l <= 0) {
			float_l = 0.7f;
		}
		menu_wight_ratio_left = float_l;
		if (float_r > 1) {
			float_r = 1;
		} else if (float_r <= 0) {
			float_r = 0.7f;
		}
		menu_wight_ratio_right = float_r;
	}

	/**
	 * 设置功能菜单布局打开时的手势触碰响应区域
	 * 
	 * @param float_range
	 *            左边屏幕宽度作为0，右边屏幕宽度作为1，范围为0~1 默认为1
	 */
	public void setSlidingTouchResponseRange(float float_range) {
		// Above 1 becomes 1 and 0 or less becomes 0.17; checkRange later raises anything below
		// 0.15 to 0.15.
		if (float_range > 1) {
			float_range = 1;
		} else if (float_range <= 0) {
			float_range = 0.17f;
		}
		Sliding_Touch_Response_Range = float_range;
	}

	/**
	 * 切换左边侧边栏
	 */
	public void changeLeftMenu() {
		// The anchor and menu visibility are prepared before opening, because scrollToLeftMenu
		// only animates the margin.
		if (this.isLeftLayoutVisible())
			this.scrollToContentFromLeftMenu();
		else {
			this.initShowLeftState();
			this.scrollToLeftMenu();
		}
	}

	/**
	 * 切换右边侧边栏
	 */
	public void changeRightMenu() {
		if (this.isRightLayoutVisible())
			this.scrollToContentFromRightMenu();
		else {
			this.initShowRightState();
			this.scrollToRightMenu();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputed only when the bounds change. A negative or wider-than-screen width falls back
		// to the screen width. Example: 1080 px with ratio 0.7 gives a 756 px menu, which is also
		// the open-position limit used by the borders, the tasks and the snap thresholds.
		if (changed) {
			wight = r - l;
			if (wight < 0)
				wight = screenWidth;
			if (wight > screenWidth)
				wight = screenWidth;
			leftMenuLayoutParams.width = (int) (wight * menu_wight_ratio_left);
			leftMenuLayout.setLayoutParams(leftMenuLayoutParams);
			rightMenuLayoutParams.width = (int) (wight * menu_wight_ratio_right);
			rightMenuLayout.setLayoutParams(rightMenuLayoutParams);
			contentLayoutParams.width = wight;
			contentLayout.setLayoutParams(contentLayoutParams);
		}
	}

	/**
	 * 设置左菜单功能布局
	 * 
	 * @param view
	 *            功能菜单布局
	 */
	public void setLeftMenuView(View view) {
		// Replaces any earlier menu content and enables dragging on the left side; if adding
		// fails, the error is printed and the flag is left as it was.
		try {
			leftMenuLayout.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			leftMenuLayout.addView(view, lp);
			this.leftmenuAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置左菜单功能布局
	 * 
	 * @param layoutID
	 *            功能菜单布局ID
	 * @return
	 */
	public View setLeftMenuView(int layoutID) {
		View view = null;
		try {
			// With a null root the XML root's layout attributes are not applied, and
			// setLeftMenuView gives the view MATCH_PARENT params instead; returns null if
			// inflation fails.
			view = LayoutInflater.from(getContext()).inflate(layoutID, null);
			this.setLeftMenuView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 设置右菜单功能布局
	 * 
	 * @param view
	 *            功能菜单布局
	 */
	public void setRightMenuView(View view) {
		try {
			rightMenuLayout.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rightMenuLayout.addView(view, lp);
			this.rightmenuAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置右菜单功能布局
	 * 
	 * @param layoutID
	 *            功能菜单布局ID
	 * @return
	 */
	public View setRightMenuView(int layoutID) {
		View view = null;
		try {
			// Same as the left variant: returns null on failure, otherwise the inflated view now
			// placed in the right container.
			view = LayoutInflater.from(getContext()).inflate(layoutID, null);
			this.setRightMenuView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 添加滑动监听器
	 * 
	 * @param listener
	 */
	public void setMenuSlidingListener(SlidingMenuActionListener listener) {
		this.menuactionlistener = listener;
	}

	/**
	 * Description : 更新当前手指的威武标识SlideState
	 */
	private void checkSlideState(int moveDistanceX, int moveDistanceY) {
		// Decides at most once per gesture, since each branch requires !isSliding. With a menu
		// open, only a move of at least touchSlop toward closing it starts a drag. With none open,
		// the move must be mostly horizontal with vertical drift under touchSlop, and its sign
		// picks the side. No minimum horizontal distance applies: dx 5, dy 2 with slop 16 starts
		// SHOW_LEFT_MENU if the left menu is enabled.
		if (this.isLeftMenuVisible) {
			if (!isSliding && Math.abs(moveDistanceX) >= touchSlop
					&& moveDistanceX < 0) {
				isSliding = true;
				slideState = HIDE_LEFT_MENU;
			}
		} else if (this.isRightMenuVisible == true) {
			if (!isSliding && Math.abs(moveDistanceX) >= touchSlop
					&& moveDistanceX > 0) {
				isSliding = true;
				slideState = HIDE_RIGHT_MENU;
			}
		} else {
			if (!isSliding
					&& Math.abs(moveDistanceX) >= Math.abs(moveDistanceY)
					&& moveDistanceX > 0
					&& Math.abs(moveDistanceY) < touchSlop
					&& this.leftmenuAvailable) {
				isSliding = true;
				slideState = SHOW_LEFT_MENU;
				// Sets the anchor before slidingMenuTouch applies the first margin for this mode.
				this.initShowLeftState();
			} else if (!isSliding
					&& Math.abs(moveDistanceX) >= Math.abs(moveDistanceY)
					&& moveDistanceX < 0
					&& Math.abs(moveDistanceY) < touchSlop
					&& this.rightmenuAvailable) {
				isSliding = true;
				slideState = SHOW_RIGHT_MENU;
				this.initShowRightState();
			}
		}
		Log.d("menudev", "isSliding=" + isSliding + " touchSlop=" + touchSlop
				+ " moveDistanceX=" + moveDistanceX + " moveDistanceY="
				+ moveDistanceY);
	}

	private void checkLeftMenuBorder() {
		// Keeps the left-menu offset within [-menu width, 0], where 0 is closed and minus the
		// width is fully open.
		if (contentLayoutParams.rightMargin > 0)
			contentLayoutParams.rightMargin = 0;
		else if (contentLayoutParams.rightMargin < -leftMenuLayoutParams.width)
			contentLayoutParams.rightMargin = -leftMenuLayoutParams.width;
	}

	private void checkRightMenuBorder() {
		// Same bounds for the right-menu offset on leftMargin.
		if (contentLayoutParams.leftMargin > 0)
			contentLayoutParams.leftMargin = 0;
		else if (contentLayoutParams.leftMargin < -rightMenuLayoutParams.width)
			contentLayoutParams.leftMargin = -rightMenuLayoutParams.width;
	}

	private void hidemenu() {
		// Hides both menus only when the content is back at rest with both margins at 0, so a menu
		// behind partly shifted content stays visible.
		if (contentLayoutParams.rightMargin == 0
				&& contentLayoutParams.leftMargin == 0) {
			leftMenuLayout.setVisibility(View.INVISIBLE);
			rightMenuLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 根据移动距离与滑动速度决定接下来是左功能菜单滑动中的动画还是回退动画
	 */
	private boolean shouldScrollToLeftMenu() {
		// Opens when the finger moved right by more than half the menu width or flung faster than
		// SNAP_VELOCITY; the speed is absolute, so a fast flick back to the left also counts.
		// Example: a 756 px menu needs more than 378 px.
		return xUp - xDown > leftMenuLayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 根据移动距离与滑动速度决定接下来是右功能菜单滑动中的动画还是回退动画
	 */
	private boolean shouldScrollToRightMenu() {
		return xDown - xUp > rightMenuLayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 根据移动距离与滑动速度决定接下来是关闭左功能菜单动画还是开打左功能菜单动画
	 */
	private boolean shouldScrollToContentFromLeftMenu() {
		// Same test as the opening checks, with the distance measured toward closing: leftward
		// here, rightward for the right menu.
		return xDown - xUp > leftMenuLayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 根据移动距离与滑动速度决定接下来是关闭右功能菜单动画还是开打右功能菜单动画
	 */
	private boolean shouldScrollToContentFromRightMenu() {
		return xUp - xDown > rightMenuLayoutParams.width / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {

		// Units of 1000 give pixels per second; only the X axis is used.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		// Needs a non-null tracker. Every slidingMenuTouch call creates one first, and only
		// ACTION_UP and ACTION_CANCEL recycle it.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private void unFocusBindView() {
		// Called on each animation frame and on each event during a drag, so the content does not
		// show a pressed state while it moves.
		if (mBindView != null) {
			mBindView.setPressed(false);
			mBindView.setFocusable(false);
			mBindView.setFocusableInTouchMode(false);
		}
	}

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the left-menu offset: doInBackground steps a local copy of rightMargin by the given
	 * speed every 15 ms and publishes each value still in range, and the UI-thread callbacks apply
	 * them.
	 */
	class LeftMenuScrollTask extends
			AsyncTask<Integer, Integer, Integer> {

		private int scrollSpeed;

		@Override
		protected Integer doInBackground(Integer... speed) {
			int rightMargin = contentLayoutParams.rightMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				// The step that crosses a border is clamped and not published; onPostExecute
				// applies it. Example: closing from -756 by +40 publishes -716 through -36, then 4
				// is clamped to 0.
				rightMargin = rightMargin + speed[0];
				if (rightMargin < -leftMenuLayoutParams.width) {
					rightMargin = -leftMenuLayoutParams.width;
					break;
				}
				if (rightMargin > 0) {
					rightMargin = 0;
					break;
				}
				// The speed is sent with each frame so onProgressUpdate can report the direction.
				publishProgress(rightMargin, speed[0]);
				sleep(15);
			}
			scrollSpeed = speed[0];
			return rightMargin;
		}

		@Override
		protected void onPreExecute() {
			// Clears any right-menu offset so that only rightMargin moves the content.
			contentLayoutParams.leftMargin = 0;
			contentLayout.setLayoutParams(contentLayoutParams);
		}

		@Override
		protected void onProgressUpdate(Integer... rightMargin) {
			contentLayoutParams.rightMargin = rightMargin[0];
			contentLayout.setLayoutParams(contentLayoutParams);

			unFocusBindView();
			if (menuactionlistener != null) {
				menuactionlistener.onMove(
						rightMargin[1] >= 0 ? HIDE_LEFT_MENU
								: SHOW_LEFT_MENU, leftMenuLayout,
						contentLayout, contentLayoutParams.rightMargin);
			}
		}

		@Override
		protected void onPostExecute(Integer rightMargin) {
			contentLayoutParams.rightMargin = rightMargin;
			contentLayout.setLayoutParams(contentLayoutParams);
			// Visibility follows the requested direction rather than the final margin: a positive
			// step sets the menu to closed.
			if (scrollSpeed > 0) {
				isLeftMenuVisible = false;
			} else {
				isLeftMenuVisible = true;
			}
			isSliding = false;
			if (menuactionlistener != null) {
				menuactionlistener.onMove(
						rightMargin < 0 ? SHOW_LEFT_MENU : HIDE_LEFT_MENU,
						leftMenuLayout, contentLayout,
						contentLayoutParams.rightMargin);
			}
			hidemenu();
		}
	}

	/**
	 * Same scheme on leftMargin: a negative speed pushes the content left to reveal the right
	 * menu, and a positive one returns it to 0.
	 */
	class RightMenuScrollTask extends
			AsyncTask<Integer, Integer, Integer> {

		private int scrollSpeed;

		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = contentLayoutParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin < -rightMenuLayoutParams.width) {
					leftMargin = -rightMenuLayoutParams.width;
					break;
				}
				if (leftMargin > 0) {
					leftMargin = 0;
					break;
				}
				publishProgress(leftMargin, speed[0]);
				sleep(15);
			}
			scrollSpeed = speed[0];
			return leftMargin;
		}

		@Override
		protected void onPreExecute() {
			contentLayoutParams.rightMargin = 0;
			contentLayout.setLayoutParams(contentLayoutParams);
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			contentLayoutParams.leftMargin = leftMargin[0];
			contentLayout.setLayoutParams(contentLayoutParams);
			unFocusBindView();
			if (menuactionlistener != null) {
				menuactionlistener.onMove(
						leftMargin[1] < 0 ? SHOW_RIGHT_MENU
								: HIDE_RIGHT_MENU, rightMenuLayout,
						contentLayout, contentLayoutParams.leftMargin);
			}
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			contentLayoutParams.leftMargin = leftMargin;
			contentLayout.setLayoutParams(contentLayoutParams);
			if (scrollSpeed > 0) {
				isRightMenuVisible = false;
			} else {
				isRightMenuVisible = true;
			}
			isSliding = false;
			if (menuactionlistener != null) {
				menuactionlistener.onMove(
						leftMargin < 0 ? SHOW_RIGHT_MENU : HIDE_RIGHT_MENU,
						rightMenuLayout, contentLayout,
						contentLayoutParams.leftMargin);
			}
			hidemenu();
		}
	}

	/**
	 * 需要在本页面的Layout中覆盖content页面的Layout才可以做到相对于父回来中手指触碰事件的拦截功能
	 */
	private class ContentRelativeLayout extends RelativeLayout {
		public ContentRelativeLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean ret = super.onInterceptTouchEvent(ev);
			return ret;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean ret = super.onTouchEvent(event);
			return ret;
		}

		/**
		 * 控制content界面滑动事件
		 */
		public boolean slidingMenuTouch(View v, MotionEvent event) {
			// Each event of the gesture, DOWN included, is fed to the tracker, so the velocity
			// read at UP covers the whole drag.
			createVelocityTracker(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				slideState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				xMove = event.getRawX();
				yMove = event.getRawY();
				// 获得手指滑动的方向
				int moveDistanceX = (int) (xMove - xDown);
				int moveDistanceY = (int) (yMove - yDown);
				// 判别手势触碰状态
				checkSlideState(moveDistanceX, moveDistanceY);
				switch (slideState) {
				case SHOW_LEFT_MENU:
					// Example: a 300 px drag to the right gives rightMargin -300, shifting the
					// content 300 px right; checkLeftMenuBorder then clamps it to the menu width.
					SlidingMenuLayout.this.contentLayoutParams.rightMargin = -moveDistanceX;
					SlidingMenuLayout.this.checkLeftMenuBorder();
					SlidingMenuLayout.this.contentLayout
							.setLayoutParams(SlidingMenuLayout.this.contentLayoutParams);
					if (SlidingMenuLayout.this.menuactionlistener != null) {
						SlidingMenuLayout.this.menuactionlistener.onMove(
								SlidingMenuLayout.this.slideState,
								SlidingMenuLayout.this.leftMenuLayout,
								SlidingMenuLayout.this.contentLayout,
								SlidingMenuLayout.this.contentLayoutParams.rightMargin);
					}
					break;
				case SHOW_RIGHT_MENU:
					SlidingMenuLayout.this.contentLayoutParams.leftMargin = moveDistanceX;
					SlidingMenuLayout.this.checkRightMenuBorder();
					SlidingMenuLayout.this.contentLayout
							.setLayoutParams(SlidingMenuLayout.this.contentLayoutParams);
					if (SlidingMenuLayout.this.menuactionlistener != null) {
						SlidingMenuLayout.this.menuactionlistener.onMove(
								SlidingMenuLayout.this.slideState,
								SlidingMenuLayout.this.rightMenuLayout,
								SlidingMenuLayout.this.contentLayout,
								SlidingMenuLayout.this.contentLayoutParams.leftMargin);
					}
					break;
				case HIDE_LEFT_MENU:
					// Starts from the fully open offset; example: width 756 and a 200 px leftward
					// drag (dx -200) give -556.
					SlidingMenuLayout.this.contentLayoutParams.rightMargin = -SlidingMenuLayout.this.leftMenuLayoutParams.width
							- moveDistanceX;
					SlidingMenuLayout.this.checkLeftMenuBorder();
					SlidingMenuLayout.this.contentLayout
							.setLayoutParams(SlidingMenuLayout.this.contentLayoutParams);
					if (SlidingMenuLayout.this.menuactionlistener != null) {
						SlidingMenuLayout.this.menuactionlistener.onMove(
								SlidingMenuLayout.this.slideState,
								SlidingMenuLayout.this.leftMenuLayout,
								SlidingMenuLayout.this.contentLayout,
								SlidingMenuLayout.this.contentLayoutParams.rightMargin);
					}
					break;
				case HIDE_RIGHT_MENU:
					// Example: width 600 and a 150 px rightward drag (dx 150) give leftMargin
					// -450.
					SlidingMenuLayout.this.contentLayoutParams.leftMargin = -SlidingMenuLayout.this.rightMenuLayoutParams.width
							+ moveDistanceX;
					SlidingMenuLayout.this.checkRightMenuBorder();
					SlidingMenuLayout.this.contentLayout
							.setLayoutParams(SlidingMenuLayout.this.contentLayoutParams);
					if (SlidingMenuLayout.this.menuactionlistener != null) {
						SlidingMenuLayout.this.menuactionlistener.onMove(
								SlidingMenuLayout.this.slideState,
								SlidingMenuLayout.this.rightMenuLayout,
								SlidingMenuLayout.this.contentLayout,
								SlidingMenuLayout.this.contentLayoutParams.leftMargin);
					}
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Also handles CANCEL, so an interrupted drag still snaps to a final position and
				// recycles the tracker.
				xUp = event.getRawX();
				int upDistanceX = (int) (xUp - xDown);
				if (isSliding) {
					switch (slideState) {
					case SHOW_LEFT_MENU:
						if (shouldScrollToLeftMenu()) {
							SlidingMenuLayout.this.scrollToLeftMenu();
						} else {
							SlidingMenuLayout.this.scrollToContentFromLeftMenu();
						}
						break;
					case SHOW_RIGHT_MENU:
						if (shouldScrollToRightMenu()) {
							SlidingMenuLayout.this.scrollToRightMenu();
						} else {
							scrollToContentFromRightMenu();
						}
						break;
					case HIDE_LEFT_MENU:
						if (shouldScrollToContentFromLeftMenu()) {
							SlidingMenuLayout.this.scrollToContentFromLeftMenu();
						} else {
							SlidingMenuLayout.this.scrollToLeftMenu();
						}
						break;
					case HIDE_RIGHT_MENU:
						if (shouldScrollToContentFromRightMenu()) {
							scrollToContentFromRightMenu();
						} else {
							SlidingMenuLayout.this.scrollToRightMenu();
						}
						break;
					}
				} else if (upDistanceX < touchSlop && isLeftMenuVisible) {
					SlidingMenuLayout.this.scrollToContentFromLeftMenu();
				} else if (upDistanceX < touchSlop && isRightMenuVisible) {
					scrollToContentFromRightMenu();
				}
				recycleVelocityTracker();
				break;
			}
			// Tells dispatchTouchEvent whether the sliding logic consumed the event. When the view
			// is enabled it is true for each DOWN, for each event while sliding and for each event
			// while a menu is open.
			boolean ret = false;
			// 当菜单界面的Layout可见时，且显示页面的Layout可以响应手指滑动事件
			// 只要手指处于移动状态就一直返回true，将菜单界面的Layout隐藏起来
			if (v.isEnabled()) {
				if (isSliding) {
					unFocusBindView();
					ret = true;
				}

				// 对于所有的滑动或点击事件，菜单界面的Layout就一步都不允许显现
				if (isLeftMenuVisible || isRightMenuVisible) {
					ret = true;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 首先获得当前被点击的UI,离手的时候依然可以得到与按下时相同的被点击的UI对象
					// 以后的相关部分UI对象就用这一个了
					ret = true;
				}

			}
			return ret;
		}

		/**
		 * Delayed replay of a press held back from the children. Message 0, sent 150 ms after such
		 * a DOWN, dispatches a synthetic DOWN at the stored point to the children and sets
		 * changeFocus. Message 1, 700 ms later, dispatches a synthetic CANCEL at the same point.
		 * Any event other than a motionless MOVE removes both.
		 */
		Handler mhandHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (ev_down != null) {
						changeFocus = true;
						MotionEvent backev = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, ev_down_x, ev_down_y,
								0);
						ContentRelativeLayout.super.dispatchTouchEvent(backev);

						Message msg1 = new Message();
						msg1.what = 1;
						sendMessageDelayed(msg1, autolongclicktime);
					}
					break;
				case 1:
					if (ev_down != null) {
						MotionEvent backev = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_CANCEL, ev_down_x,
								ev_down_y, 0);
						ContentRelativeLayout.super.dispatchTouchEvent(backev);
					}
					break;
				}
			}
		};
		/**
		 * The DOWN withheld from the children; its coordinates are view-relative (getX/getY),
		 * unlike the raw ones used for dragging.
		 */
		MotionEvent ev_down = null;
		float ev_down_x = 0;
		float ev_down_y = 0;
		/**
		 * True once the children have received a DOWN, real or synthetic, for this gesture; while
		 * set, the full-range and edge-strip branches skip slidingMenuTouch. Reset at UP or
		 * CANCEL.
		 */
		boolean changeFocus = false;
		/**
		 * Delays in ms for messages 0 and 1 of mhandHandler.
		 */
		long autoclicktime = 150;
		long autolongclicktime = 700;

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean ret = false;
			// A MOVE exactly at the withheld DOWN point is swallowed without clearing the pending
			// messages, so moves without displacement do not cancel the delayed press.
			if (ev_down != null && ev.getAction() == MotionEvent.ACTION_MOVE
					&& ev.getX() == ev_down_x && ev.getY() == ev_down_y) {
				ret = true;
			} else {
				// 只要手指有按下的动作就停止自动选中控件的任务
				mhandHandler.removeMessages(0);
				mhandHandler.removeMessages(1);
				ret = false;
				// Decides whether the sliding logic sees the event. With a full range it sees
				// every event until the children own the gesture. With a partial range it sees
				// every event during a drag or while a menu is open, and otherwise only touches in
				// the edge strips.
				if (SlidingMenuLayout.Sliding_Touch_Response_Range >= 1) {
					if (!changeFocus) {
						ret = slidingMenuTouch(SlidingMenuLayout.this.contentLayout, ev);
					}
				} else if (SlidingMenuLayout.this.isSliding || SlidingMenuLayout.this.isLeftMenuVisible
						|| SlidingMenuLayout.this.isRightMenuVisible) {
					ret = slidingMenuTouch(SlidingMenuLayout.this.contentLayout, ev);
				} else if (!changeFocus) {
					if (checkRange(ev.getX())) {
						ret = slidingMenuTouch(SlidingMenuLayout.this.contentLayout, ev);
					}
				}
				// 没有菜单栏展开时！！！
				if (!SlidingMenuLayout.this.isLeftMenuVisible
						&& !SlidingMenuLayout.this.isRightMenuVisible) {
					if (ret) {
						// The DOWN is held back from the children; if no other event arrives
						// within 150 ms, message 0 replays it.
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							// 首先获得当前被点击的UI,离手的时候依然可以得到与按下时相同的被点击的UI对象以后的相关部分UI对象就用这一个了
							ev_down = ev;
							ev_down_x = ev.getX();
							ev_down_y = ev.getY();
							Message msg = new Message();
							msg.what = 0;
							mhandHandler.sendMessageDelayed(msg, autoclicktime);
						}
					} else {
						// The sliding logic declined the event before the replay fired, as with
						// the UP of a quick tap. The stored DOWN is sent first so the children get
						// a full DOWN-then-UP pair and can handle the click.
						if (ev_down != null && !changeFocus) {
							// 按下时没有将事件向下分发，按下没有UI反应
							// 处于松手之前,先拦截 onInterceptTouchEvent 返回true
							// 回清onInterceptTouchEvent返回true后,重新执行ACTION_DOWN动作
							// 判断是否拖动
							changeFocus = true;
							MotionEvent backev = MotionEvent.obtain(
									SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_DOWN, ev_down_x,
									ev_down_y, 0);
							super.dispatchTouchEvent(backev);
							ev_down = null;
						}

						// Each event the sliding logic declines goes on to the children in the
						// normal way.
						ret = super.dispatchTouchEvent(ev);
					}
				}
				// 抬起或取消时重置changeFocus
				if (changeFocus) {
					if (ev.getAction() == MotionEvent.ACTION_CANCEL
							|| ev.getAction() == MotionEvent.ACTION_UP) {
						changeFocus = false;
					}
				}
			}
			return ret;
		}

		/** 返回true表示在左右功能菜单的触碰响应区域内 */
		private boolean checkRange(float x) {
			boolean ret = false;
			// 不允许SlidingTouchResponseRange低于0.15
			if (SlidingMenuLayout.Sliding_Touch_Response_Range < 0.15) {
				SlidingMenuLayout.Sliding_Touch_Response_Range = (float) 0.15;
			}
			float l = SlidingMenuLayout.Sliding_Touch_Response_Range * SlidingMenuLayout.this.wight;
			float r = (1 - SlidingMenuLayout.Sliding_Touch_Response_Range)
					* SlidingMenuLayout.this.wight;
			if (x < l && SlidingMenuLayout.this.leftmenuAvailable) {
				ret = true;
			}

			if (x > r && SlidingMenuLayout.this.rightmenuAvailable) {
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * dip为单位转换为像素
	 * 
	 * @param dip
	 * @param mContext
	 * @return
	 */
	private static int dipToPixel(float dip, Context mContext) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 20 dip at density 1.5 gives
		// 30.5, returned as 30.
		int pixel = (int) (dip * density + 0.5f);
		return pixel;
	}

}

/*
 * Plays one on-demand video in an embedded player, with three tabbed pages below it for details,
 * comments and related videos. onCreate builds the views and, when the intent carries a room id,
 * requests the video info. On success the response callback calls init_play, which builds the
 * pager, starts the player through load and starts a thread that polls duration and position once
 * a second. That thread posts them to mHandler, which drives the seek bar and time labels.
 * Orientation is switched by the resize button and by a sensor listener through screen_change,
 * while is_portrait is kept in step by onConfigurationChanged and the button. Lifecycle callbacks
 * and a connectivity receiver pause, resume or replay the stream, using pos_mapMap to seek back to
 * the last position of each video.
 */
package com.lorraro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lorraro.callback.ClickCallback;
import com.lorraro.callback.VideoCallBack;
import com.lorraro.server.api.API_1;
import com.lorraro.server.api.API_Index;
import com.lorraro.server.bean.vo.VideoInfoResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.customview.TextMoveLayout;
import com.lorraro.ui.fragment.FragmentComment;
import com.lorraro.ui.fragment.FragmentRelevant;
import com.lorraro.ui.fragment.FragmentVideoInfo;
import com.lorraro.unmeng.share.CustomShareBoard;
import com.lorraro.video.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.CustomTabView;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMG;
import org.lorralix.util.NetUtils;
import org.lorralix.view.manager.BaseActivity;

/**
 * The activity is its own listener for the buttons, the seek bar, the tab view and the pager page
 * changes, and its own callback for ClickCallback and VideoCallBack, so every event lands in a
 * method of this class.
 */
public class DomandActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, VideoCallBack, ClickCallback,
		CustomTabView.OnTabCheckListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "DomandActivity";
	FrameLayout fl_domand_player_surface_frame;

	AudioManager mAudioManager;
	/**
	 * Display states understood only by showOrHideOnloadinView, which picks the progress spinner's
	 * visibility and the message text from them.
	 */
	private static final int STATE_RELOAD = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_NO_NETWORK = 3;
	private static final int STATE_NORMAL = 4;
	private static final int STATE_LOADING = 0;
	/**
	 * Intent extra key that init_view reads to get the id of the video to fetch; VIDEO_ID is the
	 * Bundle key under which that id is handed to each tab fragment.
	 */
	public static final String ROOM_ID = "roomid";
	public static final String VIDEO_ID = "videoid";

	private View vDomandBgView;
	RelativeLayout rl_domand_player_container;
	private TextView tv_domand_buffering_msg;
	private ProgressBar pb_domand_buffering_progress;
	private LinearLayout ll_domand_buffering;
	private VODPlayCenter mPlayerView;
	private ImageView iv_domand_back, iv_domand_share, iv_domand_lock;
	private ImageView iv_domand_resize, iv_domand_play_landscape;
	/**
	 * Last reported position per video, keyed by the data's vu value; mHandler writes it on every
	 * poll tick, and onResume and the reconnect branch of the receiver read it to seek back after
	 * a replay. onCreate and releasePlayer clear it.
	 */
	Map<String, Integer> pos_mapMap = new HashMap<String, Integer>();
	/**
	 * Tab titles; the length of this array is also the pager's page count and decides which tab is
	 * last, the one drawn with the last sel_color entry.
	 */
	private String[] content = { RT.getString(R.string.detail), RT.getString(R.string.comment), RT.getString(R.string.relevant) };

	ViewPager vpDomand;
	private ImageView iv_domand_play_portrait;
	ScheduledExecutorService t;
	private CustomTabView ctvDomand;

	private RelativeLayout rl_domand_layout;
	/** 标题layout **/
	private RelativeLayout rlTopLayout;
	/** 底部按钮layout **/
	private LinearLayout llDomandFunctionButtonLayout;
	/** 底部播放layout **/
	private RelativeLayout rlSeekbar;
	private SeekBar sb_domand;
	private TextView tv_play_all_time;
	private TextView tv_play_current_time;
	private View v_play_all_time;
	/**
	 * seekWidth and seekHeight are the floating time label's size measured from sample text plus
	 * 10 px; seekbarWidth is the measured width of textMoveLayout; width and height are the screen
	 * size read in onCreate.
	 */
	private int seekWidth, seekHeight, width, height, seekbarWidth;
	/**
	 * Player height in portrait, a 16:9 box as wide as the screen; set in onCreate and reused by
	 * screen_change and isOutOfBounds.
	 */
	int mheight;
	private TextMoveLayout textMoveLayout;
	private TextView time;
	private LinearLayout.LayoutParams portraitParamsMove;
	private LinearLayout.LayoutParams landscapeParamsMove;

	/**
	 * Latest duration read by the poll thread; onProgressChanged divides progress by it, and
	 * treats zero or less as not yet known.
	 */
	long total;
	private EmptyLayout empty = null;
	LinearLayout view;
	private LinearLayout.LayoutParams portraitParams, landscapeParams;
	/**
	 * Gate for sensor-driven rotation. It starts false and becomes true 3 s after init_view; the
	 * resize button clears it again for 3 s, and the screen lock keeps it false.
	 */
	private boolean isAutoOrientation = false;
	private String[] sel_color = { "#fb2740", "#f8b551", "#68c4ff" };
	boolean isLoading;
	OrientationEventListener mOrientationListener;

	/**
	 * Pixels the floating time label moves per unit of seek bar progress, computed by the poll
	 * thread as 0.8 * seekbarWidth / total.
	 */
	private float moveStep = 0;
	/**
	 * Set when onPause pauses a playing video. While set, the poll thread skips reading the player
	 * and load does not start playback; onResume clears it and restarts the video.
	 */
	private boolean isBackgroud = false;
	boolean isFromNotcation = false;
	/** 当前播放的pos **/
	String cur_pos = "";

	/**
	 * Applies poll-thread readings on the main thread. Message 0 carries the duration and sets the
	 * seek bar maximum and total label, and since second2string is called with total true it also
	 * fixes the h/m layout. Message 1 carries the position and stores it in pos_mapMap, then sets
	 * progress and the current label. The poll thread sends 0 before 1 each tick, so the layout
	 * flags are up to date when 1 is formatted. Both payloads go through Integer.valueOf on their
	 * text, so they must fit in an int.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sb_domand.setMax(Integer.valueOf(msg.obj.toString()));
				tv_play_all_time.setText(second2string(
						Integer.valueOf(msg.obj.toString()), true));
				break;
			case 1:
				if (pos_mapMap != null && videoInfo != null && videoInfo.getData() != null && videoInfo.getData().getVu() != null) {
					pos_mapMap.put(videoInfo.getData().getVu(), Integer.valueOf(msg.obj.toString()));
				}
				sb_domand.setProgress(Integer.valueOf(msg.obj.toString()));
				tv_play_current_time.setText(second2string(
						Integer.valueOf(msg.obj.toString()), false));
				break;
			default:
				break;
			}
		}

	};

	boolean ishour = false;
	boolean isminute = false;
	/**
	 * is_play_show is true once the player has reported play or resume; it is cleared by load and
	 * after a seek, and overlay_func toggles the controls only while it is true.
	 */
	boolean is_play_show = false;
	boolean is_play_finish = false;
	/**
	 * is_play is the play or pause state chosen by the user, flipped by the play button, onPause
	 * and onResume and kept across recreation; isplay instead follows the player's state callback.
	 */
	boolean is_portrait = true;
	boolean isplay = false;
	boolean is_screenlock = false;
	Handler handler = new Handler();
	/**
	 * Simulates a tap on the player area, so auto-hide goes through onClick and overlay_func and
	 * hides the controls if they are showing; auto_hide_control posts it 5 s ahead.
	 */
	Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			rl_domand_layout.performClick();
		}
	};
	/**
	 * Set only when the share board paused a video that was playing, so dismissing the board
	 * resumes playback in that case alone.
	 */
	boolean isShareForPause = false;
	boolean is_play = true;
	/**
	 * reCalculation sets this false once it has measured textMoveLayout, and the poll thread sets
	 * it true again after computing moveStep, so moveStep is recomputed once after each
	 * measurement.
	 */
	boolean isFirst = true;
	@SuppressLint("UseSparseArrays")
	Map<Integer, Fragment> framap = new HashMap<Integer, Fragment>();
	FragmentVideoInfo fragmentVideoInfo = null;
	FragmentComment fragmentComment = null;
	FragmentRelevant fragmentRelevant = null;
	private RelativeLayout.LayoutParams layoutParams;
	boolean is_timer_down = false;
	/**
	 * Volatile because the poll thread checks it against itself on every loop. Setting it to null,
	 * or replacing it with a new thread, makes the old loop end after its current sleep.
	 */
	private volatile Thread durationThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DLOG.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The player library is set up before init_view creates the VODPlayCenter.
		LeCloud.init(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.domand_activity_layout);
		pos_mapMap.clear();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		init_view();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read after init_view. For a 1080 px wide screen, mheight is 1080 / 16 * 9
		// = 607.5, truncated to 607.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		mheight = (int) (width / 16.0f * 9);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, mheight);
		fl_domand_player_surface_frame.setLayoutParams(params);
		registReceiver();
		initMoveViewParams();
		startOrientationListener();
		showOrHideOnloadinView(true, STATE_LOADING);
	}

	/**
	 * Builds the floating label that shows the time above the seek bar while dragging, and adds it
	 * to textMoveLayout. Its size comes from the bounds of a sample time string plus 10 px.
	 * reCalculation then measures the layout's width once the first layout pass is done.
	 */
	private void initMoveViewParams() {
		time = new TextView(this);
		time.setBackgroundColor(getResources().getColor(R.color.common_view_alpha_bg_color));
		time.setTextColor(Color.WHITE);
		time.setGravity(Gravity.CENTER);
		time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		Rect bounds = new Rect();
		String text = "01:00:00";
		TextPaint paint = time.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		seekWidth = bounds.width() + 10;
		seekHeight = bounds.height() + 10;

		textMoveLayout = (TextMoveLayout) findViewById(R.id.tmlTimeLayout);
		if (portraitParamsMove == null) {
			portraitParamsMove = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.seekbar_layout_height));
			portraitParamsMove.setMargins((int) getResources().getDimension(R.dimen.seekbar_layout_marging_left), 0, (int) getResources().getDimension(R.dimen.seekbar_layout_marging_right_portrait), 0);
			portraitParamsMove.gravity = Gravity.CENTER;
		}
		textMoveLayout.setLayoutParams(portraitParamsMove);
		time.setGravity(Gravity.CENTER);
		textMoveLayout.addView(time);
		reCalculation();
	}

	/**
	 * Releases the wake lock and stops sensor rotation. If the user was playing, it pauses the
	 * video and sets isBackgroud so onResume can restart it, then switches both play icons to the
	 * play image.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DLOG.d(TAG, "onPause");
		releaseWakeLock();
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		if (mPlayerView != null && is_play) {
			isBackgroud = true;
			is_play = false;
			mPlayerView.pauseVideo();
			DLOG.d(TAG, "pauseVideo");
			iv_domand_play_portrait.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_selector));
			iv_domand_play_landscape.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_selector));
		}
	}

	/**
	 * When the screen was opened from a notification, MainActivity is brought back to the front
	 * before this activity finishes; otherwise it just finishes.
	 */
	private void leaveNotcationView() {
		if (isFromNotcation) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * True switches to full screen: the pager and tabs are hidden, the window goes full screen,
	 * and the frame, container and player view are stretched to fill it. False restores the
	 * portrait box of mheight. It does nothing until the player and its view exist. It leaves
	 * is_portrait alone; callers and onConfigurationChanged update that.
	 */
	public void screen_change(boolean b) {
		if (mPlayerView != null && mPlayerView.getPlayerView() != null) {
			if (b) {
				vpDomand.setVisibility(View.GONE);
				ctvDomand.setVisibility(View.GONE);
				land_init_action();
				full(true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams play_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				fl_domand_player_surface_frame.setLayoutParams(layout_params);
				rl_domand_player_container.setLayoutParams(params);
				mPlayerView.getPlayerView().setLayoutParams(play_params);
				mPlayerView.changeOrientation(2);
				// Seek bar layout params are built once per orientation and reused on later
				// switches.
				if (landscapeParams == null) {
					landscapeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.seekbar_layout_height));
					landscapeParams.setMargins(0, 0, 0, 0);
					landscapeParams.gravity = Gravity.BOTTOM;
				}
				rlSeekbar.setLayoutParams(landscapeParams);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mheight);
				RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mheight);
				RelativeLayout.LayoutParams play_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mheight);
				vpDomand.setVisibility(View.VISIBLE);
				ctvDomand.setVisibility(View.VISIBLE);
				full(false);
				fl_domand_player_surface_frame.setLayoutParams(layout_params);
				rl_domand_player_container.setLayoutParams(params);
				mPlayerView.getPlayerView().setLayoutParams(play_params);
				mPlayerView.changeOrientation(1);
				if (portraitParams == null) {
					portraitParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) getResources()
									.getDimension(R.dimen.seekbar_layout_height));
					portraitParams
							.setMargins(0, 0, (int) getResources()
									.getDimension(
											R.dimen.seekbar_layout_marging_right), 0);
					portraitParams.gravity = Gravity.BOTTOM;
				}
				rlSeekbar.setLayoutParams(portraitParams);
			}
		}
	}

	/**
	 * Adds a one-shot global layout listener that removes itself on its first call. It then stores
	 * textMoveLayout's width in seekbarWidth and clears isFirst, so the poll thread recomputes
	 * moveStep on its next tick. It is called again after each orientation change because the
	 * layout's margins, and so its width, differ.
	 */
	private void reCalculation() {
		ViewTreeObserver vto = textMoveLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						textMoveLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						seekbarWidth = textMoveLayout.getWidth();
						isFirst = false;
					}
				});
	}

	public void land_init_action() {
		closeInputMethod();
	}

	/**
	 * Full screen is set or cleared through the window attributes, and FLAG_LAYOUT_NO_LIMITS is
	 * added or cleared with it, so the two always change together.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DLOG.d(TAG, "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DLOG.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DLOG.d(TAG, "onStop");
		// Stops playback only when isAppOnForeground reports false, so moving to another screen of
		// the same app keeps the player paused rather than stopped.
		if (!isAppOnForeground() && mPlayerView != null) {
			mPlayerView.stopVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DLOG.d(TAG, "onDestroy");
		// Cancels the pending auto-hide and progress messages before the player goes away, and
		// cancels the HTTP requests tagged TAG, so late callbacks do not touch views of the
		// finished activity.
		removeDelayedHandler();
		releasePlayer();
		unRegistReceiver();
		OkHttpProxy.cancel(TAG);
	}

	/**
	 * Full teardown: stops and destroys the player and drops it, empties the container, ends the
	 * poll thread by nulling durationThread, and clears saved positions. Later uses of mPlayerView
	 * are guarded by null checks.
	 */
	private void releasePlayer() {
		if (mPlayerView != null) {
			mPlayerView.stopVideo();
			mPlayerView.destroyVideo();
			mPlayerView = null;
		}
		if (rl_domand_player_container != null) {
			rl_domand_player_container.removeAllViews();
		}
		is_timer_down = true;
		durationThread = null;
		if (t != null) {
			t.shutdown();
		}
		isBackgroud = false;
		if (pos_mapMap != null) {
			pos_mapMap.clear();
		}
	}

	/**
	 * Used before switching to another video. It keeps the player instance, marked with
	 * setRelease(true) and stopped, so load can reuse it, and it ends the poll thread so
	 * init_duration can start a fresh one. Saved positions are kept.
	 */
	private void resetPlayer() {
		if (mPlayerView != null) {
			mPlayerView.setRelease(true);
			mPlayerView.stopVideo();
		}
		is_timer_down = true;
		durationThread = null;
		if (t != null) {
			t.shutdown();
		}
		isBackgroud = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DLOG.d(TAG, "onResume");
		land_init_action();
		acquireWakeLock();
		// Restarts only what onPause paused, and only if playback has not finished. State 3, the
		// code load's callback logs as pause, is resumed in place; any other state replays from
		// the start and then seeks to the saved position for this video.
		if (mPlayerView != null && !is_play_finish) {
			if (isBackgroud) {
				is_play = true;
				isBackgroud = false;
				iv_domand_play_portrait.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_selector));
				iv_domand_play_landscape.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_selector));
				if (mPlayerView.getCurrentPlayState() == 3) {
					mPlayerView.resumeVideo();
				} else if (videoInfo != null && videoInfo.getData() != null
						&& !TextUtils.isEmpty(videoInfo.getData().getUu()) && !TextUtils.isEmpty(videoInfo.getData().getVu())) {
					mPlayerView.playVideo(videoInfo.getData().getUu(), videoInfo.getData().getVu(), "", "", "");
					if (pos_mapMap.containsKey(videoInfo.getData().getVu())) {
						mPlayerView.seekTo(pos_mapMap.get(videoInfo.getData().getVu()));
					}
				}
			}
		}
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}

	/**
	 * Saves the four flags that describe play, lock and orientation state; onRestoreInstanceState
	 * runs after onCreate, so the restored values replace those set during setup.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("is_play", is_play);
		outState.putBoolean("is_screenlock", is_screenlock);
		outState.putBoolean("is_portrait", is_portrait);
		outState.putBoolean("isAutoOrientation", isAutoOrientation);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		is_play = savedInstanceState.getBoolean("is_play");
		is_screenlock = savedInstanceState.getBoolean("is_screenlock");
		is_portrait = savedInstanceState.getBoolean("is_portrait");
		isAutoOrientation = savedInstanceState.getBoolean("isAutoOrientation");
	}


	/**
	 * Formats a count of seconds as [h:]mm:ss. A call with total true picks the layout and records
	 * it in ishour and isminute, which are only ever set here. Later calls with total
	 * false reuse that layout, so the current time lines up with the duration. Example: total 3725
	 * gives "1:02:05", and after that a current value of 65 gives "0:01:05". Total 125 gives
	 * "02:05", then current 5 gives "00:05". Total 45 gives "00:45".
	 */
	public String second2string(int i, boolean total) {
		// The minutes are taken within the hour: for 3725, hour is 1, minutes are 62 - 60 = 2 and
		// seconds are 3725 % 60 = 5.
		String rString = "";
		int hour = i / 3600;
		int minutes = i / 60 - hour * 60;
		int seconds = i % 60;
		if (total) {
			ishour = false;
			isminute = false;
			if (hour > 0) {
				ishour = true;
				rString += hour;
			}
			if (ishour || minutes > 0) {
				isminute = true;
				if (rString.equals(""))
					rString += completeTime(minutes);
				else
					rString += (":" + completeTime(minutes));
			}
			if (rString.equals(""))
				rString += ("00:" + completeTime(seconds));
			else
				rString += (":" + completeTime(seconds));

		} else {
			if (ishour) {
				rString += hour;
			}
			if (ishour || isminute) {
				if (rString.equals(""))
					rString += completeTime(minutes);
				else
					rString += (":" + completeTime(minutes));
			}
			if (rString.equals(""))
				rString += ("00:" + completeTime(seconds));
			else
				rString += (":" + completeTime(seconds));
		}
		return rString;

	}

	/**
	 * Pads to two digits: 5 becomes "05" and 12 stays "12".
	 */
	private String completeTime(int data) {
		String time;
		if (data < 10) {
			time = "0" + data;
		} else {
			time = String.valueOf(data);
		}
		return time;
	}

	/**
	 * Installs the player state callback and then restarts playback of the given result; callers
	 * pass videoInfo itself. Playback is not started while isBackgroud is set. State 6 with no
	 * network sets isContinuePlay so the receiver restarts when the connection returns. State 5
	 * shows the replay controls, and states 8 and 9 show and hide the buffering overlay. States 0
	 * and 1 pause the player when the app is not in the foreground.
	 */
	public void load(VideoInfoResult item) {
		isplay = false;
		is_play_show = false;
		mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
			@Override
			public void onStateChange(int i, Object... objects) {
				if (i == 3) {
					DLOG.e(TAG, "PLAYER_VIDEO_PAUSE");
					ll_domand_buffering.setVisibility(View.GONE);
					isplay = false;
				} else if (i == 2) {
					DLOG.e(TAG, "PLAYER_VIDEO_PLAY");
					showOrHideOnloadinView(false, STATE_NORMAL);
					auto_hide_control();
					isplay = true;
					is_play_show = true;
					is_play_finish = false;
				} else if (i == 7) {
					DLOG.e(TAG, "PLAYER_VIDEO_RESUME");
					ll_domand_buffering.setVisibility(View.GONE);
					isplay = true;
					is_play_show = true;
				} else if (i == 6) {
					isplay = false;
					DLOG.e(TAG, "PLAYER_STOP");
					int netWorkState = NetUtils.getNetWorkType(DomandActivity.this);
					if (netWorkState == 0) {
						isContinuePlay = true;
						showOrHideOnloadinView(true, STATE_NO_NETWORK);
					}
				} else if (i == 5) {
					DLOG.e(TAG, "PLAYER_VIDEO_COMPLETE");
					is_play_finish = true;
					initview_play_finish();
				} else if (i == 8) {
					DLOG.e(TAG, "PLAYER_BUFFERING_START");
					showOrHideOnloadinView(true, STATE_LOADING);
				} else if (i == 9) {
					DLOG.e(TAG, "PLAYER_BUFFERING_END");
					showOrHideOnloadinView(false, STATE_NORMAL);
				} else if (i == 0
						|| i == 1) {
					DLOG.e(TAG, "PLAYER_INIT or  PLAYER_IDLE");
					if (!isAppOnForeground()) {
						mPlayerView.pauseVideo();
					}
				}

			}
		});
		mPlayerView.stopVideo();
		if (!isBackgroud && videoInfo.getData() != null
				&& !TextUtils.isEmpty(videoInfo.getData().getUu())
				&& !TextUtils.isEmpty(videoInfo.getData().getVu())) {
			mPlayerView.playVideo(item.getData().getUu(),
					item.getData().getVu(), "", "", "");
		}
	}

	/**
	 * Leaves the controls shown, with no auto-hide, and swaps in the replay icon; is_play_finish
	 * then makes overlay_func ignore taps and makes the play button replay from the start.
	 */
	public void initview_play_finish() {
		DLOG.e(TAG, "initview_play_finish");
		is_play_finish = true;
		rlTopLayout.setVisibility(View.VISIBLE);
		rlSeekbar.setVisibility(View.VISIBLE);
		iv_domand_play_portrait.setImageDrawable(getResources().getDrawable(R.drawable.btn_replay_selector));
		iv_domand_play_landscape.setImageDrawable(getResources().getDrawable(R.drawable.btn_replay_selector));
		if (is_portrait) {
			iv_domand_play_portrait.setVisibility(View.VISIBLE);
		} else {
			iv_domand_play_landscape.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		releasePlayer();
	}

	/**
	 * While view is shown, a down touch outside it, as judged by isOutOfBounds, hides it and is
	 * consumed; every other event is dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (view == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (!view.isShown()) {
			return super.dispatchTouchEvent(ev);
		}
		boolean isOut = isOutOfBounds(ev, view);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOut) {
				view.setVisibility(View.GONE);
				return true;
			} else {
				return super.dispatchTouchEvent(ev);
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Uses the touch position in window coordinates. In portrait a touch is outside when it is
	 * left of the right-anchored width of v or below the player box, which is mheight plus the
	 * status bar. In landscape only x is checked, against height, the portrait height measured in
	 * onCreate.
	 */
	private boolean isOutOfBounds(MotionEvent event, View v) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		int slop = v.getLayoutParams().width;
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		final int statusBarHeight = frame.top;
		boolean xout = false;
		boolean yout = false;
		if (is_portrait) {
			if (x < (width - slop))
				xout = true;
			if (y > (mheight + statusBarHeight))
				yout = true;
		} else {
			if (x < (height - slop))
				xout = true;
		}
		return xout || yout;
	}

	/**
	 * Toggles the top bar, the seek bar and the play button for the current orientation. It does
	 * nothing until playback has started or after it has finished. Showing the controls restarts
	 * the 5 s auto-hide, and hiding them cancels it.
	 */
	public void overlay_func() {
		if (is_play_show && !is_play_finish) {
			if (rlTopLayout.isShown()) {
				removeDelayedHandler();
				rlTopLayout.setVisibility(View.GONE);
				rlSeekbar.setVisibility(View.GONE);
				if (is_portrait) {
					iv_domand_play_portrait.setVisibility(View.GONE);
				} else {
					iv_domand_play_landscape.setVisibility(View.GONE);
				}
			} else {
				rlTopLayout.setVisibility(View.VISIBLE);
				rlSeekbar.setVisibility(View.VISIBLE);
				if (is_portrait) {
					iv_domand_play_portrait.setVisibility(View.VISIBLE);
				} else {
					iv_domand_play_landscape.setVisibility(View.VISIBLE);
				}
				auto_hide_control();
			}
		}
	}

	/**
	 * Restarts the 5 s countdown. removeDelayedHandler also drops queued progress messages, and
	 * the poll thread sends fresh ones on its next tick.
	 */
	public void auto_hide_control() {
		removeDelayedHandler();
		handler.postDelayed(hideRunnable, auto_hide_control_time);
	}

	private long auto_hide_control_time = 5000L;

	private void removeDelayedHandler() {
		if (handler != null && hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.removeMessages(1);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first closes the soft keyboard.
		land_init_action();
		switch (v.getId()) {
		case R.id.rl_domand_layout:
			if (ll_domand_buffering.getVisibility() != View.VISIBLE && !isLoading) {
				overlay_func();
			}
			break;
		case R.id.iv_domand_back:
			// In landscape, back acts like the resize button and returns to portrait instead of
			// leaving.
			if (is_portrait) {
				releasePlayer();
				leaveNotcationView();
			} else {
				iv_domand_resize.performClick();
			}
			break;
		case R.id.iv_domand_share:
			if (videoInfo != null) {
				CustomShareBoard board = new CustomShareBoard(this);
				String des = "";
				if (!TextUtils.isEmpty(videoInfo.getData().getDes())) {
					des = videoInfo.getData().getDes();
				}
				String title = "";
				if (!TextUtils.isEmpty(videoInfo.getData().getTitle())) {
					title = videoInfo.getData().getTitle();
				}
				board.share(des, videoInfo.getData().getCover(), videoInfo.getData().getLink(), title);
				board.setShareCallback(new CustomShareBoard.ShareCallback() {

					@Override
					public void shareCallback() {
						if (!isShareForPause) {
							// Pauses for sharing only when the player is in state 2, which load's
							// callback logs as play, so dismissing the board never resumes a video
							// the user had paused.
							if (mPlayerView != null
									&& mPlayerView.getCurrentPlayState() == 2) {
								isShareForPause = true;
								mPlayerView.pauseVideo();
							}
						}
					}
				});
				board.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (isShareForPause) {
							isShareForPause = false;
							mPlayerView.resumeVideo();
						}
					}
				});
				// The share is reported for logged-in users only, and the response is ignored.
				if (UserManager.ins().isLogin()) {
					API_Index.ins().afterShareVideo(TAG,
							UserManager.ins().getUid(),
							new JsonResponseCallback() {

								@Override
								public boolean onJsonResponse(
										org.json.JSONObject json, int errCode,
										String errMsg, int cacheType,
										boolean isFromCache) {
									return false;
								}
							});

				}
			}
			break;
		case R.id.iv_domand_lock:
			// Locking turns off sensor rotation. Unlocking turns it back on and sets the requested
			// orientation to SENSOR, letting the system rotate freely again.
			if (!is_screenlock) {
				isAutoOrientation = false;
				DMG.showToast(RT.getString(R.string.lockPrompt));
				is_screenlock = true;
				iv_domand_lock.setImageDrawable(getResources().getDrawable(
						R.drawable.lock));
			} else {
				DMG.showToast(RT.getString(R.string.unLockPrompt));
				is_screenlock = false;
				isAutoOrientation = true;
				if (Build.VERSION.SDK_INT >= 9)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				iv_domand_lock.setImageDrawable(getResources().getDrawable(
						R.drawable.unlock));
			}
			auto_hide_control();
			break;
		case R.id.iv_domand_resize:
			// Sensor rotation is paused for 3 s so the listener does not undo the manual choice
			// before the device is turned.
			isAutoOrientation = false;

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isAutoOrientation = true;
				}
			}, 3000);
			if (is_portrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screen_change(true);
				is_portrait = false;
				iv_domand_resize.setImageDrawable(getResources().getDrawable(R.drawable.btn_quit_selector));
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_change(false);
				is_portrait = true;
				iv_domand_resize.setImageDrawable(getResources().getDrawable(R.drawable.btn_resize_selector));
			}
			auto_hide_control();
			break;
		case R.id.iv_domand_play_portrait:
		case R.id.iv_domand_play_landscape:
			// After completion the button replays from the start; otherwise it toggles pause and
			// resume and keeps is_play in step with the icon.
			if (is_play_finish) {
				iv_domand_play_portrait.setImageDrawable(getResources()
						.getDrawable(R.drawable.btn_pause_selector));
				iv_domand_play_landscape.setImageDrawable(getResources()
						.getDrawable(R.drawable.btn_pause_selector));
				if (videoInfo != null && videoInfo.getData() != null
						&& !TextUtils.isEmpty(videoInfo.getData().getUu())
						&& !TextUtils.isEmpty(videoInfo.getData().getVu())) {
					mPlayerView.playVideo(videoInfo.getData().getUu(),
							videoInfo.getData().getVu(), "", "", "");
				}
			} else {
				if (is_play) {
					is_play = false;
					mPlayerView.pauseVideo();
					iv_domand_play_portrait.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_play_selector));
					iv_domand_play_landscape.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_play_selector));
				} else {
					is_play = true;
					mPlayerView.resumeVideo();
					iv_domand_play_portrait.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_pause_selector));
					iv_domand_play_landscape.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_pause_selector));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Portrait leaves the screen, and onDestroy releases the
		// player; landscape returns to portrait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_portrait) {
				leaveNotcationView();
			} else {
				iv_domand_resize.performClick();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds and wires the views, creates the player and adds its view to the container, and sets
	 * up the empty/error layout over the pager, whose retry button fetches the same room id again.
	 * The first fetch starts only if the intent carries ROOM_ID. Sensor rotation is allowed 3 s
	 * after setup.
	 */
	public void init_view() {
		vDomandBgView = findViewById(R.id.vDomandBgView);
		fl_domand_player_surface_frame = (FrameLayout) findViewById(R.id.fl_domand_player_surface_frame);
		fl_domand_player_surface_frame.setOnClickListener(this);
		rl_domand_player_container = (RelativeLayout) findViewById(R.id.rl_domand_player_container);
		ll_domand_buffering = (LinearLayout) findViewById(R.id.ll_domand_buffering);
		pb_domand_buffering_progress = (ProgressBar) findViewById(R.id.pb_domand_buffering_progress);
		tv_domand_buffering_msg = (TextView) findViewById(R.id.tv_domand_buffering_msg);
		llDomandFunctionButtonLayout = (LinearLayout) findViewById(R.id.llDomandFunctionButtonLayout);
		iv_domand_back = (ImageView) findViewById(R.id.iv_domand_back);
		iv_domand_back.setOnClickListener(this);
		iv_domand_share = (ImageView) findViewById(R.id.iv_domand_share);
		iv_domand_share.setOnClickListener(this);
		iv_domand_resize = (ImageView) findViewById(R.id.iv_domand_resize);
		iv_domand_resize.setOnClickListener(this);
		rl_domand_layout = (RelativeLayout) findViewById(R.id.rl_domand_layout);
		rl_domand_layout.setOnClickListener(this);
		rlTopLayout = (RelativeLayout) findViewById(R.id.rlTopLayout);
		iv_domand_play_portrait = (ImageView) findViewById(R.id.iv_domand_play_portrait);
		iv_domand_play_portrait.setOnClickListener(this);
		iv_domand_play_landscape = (ImageView) findViewById(R.id.iv_domand_play_landscape);
		iv_domand_play_landscape.setOnClickListener(this);
		iv_domand_lock = (ImageView) findViewById(R.id.iv_domand_lock);
		iv_domand_lock.setOnClickListener(this);
		sb_domand = (SeekBar) findViewById(R.id.sb_domand);
		sb_domand.setOnSeekBarChangeListener(this);
		rlSeekbar = (RelativeLayout) findViewById(R.id.rlSeekbar);

		vpDomand = (ViewPager) findViewById(R.id.vpDomand);
		// A limit of 3 with three pages keeps every tab page alive, so the cached fragments stay
		// attached while the user switches tabs.
		vpDomand.setOffscreenPageLimit(3);
		vpDomand.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod();
				return false;
			}
		});

		ctvDomand = (CustomTabView) findViewById(R.id.ctvDomand);
		ctvDomand.setTabTitles(content);
		ctvDomand.setTabCount(3);
		ctvDomand.setTabSelectColor(sel_color);
		ctvDomand.setOnTabCheckListener(this);
		ctvDomand.setCurrentItem(0);

		tv_play_all_time = (TextView) findViewById(R.id.tv_play_all_time);
		tv_play_current_time = (TextView) findViewById(R.id.tv_play_current_time);
		v_play_all_time = findViewById(R.id.v_play_all_time);
		mPlayerView = new VODPlayCenter(this, false);
		rl_domand_player_container.removeAllViews();
		rl_domand_player_container.addView(mPlayerView.getPlayerView());

		empty = new EmptyLayout(this, vpDomand);
		empty.setEmptyButtonShow(true);
		empty.setEmptyDrawable(R.drawable.ic_no_video);
		empty.setErrorButtonShow(true);
		empty.setErrorButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				empty.showLoading();
				showOrHideOnloadinView(true, STATE_LOADING);
				getVideoInfo(roomid);
			}
		});
		if (getIntent().hasExtra(ROOM_ID)) {
			roomid = getIntent().getStringExtra(ROOM_ID);
			if (roomid != null) {
				getVideoInfo(roomid);
			}
		}
		if (getIntent().hasExtra("IsFromNotification")) {
			isFromNotcation = getIntent().getBooleanExtra("IsFromNotification", false);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isAutoOrientation = true;
			}
		}, 3000);
	}

	/**
	 * Shows the loading overlay until the player reports buffering end or play, which hide it
	 * again.
	 */
	public void seekto(int pos) {
		if (mPlayerView != null) {
			mPlayerView.seekTo(pos);
			showOrHideOnloadinView(true, STATE_LOADING);
		}
	}

	/**
	 * Starts the once-a-second poll loop, which runs until durationThread is nulled or replaced.
	 * It reads the player off the main thread and hands the results to mHandler. For example, with
	 * seekbarWidth 900 and total 600, moveStep becomes 900 / 600 * 0.8 = 1.2 px per unit.
	 */
	public void init_duration() {
		durationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (durationThread == Thread.currentThread()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mPlayerView != null && !isBackgroud) {
						total = mPlayerView.getTotalDuration();
						long current = mPlayerView.getCurrentPosition();
						if (!isFirst) {
							if (total > 0 && seekbarWidth > 0) {
								isFirst = true;
								moveStep = (float) ((float) seekbarWidth / (float) total * 0.8);
								DLOG.e(TAG, "seekbarWidth==" + seekbarWidth);
								DLOG.e(TAG, "moveStep==" + moveStep);
							}
						}
						mHandler.sendMessage(mHandler.obtainMessage(0, total));
						mHandler.sendMessage(mHandler.obtainMessage(1, current));
					}
				}
			}
		});
		durationThread.start();
	}

	/**
	 * A tab click jumps to the matching page without animation. The last tab colors the background
	 * strip with the last sel_color, and the others use the default color; onPageSelected does the
	 * same for swipes.
	 */
	@Override
	public void checkTab(int position) {
		closeInputMethod();
		vpDomand.setCurrentItem(position, false);
		if (position == content.length - 1) {
			vDomandBgView.setBackgroundColor(Color.parseColor(sel_color[sel_color.length - 1]));
		} else {
			vDomandBgView.setBackgroundColor(getResources().getColor(R.color.tabDefaultColor));
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		ctvDomand.setCurrentItem(position);
		if (position == content.length - 1) {
			vDomandBgView.setBackgroundColor(Color.parseColor(sel_color[sel_color.length - 1]));
		} else {
			vDomandBgView.setBackgroundColor(getResources().getColor(
					R.color.tabDefaultColor));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * When no view has focus, the comment fragment is asked to hide its input view; otherwise the
	 * keyboard is hidden from the focused window. Any exception is caught and logged.
	 */
	public void closeInputMethod() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getCurrentFocus();
			if (v == null && fragmentComment != null) {
				fragmentComment.hide_view();
			} else {
				IBinder ib = v.getWindowToken();
				inputMethodManager.hideSoftInputFromWindow(ib,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pager adapter whose pages come from getfra and whose count is the number of tab titles.
	 */
	class paperadpter extends FragmentStatePagerAdapter {

		public paperadpter(FragmentManager fm2) {
			super(fm2);
		}

		@Override
		public Fragment getItem(int position) {
			return getfra(position);
		}

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return content[position];

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Creates each page on first request and caches it in framap. The fragment gets roomid under
	 * VIDEO_ID only when roomid is non-empty. framap is not cleared in this class, so cached
	 * fragments keep their first arguments, and a new video's data reaches them through
	 * showVideoInfo.
	 */
	public Fragment getfra(int i) {
		switch (i) {
		case 0:
			if (framap.get(i) == null) {
				if (framap.get(i) == null) {
					fragmentVideoInfo = new FragmentVideoInfo();
					if (!TextUtils.isEmpty(roomid)) {
						Bundle bundle = new Bundle();
						bundle.putString(VIDEO_ID, roomid);
						fragmentVideoInfo.setArguments(bundle);
					}
					framap.put(i, fragmentVideoInfo);
				}
			}
		case 1:
			if (framap.get(i) == null) {
				fragmentComment = new FragmentComment();
				if (!TextUtils.isEmpty(roomid)) {
					Bundle bundle = new Bundle();
					bundle.putString(VIDEO_ID, roomid);
					fragmentComment.setArguments(bundle);
				}
				framap.put(i, fragmentComment);
			}
			break;
		case 2:
			if (framap.get(i) == null) {
				fragmentRelevant = new FragmentRelevant();
				if (!TextUtils.isEmpty(roomid)) {
					Bundle bundle = new Bundle();
					bundle.putString(VIDEO_ID, roomid);
					fragmentRelevant.setArguments(bundle);
				}
				framap.put(i, fragmentRelevant);
			}
			break;
		default:
			break;
		}
		return framap.get(i);
	}

	public void init_viewpager(final VideoInfoResult result) {
		// A new adapter is set on every load, and the pager and tabs return to the first page.
		vpDomand.setAdapter(new paperadpter(getSupportFragmentManager()));
		vpDomand.setCurrentItem(0, false);
		ctvDomand.setCurrentItem(0);
		vDomandBgView.setBackgroundColor(getResources().getColor(R.color.tabDefaultColor));
		vpDomand.setOnPageChangeListener(this);
		// fragmentVideoInfo, fragmentComment and fragmentRelevant are assigned only when the pager
		// asks getfra for their pages. showVideoInfo calls all three, so it is posted to the pager,
		// which runs it once its first layout has made the pages.
		vpDomand.post(new Runnable() {

			@Override
			public void run() {
				showVideoInfo(result);
			}
		});
	}

	/**
	 * Order matters: the pager is set up first so showVideoInfo can be posted, then playback
	 * starts, then polling. A null result only shows the resize button.
	 */
	public void init_play(final VideoInfoResult result) {
		iv_domand_resize.setVisibility(View.VISIBLE);
		if (result != null) {
			init_viewpager(result);
			load(result);
			init_duration();
		}
	}

	VideoInfoResult videoInfo;

	String roomid;

	/**
	 * The request is tagged with TAG so onDestroy can cancel it; the response goes to
	 * videoInfoCallback.
	 */
	public void getVideoInfo(String roomId) {
		API_1.ins().get_video_info(TAG, roomId, String.valueOf(UserManager.ins().getUid()), videoInfoCallback);
	}

	/**
	 * Shared by the first fetch, the retry button and the switch to another video. Success needs
	 * both HTTP code 200 and a body status of 200; then the body is parsed into videoInfo and
	 * init_play runs only while the activity is neither finishing nor destroyed, with isDestroyed
	 * checked from API 17 only. On failure it shows the error layout and overlay and toasts the
	 * server's info text or errMsg.
	 */
	@SuppressLint("NewApi")
	StringResponseCallback videoInfoCallback = new StringResponseCallback() {

		@Override
		public boolean onPreRequest() {
			empty.showLoading();
			return false;
		}

		@Override
		public boolean onStringResponse(String result, int errCode, String errMsg, int cacheType, boolean isFromCache) {
			JSONObject js = JSON.parseObject(result);
			if (errCode == 200 && js != null) {
				int status = js.getIntValue("status");
				if (result != null && 200 == status) {
					empty.showContent();
					videoInfo = JSON.parseObject(result, VideoInfoResult.class);
					if (200 == videoInfo.getStatus()) {
						if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
							init_play(videoInfo);
						}
					}
				} else {
					if (!TextUtils.isEmpty(js.getString("info"))) {

						if (Build.VERSION.SDK_INT >= 17) {
							if (!isDestroyed()) {
								DMG.showToast(js.getString("info"));
							}
						} else {
							DMG.showToast(js.getString("info"));
						}
					}
					empty.showEmptyOrError(errCode);
					showOrHideOnloadinView(true, STATE_ERROR);
				}
			} else {
				empty.showEmptyOrError(errCode);
				showOrHideOnloadinView(true, STATE_ERROR);
				if (Build.VERSION.SDK_INT >= 17) {
					if (!isDestroyed()) {
						DMG.showToast(errMsg);
					}
				} else {
					DMG.showToast(errMsg);
				}
			}
			return false;
		}
	};

	/**
	 * 显示加载标识
	 * 
	 * @param isShow
	 * @param state
	 */
	private void showOrHideOnloadinView(boolean isShow, int state) {
		// isLoading mirrors the overlay so taps on the player area do not toggle controls while it
		// is up. Showing the overlay hides the play buttons, the function buttons and the seek
		// bar; hiding it brings back the play button for the current orientation together with the
		// function buttons and the seek bar.
		isLoading = isShow;
		if (isShow) {
			ll_domand_buffering.setVisibility(View.VISIBLE);
			String showText = "";
			if (state == STATE_LOADING) {
				pb_domand_buffering_progress.setVisibility(View.VISIBLE);
				showText = RT.getString(R.string.load);
			} else if (STATE_RELOAD == state) {
				pb_domand_buffering_progress.setVisibility(View.VISIBLE);
				showText = RT.getString(com.lecloud.skin.R.string.reload);
			} else if (STATE_ERROR == state) {
				pb_domand_buffering_progress.setVisibility(View.GONE);
				showText = RT.getString(R.string.sorry);
			} else if (STATE_NO_NETWORK == state) {
				pb_domand_buffering_progress.setVisibility(View.GONE);
				showText = RT.getString(R.string.checkInternet);
			}
			tv_domand_buffering_msg.setText(showText);
			iv_domand_play_portrait.setVisibility(View.GONE);
			iv_domand_play_landscape.setVisibility(View.GONE);
			llDomandFunctionButtonLayout.setVisibility(View.GONE);
			rlSeekbar.setVisibility(View.GONE);
		} else {
			ll_domand_buffering.setVisibility(View.GONE);
			if (is_portrait) {
				iv_domand_play_portrait.setVisibility(View.VISIBLE);
			} else {
				iv_domand_play_landscape.setVisibility(View.VISIBLE);
			}
			llDomandFunctionButtonLayout.setVisibility(View.VISIBLE);
			rlSeekbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With total 600, progress 595 gives 595 / 600 = 0.9917, above 0.99, so v_play_all_time is
	 * shown. The label is placed at progress * moveStep: with progress 300 and moveStep 1.2 its
	 * left edge is 360 in landscape and 300 * 1.2 * 0.9 = 324 in portrait, and its right edge is
	 * 360 + seekWidth in both. The text reuses the layout fixed by the last duration.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (total > 0) {
			if ((float) progress / total > 0.99) {
				v_play_all_time.setVisibility(View.VISIBLE);
			} else {
				v_play_all_time.setVisibility(View.GONE);
			}
			if ((float) progress / total <= 1) {
				if (is_portrait) {
					time.layout((int) (progress * moveStep * 0.9), 0,
							(int) (progress * moveStep) + seekWidth,
							(int) getResources().getDimension(
									R.dimen.seekbar_layout_height));
				} else {
					time.layout((int) (progress * moveStep), 0,
							(int) (progress * moveStep) + seekWidth,
							(int) getResources().getDimension(
									R.dimen.seekbar_layout_height));
				}
				time.setText(second2string(progress, false));
			}
		} else {
			v_play_all_time.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels auto-hide and queued progress messages so the controls stay while dragging, and
	 * shows the floating time label.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		removeDelayedHandler();
		textMoveLayout.setVisibility(View.VISIBLE);
		iv_domand_play_portrait.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_pause_selector));
		iv_domand_play_landscape.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_pause_selector));
	}

	/**
	 * Seeks to where the drag ended and clears is_play_show, so taps do not toggle the controls
	 * until the player reports play or resume again.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		textMoveLayout.setVisibility(View.INVISIBLE);
		seekto(seekBar.getProgress());
		is_play_show = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the social share SDK's single-sign-on handler for this request code,
		// if one exists, so a login started for sharing can finish.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void processVideo(int videoId) {
		// Fast double taps are ignored, so one tap loads another video once.
		if (!ClickUtil.isFastDoubleClick()) {
			getNewVideoInfo(String.valueOf(videoId));
		}
	}

	/**
	 * Switches to another video: roomid is replaced, the player is reset, and the shared callback
	 * runs init_play again, which rebuilds the pager and restarts polling.
	 */
	public void getNewVideoInfo(String roomId) {
		roomid = roomId;
		resetPlayer();
		API_1.ins().get_video_info(TAG, roomId, String.valueOf(UserManager.ins().getUid()), videoInfoCallback);
	}

	/**
	 * Needs all three fragment fields assigned, which is why it runs posted to the pager. The
	 * final performClick goes through onClick, which closes the keyboard and toggles the controls
	 * only if playback has already started.
	 */
	private void showVideoInfo(VideoInfoResult info) {
		fragmentVideoInfo.showVideoInfo(info.getData());
		fragmentVideoInfo.getFirstHotRecommand(info.getData().getId());
		fragmentComment.getFirstPageComments(info.getData().getV_id());
		fragmentRelevant.getFirstPageRelevantVideos(info.getData().getCategory_id());
		rl_domand_layout.performClick();
	}

	@Override
	public void clickCallback() {
		closeInputMethod();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Keeps is_portrait, the resize icon and the play button in step with the real
		// orientation, and swaps the floating label's params, whose right margin differs per
		// orientation, before measuring again. Leaving the comment page's input focused in
		// portrait is avoided, and going to landscape closes the keyboard.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			if (vpDomand.getCurrentItem() == 1) {
				fragmentComment.setInputUnfocus();
			}
			is_portrait = true;
			iv_domand_resize.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_resize_selector));
			if (llDomandFunctionButtonLayout.isShown()) {
				iv_domand_play_portrait.setVisibility(View.VISIBLE);
			}
			iv_domand_play_landscape.setVisibility(View.GONE);
			if (portraitParamsMove == null) {
				portraitParamsMove = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.seekbar_layout_height));
				portraitParamsMove.setMargins((int) getResources().getDimension(R.dimen.seekbar_layout_marging_left), 0, (int) getResources().getDimension(R.dimen.seekbar_layout_marging_right_portrait), 0);
				portraitParamsMove.gravity = Gravity.CENTER;
			}
			textMoveLayout.setLayoutParams(portraitParamsMove);
			time.setGravity(Gravity.CENTER);
			reCalculation();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			closeInputMethod();
			is_portrait = false;
			iv_domand_resize.setImageDrawable(getResources().getDrawable(R.drawable.btn_quit_selector));
			iv_domand_play_portrait.setVisibility(View.GONE);
			if (llDomandFunctionButtonLayout.isShown()) {
				iv_domand_play_landscape.setVisibility(View.VISIBLE);
			}
			if (landscapeParamsMove == null) {
				landscapeParamsMove = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.seekbar_layout_height));
				landscapeParamsMove.setMargins((int) getResources().getDimension(R.dimen.seekbar_layout_marging_left), 0, (int) getResources().getDimension(R.dimen.seekbar_layout_marging_right_new), 0);
				landscapeParamsMove.gravity = Gravity.CENTER;
			}
			textMoveLayout.setLayoutParams(landscapeParamsMove);
			time.setGravity(Gravity.CENTER);
			reCalculation();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A new bright-screen wake lock is made and acquired in each onResume and released in onPause,
	 * next to FLAG_KEEP_SCREEN_ON on the window.
	 */
	private PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * On losing the network it toasts, shows the no-network overlay and sets isContinuePlay. When
	 * a connection returns and that flag is set, it clears the flag and shows the loading overlay.
	 * A player in state 3 is resumed; one in state 6 replays this video and seeks to its saved
	 * position.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				int netWorkState = NetUtils.getNetWorkType(DomandActivity.this);
				if (netWorkState == 0) {
					if (mPlayerView != null) {
						isContinuePlay = true;
						DMG.showToast(RT.getString(R.string.noNetworkPrompt));
						showOrHideOnloadinView(true, STATE_NO_NETWORK);
						if (mPlayerView.getCurrentPlayState() == 2) {

						} else if (6 == mPlayerView.getCurrentPlayState()) {

						}
					}
				} else {
					if (isContinuePlay) {
						if (mPlayerView != null) {
							isContinuePlay = false;
							showOrHideOnloadinView(true, STATE_LOADING);
							if (mPlayerView.getCurrentPlayState() == 3) {
								mPlayerView.resumeVideo();
								isContinuePlay = false;
							} else if (6 == mPlayerView.getCurrentPlayState()) {
								if (videoInfo.getData() != null && !TextUtils.isEmpty(videoInfo.getData().getUu()) && !TextUtils.isEmpty(videoInfo.getData().getVu())) {
									mPlayerView.playVideo(videoInfo.getData().getUu(), videoInfo.getData().getVu(), "", "", "");
									if (pos_mapMap.containsKey(videoInfo.getData().getVu())) {
										mPlayerView.seekTo(pos_mapMap.get(videoInfo.getData().getVu()));
										showOrHideOnloadinView(true, STATE_LOADING);
									}
								}
							}
						}
					}
				}
			}
		}
	};
	/**
	 * Set when the network is lost, by the receiver or by the stop callback, and consumed once by
	 * the first reconnect.
	 */
	boolean isContinuePlay = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
	 * activity.
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
	}

	private void unRegistReceiver() {
		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
		}
	}

	/**
	 * Angles from 0 to 45, from 315 up and from 135 to 225 count as portrait, and 46 to 134 or 226
	 * to 314 as landscape; -1, which the listener reports when the angle is unknown, matches
	 * neither. For example, 90 switches to landscape. A fixed requested orientation opposite to
	 * the target is changed to SENSOR so the system can rotate. The listener is enabled in
	 * onResume and disabled in onPause.
	 */
	private void startOrientationListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (!is_screenlock && isAutoOrientation) {
					if ((orientation >= 0 && orientation <= 45)
							|| orientation >= 315
							|| (orientation >= 135 && orientation <= 225)) {
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
						screen_change(false);
					} else if (((orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315))) {
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
						screen_change(true);
					}
				}
			}
		};
	}

}

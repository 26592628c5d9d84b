/*
 * Plays a room's stream above three tab pages and ties server answers, app events and player
 * callbacks into one screen. onCreate reads the extras, builds the views and fragments and
 * registers for events 4097, 4102 and 4103; after the first layout it asks the server for the
 * room. That answer sets the stream path, gives the owner to the gift fragments and artist page,
 * seeds the audience page and joins the room. isPortrait, recomputed by applyOrientation, decides
 * which gift fragment is shown, which layout is used and what back does. onDestroy undoes the
 * registrations and cancels pending requests.
 */
package com.lorraro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.callback.ChatCallBack;
import com.lorraro.server.api.API_1;
import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.entry.Video;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.fragment.FragmentArtistInfo;
import com.lorraro.ui.fragment.FragmentChat;
import com.lorraro.ui.fragment.FragmentLive;
import com.lorraro.ui.fragment.GiftFragment;
import com.lorraro.ui.fragment.GiftLandFragment;
import com.lorraro.ui.pop.ChatInputPop;
import com.lorraro.unmeng.share.CustomShareBoard;
import com.lorraro.video.R;
import com.pili.pldroid.player.widget.VideoView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.CustomTabView;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Studio live room (video type 1, or 3 with gifts). The player sits on top; below it the chat,
 * artist and audience tabs. In landscape the player fills the screen with a chat bar, and for
 * type 3 the gift bar. Extras: "roomid" (String), "videoType" (int), "IsFromNotification".
 */
public class LiveActivity extends BaseActivity implements ChatCallBack, View.OnClickListener,
		CustomTabView.OnTabCheckListener, ViewPager.OnPageChangeListener,
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener {

	/**
	 * Also the tag the gift fragments send their requests with.
	 */
	private static final String TAG = "LiveActivity";
	/**
	 * The posts sent on leaving, which destroying the activity must not cancel.
	 */
	private static final String LEAVE_TAG = "LiveActivityLeave";
	/**
	 * Tab titles, one per ViewPager page in the order chat, artist, audience; the pages array in
	 * initFragments must keep the same order and length.
	 */
	private final String[] content = { RT.getString(R.string.chatTitle), RT.getString(R.string.artist),
			RT.getString(R.string.audience) };
	/**
	 * Selected colour for each tab, parallel to content; onPageSelected also paints the strip with
	 * the last one when the last tab is chosen.
	 */
	private final String[] sel_color = { "#fb2740", "#f8b551", "#68c4ff" };

	private String roomId;
	private int videoType;
	private boolean isFromNotification;
	/**
	 * Set by applyOrientation; anything but landscape counts as upright.
	 */
	private boolean isPortrait = true;
	/**
	 * Toggled by the lock button: true holds the current orientation, false lets the sensor turn
	 * the screen.
	 */
	private boolean isLocked = false;
	/**
	 * Read for each incoming chat line; turning it off also clears the lines already on screen.
	 */
	private boolean danmakuOn = true;
	/**
	 * Null until the room answer parses, so share does nothing before then.
	 */
	private Video video;

	private FrameLayout fl_live_player_surface_frame, fl_gift_land;
	private VideoView vl_live_video_view;
	private View ll_live_buffering, pb_live_buffering, llLiveFunctionButtonLayout, ll_chat_layout, vLiveBgView;
	private TextView tv_live_buffering_msg;
	private ViewGroup dvDanmaku;
	private ImageView iv_live_lock, iv_live_danmaku_switch, iv_live_resize;
	private CustomTabView ctvLive;
	private ViewPager vpLive;

	private FragmentChat chat;
	private FragmentArtistInfo artistInfo;
	private FragmentLive live;
	/**
	 * Both gift fragments exist only for video type 3; the code tests giftFragment for null and
	 * then uses giftLandFragment with it.
	 */
	private GiftFragment giftFragment;
	private GiftLandFragment giftLandFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_activity_layout);
		roomId = getIntent().getStringExtra("roomid");
		// A missing extra means type 1, which has no gift panels.
		videoType = getIntent().getIntExtra("videoType", 1);
		isFromNotification = getIntent().getBooleanExtra("IsFromNotification", false);
		initView();
		initFragments();
		// 4097, the event LoginActivity's views send on login, refetches the free gift count; 4102
		// shows and 4103 hides the gift panel; onDestroy removes all three.
		EventManager.ins().registListener(4097, eventListener);
		EventManager.ins().registListener(4102, eventListener);
		EventManager.ins().registListener(4103, eventListener);
		// After the first layout, when the pages whose views the answer fills exist.
		vpLive.post(new Runnable() {
			@Override
			public void run() {
				getRoomInfo();
			}
		});
		// Returns at once unless this is type 3 and the user is logged in.
		getGiftFreeCount();
	}

	private void initView() {
		fl_live_player_surface_frame = (FrameLayout) findViewById(R.id.fl_live_player_surface_frame);
		vl_live_video_view = (VideoView) findViewById(R.id.vl_live_video_view);
		ll_live_buffering = findViewById(R.id.ll_live_buffering);
		pb_live_buffering = findViewById(R.id.pb_live_buffering);
		tv_live_buffering_msg = (TextView) findViewById(R.id.tv_live_buffering_msg);
		dvDanmaku = (ViewGroup) findViewById(R.id.dvDanmaku);
		llLiveFunctionButtonLayout = findViewById(R.id.llLiveFunctionButtonLayout);
		iv_live_lock = (ImageView) findViewById(R.id.iv_live_lock);
		iv_live_danmaku_switch = (ImageView) findViewById(R.id.iv_live_danmaku_switch);
		iv_live_resize = (ImageView) findViewById(R.id.iv_live_resize);
		ll_chat_layout = findViewById(R.id.ll_chat_layout);
		fl_gift_land = (FrameLayout) findViewById(R.id.fl_gift_land);
		ctvLive = (CustomTabView) findViewById(R.id.ctvLive);
		vLiveBgView = findViewById(R.id.vLiveBgView);
		vpLive = (ViewPager) findViewById(R.id.vpLive);
		// One listener for all seven controls; onClick tells them apart by id.
		for (int id : new int[] { R.id.rl_live_layout, R.id.iv_live_back, R.id.iv_live_share, R.id.iv_live_lock,
				R.id.iv_live_danmaku_switch, R.id.iv_live_resize, R.id.bt_chat_send }) {
			findViewById(id).setOnClickListener(this);
		}
		vl_live_video_view.setOnPreparedListener(this);
		vl_live_video_view.setOnErrorListener(this);
		vl_live_video_view.setOnCompletionListener(this);
		ctvLive.setTabTitles(content);
		ctvLive.setTabCount(content.length);
		ctvLive.setTabSelectColor(sel_color);
		ctvLive.setOnTabCheckListener(this);
		// The overlay with a spinner stays until onPrepared hides it or an error replaces the
		// text.
		showBuffering(RT.getString(R.string.load), true);
		// Lays the screen out for whatever orientation the activity starts in.
		applyOrientation();
	}

	private void initFragments() {
		chat = new FragmentChat();
		Bundle chatArgs = new Bundle();
		chatArgs.putString("roomid", roomId);
		chatArgs.putInt("video_type", videoType);
		chat.setArguments(chatArgs);
		artistInfo = new FragmentArtistInfo();
		live = new FragmentLive();
		Bundle liveArgs = new Bundle();
		liveArgs.putString("room_id", roomId);
		live.setArguments(liveArgs);
		final Fragment[] pages = { chat, artistInfo, live };
		// A limit of 2 keeps all three pages alive once created, so the fragment fields can be
		// updated while another page is showing.
		vpLive.setOffscreenPageLimit(pages.length - 1);
		vpLive.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		vpLive.addOnPageChangeListener(this);
		// Also calls onPageSelected itself, since selecting the page that is already current does
		// not report a change.
		checkTab(0);

		if (videoType == 3) {
			Bundle giftArgs = new Bundle();
			// roomId must be a decimal number here and in getRoomInfo and leave; a null or
			// non-numeric extra throws NumberFormatException.
			giftArgs.putInt("room_id", Integer.parseInt(roomId));
			giftArgs.putInt("from_type", 0);
			giftFragment = new GiftFragment();
			giftFragment.setArguments(giftArgs);
			giftLandFragment = new GiftLandFragment();
			// A copy, so the two fragments never share one arguments bundle.
			giftLandFragment.setArguments(new Bundle(giftArgs));
			// Both are added hidden into the same container; showGiftPanel reveals one of them,
			// and the state-loss commit avoids throwing if state was already saved.
			getSupportFragmentManager().beginTransaction().add(R.id.fl_gift_land, giftFragment)
					.add(R.id.fl_gift_land, giftLandFragment).hide(giftFragment).hide(giftLandFragment)
					.commitAllowingStateLoss();
		}
	}

	private void getRoomInfo() {
		API_1.ins().room(TAG, Integer.parseInt(roomId), UserManager.ins().getUid(), videoType, new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				JSONObject data = json == null ? null : json.optJSONObject("data");
				// Failure leaves the overlay up with no spinner and the server's message, or a
				// generic one when the message is empty.
				if (errcode != 200 || data == null) {
					showBuffering(TextUtils.isEmpty(errmsg) ? RT.getString(R.string.sorry) : errmsg, false);
					return false;
				}
				video = JSON.parseObject(data.toString(), Video.class);
				// Without a stream address the player never prepares and the overlay stays.
				if (video.getLiu_address() != null) {
					vl_live_video_view.setVideoPath(video.getLiu_address().getBiao());
				}
				String owner = video.getOwner_uid();
				if (giftFragment != null) {
					giftFragment.setToUid(owner);
					giftLandFragment.setToUid(owner);
				}
				// The artist page is filled only once its view exists.
				if (artistInfo.getView() != null) {
					artistInfo.getArtistInfo(owner);
				}
				int online = 0;
				// For example num "25" gives 25; a null, empty or non-numeric value throws and
				// leaves 0.
				try {
					online = Integer.parseInt(video.getNum());
				} catch (NumberFormatException e) {
					// No count given: the audience page starts empty.
				}
				live.setLiveInfo(roomId, online);
				// Joins only after the room info arrived; the answer is discarded.
				API_1.ins().joinRoom(TAG, roomId, UserManager.ins().getUid(), ignored);
				return false;
			}
		});
	}

	/**
	 * Shared callback that discards the answers to the join, leave and count-update posts.
	 */
	private final JsonResponseCallback ignored = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
			return false;
		}
	};

	/**
	 * The user's free gifts, as ArtistLiveActivity keeps them; needs a login.
	 */
	private void getGiftFreeCount() {
		if (videoType != 3 || !UserManager.ins().isLogin()) {
			return;
		}
		API_Gift.ins().getFreeGiftCount(TAG, UserManager.ins().getUid(), new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				JSONObject data = json == null ? null : json.optJSONObject("data");
				if (errcode == 200 && data != null) {
					// Missing "num" or "consume" counts as 0.
					GiftManager.ins().udpateFreeGiftNum(data.optInt("num", 0), false);
					GiftManager.ins().updateFreeConsumeNum(data.optInt("consume", 0));
					GiftManager.ins().startFreeGiftIncrement();
					// The chat page shows the count only once its view exists.
					if (chat.getView() != null) {
						chat.updateGiftFreeNum();
					}
				}
				return false;
			}
		});
	}

	private final EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case 4097:
				getGiftFreeCount();
				break;
			case 4102:
				showGiftPanel();
				break;
			case 4103:
				hideGiftPanel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The panel that fits the orientation: the gift panel upright, the gift bar in landscape.
	 */
	private void showGiftPanel() {
		if (giftFragment == null) {
			return;
		}
		// The container is made visible before the fragment is shown, and hideGiftPanel hides it
		// again.
		fl_gift_land.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().show(isPortrait ? giftFragment : giftLandFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Returns true when a panel was shown and is now hidden.
	 */
	private boolean hideGiftPanel() {
		// False when there are no gift fragments or neither is visible, which lets the back key
		// and orientation change know whether anything was closed.
		if (giftFragment == null || !(giftFragment.isVisible(this) || giftLandFragment.isVisible(this))) {
			return false;
		}
		getSupportFragmentManager().beginTransaction().hide(giftFragment).hide(giftLandFragment)
				.commitAllowingStateLoss();
		fl_gift_land.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Text chat lines run across the picture while the danmaku switch is on. Called off the main
	 * thread.
	 */
	@Override
	public void onNewMessageCome(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Lines arriving while the switch is off are dropped, not queued.
				if (!danmakuOn || TextUtils.isEmpty(msg)) {
					return;
				}
				final TextView line = new TextView(LiveActivity.this);
				line.setText(msg);
				line.setTextColor(Color.WHITE);
				line.setSingleLine();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// One of four rows, so that lines arriving together overlap less.
				lp.topMargin = dvDanmaku.getChildCount() % 4 * (int) (line.getTextSize() * 1.5f);
				dvDanmaku.addView(line, lp);
				// Starts just past the right edge and slides at constant speed to just past the
				// left edge in 8 seconds; the end action removes it so finished lines do not pile
				// up.
				line.setTranslationX(dvDanmaku.getWidth());
				line.animate().translationX(-dvDanmaku.getWidth()).setDuration(8000)
						.setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
							@Override
							public void run() {
								dvDanmaku.removeView(line);
							}
						});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_live_layout:
			// A tap on the player toggles the controls; in landscape the chat bar and gift panel
			// appear and disappear with them.
			boolean show = llLiveFunctionButtonLayout.getVisibility() != View.VISIBLE;
			llLiveFunctionButtonLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			if (!isPortrait) {
				ll_chat_layout.setVisibility(show ? View.VISIBLE : View.GONE);
				if (show) {
					showGiftPanel();
				} else {
					hideGiftPanel();
				}
			}
			break;
		case R.id.iv_live_back:
			back();
			break;
		case R.id.iv_live_share:
			if (video != null) {
				new CustomShareBoard(this).share(video.getDescption(), video.getCover(), video.getLink(), video.getName());
			}
			break;
		case R.id.iv_live_lock:
			isLocked = !isLocked;
			// Locking fixes the screen in its current orientation; unlocking hands it back to the
			// sensor.
			setRequestedOrientation(isLocked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			iv_live_lock.setImageResource(isLocked ? R.drawable.lock : R.drawable.unlock);
			DMG.showToast(RT.getString(isLocked ? R.string.lockPrompt : R.string.unLockPrompt));
			break;
		case R.id.iv_live_danmaku_switch:
			danmakuOn = !danmakuOn;
			iv_live_danmaku_switch.setImageResource(danmakuOn ? R.drawable.danmu_on : R.drawable.danmu_off);
			if (!danmakuOn) {
				dvDanmaku.removeAllViews();
			}
			break;
		case R.id.iv_live_resize:
			// Forces the other orientation; back in landscape clicks this same button to return
			// upright.
			setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.bt_chat_send:
			ChatInputPop pop = new ChatInputPop(this);
			pop.setOnSendMessageListener(new ChatInputPop.OnSendMessageListener() {
				@Override
				public void sendMessage(String message) {
					// The typed text is handed to the chat page, which sends it.
					chat.postMessage(message);
				}
			});
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			pop.showInputMethod();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides first so the fragment for the old orientation is not left showing; it is reopened
		// only upright, as in landscape the panel comes with the controls.
		boolean wasShown = hideGiftPanel();
		applyOrientation();
		if (wasShown && isPortrait) {
			showGiftPanel();
		}
	}

	/**
	 * Upright: a 16:9 player above the tabs. Landscape: the player fills the screen and the chat
	 * bar comes with the controls.
	 */
	private void applyOrientation() {
		isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		ViewGroup.LayoutParams lp = fl_live_player_surface_frame.getLayoutParams();
		// For example a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, the fraction dropped by
		// integer division.
		lp.height = isPortrait ? RT.getScreenWidth() * 9 / 16 : ViewGroup.LayoutParams.MATCH_PARENT;
		fl_live_player_surface_frame.setLayoutParams(lp);
		int tabs = isPortrait ? View.VISIBLE : View.GONE;
		ctvLive.setVisibility(tabs);
		vLiveBgView.setVisibility(tabs);
		vpLive.setVisibility(tabs);
		// In landscape the chat bar matches the controls' current visibility.
		ll_chat_layout.setVisibility(isPortrait ? View.GONE : llLiveFunctionButtonLayout.getVisibility());
		iv_live_resize.setImageResource(isPortrait ? R.drawable.btn_resize_selector : R.drawable.btn_quit_selector);
		// The mask limits the change to the fullscreen flag: set in landscape, cleared upright.
		getWindow().setFlags(isPortrait ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void checkTab(int position) {
		vpLive.setCurrentItem(position, false);
		onPageSelected(position);
	}

	@Override
	public void onPageSelected(int position) {
		ctvLive.setCurrentItem(position);
		// As in DomandActivity: the last tab colours the strip's background with its own colour.
		if (position == content.length - 1) {
			vLiveBgView.setBackgroundColor(Color.parseColor(sel_color[sel_color.length - 1]));
		} else {
			vLiveBgView.setBackgroundColor(getResources().getColor(R.color.tabDefaultColor));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void showBuffering(String msg, boolean progress) {
		ll_live_buffering.setVisibility(View.VISIBLE);
		pb_live_buffering.setVisibility(progress ? View.VISIBLE : View.GONE);
		tv_live_buffering_msg.setText(msg);
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// Playback starts only once the stream is prepared.
		ll_live_buffering.setVisibility(View.GONE);
		vl_live_video_view.start();
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		showBuffering(RT.getString(R.string.sorry), false);
		// Returning true marks the error handled.
		return true;
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		// The end of a live stream is shown like an error, since the room has nothing more to
		// play.
		showBuffering(RT.getString(R.string.sorry), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes playback that onPause paused.
		vl_live_video_view.start();
	}

	@Override
	protected void onPause() {
		vl_live_video_view.pause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignoring repeats makes a held key act once; a press first closes an open gift panel, and
		// only otherwise goes back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!hideGiftPanel()) {
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Landscape goes back upright; upright leaves the room.
	 */
	private void back() {
		if (isPortrait) {
			leave();
		} else {
			// Reuses the resize button so going upright follows the same path as a tap.
			iv_live_resize.performClick();
		}
	}

	/**
	 * Tells the server the user left, stores the free gift count and, when opened from a
	 * notification, brings the main screen forward first.
	 */
	private void leave() {
		// Posted without waiting for an answer; the activity finishes right after.
		API_2.ins().leaveRoom(LEAVE_TAG, Integer.parseInt(roomId), UserManager.ins().getUid(), ignored);
		if (videoType == 3 && UserManager.ins().isLogin()) {
			// Sends the count kept by GiftManager, under the same condition as the fetch in
			// getGiftFreeCount.
			API_Gift.ins().updateFreeGiftCount(LEAVE_TAG, UserManager.ins().getUid(), GiftManager.ins().getFreeGiftNum(), ignored);
		}
		if (isFromNotification) {
			Intent intent = new Intent(this, MainActivity.class);
			// Brings an existing main screen forward instead of leaving nothing behind this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Completes a share's SSO login, as the other video screens do.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler means the request code does not belong to a share login.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL)
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.ins().removeListener(4097, eventListener);
		EventManager.ins().removeListener(4102, eventListener);
		EventManager.ins().removeListener(4103, eventListener);
		// Cancels whatever is still pending under TAG, so room, join and gift-count answers no
		// longer reach this activity's views.
		OkHttpProxy.cancel(TAG);
	}
}

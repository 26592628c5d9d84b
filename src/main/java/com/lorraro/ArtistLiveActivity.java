/*
 * Plays a live room's stream for a viewer and hosts the room's interaction and gift panels on top
 * of it. onCreate reads the room id from the intent, adds both fragments hidden, and calls
 * joinRoom; the response supplies the play URL for load and the artist shown by addFragment.
 * Player callbacks, a connectivity receiver and a one-shot timer check switch the prompt overlay
 * between loading, error, no-network and completed views. The same Timer polls the online count
 * every 5 seconds. Event listeners registered in onCreate are removed in onDestroy, and every exit
 * path goes through finishToBack.
 */
package com.lorraro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_Gift;
import com.lorraro.server.api.API_Live;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.entry.ArtistVideoInfo;
import com.lorraro.server.bean.vo.GetOnlineNumberResult;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.fragment.FragmentArtistLive;
import com.lorraro.ui.fragment.GiftFragment;
import com.lorraro.ui.view.dialog.PromptDialog;
import com.lorraro.video.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.common.Util;
import com.pili.pldroid.player.widget.VideoView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.ScrollingImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.NetUtils;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @Description: 艺人直播界面
 */
public class ArtistLiveActivity extends BaseActivity implements
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        View.OnClickListener {

    private static final String TAG = "ArtistLiveActivity";
    /**
     * Created in acquireWakeLock on each onResume and released in onPause; reset to null after
     * release so a second release is skipped.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Intent extra key for the room id; initGiftFragment parses the value with Integer.parseInt,
     * so it must be a decimal integer string (a missing extra gives null, which parseInt rejects
     * with NumberFormatException).
     */
    public static final String ROOM_ID = "roomid";
    /**
     * Starting delay for a stream reconnect; onError adds 200 ms per attempt, and onResume and
     * onPrepared reset it to this value.
     */
    private static final int REQ_DELAY_MILLS = 3000;
    private FrameLayout flContainer;
    private ScrollingImageView scroll_image;//加载video屏幕默认图片
    /**
     * Pending 20-second disconnect check; replaced by startCheckIsDisconnected each time buffering
     * starts or the network drops.
     */
    CheckNetWorktask checkNetWorktask;
    private FragmentArtistLive fragment;// 显示其他交互fragment
    private GiftFragment giftFragment;
    private FrameLayout fl_gift;
    AudioManager mAudioManager;// 用来控制音量
    private RelativeLayout rlPromptContainer; // 直播未开始,错误等文字显示布局
    private ImageButton ib_close;// 关闭按钮
    /**
     * Filled from the joinRoom response; the reconnect runnable and the network receiver replay
     * it, and the receiver skips the reload while it is still empty.
     */
    String playUrl;// video播源
    private ImageView ivComlete;// 直播结束显示的view
    private LinearLayout ll_artist_live_buffering; // Video缓冲布局，uploading
    private ProgressBar pb_artist_live_buffering;  // Video缓冲布局，进度条
    private TextView tv_artist_live_buffering_msg; // Video缓冲布局，显示文字
    private String roomId;// 房间ID
    ArtistVideoInfo artistVideo; //直播间信息
    /**
     * State codes choose the prompt text in showOrHideOnloadinView; STATE_NORMAL is only passed
     * with isShow false, where the state is ignored.
     */
    private static final int STATE_RELOAD = 1; //正在重连
    private static final int STATE_ERROE = 2; //发生错误
    private static final int STATE_NO_NETWORK = 3;//没有网络
    private static final int STATE_NORMAL = 4; //正常状态
    private static final int STATE_LOADING = 0; //正在加载
    private VideoView vl_artist_live_video_view;//直播的VideoView对象
    /**
     * Only one reconnect is queued at a time: onError removes the previous runnable from the video
     * view before posting a new one.
     */
    private Runnable videoReconnect;
    /**
     * Recomputed by load from the play URL through Util.isLiveStreaming.
     */
    private boolean isLiveStream = false;
    private int reqDelayMills = REQ_DELAY_MILLS;
    /**
     * Set only in onCompletion; onError uses it to decide whether the same extra code shows the
     * error overlay or schedules a reconnect.
     */
    private boolean isCompleted = false;
    boolean isFromNotcation = false;
    /**
     * Saved and restored with instance state and forced back to true in onStart.
     */
    boolean is_play = true; // 是否允许播放的状态标记
    /**
     * Artist id from the room info; empty until joinRoom succeeds, and sent with every
     * online-number poll.
     */
    private String uid = "";
    /**
     * Replaced by the artist built from the joinRoom response; the polling task passes it back to
     * refreshArtist together with the latest coin count.
     */
    User currentUser = new User();

    @Override
    public CharSequence onCreateDescription() {

        return super.onCreateDescription();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display on while the room is open; onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_artist_live__layout);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Makes the hardware volume keys adjust the music stream that the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        scroll_image = (ScrollingImageView) findViewById(R.id.scroll_image);
        vl_artist_live_video_view = (VideoView) findViewById(R.id.vl_artist_live_video_view);
        // The video stays transparent so the scrolling placeholder image shows through;
        // showOrHideOnloadinView(false, ...) and showCompleteView set alpha back to 1.
        vl_artist_live_video_view.setAlpha(0);
        flContainer = (FrameLayout) findViewById(R.id.flContainer);
        fl_gift = (FrameLayout) findViewById(R.id.fl_gift);
        rlPromptContainer = (RelativeLayout) findViewById(R.id.rlPromptContainer);
        ll_artist_live_buffering = (LinearLayout) findViewById(R.id.ll_artist_live_buffering);

        pb_artist_live_buffering = (ProgressBar) findViewById(R.id.pb_artist_live_buffering);
        tv_artist_live_buffering_msg = (TextView) findViewById(R.id.tv_artist_live_buffering_msg);

        // The video view toggles this layout itself while it buffers, in addition to the explicit
        // calls in onInfo.
        vl_artist_live_video_view.setMediaBufferingIndicator(ll_artist_live_buffering);

        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(this);
        ivComlete = (ImageView) findViewById(R.id.ivComlete);

        /**
         * Step 1: Prepare a AVOptions object for player
         */
        AVOptions options = new AVOptions();

        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", 1);
        if (isLiveStream) {
            options.setInteger("rtmp_buffer", 1000);
            options.setInteger("get-av-frame-timeout", 3 * 1000);
            options.setString("fflags", "nobuffer");
            options.setInteger("live-streaming", 1);
        }
        // These base options only enable hardware decoding; load applies a separate low-latency
        // set when the URL is a live stream.
        vl_artist_live_video_view.setAVOptions(options);
        /**
         * Step 2: config player
         */
        vl_artist_live_video_view.setOnErrorListener(this);

        vl_artist_live_video_view.setOnCompletionListener(this);
        vl_artist_live_video_view.setOnInfoListener(this);
        vl_artist_live_video_view.setOnPreparedListener(this);

        vl_artist_live_video_view.requestFocus();

        // Must run before initGiftFragment, because init_view assigns roomId, which
        // initGiftFragment parses.
        init_view();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The gift container fills the screen below a top margin of screen height minus 425 dp in
        // pixels, leaving a 425 dp panel at the bottom; for example, 1920 px at density 3 gives
        // 1920 - 1275 = 645 px.
        params.topMargin = RT.getScreenHeight() - PhoneUtil.dipToPixel(425f, this);
        fl_gift.setLayoutParams(params);

        initGiftFragment();


        // The loading overlay stays until onPrepared or a buffering-end info event hides it.
        showOrHideOnloadinView(true, STATE_LOADING);

        registReceiver();
        // Each of these ids is removed again in onDestroy, so the listener does not outlive the
        // activity.
        EventManager.ins().registListener(4097, eventListener);
        EventManager.ins().registListener(28674, eventListener);
        EventManager.ins().registListener(4102, eventListener);
        EventManager.ins().registListener(4103, eventListener);
        getGiftFreeCount();
        // First poll after 1 s, then every 5 s, on the Timer's background thread; onDestroy
        // cancels the timer.
        timer.schedule(task, 1000, 5000);
        // The tag matches the one OkHttpProxy.cancel uses in onDestroy.
        UserManager.ins().onlineLoadLoginUserInfo("ArtistLiveActivity");//加载用户信息

    }


    /**
     * 初始化直播界面
     *
     * @param roomId 房间ID
     */
    private void initFragment(String roomId) {
        // The interaction fragment is added hidden and pushed on the back stack so it exists
        // before room info arrives; addFragment shows it later. commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        fragment = new FragmentArtistLive();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_artist", false);
        bundle.putString("room_id", roomId);
        fragment.setArguments(bundle);
        FragmentTransaction fb = getSupportFragmentManager().beginTransaction();
        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        fb.add(R.id.flContainer, fragment);
        fb.addToBackStack(null);
        fb.hide(fragment);
        fb.commitAllowingStateLoss();
    }


    /**
     * 添加直播界面
     *
     * @param user         直播艺人Info
     * @param onLineNumber 在线人数
     */
    private void addFragment(User user, int onLineNumber) {
        // The close button is hidden while the interaction fragment is shown; showCompleteView
        // makes it visible again.
        ib_close.setVisibility(View.GONE);
        FragmentTransaction fb = getSupportFragmentManager().beginTransaction();
        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        fb.show(fragment);
        fb.commitAllowingStateLoss();
        fragment.setRoomInfo(onLineNumber);
        // Passes -1 as the coin value here, whereas the polling task later passes the coin count
        // from the server.
        fragment.refreshArtist(user, -1);
    }


    @Override
    protected void onPause() {
        // Releases the wake lock before pausing playback; onResume acquires a fresh lock and
        // restarts the video.
        releaseWakeLock();
        if (vl_artist_live_video_view != null) {
            vl_artist_live_video_view.pause();
        }
        super.onPause();
    }

    /**
     * 隐藏，显示Video缓冲布局
     *
     * @param isShow true:显示，false：隐藏
     * @param state  显示的状态
     */
    private void showOrHideOnloadinView(boolean isShow, int state) {
        // When showing, ERROE and NO_NETWORK also hide the progress bar so that only the message
        // remains. When hiding, the video is made opaque and the placeholder animation is stopped.
        if (isShow) {
            rlPromptContainer.setVisibility(View.VISIBLE);
            ll_artist_live_buffering.setVisibility(View.VISIBLE);
            String showText = "";
            if (state == STATE_LOADING) {
                showText = RT.getString(R.string.load);
            } else if (STATE_RELOAD == state) {
                showText = RT.getString(com.lecloud.skin.R.string.reload);
            } else if (STATE_ERROE == state) {
                pb_artist_live_buffering.setVisibility(View.GONE);
                showText = RT.getString(R.string.sorry);
            } else if (STATE_NO_NETWORK == state) {
                pb_artist_live_buffering.setVisibility(View.GONE);
                showText = RT.getString(R.string.checkInternet);
            }

            tv_artist_live_buffering_msg.setText(showText);
        } else {
            ll_artist_live_buffering.setVisibility(View.GONE);
            rlPromptContainer.setVisibility(View.GONE);
            vl_artist_live_video_view.setAlpha(1);
            scroll_image.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!is_play) {
            is_play = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener for every id registered in onCreate so events no longer reach a
        // destroyed activity.
        EventManager.ins().removeListener(4097, eventListener);
        EventManager.ins().removeListener(28674, eventListener);
        EventManager.ins().removeListener(4102, eventListener);
        EventManager.ins().removeListener(4103, eventListener);
        EventManager.ins().removeListener(4112, eventListener);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // releasePlayer only drops the field, so the null checks in onPause and onResume then skip
        // the player.
        releasePlayer();
        unRegistReceiver();
        // Every request in this class is issued with this tag, so pending joinRoom, gift and
        // online-count requests are cancelled together.
        OkHttpProxy.cancel("ArtistLiveActivity");
        if (timer != null) {
            // Cancelling the shared Timer stops both the online-count polling and any pending
            // disconnect check.
            timer.cancel();
        }
    }

    public void releasePlayer() {
        if (vl_artist_live_video_view != null) {
            vl_artist_live_video_view = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        // Coming back to the foreground restarts the reconnect back-off at 3000 ms.
        reqDelayMills = REQ_DELAY_MILLS;
        if (vl_artist_live_video_view != null) {
            vl_artist_live_video_view.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is stored alongside the view state;
        // onRestoreInstanceState reads it back.
        outState.putBoolean("is_play", is_play);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            is_play = savedInstanceState.getBoolean("is_play");
        }
    }

    public void load(String playUrl) {
        DLOG.d(TAG, "playUrl == " + playUrl);

        // For live URLs the low-latency options (1000 rtmp buffer, 3 s frame timeout, nobuffer
        // flag) replace the onCreate options before the path is set; other URLs keep the base
        // options.
        isLiveStream = Util.isLiveStreaming(playUrl);
        if (isLiveStream) {
            AVOptions options = new AVOptions();
            options.setInteger("mediacodec", 1);
            options.setInteger("rtmp_buffer", 1000);
            options.setInteger("get-av-frame-timeout", 3 * 1000);
            options.setString("fflags", "nobuffer");
            options.setInteger("live-streaming", 1);
            vl_artist_live_video_view.setAVOptions(options);
        }
        vl_artist_live_video_view.setVideoPath(playUrl);
    }

    /**
     * 暂停或恢复视频(目前不需要用到)
     */
    private void pauseOrRePlay() {
        // Toggles between pause and start based on isPlaying; does nothing once releasePlayer has
        // cleared the view.
        if (vl_artist_live_video_view != null) {
            if (vl_artist_live_video_view.isPlaying()) {
                vl_artist_live_video_view.pause();
            } else {
                vl_artist_live_video_view.start();
            }
        }
    }


    /**
     * 离开直播间
     */
    private void leaveRoom() {
        // Only logged-in users sync their free-gift count back to the server on exit.
        if (UserManager.ins().isLogin()) {
            updateGiftFreeCount();//在离开的时候更新自由礼物个数
        }
    }


    /**
     * 离开直播间，从通知进入时先回到主界面
     */
    private void leaveNotcationView() {
        // When the room was opened from a notification, the main screen is brought to the front
        // first, so finishing this activity leaves the user there instead of outside the app.
        if (isFromNotcation) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a press-and-hold is handled, and back is always consumed.
        // hideGiftFragment returns true only when the gift panel was not visible, so the first
        // press closes an open panel and the next one leaves the room.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (hideGiftFragment()) {
                finishToBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 初始化界面下方交互布局
     */
    public void init_view() {

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Without the extra, roomId stays null, so no interaction fragment is added and no room
        // request is made.
        if (getIntent().hasExtra(ROOM_ID)) {
            roomId = getIntent().getStringExtra(ROOM_ID);
            if (roomId != null) {
                artistVideo = new ArtistVideoInfo();
                initFragment(roomId);
                getRoomInfo(roomId);
            }
        }

        if (getIntent().hasExtra("IsFromNotification")) {
            isFromNotcation = getIntent().getBooleanExtra("IsFromNotification", false);
        }
    }

    /**
     * 请求网络获取直播间信息
     *
     * @param roomId 直播间Id
     */
    @SuppressLint("NewApi")
    private void getRoomInfo(String roomId) {
        // The current user's uid is sent as a string; the callback runs the initial setup of the
        // stream and the artist display.
        API_Live.ins().joinRoom("ArtistLiveActivity", String.valueOf(UserManager.ins().getUid()), roomId,
                new JsonResponseCallback() {
                    @Override
                    public boolean onPreRequest() {
                        // Returning false from onPreRequest, as every callback here does for its
                        // hooks.
                        return false;
                    }

                    @Override
                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                        // Success requires both errcode 200 and a body. The "data" string is
                        // parsed into ArtistVideoInfo, its RTMP URL is loaded, and the artist card
                        // is built from the same object.
                        if (errcode == 200 && json != null) {
                            try {
                                String msg = json.getString("data");
                                artistVideo = JSON.parseObject(msg, ArtistVideoInfo.class);
                                playUrl = artistVideo.getRtmpliveurl();
                                DLOG.e(TAG, "playUrl ==" + playUrl);
                                load(playUrl);
                                int onLineNumber = 0;
                                // A missing or empty user count shows as 0 online.
                                if (!TextUtils.isEmpty(artistVideo.getUsercount())) {
                                    onLineNumber = Integer.valueOf(artistVideo.getUsercount());
                                }

                                User user = new User();
                                user.setNickName(artistVideo.getArtistnickname());
                                user.setUid(artistVideo.getArtistid());
                                uid = artistVideo.getArtistid();
                                // The artist id becomes the gift recipient and is also the uid
                                // sent by updateOnlineNumber.
                                giftFragment.setToUid(uid);
                                user.setSmall_Avatar(artistVideo.getArtistheadpic());
                                // Only an isAttentional value of 1 marks the artist as followed;
                                // any other value counts as not followed.
                                user.setIsFollow(artistVideo.getIsAttentional() == 1 ? true : false);
                                currentUser = user;
                                addFragment(user, onLineNumber);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the error overlay is shown first. Code 907 switches to
                            // the completed view; any other code opens a dialog whose OK button
                            // exits. From API 17 on, the UI is skipped if the activity is already
                            // destroyed, since isDestroyed does not exist before that level.
                            showOrHideOnloadinView(true, STATE_ERROE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (!isDestroyed()) {
                                    if (907 == errcode) {
                                        showCompleteView();
                                    } else {
                                        String message = getErrorMessage(errcode);
                                        showErrorDialog(message);
                                    }
                                }
                            } else {
                                if (907 == errcode) {
                                    showCompleteView();
                                } else {
                                    String message = getErrorMessage(errcode);
                                    showErrorDialog(message);
                                }
                            }
                        }
                        return false;
                    }

                });
    }

    /**
     * The dialog's only button dismisses it and leaves the room through finishToBack.
     */
    protected void showErrorDialog(String errmsg) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setTextDes(errmsg);
        dialog.setButton1(RT.getString(R.string.action_ok),
                new PromptDialog.DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View button, PromptDialog dialog) {
                        dialog.dismiss();
                        finishToBack();
                    }
                });
        dialog.show();
    }

    private String getErrorMessage(int errorCode) {
        // Maps codes 901–906, 908 and 909 to their own strings; 907 never reaches here, and every
        // other code falls back to network_error (for example, 904 gives error_904 and 500 gives
        // network_error).
        String message = 901 == errorCode ? RT.getString(R.string.error_901) : 902 == errorCode ?
                RT.getString(R.string.error_902) : 903 == errorCode ? RT.getString(R.string.error_903) :
                904 == errorCode ? RT.getString(R.string.error_904) : 905 == errorCode ?
                        RT.getString(R.string.error_905) : 906 == errorCode ? RT.getString(R.string.error_906)
                        : 908 == errorCode ? RT.getString(R.string.error_908) : 909 == errorCode ?
                        RT.getString(R.string.error_909) : RT.getString(R.string.network_error);

        return message;
    }

    private boolean hideFragment() {
        // Returns true only when the fragment exists but is already hidden. It returns false when
        // the fragment was visible and is now being hidden, or when there is no fragment.
        boolean isHideFragment = false;
        if (fragment != null) {
            FragmentTransaction fb = getSupportFragmentManager().beginTransaction();
            if (fragment.isVisible(this)) {
                fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
                fb.hide(fragment).commitAllowingStateLoss();
            } else {
                isHideFragment = true;
            }
        }

        return isHideFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the share service's SSO handler; a null handler means
        // the request code is not one of its own.
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 **/
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The stream is ready: the overlay is removed, the video revealed, and the reconnect
        // back-off reset.
        showOrHideOnloadinView(false, STATE_NORMAL);
        reqDelayMills = REQ_DELAY_MILLS;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        DLOG.e(TAG, "onError  || errorCode" + what + " extra == " + extra);

        // IO错误
        if (what == -10000) {
            if (extra == -2 || (!isCompleted && extra == -541478725)) {
                showOrHideOnloadinView(true, STATE_ERROE);
            } else if (isCompleted && extra == -541478725) {
                //加入重连机制
                vl_artist_live_video_view.removeCallbacks(videoReconnect);
                videoReconnect = new Runnable() {
                    @Override
                    public void run() {
                        // The reconnect sets the stored playUrl directly instead of calling load,
                        // so the live options are not reapplied.
                        vl_artist_live_video_view.setVideoPath(playUrl);
                    }
                };
                vl_artist_live_video_view.postDelayed(videoReconnect, reqDelayMills);

                // The back-off grows by 200 ms per error: 3000, 3200, 3400 ms and so on, until
                // onPrepared or onResume resets it.
                reqDelayMills += 200;
            } else if (extra == -875574520) {
                // 不做处理
            } else if (extra == -5) {//暂停了

                vl_artist_live_video_view.pause();
                showOrHideOnloadinView(true, STATE_NO_NETWORK);
            }
        }

        // Always returns true, reporting every error as handled whatever branch was taken.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        DLOG.e(TAG, "onInfo " + what + "  extra==" + extra);
        // 701: 开始缓冲，702: 缓冲结束
        if (what == 701) {
            // Buffering start arms the 20-second check with isLiveError set; buffering end clears
            // the flag, so a check that fires afterwards shows nothing.
            isLiveError = true;
            startCheckIsDisconnected();
            showOrHideOnloadinView(true, STATE_LOADING);
        } else if (what == 702) {
            isLiveError = false;
            showOrHideOnloadinView(false, STATE_NORMAL);
        }
        return true;
    }

    /**
     * These flags are written on the UI thread and read by CheckNetWorktask on the Timer thread
     * when it fires.
     */
    boolean isNoNetWork = false;
    boolean isLiveError = false;

    /**
     * A single Timer thread runs both the repeating online-count task and the one-shot disconnect
     * checks.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread; it only issues the request, and the response is handled in
            // its callback.
            updateOnlineNumber();
        }
    };
    /**
     * 监听网络状态变化
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A network type of 0 is treated as offline: playback is marked for resumption and
                // the 20-second check is armed. Any other type clears the offline flag and reloads
                // the stream once if it was interrupted.
                int netWorkState = NetUtils.getNetWorkType(ArtistLiveActivity.this);
                if (netWorkState == 0) {
                    isContinuePlay = true;
                    isNoNetWork = true;
                    startCheckIsDisconnected();
                } else {
                    isNoNetWork = false;
                    if (isContinuePlay) {
                        // While the room info has not arrived, playUrl is empty, so isContinuePlay
                        // stays true and the next connectivity change tries again.
                        if (!TextUtils.isEmpty(playUrl)) {
                            showOrHideOnloadinView(true, STATE_LOADING);
                            isContinuePlay = false;
                            load(playUrl);
                        }
                    }
                }
            }
        }
    };

    /**
     * 事件监听
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case 4097: // 刷新礼物和房间信息
                    getGiftFreeCount();
                    // Re-joins with roomInfoCallback rather than the initial callback, so only the
                    // online count is refreshed and the stream is not reloaded.
                    API_Live.ins().joinRoom("ArtistLiveActivity", UserManager.ins().getUid(), roomId, roomInfoCallback);
                    break;
                case 4102: // 显示礼物布局
                    showGiftFragment();
                    break;
                case 4103: // 隐藏礼物布局
                    hideGiftFragment();

                    break;
                case 28674: // 退出直播间
                    finishToBack();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Unlike the joinRoom callback in getRoomInfo, this one neither reloads the stream nor
     * rebuilds the artist; it only pushes the user count (0 when empty) into the fragment.
     * Failures are just logged.
     */
    JsonResponseCallback roomInfoCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            if (errcode == 200 && json != null) {
                try {
                    String msg = json.getString("data");
                    artistVideo = JSON.parseObject(msg, ArtistVideoInfo.class);

                    int onLineNumber = 0;
                    if (!TextUtils.isEmpty(artistVideo.getUsercount())) {
                        onLineNumber = Integer.valueOf(artistVideo.getUsercount());
                    }

                    if (fragment != null) {
                        fragment.setRoomInfo(onLineNumber);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DLOG.e(TAG, errmsg);
            }
            return false;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        // While the gift panel is visible, a touch outside fl_gift closes it and is consumed
        // without reaching any child view; touches inside are dispatched normally.
        if (giftFragment != null && giftFragment.isVisible(this)) {
            boolean isHitGiftItem = isInsideView(ev, fl_gift);
            if (!isHitGiftItem) {
                hideGiftFragment();
                isDispatch = true;
            } else {
                isDispatch = super.dispatchTouchEvent(ev);
            }
        } else {
            isDispatch = super.dispatchTouchEvent(ev);
        }

        return isDispatch;
    }

    /**
     * Set when the network drops and cleared once the stream has been reloaded after reconnection.
     */
    boolean isContinuePlay = false;

    private void startCheckIsDisconnected() {
        // A TimerTask cannot be scheduled again once cancelled, so each call cancels the pending
        // check and creates a fresh one. For example, buffering at t=0 s and again at t=15 s makes
        // the only check fire at t=35 s.
        if (checkNetWorktask != null) {
            checkNetWorktask.cancel();
        }
        checkNetWorktask = new CheckNetWorktask();
        timer.schedule(checkNetWorktask, 20 * 1000);
    }

    private class CheckNetWorktask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread and posts the toast to the UI thread, and only if the
            // device is still offline or the stream is still buffering when the 20 s elapse.
            if (isNoNetWork || isLiveError)
                ArtistLiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DMG.showToast(RT.getString(R.string.error_network));
                    }
                });

        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        DLOG.e(TAG, "onCompletion");
        // Marks the stream as ended so that later -541478725 errors trigger reconnects instead of
        // the error overlay.
        isCompleted = true;
        showCompleteView();
    }

    private void showCompleteView() {
        // The return value of hideFragment is ignored; the interaction panel is simply closed if
        // it is open. The close button and end image then appear over an opaque video on the
        // completion background colour.
        hideFragment();
        ib_close.setVisibility(View.VISIBLE);
        ivComlete.setVisibility(View.VISIBLE);
        flContainer.setBackgroundColor(getResources().getColor(R.color.artist_live_complete_bg_color));
        vl_artist_live_video_view.setAlpha(1);
        tv_artist_live_buffering_msg.setText("");
        scroll_image.stop();
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A new lock is created on each onResume; it is tagged with this class name and released
        // in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
        wakeLock.acquire();
    }

    /**
     * 释放系统唤醒锁，允许系统进入休眠状态
     */
    private void releaseWakeLock() {
        // Releases only a lock that is still held, then drops it so that a repeated onPause does
        // nothing.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so connectivity changes are
        // tracked for the whole lifetime of the activity, including while it is paused.
        registerReceiver(mNetworkStateReceiver, filter);
    }

    private void unRegistReceiver() {
        if (mNetworkStateReceiver != null)
            unregisterReceiver(mNetworkStateReceiver);
    }

    private void initGiftFragment() {
        Bundle bundle = new Bundle();
        // The room id is passed as an int, which requires roomId to be numeric. The gift fragment
        // is added hidden to fl_gift and pushed on the back stack, ready for showGiftFragment.
        bundle.putInt("room_id", Integer.parseInt(roomId));
        bundle.putInt("from_type", 1);
        if (giftFragment == null) {
            giftFragment = new GiftFragment();
        }
        giftFragment.setArguments(bundle);
        FragmentTransaction fb = getSupportFragmentManager().beginTransaction();

        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        fb.add(R.id.fl_gift, giftFragment);
        fb.addToBackStack(null);
        fb.hide(giftFragment);
        fb.commitAllowingStateLoss();
    }

    /**
     * 显示礼物布局
     */
    private void showGiftFragment() {
        fl_gift.setVisibility(View.VISIBLE);
        FragmentTransaction fb = getSupportFragmentManager().beginTransaction();
        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        // Re-adds the fragment if it has been detached, for example after back-stack pops. While
        // the panel is open the interaction fragment hides its bottom bar.
        if (!giftFragment.isAdded()) {
            fb.add(R.id.fl_gift, giftFragment);
            fb.addToBackStack(null);
        }
        fb.show(giftFragment).commitAllowingStateLoss();
        if (fragment != null) {
            fragment.setBottomShown(false);
        }
    }

    /**
     * 隐藏礼物布局
     *
     * @return true礼物布局未显示  false：礼物布局已关闭
     */
    private boolean hideGiftFragment() {
        boolean isHideGiftFragment = true;
        FragmentTransaction fb = getSupportFragmentManager().beginTransaction();
        // Hiding the panel also gives the interaction fragment its bottom bar back.
        if (giftFragment.isVisible(this)) {
            fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            fb.hide(giftFragment).commitAllowingStateLoss();
            if (fragment != null) {
                fragment.setBottomShown(true);
            }
            isHideGiftFragment = false;
        }
        return isHideGiftFragment;
    }

    /***
     * 获取自由礼物数量
     */
    private void getGiftFreeCount() {
        if (UserManager.ins().isLogin()) {
            API_Gift.ins().getFreeGiftCount("ArtistLiveActivity", UserManager.ins().getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                    if (errcode == 200 && json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null)  {
                            // Missing fields default to 0. GiftManager stores the count and
                            // consumption and starts its increment before the interaction fragment
                            // redraws the free-gift number.
                            int num = data.optInt("num", 0);
                            int consume = data.optInt("consume", 0);
                            GiftManager.ins().udpateFreeGiftNum(num, false);
                            GiftManager.ins().updateFreeConsumeNum(consume);
                            GiftManager.ins().startFreeGiftIncrement();
                            if (fragment != null) {
                                fragment.updateGiftFreeNum();
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    private void updateGiftFreeCount() {
        if (UserManager.ins().isLogin()) {
            // Sends GiftManager's current free count on exit; the response is ignored.
            API_Gift.ins().updateFreeGiftCount("ArtistLiveActivity", UserManager.ins().getUid(), GiftManager.ins().getFreeGiftNum(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                    return false;
                }
            });
        }
    }

    /**
     * 退出返回统一
     */
    private void finishToBack() {
        // Order: sync the free-gift count, drop the player reference, then bring the main screen
        // forward if needed and finish. The close button, the back key, the error dialog and event
        // 28674 all end here.
        leaveRoom();
        releasePlayer();
        leaveNotcationView();
    }


    @Override
    public void onClick(View v) {
        // ib_close is the only view with this activity as its click listener.
        switch (v.getId()) {
            case R.id.ib_close:
                finishToBack();
                break;

            default:
                break;
        }
    }

    /**
     * 请求直播在线人数
     */
    public void updateOnlineNumber() {
        // Skipped while roomId is empty. A reply is applied only when both the transport code and
        // the body's status are 200; the coin count then refreshes the artist card, and a
        // non-empty user count updates the room info.
        if (!TextUtils.isEmpty(roomId)) {
            API_Live.ins().getLiveOnNumber("ArtistLiveActivity", roomId, uid, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    if (errcode == 200 && result != null) {
                        GetOnlineNumberResult getOnlineNumberResult = JSON.parseObject(result, GetOnlineNumberResult.class);
                        if (200 == getOnlineNumberResult.getStatus()) {
                            String onLineNumber = getOnlineNumberResult.getData().getUsercount();
                            int coins = getOnlineNumberResult.getData().getCoins();
                            fragment.refreshArtist(currentUser, coins);
                            if (!TextUtils.isEmpty(onLineNumber))
                                fragment.setRoomInfo(Integer.valueOf(onLineNumber));
                        } else {
                            DLOG.e(TAG, errmsg);
                        }
                    } else {
                        DLOG.e(TAG, errmsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 判断手指触摸动作是否发生在 view 区域内
     */
    private boolean isInsideView(MotionEvent event, View view) {
        boolean isInside = false;
        if (view != null && event != null) {
            // Compares raw screen coordinates with the view's drawing rect shifted to its
            // on-screen position. For example, a view at (0, 645) sized 1080x1275 spans (0,
            // 645)-(1080, 1920), so a touch at y = 600 is outside.
            final float x = event.getRawX();
            final float y = event.getRawY();
            // The bounds for the target UI.
            final int[] contentArray = new int[2];
            final Rect contentRect = new Rect();
            view.getLocationOnScreen(contentArray);
            view.getDrawingRect(contentRect);
            contentRect.offsetTo(contentArray[0], contentArray[1]);
            isInside = contentRect.contains((int) x, (int) y);

        }
        return isInside;
    }

}

/*
 * Runs an artist's live broadcast. On create it configures camera capture and a streaming profile,
 * then asks the server to start a session; on success it loads the returned stream description
 * into the profile and adds a hidden live-room fragment. Tapping the live button calls the server
 * again, and once it agrees initLiveStream starts pushing, shows the fragment and schedules a
 * five-second poll of viewer count and coins. Connectivity broadcasts and streaming error states
 * set flags and arm a 20-second timer check that shows an error dialog if a flag is still set. The
 * confirm and error dialogs and onDestroy all end through finishLive, which tells the server to
 * stop, cancels the timer and finishes the activity.
 */
package com.lorraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_Live;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.vo.GetOnlineNumberResult;
import com.lorraro.server.bean.vo.ResponseResult;
import com.lorraro.server.bean.vo.StreamResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.fragment.FragmentArtistLive;
import com.lorraro.ui.view.dialog.PromptDialog;
import com.lorraro.video.R;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.CameraStreamingSetting;
import com.pili.pldroid.streaming.StreamStatusCallback;
import com.pili.pldroid.streaming.StreamingPreviewCallback;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.SurfaceTextureCallback;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.NetUtils;

/**
 * 显示一个全屏的camera 采集画面，实现前后摄像头的切换
 */
public class LaunchActivity extends StreamingBaseActivity implements View.OnLayoutChangeListener,
        StreamStatusCallback,
        StreamingPreviewCallback,
        SurfaceTextureCallback, View.OnClickListener {
    private TextView tvStreamStatus;
    /**
     * Built in onCreate without a stream, then completed in getLiveInfo with the server's stream
     * description and handed back to the streaming manager.
     */
    private StreamingProfile mProfile;
    private View mRootView;
    private ImageButton ib_close;
    private ImageButton ib_camera;
    private ImageButton ib_live;
    private AspectFrameLayout afl;
    private GLSurfaceView glSurfaceView;
    private FrameLayout flContainer;
    /**
     * One Runnable is reused so switchCamera can remove a pending post before posting it again.
     */
    private Switcher cameraSwitcher;
    /**
     * Set from the start-live response; while it is empty the live button only shows a toast and
     * the poll task sends no request.
     */
    private String roomId;
    private static final String TAG = "LaunchActivity";
    /**
     * Becomes true only after the stream description was parsed and applied; the live button
     * checks it together with roomId.
     */
    boolean isSuccess = false;
    /**
     * True until initLiveStream runs once; it blocks repeated starts and lets state 1 restart
     * streaming only after the first start.
     */
    boolean isFirst = true;
    private FragmentArtistLive fragment;
    /**
     * Captured in initLiveStream and reused by every poll to refresh the artist panel.
     */
    User currentUser = null;
    /**
     * Registered in initLiveStream and removed in onDestroy; one app-wide event type switches
     * camera, the other asks to confirm closing.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int type, int arg1, int arg2, Object dataobj) {
            switch (type) {
                case 28673:
                    switchCamera();
                    break;
                case 28674:
                    showConfirmDialog();
                    break;
            }
        }
    };
    /**
     * Written by the connectivity receiver and read later by CheckNetWorktask on the timer thread.
     */
    private boolean isNoNetWork = false;
    /**
     * Set when a streaming error state arms the disconnect check, cleared when the manager reports
     * state 0.
     */
    private boolean isLiveError = false;
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int netWorState = NetUtils.getNetWorkType(LaunchActivity.this);
                // A network type of 0 counts as no connection. The dialog is not shown at once:
                // the delayed task rereads the flags, so a drop that recovers within the delay
                // shows nothing.
                if (netWorState == 0) {
                    isNoNetWork = true;
                    startCheckIsDisconnected();
                } else {
                    isNoNetWork = false;
                }
            }
        }
    };

    /**
     * Cancels any pending check first, so repeated drops within 20 seconds restart the wait
     * instead of stacking tasks. A TimerTask cannot be scheduled twice, hence a new instance each
     * time; once finishLive has cancelled the timer, schedule throws IllegalStateException, which
     * is logged and ignored.
     */
    private void startCheckIsDisconnected() {
        if (checkNetWorktask != null) {
            checkNetWorktask.cancel();
        }
        checkNetWorktask = new CheckNetWorktask();
        try {
            timer.schedule(checkNetWorktask, 20 * 1000);
        } catch (IllegalStateException e) {
            Log.w(TAG, "timer already cancelled", e);
        }
    }

    CheckNetWorktask checkNetWorktask;

    /**
     * Shared by the disconnect check and the viewer poll, which both run on its single background
     * thread; cancelling it stops both.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_layout);
        mRootView = findViewById(R.id.viewContainer);
        mRootView.addOnLayoutChangeListener(this);
        flContainer = (FrameLayout) findViewById(R.id.flContainer);
        // init views

        tvStreamStatus = (TextView) findViewById(R.id.tvStreamStatus);

        //关闭个人直播间
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(this);

        ib_camera = (ImageButton) findViewById(R.id.ib_camera);
        ib_camera.setOnClickListener(this);

        ib_live = (ImageButton) findViewById(R.id.ib_live);
        ib_live.setOnClickListener(this);


        afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);

        int videoQuality = 10;
        int audioQuality = 11;
        CameraStreamingSetting.PREVIEW_SIZE_RATIO rate = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
        CameraStreamingSetting.PREVIEW_SIZE_LEVEL level = CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM;
        int cameraFacingId = 1;
        mProfile = new StreamingProfile();
        mProfile.setVideoQuality(videoQuality)
                .setAudioQuality(audioQuality)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3));
        CameraStreamingSetting cameraStreamingSetting = new CameraStreamingSetting();
        cameraStreamingSetting.setCameraId(cameraFacingId)
                .setContinuousFocusModeEnabled(true)
                .setCameraPrvSizeLevel(level)
                .setCameraPrvSizeRatio(rate);

        // The manager renders preview into the GLSurfaceView inside the aspect layout and encodes
        // video and audio in software; if audio recording fails later, onRecordAudioFailedHandled
        // drops to video only.
        mCameraStreamingManager = new CameraStreamingManager(this, afl, glSurfaceView,
                CameraStreamingManager.EncodingType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        // The profile has no stream yet; getLiveInfo adds it after the server answers and passes
        // the profile again with setStreamingProfile.
        mCameraStreamingManager.onPrepare(cameraStreamingSetting, mProfile);
        mCameraStreamingManager.setStreamingStateListener(this);
        mCameraStreamingManager.setStreamingPreviewCallback(this);
        mCameraStreamingManager.setSurfaceTextureCallback(this);
        mCameraStreamingManager.setStreamingSessionListener(this);
        mCameraStreamingManager.setStreamStatusCallback(this);
        cameraSwitcher = new Switcher();
        // Registered here and unregistered in onDestroy.
        registReceiver();
        // The server call starts at once, so the room id and stream are usually ready before the
        // user taps the live button.
        getLiveInfo();


    }

    /**
     * Runs once after the server accepts the live call. It starts pushing, registers the event
     * listeners, shows the fragment that initFragment left hidden and hides the three pre-live
     * buttons. addFragment uses the fragment created in initFragment, which is reached only on a
     * successful getLiveInfo; the live button's isSuccess check keeps that order.
     */
    private void initLiveStream() {
        if (!isFirst) return;
        isFirst = false;
        startStreaming();
        EventManager.ins().registListener(28673, eventListener);
        EventManager.ins().registListener(28674, eventListener);
        currentUser = UserManager.ins().loginUser;
        addFragment(currentUser);
        hideOtherView();
    }

    private void hideOtherView() {
        ib_live.setVisibility(View.GONE);
        ib_close.setVisibility(View.GONE);
        ib_camera.setVisibility(View.GONE);
    }

    /**
     * Asks the server to start a session for the current uid. Both the HTTP code and the body's
     * status must be 200; otherwise the code goes through getErrorMessage into a dialog whose OK
     * ends the live. Example: body status 903 shows the error_903 text, HTTP 500 shows the generic
     * network error.
     */
    private void getLiveInfo() {
        String uid = UserManager.ins().getUid();
        API_Live.ins().startLive(TAG, uid, new StringResponseCallback() {

            @Override
            public boolean onPreRequest() {
                return false;
            }

            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                if (errcode == 200 && result != null) {
                    StreamResult streamResult = JSON.parseObject(result, StreamResult.class);
                    if (200 == streamResult.getStatus()) {
                        String streamInfo = streamResult.getData().getStream();
                        LaunchActivity.this.roomId = streamResult.getData().getRoomid();
                        DLOG.e(TAG, "streamInfo ==" + streamInfo);
                        try {
                            // The stream field is itself a JSON string, parsed again into the
                            // JSONObject that the Stream constructor takes.
                            JSONObject stream = new JSONObject(streamInfo);
                            mProfile.setStream(new StreamingProfile.Stream(stream))
                                    .setDnsManager(getMyDnsManager());
                            // The profile is pushed again so the manager uses the new stream and
                            // DNS manager.
                            mCameraStreamingManager.setStreamingProfile(mProfile);
                            isSuccess = true;
                            initFragment(roomId);
                        } catch (Exception e) {
                            // A parse failure is only logged; isSuccess stays false, so the live
                            // button then shows the failure toast.
                            DLOG.e(TAG, e.getMessage().toString());
                        }
                    } else {
                        String message = getErrorMessage(streamResult.getStatus());
                        showErrorDialog(message);
                        DLOG.e(TAG, errmsg);
                    }
                } else {
                    String message = getErrorMessage(errcode);
                    showErrorDialog(message);
                    DLOG.e(TAG, errmsg);
                }
                return false;
            }
        });
    }

    /**
     * Adds the live-room fragment with the artist flag and room id, then hides it in the same
     * transaction so it stays invisible until addFragment shows it. commitAllowingStateLoss lets
     * this run from a network callback even after the activity state has been saved.
     */
    private void initFragment(String roomId) {
        //添加个人的直播间的Fragment
        fragment = new FragmentArtistLive();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_artist", true);
        bundle.putString("room_id", roomId);
        fragment.setArguments(bundle);
        FragmentTransaction fb = getSupportFragmentManager()
                .beginTransaction();
        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        fb.add(R.id.flContainer, fragment);
        fb.addToBackStack(null);
        fb.hide(fragment);
        fb.commitAllowingStateLoss();
    }

    private void addFragment(User user) {
        FragmentTransaction fb = getSupportFragmentManager()
                .beginTransaction();
        fb.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
        fb.show(fragment);
        fb.commitAllowingStateLoss();
        // Coins start at 0 until the first poll answers.
        fragment.refreshArtist(user, 0);
        // The poll starts one second later and repeats every five seconds on the shared timer.
        timer.schedule(task, 1000, 1000 * 5);

    }

    /**
     * Runs on the timer thread and sends no request while roomId is empty. Both the HTTP code and
     * the body status must be 200 before the panel is refreshed; the viewer count is applied only
     * when its string is non-empty.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(roomId)) {
                API_Live.ins().getLiveOnNumber(TAG, roomId, UserManager.ins().getUid(), new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                        if (errcode == 200 && result != null) {
                            GetOnlineNumberResult getOnlineNumberResult = JSON.parseObject(result, GetOnlineNumberResult.class);
                            if (200 == getOnlineNumberResult.getStatus()) {
                                String onLineNumber = getOnlineNumberResult.getData().getUsercount();
                                int coins = getOnlineNumberResult.getData().getCoins();
                                fragment.refreshArtist(currentUser, coins);
                                if (!TextUtils.isEmpty(onLineNumber)) {
                                    fragment.setRoomInfo(Integer.valueOf(onLineNumber));
                                }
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
    };

    /**
     * Sends the stop request, then cancels the timer and finishes without waiting for the reply;
     * preview resources are released in the reply callback whatever its result.
     */
    private void finishLive() {
        String uid = UserManager.ins().getUid();
        API_Live.ins().stopLive(TAG, uid, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                releaseResources();
                return false;
            }
        });
        if (timer != null) timer.cancel();
        finish();
    }

    /**
     * Has only an OK button, and OK ends the live, so every error shown here closes the broadcast.
     */
    protected void showErrorDialog(String errmsg) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setTextDes(errmsg);
        dialog.setButton1(RT.getString(R.string.action_ok), new PromptDialog.DialogButtonOnClickListener() {

            @Override
            public void onClick(View button, PromptDialog dialog) {
                dialog.dismiss();
                finishLive();
            }
        });
        dialog.show();
    }

    /**
     * Codes 901 to 909 map to their own string resources; any other code, including HTTP errors,
     * falls back to the generic network error. Example: 905 returns error_905, 404 returns
     * network_error.
     */
    private String getErrorMessage(int errorCode) {
        return 901 == errorCode ? RT.getString(R.string.error_901) :
                902 == errorCode ? RT.getString(R.string.error_902) :
                        903 == errorCode ? RT.getString(R.string.error_903) :
                                904 == errorCode ? RT.getString(R.string.error_904) :
                                        905 == errorCode ? RT.getString(R.string.error_905) :
                                                906 == errorCode ? RT.getString(R.string.error_906) :
                                                        907 == errorCode ? RT.getString(R.string.error_907) :
                                                                908 == errorCode ? RT.getString(R.string.error_908) :
                                                                        909 == errorCode ? RT.getString(R.string.error_909) :
                                                                                RT.getString(R.string.network_error);
    }

    /**
     * 关闭直播时弹出确认对话框
     */
    protected void showConfirmDialog() {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setTextDes(RT.getString(R.string.exit_live_room_prompt));
        dialog.setButton1(RT.getString(R.string.action_ok), new PromptDialog.DialogButtonOnClickListener() {

            @Override
            public void onClick(View button, PromptDialog dialog) {
                dialog.dismiss();
                finishLive();
            }
        });
        dialog.setButton2(RT.getString(R.string.action_cancel), new PromptDialog.DialogButtonOnClickListener() {

            @Override
            public void onClick(View button, PromptDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns the streaming manager's numeric states into status text and log lines; most cases only
     * update mStatusMsgContent and mLogContent from the base activity.
     */
    @Override
    public void onStateChanged(int state, Object extra) {
        DLOG.d(TAG, "onStateChanged state:" + state);
        if (extra != null) {
            DLOG.d(TAG, "extra==" + extra.toString());
        }
        switch (state) {
            case 2:
                mStatusMsgContent = getString(R.string.string_state_connecting);
                break;
            case 3:
                mStatusMsgContent = getString(R.string.string_state_streaming);
                break;
            case 4:
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            case 5:
                mLogContent += "IOERROR\n";
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            case 17://打开摄像头失败
                Log.e(TAG, "Open Camera Fail. id:" + extra);
                break;
            case 14:
                mLogContent += "DISCONNECTED\n";
                break;
            // Clearing the flag means a check armed by a stream error shows no dialog unless the
            // network flag is also set.
            case 0:
                isLiveError = false;
                mStatusMsgContent = getString(R.string.string_state_preparing);
                break;
            // While isFirst is still true, readiness alone never starts pushing; after
            // initLiveStream, each return to this state starts it again.
            case 1:
                mStatusMsgContent = getString(R.string.string_state_ready);
                //必须确保推流のsdk已经初始化好
                if (!isFirst) {
                    startStreaming();
                }
                break;
            case 9:
                mLogContent += "CONNECTION_TIMEOUT\n";
                mStatusMsgContent = getString(R.string.string_state_con_timeout);
                break;
            case -1://推流过程中网络有问题
                // Only an extra equal to "!" marks a live error and arms the 20-second check;
                // other extras just reset the status text.
                if (extra != null && extra.toString().equals("!")) {
                    isLiveError = true;
                    startCheckIsDisconnected();
                }
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            case 6:
                mLogContent += "NETBLOCKING\n";
                mStatusMsgContent = getString(R.string.string_state_netblocking);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only asks; the dialog's OK ends the live.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //作用：释放预览资源
    private void releaseResources() {
        if (this.glSurfaceView != null) {
            glSurfaceView.destroyDrawingCache();
            glSurfaceView = null;
        }
    }

    /**
     * Builds the stream's DNS manager from three resolvers in order: DnspodFree, the system
     * resolver and one bound to a fixed address. If that address throws, the exception is printed
     * and r2 stays null.
     */
    public static DnsManager getMyDnsManager() {
        IResolver r0 = new DnspodFree();
        IResolver r1 = AndroidDnsServer.defaultResolver();
        IResolver r2 = null;
        try {
            r2 = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{r0, r1, r2});
    }

    //作用：切换前后摄像头
    public void switchCamera() {
        mHandler.removeCallbacks(cameraSwitcher);
        mHandler.postDelayed(cameraSwitcher, 100);
    }

    /**
     * Only logs the report; totalAVBitrate divided by 1024 gives the kbps figure, e.g. 524288
     * becomes 512.
     */
    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        DLOG.d(TAG, "bitrate:" + streamStatus.totalAVBitrate / 1024 + " kbps"
                + "\naudio:" + streamStatus.audioFps + " fps"
                + "\nartistVideo:" + streamStatus.videoFps + " fps");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Removes every pending message on mHandler, including a queued camera switch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onStateHandled(int state, Object extra) {
        Log.d(TAG, "state===" + state + " extra== " + extra);
        return false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.i(TAG, "view!!!!:" + v);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    @Override
    public boolean onPreviewFrame(byte[] bytes, int width, int height) {
        return true;
    }


    @Override
    public void onSurfaceCreated() {
        Log.i(TAG, "onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "onSurfaceChanged width:" + width + ",height:" + height);
    }

    @Override
    public void onSurfaceDestroyed() {
        Log.i(TAG, "onSurfaceDestroyed");
    }

    /**
     * Returns the same texture id it receives, so no extra drawing is applied to the frame.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight) {
        return texId;
    }

    /**
     * finishLive runs here as well, so a destroy that skipped the dialogs still sends the stop
     * request and cancels the timer; the receiver and both event listeners are removed after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishLive();
        unRegistReceiver();
        EventManager.ins().removeListener(28673, eventListener);
        EventManager.ins().removeListener(28674, eventListener);
    }

    /**
     * When audio recording fails, the encoding type is switched to software video only and
     * streaming restarts. Returning true marks the failure as handled.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int err) {
        Log.d(TAG, "onRecordAudioFailedHandled err== " + err);
        mCameraStreamingManager.updateEncodingType(CameraStreamingManager.EncodingType.SW_VIDEO_CODEC);
        mCameraStreamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int err) {
        Log.d(TAG, "onRestartStreamingHandled err== " + err);
        return mCameraStreamingManager.startStreaming();
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        if (list != null) {
            for (Camera.Size size : list) {
                Log.i(TAG, "w:" + size.width + ", h:" + size.height);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                showConfirmDialog();
                break;
            case R.id.ib_camera:
                switchCamera();
                break;
            // Needs a successful getLiveInfo and a room id; otherwise only the failure toast
            // appears.
            case R.id.ib_live:
                if (isSuccess && !TextUtils.isEmpty(roomId)) {
                    String uid = UserManager.ins().getUid();
                    startLive(roomId, uid);
                } else {
                    DMG.showToast(RT.getString(R.string.liveFailed));
                }
                break;
        }
    }

    /**
     * Tells the server the room is going live, with the same two-level 200 check as getLiveInfo;
     * success calls initLiveStream, any failure shows the mapped error dialog whose OK ends the
     * live.
     */
    private void startLive(String roomId, String uid) {
        API_Live.ins().live(TAG, roomId, uid, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
                if (errcode == 200 && json != null) {
                    ResponseResult result = JSON.parseObject(json, ResponseResult.class);
                    if (200 == result.getStatus()) {
                        initLiveStream();
                    } else {
                        String message = getErrorMessage(result.getStatus());
                        showErrorDialog(message);
                        DLOG.e(TAG, errmsg);
                    }
                } else {
                    String message = getErrorMessage(errcode);
                    showErrorDialog(message);
                    DLOG.e(TAG, errmsg);
                }
                return false;
            }
        });
    }

    /**
     * Posted through mHandler by switchCamera, so the switch runs on the handler's thread after
     * the delay.
     */
    private class Switcher implements Runnable {
        @Override
        public void run() {
            mCameraStreamingManager.switchCamera();
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    private void unRegistReceiver() {
        if (mNetworkStateReceiver != null)
            unregisterReceiver(mNetworkStateReceiver);
    }

    /**
     * Runs on the timer thread 20 seconds after a drop or stream error and rereads both flags; the
     * dialog is built through runOnUiThread because it touches views.
     */
    private class CheckNetWorktask extends TimerTask {
        @Override
        public void run() {
            if (isNoNetWork || isLiveError) {
                LaunchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = RT.getString(R.string.error_network);
                        showErrorDialog(errorMessage);
                    }
                });
            }
        }
    }
}

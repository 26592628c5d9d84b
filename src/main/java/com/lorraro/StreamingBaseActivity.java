package com.lorraro;

import android.os.Handler;

import com.pili.pldroid.streaming.CameraStreamingManager;

import org.lorralix.view.manager.BaseActivity;

/**
 * Base of the broadcaster's camera screen: holds the streaming manager, which the subclass
 * creates in onCreate, follows this activity's resume, pause and destroy, and starts streaming
 * on request off the main thread.
 */
public abstract class StreamingBaseActivity extends BaseActivity implements
		CameraStreamingManager.StreamingStateListener, CameraStreamingManager.StreamingSessionListener {

	protected CameraStreamingManager mCameraStreamingManager;
	protected Handler mHandler = new Handler();
	protected String mStatusMsgContent;
	protected String mLogContent = "";

	@Override
	protected void onResume() {
		super.onResume();
		mCameraStreamingManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCameraStreamingManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCameraStreamingManager.onDestroy();
	}

	protected void startStreaming() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mCameraStreamingManager.startStreaming();
			}
		}).start();
	}
}

// Stand-in for the Pili camera streaming SDK's CameraStreamingManager: no camera, encoder or
// network traffic. It resolves the stream's publish host through the profile's DnsManager and
// reports the streaming states and surface callbacks, posted on the main looper, in the order a
// real session goes through them.
package com.pili.pldroid.streaming;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import java.io.IOException;
import java.util.List;

public class CameraStreamingManager {

    public enum EncodingType {
        SW_VIDEO_WITH_SW_AUDIO_CODEC, SW_VIDEO_CODEC
    }

    public interface StreamingStateListener {
        void onStateChanged(int state, Object extra);

        boolean onStateHandled(int state, Object extra);
    }

    public interface StreamingSessionListener {
        boolean onRecordAudioFailedHandled(int err);

        boolean onRestartStreamingHandled(int err);

        Camera.Size onPreviewSizeSelected(List<Camera.Size> list);
    }

    // State numbers reported to StreamingStateListener.
    private static final int PREPARING = 0, READY = 1, CONNECTING = 2, STREAMING = 3, SHUTDOWN = 4, IOERROR = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GLSurfaceView surface;
    private StreamingProfile profile;
    private StreamingStateListener stateListener;
    private SurfaceTextureCallback surfaceCallback;
    private volatile boolean ready;
    private volatile boolean streaming;

    public CameraStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView surface, EncodingType type) {
        this.surface = surface;
    }

    public boolean onPrepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    /** Opens the (absent) camera: surface created and changed, then PREPARING and READY. */
    public boolean onResume() {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (surfaceCallback != null) {
                    surfaceCallback.onSurfaceCreated();
                    surfaceCallback.onSurfaceChanged(surface.getWidth(), surface.getHeight());
                }
            }
        });
        report(PREPARING);
        report(READY);
        return true;
    }

    public void onPause() {
        stopStreaming();
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (surfaceCallback != null) {
                    surfaceCallback.onSurfaceDestroyed();
                }
            }
        });
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        stateListener = null;
        surfaceCallback = null;
    }

    public void setStreamingStateListener(StreamingStateListener listener) {
        stateListener = listener;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        // No camera frames here.
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceCallback = callback;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        // Audio-recording failures and restarts never happen here.
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        // No bitrate or frame rate is measured here.
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    public void updateEncodingType(EncodingType type) {
    }

    /**
     * Fails unless the camera is ready and the profile holds a stream; then CONNECTING, and
     * STREAMING once the publish host resolves (IOERROR if it doesn't).
     */
    public boolean startStreaming() {
        if (!ready || profile == null || profile.stream == null) {
            return false;
        }
        if (!streaming) {
            try {
                profile.dnsManager.query(profile.stream.publishHost);
            } catch (IOException e) {
                report(CONNECTING);
                report(IOERROR);
                return false;
            }
            streaming = true;
            report(CONNECTING);
            report(STREAMING);
        }
        return true;
    }

    public boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        report(SHUTDOWN);
        return true;
    }

    public boolean switchCamera() {
        return ready;
    }

    private void report(final int state) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state, null);
                }
            }
        });
    }
}

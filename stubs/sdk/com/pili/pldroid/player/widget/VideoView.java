// Stand-in for the Pili player SDK's VideoView: a plain View in place of the video surface.
// Nothing decodes video: setVideoPath reports buffering start, prepared and buffering end (or, for
// an empty path, an invalid-URI error) on the main looper; start and pause only switch the playing flag.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pili.pldroid.player.AVOptions;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends View {

    // Error codes as the player reports them: an IO error whose extra tells an invalid address.
    private static final int ERROR_IO = -10000, EXTRA_INVALID_URI = -2;
    // Info codes: buffering starts, buffering ends.
    private static final int INFO_BUFFERING_START = 701, INFO_BUFFERING_END = 702;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private String path;
    private boolean prepared;
    private boolean playing;

    private final Runnable open = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(path)) {
                if (errorListener != null) {
                    errorListener.onError(player, ERROR_IO, EXTRA_INVALID_URI);
                }
                return;
            }
            if (infoListener != null) {
                infoListener.onInfo(player, INFO_BUFFERING_START, 0);
            }
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            }
            if (infoListener != null) {
                infoListener.onInfo(player, INFO_BUFFERING_END, 0);
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaBufferingIndicator(View indicator) {
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        // A live stream here never ends by itself.
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        prepared = false;
        main.removeCallbacks(open);
        main.post(open);
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return prepared && playing;
    }
}

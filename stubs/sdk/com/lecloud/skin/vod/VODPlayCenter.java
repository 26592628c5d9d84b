// Stand-in for the LeCloud skin's VODPlayCenter (on-demand player): a plain View in place of the
// video surface. Nothing decodes video; a clock plays every video as DURATION seconds long and
// reports the player states on the main looper: 2 play, 3 pause, 7 resume, 6 stop, 5 complete,
// 9 buffering end (after a seek). getCurrentPlayState answers 2 playing, 3 paused, 6 stopped,
// 5 complete (0 before the first video).
package com.lecloud.skin.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lecloud.skin.PlayerStateCallback;

public class VODPlayCenter {

    private static final int DURATION = 120;
    private static final int PLAY = 2, PAUSE = 3, COMPLETE = 5, STOP = 6, RESUME = 7, BUFFERING_END = 9;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View playerView;
    private PlayerStateCallback callback;
    private volatile int state;
    // Position in seconds at playingSince (uptime ms); the clock runs only while playing.
    private volatile int position;
    private volatile long playingSince;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            state = COMPLETE;
            report(COMPLETE);
        }
    };

    public VODPlayCenter(Context context, boolean option) {
        playerView = new View(context);
    }

    public View getPlayerView() {
        return playerView;
    }

    public void changeOrientation(int orientation) {
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        this.callback = callback;
    }

    public void playVideo(String uu, String vu, String a, String b, String c) {
        position = 0;
        play(PLAY);
    }

    public void pauseVideo() {
        if (state == PLAY) {
            position = (int) getCurrentPosition();
            state = PAUSE;
            main.removeCallbacks(complete);
            report(PAUSE);
        }
    }

    public void resumeVideo() {
        if (state == PAUSE) {
            play(RESUME);
        }
    }

    public void stopVideo() {
        if (state != STOP) {
            position = (int) getCurrentPosition();
            state = STOP;
            main.removeCallbacks(complete);
            report(STOP);
        }
    }

    public void destroyVideo() {
        main.removeCallbacksAndMessages(null);
        callback = null;
    }

    public void setRelease(boolean release) {
    }

    public int getCurrentPlayState() {
        return state;
    }

    public void seekTo(int seconds) {
        position = Math.max(0, Math.min(seconds, DURATION));
        if (state == PLAY) {
            play(BUFFERING_END);
        } else {
            report(BUFFERING_END);
        }
    }

    public long getTotalDuration() {
        return state == 0 ? 0 : DURATION;
    }

    public long getCurrentPosition() {
        if (state != PLAY) {
            return position;
        }
        long played = (SystemClock.uptimeMillis() - playingSince) / 1000;
        return Math.min(DURATION, position + played);
    }

    private void play(int reported) {
        playingSince = SystemClock.uptimeMillis();
        state = PLAY;
        main.removeCallbacks(complete);
        main.postDelayed(complete, (DURATION - position) * 1000L);
        report(reported);
    }

    private void report(final int reported) {
        final PlayerStateCallback target = callback;
        if (target == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onStateChange(reported);
            }
        });
    }
}

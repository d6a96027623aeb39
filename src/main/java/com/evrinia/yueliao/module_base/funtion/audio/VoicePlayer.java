package com.evrinia.yueliao.module_base.funtion.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one recorded clip, reporting the position in milliseconds every second and the end.
 */
public class VoicePlayer {

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnFinishPlayListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            if (listener != null) {
                listener.onSecondsChange(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public VoicePlayer(Context context) {
    }

    public void play(String path) {
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(mp -> finish());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                finish();
                return true;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                handler.post(tick);
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            finish();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started yet.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void finish() {
        stop();
        if (listener != null) {
            listener.onFinishPlay();
        }
    }

    public void setOnFinishPlayListener(OnFinishPlayListener listener) {
        this.listener = listener;
    }

    public interface OnFinishPlayListener {
        void onFinishPlay();

        /**
         * The position reached, in milliseconds.
         */
        void onSecondsChange(int seconds);
    }
}

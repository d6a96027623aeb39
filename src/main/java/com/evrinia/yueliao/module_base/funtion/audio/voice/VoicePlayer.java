package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Plays the clip of one VoiceAnimView at a time, from a local file or a url. Tapping the view
 * that is playing stops it; tapping another stops the first and plays the new one.
 */
public class VoicePlayer {

    private static volatile VoicePlayer sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private VoiceAnimView current;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && current != null) {
                try {
                    current.updateProgress(mediaPlayer.getCurrentPosition());
                } catch (IllegalStateException ignored) {
                    // Not prepared yet.
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public static VoicePlayer instance() {
        if (sInstance == null) {
            synchronized (VoicePlayer.class) {
                if (sInstance == null) {
                    sInstance = new VoicePlayer();
                }
            }
        }
        return sInstance;
    }

    /**
     * The id of the clip playing, or "" when none plays.
     */
    public String getVoiceMsgId() {
        return current == null || current.getVoiceMsgId() == null ? "" : current.getVoiceMsgId();
    }

    public void playVoice(VoiceAnimView view) {
        String id = view.getVoiceMsgId();
        boolean same = current != null && id != null && id.equals(current.getVoiceMsgId());
        stop();
        if (same || TextUtils.isEmpty(view.getVoicePath())) {
            return;
        }
        current = view;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(view.getVoicePath());
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                view.startAnim();
                handler.post(progress);
            });
            mediaPlayer.setOnCompletionListener(mp -> stop());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stop();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Stops the clip playing and resets its view.
     */
    public void stop() {
        VoiceAnimView view = current;
        removeVoicePlay();
        if (view != null) {
            view.resetAnim();
        }
    }

    /**
     * Releases the player and forgets the view playing, without touching the view.
     */
    public void removeVoicePlay() {
        handler.removeCallbacks(progress);
        current = null;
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
}

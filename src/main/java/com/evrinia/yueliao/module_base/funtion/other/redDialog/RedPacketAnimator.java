/*
 * Frame animation driven by a main-looper handler. Construction posts a start task, which notifies
 * the listener and runs the frame task. Each frame task shows one frame, advances the index and
 * reposts itself after frameDuration. The running flag and the handler's queue are shared with
 * stop, so once stopped no further frame is shown and onAnimationStop is heard at most once.
 */
package com.evrinia.yueliao.module_base.funtion.other.redDialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays frames as the background of a view, one every frameDuration ms, from the moment it is
 * made; with repeat it starts over after the last frame until stopped.
 */
public class RedPacketAnimator {

    private final ImageView view;
    private final int[] frames;
    private final int frameDuration;
    private final boolean repeat;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RedPacketAnimationListener listener;
    private int index;
    /**
     * Starts true and only stop clears it. Nothing sets it back, so a stopped animator cannot be
     * started again.
     */
    private boolean running = true;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The index reaches frames.length right after the last frame is shown. Example: with
            // three frames, they show at index 0, 1 and 2, and the fourth run stops or wraps back
            // to 0.
            if (index == frames.length) {
                if (!repeat) {
                    stop();
                    return;
                }
                index = 0;
                if (listener != null) {
                    listener.onAnimationRepeat();
                }
            }
            // The index moves past the shown frame before the repost, so the next run shows the
            // following frame.
            view.setBackgroundResource(frames[index++]);
            handler.postDelayed(this, frameDuration);
        }
    };

    public RedPacketAnimator(ImageView view, int[] frames, int frameDuration, boolean repeat) {
        this.view = view;
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.repeat = repeat;
        // Posted, so that a listener set right after construction hears the start.
        handler.post(() -> {
            // If stop is called before this posted start runs, neither the start callback nor any
            // frame happens.
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onAnimationStart();
            }
            nextFrame.run();
        });
    }

    public void setAnimationListener(RedPacketAnimationListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Clears both a pending start and the next queued frame, so no queued frame runs after
        // stop.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onAnimationStop();
        }
    }

    public interface RedPacketAnimationListener {
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationPause();

        void onAnimationStop();
    }
}

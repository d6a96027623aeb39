/*
 * Builds an overlay of short-video controls from one inflated layout, added as a child of this
 * FrameLayout: a time label, a sound icon, a pause icon, a loading spinner and a progress bar.
 * Taps on the sound and pause icons go to a VideoControlListener set by the owner. The owner
 * pushes display state back through the setters, setState and updateProgress. The view holds no
 * player of its own; it only shows what it is told.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sk.weichat.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 动态短视频自定义控制栏
 */
public class DynamicShortVideoControlView extends FrameLayout {

    private TextView timeText;
    private ImageView voiceIcon;
    private ImageView pauseIcon;
    private ProgressBar loadingBar;

    /**
     * Playback states read by setState. VideoState is a source-only marker annotation for
     * parameters, fields and methods that hold these ints.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_COMPLETED = 3;

    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoState {
    }

    /**
     * Only the pause icon reacts to the state. It is hidden while paused and shown when idle or
     * playing. Any other value, STATE_COMPLETED included, leaves the icon as it was.
     */
    public void setState(int state) {
        if (state == STATE_IDLE) {
            pauseIcon.setVisibility(View.VISIBLE);
        } else if (state == STATE_PAUSED) {
            pauseIcon.setVisibility(View.GONE);
        } else if (state == STATE_PLAYING) {
            pauseIcon.setVisibility(View.VISIBLE);
        }
    }

    public DynamicShortVideoControlView(Context context) {
        this(context, null);
    }

    public DynamicShortVideoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicShortVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);

    }

    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with a null root leaves the layout's root unattached; addView then attaches it
        // under this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_dynamic_video_controll_view, null);
        timeText = view.findViewById(R.id.tv_video_time);
        voiceIcon = view.findViewById(R.id.iv_open_voice);
        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setController are ignored. The clicked icon is passed
                // along so the listener can change its image.
                if (controller != null) {
                    controller.onVoiceClick((ImageView) v);
                }
            }
        });
        pauseIcon = view.findViewById(R.id.iv_pause);
        pauseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.onPauseClick((ImageView) v);
                }
            }
        });

        loadingBar = view.findViewById(R.id.loading_progress_bar);
        progressBar = view.findViewById(R.id.progressBar);
        addView(view);
    }


    public void setVoiceIconState(boolean isOpenVoice) {
        // true selects the icon_voice_close drawable and false selects icon_voice_open.
        if (isOpenVoice) {
            voiceIcon.setImageResource(R.drawable.icon_voice_close);
        } else {
            voiceIcon.setImageResource(R.drawable.icon_voice_open);
        }
    }

    public void setTimeVisibility(int visibility) {

        timeText.setVisibility(visibility);
    }

    public void setVoiceVisibility(int visibility) {

        voiceIcon.setVisibility(visibility);
    }

    private ProgressBar progressBar;


    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setPauseVisibilty(int visibilty) {
        pauseIcon.setVisibility(visibilty);
    }

    private VideoControlListener controller;

    public VideoControlListener getController() {
        return controller;
    }

    public void setController(VideoControlListener controller) {
        this.controller = controller;
    }

    public void setTime(String time) {
        timeText.setText(time);
    }

    /**
     * Max and progress share one unit, so a duration of 10000 and a position of 2500 draw a
     * quarter-filled bar.
     */
    public void updateProgress(long duration, long position) {
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
    }

    /**
     * The spinner is independent of the pause icon and the progress bar, so callers toggle each
     * one separately.
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }


    public interface VideoControlListener {
        void onVoiceClick(ImageView iv);

        void onPauseClick(ImageView iv);
    }
}

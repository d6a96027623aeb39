/*
 * Overlay for a feed video that inflates its own layout with a time label, voice icon, pause icon,
 * loading spinner and progress bar, and offers setters that player code calls to update them. Taps
 * on the voice and pause icons are forwarded to a VideoViewController set through setController.
 * The view does not change any of its own widgets in response to a tap. The int constants pause,
 * playing, stop and end are the values setState checks against.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ShortVideoControlView extends FrameLayout {
    private ImageView ivVoice;
    private TextView tvTime;
    private ImageView ivPause;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;

    public static final int pause =  0;
    public static final int playing = 1;
    public static final int stop = 2;
    public static final int end = 3;

    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)//注解只保留在源码中，编译后丢弃
    public @interface VideoState{}

    /**
     * pause and stop show the pause icon and playing hides it; end, or any other value, leaves the
     * icon's visibility as it was.
     */
    public void setState(@VideoState int state) {
        if (state == pause) {
            ivPause.setVisibility(VISIBLE);
        } else if (state == playing) {
            ivPause.setVisibility(GONE);
        } else if (state == stop) {
            ivPause.setVisibility(VISIBLE);
        }
    }

    public ShortVideoControlView(Context context) {
        this(context, null);
    }

    public ShortVideoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors funnel here, so every instance builds its children through init.
     */
    public ShortVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * The layout is inflated without a parent and then added as a child, so the layout root's
     * layout_ attributes are not applied. Each call adds another full set of controls, and the
     * fields then point at the newest set.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dynamic_video_controll_view, null);
        tvTime = view.findViewById(R.id.tv_video_time);
        ivVoice = view.findViewById(R.id.iv_open_voice);
        // Clicks that arrive before setController has been called are ignored, both here and on
        // the pause icon.
        ivVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller != null) {
                    controller.onVoiceClick((ImageView) v);
                }
            }
        });
        ivPause = view.findViewById(R.id.iv_pause);
        ivPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller != null) {
                    controller.onPauseClick((ImageView) v);
                }
            }
        });
        loadingBar = view.findViewById(R.id.loading_progress_bar);
        progressBar = view.findViewById(R.id.progressBar);
        addView(view);
    }

    public interface VideoViewController {
        public void onVoiceClick(ImageView v);

        public void onPauseClick(ImageView v);
    }

    /**
     * true shows the closed-voice icon and false shows the open one.
     */
    public void setVoiceIconState(boolean isShutDown) {
        if (isShutDown) {
            ivVoice.setImageResource(R.drawable.icon_voice_close);
        } else {
            ivVoice.setImageResource(R.drawable.icon_voice_open);
        }
    }

    public void setTimeVisibility(int v) {
        tvTime.setVisibility(v);
    }

    public void setVoiceVisibility(int v) {
        ivVoice.setVisibility(v);
    }

    public void setProgressVisibility(int v) {
        progressBar.setVisibility(v);
    }

    public void setPauseVisibilty(int v) {
        ivPause.setVisibility(v);
    }

    private VideoViewController controller;

    public VideoViewController getController() {
        return controller;
    }

    public void setController(VideoViewController controller) {
        this.controller = controller;
    }

    public void setTime(String s) {
        tvTime.setText(s);
    }

    /**
     * Sets the bar's max to the duration and its progress to the position, both narrowed to int;
     * for example, duration 15000 and position 3000 fill a fifth of the bar.
     */
    public void updateProgress(long duration, long currentPosition) {
        progressBar.setMax( (int)duration);
        progressBar.setProgress((int)currentPosition);
    }

    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }
}

/*
 * Wraps an inflated voice-message layout in a FrameLayout and gives callers access to its three
 * parts: a frame animation for the playing icon, an XSeekBar for playback progress and a TextView
 * for the duration. Every constructor ends in the three-argument one, which inflates and attaches
 * the child layout once. startAnim restarts the animation from its first frame, and stopAnim halts
 * it and resets it to that frame. The seek bar setters do nothing when the seek bar is null.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.audio_x.XSeekBar;

public class VoiceView extends FrameLayout {
    AnimationDrawable voiceAnim;
    TextView timeView;

    public XSeekBar getSeekBar() {
        return seekBar;
    }

    XSeekBar seekBar;

    public VoiceView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Inflated with no parent, so the layout's root params are dropped and it gets this
        // frame's default params when added below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_left, null);
        seekBar = (XSeekBar) view.findViewById(R.id.voice_seekbar);
        // The cast requires the icon's background to be an AnimationDrawable, otherwise
        // construction throws ClassCastException.
        voiceAnim = (AnimationDrawable) view.findViewById(R.id.iv_voice_anim).getBackground();
        seekBar.setDirectionBackground(getResources().getColor(R.color.color_B3A6FF), getResources().getColor(R.color.white));
        timeView = (TextView) view.findViewById(R.id.tv_voice_time);
        addView(view);
    }

    public void startAnim() {
        if (voiceAnim == null) {
            return;
        }
        // AnimationDrawable.start() has no effect while already running, so a running animation is
        // stopped and rewound first to make it replay from frame 0.
        if (voiceAnim.isRunning()) {
            voiceAnim.stop();
            voiceAnim.selectDrawable(0);
        }
        voiceAnim.start();
    }

    public void stopAnim() {
        if (voiceAnim == null) {
            return;
        }
        voiceAnim.stop();
        voiceAnim.selectDrawable(0);
    }

    public void setMaxProgress(int max) {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(max);
    }


    public void setProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    public void setSeekBarVisibility(int visibility) {
        if (seekBar == null) {
            return;
        }
        seekBar.setVisibility(visibility);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }
}

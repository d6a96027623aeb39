/*
 * Builds a voice message playback widget by inflating a layout with a seek bar, a frame-animated
 * icon and a time label into this FrameLayout. Callers set the seek bar maximum, push progress
 * values, start and stop the animation and set the time text; the view does not track playback
 * itself.
 */
package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;

public class VoiceView extends FrameLayout {

    XSeekBar seekBar;
    AnimationDrawable animationDrawable;
    TextView tvTime;

    public XSeekBar getSeekBar() {
        return seekBar;
    }

    public VoiceView(Context context) {

        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with a null parent drops the layout root's layout_ attributes, so the root is
        // added with FrameLayout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_left, null);
        seekBar = view.findViewById(R.id.voice_seekbar);
        View ivAnim = view.findViewById(R.id.iv_voice_anim);
        // The icon's background must be an AnimationDrawable, or this cast throws.
        animationDrawable =  (AnimationDrawable)ivAnim.getBackground();
        // The seek bar gets its two colors once here, before any progress is shown.
        seekBar.setDirectionBackground(getResources().getColor(R.color.color_B3A6FF),getResources().getColor(R.color.white));
        tvTime = view.findViewById(R.id.tv_voice_time);
        addView(view);
    }
    public void startAnim(){
        if (animationDrawable != null) {
            // A running animation is first rewound to frame 0, so every call restarts it from the
            // beginning.
            if(animationDrawable.isRunning()){
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
            animationDrawable.start();
        }

    }
    public void stopAnim(){
        if(animationDrawable!=null){
            animationDrawable.stop();
            // Selecting frame 0 leaves the idle icon on its first frame rather than wherever it
            // stopped.
            animationDrawable.selectDrawable(0);
        }
    }

    public void setMaxProgress(int max) {
        if(seekBar!=null){
            seekBar.setMax(max);
        }
    }

    public void updateProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    public void setSeekBarVisibility(int visibility) {
        if(seekBar!=null){
            seekBar.setVisibility(visibility);
        }
    }

    public void setTime(String time) {
        // tvTime is always assigned in init from the inflated layout, so this method does not
        // check it for null.
        tvTime.setText(time);
    }
}

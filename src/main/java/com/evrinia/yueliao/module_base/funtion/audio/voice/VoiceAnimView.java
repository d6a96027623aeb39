package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;

import java.io.File;
import java.util.List;

/**
 * A voice clip to tap: an animated speaker icon, a seek bar and the length in seconds. It holds
 * the clip's id and source, which VoicePlayer plays.
 */
public class VoiceAnimView extends LinearLayout {

    private ImageView ivAnim;
    private XSeekBar seekBar;
    private TextView tvTime;
    private String voiceMsgId;
    private String voicePath;

    public VoiceAnimView(Context context) {
        this(context, null);
    }

    public VoiceAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_voice_anim, this, true);
        ivAnim = findViewById(R.id.iv_voice_anim);
        seekBar = findViewById(R.id.voice_seekbar);
        tvTime = findViewById(R.id.tv_voice_time);
    }

    /**
     * A chat voice message: the local file when it is there, otherwise the content url.
     */
    public void fillData(ChatMessage message) {
        voiceMsgId = message.getPacketId();
        String filePath = message.getFilePath();
        voicePath = !TextUtils.isEmpty(filePath) && new File(filePath).exists() ? filePath : message.getContent();
        setLength(message.getTimeLen());
    }

    /**
     * The first voice of a post.
     */
    public void fillData(PublicMessageBean bean) {
        voiceMsgId = bean.getMessageId();
        List<PublicMessageBean.Resource> audios = bean.getBody() == null ? null : bean.getBody().getAudios();
        if (audios != null && !audios.isEmpty()) {
            voicePath = audios.get(0).getOriginalUrl();
            setLength((int) audios.get(0).getLength());
        } else {
            voicePath = null;
            setLength(0);
        }
    }

    private void setLength(int length) {
        seekBar.setMax(Math.max(1, length * 1000));
        seekBar.setProgress(0);
        tvTime.setText(length + "''");
    }

    public String getVoiceMsgId() {
        return voiceMsgId;
    }

    public String getVoicePath() {
        return voicePath;
    }

    /**
     * The speaker animation, as an animation-list drawable resource.
     */
    public void setIvAnimBackground(int resId) {
        ivAnim.setBackgroundResource(resId);
    }

    /**
     * The speaker animation of a clip shown on the left side.
     */
    public void setLeftAnimRes(int resId) {
        ivAnim.setBackgroundResource(resId);
    }

    public void setTvTimeTextColor(int color) {
        tvTime.setTextColor(color);
    }

    public void setTvTimeTextStyle(boolean bold) {
        tvTime.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * True draws the seek bar light on a coloured bubble, false dark on a light one.
     */
    public void setSeekBarBackground(boolean onColour) {
        if (onColour) {
            seekBar.setDirectionBackground(getResources().getColor(R.color.white), getResources().getColor(R.color.color_B3A6FF));
        } else {
            seekBar.setDirectionBackground(getResources().getColor(R.color.color_B3A6FF), getResources().getColor(R.color.default_gray));
        }
    }

    public void startAnim() {
        Drawable background = ivAnim.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    /**
     * Stops the animation on its first frame and puts the seek bar back to the start.
     */
    public void resetAnim() {
        Drawable background = ivAnim.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
            ((AnimationDrawable) background).selectDrawable(0);
        }
        seekBar.setProgress(0);
    }

    public void updateProgress(int positionMs) {
        seekBar.setProgress(positionMs);
    }

    /**
     * Stops the clip if this view is the one playing, and resets the view.
     */
    public void stop() {
        if (voiceMsgId != null && voiceMsgId.equals(VoicePlayer.instance().getVoiceMsgId())) {
            VoicePlayer.instance().stop();
        }
        resetAnim();
    }
}

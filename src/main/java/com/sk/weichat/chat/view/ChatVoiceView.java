/*
 * Recording panel for the chat page. It inflates its layout and hands touch events on the voice
 * button to a VoiceRecorder. It then turns that recorder's callbacks into changes of the tip text,
 * the button background, a seconds progress ring and two volume images. recordSeconds is counted
 * up by tick callbacks and set to zero on start, finish and reset. Finished recordings of at least
 * one second go to the ChatRecordListener set from outside, while shorter ones only show a toast;
 * setRecordVolumeChange maps a raw volume to one of the voice0 to voice12 drawables.
 */
package com.sk.weichat.chat.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sk.weichat.R;
import com.sk.weichat.audio.VoiceRecordListener;
import com.sk.weichat.audio.VoicePlayer;
import com.sk.weichat.audio.VoiceRecorder;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;

/**
 * 聊天页面录音布局
 */
public class ChatVoiceView extends RelativeLayout {

    private CircularProgressBar progressBar;
    /**
     * Counts tick callbacks, not the seconds value the recorder reports, and is the value the
     * progress ring shows.
     */
    private int recordSeconds;// 已经开始录音多少秒
    private Context context;
    private VoiceRecorder voiceRecorder;
    private ImageView leftVoiceImage;
    private ImageView rightVoiceImage;
    private TextView tipText;
    private Button voiceButton;

    /**
     * Set through setChatRecordListener and may stay null; the finish callback below checks it
     * before forwarding.
     */
    private ChatRecordListener recordListener;
    public interface ChatRecordListener{
        void onRecordStart();
        void onRecordFinish(String recordPath, int recordTime);
    }

    public void setChatRecordListener(ChatRecordListener listener){
        this.recordListener = listener;
    }

    public ChatVoiceView(Context context) {
        super(context);
        initView(context);
    }

    public ChatVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here, so every instance inflates chat_voice_view into itself,
     * looks up its child views and wires one VoiceRecorder to the button.
     */
    private void initView(Context context){

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chat_voice_view, this);

        leftVoiceImage = (ImageView) findViewById(R.id.img_voice_left);
        rightVoiceImage = (ImageView) findViewById(R.id.img_voice_right);
        tipText = (TextView) findViewById(R.id.tv_voice_tip);
        voiceButton = (Button)findViewById(R.id.btn_Voice);
        progressBar = (CircularProgressBar) findViewById(R.id.cprogress_voice);

        // 实例化录音helper
        voiceRecorder = new VoiceRecorder(context);
        // 设置录音事件
        voiceRecorder.setRecordListener(new VoiceRecordListener() {
            @Override
            public void onVolumeChange(int volumeVal) {
                setRecordVolumeChange(volumeVal);
            }

            @Override
            public void onWillCancel() {
                // Comparing with tip_4 first means repeated will-cancel callbacks restyle the text
                // and button only once, on the first switch.
                if (!tipText.getText().toString().equals(context.getResources().getString(R.string.motalk_voice_chat_tip_4))) {
                    tipText.setText(R.string.motalk_voice_chat_tip_4);
                    tipText.setTextColor(ContextCompat.getColor(context, R.color.color_FF2626));
                    voiceButton.setBackgroundResource(R.drawable.btn_chat_voice_del);
                }
            }

            @Override
            public void onRecordPrepare() {
                tipText.setText(R.string.motalk_voice_chat_tip_2);
                tipText.setTextColor(ContextCompat.getColor(context, R.color.color_929292));
                voiceButton.setBackgroundResource(R.drawable.btn_chat_voice_active);
            }

            @Override
            public void onRecordTick(int seconds) {
                LogUtils.info("seconds", "时间:" + seconds);
                // The seconds argument is only logged; the ring value is the number of ticks since
                // the last reset.
                recordSeconds++;
                progressBar.setProgress(recordSeconds);
            }

            @Override
            public void onRecordFinish(String filePath, int seconds) {
                tipText.setText(R.string.motalk_voice_chat_tip_1);
                voiceButton.setBackgroundResource(R.drawable.btn_chat_voice_normal);
                // Counter, ring and volume images are reset before deciding whether to deliver the
                // file, so the panel returns to idle in both outcomes.
                recordSeconds = 0;
                progressBar.setProgress(recordSeconds);
                progressBar.setVisibility(GONE);
                setRecordVolumeChange(0);

                // 时长太短
                if (seconds < 1) {
                    Toast.makeText(context, InternationalizationHelper.getString("JXChatVC_TimeLess"), Toast.LENGTH_SHORT).show();
                } else {
                    if(recordListener != null){
                        recordListener.onRecordFinish(filePath, seconds);
                    }
                }
            }

            @Override
            public void onRecordReset() {
                tipText.setText(R.string.motalk_voice_chat_tip_1);
                setRecordVolumeChange(0);
                voiceButton.setBackgroundResource(R.drawable.btn_chat_voice_normal);
                tipText.setTextColor(ContextCompat.getColor(context, R.color.color_929292));
                recordSeconds = 0;
                // Unlike the finish path, the ring goes back to zero with animation here.
                progressBar.setProgressWithAnimation(recordSeconds);
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onRecordEnd() {
                // The tip text tells how the gesture ended: if it still shows tip_4 the player is
                // stopped, otherwise a playing voice is only paused.
                if (tipText.getText().toString().equals(context.getResources().getString(R.string.motalk_voice_chat_tip_4))) {
                    // 停止播放
                    VoicePlayer.getInstance().stop();
                } else {
                    // 暂停播放
                    if (VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().pause();
                    }
                }
            }

            @Override
            public void onRecordStart() {

                recordListener.onRecordStart();

                tipText.setText(R.string.motalk_voice_chat_tip_2);
                voiceButton.setBackgroundResource(R.drawable.btn_chat_voice_active);
                // Each new recording starts the ring from zero and shows it; finish and reset hide
                // it again.
                recordSeconds = 0;
                progressBar.setProgress(recordSeconds);
                progressBar.setVisibility(VISIBLE);
            }
        });

        // The recorder itself is the button's touch listener, so press, move and release handling
        // happens in VoiceRecorder and reaches this view only through the callbacks above.
        voiceButton.setOnTouchListener(voiceRecorder);
    }


    // 根据录音时的音量变化, 更改UI显示
    public void setRecordVolumeChange(int volumeVal) {
        // 音量值 / 1000, 限定在 [0, 12]
        volumeVal /= 1000;
        LogUtils.debug("roamer","level1:"+volumeVal);
        // Example: 5400 becomes 5 and picks voice5, 800 becomes 0 and picks voice0, and 20000
        // becomes 20 and is clamped to voice12.
        if (volumeVal < 1) {
            volumeVal = 0;
            LogUtils.debug("roamer","level2:"+volumeVal);
        } else if(volumeVal > 12) {
            LogUtils.debug("roamer","level2:"+12);
            volumeVal = 12;
        }
        String imgString = "voice" + volumeVal;
        // The drawable is found by name at run time, so voice0 to voice12 must exist as drawables;
        // getIdentifier returns 0 when no resource has that name.
        int resId =  context.getResources().getIdentifier(imgString,
                "drawable", context.getPackageName());
        leftVoiceImage.setImageResource(resId);
        rightVoiceImage.setImageResource(resId);
    }

    // 外部停止对讲
    public void stopRecording() {
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
    }
}

/*
 * Implements a press-and-hold voice recording control. IMRecordController is the button's touch
 * listener and reports recording events through a RecordListener, whose callbacks drive the tip
 * text, button background, circular progress and left/right volume images. A start is forwarded to
 * OnChatRecordListener, and so is a finished recording of at least 1 time unit. The tip text
 * doubles as state: it shows tip_4 while the finger is in the cancel zone, and on release that
 * text decides between cancel and stop.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordListener;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;
import com.evrinia.yueliao.module_im.chat.chatHolder.IMRecordController;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * 录音View
 */

public class ChatVoiceView extends RelativeLayout {

    private Context mContext;

    private ImageView mImgVoiceLeft;
    private ImageView mImgVoiceRight;
    private TextView mTvVoice;
    private Button mBtnVoice;
    private CircularProgressBar mCprogressVoice;

    private IMRecordController mRecordController;

    private OnChatRecordListener mChatRecordListener;

    /**
     * Progress counter reset to 0 on start, success and cancel, and raised by 1 per record-time
     * tick.
     */
    private int progrogress;

    public void setChatRecordListener(OnChatRecordListener mChatRecordListener) {
        this.mChatRecordListener = mChatRecordListener;
    }

    public ChatVoiceView(Context context) {
        super(context);
        init(context);
    }

    public ChatVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ChatVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.chat_voice_view, this);

        mImgVoiceLeft = (ImageView) findViewById(R.id.img_voice_left);
        mImgVoiceRight = (ImageView) findViewById(R.id.img_voice_right);
        mTvVoice = (TextView) findViewById(R.id.tv_voice_tip);
        mBtnVoice = (Button) findViewById(R.id.btn_Voice);
        mCprogressVoice = (CircularProgressBar) findViewById(R.id.cprogress_voice);

        mRecordController = new IMRecordController(mContext);
        mRecordController.setRecordListener(new RecordListener() {
            @Override
            public void onRecordSuccess(String voicePath, int voiceDuratio) {

                mTvVoice.setText(R.string.motalk_voice_chat_tip_1);
                mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
                progrogress = 0;
                mCprogressVoice.setProgress(progrogress);
                mCprogressVoice.setVisibility(GONE);

                setRecordVolumeChange(0);

                // A recording shorter than 1 only shows a toast and is not passed to
                // mChatRecordListener.
                if (voiceDuratio < 1) {
                    Toast.makeText(mContext, InternationalizationHelper.getString("JXChatVC_TimeLess"), Toast.LENGTH_SHORT).show();
                } else {
                    if (mChatRecordListener != null) {
                        mChatRecordListener.onRecordSuccess(voicePath, voiceDuratio);
                    }
                }
            }

            @Override
            public void onRecordVolumeChange(int volume) {
                setRecordVolumeChange(volume);
            }

            @Override
            public void onUpMove() {
                // Only changes the UI when it is not already in the cancel state, so repeated move
                // events do not reapply it.
                if (!mTvVoice.getText().toString().equals(mContext.getResources().getString(R.string.motalk_voice_chat_tip_4))) {
                    mTvVoice.setText(R.string.motalk_voice_chat_tip_4);
                    mTvVoice.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF2626));
                    mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_del);
                }
            }

            @Override
            public void onCancelUpMove() {
                mTvVoice.setText(R.string.motalk_voice_chat_tip_2);
                mTvVoice.setTextColor(ContextCompat.getColor(mContext, R.color.color_929292));
                mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_active);
            }

            @Override
            public void onUpOrCancel() {
                // Tip text equal to tip_4 means the finger was released in the cancel zone, so the
                // recording is discarded; otherwise a running recording is stopped.
                if (mTvVoice.getText().toString().equals(mContext.getResources().getString(R.string.motalk_voice_chat_tip_4))) {
                    RecordManager.getInstance().cancel();
                } else {
                    if (RecordManager.getInstance().isRunning()) {
                        RecordManager.getInstance().stop();
                    }
                }
            }

            @Override
            public void onRecordTimeChange(int time) {
                LogUtil.i("时间:" + time);
                progrogress += 1;
                mCprogressVoice.setProgress(progrogress);
            }

            @Override
            public void onRecordStart() {
                if (mChatRecordListener != null) {
                    mChatRecordListener.onRecordStart();
                }
                mTvVoice.setText(R.string.motalk_voice_chat_tip_2);
                mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_active);

                progrogress = 0;
                mCprogressVoice.setProgress(progrogress);

                mCprogressVoice.setVisibility(VISIBLE);
            }

            @Override
            public void onRecordCancel() {

                mTvVoice.setText(R.string.motalk_voice_chat_tip_1);
                setRecordVolumeChange(0);
                mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
                mTvVoice.setTextColor(ContextCompat.getColor(mContext, R.color.color_929292));

                progrogress = 0;
                mCprogressVoice.setProgressWithAnimation(progrogress);
                mCprogressVoice.setVisibility(GONE);
            }
        });
        // Touches on the button feed the controller, which fires the callbacks above.
        mBtnVoice.setOnTouchListener(mRecordController);
    }

    public void setRecordVolumeChange(int volume) {
        // Maps volume to a level from 0 to 12 by dividing by 1000 and clamping: 5500 → 5, 800 → 0,
        // 20000 → 12.
        int level = volume / 1000;
        LogUtil.d("level1:" + level);
        if (level < 1) {
            level = 0;
            LogUtil.d("level2:" + level);
        } else if (level > 12) {
            level = 12;
            LogUtil.d("level2:" + level);
        }
        // Looks up the drawable named "voice" plus the level at runtime, e.g. level 5 → "voice5",
        // and shows it on both sides.
        int drawableLeftID = mContext.getResources()
                .getIdentifier("voice" + level, "drawable", mContext.getPackageName());

        mImgVoiceLeft.setImageResource(drawableLeftID);
        mImgVoiceRight.setImageResource(drawableLeftID);
    }

    /**
     * Cancels through the controller; it does nothing if the controller is null.
     */
    public void cancel() {
        if (mRecordController != null) {
            mRecordController.cancel();
        }

    }

    public interface OnChatRecordListener {
        void onRecordSuccess(String voicePath, int voiceDuration);

        void onRecordStart();
    }
}

/*
 * Turns touches on a hold-to-talk view into calls on the shared RecordManager and relays recorder
 * events to one RecordListener. onTouch starts recording on press, reports upward swipes while
 * recording, and reports the release. The recorder callbacks forward results, and
 * onRecordTimeChange stops recording at 60 seconds. The constructor registers this object with
 * RecordManager, and cancel removes that listener and cancels recording.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordListener;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordStateListener;

/**
 * 聊天语音录制
 */
public class IMRecordController implements View.OnTouchListener, RecordStateListener {
    private Context mContext;
    private RecordManager mRecordManager;
    private RecordListener mRecordListener;

    /**
     * Pixels the finger must rise above the press point. Example: pressing at y 500 and moving to
     * y 400 is 100 above, so onUpMove fires, while moving to y 450 gives onCancelUpMove.
     */
    private final int UP_MOVE_CHECK_NUM = 80;
    private int timeLen;
    /**
     * Time of the last release during recording, or of the forced stop at 60 s. It starts at
     * construction time, so presses within 100 ms of construction are ignored as well.
     */
    private long mLastTouchUpTime = System.currentTimeMillis();
    private int mLastY = 0;

    /**
     * Cleared when the 60 s limit stops recording, so the rest of that gesture sends no swipe or
     * release callbacks; the next release or cancel sets it back.
     */
    private boolean isRun = true;

    public IMRecordController(Context context) {
        mContext = context;
        mRecordManager = RecordManager.getInstance();
        mRecordManager.setVoiceVolumeListener(this);

    }

    private boolean canVoice(){
        return System.currentTimeMillis() - mLastTouchUpTime > 100;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.mRecordListener = recordListener;
    }



    private boolean upMove(int newY) {
        return (mLastY - newY) > UP_MOVE_CHECK_NUM;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(isRun){
                mLastY = (int) event.getY();
                if(canVoice() && !mRecordManager.isRunning()){
                    if(mRecordListener != null){
                        mRecordListener.onRecordStart();
                    }
                    mRecordManager.startRecord();
                    // The press is re-dispatched as a move so that the swipe state is reported
                    // immediately.
                    event.setAction(MotionEvent.ACTION_MOVE);
                    v.dispatchTouchEvent(event);
                }
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(isRun && mRecordManager.isRunning()){
                if (upMove((int) event.getY())) {
                    mRecordListener.onUpMove();
                } else {
                    mRecordListener.onCancelUpMove();
                }
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            mLastY = 0;
            if(isRun){
                if(mRecordManager.isRunning()){

                    mLastTouchUpTime = System.currentTimeMillis();

                }
                // onUpOrCancel fires even when this press started no recording, for example one
                // that came within 100 ms of the previous release.
                mRecordListener.onUpOrCancel();
            }
            isRun = true;
        }
        return true;
    }



    public void onRecordStart() {

    }

    public void onRecordStarting() {

    }

    @Override
    public void onRecordFinish(String path) {
        if(mRecordListener != null){
            // timeLen holds the last second reported by onRecordTimeChange, or 60 when the limit
            // stopped recording.
            mRecordListener.onRecordSuccess(path, timeLen);
        }
    }

    @Override
    public void onRecordCancel() {
        if(mRecordListener != null){
            mRecordListener.onRecordCancel();
        }
    }

    @Override
    public void onRecordVolumeChange(int volume) {
        if (mRecordListener != null) {
            mRecordListener.onRecordVolumeChange(volume);
        }

    }

    @Override
    public void onRecordTimeChange(int second) {
        if(second >= 60){
            timeLen = 60;
            isRun = false;
            if(mRecordManager.isRunning()){
                mLastTouchUpTime = System.currentTimeMillis();
            }
            mRecordManager.stop();
        }else {
            timeLen = second;
            mRecordListener.onRecordTimeChange(second);
        }
    }

    @Override
    public void onRecordTooShoot() {

        if(mRecordListener != null){
            mRecordListener.onRecordCancel();
        }
        Toast.makeText(mContext,R.string.tip_record_time_too_short, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRecordError() {
        if(mRecordListener != null){
            mRecordListener.onRecordCancel();
        }
        Toast.makeText(mContext, R.string.tip_voice_record_error, Toast.LENGTH_SHORT).show();
    }

    public void cancel() {
        if (mRecordManager != null) {
            mRecordManager.removeVoiceVolumeListener();
            mRecordManager.cancel();
        }
    }
}

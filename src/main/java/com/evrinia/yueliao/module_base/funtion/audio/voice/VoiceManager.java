/*
 * Plays one local audio file at a time through a single shared MediaPlayer held by a lazily
 * created singleton. play starts asynchronous preparation, and the player's prepared, completion
 * and error callbacks then move mCurrtState between the STATE_ constants and notify one weakly
 * referenced VoicePlayListener. pause, stop and seek act according to that state, so callers
 * should read getState rather than assume playback began when play returns. play may switch
 * speakerphone routing according to a stored preference, and pause and stop set the speaker back
 * on when no wired headset is plugged in.
 */
package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.media.MediaPlayer;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class VoiceManager {
    /**
     * These values are stored in mCurrtState; STATE_UNLL is the default zero the field holds
     * before any play call.
     */
    public static final int STATE_UNLL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_PLAY = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_FINISH = 4;
    public static final int STATE_ERROR = -1;

    /**
     * volatile so that the double-checked locking in instance() hands other threads a fully
     * constructed object.
     */
    private static volatile VoiceManager instance;
    private VoiceManager(){
        // The initializers of mMediaPlayer and audioManagerUtil run before this constructor body
        // even though they are declared below it, so the player already exists when these
        // listeners are attached.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrtState = STATE_FINISH;
                // Reset returns the player to idle so a later play can call setDataSource again; a
                // completed file is started over, not resumed.
                mMediaPlayer.reset();
                if(mListenerRef !=null && mListenerRef.get()!=null){
                    mListenerRef.get().onFinishPlay(mCurrtPath);
                }
            }
        });
        mMediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
            mCurrtState = STATE_ERROR;
            if(mListenerRef !=null && mListenerRef.get()!=null){
                mListenerRef.get().onErrorPlay();
            }
            // Returning false tells MediaPlayer the error is unhandled, which makes it call the
            // completion listener next, so the state then becomes STATE_FINISH and onFinishPlay
            // follows onErrorPlay.
            return false;
        });
        //关闭循环播放
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback actually begins only here, once the prepareAsync started in play has
                // finished.
                mMediaPlayer.start();
                mCurrtState = STATE_PLAY;
                if(mListenerRef !=null && mListenerRef.get()!=null){
                    mListenerRef.get().onStartPlay();
                }
            }
        });
    }
    public static VoiceManager instance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    public String mCurrtPath ;
    public int mCurrtState ;
    private int duration;
    /**
     * Only one listener is kept, and each addVoicePlayListener call replaces it; the weak
     * reference lets a released listener be collected, which is why every callback checks get()
     * for null.
     */
    private WeakReference<VoicePlayListener> mListenerRef;
    private boolean currentIsSpeakerphoneOn;
    private AudioManagerUtil audioManagerUtil = new AudioManagerUtil(ModuleBase.getContext());



    /**
     * 获取播放音频的总时长
     * @return
     */
    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 拖动播放进度条
     * @param progress
     */
    public void seek(int progress) {
        // Seeking is ignored unless playing, so a paused or preparing player keeps its position.
        if (mCurrtState == STATE_PLAY) {
            //设置当前播放的位置
            mMediaPlayer.seekTo(progress);
        }
    }
    public void play(String path) {
        File file = new File(path);
        if (file.exists()) {
            play(file);
        }else{
            LogUtil.i("播放音乐文件不存在  path :" + path);
        }
    }
    public void play(File file){

        // Switching files during playback reports onStopPlay for the old path before the new file
        // is prepared.
        if (mCurrtState == STATE_PLAY) {
            mMediaPlayer.stop();
            if(mListenerRef != null && mListenerRef.get()!=null){
                mListenerRef.get().onStopPlay(mCurrtPath);
            }
        }else if(mCurrtState == STATE_PAUSE && file.getAbsolutePath().equals(mCurrtPath)){
            mMediaPlayer.start();
            mCurrtState = STATE_PLAY;
            return;
        }
        mCurrtState = STATE_READY;
        try {
            // Speaker mode is on unless the SPEAKERPHONE_OFF preference is true. Routing is left
            // alone only when speaker mode is on and a wired headset is plugged in; otherwise the
            // previous speaker state is saved and the speaker is set to match the mode.
            boolean isOpenMode = !SPUtils.getBoolean(ModuleBase.getContext(), "SPEAKERPHONE_OFF", false);
            if ((!isOpenMode || !audioManagerUtil.isWiredHeadsetOn())) {
                currentIsSpeakerphoneOn = audioManagerUtil.isSpeakerphoneOn();
                audioManagerUtil.setSpeakerphoneOn(isOpenMode);
            }
            mCurrtPath = file.getAbsolutePath();
            mMediaPlayer.reset();
            //设置播放资源
            mMediaPlayer.setDataSource(mCurrtPath);
            mMediaPlayer.prepareAsync();
            // The state stays STATE_READY until onPrepared runs and switches it to STATE_PLAY.
        } catch (IOException e) {
            mCurrtState = STATE_ERROR;
            if(mListenerRef !=null && mListenerRef.get()!=null){
                mListenerRef.get().onErrorPlay();
            }
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // A file that is still preparing is stopped instead of paused.
        if (mCurrtState == STATE_READY) {
            stop();
            return;
        }
        if (!audioManagerUtil.isWiredHeadsetOn()) {
            audioManagerUtil.setSpeakerphoneOn(true);
        }
        mMediaPlayer.pause();
        duration = mMediaPlayer.getDuration();
        mCurrtState = STATE_PAUSE;
    }
    /**
     * 停止
     */
    public void stop() {
        if (!audioManagerUtil.isWiredHeadsetOn()) {
            audioManagerUtil.setSpeakerphoneOn(true);
        }
        // While preparing, reset abandons the pending prepareAsync so onPrepared will not start
        // playback afterwards.
        if (mCurrtState == STATE_READY) {
            mMediaPlayer.reset();
        } else {
            mMediaPlayer.stop();
        }
        mCurrtState = STATE_FINISH;
        if(mListenerRef != null && mListenerRef.get()!=null){
            mListenerRef.get().onStopPlay(mCurrtPath);
        }
    }

    public int  getState(){
        return mCurrtState;
    }
    /**
     * 获取播放进度
     * @return
     */
    public int getProgress() {
        int nProgress = 0;
        if(mCurrtState == STATE_PLAY){
            // Milliseconds are rounded to whole seconds, e.g. 2600 ms gives 2.6 and then 3; any
            // state other than playing yields 0.
            nProgress = (int)Math.round((double) mMediaPlayer.getCurrentPosition()/1000) ;
        }
        return nProgress;
    }

    public void addVoicePlayListener(VoicePlayListener listener){
        mListenerRef = new WeakReference<>(listener);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.mProgressListener = listener;
    }

    private OnProgressListener mProgressListener;

    public interface OnProgressListener {
        void onCurrentProgress(int progress);
    }

    public interface VoicePlayListener {
        void onStartPlay();
        void onFinishPlay(String urlPath);
        void onErrorPlay();
        void onStopPlay(String urlPath);
    }

    /**
     * The request is ignored while a wired headset is plugged in.
     */
    public void setSpeakerphoneOn(boolean open) {
        if (!audioManagerUtil.isWiredHeadsetOn()) {
            audioManagerUtil.setSpeakerphoneOn(open);
        }

    }
}

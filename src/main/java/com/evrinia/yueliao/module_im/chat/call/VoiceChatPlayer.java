/*
 * Lazily created singleton that loops a ringing tone from a raw resource while a voice call waits
 * to connect. It also reports the speakerphone state from the system AudioManager. start first
 * releases any earlier player, so two starts never leave two players alive. stop does nothing when
 * no player exists.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;

/**
 * 语音通话等待接通时循环播放的呼叫铃声
 */
public class VoiceChatPlayer {
    private static VoiceChatPlayer instance;

    private MediaPlayer mMediaPlayer;
    private final AudioManager mAudioManager;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VoiceChatPlayer getInstance() {
        if (instance == null) {
            instance = new VoiceChatPlayer();
        }
        return instance;
    }

    private VoiceChatPlayer() {
        mAudioManager = (AudioManager) ModuleIM.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 开始循环播放呼叫铃声
     */
    public void start() {
        // Releasing the old player first keeps a second start from leaking a MediaPlayer or
        // playing two tones at once.
        stop();
        try {
            mMediaPlayer = MediaPlayer.create(ModuleIM.getContext(), R.raw.chat_voice_call);
            // MediaPlayer.create returns null when the resource cannot be prepared. In that case
            // no tone plays and mMediaPlayer stays null.
            if (mMediaPlayer == null) {
                return;
            }
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e("VoiceChatPlayer start", e);
        }
    }

    /**
     * 停止呼叫铃声
     */
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtil.e("VoiceChatPlayer stop", e);
            }
            // The field is cleared even when stop or release threw, so the next start builds a
            // fresh player.
            mMediaPlayer = null;
        }
    }

    /**
     * 当前是否为免提（扬声器）状态
     */
    public boolean isSpeakerphoneOn() {
        return mAudioManager != null && mAudioManager.isSpeakerphoneOn();
    }
}

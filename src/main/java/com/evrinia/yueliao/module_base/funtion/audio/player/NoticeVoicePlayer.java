/*
 * Plays a short alert sound, with an optional vibration, through one shared instance. That
 * instance is held in a static field and tied to a static sound type: 0 uses the system
 * notification sound, and 1 and 2 use bundled raw sounds. The getInstance methods rebuild the
 * instance when the requested type differs from the stored one, stopping the old sound first. The
 * constructor reads the static type to pick its Ringtone, so the type must be set before
 * construction. start() checks stored preferences before playing and vibrating, stop() silences
 * and clears the shared instance, and setRingtoneRepeat() makes the current sound loop.
 */
package com.evrinia.yueliao.module_base.funtion.audio.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;

import java.lang.reflect.Field;

public class NoticeVoicePlayer {
    private Ringtone ringtone;
    private Vibrator vibrator;
    AudioManager audioManager;
    Handler handler;
    private static NoticeVoicePlayer instance;
    private static int mType;//类型 0系统 1语音聊天通话类型 2正在链接等待应答类型
    public static final int VOICE_TYPE_DEFAULT = 0;
    public static final int VOICE_TYPE_CALL = 1;
    public static final int VOICE_TYPE_CONNECT = 2;

    /**
     * 获取实例
     * @return
     */
    public static NoticeVoicePlayer getInstance(){
        // An instance built for another type is stopped and replaced, so calling this after a
        // call-type sound (type 1) silences it and returns a default-sound player.
        if(instance==null || mType!=VOICE_TYPE_DEFAULT){
            if(instance!=null){
                instance.stop();
            }
            mType = VOICE_TYPE_DEFAULT;
            instance= new NoticeVoicePlayer();
        }
        mType = VOICE_TYPE_DEFAULT;
        return instance;
    }

    /**
     * Reuses the instance only when the type matches: getInstance(2) after getInstance(1) stops
     * the call sound and builds a connect-sound player, while a second getInstance(2) returns the
     * same object.
     */
    public static NoticeVoicePlayer getInstance(int type){
        if(instance==null){
            mType = type;
            instance= new NoticeVoicePlayer();
        }else if(mType!=type){
            mType = type;
            instance.stop();
            instance= new NoticeVoicePlayer();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public NoticeVoicePlayer() {
        LogUtil.i("NoticeVoicePlayer=======NoticeVoicePlayer() type="+mType);
        if(ringtone != null){
            ringtone.stop();
        }
        // The connect and call types get their bundled sounds. The default type plays the system
        // notification sound.
        if(mType == VOICE_TYPE_CONNECT){
            ringtone = initVoiceChatConnectRingtone(ModuleBase.getContext());
        }else if(mType == VOICE_TYPE_CALL){
            ringtone = initVoiceChatCallRingtone(ModuleBase.getContext());
        }else {
            ringtone = initRingtone(ModuleBase.getContext());
        }
        vibrator = (Vibrator) ModuleBase.getContext().getSystemService(ModuleBase.getContext().VIBRATOR_SERVICE);
        audioManager = (AudioManager)ModuleBase.getContext().getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler(Looper.getMainLooper());
    }

    private Ringtone initRingtone(Context context){
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        return ringtone;
    }

    private Ringtone initVoiceChatCallRingtone(Context context){
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // bundled sound plays through the Ringtone API like a system sound.
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.chat_voice_call));
        return ringtone;
    }

    private Ringtone initVoiceChatConnectRingtone(Context context){
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.chat_voice_connect));
        return ringtone;
    }

    /**
     * 开始播放铃声
     */
    public void start() {
        audioManager.getMode();

        //每次播放前先停止铃声
        ringtone.stop();

        //是否在游戏场聊天频道
        boolean isGame = SPUtils.getBoolean(ModuleBase.getContext(), "NEW_MSG_IN_GAME");
        //是否关闭响铃
        boolean isNoVoice = SPUtils.getBoolean(ModuleBase.getContext(), "NEW_MSG_NO_VOICE");
        // Sound needs both the in-game flag and the no-voice flag to be false; the in-game flag
        // also suppresses vibration below.
        if(!isGame && !isNoVoice){//不在游戏场 且没有关闭响声
            if(audioManager.isWiredHeadsetOn()){
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);//设置通话模式
            }else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }

            LogUtil.i("NoticeVoicePlayer=====1...start()"+audioManager.getMode());
            ringtone.play();
            LogUtil.i("NoticeVoicePlayer======2...start()"+audioManager.getMode());
        }
        // 震动模式：等待、震动、等待、震动（毫秒），不重复
        long []pattern = {100,200,100,200};
        //是否关闭震动
        boolean isShake = SPUtils.getBoolean(ModuleBase.getContext(), "NEW_MSG_SHAKE");
        // Vibration does not depend on the sound flags: it runs when not in game and NEW_MSG_SHAKE
        // is false, and only in vibrate or normal ringer mode, so silent mode suppresses it.
        if(!isGame && !isShake) {
            int ringermode = audioManager.getRingerMode();
            if (ringermode == AudioManager.RINGER_MODE_VIBRATE || ringermode == AudioManager.RINGER_MODE_NORMAL) {
                // Cancels any running pattern first, so back-to-back alerts don't overlap; repeat
                // index -1 plays the pattern once, 600 ms in total.
                vibrator.cancel();
                vibrator.vibrate(pattern, -1);
            }
        }

    }

    /**
     * 停止播放铃声
     */
    public void stop() {
        ringtone.stop();
        instance=null;

        // Vibration is cancelled only when the privacy setting's vibration value equals 1;
        // otherwise a pattern started by start() runs to its end.
        boolean shake = (PrivacySettingUtil.getPrivacySettings(ModuleBase.getContext()).getIsVibration()==1);
        if(shake){
            vibrator.cancel();
        }

    }

    /**
     * 循环播放
     */
    public void setRingtoneRepeat() {
        // Reads the private mLocalPlayer field of the platform Ringtone by reflection and sets
        // that MediaPlayer to loop; if the field is absent or inaccessible, the exception is
        // printed and the sound plays once. Only the current ringtone is affected, so a player
        // rebuilt by getInstance needs another call.
        try {
            Field field = Ringtone.class.getDeclaredField("mLocalPlayer");
            field.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) field.get(ringtone);
            mediaPlayer.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}

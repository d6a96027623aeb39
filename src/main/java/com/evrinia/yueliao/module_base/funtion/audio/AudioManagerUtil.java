/*
 * Wraps the system AudioManager to route call audio between loudspeaker, earpiece or headset,
 * toggle ringer silence, and react to wired headset plug events. The constructor registers a
 * headset receiver on the application context, so release() must be called once the object is no
 * longer needed. Speaker changes run asynchronously on a shared thread pool, while ringer changes
 * and status queries run on the caller's thread. Plugging in a headset runs the speaker-off path.
 */
package com.evrinia.yueliao.module_base.funtion.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.evrinia.yueliao.module_base.base.thread.ThreadPoolProxy;

/******************************
 * 语音相关工具类
********************************
 */
public class AudioManagerUtil {

    private Context context;

    private AudioManager audioManager;

    private HeadsetReceiver headsetReceiver;

    public AudioManagerUtil(Context context){
        // The application context is kept so the receiver is not tied to the passed-in component,
        // and release() unregisters from this same context.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.context.registerReceiver(headsetReceiver,filter);
    }

    /**
     * 功能描述: 注销耳机插拔广播，不再使用时调用
     */
    public void release() {
        // Clearing the field makes repeated calls harmless: a second call skips unregistering.
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }



    /**
     * 功能描述: 扩音器开启
     * <p/>
     * 参数： on
     */
    public void setSpeakerphoneOn(final boolean on) {
        // The mode and speaker changes happen later on a pool thread, so isSpeakerphoneOn() called
        // right after may still report the old state.
        ThreadPoolProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    // A plugged wired headset overrides a speaker request and keeps the
                    // loudspeaker off.
                    if (audioManager.isWiredHeadsetOn()){
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);//有耳机模式
                        audioManager.setSpeakerphoneOn(false);
                    }else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);//扬声器模式（+免提）
                        audioManager.setSpeakerphoneOn(true);
                    }
                } else {
                    //关闭扩音器
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } else {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        });
    }

    public boolean isSpeakerphoneOn(){
        return audioManager.isSpeakerphoneOn();
    }



    /**
     * 功能描述: 静音：切换铃声模式为静音
     * <p/>
     * 参数： on
     */
    public void setSilentOn(boolean on) {
        if (on) {
            // 模式由 AudioManager.RINGER_MODE_NORMAL 变成 AudioManager.RINGER_MODE_SILENT
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                // Already silent, so the ringer mode is left unchanged.
                return;
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            // Turning silence off always restores normal ringing, even if the ringer was on
            // vibrate before.
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }


    public boolean isSlientOn() {
        // Vibrate also counts as silent here.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public boolean isWiredHeadsetOn(){
        return audioManager.isWiredHeadsetOn();
    }

    //监听插拔耳机的广播
    class HeadsetReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing state extra defaults to 0, and 0 (unplugged) changes nothing, so
                    // the speaker is not turned back on.
                    int status = intent.getIntExtra("state",0);
                    if (status==1){//设备已插入
                        setSpeakerphoneOn(false);
                    }
                    break;
            }
        }
    }
}

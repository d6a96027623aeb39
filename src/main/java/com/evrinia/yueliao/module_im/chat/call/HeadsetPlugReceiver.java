/*
 * Sets the device audio mode from wired headset plug broadcasts: normal mode when the headset is
 * unplugged, communication mode when it is plugged in. The audio manager is fetched again on each
 * matching broadcast.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    //用于接收耳机插拔的广播
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // Each matching broadcast overwrites the field with a freshly fetched service.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // 0 means unplugged and 1 means plugged. A missing extra counts as unplugged, and any
            // other value leaves the mode unchanged.
            int state = intent.getIntExtra("state", 0);
            LogUtil.i("HeadsetPlugReceiver state=" + state);
            if (state == 0) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else if (state == 1) {
                // Communication mode is the audio mode Android uses for voice-over-IP calls.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }
}

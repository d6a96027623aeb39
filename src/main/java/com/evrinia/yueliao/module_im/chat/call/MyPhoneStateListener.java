/*
 * Relays phone call state changes from the platform telephony callback to an optional
 * CallListener, one method per state, and on off-hook also posts an event on the default EventBus.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrinia.yueliao.module_base.base.config.EventMessageObj;

import de.greenrobot.event.EventBus;

/**
 * 打电话的监听
 */
public class MyPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "MyPhoneStateListener";
    /**
     * Stays null until setCallListener is called, so every branch checks it and state changes
     * before then are only logged.
     */
    protected CallListener listener;

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "电话挂断...");
                if (listener != null) {
                    listener.onCallIdle();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "电话响铃...");
                if (listener != null) {
                    listener.onCallRinging();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "正在通话...");
                if (listener != null) {
                    listener.onCallOffHook();
                }
                // Posted whether or not a listener is set, so EventBus subscribers learn of an
                // answered or outgoing call even without one.
                EventBus.getDefault().post(new EventMessageObj.EventViocePhoneOffHook());

                break;
        }
        // States other than the three cases skip the switch and reach only this call.
        super.onCallStateChanged(state, phoneNumber);
    }

    public void setCallListener(CallListener listener) {
        this.listener = listener;
    }

    public interface CallListener {
        void onCallIdle();

        void onCallOffHook();

        void onCallRinging();
    }

}

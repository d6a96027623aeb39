// Stands in for vivo push's PushClient: turns push on or off for this app. No push service is
// reachable here: the switch is kept in this app's preferences and the registration id is made on
// this device; no push message is ever delivered by this stand-in.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {
    private static final String PREFS = "vivo_push_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PUSH_ON = "push_on";
    /** State reported when the call succeeded. */
    private static final int STATE_SUCCESS = 0;
    /** State reported when the switch could not be saved. */
    private static final int STATE_FAILED = 1;

    private static PushClient instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void initialize() {
        SharedPreferences sp = prefs();
        if (sp.getString(KEY_REG_ID, null) == null) {
            sp.edit().putString(KEY_REG_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** The registration id, or null before initialize(). */
    public String getRegId() {
        return prefs().getString(KEY_REG_ID, null);
    }

    public void turnOnPush(IPushActionListener listener) {
        setPushOn(true, listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        setPushOn(false, listener);
    }

    private void setPushOn(boolean on, final IPushActionListener listener) {
        final int state = prefs().edit().putBoolean(KEY_PUSH_ON, on).commit() ? STATE_SUCCESS : STATE_FAILED;
        if (listener != null) {
            mainHandler.post(() -> listener.onStateChanged(state));
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

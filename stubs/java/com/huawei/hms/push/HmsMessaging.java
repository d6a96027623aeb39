// Stands in for Huawei HMS Push's HmsMessaging: turns the display of push notifications on or off.
// The setting is kept in this app's preferences.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

public class HmsMessaging {
    private static final String PREFS = "hms_push_stand_in";
    private static final String KEY_PUSH_ON = "push_on";

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> turnOnPush() {
        return setPushOn(true);
    }

    public Task<Void> turnOffPush() {
        return setPushOn(false);
    }

    private Task<Void> setPushOn(boolean on) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Only a local preference is saved, and the task completes before it is returned; the real
        // HmsMessaging asks the HMS push service asynchronously.
        boolean saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PUSH_ON, on).commit();
        if (saved) {
            source.setResult(null);
        } else {
            source.setException(new Exception("could not save the push setting"));
        }
        return source.getTask();
    }
}

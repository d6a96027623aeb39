// Stands in for Meizu push's PushManager: registers this app for push and hands out its push id.
// No push server is reachable here: the push id is made on this device and kept in its preferences;
// no push message is ever delivered by this stand-in.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "meizu_push_stand_in";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_APP_ID = "app_id";

    private PushManager() {
    }

    /** Registers the app; an empty app id or key registers nothing. */
    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        SharedPreferences sp = prefs(context);
        if (sp.getString(KEY_PUSH_ID, null) == null || !appId.equals(sp.getString(KEY_APP_ID, null))) {
            sp.edit().putString(KEY_PUSH_ID, UUID.randomUUID().toString().replace("-", ""))
                    .putString(KEY_APP_ID, appId).commit();
        }
    }

    /** The push id of this app, or null before register. */
    public static String getPushId(Context context) {
        return prefs(context).getString(KEY_PUSH_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

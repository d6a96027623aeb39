// Stands in for Xiaomi MiPush's MiPushClient: registers this app for push and turns push on or off.
// No push server is reachable here: the registration id is made on this device and kept in its
// preferences, and the "register" result is handed to the app's PushMessageReceiver by a broadcast
// to this package. No push message is ever delivered by this stand-in.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "mipush_command_message";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_PUSH_ON = "push_on";

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, new ArrayList<String>(), 70000001L,
                    "appId or appKey is empty");
        } else {
            SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = sp.getString(KEY_REG_ID, null);
            if (regId == null || !appId.equals(sp.getString(KEY_APP_ID, null))) {
                regId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_REG_ID, regId).putString(KEY_APP_ID, appId)
                        .putBoolean(KEY_PUSH_ON, true).commit();
            }
            List<String> arguments = new ArrayList<>();
            arguments.add(regId);
            result = new MiPushCommandMessage(COMMAND_REGISTER, arguments, 0L, null);
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_COMMAND_MESSAGE, result);
        app.sendBroadcast(intent);
    }

    public static void enablePush(Context context) {
        setPushOn(context, true);
    }

    public static void disablePush(Context context) {
        setPushOn(context, false);
    }

    private static void setPushOn(Context context, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PUSH_ON, on).apply();
    }
}

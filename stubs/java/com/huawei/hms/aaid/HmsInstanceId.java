// Stands in for Huawei HMS Push's HmsInstanceId: hands out this app instance's push token.
// No push server is reachable here: the token is made on this device and kept in its preferences,
// so the same token comes back on every call until the app's data is cleared.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "hms_push_stand_in";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The push token for appId and scope (e.g. "HCM"); made once and then kept. */
    public String getToken(String appId, String scope) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token_" + appId + "_" + scope;
        synchronized (HmsInstanceId.class) {
            String token = sp.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}

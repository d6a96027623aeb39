// Stands in for HeyTap (OPPO) push's PushManager: registers this app with the phone's push service.
// The push service is a system app of ColorOS phones; where it is not installed, isSupportPush says
// so. The registration id is made on this device and kept in its preferences; no push message is
// ever delivered by this stand-in.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final String[] PUSH_SERVICE_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};
    private static final String PREFS = "heytap_push_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PAUSED = "paused";
    /** Result code of a successful call. */
    private static final int CODE_SUCCESS = 0;
    /** Result code when the app key or secret is missing. */
    private static final int CODE_INVALID_ARGUMENT = -2;

    private static final PushManager INSTANCE = new PushManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Whether the phone has the HeyTap push service. */
    public static boolean isSupportPush(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : PUSH_SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int code;
        final String regId;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = CODE_INVALID_ARGUMENT;
            regId = null;
        } else {
            SharedPreferences sp = prefs();
            String id = sp.getString(KEY_REG_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_REG_ID, id).commit();
            }
            code = CODE_SUCCESS;
            regId = id;
        }
        if (callback != null) {
            mainHandler.post(() -> callback.onRegister(code, regId));
        }
    }

    public void pausePush() {
        setPaused(true);
    }

    public void resumePush() {
        setPaused(false);
    }

    private void setPaused(boolean paused) {
        if (context == null) {
            throw new IllegalStateException("please call the register first!");
        }
        prefs().edit().putBoolean(KEY_PAUSED, paused).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

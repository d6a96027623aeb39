// Stands in for Umeng share's UMShareAPI: third-party sign-in. No platform can be reached here, so
// every sign-in is declined: when the platform's app is not installed the listener gets onError,
// and when it is installed the user is taken to have cancelled (onCancel).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** The action code reported for a getPlatformInfo request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final boolean installed = isInstalled(platform);
        mainHandler.post(() -> {
            listener.onStart(platform);
            if (installed) {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            } else {
                listener.onError(platform, ACTION_GET_PROFILE,
                        new Throwable("the " + platform + " app is not installed"));
            }
        });
    }

    /** Results come back to the listener directly, so nothing waits here for an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private boolean isInstalled(SHARE_MEDIA platform) {
        String pkg;
        switch (platform) {
            case QQ:
                pkg = "com.tencent.mobileqq";
                break;
            default:
                return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

// Replacement for the keep-alive module's KeepLive: keeps the app's process in the foreground by
// running LocalService with a foreground notification, and tells the app when that service is
// working and when it stops.
package com.shiku.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.shiku.mylibrary.config.ForegroundNotification;
import com.shiku.mylibrary.config.KeepLiveService;
import com.shiku.mylibrary.service.LocalService;

public final class KeepLive {

    /** How hard the process is kept alive; ENERGY keeps only the foreground service. */
    public enum RunMode {
        ENERGY
    }

    static ForegroundNotification foregroundNotification;
    static KeepLiveService keepLiveService;
    static RunMode runMode;

    private KeepLive() {
    }

    public static void startWork(Context context, RunMode runMode, ForegroundNotification foregroundNotification,
                                 KeepLiveService keepLiveService) {
        KeepLive.runMode = runMode;
        KeepLive.foregroundNotification = foregroundNotification;
        KeepLive.keepLiveService = keepLiveService;
        Intent intent = new Intent(context, LocalService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static ForegroundNotification getForegroundNotification() {
        return foregroundNotification;
    }

    public static KeepLiveService getKeepLiveService() {
        return keepLiveService;
    }
}

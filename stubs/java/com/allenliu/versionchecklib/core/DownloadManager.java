// Stands in for CheckVersionLib's DownloadManager: tells whether a usable APK is already saved.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class DownloadManager {

    private DownloadManager() {
    }

    /**
     * True when the file is an APK of this app with the newest version code (or, with no code
     * given, newer than the running app).
     */
    @SuppressWarnings("deprecation")
    public static boolean checkAPKIsExists(Context context, String downloadPath, Integer newestVersionCode) {
        File file = new File(downloadPath);
        if (!file.exists()) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(downloadPath, PackageManager.GET_ACTIVITIES);
            if (info == null || !context.getPackageName().equals(info.packageName)) {
                return false;
            }
            if (newestVersionCode != null) {
                return info.versionCode == newestVersionCode;
            }
            PackageInfo current = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode > current.versionCode;
        } catch (Exception e) {
            return false;
        }
    }
}

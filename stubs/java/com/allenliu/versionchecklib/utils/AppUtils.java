// Stands in for CheckVersionLib's AppUtils: installs an APK file.
package com.allenliu.versionchecklib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.allenliu.versionchecklib.v2.callback.CustomInstallListener;

import java.io.File;

public final class AppUtils {

    private AppUtils() {
    }

    /** Hands the APK to the custom installer if there is one, else to the system installer. */
    public static void installApk(Context context, File file, CustomInstallListener customInstallListener) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        if (customInstallListener != null) {
            customInstallListener.install(context, uri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}

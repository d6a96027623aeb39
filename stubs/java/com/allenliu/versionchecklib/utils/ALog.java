// Stands in for CheckVersionLib's ALog.
package com.allenliu.versionchecklib.utils;

import android.util.Log;

public final class ALog {

    private ALog() {
    }

    public static void e(String msg) {
        Log.e("ALog", msg);
    }
}

// Replacement for the camera module's LogUtil: writes to the Android log under one tag.
package com.evrinia.yueliao.camera_lib.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CJT";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

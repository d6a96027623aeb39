// Replacement for the image-loader module's LogUtil: writes to the Android log under one tag.
package com.evrinia.yueliao.imageloader_lib.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "JImageLoader";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

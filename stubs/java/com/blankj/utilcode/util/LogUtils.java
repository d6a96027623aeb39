// Stands in for AndroidUtilCode's LogUtils: info-level logging.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    /**
     * Messages always go out under this fixed tag, while AndroidUtilCode uses the calling class's
     * name when no tag is set.
     */
    private static final String DEFAULT_TAG = "LogUtils";

    private LogUtils() {
    }

    public static void i(Object... contents) {
        Log.i(DEFAULT_TAG, join(contents));
    }

    public static void iTag(String tag, Object... contents) {
        Log.i(tag == null || tag.trim().isEmpty() ? DEFAULT_TAG : tag, join(contents));
    }

    private static String join(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        if (contents.length == 1) {
            return String.valueOf(contents[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            sb.append("args[").append(i).append("] = ").append(contents[i]).append('\n');
        }
        return sb.toString();
    }
}

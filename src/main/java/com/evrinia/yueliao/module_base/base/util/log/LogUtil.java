/*
 * Logs to android.util.Log only while show is true, tagging each message with the caller's simple
 * class name, method and line number. Each level method checks show, builds the tag through
 * generateTag and passes the tag, message and optional Throwable to the Log method of the same
 * level.
 */
package com.evrinia.yueliao.module_base.base.util.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    /**
     * A null or empty prefix drops both the prefix and its colon from the tag.
     */
    public static String tagPrefix = "hlgLog";

    /**
     * Defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean show;

    private static String generateTag() {
        // Index 4 skips the stack-trace frames, generateTag itself and the level method that
        // called it. This only names the real caller while generateTag is called directly from a
        // level method.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String className = caller.getClassName();
        // For "a.b.Foo" this gives "Foo". A class with no package has lastIndexOf -1, so
        // substring(0) keeps the whole name.
        String callingClass = className.substring(className.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(L:%d)", callingClass, caller.getMethodName(), caller.getLineNumber());
        return TextUtils.isEmpty(tagPrefix) ? tag : tagPrefix + ":" + tag;
    }


    public static void v(String content) {
        // Checking show first means the stack walk in generateTag costs nothing while logging is
        // off.
        if (show) {
            String tag = generateTag();
            Log.v(tag, content);
        }
    }

    public static void v(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.v(tag, content, tr);
        }
    }


    public static void d(String content) {
        if (show) {
            String tag = generateTag();
            Log.d(tag, content);
        }
    }

    public static void d(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.d(tag, content, tr);
        }
    }


    public static void i(String content) {
        if (show) {
            String tag = generateTag();
            Log.i(tag, content);
        }
    }

    public static void i(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.i(tag, content, tr);
        }
    }


    public static void w(String content) {
        if (show) {
            String tag = generateTag();
            Log.w(tag, content);
        }
    }


    public static void w(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.w(tag, content, tr);
        }
    }


    public static void e(String content) {
        if (show) {
            String tag = generateTag();
            Log.e(tag, content);
        }
    }


    public static void e(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.e(tag, content, tr);
        }
    }


    public static void wtf(String content) {
        if (show) {
            String tag = generateTag();
            Log.wtf(tag, content);
        }
    }


    public static void wtf(String content, Throwable tr) {
        if (show) {
            String tag = generateTag();
            Log.wtf(tag, content, tr);
        }
    }

}

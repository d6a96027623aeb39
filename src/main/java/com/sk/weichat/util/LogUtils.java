/*
 * Static wrappers around android.util.Log that drop a message when the shared level, set through
 * setLogLevel, is above that method's threshold. The class is never instantiated, and the one
 * static level governs every call in the process.
 */
package com.sk.weichat.util;

import android.util.Log;

/**
 * 日志打印工具类
 */
public final class LogUtils {
    /**
     * Each method logs only while level is at or below its own threshold (verbose 1, debug 2, info 3,
     * warn 4, error 5). The default 0 lets every call through.
     */
    private static int level = 0; // 日志输出等级

    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtils() {
    }

   /**
     * ===========================  Error级别     ==========================
     **/
    public static void error(String tag, String msg) {
        // Error has the highest threshold, so it still logs at every level setLogLevel can assign
        // except NOLOG (6).
        if (level <= 5)
            Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (level <= 5)
            Log.e(tag, msg, t);
    }

    /**
     * ===========================  Warn级别      ==========================
     **/
    public static void warn(String tag, String msg) {
        if (level <= 4)
            Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (level <= 4)
            Log.w(tag, msg, t);
    }

    /**
     * === ========================= Info级别  ==========================
     **/
    public static void info(String tag, String msg) {
        if (level <= 3)
            Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        if (level <= 3)
            Log.i(tag, msg, t);
    }


    /**
     * ===========================  debug级别   ==========================
     **/
    public static void debug(String tag, String msg) {
        if (level <= 2)
            Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (level <= 2)
            Log.d(tag, msg, t);
    }

    /**
     * ===========================  Verbose级别   ==========================
     **/
    public static void verbose(String tag, String msg) {
        // Verbose passes only at level 0 or 1, that is, before any setLogLevel call or after
        // VERBOSE.
        if (level <= 1)
            Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if (level <= 1)
            Log.v(tag, msg, t);
    }

    /**
     * Maps a LogLevel to its numeric threshold. NOLOG gives 6, above every method's threshold, so
     * nothing logs. Switching on a null enum throws NullPointerException.
     */
    public static void setLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case DEBUG:
                level = 2;
                break;
            case ERROR:
                level = 5;
                break;

            case INFO:
                level = 3;
                break;

            case VERBOSE:
                level = 1;
                break;

            case WARN:
                level = 4;
                break;

            // Each of the six constants has its own case, so this branch is not reached with the
            // current enum. Its position before NOLOG does not change which case matches.
            default:
                level = 0;
                break;

            case NOLOG:
                level = 6;
                break;
        }
    }

    /**
     * The declaration order has no effect on thresholds, because setLogLevel assigns the numbers
     * explicitly.
     */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR, NOLOG
    }
}

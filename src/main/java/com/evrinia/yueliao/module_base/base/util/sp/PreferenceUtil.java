/*
 * Reads and writes single values in a named private SharedPreferences file, opening the file by
 * name on every call. Writes use apply, so later reads see the new value at once while the disk
 * write happens in the background.
 */
package com.evrinia.yueliao.module_base.base.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void write(Context context, String fileName, String key, String value) {
        getPreferences(context, fileName).edit().putString(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, long value) {
        getPreferences(context, fileName).edit().putLong(key, value).apply();
    }

    /**
     * 没有保存过时为 null
     */
    public static String readString(Context context, String fileName, String key) {
        // Reading a key that was stored with another type, such as an int read here, throws
        // ClassCastException.
        return getPreferences(context, fileName).getString(key, null);
    }

    /**
     * 没有保存过时为 0
     */
    public static int readInt(Context context, String fileName, String key) {
        // A stored 0 and a missing key read the same.
        return getPreferences(context, fileName).getInt(key, 0);
    }

    /**
     * Unlike the other readers, this one lets the caller choose the value returned for a missing
     * key.
     */
    public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
        return getPreferences(context, fileName).getBoolean(key, defValue);
    }

    /**
     * 没有保存过时为 0
     */
    public static long readLong(Context context, String fileName, String key) {
        return getPreferences(context, fileName).getLong(key, 0L);
    }
}

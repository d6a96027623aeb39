/*
 * Persists string-keyed maps as Gson JSON strings, and boolean flags, all in one private
 * SharedPreferences file. Every map put goes through putMap and every map get through getMap; the
 * getters differ only in the value type they pass as a TypeToken. The square and circle maps hold
 * Long values. The video map holds String values, which are joined into one comma list on read.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 json 形式在 SharedPreferences 中保存 Map，以及首次引导的标记
 */
public class SharePreferencesMap {

    /**
     * Name of the single preferences file that every method here reads and writes.
     */
    private static final String PREFS_NAME = "share_preferences_map";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 广场：动态 id 与置顶到期时间
     */
    public static void putHashMapData(Context context, String key, Map<String, Long> map) {
        putMap(context, key, map);
    }

    public static Map<String, Long> getHashMapData(Context context, String key) {
        // The anonymous TypeToken subclass keeps the generic HashMap<String, Long> type, so Gson
        // builds Long values rather than its default Double.
        return getMap(context, key, new TypeToken<HashMap<String, Long>>() {
        }.getType());
    }

    /**
     * 圈子：动态 id 与置顶到期时间
     */
    public static void putHashMapDataCircle(Context context, String key, Map<String, Long> map) {
        putMap(context, key, map);
    }

    public static Map<String, Long> getHashMapDataCircle(Context context, String key) {
        return getMap(context, key, new TypeToken<HashMap<String, Long>>() {
        }.getType());
    }

    /**
     * 已看过的视频 id
     */
    public static void putHashMapDataVideo(Context context, String key, Map<String, String> map) {
        putMap(context, key, map);
    }

    /**
     * 已看过的视频 id，用逗号拼接，例如 "a,b"；没有时为 ""
     */
    public static String getHashMapDataVideo(Context context, String key) {
        Map<String, String> map = getMap(context, key, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // Values are joined in HashMap iteration order, which need not match the order they were
        // put in.
        return TextUtils.join(",", map.values());
    }

    public static void putFirst(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时为 false
     */
    public static boolean getFirst(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putFirstCircle(Context context, String key, boolean value) {
        // Same file and same storage as putFirst; only the key the caller passes keeps the two
        // flags apart.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getFirstCircle(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    private static void putMap(Context context, String key, Map<String, ?> map) {
        // The whole map is serialised and replaces any earlier value under the key.
        getPreferences(context).edit().putString(key, new Gson().toJson(map)).apply();
    }

    /**
     * 没有保存过或内容无法解析时返回空 Map
     */
    private static <V> Map<String, V> getMap(Context context, String key, Type type) {
        // A missing key falls back to an empty string, which the next check treats as no data.
        String json = getPreferences(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            Map<String, V> map = new Gson().fromJson(json, type);
            // Gson returns null for the JSON text null, hence this check.
            return map != null ? map : new HashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }
}

/*
 * Static helpers over a single preferences file named "config", which is cached in a static field
 * on first use. Every put commits synchronously. String lists are saved as Gson JSON. Per-user and
 * global chat-deletion timestamps are stored as longs, and their getters default to 0 when nothing
 * was cleared.
 */
package com.evrinia.yueliao.module_base.base.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SPUtils {

    private static android.content.SharedPreferences sp;

    /**
     * The context is used only on the first call; later calls reuse the cached file whatever
     * context they pass.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (sp == null) {
            synchronized (SPUtils.class) {
                sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            }
        }
        return sp;
    }

    /**
     * 保存List<String>到sp
     *
     * @param key
     * @param list
     */
    public static void putListData(Context context, String key, List<String> list) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null or empty list is stored as "" rather than "[]".
        if (list != null && list.size() > 0) {

            Gson gson = new Gson();
            //转换成json数据，再保存   {"init", ["1.jpg","2.jpg"]}
            String strJson = gson.toJson(list);

            editor.putString(key, strJson);
        } else {
            // For an empty string Gson returns null, so a saved empty list reads back as null,
            // just like a missing key.
            editor.putString(key, "");//这里必须String   读取的时候就读这个String啦
        }
        editor.commit();
    }

    /**
     * 返回对应key的List<String>
     *
     * @param key
     * @return
     */
    public static List<String> getDataList(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);

        // Returns null when the key was never written.
        String strJson = preferences.getString(key, null);
        if (strJson == null) {
            return null;
        }
        Gson gson = new Gson();
        List<String> dataList = gson.fromJson(strJson, new TypeToken<List<String>>() {
        }.getType());
        return dataList;
    }

    /**
     * 存储布尔类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Missing keys read as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * 存储String数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(key, defValue);
    }

    /**
     * Missing keys read as null.
     */
    public static String getString(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        return getString(context, key, null);
    }

    /**
     * 存储Int类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(key, defValue);
    }

    /**
     * Missing keys read as -1.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        return getInt(context, key, -1);
    }

    /**
     * 存储Long类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static Long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = getPreferences(context);

        return preferences.getLong(key, defValue);
    }

    /**
     * Missing keys read as 1, unlike the 0 default of the chat-history getters.
     */
    public static Long getLong(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);

        return getLong(context, key, 1);
    }

    /**
     * 删除全部聊天记录的数据
     *
     * @param context
     */
    public static void saveDeleteAllChatHistoryTime(Context context) {
        // Saves the current time in milliseconds.
        putLong(context, "delete_all_chat_history_time", System.currentTimeMillis());
    }

    public static Long getDeleteAllChatHistoryTime(Context context) {
        SharedPreferences preferences = getPreferences(context);

        return preferences.getLong("delete_all_chat_history_time", 0);
    }

    /**
     * 删除 一段聊天记录的数据
     *
     * @param context
     * @param username
     */
    public static void saveDeleteChatHistoryTime(Context context, String username) {
        // The username is appended directly to the key, so each user gets a separate timestamp. A
        // null username produces the key suffix "null".
        putLong(context, "delete_chat_history_time" + username, System.currentTimeMillis());
    }

    public static Long getDeleteChatHistoryTime(Context context, String username) {
        SharedPreferences preferences = getPreferences(context);

        return preferences.getLong("delete_chat_history_time" + username, 0);
    }

}

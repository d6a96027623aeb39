/*
 * Reads single top-level fields from JSON text with Gson, parsing the whole text on each call, and
 * serialises objects with one shared Gson instance.
 */
package com.evrinia.yueliao.module_base.base.okhttp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson 小工具：对象转 JSON 文本，以及从 JSON 文本中读取顶层字段
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 对象转成 JSON 文本
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * 读取顶层字段的整数值，字段缺失时为 0
     */
    public static int GsonToInt(String json, String key) {
        JsonElement element = field(json, key);
        // A value that is present but not numeric, such as "abc", makes getAsInt throw; a missing
        // or null field gives 0 instead.
        return element == null ? 0 : element.getAsInt();
    }

    /**
     * 读取顶层字段的文字，字段缺失时为 null
     */
    public static String GsonToString(String json, String key) {
        JsonElement element = field(json, key);
        return element == null ? null : element.getAsString();
    }

    /**
     * 读取顶层字段的原始内容（JsonElement，toString 为其 JSON 文本），字段缺失时为 null
     */
    public static Object GsonToData(String json, String key) {
        return field(json, key);
    }

    private static JsonElement field(String json, String key) {
        // Text that is not a JSON object, such as an array, throws from getAsJsonObject.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        JsonElement element = object.get(key);
        // An explicit JSON null is treated the same as a missing key.
        return element == null || element.isJsonNull() ? null : element;
    }
}

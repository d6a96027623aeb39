/*
 * Builds the JSON text carried by share-type chat messages. Each static method puts its arguments
 * into a fastjson JSONObject under fixed key names and returns the serialized string, so those key
 * strings are what the receiving side parses.
 */
package com.evrinia.yueliao.module_base.base.okhttp.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 生成分享类消息的内容（JSON 文本）
 */
public class JsonUtil {

    private JsonUtil() {
    }

    /**
     * 链接消息（type 82）的内容：title 标题、url 网址、img 图片
     */
    public static String initJsonContent(String title, String url, String img) {
        // The keys "title", "url" and "img" must match the reader's field names exactly, because
        // renaming one breaks parsing of these messages.
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("url", url);
        object.put("img", img);
        return object.toJSONString();
    }

    /**
     * 游戏分享/邀请消息（type 11000）的内容，字段与 GameInviteBean 对应
     */
    public static String initJsonShareContent(String title, String desc, String url, String imgUrl, String gameId, String isCompeteGame, String roomId) {
        // isCompeteGame and the id fields arrive as strings, so they are written as JSON strings
        // rather than booleans or numbers.
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("desc", desc);
        object.put("url", url);
        object.put("imgUrl", imgUrl);
        object.put("gameId", gameId);
        object.put("isCompeteGame", isCompeteGame);
        object.put("roomId", roomId);
        return object.toJSONString();
    }
}

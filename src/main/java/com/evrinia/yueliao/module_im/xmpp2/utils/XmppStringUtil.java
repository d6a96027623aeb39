/*
 * Splits XMPP address strings with plain string searches: the room address is everything before
 * the first "/", and the room prefix is everything before the first "@".
 */
package com.evrinia.yueliao.module_im.xmpp2.utils;

import android.text.TextUtils;

/**
 * xmpp地址的字符串处理
 */
public class XmppStringUtil {

    /**
     * 由发送方地址取房间的jid，如 "abc@muc.domain/10001" 得到 "abc@muc.domain"
     */
    public static String getRoomJID(String from) {
        // Null or empty input gives an empty string, never null. Input without the separator comes
        // back unchanged.
        if (TextUtils.isEmpty(from)) {
            return "";
        }
        int index = from.indexOf("/");
        if (index < 0) {
            return from;
        }
        return from.substring(0, index);
    }

    /**
     * 取房间jid的前缀，如 "abc@muc.domain" 得到 "abc"
     */
    public static String getRoomJIDPrefix(String roomJid) {
        if (TextUtils.isEmpty(roomJid)) {
            return "";
        }
        int index = roomJid.indexOf("@");
        if (index < 0) {
            return roomJid;
        }
        return roomJid.substring(0, index);
    }
}

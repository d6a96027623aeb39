/*
 * Text helpers for chat screens: escaping angle brackets, comparing strings that may be null,
 * splitting comma lists, colouring search hits, masking phone numbers, a password rule and a
 * one-line preview of a ChatMessage by its type. All methods are static and stateless, and each
 * one accepts null input without throwing.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 转义会被当作 html 标签的尖括号，使消息文字原样显示；null 返回 ""
     */
    public static String replaceSpecialChar(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 两个字符串是否相等，两者都为 null 时相等
     */
    public static boolean strEquals(String s1, String s2) {
        return TextUtils.equals(s1, s2);
    }

    /**
     * 逗号分隔的字符串转为列表，例如 "a,b" 得到 [a, b]
     */
    public static List<String> stringToList(String str) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        // split drops trailing empty pieces and the trim check drops blank inner ones, so "a, ,b,"
        // gives [a, b].
        for (String item : str.split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * 将文字中与关键字相同的部分标为指定颜色（不区分大小写）
     */
    public static CharSequence matcherSearchTitle(int color, String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Pattern.quote makes characters such as "." or "+" in the keyword match literally. Each
        // non-overlapping hit gets its own span, so "ab" in "AbcAB" colours both "Ab" and "AB".
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 隐藏手机号中间四位，例如 "13812345678" 得到 "138****5678"；不足 7 位时原样返回
     */
    public static String hiddenPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        // Keeps the first three characters and everything from index 7, putting four stars in
        // place of indices 3 to 6; a 7-character input such as "1234567" gives "123****".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 密码不能是纯数字或纯字母
     */
    public static boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Only all-digit and all-letter passwords are rejected: "abc123" and "ab_" pass, while
        // "123456" and "abcdef" fail.
        return !password.matches("^[0-9]+$") && !password.matches("^[a-zA-Z]+$");
    }

    /**
     * 消息的文字预览：文本消息为其内容，其他类型为 "[图片]" 之类的说明
     */
    public static String getMsgContent(ChatMessage message) {
        if (message == null) {
            return "";
        }
        // Type codes not listed here, such as 7, fall back to the message content, as type 1 does.
        switch (message.getType()) {
            case 1:
                return message.getContent();
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            case 4:
                return "[位置]";
            case 5:
                return "[动画]";
            case 6:
                return "[视频]";
            case 8:
                return "[名片]";
            case 9:
                return "[文件]";
            case 82:
            case 87:
            case 11000:
                return "[链接]";
            case 85:
                return "[聊天记录]";
            default:
                return message.getContent();
        }
    }
}

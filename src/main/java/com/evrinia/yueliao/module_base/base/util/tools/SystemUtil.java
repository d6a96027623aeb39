/*
 * Copies plain text to the clipboard and compares dotted version strings. compare walks the parts
 * in order and hands each pair to comparePart.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统相关工具类
 */
public class SystemUtil {

    /**
     * 复制文字到剪贴板
     */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip gets no label; without a ClipboardManager nothing is copied.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 比较两个版本号，按 "." 分段逐段比较，数字段按数值比较。
     * version1 较新时返回 1，较旧时返回 -1，相同时返回 0；例如 ("1.10", "1.9") 返回 1，
     * ("", "1.0") 返回 -1。
     */
    public static int compare(String version1, String version2) {
        String[] parts1 = (version1 == null ? "" : version1).split("\\.");
        String[] parts2 = (version2 == null ? "" : version2).split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            // A missing part sorts before any present one, so "1.0" is older than "1.0.1".
            if (i >= parts1.length) {
                return -1;
            }
            if (i >= parts2.length) {
                return 1;
            }
            int result = comparePart(parts1[i], parts2[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int comparePart(String part1, String part2) {
        int result;
        try {
            // Numeric parts compare by value, so "10" beats "9". If either part is not a number,
            // both compare as strings: "" against "1" gives -1, and "10" against "9a" gives -1.
            result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
        } catch (NumberFormatException e) {
            result = part1.compareTo(part2);
        }
        // signum turns the arbitrary difference from compareTo into -1, 0 or 1.
        return Integer.signum(result);
    }
}

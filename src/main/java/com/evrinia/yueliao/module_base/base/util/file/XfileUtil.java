/*
 * Maps file extensions to the numeric file-type codes used for group file uploads, picks out
 * message types that only carry state, and wraps a null-safe collection check plus time and size
 * formatting. All members are static, and the extension table is filled once when the class loads
 * and is only read after that.
 */
package com.evrinia.yueliao.module_base.base.util.file;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件类型、消息可见性与格式化工具类
 */
public class XfileUtil {

    /**
     * 其他文件的类型
     */
    public static final int FILE_TYPE_OTHER = 9;

    /**
     * Keys are lowercase extensions without a dot. The value 9 is never stored, so an absent key
     * is what produces FILE_TYPE_OTHER.
     */
    private static final Map<String, Integer> FILE_TYPES = new HashMap<>();

    static {
        FILE_TYPES.put("png", 1);
        FILE_TYPES.put("jpg", 1);
        FILE_TYPES.put("jpeg", 1);
        FILE_TYPES.put("mp3", 2);
        FILE_TYPES.put("mp4", 3);
        FILE_TYPES.put("avi", 3);
        FILE_TYPES.put("ppt", 4);
        FILE_TYPES.put("pptx", 4);
        FILE_TYPES.put("xls", 5);
        FILE_TYPES.put("xlsx", 5);
        FILE_TYPES.put("doc", 6);
        FILE_TYPES.put("docx", 6);
        FILE_TYPES.put("rar", 7);
        FILE_TYPES.put("zip", 7);
        FILE_TYPES.put("txt", 8);
        FILE_TYPES.put("pdf", 10);
        FILE_TYPES.put("apk", 11);
    }

    /**
     * 按扩展名得到文件类型，与群文件上传使用的类型相同：图片 1、音频 2、视频 3、ppt 4、
     * excel 5、word 6、压缩包 7、txt 8、pdf 10、apk 11，其他为 9
     */
    public static int getFileType(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return FILE_TYPE_OTHER;
        }
        // Lowercasing with Locale.ROOT lets "JPG" find "jpg" whatever the device language is. A
        // suffix that keeps its dot, such as ".png", finds nothing and gives 9.
        Integer type = FILE_TYPES.get(suffix.toLowerCase(Locale.ROOT));
        return type != null ? type : FILE_TYPE_OTHER;
    }

    /**
     * 只用于传递状态、不在聊天中显示也不保存的消息类型：已读回执 26、正在输入 201、撤回 202
     */
    public static boolean isNotChatVisibility(int type) {
        return type == 26 || type == 201 || type == 202;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * 按 pattern 格式化时间（毫秒），例如 "MM-dd HH:mm"
     */
    public static String fromatTime(long time, String pattern) {
        // A new formatter is made on each call, so no formatter state is shared between threads.
        // It uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 格式化文件大小，与 GetFileSizeUtil.formatFileSize 相同
     */
    public static String fromatSize(long size) {
        return GetFileSizeUtil.formatFileSize(size);
    }
}

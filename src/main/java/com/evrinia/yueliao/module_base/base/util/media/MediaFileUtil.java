/*
 * Classifies a path as image or video from the MIME type that the platform's MimeTypeMap gives its
 * extension. A path with no extension, or with one the map does not know, is neither.
 */
package com.evrinia.yueliao.module_base.base.util.media;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 按扩展名判断媒体文件类型
 */
public class MediaFileUtil {

    public static boolean isImageFileType(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoFileType(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * 扩展名对应的 MIME 类型，例如 "a/b.JPG" 为 "image/jpeg"；没有扩展名或不认识时为 null
     */
    private static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // With no dot, or a dot at the very end as in "photo.", there is no extension to look up.
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        // Lowercased so that "PNG" and "png" take the same lookup.
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}

/*
 * Names a video cache file by hashing the URL's scheme, authority and path with MD5 and then
 * appending the path's own extension.
 */
package com.evrinia.yueliao.module_base.base.util.file;

import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.file.FileNameGenerator;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;

/**
 * 视频缓存的文件名：链接路径（不含参数）的 MD5 加上原扩展名，
 * so the same video with changing query parameters is cached once.
 */
public class FileNameGeneratorUtil implements FileNameGenerator {

    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String base = uri.getScheme() + "://" + uri.getAuthority() + (path == null ? "" : path);
        String name = Md5Util.toMD5(base);
        String extension = "";
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            // An extension counts only when the last dot is after the last slash and is not the
            // final char: "/a.b/c" and "/v." get none, while "/v.mp4" gets ".mp4".
            if (dot > slash && dot < path.length() - 1) {
                extension = path.substring(dot);
            }
        }
        return name + extension;
    }
}

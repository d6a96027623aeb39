/*
 * Stores, in a private SharedPreferences file named "upload_cache", the local path for each
 * uploaded file, with the server URL as the key.
 */
package com.evrinia.yueliao.module_base.base.thread.upload;

import android.content.Context;

/**
 * 记录上传后的服务器地址对应的本地文件，之后可直接使用本地文件
 */
public class UploadCacheUtils {
    private static final String SP_NAME = "upload_cache";

    private UploadCacheUtils() {
    }

    public static void save(Context context, String url, String localPath) {
        // A null URL or path is ignored, and a repeated URL overwrites the earlier path. apply
        // commits the write in the background.
        if (url == null || localPath == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(url, localPath).apply();
    }
}

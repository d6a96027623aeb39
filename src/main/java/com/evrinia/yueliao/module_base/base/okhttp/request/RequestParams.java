/*
 * Collects text and file parameters for OkHttpHelper, keeping the order in which they were added.
 */
package com.evrinia.yueliao.module_base.base.okhttp.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;

/**
 * OkHttpHelper 的请求参数：文字参数按放入的顺序保存在 urlParams，文件参数保存在 fileParams
 */
public class RequestParams {
    public LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
    public LinkedHashMap<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Null keys or values are dropped silently, so OkHttpHelper's builders never receive them
        // through this method.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            // A missing file fails here at the call site, not later when the multipart body is
            // written.
            throw new FileNotFoundException(file == null ? null : file.getPath());
        }
        fileParams.put(key, file);
    }
}

/*
 * Sends text params and files in one multipart form, naming the file parts file0, file1 and so on
 * by list index. The POST runs synchronously on the shared client, and the raw reply body is
 * returned. A missing file, a rejected URL, a non-2xx status and any exception during the call are
 * all logged and return null, so callers only need to test for null.
 */
package com.evrinia.yueliao.module_base.base.thread.upload;

import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步上传多个文件（在后台线程调用）：文字参数为表单字段，文件依次为 file0、file1……
 */
public class UploadService {

    /**
     * @return 服务器返回的原文，失败时为 null
     */
    public String uploadFile(String url, Map<String, String> params, List<String> filePaths) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (filePaths != null) {
            // Part names follow the list index, so paths [a.jpg, b.mp3] become file0 and file1.
            // One missing file aborts the whole upload before any request is sent.
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                if (!file.exists()) {
                    LogUtil.e(HttpUtil.TAG + "=========上传文件不存在:" + file.getPath());
                    return null;
                }
                body.addFormDataPart("file" + i, file.getName(), RequestBody.create(OkHttpHelper.guessMediaType(file), file));
            }
        }
        Request request;
        // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL;
        // that case is turned into null here.
        try {
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            LogUtil.e(HttpUtil.TAG + "=========无效的地址:" + url);
            return null;
        }
        // try-with-resources closes the response on every branch, including the early returns.
        try (Response response = HttpUtil.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LogUtil.e(HttpUtil.TAG + "=========上传失败 HTTP " + response.code());
                return null;
            }
            String result = response.body().string();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + result);
            return result;
        } catch (Exception e) {
            LogUtil.e(HttpUtil.TAG + "=========上传失败:" + e.getMessage());
            return null;
        }
    }
}

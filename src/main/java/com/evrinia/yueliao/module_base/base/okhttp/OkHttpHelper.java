/*
 * Builds POST requests from RequestParams, either as a URL-encoded form or as multipart with
 * files, and sends them through the shared OkHttp client from HttpUtil. Both builders end in
 * enqueue, which checks the status, hands Set-Cookie headers to ResultCookieCallback callers, and
 * then passes the raw body text to onSuccess. A transport error, a read error or a non-2xx status
 * goes to onFailure instead. Unlike BaseCallback, no JSON parsing happens here.
 */
package com.evrinia.yueliao.module_base.base.okhttp;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ResultCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ResultCookieCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 RequestParams 发送 POST 表单或 multipart 上传；结果以原始响应文本交给 ResultCallback.onSuccess，
 * 回调在网络线程上执行
 */
public class OkHttpHelper {

    /**
     * 表单 POST
     */
    public void PostRequest(String url, RequestParams params, ResultCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Fields are added in the insertion order of the LinkedHashMap.
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        LogUtil.i(HttpUtil.TAG + "==========POST " + url + " " + params.urlParams);
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * multipart/form-data 上传：文字参数为表单字段，每个文件一个以其键命名的文件部分
     */
    public void MultiPostRequest(String url, RequestParams params, ResultCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
            File file = entry.getValue();
            // Each file becomes a part named by its key, with the file name as its filename;
            // OkHttp streams the file from disk when the body is written.
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(guessMediaType(file), file));
        }
        LogUtil.i(HttpUtil.TAG + "==========MULTIPART " + url + " " + params.urlParams + " files:" + params.fileParams.keySet());
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Derives the content type from the file extension, so photo.png gives image/png; a name with
     * no known extension falls back to application/octet-stream.
     */
    public static MediaType guessMediaType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    private void enqueue(Request request, final ResultCallback callback) {
        HttpUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(HttpUtil.TAG + "===========请求失败:" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status counts as a failure without reading the body; for example,
                    // status 500 becomes an IOException with the message HTTP 500.
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Cookies are handed over before onSuccess, so a ResultCookieCallback can
                    // store them before it handles the body.
                    if (callback instanceof ResultCookieCallback) {
                        ((ResultCookieCallback) callback).onCookie(new ArrayList<>(response.headers("Set-Cookie")));
                    }
                    String body = response.body().string();
                    LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + body);
                    callback.onSuccess(body);
                } catch (IOException e) {
                    callback.onFailure(e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for a bad status.
                    response.close();
                }
            }
        });
    }
}

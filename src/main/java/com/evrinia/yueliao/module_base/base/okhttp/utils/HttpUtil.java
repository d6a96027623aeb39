/*
 * Builds and sends OkHttp requests through one lazily created shared client. RequestBuilder
 * collects parameters in insertion order and can add time and secret signatures. build() turns
 * them into a GET with query parameters or a form POST. An unparsable URL yields a RequestCall
 * with no request, whose execute reports a failure straight to the callback instead of sending
 * anything. OkHttpHelper uses the same client, so these timeouts apply there too.
 */
package com.evrinia.yueliao.module_base.base.okhttp.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求入口：HttpUtil.get()/post().url(url).params(...).build().execute(callback)。
 * GET 把参数放在查询串里，POST 以表单提交；请求异步执行，回调由 callback 决定在哪个线程处理。
 */
public class HttpUtil {
    public static final String TAG = "HttpUtil";

    private static OkHttpClient mOkHttpClient;

    /**
     * synchronized stops two threads from each building a client on first use, so only one client
     * and its connection pool are ever created.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /**
     * 是否是网址（扫码结果等）
     */
    public static boolean isURL(String str) {
        // Trims before matching, so surrounding spaces in a scanned string still count; null or
        // empty input gives false.
        return !TextUtils.isEmpty(str) && Patterns.WEB_URL.matcher(str.trim()).matches();
    }

    public static class RequestBuilder {
        private final boolean isPost;
        private String url;
        /**
         * LinkedHashMap keeps parameter order for both the request and the log line; a repeated
         * key keeps its first position but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(boolean isPost) {
            this.isPost = isPost;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public RequestBuilder params(String key, String value) {
            // Null keys or values are accepted here and skipped only when build() writes the
            // request.
            params.put(key, value);
            return this;
        }

        /**
         * 支付类接口的签名（用支付密码）：time 为当前秒数，
         * secret = md5(userId + md5(access_token + money + time) + md5(payPassword))
         */
        public RequestBuilder addSecret(String payPassword, String money) {
            // Both signatures read access_token from params, so it must be added before addSecret
            // or addSecret2; otherwise the text null is hashed.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("time", time);
            // For example, userId u1, token t, money 10 and time 100 give md5("u1" + md5("t10100")
            // + md5(payPassword)); calling this again overwrites both time and secret.
            params.put("secret", Md5Util.toMD5(selfUserId() + Md5Util.toMD5(params.get("access_token") + money + time) + Md5Util.toMD5(payPassword)));
            return this;
        }

        /**
         * 付款码、收款码接口的签名（用码本身）：time 为当前秒数，
         * secret = md5(userId + md5(access_token + money + time) + code)
         */
        public RequestBuilder addSecret2(String code, String money) {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("time", time);
            // The code is appended as given, not hashed the way the pay password is in addSecret.
            params.put("secret", Md5Util.toMD5(selfUserId() + Md5Util.toMD5(params.get("access_token") + money + time) + code));
            return this;
        }

        private static String selfUserId() {
            User self = CoreManager.getSelf(ModuleBase.getContext());
            // With no stored self user, the id part is the empty string, and the secret is still
            // computed.
            return self == null ? "" : self.getUserId();
        }

        public RequestCall build() {
            // HttpUrl.parse returns null for anything without an http or https scheme, such as a
            // relative path, which leads to the no-request branch.
            HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
            if (parsed == null) {
                LogUtil.e(TAG + "==========无效的地址:" + url);
                return new RequestCall(null, url);
            }
            Request request;
            if (isPost) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        body.add(entry.getKey(), entry.getValue());
                    }
                }
                request = new Request.Builder().url(parsed).post(body.build()).build();
            } else {
                HttpUrl.Builder httpUrl = parsed.newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                request = new Request.Builder().url(httpUrl.build()).get().build();
            }
            LogUtil.i(TAG + "==========" + (isPost ? "POST " : "GET ") + url + " " + params);
            return new RequestCall(request, url);
        }
    }

    public static class RequestCall {
        private final Request request;
        private final String url;

        RequestCall(Request request, String url) {
            this.request = request;
            this.url = url;
        }

        public Request getRequest() {
            return request;
        }

        /**
         * 异步执行请求，结果交给 callback
         */
        public void execute(Callback callback) {
            // A bad URL still produces onFailure, but with a null Call and on the calling thread
            // rather than an OkHttp thread; BaseCallback then posts onError to the main thread.
            if (request == null) {
                // 地址无效时不发请求，直接按失败回调
                callback.onFailure(null, new IOException("无效的地址:" + url));
                return;
            }
            getOkHttpClient().newCall(request).enqueue(callback);
        }
    }
}

/*
 * Connects an ApiResultCallback<AttentionUser> request to its emitter. A success passes the
 * ApiResult wrapper to emitter.a, rather than the AttentionUser by itself, and then calls
 * emitter.ac_. A failure makes a single emitter.a call.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.AttentionUser;

import okhttp3.Call;

class NetworkManager$92 extends ApiResultCallback<AttentionUser> {

    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$92(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ApiResult<AttentionUser> result) {
        emitter.a(result);
        emitter.ac_();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // The exception is reduced to its message, so its type and stack trace are not forwarded.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Forwards each outcome of an ApiResultCallback typed to ChatRecord to the ab in emitter; the
 * ApiResult itself is passed to a, then ac_ is called.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.ApiResultCallback;
import com.sk.thridsdk.network.http.client.result.ApiResult;
import com.sk.weichat.bean.message.ChatRecord;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$30 extends ApiResultCallback<ChatRecord> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$30(NetworkManager manager, Class clazz, ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResult<ChatRecord> apiResponse) {
        this.emitter.a(apiResponse);
        this.emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // The Throwable carries no message, so neither the exception nor its text is passed on,
        // and ac_ is not called.
        this.emitter.a(new Throwable());
    }
}

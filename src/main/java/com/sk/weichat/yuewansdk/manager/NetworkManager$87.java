/*
 * Forwards an ApiCallback<Void> outcome to the captured emitter. On success it passes the
 * ApiResponse to emitter.a and then calls emitter.ac_; on failure it calls emitter.a once.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import okhttp3.Call;

class NetworkManager$87 extends ApiCallback<Void> {
    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$87(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ApiResponse<Void> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // The new Throwable carries the message text only, not the exception itself or its stack
        // trace.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Relays the result of an ApiCallback<Void> request to its emitter. A success hands the full
 * ApiResponse to emitter.a and then calls emitter.ac_; a failure makes a single emitter.a call.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import okhttp3.Call;

class NetworkManager$86 extends ApiCallback<Void> {
    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$86(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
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
        // A null exception message yields a Throwable with a null message, and the original
        // exception is not attached as a cause.
        emitter.a(new Throwable(e.getMessage()));
    }
}

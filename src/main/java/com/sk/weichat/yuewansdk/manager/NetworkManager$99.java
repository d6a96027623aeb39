/*
 * Connects an ApiCallback<String> request to its emitter. On success the ApiResponse wrapper, not
 * the bare String, goes to emitter.a, followed by emitter.ac_. On failure emitter.a is called
 * once.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import okhttp3.Call;

class NetworkManager$99 extends ApiCallback<String> {

    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$99(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ApiResponse<String> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // Only the message text is copied, and the original exception is not attached as a cause.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Relays a Void-typed ApiResponseCallback to the ab held in emitter, passing a response to a and
 * then calling ac_.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.ApiResponseCallback;
import com.sk.thridsdk.network.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$57 extends ApiResponseCallback<Void> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$57(NetworkManager manager, Class clazz, ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<Void> apiResponse) {
        this.emitter.a(apiResponse);
        this.emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // On error, a gets a Throwable with no message; nothing from e is carried over, and ac_ is
        // not called.
        this.emitter.a(new Throwable());
    }
}

/*
 * Connects a Void-typed ApiResponseCallback to the ab in emitter, sending a response to a and then
 * calling ac_, or sending an error to a as a Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.ApiResponseCallback;
import com.sk.thridsdk.network.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$33 extends ApiResponseCallback<Void> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$33(NetworkManager manager, Class clazz, ab emitter) {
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
        // The new Throwable is built from e.getMessage() alone, so its message is null when the
        // exception has none.
        this.emitter.a(new Throwable(e.getMessage()));
    }
}

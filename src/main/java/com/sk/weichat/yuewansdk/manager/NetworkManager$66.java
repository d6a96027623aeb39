/*
 * Passes a Void ApiResponse to the held ab object: a(response) followed by ac_() on reply, and a
 * bare new Throwable through a(...) on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$66 extends ApiResponseCallback<Void> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$66(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<Void> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Nothing from the caught exception is kept in the Throwable.
    emitter.a(new Throwable());
    }
}

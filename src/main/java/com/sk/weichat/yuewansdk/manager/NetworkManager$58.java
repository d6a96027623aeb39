/*
 * Relays a Void-payload ApiResponse to the held ab object: a(response) then ac_() on reply, and
 * a(...) with a new Throwable on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$58 extends ApiResponseCallback<Void> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$58(NetworkManager networkManager, Class cls, ab emitter) {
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
        // The caught exception is dropped, so the Throwable passed on has no message and no cause.
        emitter.a(new Throwable());
    }
}

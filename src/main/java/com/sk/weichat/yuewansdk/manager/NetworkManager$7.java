/*
 * Forwards an ApiResponse with a String payload to the held ab object: a(response) then ac_() on
 * reply, and a Throwable with the exception's message to a(...) on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$7 extends ApiResponseCallback<String> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$7(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<String> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // No ac_() follows on this path.
        emitter.a(new Throwable(e.getMessage()));
    }
}

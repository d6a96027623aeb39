/*
 * Hands a User-array ApiResponse to the held ab object, using a(response) and then ac_() on reply,
 * and a(...) with a message-bearing Throwable on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$74 extends ApiResponseCallback<User[]> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$74(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<User[]> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // The exception's own type and stack trace are dropped; only getMessage() is copied, null
    // included.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

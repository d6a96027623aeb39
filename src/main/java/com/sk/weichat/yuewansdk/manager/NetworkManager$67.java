/*
 * Relays a User ApiResponse to the held ab object, calling a(response) then ac_() on reply and
 * a(...) with a Throwable holding the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$67 extends ApiResponseCallback<User> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$67(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<User> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Message only: an exception reading "Connection reset" yields Throwable("Connection reset"),
    // without the original type or stack trace.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

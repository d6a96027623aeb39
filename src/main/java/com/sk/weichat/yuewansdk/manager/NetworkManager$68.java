/*
 * Sends a User ApiResponse to the held ab object: a(response) runs before ac_() on success, and on
 * failure a(...) receives a Throwable made from the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$68 extends ApiResponseCallback<User> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$68(NetworkManager networkManager, Class cls, ab emitter) {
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
    // A null message gives a Throwable whose getMessage() is null; ac_() is skipped on this path.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

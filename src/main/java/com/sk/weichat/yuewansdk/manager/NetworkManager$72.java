/*
 * Relays an ApiResponse holding a User array to the held ab object: a(response) then ac_() on
 * reply, and a(...) with a Throwable of the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$72 extends ApiResponseCallback<User[]> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$72(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<User[]> response) {
        // The response is passed on without looking at the array, so an empty or missing array is
        // not treated differently here.
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    emitter.a(new Throwable(exception.getMessage()));
    }
}

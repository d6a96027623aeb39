/*
 * Relays a MucRoom ApiResponse, rather than an ApiResult, to the held ab object: a(response) then
 * ac_() on reply, and a(...) with the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.message.MucRoom;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$82 extends ApiResponseCallback<MucRoom> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$82(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<MucRoom> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Only the message is copied; the exception's class and stack trace are lost.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

/*
 * Hands a MucRoom ApiResult to the held ab object, calling a(result) before ac_() on reply, and
 * a(...) with a Throwable of the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.message.MucRoom;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$81 extends ApiResultCallback<MucRoom> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * cls goes unchanged to the ApiResultCallback constructor; manager and emitter are stored in
     * final fields.
     */
    NetworkManager$81(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult<MucRoom> result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        emitter.a(new Throwable(e.getMessage()));
    }
}

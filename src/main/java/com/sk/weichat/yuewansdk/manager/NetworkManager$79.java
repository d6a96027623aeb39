/*
 * Relays an ApiResult of User data to the held ab object: a(result) and then ac_() when it
 * arrives, and a(...) with the exception's message when the call fails.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$79 extends ApiResultCallback<User> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$79(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult<User> result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // The exception is not attached as a cause, and ac_() is not called after an error.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Passes an ApiResult holding User data to the held ab object via a(result) and then ac_(), or a
 * Throwable with the exception's message via a(...) on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.User;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$75 extends ApiResultCallback<User> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * cls is forwarded unchanged to the ApiResultCallback constructor.
     */
    NetworkManager$75(NetworkManager networkManager, Class cls, ab emitter) {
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
        emitter.a(new Throwable(e.getMessage()));
    }
}

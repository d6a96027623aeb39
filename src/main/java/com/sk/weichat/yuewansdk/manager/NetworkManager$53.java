/*
 * Connects a LoginRegisterResult ApiResponseCallback to the ab stored in emitter: on a response, a
 * receives the ApiResponse and ac_ follows, and on an error a receives a Throwable holding the
 * exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.ApiResponseCallback;
import com.sk.thridsdk.network.http.client.result.ApiResponse;
import com.sk.weichat.bean.LoginRegisterResult;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$53 extends ApiResponseCallback<LoginRegisterResult> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$53(NetworkManager manager, Class clazz, ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<LoginRegisterResult> apiResponse) {
        this.emitter.a(apiResponse);
        // ac_ is reached only after a has the response.
        this.emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        this.emitter.a(new Throwable(e.getMessage()));
    }
}

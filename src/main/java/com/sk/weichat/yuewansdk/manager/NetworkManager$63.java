/*
 * Hands a Code ApiResponse to the held ab object via a(response) then ac_(); an error is reported
 * by a(...) alone, with a bare Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.Code;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$63 extends ApiResponseCallback<Code> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$63(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<Code> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // The exception is not attached as a cause, so its stack trace and message go no further.
    emitter.a(new Throwable());
    }
}

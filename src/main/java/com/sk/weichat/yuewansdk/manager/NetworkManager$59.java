/*
 * Hands a LoginAuto ApiResponse to the held ab object, calling a(response) before ac_(); on error
 * only a(...) is called, with no ac_() after it.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.LoginAuto;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$59 extends ApiResponseCallback<LoginAuto> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$59(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<LoginAuto> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
       // Nothing from the exception is copied, so getMessage() on this Throwable returns null.
       emitter.a(new Throwable());
    }
}

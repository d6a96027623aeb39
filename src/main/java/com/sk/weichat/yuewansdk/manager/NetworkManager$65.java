/*
 * Forwards an SMSCheckCodeBean ApiResponse to the held ab object: a(response) then ac_() when a
 * reply arrives, and a(...) with an empty Throwable when the request fails.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.SMSCheckCodeBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$65 extends ApiResponseCallback<SMSCheckCodeBean> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$65(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<SMSCheckCodeBean> response) {
        emitter.a(response);
            emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Without the exception's message, getMessage() on what a(...) receives is null; ac_() is not
    // called here.
    emitter.a(new Throwable());
    }
}

/*
 * Sends a LoginAuto ApiResponse on to the held ab object with a(response) followed by ac_(); an
 * error reaches a(...) only, as a new Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.LoginAuto;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$60 extends ApiResponseCallback<LoginAuto> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * cls goes unchanged to the ApiResponseCallback constructor; the manager and emitter arguments
     * are only stored.
     */
    NetworkManager$60(NetworkManager networkManager, Class cls, ab emitter) {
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
   // The exception's type and message are discarded here.
   emitter.a(new Throwable());
    }
}

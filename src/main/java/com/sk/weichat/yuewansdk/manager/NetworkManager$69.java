/*
 * Hands a VersionInfo ApiResponse on to the held ab object with a(response) and then ac_(); on
 * error, a(...) gets a Throwable copied from the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.VersionInfo;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$69 extends ApiResponseCallback<VersionInfo> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$69(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<VersionInfo> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Only the message text crosses over; the exception's class and cause are not kept.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

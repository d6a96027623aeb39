/*
 * Relays the plain String reply of a StringCallback to the held ab object with a(s) then ac_(), or
 * a Throwable carrying the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.StringCallback;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$70 extends StringCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$70(NetworkManager networkManager, ab emitter) {
        // The no-argument superclass constructor is used, so no Class is passed here, unlike the
        // ApiResponseCallback relays.
        super();
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(String s) {
        emitter.a(s);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    emitter.a(new Throwable(exception.getMessage()));
    }
}

/*
 * Passes the String body from a StringCallback to the held ab object through a(s) and then ac_();
 * a failure becomes a Throwable with the exception's message, sent through a(...).
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.StringCallback;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$71 extends StringCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$71(NetworkManager networkManager, ab emitter) {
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
    // A null message produces a Throwable with a null message.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

/*
 * Forwards a StringCallback's String reply to the held ab object by a(s) followed by ac_(), and an
 * error as a Throwable made from its message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.StringCallback;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$73 extends StringCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$73(NetworkManager networkManager, ab emitter) {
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
    // Only a(...) runs here; ac_() is left out on failure.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

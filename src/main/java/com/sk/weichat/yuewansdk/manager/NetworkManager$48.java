/*
 * Relays the String response of a StringCallback to the ab in emitter through a followed by ac_,
 * and turns an error into a Throwable passed to a.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.StringCallback;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$48 extends StringCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$48(NetworkManager manager, ab emitter) {
        super();
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onError(Call call, Exception e) {
        this.emitter.a(new Throwable(e.getMessage()));
    }

    @Override
    public void onResponse(String s) {
        // The String is handed to a unchanged, before ac_.
        this.emitter.a(s);
        this.emitter.ac_();
    }
}

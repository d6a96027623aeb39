/*
 * Implements ResultCallback over the ab in emitter: onSuccess passes its Object to a and calls
 * ac_, and onFailure passes a Throwable without a message to a.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.weichat.okhttp.callback.ResultCallback;

import io.reactivex.ab;

class NetworkManager$55 implements ResultCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$55(NetworkManager manager, ab emitter) {
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object o) {
        this.emitter.a(o);
        this.emitter.ac_();
    }

    @Override
    public void onFailure(Object o) {
        // The failure object o is not forwarded, and ac_ is not called.
        this.emitter.a(new Throwable());
    }
}

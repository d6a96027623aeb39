/*
 * Adapts a ResultCallback to the held ab object: onSuccess passes its Object to a(...) then calls
 * ac_(), and onFailure passes a new empty Throwable instead.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.weichat.okhttp.callback.ResultCallback;

import io.reactivex.ab;

class NetworkManager$8 implements ResultCallback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$8(NetworkManager networkManager, ab emitter) {
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object s) {
        emitter.a(s);
        emitter.ac_();
    }

    @Override
    public void onFailure(Object request) {
        // The request object given to onFailure is not used, so no detail reaches a(...).
        emitter.a(new Throwable());
   }

}

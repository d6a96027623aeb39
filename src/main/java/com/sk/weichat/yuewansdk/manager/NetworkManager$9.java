/*
 * Relays a ResultCallback outcome to the captured emitter. A success passes the raw response
 * object to emitter.a and then calls emitter.ac_; a failure calls emitter.a only.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.weichat.okhttp.callback.ResultCallback;

class NetworkManager$9 implements ResultCallback {

    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$9(NetworkManager manager, io.reactivex.ab emitter) {
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onFailure(Object errorResponse) {
        // The error response is ignored, and the Throwable has neither a message nor a cause.
        emitter.a(new Throwable());
    }
}

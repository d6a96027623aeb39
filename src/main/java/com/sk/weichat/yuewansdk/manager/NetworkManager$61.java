/*
 * Implements OkHttp's Callback and passes the raw Response, unparsed, to the held ab object, or a
 * new empty Throwable when the call fails.
 */
package com.sk.weichat.yuewansdk.manager;

import io.reactivex.ab;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

 class NetworkManager$61 implements Callback {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$61(NetworkManager networkManager, ab emitter) {
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp calls this for connection problems, timeouts or cancellation; the IOException
        // itself is not forwarded.
        emitter.a(new Throwable());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any HTTP status reaches here, error codes included, since no check is made before
        // a(response).
        emitter.a(response);
        emitter.ac_();
    }
}

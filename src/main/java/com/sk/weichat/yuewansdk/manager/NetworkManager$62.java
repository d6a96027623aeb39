/*
 * Forwards an ApiResult of Game data to the held ab object: a(result) and then ac_() on reply, and
 * a(...) with a Throwable built from the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.ui.game.Game;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$62 extends ApiResultCallback<Game> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$62(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult<Game> result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // A null exception message leaves the new Throwable's message null, and ac_() is not
        // reached on this path.
        emitter.a(new Throwable(e.getMessage()));
    }
}

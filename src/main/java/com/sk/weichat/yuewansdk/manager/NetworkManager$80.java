/*
 * Passes a Label ApiResult to the held ab object through a(result) followed by ac_(), and a
 * failure through a(...) as a Throwable with the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.Label;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$80 extends ApiResultCallback<Label> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$80(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult<Label> result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // A null message yields a Throwable whose getMessage() is null; no ac_() follows.
        emitter.a(new Throwable(e.getMessage()));
    }
}

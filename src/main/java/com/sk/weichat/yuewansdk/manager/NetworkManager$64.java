/*
 * Relays an SMSCheckCodeBean ApiResponse to the held ab object: success goes through a(response)
 * followed by ac_(), and failure through a(...) with a new Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.SMSCheckCodeBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$64 extends ApiResponseCallback<SMSCheckCodeBean> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * cls is handed unchanged to the ApiResponseCallback constructor before the two fields are
     * set.
     */
    NetworkManager$64(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<SMSCheckCodeBean> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
        // The Throwable is built without arguments, so the original exception's message is lost.
        emitter.a(new Throwable());
    }
}

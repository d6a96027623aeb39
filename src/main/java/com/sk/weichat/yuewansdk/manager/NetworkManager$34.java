/*
 * Forwards the outcome of a ChatBgBean ApiResultCallback to the ab in emitter: the ApiResult goes
 * to a followed by ac_, and an error goes to a as a Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.network.http.client.callback.ApiResultCallback;
import com.sk.thridsdk.network.http.client.result.ApiResult;
import com.sk.weichat.bean.ChatBgBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$34 extends ApiResultCallback<ChatBgBean> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * The Class argument goes straight to the base callback's constructor; manager and emitter are
     * kept in final fields.
     */
    NetworkManager$34(NetworkManager manager, Class clazz, ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResult<ChatBgBean> apiResponse) {
        this.emitter.a(apiResponse);
        this.emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        this.emitter.a(new Throwable(e.getMessage()));
    }
}

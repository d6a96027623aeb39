/*
 * Passes a DynamicCommentBean ApiResponse to the held ab object: on reply a(response) is followed
 * by ac_(), and on error a(...) gets a Throwable built from the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.circle.DynamicCommentBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$84 extends ApiResponseCallback<DynamicCommentBean> {
    final NetworkManager manager;
    final ab emitter;

    /**
     * cls is passed straight to the ApiResponseCallback constructor; emitter is the field both
     * callbacks report through.
     */
    NetworkManager$84(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<DynamicCommentBean> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
        emitter.a(new Throwable(exception.getMessage()));
    }
}

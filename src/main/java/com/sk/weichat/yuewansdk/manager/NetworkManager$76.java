/*
 * Relays an ApiResult typed for SearchUserAndRoomBean.RoomsBean to the held ab object: a(result)
 * then ac_() on reply, and a(...) with the exception's message on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.SearchUserAndRoomBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$76 extends ApiResultCallback<SearchUserAndRoomBean.RoomsBean> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$76(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // On failure ac_() is not called, and a null message leaves the Throwable's message null.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Sends a SearchUserAndRoomBean ApiResponse to the held ab object: on reply a(response) runs, then
 * ac_(); on error a(...) receives a Throwable built from the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.SearchUserAndRoomBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$77 extends ApiResponseCallback<SearchUserAndRoomBean> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$77(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<SearchUserAndRoomBean> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
    // Message text only: "timeout" becomes Throwable("timeout"), and the exception type and cause
    // do not travel further.
    emitter.a(new Throwable(exception.getMessage()));
    }
}

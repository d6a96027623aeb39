/*
 * Passes an ApplyInfoBean ApiResponse to the held ab object through a(response) and then ac_(),
 * and a failure through a(...) as a Throwable carrying the exception's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.ApplyInfoBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$6 extends ApiResponseCallback<ApplyInfoBean> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$6(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<ApplyInfoBean> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only the text survives: an exception with message "timeout" becomes
        // Throwable("timeout"), and a null message gives a null one.
        emitter.a(new Throwable(e.getMessage()));
    }
}

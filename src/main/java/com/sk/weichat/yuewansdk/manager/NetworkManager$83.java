/*
 * Forwards an OpenGroupInfoBean ApiResponse to the held ab object with a(response) and then ac_(),
 * or a Throwable from the exception's message via a(...) on failure.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResponseCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.OpenGroupInfoBean;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$83 extends ApiResponseCallback<OpenGroupInfoBean> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$83(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApiResponse<OpenGroupInfoBean> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception exception) {
       // A message "closed" gives Throwable("closed"), a null message gives a Throwable with none,
       // and ac_() is skipped either way.
       emitter.a(new Throwable(exception.getMessage()));
    }
}

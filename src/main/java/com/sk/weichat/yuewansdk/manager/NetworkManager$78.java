/*
 * Forwards a Contact ApiResult to the held ab object: a(result) followed by ac_() on reply, and a
 * Throwable made from the exception's message through a(...) on error.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.Contact;

import io.reactivex.ab;

import okhttp3.Call;

 class NetworkManager$78 extends ApiResultCallback<Contact> {
    final NetworkManager manager;
    final ab emitter;

    NetworkManager$78(NetworkManager networkManager, Class cls, ab emitter) {
        super(cls);
        manager = networkManager;
        this.emitter = emitter;
    }


    @Override
    public void onResponse(ApiResult<Contact> result) {
           emitter.a(result);
           emitter.ac_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only getMessage() is copied, so a null message stays null.
        emitter.a(new Throwable(e.getMessage()));
    }
}

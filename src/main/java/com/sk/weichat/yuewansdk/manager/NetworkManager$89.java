/*
 * Connects an ApiCallback<AddAttentionResult> request to its emitter. On success the whole
 * ApiResponse, not just the AddAttentionResult, goes to emitter.a, followed by emitter.ac_. On
 * failure emitter.a is called once.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResponse;
import com.sk.weichat.bean.AddAttentionResult;

import okhttp3.Call;

class NetworkManager$89 extends ApiCallback<AddAttentionResult> {

    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$89(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ApiResponse<AddAttentionResult> response) {
        emitter.a(response);
        emitter.ac_();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // Wrapping only the message drops the original exception type and its stack trace.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Relays an ApiResultCallback<MucRoomMember> request to its emitter. A success passes the
 * ApiResult wrapper to emitter.a, rather than the MucRoomMember alone, and then calls emitter.ac_.
 * A failure makes one emitter.a call.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.http.okhttp.client.callback.ApiResultCallback;
import com.sk.thridsdk.http.okhttp.client.result.ApiResult;
import com.sk.weichat.bean.message.MucRoomMember;

import okhttp3.Call;

class NetworkManager$88 extends ApiResultCallback<MucRoomMember> {

    final NetworkManager manager;
    final io.reactivex.ab emitter;

    NetworkManager$88(NetworkManager manager, Class clazz, io.reactivex.ab emitter) {
        super(clazz);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ApiResult<MucRoomMember> result) {
        emitter.a(result);
        emitter.ac_();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // The exception is reduced to its message, so callers downstream cannot check its type or
        // stack trace.
        emitter.a(new Throwable(e.getMessage()));
    }
}

/*
 * Bridges a ResponseCallback for LoginRegisterResult to the given emitter; success emits the whole
 * ApiResponse, so the LoginRegisterResult stays inside the wrapper.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.LoginRegisterResult;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$24 extends ResponseCallback<LoginRegisterResult> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$24(NetworkManager manager, Class<LoginRegisterResult> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<LoginRegisterResult> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Failure emits a new Throwable holding e's message but not e as cause, so its type and
      // stack trace are dropped; ac_ is not called.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

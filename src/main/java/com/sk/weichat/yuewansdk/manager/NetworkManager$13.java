/*
 * Bridges a ResponseCallback for LoginRegisterResult to the given emitter, which receives the full
 * ApiResponse on success rather than the bare result object.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.LoginRegisterResult;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$13 extends ResponseCallback<LoginRegisterResult> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$13(NetworkManager manager, Class<LoginRegisterResult> type, ab emitter) {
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
      // Failures reach the emitter as a plain Throwable holding only e's message; the exception
      // type, stack trace and Call are dropped, and ac_ is not called.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

/*
 * Bridges a ResponseCallback typed Void to the given emitter; the ApiResponse wrapper is the only
 * value emitted on success.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$19 extends ResponseCallback<Void> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$19(NetworkManager manager, Class<Void> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<Void> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // The Throwable is created without e, so its message, class and stack trace are lost, and
      // ac_ is not called.
      this.emitter.a(new Throwable());
   }
}

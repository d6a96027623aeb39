/*
 * Bridges a Void-typed ResponseCallback to the given emitter, emitting the ApiResponse on success
 * and a bare Throwable on failure.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$14 extends ResponseCallback<Void> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$14(NetworkManager manager, Class<Void> type, ab emitter) {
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
      // The Throwable has no message and no cause, so nothing about e or the Call reaches the
      // emitter; ac_ is not called.
      this.emitter.a(new Throwable());
   }
}

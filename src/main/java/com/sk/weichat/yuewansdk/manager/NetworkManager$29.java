/*
 * Bridges a Void ResponseCallback to the given emitter, forwarding the ApiResponse and then
 * calling ac_ in onResponse.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$29 extends ResponseCallback<Void> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$29(NetworkManager manager, Class<Void> type, ab emitter) {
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
      // Failure emits a Throwable made without e, so its message, class and stack trace never
      // reach the emitter.
      this.emitter.a(new Throwable());
   }
}

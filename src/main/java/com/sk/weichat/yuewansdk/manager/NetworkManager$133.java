/*
 * Bridges a ResponseCallback for String to the given emitter, which receives the whole ApiResponse
 * on success, not just the String payload.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$133 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$133(NetworkManager manager, Class<String> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<String> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // e is wrapped by message only, not as cause; a null message gives a Throwable whose message
      // is also null.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

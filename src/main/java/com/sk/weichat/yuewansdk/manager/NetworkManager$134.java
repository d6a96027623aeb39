/*
 * Bridges a String-typed ResponseCallback to the given emitter; onResponse forwards the
 * ApiResponse unchanged and then calls ac_.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$134 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$134(NetworkManager manager, Class<String> type, ab emitter) {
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
      // Failure forwards a fresh Throwable with e's message only, dropping e's type and stack
      // trace, and does not follow up with ac_.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

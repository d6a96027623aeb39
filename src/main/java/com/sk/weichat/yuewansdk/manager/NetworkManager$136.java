/*
 * Bridges a String-typed ResponseCallback to the given emitter, so the ApiResponse arrives as the
 * emitted value and a failure becomes a new Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$136 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$136(NetworkManager manager, Class<String> type, ab emitter) {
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
      // Only e.getMessage() survives the wrap; no ac_ call follows on this path.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

/*
 * Bridges a Void ResponseCallback to the given emitter, forwarding the ApiResponse unchanged on
 * success and following it with ac_.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$22 extends ResponseCallback<Void> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$22(NetworkManager manager, Class<Void> type, ab emitter) {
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
      // Failure emits a Throwable with a null message and no cause, so none of e's detail reaches
      // the emitter.
      this.emitter.a(new Throwable());
   }
}

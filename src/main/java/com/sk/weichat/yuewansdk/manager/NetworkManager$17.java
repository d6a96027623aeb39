/*
 * Bridges a String-typed ResponseCallback to the given emitter; success emits the ApiResponse and
 * calls ac_, failure emits a Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$17 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$17(NetworkManager manager, Class<String> type, ab emitter) {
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
      // The emitted Throwable is empty: e's message, type and stack trace are all dropped, and ac_
      // does not follow.
      this.emitter.a(new Throwable());
   }
}

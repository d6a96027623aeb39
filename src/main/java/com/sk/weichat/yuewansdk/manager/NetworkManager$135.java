/*
 * Bridges a ResponseCallback for String to the given emitter, passing the ApiResponse wrapper on
 * success and a message-only Throwable on failure.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$135 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$135(NetworkManager manager, Class<String> type, ab emitter) {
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
      // The Call argument is not used here, and e is not attached as the Throwable's cause, so ac_
      // is never reached on this path.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

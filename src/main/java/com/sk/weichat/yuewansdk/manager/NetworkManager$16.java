/*
 * Bridges a String-typed ResponseCallback to the given emitter, emitting the ApiResponse on
 * success and, on failure, logging e's message before emitting a Throwable.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.util.LogUtils;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$16 extends ResponseCallback<String> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$16(NetworkManager manager, Class<String> type, ab emitter) {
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
      // The log call runs before the emit, so the message is recorded even though the Throwable
      // below keeps only the message, not e itself.
      LogUtils.error("dev", "e:" + e.getMessage());
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

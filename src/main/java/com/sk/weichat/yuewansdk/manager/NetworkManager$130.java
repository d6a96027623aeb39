/*
 * Bridges a ResponseCallback for MucRoom to the given emitter, passing the whole ApiResponse
 * wrapper on success and a message-only Throwable on failure.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.message.MucRoom;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$130 extends ResponseCallback<MucRoom> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$130(NetworkManager manager, Class<MucRoom> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<MucRoom> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // e is not kept as the cause, so only its message is passed on; unlike onResponse, this path
      // never calls ac_.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

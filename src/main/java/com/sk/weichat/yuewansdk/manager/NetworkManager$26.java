/*
 * Bridges a ResponseCallback for MucRoom to the given emitter, which gets the whole ApiResponse on
 * success rather than the MucRoom alone.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.message.MucRoom;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$26 extends ResponseCallback<MucRoom> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$26(NetworkManager manager, Class<MucRoom> type, ab emitter) {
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
      // Errors reach the emitter as an empty Throwable: no message, no cause, and no ac_ call
      // afterwards.
      this.emitter.a(new Throwable());
   }
}

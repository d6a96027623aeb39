/*
 * Bridges a SimpleResultCallback for ChatMessage to the given emitter, handing over the unwrapped
 * ChatMessage on success and a new Throwable on failure.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.SimpleResultCallback;
import com.sk.thridsdk.net.http.client.result.ApiResult;
import com.sk.weichat.bean.message.ChatMessage;

import io.reactivex.ab;

class NetworkManager$127 extends SimpleResultCallback<ChatMessage> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$127(NetworkManager manager, Class<ChatMessage> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResult<ChatMessage> result) {
      // emit the result's data, then complete the stream
      this.emitter.a(result.getData());
      this.emitter.ac_();
   }

   @Override
   public void onError(Exception e) {
      // Only the message text is kept; the original exception is not attached as the cause, and
      // ac_ is not called here.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

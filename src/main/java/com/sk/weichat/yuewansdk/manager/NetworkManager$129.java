/*
 * Bridges a SimpleResultCallback for ChatMessage to the given emitter; on success the emitter gets
 * result.getData(), not the ApiResult wrapper.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.SimpleResultCallback;
import com.sk.thridsdk.net.http.client.result.ApiResult;
import com.sk.weichat.bean.message.ChatMessage;

import io.reactivex.ab;

class NetworkManager$129 extends SimpleResultCallback<ChatMessage> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$129(NetworkManager manager, Class<ChatMessage> type, ab emitter) {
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
      // The new Throwable carries e's message but not e itself, so its type and stack trace are
      // lost; this path skips ac_.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

/*
 * Bridges a ResponseCallback for GameFightBean to the given emitter, handing over the whole
 * ApiResponse wrapper on success, so the GameFightBean stays inside it.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.GameFightBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$128 extends ResponseCallback<GameFightBean> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$128(NetworkManager manager, Class<GameFightBean> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<GameFightBean> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Only the message text is kept, without the original exception as cause; the Call argument
      // is not used and ac_ is not called.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

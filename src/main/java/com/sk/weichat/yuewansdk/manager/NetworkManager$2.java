/*
 * Bridges a ResultCallback for GameFightBean to the given emitter, which receives the full
 * ApiResult on success, not the GameFightBean alone.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResultCallback;
import com.sk.thridsdk.net.http.client.result.ApiResult;
import com.sk.weichat.bean.GameFightBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$2 extends ResultCallback<GameFightBean> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$2(NetworkManager manager, Class<GameFightBean> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResult<GameFightBean> result) {
      // emit the result, then complete the stream
      this.emitter.a(result);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Only e's message is copied into the new Throwable; e is not its cause, and this path does
      // not call ac_.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

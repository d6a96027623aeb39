/*
 * Bridges a ResponseCallback for InviteInfoBean to the given emitter, which gets the full
 * ApiResponse on success, so the InviteInfoBean must be read out of the wrapper.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.InviteInfoBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$137 extends ResponseCallback<InviteInfoBean> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$137(NetworkManager manager, Class<InviteInfoBean> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResponse<InviteInfoBean> response) {
      // emit the response, then complete the stream
      this.emitter.a(response);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Only e's message is carried; e itself, its type and the Call are not passed on, and ac_ is
      // skipped.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

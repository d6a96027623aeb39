/*
 * Bridges an InviteInfoBean ResponseCallback to the given emitter: success emits the ApiResponse
 * wrapper then calls ac_, failure emits one Throwable built from e's message.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResponseCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.weichat.bean.InviteInfoBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$138 extends ResponseCallback<InviteInfoBean> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$138(NetworkManager manager, Class<InviteInfoBean> type, ab emitter) {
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
      // e is not set as the cause, so its stack trace and exception class do not reach whoever
      // handles the error.
      this.emitter.a(new Throwable(e.getMessage()));
   }
}

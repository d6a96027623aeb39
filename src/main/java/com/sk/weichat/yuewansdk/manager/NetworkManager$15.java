/*
 * Bridges a ResultCallback for MucFileBean to the given emitter, which receives the whole
 * ApiResult on success rather than its data.
 */
package com.sk.weichat.yuewansdk.manager;

import com.sk.thridsdk.net.http.client.callback.ResultCallback;
import com.sk.thridsdk.net.http.client.result.ApiResult;
import com.sk.weichat.ui.mucfile.bean.MucFileBean;

import io.reactivex.ab;

import okhttp3.Call;

class NetworkManager$15 extends ResultCallback<MucFileBean> {
   final ab emitter;
   final NetworkManager manager;

   NetworkManager$15(NetworkManager manager, Class<MucFileBean> type, ab emitter) {
      super(type);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ApiResult<MucFileBean> result) {
      // emit the result, then complete the stream
      this.emitter.a(result);
      this.emitter.ac_();
   }

   @Override
   public void onError(Call call, Exception e) {
      // A new Throwable with no message or cause is emitted, so the failure's details in e are not
      // passed on; ac_ is not called.
      this.emitter.a(new Throwable());
   }
}

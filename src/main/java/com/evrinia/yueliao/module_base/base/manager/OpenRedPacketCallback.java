/*
 * Passes the result of opening a red packet to an RxJava stream. onResponse emits the
 * OpenRedpacketBean's ObjectResult wrapper and then completes, while onError converts the
 * exception into a message-only Throwable.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class OpenRedPacketCallback extends BaseCallback<OpenRedpacketBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   OpenRedPacketCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<OpenRedpacketBean> result) {
      // Subscribers receive the wrapper, not the bean, and must unwrap it themselves.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

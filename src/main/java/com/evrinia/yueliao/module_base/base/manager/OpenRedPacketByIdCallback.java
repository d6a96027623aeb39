/*
 * Turns a red-packet detail response into RxJava signals on a supplied emitter: a response becomes
 * one ObjectResult item plus completion, and a failure becomes an error that holds the original
 * message only.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The wrapper and its RedpacketDetailBean go on together; onComplete is reached only after a response.
 */
class OpenRedPacketByIdCallback extends BaseCallback<RedpacketDetailBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   /**
    * The emitter passed here is the only channel for results, so each instance serves one
    * subscription.
    */
   OpenRedPacketByIdCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<RedpacketDetailBean> result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // If e.getMessage() is null, the error still fires but with a null message.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Bridges the received red-packet list request to an RxJava ObservableEmitter. A response emits
 * the ArrayResult and then ends the stream, and an error signals a fresh Throwable built from the
 * exception's message.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemReciveBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The list arrives inside ArrayResult and is passed on whole, followed by onComplete.
 */
class ReceiveRedPacketListCallback extends ListCallback<RedListItemReciveBean> {
   final PayManager manager;
   /**
    * Raw ObservableEmitter type, so onNext accepts the ArrayResult without a generic check.
    */
   final ObservableEmitter emitter;

   ReceiveRedPacketListCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemReciveBean> result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Only the message is copied; the exception's class and stack trace are not passed on to the
      // subscriber.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Sends the sent red-packet list response into an RxJava stream. The ArrayResult of
 * RedListItemSend items is emitted as a single item and the stream completes; a failure instead
 * raises an error with only the message.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemSend;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class RedPacketListCallback extends ListCallback<RedListItemSend> {
   final PayManager manager;
   final ObservableEmitter emitter;

   RedPacketListCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemSend> result) {
      // The whole list goes out as one item, not one onNext per element.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

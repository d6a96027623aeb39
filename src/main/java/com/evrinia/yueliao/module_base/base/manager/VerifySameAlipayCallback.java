/*
 * Relays the String response of an Alipay check to an RxJava emitter. On a response the
 * ObjectResult wrapper is emitted and the stream completed; on failure a message-only Throwable is
 * signalled instead.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class VerifySameAlipayCallback extends BaseCallback<String> {
   final PayManager manager;
   final ObservableEmitter emitter;

   VerifySameAlipayCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   /**
    * The String payload stays inside ObjectResult; the subscriber has to read it from the wrapper.
    */
   @Override
   public void onResponse(ObjectResult<String> result) {
      this.emitter.onNext(result);
      // onComplete is called only on the success path.
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // No item is emitted on this path, and the original exception type is lost.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Relays a String-typed HTTP result to an RxJava emitter; BaseCallback does the parsing and the
 * thread switch, and this class only emits.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class VerifyPayPasswordSmsCodeCallback extends BaseCallback<String> {
   final PayManager manager;
   final ObservableEmitter emitter;

   VerifyPayPasswordSmsCodeCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<String> result) {
      // The String payload is null when the response had no data field.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Relays the outcome of one HTTP call to an RxJava emitter after BaseCallback has parsed the body
 * and moved to the main thread.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The raw ObjectResult parameter drops the Void type argument; any payload is still expected to be
 * null.
 */
class SetIdentifyQuestionCallback extends BaseCallback<Void> {
   final PayManager manager;
   final ObservableEmitter emitter;

   SetIdentifyQuestionCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      // The one-argument base constructor leaves BaseCallback's own emitter null, so only this
      // class's emitter field receives events.
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

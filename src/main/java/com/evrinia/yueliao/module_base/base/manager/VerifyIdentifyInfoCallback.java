/*
 * Bridges one HTTP call to an RxJava emitter: BaseCallback parses the envelope, posts to the main
 * thread, and then calls these overrides.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The wrapper goes to the emitter first, then onComplete; the Void payload is always null.
 */
class VerifyIdentifyInfoCallback extends BaseCallback<Void> {
   final PayManager manager;
   final ObservableEmitter emitter;

   VerifyIdentifyInfoCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<Void> result) {
      // A result carrying 1030101, 1030102 or 104332 never gets here, because BaseCallback starts
      // a re-login instead.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The wrapper goes to the emitter first, then onComplete; the Void payload is always null.
 */
class PayManager$42 extends BaseCallback<Void> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$42(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<Void> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

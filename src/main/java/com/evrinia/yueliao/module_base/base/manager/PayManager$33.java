package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The emitter receives the whole ObjectResult wrapper, not only its String payload.
 */
class PayManager$33 extends BaseCallback<String> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$33(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<String> result) {
      this.val$emitter.onNext(result);
      // onComplete is called only on the success path.
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // The original exception's type and stack trace are lost; only its message is kept.
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The CodeBean wrapper is forwarded whole, and onComplete follows only after a response.
 */
class PayManager$44 extends BaseCallback<CodeBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$44(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<CodeBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

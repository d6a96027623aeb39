package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * Single QuestionBean variant; the list form of this type goes through ArrayResult and
 * ListCallback instead.
 */
class PayManager$40 extends BaseCallback<QuestionBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$40(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<QuestionBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

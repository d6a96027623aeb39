/*
 * Feeds a single QuestionBean response into an RxJava ObservableEmitter. onResponse emits the
 * whole ObjectResult wrapper and then completes, and onError passes on only the failure message.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class IdentifyQuestionCallback extends BaseCallback<QuestionBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   /**
    * clazz goes to the BaseCallback constructor; the emitter is the one the results below are
    * pushed into.
    */
   IdentifyQuestionCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<QuestionBean> result) {
      // onNext has to come before onComplete, because an RxJava emitter ignores items emitted
      // after completion.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Delivers a list response of QuestionBean items to an RxJava stream. The ArrayResult is emitted
 * as one item and the stream then completes, and errors are re-raised carrying only their message.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

class IdentifyQuestionListCallback extends ListCallback<QuestionBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   IdentifyQuestionListCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // A null message from e gives a Throwable with a null message.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * ArrayResult is used raw here, so the QuestionBean element type is not checked at this call.
 */
class PayManager$38 extends ListCallback<QuestionBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$38(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

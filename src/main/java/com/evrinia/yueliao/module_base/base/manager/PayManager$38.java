package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * ArrayResult is used raw here, so the QuestionBean element type is not checked at this call.
 */
class PayManager$38 extends ListCallback<QuestionBean> {
   final PayManager this$0;
   final ab val$emitter;

   PayManager$38(PayManager manager, Class clazz, ab emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult result) {
      this.val$emitter.a(result);
      this.val$emitter.E_();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.a(new Throwable(e.getMessage()));
   }
}

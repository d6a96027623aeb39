package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.TransferBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The TransferBean result is handed over wrapped, so wrapper fields travel with the payload.
 */
class PayManager$9 extends BaseCallback<TransferBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$9(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<TransferBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

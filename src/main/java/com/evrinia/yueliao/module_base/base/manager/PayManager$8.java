package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.BalanceBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The BalanceBean is forwarded inside its ObjectResult wrapper, and onComplete is called afterwards.
 */
class PayManager$8 extends BaseCallback<BalanceBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$8(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<BalanceBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemReciveBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The list arrives inside ArrayResult and is passed on whole, followed by onComplete.
 */
class PayManager$7 extends ListCallback<RedListItemReciveBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$7(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemReciveBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The OpenRedpacketBean wrapper is passed on whole, so status fields stay available alongside the
 * bean.
 */
class PayManager$4 extends BaseCallback<OpenRedpacketBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$4(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<OpenRedpacketBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The wrapper and its RedpacketDetailBean go on together; onComplete is reached only after a response.
 */
class PayManager$5 extends BaseCallback<RedpacketDetailBean> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$5(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<RedpacketDetailBean> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

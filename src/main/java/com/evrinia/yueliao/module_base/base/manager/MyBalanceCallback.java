/*
 * Routes a balance lookup response into an RxJava ObservableEmitter, so a subscriber receives
 * either the ObjectResult item followed by completion or an error. manager and emitter are fixed
 * at construction, and clazz goes to BaseCallback.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.BalanceBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The BalanceBean is forwarded inside its ObjectResult wrapper, and onComplete is called afterwards.
 */
class MyBalanceCallback extends BaseCallback<BalanceBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   MyBalanceCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<BalanceBean> result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // This path sends no item; the subscriber only sees a new Throwable holding e's message,
      // without its type or stack trace.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

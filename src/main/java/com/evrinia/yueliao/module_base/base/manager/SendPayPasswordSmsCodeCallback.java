/*
 * Relays a CodeBean response to an RxJava emitter; the clazz given to the constructor tells
 * BaseCallback what type to parse the data field into.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The CodeBean wrapper is forwarded whole, and onComplete follows only after a response.
 */
class SendPayPasswordSmsCodeCallback extends BaseCallback<CodeBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   SendPayPasswordSmsCodeCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<CodeBean> result) {
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      // Called on the main thread for transport failures, non-2xx statuses and parse errors alike;
      // each is reduced to its message.
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

/*
 * Relays a TransferBean response to an RxJava emitter; BaseCallback binds data to the given clazz
 * through JSON and leaves the payload null when data is absent.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.TransferBean;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The TransferBean result is handed over wrapped, so wrapper fields travel with the payload.
 */
class TransferAccountsCallback extends BaseCallback<TransferBean> {
   final PayManager manager;
   final ObservableEmitter emitter;

   TransferAccountsCallback(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.manager = manager;
      this.emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<TransferBean> result) {
      // A parse failure never reaches this method, because BaseCallback sends it to onError, so
      // onNext carries a wrapper whose resultCode and resultMsg were read from the body.
      this.emitter.onNext(result);
      this.emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.emitter.onError(new Throwable(e.getMessage()));
   }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * The OpenRedpacketBean wrapper is passed on whole, so status fields stay available alongside the
 * bean.
 */
class PayManager$4 extends BaseCallback<OpenRedpacketBean> {
   final PayManager this$0;
   final ab val$emitter;

   PayManager$4(PayManager manager, Class clazz, ab emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ObjectResult<OpenRedpacketBean> result) {
      this.val$emitter.a(result);
      this.val$emitter.E_();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.a(new Throwable(e.getMessage()));
   }
}

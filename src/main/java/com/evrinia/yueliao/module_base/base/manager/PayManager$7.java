package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemReciveBean;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * The list arrives inside ArrayResult and is passed on whole, followed by E_.
 */
class PayManager$7 extends ListCallback<RedListItemReciveBean> {
   final PayManager this$0;
   final ab val$emitter;

   PayManager$7(PayManager manager, Class clazz, ab emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemReciveBean> result) {
      this.val$emitter.a(result);
      this.val$emitter.E_();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.a(new Throwable(e.getMessage()));
   }
}

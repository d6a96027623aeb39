package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemSend;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * The emitter gets the ArrayResult wrapper of RedListItemSend, not a bare list.
 */
class PayManager$6 extends ListCallback<RedListItemSend> {
   final PayManager this$0;
   final ab val$emitter;

   PayManager$6(PayManager manager, Class clazz, ab emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemSend> result) {
      this.val$emitter.a(result);
      this.val$emitter.E_();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.a(new Throwable(e.getMessage()));
   }
}

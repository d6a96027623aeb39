package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemSend;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * The emitter gets the ArrayResult wrapper of RedListItemSend, not a bare list.
 */
class PayManager$6 extends ListCallback<RedListItemSend> {
   final PayManager this$0;
   final ObservableEmitter val$emitter;

   PayManager$6(PayManager manager, Class clazz, ObservableEmitter emitter) {
      super(clazz);
      this.this$0 = manager;
      this.val$emitter = emitter;
   }

   @Override
   public void onResponse(ArrayResult<RedListItemSend> result) {
      this.val$emitter.onNext(result);
      this.val$emitter.onComplete();
   }

   @Override
   public void onError(Call call, Exception e) {
      this.val$emitter.onError(new Throwable(e.getMessage()));
   }
}

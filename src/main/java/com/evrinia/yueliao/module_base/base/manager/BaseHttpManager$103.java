package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * Passes an HTTP result to the emitter. On success it hands over the result, then calls onComplete.
 */
class BaseHttpManager$103 extends BaseCallback<Void> {

    final BaseHttpManager this$0;
    final ObservableEmitter val$emitter;

    BaseHttpManager$103(BaseHttpManager manager, Class type, ObservableEmitter emitter) {
        super(type);
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<Void> resultBean) {
        this.val$emitter.onNext(resultBean);
        this.val$emitter.onComplete();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only the message survives; the original exception type and stack are dropped.
        this.val$emitter.onError(new Throwable(e.getMessage()));
    }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * Passes an HTTP result to the emitter. On success it hands over the result, then calls E_.
 */
class BaseHttpManager$103 extends BaseCallback<Void> {

    final BaseHttpManager this$0;
    final ab val$emitter;

    BaseHttpManager$103(BaseHttpManager manager, Class type, ab emitter) {
        super(type);
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<Void> resultBean) {
        this.val$emitter.a(resultBean);
        this.val$emitter.E_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only the message survives; the original exception type and stack are dropped.
        this.val$emitter.a(new Throwable(e.getMessage()));
    }
}

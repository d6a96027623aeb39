package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * Same bridge as the Void variant: the result goes to the emitter and then onComplete is called.
 */
class BaseHttpManager$17 extends BaseCallback<String> {

    final BaseHttpManager this$0;
    final ObservableEmitter val$emitter;

    BaseHttpManager$17(BaseHttpManager manager, Class type, ObservableEmitter emitter) {
        super(type);
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<String> resultBean) {
        this.val$emitter.onNext(resultBean);
        this.val$emitter.onComplete();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only the error message is kept; the exception type and stack are lost.
        this.val$emitter.onError(new Throwable(e.getMessage()));
    }
}

/*
 * Adapts an OkHttp BaseCallback with a String payload to an RxJava emitter; it is created with the
 * result type class and the emitter it feeds.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * Same bridge as the Void variant: the result goes to the emitter and then onComplete is called.
 */
class StringResultCallback extends BaseCallback<String> {

    final BaseHttpManager manager;
    final ObservableEmitter emitter;

    StringResultCallback(BaseHttpManager manager, Class type, ObservableEmitter emitter) {
        super(type);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<String> resultBean) {
        this.emitter.onNext(resultBean);
        this.emitter.onComplete();
    }

    @Override
    public void onError(Call call, Exception e) {
        this.emitter.onError(new Throwable(e.getMessage()));
    }
}

/*
 * Adapts an OkHttp BaseCallback for results with no payload to an RxJava emitter, which receives
 * the whole ObjectResult wrapper rather than its data.
 */
package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;

/**
 * Passes an HTTP result to the emitter. On success it hands over the result, then calls onComplete.
 */
class VoidResultCallback extends BaseCallback<Void> {

    final BaseHttpManager manager;
    final ObservableEmitter emitter;

    VoidResultCallback(BaseHttpManager manager, Class type, ObservableEmitter emitter) {
        super(type);
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<Void> resultBean) {
        this.emitter.onNext(resultBean);
        this.emitter.onComplete();
    }

    @Override
    public void onError(Call call, Exception e) {
        this.emitter.onError(new Throwable(e.getMessage()));
    }
}

package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

import io.reactivex.ab;

import okhttp3.Call;

/**
 * Same bridge as the Void variant: the result goes to the emitter and then E_ is called.
 */
class BaseHttpManager$17 extends BaseCallback<String> {

    final BaseHttpManager this$0;
    final ab val$emitter;

    BaseHttpManager$17(BaseHttpManager manager, Class type, ab emitter) {
        super(type);
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onResponse(ObjectResult<String> resultBean) {
        this.val$emitter.a(resultBean);
        this.val$emitter.E_();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Only the error message is kept; the exception type and stack are lost.
        this.val$emitter.a(new Throwable(e.getMessage()));
    }
}

package com.evrinia.yueliao.module_base.base.manager;

import io.reactivex.ab;

import java.io.File;

import top.zibin.luban.f;

/**
 * Callback for compressing multiple photos. Same forwarding as the single-photo callback, without
 * logging.
 */
class ChatManager$2 implements f {

    final ChatManager this$0;
    final ab val$emitter;

    ChatManager$2(ChatManager manager, ab emitter) {
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        this.val$emitter.a(file);
        this.val$emitter.E_();
    }

    @Override
    public void onError(Throwable throwable) {
        // Only the message survives; the original exception type is lost.
        this.val$emitter.a(new Throwable(throwable.getMessage()));
    }
}

package com.evrinia.yueliao.module_base.base.manager;

import io.reactivex.ObservableEmitter;

import java.io.File;

import top.zibin.luban.OnCompressListener;

/**
 * Callback for compressing multiple photos. Same forwarding as the single-photo callback, without
 * logging.
 */
class ChatManager$2 implements OnCompressListener {

    final ChatManager this$0;
    final ObservableEmitter val$emitter;

    ChatManager$2(ChatManager manager, ObservableEmitter emitter) {
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        this.val$emitter.onNext(file);
        this.val$emitter.onComplete();
    }

    @Override
    public void onError(Throwable throwable) {
        // Only the message survives; the original exception type is lost.
        this.val$emitter.onError(new Throwable(throwable.getMessage()));
    }
}

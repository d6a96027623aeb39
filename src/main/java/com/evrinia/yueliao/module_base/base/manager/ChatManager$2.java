package com.evrinia.yueliao.module_base.base.manager;

import io.reactivex.ObservableEmitter;

import java.io.File;

import top.zibin.luban.OnCompressListener;

/**
 * Callback for compressing multiple photos. Forwards each compressed file like the single-photo
 * callback, without logging, and completes once all of them have arrived.
 */
class ChatManager$2 implements OnCompressListener {

    final ChatManager this$0;
    final ObservableEmitter val$emitter;
    final int val$size;
    private int count;

    ChatManager$2(ChatManager manager, ObservableEmitter emitter, int size) {
        this.this$0 = manager;
        this.val$emitter = emitter;
        this.val$size = size;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        this.val$emitter.onNext(file);
        if (++count == this.val$size) {
            this.val$emitter.onComplete();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Only the message survives; the original exception type is lost.
        this.val$emitter.onError(new Throwable(throwable.getMessage()));
    }
}

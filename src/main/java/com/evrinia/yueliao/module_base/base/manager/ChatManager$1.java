package com.evrinia.yueliao.module_base.base.manager;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import io.reactivex.ObservableEmitter;

import java.io.File;

import top.zibin.luban.OnCompressListener;

/**
 * Callback for compressing a single photo. It forwards the compressed file to the emitter.
 */
class ChatManager$1 implements OnCompressListener {

    final ChatManager this$0;
    final ObservableEmitter val$emitter;

    ChatManager$1(ChatManager manager, ObservableEmitter emitter) {
        this.this$0 = manager;
        this.val$emitter = emitter;
    }

    @Override
    public void onStart() {
        LogUtil.i("开始压缩");
    }

    @Override
    public void onSuccess(File file) {
        // Size uses integer division: 1536 bytes logs as 1KB.
        LogUtil.i("压缩成功，压缩后图片位置:" + file.getPath() + "压缩后图片大小:" + file.length() / 1024L + "KB");
        this.val$emitter.onNext(file);
        this.val$emitter.onComplete();
    }

    @Override
    public void onError(Throwable throwable) {
        LogUtil.i("压缩失败,原图上传");
        this.val$emitter.onError(new Throwable(throwable.getMessage()));
    }
}

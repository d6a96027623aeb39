/*
 * Process-wide helper that cancels any recording RecordManager is running, so what was recorded is
 * discarded instead of sent.
 */
package com.evrinia.yueliao.module_im.chat.util;

import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;

/**
 * 聊天中的录音：离开或清理聊天时放弃正在进行的录音
 */
public class ChatRecordHelper {

    /**
     * The holder class creates the instance the first time instance() is called, and class
     * initialization makes that happen once.
     */
    private static class SingleHolder {
        static final ChatRecordHelper instance = new ChatRecordHelper();
    }

    public static ChatRecordHelper instance() {
        return SingleHolder.instance;
    }

    private ChatRecordHelper() {
    }

    /**
     * 正在录音时取消录音，录下的内容不发送
     */
    public void reset() {
        RecordManager recordManager = RecordManager.getInstance();
        if (recordManager.isRunning()) {
            recordManager.cancel();
        }
    }
}

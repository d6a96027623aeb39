package com.evrinia.yueliao.module_im.chat.chatHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递不便放进Intent的数据：放入后由下一个界面取出，取出即移除
 */
public class DataHolder {
    private final Map<String, Object> mData = new HashMap<>();

    private static class SingleHolder {
        static final DataHolder instance = new DataHolder();
    }

    public static DataHolder getInstance() {
        return SingleHolder.instance;
    }

    private DataHolder() {
    }

    public synchronized void setData(String key, Object data) {
        mData.put(key, data);
    }

    /**
     * Hands the value over once: it is removed as it is read, so a later screen opened without a
     * new setData gets null.
     */
    public synchronized Object getData(String key) {
        return mData.remove(key);
    }
}

/*
 * Adds a fixed okhttp prefix to network log lines and passes them to LogUtil at info level.
 */
package com.evrinia.yueliao.module_base.base.okhttp.logger;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

/**
 * 网络层的日志（带 okhttp 前缀，交给 LogUtil 输出）
 */
public class Logutil {
    private static final String PREFIX = "okhttp==";

    private Logutil() {
    }

    public static void i(String msg) {
        LogUtil.i(PREFIX + msg);
    }
}

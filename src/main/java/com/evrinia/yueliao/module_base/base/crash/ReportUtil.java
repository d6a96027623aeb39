/*
 * Keeps key/value pairs added once and appends them to every later report. Each report is written
 * as one error log line, together with the optional Throwable.
 */
package com.evrinia.yueliao.module_base.base.crash;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 异常上报：记录异常说明与附带的用户数据（如配置地址），输出到日志
 */
public class ReportUtil {
    /**
     * A LinkedHashMap, so pairs print in the order first added; putting an existing key again
     * replaces its value but keeps its position.
     */
    private static final Map<String, String> sUserData = new LinkedHashMap<>();

    private ReportUtil() {
    }

    /**
     * 附带在之后每次上报里的数据
     */
    public static synchronized void putUserData(String key, String value) {
        sUserData.put(key, value);
    }

    public static void post(String message) {
        post(message, null);
    }

    public static synchronized void post(String message, Throwable throwable) {
        // Synchronized on the class, like putUserData, so the map cannot change while its toString
        // builds the line.
        LogUtil.e("ReportUtil===" + message + " " + sUserData, throwable);
    }

    /**
     * 不应到达的代码被执行了
     */
    public static void unreachable() {
        unreachable(new IllegalStateException("unreachable"));
    }

    public static void unreachable(Throwable throwable) {
        post("unreachable", throwable);
    }
}

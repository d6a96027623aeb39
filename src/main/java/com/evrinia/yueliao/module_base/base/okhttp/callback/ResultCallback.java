/*
 * Contract for delivering a request's raw result or its error.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

public interface ResultCallback {
    void onSuccess(Object resultObj);

    /**
     * 错误回调
     *
     * @param errorEvent
     */
    void onFailure(Object errorEvent);
}

/*
 * Callback variant that adds onProgress, which reports an integer progress value.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

public interface ResultFileCallback extends ResultCallback {
    void onProgress(int total);
}

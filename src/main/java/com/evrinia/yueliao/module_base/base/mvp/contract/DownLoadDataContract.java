/*
 * Callbacks DownLoadDataPresenter sends for start, progress, and final success or failure.
 */
package com.evrinia.yueliao.module_base.base.mvp.contract;

public interface DownLoadDataContract {

    void onProgressBarLoad(int progress);
    void onDownLoadSuccess();
    void onDownLoadFailed();
    void onDownLoading();

}

package com.evrinia.yueliao.module_base.base.view.define;

/**
 * What every MVP view can be asked to show while a request runs.
 */
public interface BaseView {
    void showProgress(String msg);

    void hideProgress();
}

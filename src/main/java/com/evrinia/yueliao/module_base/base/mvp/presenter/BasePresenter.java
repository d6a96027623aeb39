/*
 * Minimal presenter lifecycle interface with start and stop hooks and no state.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

public interface BasePresenter {
    void start();
    void stop();
}

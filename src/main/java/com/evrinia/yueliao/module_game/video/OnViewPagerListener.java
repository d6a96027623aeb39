/*
 * Callbacks for a paged list: setup finished, a page released with its direction and position, and
 * a page selected.
 */
package com.evrinia.yueliao.module_game.video;

public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放监听
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中监听
     * @param isBottom
     * 是否滑动到底部
     */
    void onPageSelected(int position, boolean isBottom);
}

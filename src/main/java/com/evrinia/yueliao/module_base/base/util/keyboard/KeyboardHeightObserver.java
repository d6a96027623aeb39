/*
 * Callback that receives the soft keyboard's new height and screen orientation.
 */
package com.evrinia.yueliao.module_base.base.util.keyboard;

public interface KeyboardHeightObserver {
    /**
     * 键盘高度变化
     */
    void onKeyboardHeightChanged(int height, int orientation);
}

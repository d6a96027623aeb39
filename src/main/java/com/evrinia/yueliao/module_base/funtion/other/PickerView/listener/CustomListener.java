/*
 * Callback that hands over a View so the caller can set up its own layout.
 */
package com.evrinia.yueliao.module_base.funtion.other.PickerView.listener;

import android.view.View;

public interface CustomListener {

    /**
     * 自定义布局
     * @param v
     */
    void customLayout(View v);

}

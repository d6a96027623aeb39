package com.evrinia.yueliao.module_base.funtion.other.PickerView.listener;

/**
 * Single dismissal callback whose argument is an untyped Object.
 */
public interface OnDismissListener {

    /**
     * Dialog dismiss
     *
     * @param o
     */
    void onDismiss(Object o);

}

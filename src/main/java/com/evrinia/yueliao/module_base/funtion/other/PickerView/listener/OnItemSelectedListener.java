/*
 * Callback that receives the index of a selected item.
 */
package com.evrinia.yueliao.module_base.funtion.other.PickerView.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

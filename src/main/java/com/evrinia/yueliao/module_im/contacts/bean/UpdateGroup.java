/*
 * Wraps one boolean, read and written through its accessors, marking whether to refresh.
 */
package com.evrinia.yueliao.module_im.contacts.bean;

public class UpdateGroup {
    private boolean isUpdate;//是否刷新

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}

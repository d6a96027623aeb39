package com.evrinia.yueliao.module_base.funtion.contact.bean;

/**
 * Tells the contact pickers that a user was picked (select true) or dropped.
 */
public class SelectContactsBean {

    private String userId;
    private boolean select;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}

/*
 * Plain data holder for one contact entry: a remark name, nickname, telephone and user id as
 * strings, friend and registration status as ints, and a boolean selection flag, each reached only
 * through its own getter and setter. No method checks or converts a value, so nulls and any int
 * pass through unchanged.
 */
package com.evrinia.yueliao.module_base.funtion.contact.bean;

public class NewContactsBean {

    private String    remarkName;//备注名
    private String    nickName;//昵称
    private int       isFriend;//是否为好友
    private String    telephone;//电话
    private String    userId;//id
    private int       isRegister;//是否注册

    /**
     * Selection flag kept apart from the contact data; it defaults to false and changes only
     * through setChecked.
     */
    private boolean isChecked;

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}

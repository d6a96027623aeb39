package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * Login state of the signed-in user: the access token, the status code of LoginHelper and whether
 * that status was checked with the server in this run.
 */
public class UserStatusBean {

    public String accessToken;
    private int userStatus;
    private boolean userStatusChecked;

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isUserStatusChecked() {
        return userStatusChecked;
    }

    public void setUserStatusChecked(boolean userStatusChecked) {
        this.userStatusChecked = userStatusChecked;
    }

}

package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * Whether the user already granted an app access: status 1 granted, 0 not yet.
 */
public class UserOauthBean {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

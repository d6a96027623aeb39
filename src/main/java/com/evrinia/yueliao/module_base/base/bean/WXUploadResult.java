/*
 * Holds the openid and nickname returned for the linked account; both stay null until set and
 * there is no other logic.
 */
package com.evrinia.yueliao.module_base.base.bean;

/**
 * 微信授权、绑定、提现的结果
 */
public class WXUploadResult {
    private String openid;
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

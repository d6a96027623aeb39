package com.evrinia.yueliao.module_base.funtion.dynamic;

/**
 * One like of a post in the like list: who liked it.
 */
public class PraiseBean {
    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}

package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * What the red packet dialog shows: the sender's id and name, the greeting words and the packet id.
 */
public class RedDialogBean {

    private String userId;
    private String userName;
    private String words;
    private String redId;

    public RedDialogBean(String userId, String userName, String words, String redId) {
        this.userId = userId;
        this.userName = userName;
        this.words = words;
        this.redId = redId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWords() {
        return words;
    }

    public String getRedId() {
        return redId;
    }
}

/*
 * Plain data holder for the extra fields of a red-packet-claimed notice: the sender, a status code
 * and two times, with getters and setters that do no checks. Both times are strings in seconds, so
 * callers must parse them and multiply by 1000 for millisecond APIs.
 */
package com.evrinia.yueliao.module_im.xmpp2.bean;

/**
 * 红包被领取通知(83)的other
 */
public class ReceiveRedpacketOtherBean {
    private String sendUserId;// 发红包的人
    private String sendUserName;
    private int status;// 2：红包已领完
    private String sendTime;// 发红包的时间（秒）
    private String endTime;// 领完的时间（秒）

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}

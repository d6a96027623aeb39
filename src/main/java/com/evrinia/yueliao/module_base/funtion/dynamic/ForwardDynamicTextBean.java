/*
 * Plain holder for the forwarding details of a repost: the forwarding time as a long, the
 * forwarder's text and user name, and the source user id. It carries the same four values as
 * DynamicBean.TransmitDynamicBean, but it is not Parcelable and its strings start as null rather
 * than empty.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

public class ForwardDynamicTextBean {

    private long forwardingTime;
    private String fromText;
    private String fromUserName;
    String fromUserId;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getForwardingTime() {
        return forwardingTime;
    }

    public void setForwardingTime(long forwardingTime) {
        this.forwardingTime = forwardingTime;
    }

    public String getFromText() {
        return fromText;
    }

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }
}

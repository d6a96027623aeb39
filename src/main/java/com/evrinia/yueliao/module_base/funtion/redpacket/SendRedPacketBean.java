/*
 * Plain data holder for three strings, messageId, orderInfo and redId, each read and written
 * through a getter and setter with no validation; every field stays null until its setter runs.
 */
package com.evrinia.yueliao.module_base.funtion.redpacket;

public class SendRedPacketBean {

    private String messageId;
    private String orderInfo;
    private String redId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }
}

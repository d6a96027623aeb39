package com.evrinia.yueliao.module_base.funtion.redpacket;

/**
 * The JSON held in a red packet refund notice: title, refunded money, reason, packet id, refund
 * time in seconds, where the packet was sent and the kind of refund.
 */
public class RedPacketNoticeInfoBean {

    private String title;
    private float money;
    private String reason;
    private String redId;
    private long refundTime;
    private String source;
    private String refundType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    public long getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(long refundTime) {
        this.refundTime = refundTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

}

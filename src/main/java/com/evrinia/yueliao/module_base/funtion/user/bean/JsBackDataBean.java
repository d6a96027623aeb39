/*
 * Mutable carrier of nine independent string fields, each exposed through a plain getter and
 * setter with no validation or defaults, so any field not set reads as null.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

public class JsBackDataBean {

    private String reasons;

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }



    /**
     * Separate from reasons; setting one never changes the other, so callers must fill whichever
     * field they read.
     */
    private String reason;
    private String whoUserId;
    private String reportType;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    private String toUserId;
    /**
     * Stored as given; no URL parsing or format check happens here.
     */
    private String webUrl;
    private String msgId;
    /**
     * The underscore in this name is kept in its accessor names, getAccess_token and
     * setAccess_token.
     */
    private String access_token;
    private String roomId;

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }



    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getWhoUserId() {
        return whoUserId;
    }

    public void setWhoUserId(String whoUserId) {
        this.whoUserId = whoUserId;
    }

    /**
     * Returns reason only; reasons is read through getReasons.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}

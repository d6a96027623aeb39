/*
 * Plain data holder for a chat-record timeout, kept both as a long and as a separate string; the
 * two fields are set independently, so nothing keeps them in step.
 */
package com.evrinia.yueliao.module_base.funtion.message;

/**
 * 聊天记录超时设置
 */
public class ChatRecordBean {
    private long chatRecordTimeOut;//超时时间
    private String chatRecordTimeOutStr;//字符串时间
 
    public long getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }
 
    public void setChatRecordTimeOut(long chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }
 
    public String getChatRecordTimeOutStr() {
        return chatRecordTimeOutStr;
    }
 
    public void setChatRecordTimeOutStr(String chatRecordTimeOutStr) {
        this.chatRecordTimeOutStr = chatRecordTimeOutStr;
    }
}

package com.evrinia.yueliao.module_base.funtion.message.bean;

/**
 * One roamed chat record: the server message id and the message JSON, with its quotes escaped
 * as &quot;.
 */
public class ChatRecordBean {

    private String messageId;
    private String body;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}

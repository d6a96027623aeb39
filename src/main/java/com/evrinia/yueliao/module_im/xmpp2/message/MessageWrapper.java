/*
 * Wraps one outgoing Smack chat packet with the state that the sending side tracks for it: target
 * user, status, send count, resend and receipt flags, priority and an expiry time. As a Delayed,
 * it reports how long remains until expireTime and orders itself by that remaining time, so
 * wrappers that expire sooner come first. The message ID is copied from the packet's stanza id
 * once, at construction. Status changes are reported through the nested listener interface.
 */
package com.evrinia.yueliao.module_im.xmpp2.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;

/**
 * xmpp消息包的包装类
 */

@SuppressWarnings("NullableProblems")
public class MessageWrapper implements Delayed {

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_FAIED = 2;
    public static final int STATUS_SEND_SUCCESS = 3;

    private boolean isMultiChat = false;//是否是多人同时发送
    private boolean isNeedResend = true;//是否需要重发
    private int status = STATUS_NORMAL;//消息状态
    private boolean isNeedReceipt = false;//是否是需要回执的消息

    private String messageID;
    private int sendCount;//发送次数

    private String toUserId;//要发送到的userID
    private Message message;//消息包
    private long expireTime;//到期时间
    private long priority;


    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    /**
     * The message must be non-null, because its stanza id is read here to become messageID.
     */
    public MessageWrapper(String toUserId, Message message) {
        this.toUserId = toUserId;
        this.message = message;
        this.messageID = this.message.getStanzaId();
    }

    public boolean isNeedResend() {
        return isNeedResend;
    }

    public void setNeedResend(boolean needResend) {
        isNeedResend = needResend;
    }

    /**
     * Remaining time is expireTime minus the current clock in milliseconds, converted to the
     * requested unit. For example, expireTime = now + 3000 gives 3000 for MILLISECONDS and 3 for
     * SECONDS. The value is zero or negative once expireTime has passed.
     */
    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expireTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * A wrapper with less remaining delay sorts first: delays of 500 and 2000 give -1. Equal
     * delays give 0, as does any Delayed that is not a MessageWrapper.
     */
    @Override
    public int compareTo(Delayed o) {
        if (o == this) return 0;
        if (o instanceof MessageWrapper) {
            long f = this.getDelay(TimeUnit.MILLISECONDS);
            long s = o.getDelay(TimeUnit.MILLISECONDS);
            return f > s ? 1 : f == s ? 0 : -1;
        }
        return 0;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isMultiChat() {
        return isMultiChat;
    }

    public void setMultiChat(boolean multiChat) {
        isMultiChat = multiChat;
    }

    public boolean isNeedReceipt() {
        return isNeedReceipt;
    }

    public void setNeedReceipt(boolean needReceipt) {
        isNeedReceipt = needReceipt;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }


    public String getMessageID() {
        return messageID;
    }

    void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(@Status int status) {
        this.status = status;
    }

    public String getToUserId() {
        return toUserId;
    }


    public Message getMessage() {
        return message;
    }

    /**
     * Replacing the packet leaves messageID as it was.
     */
    public void setMessage(Message message) {
        this.message = message;
    }


    /**
     * Kept only in source, and allowed only on parameters; it declares no set of values.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    public interface MessageStatusChangeListener {
        /**
         * 消息状态改变监听回调
         *
         * @param message     状态改变的消息
         */
        void onMessageStatusChange(MessageWrapper message);

    }

}

/*
 * Wraps an outgoing Smack Message with its recipient, stanza id and delivery bookkeeping: send and
 * ack flags, a STATUS_* state, a retry count, a cancelled flag and a millisecond deadline.
 * Implementing Delayed lets a wrapper sit in a delay-based queue, where getDelay measures the time
 * left to the deadline and compareTo orders wrappers by that time, so the one expiring soonest
 * comes first.
 */
package com.sk.weichat.xmpp2.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;

public class MessageWrapper implements Delayed {
    private boolean sent = false;
    /**
     * Defaults to true: a new wrapper expects a receipt unless setNeedAck(false) is called.
     */
    private boolean needAck = true;
    /**
     * Every new wrapper starts in STATUS_SENDING.
     */
    private int state = STATUS_SENDING;
    private long deadline;      // 到期时间
    private int retryCount;     // 重试次数
    private String stanzaId;
    private String toUserId;
    private Message message;    //发出去的消息实体
    private long timestamp;
    private boolean cancelled = false;  //是否被删除

    @Override
    public int compareTo(Delayed delayed) {
        // Delegates to compareDelay so ordering stays consistent with getDelay.
        return compareDelay((Delayed) delayed);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // 消息监听器
    public interface MessageListener {
        void onMessage(MessageWrapper message);
    }

    /**
     * Package-private, so wrappers are built only inside this package. The stanza id is copied
     * from the message here, so a later setMessage leaves it unchanged unless setStanzaId is also
     * called.
     */
    MessageWrapper(String toUserId, Message msg) {
        this.toUserId = toUserId;
        this.message = msg;
        this.stanzaId = this.message.getStanzaId();
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }


    // 消息状态：
    /**
     * 0 没发出去
     * 1 发出去了
     * 2 发送失败
     * 3 接收端回复的收到回执
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RECEIVED = 3;

    /**
     * Source-only marker for parameters taking one of the STATUS_* values; setState carries it,
     * but nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    @interface Status {

    }


    @Override
    public long getDelay(TimeUnit unit) {
        // Time until deadline in the given unit, negative once it has passed. Example: deadline =
        // now + 5000 gives 5000 in MILLISECONDS.
        return unit.convert(this.deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Compares remaining milliseconds: with 3000 ms left here and 5000 ms on the other, it returns
     * -1 and places this wrapper first. Comparing with itself, or with a Delayed that is not a
     * MessageWrapper, returns 0.
     */
    public int compareDelay(Delayed other) {
        if (other == this) {
            return 0;
        }

        if (other instanceof MessageWrapper) {
            long delay = getDelay(TimeUnit.MILLISECONDS);
            long otherDelay = other.getDelay(TimeUnit.MILLISECONDS);
            return (delay > otherDelay) ? 1 : (delay == otherDelay) ? 0 : -1;
        }

        return 0;
    }


    public long getDeadline() {
        return deadline;
    }

    /**
     * Absolute epoch milliseconds, the same clock getDelay reads through System.currentTimeMillis.
     */
    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }


    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    String getStanzaId() {
        return stanzaId;
    }

    void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public int getState() {
        return this.state;
    }

    public void setState(@Status int state) {
        this.state = state;
    }

    String getToUserId() {
        return toUserId;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}

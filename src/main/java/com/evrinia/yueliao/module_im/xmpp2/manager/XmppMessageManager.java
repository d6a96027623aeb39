/*
 * Sends outgoing chat messages in priority order and tracks each one until it is confirmed,
 * resending it or reporting failure after a timeout. addChatMsg feeds a priority queue.
 * MessageHandler takes wrappers from it and sends them on the shared pool, then records each one
 * in an ID-keyed map of unconfirmed messages and in a delay queue set to expire 10 seconds later.
 * CheckReceiptThread handles expired entries, while server acks and onReceiptReceived remove
 * confirmed ones from the map. The queues and the map are static, so every instance shares them.
 */
package com.evrinia.yueliao.module_im.xmpp2.manager;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.xmpp2.message.MessageWrapper;
import com.tencent.mm.opensdk.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * xmpp消息管理
 */

public class XmppMessageManager implements StanzaListener, IncomingChatMessageListener, ReceiptReceivedListener {

    /**
     * 最长的重发时间,默认10s（消息超过这个时长无响应则重发或通知界面发送失败）
     */
    private static final int DEFAULT_CHECK_RECIEPT_TIME_OUT = 10;
    /**
     * 消息最大重发次数
     */
    private static final int DEFAULT_MAX_SEND_COUNT = 2;
    /**
     * 重发延迟时间
     */
    private static final int DEFAULT_RESEND_DELAY_TIME = 3;

    private XmppConnectionManager mXmppConnectionManager;

    /**
     * 需要回执的消息
     */
    private static DelayQueue<MessageWrapper> mRecieptCheckQueue = new DelayQueue<>();
    /**
     * 需要发送的对象
     */
    private static PriorityBlockingQueue<MessageWrapper> mChatMessageQueue = new PriorityBlockingQueue<>();

    /**
     * 服务器未回执的消息
     */
    private static ConcurrentHashMap<String, MessageWrapper> mUnRecieptMsgMap = new ConcurrentHashMap<>();
    /**
     * 处理发送消息的线程
     */
    private MessageHandler mMessageHandler;
    /**
     * 消息回执检查的线程
     */
    private CheckReceiptThread mCheckReceiptThread;
    /**
     * 获取到新消息的监听
     */
    private IncomingChatMessageListener mIncomingChatMessageListener;
    /**
     * 获取到新消息的监听
     */
    private StanzaListener mStanzaListener;
    /**
     * 服务端acknolegment的监听
     */
    private StanzaListener mAckListener;
    /**
     * 是否销毁
     */
    private boolean mDestroy = false;
    /**
     * 消息状态改变监听
     */
    private MessageWrapper.MessageStatusChangeListener mMessageStatusChangeListener;
    /**
     * 最大发送次数
     */
    private int mMaxSendCount = DEFAULT_MAX_SEND_COUNT;

    /**
     * Both worker threads start here and block on their queues until release sets mDestroy and
     * interrupts them. Listeners are only attached later, in startListen.
     */
    public XmppMessageManager(XmppConnectionManager xmppConnectionManager) {
        mXmppConnectionManager = xmppConnectionManager;
        mMessageHandler = new MessageHandler();
        mMessageHandler.start();
        mCheckReceiptThread = new CheckReceiptThread();
        mCheckReceiptThread.start();
    }

    /**
     * Does nothing when the connection manager has no delivery-receipt manager, so it must be
     * called after that manager exists. Receipt requests are added to outgoing messages, which
     * lets onReceiptReceived match wrappers by ID.
     */
    public void startListen() {
        DeliveryReceiptManager deliveryReceiptManager = mXmppConnectionManager.getDeliveryReceiptManager();
        if (deliveryReceiptManager == null) {
            return;
        }
        //设置默认的XEP-0184回执模式
        deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        //自动接收后，会在发送消息的时候会自动在stanza中添加一条XEP-0184
        deliveryReceiptManager.autoAddDeliveryReceiptRequests();
        //添加自动接收回执监听
        deliveryReceiptManager.addReceiptReceivedListener(this);

        mXmppConnectionManager.addAsyncStanzaListener(this, null);
        mXmppConnectionManager.addIncomingListener(this);

        /**
         * 发送消息后，服务端返回的acknolegment
         */
        mXmppConnectionManager.addStanzaAcknowledgedListener(mAckListener = new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                // Server acks settle only wrappers that need no recipient receipt. Wrappers that
                // need one stay in the map until onReceiptReceived or the timeout.
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    if (!TextUtils.isEmpty(message.getStanzaId())) {
                        MessageWrapper messageW = mUnRecieptMsgMap.get(message.getStanzaId());
                        if (messageW != null&&!messageW.isNeedReceipt()) {//因为该消息不需要接收方回执
                            {
                                //用服务器返回的消息内容更新消息
                                messageW.getMessage().setBody(message.getBody());
                            }

                            // Dropping the entry makes CheckReceiptThread skip this wrapper when
                            // its delay expires, so the wrapper is neither resent nor failed.
                            mUnRecieptMsgMap.remove(messageW.getMessageID());
                            //设置成功发送给服务器，告知界面更新
                            messageW.setStatus(3);
                            notifyMsgStatusChange(messageW);
                            LogUtil.i("msgID:" + messageW.getMessageID() + "  消息已送达服务器，将该消息移除   remove time :" + System.currentTimeMillis());
                        }
                    }
                }
            }
        });
    }

    /**
     * Message stanzas are passed on unchanged. For other stanzas only an error is examined: for a
     * non-tourist user, an AUTH error on the stanza with ID tigase-ping causes a disconnect
     * followed by a reconnect through XmppManager.
     */
    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        if (packet instanceof Message) {
            Message message = (Message) packet;
            LogUtil.i("收到一条新消息..." + message.getType() + message.getBody());
            if (mStanzaListener != null) {
                mStanzaListener.processStanza(packet);
            }
        } else {

            StanzaError error = packet.getError();

            if (error != null) {
                if (!UserInfoUtil.isTourist()) {
                    String type = error.getType().name();
                    String id = packet.getStanzaId();
                    Log.i("xmpp错误信息", " error:" + type + " id:" + id + " iqType" + packet.getExtension("type"));
                    //服务器返回类型为AUTH id tigase-ping
                    if ("AUTH".equals(type) && "tigase-ping".equals(id)) {
                        mXmppConnectionManager.disconnect();
                        XmppManager.getInstance().reconnect();
                        Log.i("xmpp错误信息", "xmpp重连");
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
        if (mIncomingChatMessageListener != null) {
            mIncomingChatMessageListener.newIncomingMessage(from, message, chat);
        }
    }

    public void setIncomingChatMessageListener(IncomingChatMessageListener incomingChatMessageListener) {
        mIncomingChatMessageListener = incomingChatMessageListener;
    }

    public void setStanzaListener(StanzaListener stanzaListener) {
        mStanzaListener = stanzaListener;
    }

    /**
     * The callback runs on whichever thread changed the status, which can be the handler, a pool
     * thread, the check thread or the ack listener's thread.
     */
    private void notifyMsgStatusChange(MessageWrapper wrapper) {
        if (mMessageStatusChangeListener != null) {
            mMessageStatusChangeListener.onMessageStatusChange(wrapper);
        }
    }

    /**
     * This thread is the only consumer of the send queue. Each wrapper is set to status 1 before
     * its send is handed to the pool, so several sends can be in flight at once.
     */
    private class MessageHandler extends Thread {
        @Override
        public void run() {
            while (!mDestroy) {
                final MessageWrapper msgW = popChatMessage();
                if (msgW != null) {
                    msgW.setStatus(1);
                    notifyMsgStatusChange(msgW);
                    final Message msg = msgW.getMessage();
                    XmppManager.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Group messages go out as a raw stanza, and private ones go through a
                            // chat for the target user ID. An exception sets status 2 and skips
                            // the timeout tracking.
                            try {
                                //如果是群聊
                                if (msgW.isMultiChat()) {
                                    LogUtil.i("发送消息群聊:" + msgW.getMessageID());
                                    mXmppConnectionManager.sendStanza(msg);
                                } else {
                                    String toUserId=msgW.getToUserId();
                                    LogUtil.i("发送消息私聊 toUserID:" + toUserId);
                                    org.jivesoftware.smack.chat2.Chat chat = mXmppConnectionManager.createChat(toUserId);
                                    chat.send(msg);
                                }
                                // The count rises only after a send call succeeds. With the
                                // default limit of 2, the first send gives 1, and the check sees 1
                                // < 2 and requeues. The second send gives 2, so the next timeout
                                // fails the message.
                                msgW.setSendCount(msgW.getSendCount() + 1);
                                mUnRecieptMsgMap.put(msgW.getMessageID(), msgW);

                                // The expiry is 10000 ms after the send returns; for example, a
                                // send finishing at t = 1000 expires at 11000. It is reset on
                                // every resend.
                                long expireTime = System.currentTimeMillis() + DEFAULT_CHECK_RECIEPT_TIME_OUT * 1000;
                                msgW.setExpireTime(expireTime);
                                //入队进行时间追踪
                                mRecieptCheckQueue.put(msgW);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msgW.setStatus(2);
                                notifyMsgStatusChange(msgW);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * A recipient's receipt settles the wrapper keyed by the receipt ID, whether or not it needed
     * one, and replaces the wrapper's message with the receipt stanza. Unknown IDs are ignored.
     */
    @Override
    public void onReceiptReceived(Jid from, Jid to, String receiptId, Stanza stanza) {
        LogUtil.i("收到服务端主动回执 onReceiptReceived:" + receiptId);
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            MessageWrapper messageW = mUnRecieptMsgMap.get(receiptId);
            if (messageW != null) {
                mUnRecieptMsgMap.remove(messageW.getMessageID());
                messageW.setMessage(message);
                messageW.setStatus(3);
                notifyMsgStatusChange(messageW);
            }
        }
    }

    /**
     * CheckReceiptThread also calls this to requeue resends. The queue is unbounded, so put does
     * not block.
     */
    public void addChatMsg(MessageWrapper messageWrapper) {
        try {
            mChatMessageQueue.put(messageWrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An interrupt is swallowed and yields null, which the handler treats as nothing to send.
     */
    private MessageWrapper popChatMessage() {
        MessageWrapper ret = null;
        try {
            ret = mChatMessageQueue.take();
        } catch (InterruptedException e) {
        }
        return ret;
    }

    /**
     * 消息状态监听
     */
    public void setMessageStatusChangeListener(MessageWrapper.MessageStatusChangeListener messageStatusChangeListener) {
        mMessageStatusChangeListener = messageStatusChangeListener;
    }

    /**
     * The limit is read at each timeout, so it also applies to messages already in flight. With a
     * value of 1 or less, a message is never resent.
     */
    public void setMaxSendCount(int maxSendCount) {
        mMaxSendCount = maxSendCount;
    }

    /**
     * A second call returns at once. Queued, unsent wrappers are set to status 2 on the pool, and
     * interrupting the threads unblocks their take calls so their loops see mDestroy. Wrappers
     * already sent and awaiting confirmation stay in the static map.
     */
    public void release() {
        if (mDestroy) {
            return;
        }
        LogUtil.i("xmppMessageManager release ");
        mDestroy = true;
        changeRemainMsgStatus(mChatMessageQueue);

        if (mAckListener != null) {
            mXmppConnectionManager.removeStanzaAcknowledgedListener(mAckListener);
        }
        mMessageHandler.interrupt();
        mCheckReceiptThread.interrupt();
    }

    /**
     * Drains the queue on a pool thread and sets each wrapper to status 2. An empty queue at the
     * start does nothing, and an interrupt ends the loop.
     */
    private void changeRemainMsgStatus(final BlockingQueue<MessageWrapper> queue) {
        XmppManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean isRun = queue.size() == 0;
                while (!isRun) {
                    try {
                        MessageWrapper msg = queue.take();
                        msg.setStatus(2);
                        notifyMsgStatusChange(msg);
                        isRun = queue.size() == 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isRun = true;
                    }
                }
            }
        });
    }

    /**
     * 消息回执检查的线程
     */
    private class CheckReceiptThread extends Thread {
        /**
         * take returns a wrapper only once it has expired. If its ID is gone from the map, a
         * confirmation already arrived. Otherwise the wrapper is requeued while it is under the
         * limit and still resendable, or else it is failed and removed from the map.
         */
        @Override
        public void run() {
            while (!mDestroy) {
                try {
                    MessageWrapper msg = mRecieptCheckQueue.take();
                    MessageWrapper unRecieptMsg = mUnRecieptMsgMap.get(msg.getMessageID());
                    if (unRecieptMsg != null) {//该消息还未收到回执
                        if (msg.getSendCount() < mMaxSendCount && msg.isNeedResend()) {
                            addChatMsg(msg);
                        } else {//超过次数或不需要重发 取消重发
                            msg.setStatus(2);
                            notifyMsgStatusChange(msg);
                            mUnRecieptMsgMap.remove(msg.getMessageID());
                        }
                    }
                } catch (InterruptedException e) {
                }

            }
        }
    }
}

/*
 * Turns outgoing group chat messages into XMPP groupchat stanzas and reacts to status changes of
 * sent group messages. A single instance, created through a holder class, registers itself with
 * XmppManager as the multi-chat message listener and as a status-change listener. Each send copies
 * the ChatMessage through a Gson round trip, gives it a packet id if it has none, escapes markup,
 * marks it as sent by self, may DES-encrypt the content, and wraps it for a room JID. Status
 * callbacks report send state to IMListenerManager and update ChatMessageDao.
 */
package com.evrinia.yueliao.module_im.xmpp2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.decode.DESUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_im.xmpp2.listener.XMuChatMessageListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.module_im.xmpp2.message.MessageWrapper;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.MessageEvent;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;

/**
 * 用于将群聊信息组装成Message,经MessageWrapper包装给Xmpp
 */
public class XMultiChatHelper implements MessageWrapper.MessageStatusChangeListener {
    /**
     * Read once at class load, then used to look up the current user and the XMPP config.
     */
    private static Context mContext = ModuleBase.getContext();
    Gson gson = new Gson();

    private XMultiChatHelper() {
        // The holder creates only one instance, so these registrations happen once.
        XmppManager.getInstance().setMultiChatMessageListener(new XMuChatMessageListener());
        XmppManager.getInstance().addMessageStatusChangeListener(this);
    }

    public static XMultiChatHelper getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 消息状态改变回调
     *
     * @param messageWrapper
     */
    @Override
    public void onMessageStatusChange(MessageWrapper messageWrapper) {
        // Only group chat wrappers are handled here; one-to-one wrappers are ignored.
        if (!messageWrapper.isMultiChat()) {
            return;
        }
        switch (messageWrapper.getStatus()) {
            case 2:
                // Status 2 is passed on as send state 2, keyed by self user id, room id and
                // message id.
                IMListenerManager.getInstance().notifyMessageSendStateChange(CoreManager.getSelf(mContext).getUserId(), messageWrapper.getToUserId(), messageWrapper.getMessageID(), 2);
                break;
            case 3:
                final ChatMessage msg;
                ChatMessage tempMsg = null;
                try {
                    String messStr = messageWrapper.getMessage().getBody();
                    // The body is the JSON written at send time; a parse failure is swallowed and
                    // leaves msg null.
                    tempMsg = gson.fromJson(messStr, ChatMessage.class);
                } catch (Exception e) {
                }
                msg = tempMsg;
                if (msg != null && msg.getType() == 26) {
                    LogUtil.i("xmpp收到一条消息已读回执" + System.currentTimeMillis());
                    //消息实时已读
                    final String packetId = msg.getContent();
                    XmppManager.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ChatMessageDao.getInstance().updateMessageRead(packetId, true);
                        }
                    });

                } else {// 发送成功回执
                    LogUtil.i("xmpp收到一条消息回执");
                    // Stores the echoed send time against the packet id, then reports send state 1
                    // and posts a MessageEvent keyed by room id.
                    ChatMessageDao.getInstance().updateTimeSend(msg.getPacketId(), msg.getTimeSend());
                    IMListenerManager.getInstance().notifyMessageSendStateChange(CoreManager.getSelf(mContext).getUserId(), messageWrapper.getToUserId(), messageWrapper.getMessageID(), 1);
                    EventBus.getDefault().post(new MessageEvent(messageWrapper.getToUserId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送群聊消息
     */
    public final void sendMultiChatMessage(ChatMessage msg) {
        String mucDomain = "@muc." + CoreManager.getConfig(mContext).XMPPDomain;
        String toJid = msg.getToUserId() + mucDomain;

        // 2、组装Message
        Message message = new Message();
        message.setType(Message.Type.groupchat);
        // The Gson round trip yields a separate object, so escaping, the send flag and encryption
        // leave the caller's message unchanged.
        msg = gson.fromJson(gson.toJson(msg), ChatMessage.class);// 复制一份进行处理
        // A random UUID with hyphens removed gives a 32-character id, reused as the stanza id so
        // status callbacks and the local DB can match it.
        if (TextUtils.isEmpty(msg.getPacketId()))
            msg.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // Escaping runs before encryption, so the ciphertext covers the escaped text.
        replace(msg);

        // 预发送
        msg.setMySend(true);

        // 内容加密
        encrypt(msg);
        message.setBody(gson.toJson(msg));// 放入Message
        message.setStanzaId(msg.getPacketId());// 设置Message的PacketId
        message.setTo(toJid);// 设置Message的接收对象
        // 3、封装Message,用于发送和跟踪
        MessageWrapper messageWrapper = new MessageWrapper(msg.getToUserId(), message);
        // A type 26 wrapper gets priority -1 and no resend, and is not passed to XmppManager here.
        if (msg.getType() == 26) {// 已读回执不发送，也不重发
            messageWrapper.setPriority(-1L);
            messageWrapper.setNeedResend(false);
        } else {
            // 4、最后发送Message
            XmppManager.getInstance().sendMultiChatMessage(messageWrapper);
        }
    }

    /**
     * Runs the same copy, escape, encrypt and wrap steps as sendMultiChatMessage for a message
     * carried in an event.
     */
    public final void EventSendGroupChatMessage(EventMessageObj.EventSendGroupChatMessage msg) {
        ChatMessage message = msg.getChatMessage();
        // 生成packetId，保证消息可以在本地根据packetId进行更新
        ChatMessage msg1 = gson.fromJson(gson.toJson(message), ChatMessage.class);// 复制一份进行处理
        if (TextUtils.isEmpty(msg1.getPacketId()))
            msg1.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        replace(msg1);

        // 预发送
        msg1.setMySend(true);

        // 内容加密
        encrypt(msg1);


        // 2、组装Message
        Message message2 = new Message();
        String mucDomain = "@muc." + CoreManager.getConfig(mContext).XMPPDomain;
        String toJid = msg1.getToUserId() + mucDomain;
        message2.setType(Message.Type.groupchat);
        message2.setBody(gson.toJson(msg1));// 放入Message
        message2.setStanzaId(msg1.getPacketId());// 设置Message的PacketId
        message2.setTo(toJid);// 设置Message的接收对象
        // 3、封装Message,用于发送和跟踪
        MessageWrapper messageWrapper = new MessageWrapper(msg1.getToUserId(), message2);
        if (msg1.getType() == 26) {// 已读回执不发送，也不重发
            messageWrapper.setPriority(-1L);
            messageWrapper.setNeedResend(false);
        } else {
            // 4、最后发送Message
            XmppManager.getInstance().sendMultiChatMessage(messageWrapper);
        }
    }

    /**
     * 逐条发送群聊消息
     *
     * @param msgList
     */
    public final void sendMultiChatMessageList(List<ChatMessage> msgList) {
        // Sent one at a time in list order; each message gets its own copy and packet id.
        for (int i = 0; i < msgList.size(); i++) {
            sendMultiChatMessage(msgList.get(i));
        }
    }

    private void encrypt(ChatMessage msg) {
        if (msg.getIsEncrypt() == 1) {// 需要加密
            try {
                // The key is the MD5 of timeSend followed by packetId as text, so the packet id
                // has to be set before this runs; both values are also serialized into the body.
                String key = Md5Util.toMD5(msg.getTimeSend() + msg.getPacketId());
                msg.setContent(DESUtil.encryptDES(msg.getContent(), key));
            } catch (Exception e) {// 加密失败
                // On failure the content stays plain and the flag is cleared, so the message goes
                // out unencrypted.
                msg.setIsEncrypt(0);
            }
        }
    }

    /**
     * 发消息时需要转义这些字符,否则内容中包含<a等会出现xml错误
     *
     * @param msg 需要转义的消息
     */
    private void replace(ChatMessage msg) {
        // "&" is replaced first so the "&" added by "&lt;" and "&gt;" is not escaped again: "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b".
        msg.setContent(msg.getContent().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        msg.setFromUserName(msg.getFromUserName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        msg.setRoomName(msg.getRoomName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        msg.setToUserName(msg.getToUserName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        if (msg.getExtra() != null) {
            // URLs only have "<" and ">" escaped, so any "&" in them is kept as is.
            msg.getExtra().setoUrl(replace(msg.getExtra().getoUrl()));
            msg.getExtra().settUrl(replace(msg.getExtra().gettUrl()));
            msg.getExtra().setmUrl(replace(msg.getExtra().getmUrl()));
        }
    }

    private String replace(String s) {
        return s.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    private static class SingleHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization creates the instance only once.
         */
        static XMultiChatHelper instance = new XMultiChatHelper();
    }
}

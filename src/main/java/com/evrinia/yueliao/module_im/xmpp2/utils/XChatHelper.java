/*
 * Turns app chat messages into Smack chat stanzas and hands them to XmppManager, then reacts to
 * the send status that XmppManager reports back. An outgoing ChatMessage is copied, given a packet
 * id if it has none, entity-escaped and optionally DES-encrypted. It is then serialized to JSON as
 * the body of a stanza whose id is that packet id, and wrapped in a MessageWrapper. The singleton
 * registers itself as the status listener when it is constructed. New-friend sends are stored in a
 * map keyed by stanza id, so the status callback can tell them apart from chat messages and notify
 * IMListenerManager accordingly.
 */
package com.evrinia.yueliao.module_im.xmpp2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.decode.DESUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_im.xmpp2.listener.XChatMessageListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.module_im.xmpp2.message.MessageWrapper;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.MessageEvent;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.packet.Message;

/**
 * 单聊消息发送及发送状态处理
 */
public class XChatHelper implements MessageWrapper.MessageStatusChangeListener {
    private static Context mContext = ModuleBase.getContext();
    Gson gson = new Gson();
    /**
     * Holds pending new-friend messages, keyed by stanza id. An entry is removed only when a
     * failed or success status arrives for that id.
     */
    private HashMap<String, NewFriendMessage> newFriendMessageHashMap = new HashMap<>();

    /**
     * The instance is built on the first getInstance call, and class initialisation runs that
     * constructor only once.
     */
    private static class SingleHolder {
        static XChatHelper instance = new XChatHelper();
    }

    public static XChatHelper getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Because the constructor wires up the listeners, status callbacks reach this class only after
     * the first getInstance call.
     */
    private XChatHelper() {
        XmppManager.getInstance().setChatMessageListener(new XChatMessageListener());
        XmppManager.getInstance().addMessageStatusChangeListener(this);

    }

    /**
     * 发送聊天消息
     *
     * @param message 消息体
     */
    public final void sendChatMessage(final ChatMessage message) {
        // The Gson round trip builds a new ChatMessage, so the escaping, encryption and flag
        // changes below leave the caller's object untouched.
        ChatMessage chatMessage = gson.fromJson(gson.toJson(message), ChatMessage.class);
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            // A UUID without its hyphens becomes a 32-character id. That id is also the stanza id,
            // and status callbacks are matched on it.
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        // Escaping runs before encryption, so any encrypted content is the escaped text. It also
        // runs after the packet id exists, which setEncrypt needs for its key.
        replace(chatMessage);
        chatMessage.setMySend(false);
        setEncrypt(chatMessage);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setBody(gson.toJson(chatMessage));
        msg.setStanzaId(chatMessage.getPacketId());
        MessageWrapper messageWrapper = new MessageWrapper(chatMessage.getToUserId(), msg);
        // Messages with msgType 11 are marked as needing a receipt.
        if (chatMessage.getMsgType() == 11) {
            messageWrapper.setNeedReceipt(true);
        }
        // Type 26 messages get priority -1 and resending turned off. Every other type is queued
        // through XmppManager.
        if (chatMessage.getType() == 26) {
            messageWrapper.setPriority(-1);
            messageWrapper.setNeedResend(false);
        } else {
            XmppManager.getInstance().sendChatMessage(messageWrapper);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param eventSendChatMessage 消息体
     */
    public final void sendMessageForEvent(final EventMessageObj.EventSendChatMessage eventSendChatMessage) {
        // Follows the same copy, id, escape, encrypt and wrap steps as sendChatMessage, taking the
        // message from the event.
        ChatMessage chatMessage = gson.fromJson(gson.toJson(eventSendChatMessage.getChatMessage()), ChatMessage.class);
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        replace(chatMessage);
        chatMessage.setMySend(false);
        setEncrypt(chatMessage);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setBody(gson.toJson(chatMessage));
        msg.setStanzaId(chatMessage.getPacketId());
        MessageWrapper messageWrapper = new MessageWrapper(chatMessage.getToUserId(), msg);
        if (chatMessage.getMsgType() == 11) {
            messageWrapper.setNeedReceipt(true);
        }
        if (chatMessage.getType() == 26) {
            messageWrapper.setPriority(-1);
            messageWrapper.setNeedResend(false);
        } else {
            XmppManager.getInstance().sendChatMessage(messageWrapper);
        }
    }

    /**
     * Messages to the user's own id are always marked unencrypted. Otherwise only messages flagged
     * 1 are encrypted. The key is the MD5 of timeSend concatenated with packetId, so timeSend
     * "100" with packetId "ab" hashes "100ab".
     */
    private void setEncrypt(ChatMessage chatMessage) {
        if (CoreManager.getSelf(mContext).getUserId().equals(chatMessage.getToUserId())) {
            chatMessage.setIsEncrypt(0);
        } else {
            if (chatMessage.getIsEncrypt() == 1) {
                //单聊要区分加密
                try {
                    String MD5key = Md5Util.toMD5(chatMessage.getTimeSend() + chatMessage.getPacketId());
                    chatMessage.setContent(DESUtil.encryptDES(chatMessage.getContent(), MD5key));
                } catch (Exception e) {
                    // If hashing or encryption throws, setContent is never reached, so the content
                    // stays plain and the flag is cleared to match it.
                    chatMessage.setIsEncrypt(0);
                }
            }
        }
    }

    /**
     * 发送新朋友消息
     */
    public final void sendNewFriendMessage(EventMessageObj.EventSendNewFriend eventSendNewFriend) {
        // No copy, escaping or encryption is done here: the body is the message's own JSON.
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setBody(eventSendNewFriend.message.toJsonString());
        msg.setStanzaId(eventSendNewFriend.message.getPacketId());
        MessageWrapper messageWrapper = new MessageWrapper(eventSendNewFriend.message.getToUserId(), msg);
        // The map entry is stored before sending, so a status callback for this stanza id can find
        // it.
        newFriendMessageHashMap.put(msg.getStanzaId(), eventSendNewFriend.message);
        XmppManager.getInstance().sendChatMessage(messageWrapper);
    }

    /**
     * 逐条发送聊天消息
     */
    public final void sendChatMessageList(List<ChatMessage> chatMessageList) {
        // Each message goes through sendChatMessage in list order, so each one gets its own copy
        // and packet id.
        for (int i = 0; i < chatMessageList.size(); i++) {
            sendChatMessage(chatMessageList.get(i));
        }
    }

    @Override
    public void onMessageStatusChange(MessageWrapper message) {
        // Wrappers marked multi-chat get no notification here.
        if (message.isMultiChat()) {
            return;
        }
        switch (message.getStatus()) {
            case MessageWrapper.STATUS_NORMAL:
                break;
            case MessageWrapper.STATUS_SENDING:
                break;
            case MessageWrapper.STATUS_FAIED:
                // A failed new-friend send is reported with state 2 and dropped from the map. Any
                // other message is reported by sender, target and message id with state 2.
                NewFriendMessage newFriendMessageFaild = newFriendMessageHashMap.get(message.getMessageID());
                if (newFriendMessageFaild != null) {
                    IMListenerManager.getInstance().notifyNewFriendSendStateChange(message.getToUserId(), newFriendMessageHashMap.get(message.getMessageID()), 2);
                    newFriendMessageHashMap.remove(message.getMessageID());
                } else {
                    IMListenerManager.getInstance().notifyMessageSendStateChange(CoreManager.getSelf(mContext).getUserId(), message.getToUserId(), message.getMessageID(), 2);
                }
                break;
            case MessageWrapper.STATUS_SEND_SUCCESS:
                NewFriendMessage newFriendMessage = newFriendMessageHashMap.get(message.getMessageID());
                if (newFriendMessage != null) {
                    IMListenerManager.getInstance().notifyNewFriendSendStateChange(message.getToUserId(), newFriendMessageHashMap.get(message.getMessageID()), 1);
                    newFriendMessageHashMap.remove(message.getMessageID());
                } else {
                    try {
                        // The body's HTML entities are unescaped before Gson parses it.
                        String json = StringEscapeUtils.unescapeHtml3(message.getMessage().getBody());
                        ChatMessage chatMessage = gson.fromJson(json, ChatMessage.class);
                        if (chatMessage != null) {
                            // For type 611 the callback logs, reports state 3 keyed on the sender
                            // id, broadcasts a change, and skips the generic success notice.
                            if (chatMessage.getType() == 611) {
                                LogUtil.i("打招呼消息超过限制");
                                IMListenerManager.getInstance().notifyMessageSendStateChange(CoreManager.getSelf(mContext).getUserId(), chatMessage.getFromUserId(), message.getMessageID(), 3);
                                AppBroadcast.broadcastMsgChangeState(ModuleBase.getContext());
                                return;
                            }
                            // For type 26 the content holds another message's id, which is marked
                            // read on XmppManager's thread pool. The usual success notice is
                            // skipped.
                            if (chatMessage.getType() == 26) {
                                String read_msg_id = chatMessage.getContent();
                                XmppManager.getInstance().getThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChatMessageDao.getInstance().updateMessageRead(read_msg_id, true);
                                    }
                                });
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("onMessageStatusChange STATUS_SEND_SUCCESS exception" + e.getMessage());
                    }
                    // A success that is not handled above is reported with state 1, and a
                    // MessageEvent carrying the target user id is posted.
                    IMListenerManager.getInstance().notifyMessageSendStateChange(CoreManager.getSelf(mContext).getUserId(), message.getToUserId(), message.getMessageID(), 1);
                    EventBus.getDefault().post(new MessageEvent(message.getToUserId()));
                }

                break;
        }
    }


    /**
     * The & is escaped first so the entities added afterwards are not escaped again: "a<b&c"
     * becomes "a&lt;b&amp;c". Content, both user names and room name must be non-null.
     */
    private void replace(ChatMessage message) {
        message.setContent(message.getContent().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        message.setFromUserName(message.getFromUserName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        message.setRoomName(message.getRoomName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        message.setToUserName(message.getToUserName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        // The three URLs escape only angle brackets, so any & they contain stays as it is. Each
        // URL must be non-null when extra is present.
        if (message.getExtra() != null) {
            message.getExtra().setoUrl(replace(message.getExtra().getoUrl()));
            message.getExtra().settUrl(replace(message.getExtra().gettUrl()));
            message.getExtra().setmUrl(replace(message.getExtra().getmUrl()));
        }
    }

    /**
     * The patterns contain no regex metacharacters, so replaceAll matches them literally.
     */
    private String replace(String xx) {
        return xx.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}

/*
 * Builds outgoing ChatMessage objects for forwarding, sharing and resending, runs the
 * friend-status checks that decide whether a private message may be sent, and turns friend and
 * group notices into display text. The getInstantMessage overloads and getMoreSelectSingleMessage
 * load a stored message by packet id, rewrite its sender, recipient, send time and packet id in
 * place, and move any stored MessageExtra onto the new packet id. The share builders fill in the
 * same sender fields on a passed or newly created message. Each check* method that rejects a
 * message marks it with state 3, saves it to the local chat table together with a tip row, and
 * returns false. All members are static and share no state; identity and records come from
 * CoreManager and the DAOs.
 */
package com.evrinia.yueliao.module_base.funtion.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.decode.DESUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;

import java.util.List;
import java.util.UUID;

/**
 * 发送消息工具类
 */
public class ChatMessageHelper {
    /**
     * 解密 DES
     *
     * @param message
     */
    public static void decryptDES(ChatMessage message) {
        // Only messages flagged with isEncrypt 1 are touched; any other value leaves the content
        // as it is.
        if (message.getIsEncrypt() == 1) {
            try {
                // The key is the MD5 of timeSend concatenated with packetId, so this must run
                // before either field is changed; the builders below replace both. If decryption
                // throws, the exception is only printed and the content stays encrypted.
                String key = Md5Util.toMD5(message.getTimeSend() + message.getPacketId());
                message.setContent(DESUtil.decryptDES(message.getContent(), key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理漫游中的一些特殊消息类型，转换为提示消息
     *
     * @param chatMessage
     */
    public static void handlerRoamingSpecialMessage(ChatMessage chatMessage) {
        // Only types 86 and 88 are rewritten, both into type 10 with localized text. Type 83 and
        // every other type pass through unchanged, which agrees with roamingMessageFilter, which
        // rejects 83.
        switch (chatMessage.getType()) {
            case 83:
                // 不处理
                break;
            case 86:
                chatMessage.setType(10);
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_red_back));
                break;
            case 88:
                // 转账收款
                chatMessage.setType(10);
                // The text depends on whether the current user sent the message: the sender sees
                // transfer_received_self and the other party sees transfer_received.
                if (TextUtils.equals(chatMessage.getFromUserId(), CoreManager.requireSelf(ModuleBase.getContext()).getUserId())) {
                    chatMessage.setContent(ModuleBase.getContext().getString(R.string.transfer_received_self));
                } else {
                    chatMessage.setContent(ModuleBase.getContext().getString(R.string.transfer_received));
                }
                break;
        }
    }

    /**
     * Reuses a stored message for resending into a session. The object loaded from the DAO is
     * edited in place and returned, and null is returned when no message has this id. Session type
     * 0 is handled as a private chat; every other type takes the group branch.
     */
    public static ChatMessage getInstantMessage(String id, Session session) {
        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(id);
        if (chatMessage == null) {
            return chatMessage;
        }
        chatMessage.setFromUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        if (session.getSessionType() == 0) {
            chatMessage.setGroup(false);
            chatMessage.setFromUserName(CoreManager.getSelf(ModuleBase.getContext()).getNickName());
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            // For a private chat, image, video and file types (2, 6 and 9) are pre-marked with
            // state 3 when the friend's replyStatus is 0. This is the same value
            // checkMessageInstantable assigns to messages it rejects.
            if (friend != null && friend.getReplyStatus() == 0
                    && (chatMessage.getType() == 2
                    || chatMessage.getType() == 6 || chatMessage.getType() == 9)) {
                chatMessage.setMessageState(3);
            }
        } else {
            // The group branch reads the group and the caller's RoomMember without null checks, so
            // both must already exist locally.
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            RoomMember member = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(),
                    CoreManager.getSelf(ModuleBase.getContext()).getUserId());

            // The sender name is chosen in this order: the member card name, then the room
            // nickname, then the account nickname.
            if (!TextUtils.isEmpty(member.getCardName())) {
                chatMessage.setFromUserName(member.getCardName());
            } else if (!TextUtils.isEmpty(group.getRoomMyNickName())) {
                chatMessage.setFromUserName(group.getRoomMyNickName());
            } else {
                chatMessage.setFromUserName(CoreManager.getSelf(ModuleBase.getContext()).getNickName());
            }
            chatMessage.setGroup(true);
        }
        chatMessage.setToUserId(session.getSessionId());
        chatMessage.setUpload(true);
        chatMessage.setMySend(true);
        chatMessage.setReSendCount(5);
        chatMessage.setSendRead(false);
        chatMessage.setReadPersons(0);
        // A type 84 message becomes type 1 with msg_shake text, but only in group sessions (type
        // 1); in a private session it keeps type 84.
        if (session.getSessionType() == 1 && chatMessage.getType() == 84) {
            // 抖一抖
            chatMessage.setType(1);
            chatMessage.setContent(ModuleBase.getContext().getString(R.string.msg_shake));
        }
        chatMessage.setIsEncrypt(0);

        // Session type 1 skips the friend lookup and gets isReadDel 0. Any other type copies the
        // friend's isReadDestroy, or 0 if no friend record exists.
        Friend readDelFriend = session.getSessionType() == 1 ? null : BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
        chatMessage.setIsReadDel(readDelFriend == null ? 0 : readDelFriend.getIsReadDestroy());
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        // A fresh 32-character packet id (a UUID with its dashes removed) stops the copy from
        // colliding with the stored original.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The extra is looked up by the original id, not the message's packet id, because that id
        // has just been replaced. It is then re-keyed to the new packet id so that it follows the
        // copy.
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(id);
        if (extra != null) {
            extra.set_packetId(chatMessage.getPacketId());
            chatMessage.setExtra(extra);
        }
        return chatMessage;
    }

    /**
     * Does the same for a known Group: the recipient is the group's jId and the message is always
     * marked as a group message. Type 84 is converted here unconditionally, and the read-delete
     * flag is left as loaded.
     */
    public static ChatMessage getInstantMessage(String id, Group group) {
        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(id);
        if (chatMessage == null) {
            return chatMessage;
        }
        chatMessage.setFromUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        // The member record is dereferenced directly, so the caller must have a RoomMember row for
        // this room.
        RoomMember member = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(),
                CoreManager.getSelf(ModuleBase.getContext()).getUserId());

        if (!TextUtils.isEmpty(member.getCardName())) {
            chatMessage.setFromUserName(member.getCardName());
        } else if (!TextUtils.isEmpty(group.getRoomMyNickName())) {
            chatMessage.setFromUserName(group.getRoomMyNickName());
        } else {
            chatMessage.setFromUserName(CoreManager.getSelf(ModuleBase.getContext()).getNickName());
        }
        chatMessage.setGroup(true);
        chatMessage.setToUserId(group.getjId());
        chatMessage.setUpload(true);
        chatMessage.setMySend(true);
        chatMessage.setReSendCount(5);
        chatMessage.setSendRead(false);
        chatMessage.setReadPersons(0);
        if (chatMessage.getType() == 84) {
            // 抖一抖
            chatMessage.setType(1);
            chatMessage.setContent(ModuleBase.getContext().getString(R.string.msg_shake));
        }
        chatMessage.setIsEncrypt(0);

        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(id);
        if (extra != null) {
            extra.set_packetId(chatMessage.getPacketId());
            chatMessage.setExtra(extra);
        }
        return chatMessage;
    }

    /**
     * Resend variant for a known Friend. It sets no group flag and no readPersons, and it takes
     * read-delete from the friend's isReadDestroy. A missing stored message yields null.
     */
    public static ChatMessage getInstantMessage(String id, Friend friend) {
        ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(id);
        if (chatMessage == null) {
            return null;
        }
        chatMessage.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        chatMessage.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        chatMessage.setToUserId(friend.getUserId());
        chatMessage.setUpload(true);
        chatMessage.setMySend(true);
        chatMessage.setReSendCount(5);
        chatMessage.setSendRead(false);
        chatMessage.setIsEncrypt(0);

        chatMessage.setIsReadDel(friend.getIsReadDestroy());
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(id);
        if (extra != null) {
            extra.set_packetId(chatMessage.getPacketId());
            chatMessage.setExtra(extra);
        }
        return chatMessage;
    }


    /**
     * Readies a game message supplied by the caller rather than loaded from the database, and
     * returns the same object. Unlike the resend builders, it carries over no MessageExtra.
     */
    public static ChatMessage getShareGameMessage(ChatMessage message, Friend friend) {
        if (message == null) {
            return null;
        }
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(friend.getUserId());
        message.setUpload(true);
        message.setMySend(true);
        message.setReSendCount(5);
        message.setSendRead(false);
        message.setIsEncrypt(0);

        message.setIsReadDel(friend.getIsReadDestroy());
        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        return message;
    }

    /**
     * Prepares a caller-built share message. It is marked not uploaded with state 1, and fromId is
     * set to the fixed value "youjob".
     */
    public static ChatMessage getShareMessage(ChatMessage message, Session session) {
        if (1 == session.getSessionType()) {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            // A chatRecordTimeOut of -1 or 0 means the message is kept forever. Any other value is
            // a day count converted to seconds: 7 gives 7 * 86400 = 604800, which is added to the
            // current time. Private sessions leave deleteTime untouched.
            if (group.getChatRecordTimeOut() == -1 || group.getChatRecordTimeOut() == 0) {
                // 永久保存，不自动销毁
                message.setDeleteTime(-1);
            } else {
                message.setDeleteTime(TimeUtil.sk_time_current_time() + group.getChatRecordTimeOut() * 24 * 60 * 60);
            }
        }
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setFromId("youjob");
        message.setMessageState(1);
        message.setUpload(false);
        message.setReSendCount(5);
        message.setToUserId(session.getSessionId());
        // For any non-group session the friend record is dereferenced directly, so it must exist.
        message.setIsReadDel(session.getSessionType() == 1 ? 0 : BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId()).getIsReadDestroy());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }

    /**
     * Creates a type 13 message that shares a DynamicBean. The whole bean is serialized with Gson
     * into objectId, and a text preview from getDynamicContent goes into content. A null bean
     * returns null before any lookup.
     */
    public static ChatMessage getShareDynamicMessage(DynamicBean dynamicBean, Session session) {
        if (dynamicBean == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        if (1 == session.getSessionType()) {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            // Uses the same retention rule as getShareMessage: -1 or 0 means keep forever,
            // otherwise the day count times 86400 is added to now.
            if (group.getChatRecordTimeOut() == -1 || group.getChatRecordTimeOut() == 0) {
                // 永久保存，不自动销毁
                message.setDeleteTime(-1);
            } else {
                message.setDeleteTime(TimeUtil.sk_time_current_time() + group.getChatRecordTimeOut() * 24 * 60 * 60);
            }
        }
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setFromId("youjob");
        message.setMessageState(1);
        message.setUpload(true);
        message.setIsEncrypt(0);
        message.setMySend(true);
        message.setToUserId(session.getSessionId());
        message.setIsReadDel(session.getSessionType() == 1 ? 0 : BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId()).getIsReadDestroy());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());

        message.setContent(getDynamicContent(dynamicBean));
        message.setType(13);
        message.setObjectId(new Gson().toJson(dynamicBean));
        return message;
    }


    /**
     * Friend variant of the dynamic share. It sets a resend count of 5 and the friend's
     * read-delete flag but not mySend, so that field keeps the ChatMessage default.
     */
    public static ChatMessage getShareDynamicMessage(DynamicBean dynamicBean, Friend friend) {
        if (dynamicBean == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setFromId("youjob");
        message.setMessageState(1);
        message.setUpload(true);
        message.setReSendCount(5);
        message.setIsEncrypt(0);
        message.setToUserId(friend.getUserId());
        message.setIsReadDel(friend.getIsReadDestroy());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        message.setTimeSend(TimeUtil.sk_time_current_time());

        message.setContent(getDynamicContent(dynamicBean));
        message.setType(13);
        message.setObjectId(new Gson().toJson(dynamicBean));
        return message;
    }

    /**
     * Group variant of the dynamic share. The sender name follows the card name, room nickname,
     * account nickname order, and the recipient is the group's jId. No deleteTime or read-delete
     * value is set.
     */
    public static ChatMessage getShareDynamicMessage(DynamicBean dynamicBean, Group group) {
        if (dynamicBean == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        RoomMember member = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(),
                CoreManager.getSelf(ModuleBase.getContext()).getUserId());

        if (!TextUtils.isEmpty(member.getCardName())) {
            message.setFromUserName(member.getCardName());
        } else if (!TextUtils.isEmpty(group.getRoomMyNickName())) {
            message.setFromUserName(group.getRoomMyNickName());
        } else {
            message.setFromUserName(CoreManager.getSelf(ModuleBase.getContext()).getNickName());
        }
        message.setGroup(true);
        message.setToUserId(group.getjId());
        message.setUpload(true);
        message.setMySend(true);
        message.setSendRead(false);
        message.setIsEncrypt(0);


        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        message.setContent(getDynamicContent(dynamicBean));
        message.setType(13);
        message.setObjectId(new Gson().toJson(dynamicBean));
        return message;
    }

    /**
     * Builds one message of a multi-select forward. The stored message is reloaded by the selected
     * message's packet id; it is not null-checked, so it must exist. Then it is retargeted to the
     * event's recipient and group flag.
     */
    public static ChatMessage getMoreSelectSingleMessage(ChatMessage messageS, EventMessageObj.EventMoreSelected mEventMoreSelected) {
        ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(messageS.getPacketId());

        // 红包
        if (message.getType() == 28) {
            message.setType(1);
            message.setContent(ModuleBase.getContext().getString(R.string.msg_red_packet));
        } else if (message.getType() >= 100 && message.getType() <= 122) {
            message.setType(1);
            message.setContent(ModuleBase.getContext().getString(R.string.msg_video_voice));
        } else if (message.getType() == 84) {
            // 抖一抖
            message.setType(1);
            message.setContent(ModuleBase.getContext().getString(R.string.msg_shake));
        } else if (message.getType() == 3) {
            // 语音
            message.setType(1);
            message.setContent(ModuleBase.getContext().getString(R.string.msg_voice));
        } else if (message.getType() == 11001) {
            // Type 11001 is switched to type 1 but keeps its original content; the other converted
            // types get replacement text.
            message.setType(1);
        } else if (message.getType() == 11012) {
            // 语音通话
            message.setType(1);
            message.setContent(ModuleBase.getContext().getString(R.string.tips_voice_call));
        }
        message.setFromUserId(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(mEventMoreSelected.getToUserId());
        message.setUpload(true);
        message.setMySend(true);
        message.setSendRead(false);
        message.setIsEncrypt(0);
        message.setReadPersons(0);
        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setGroup(mEventMoreSelected.isGroupMsg());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The extra is fetched by the selected message's old packet id and re-keyed to the freshly
        // generated one.
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(messageS.getPacketId());
        if (extra != null) {
            extra.set_packetId(message.getPacketId());
            message.setExtra(extra);
        }
        return message;
    }

    /**
     * 检查游戏消息是否可发送，不可发送则插库
     *
     * @param friendId
     * @param message
     * @return false 是不可发，消息直接插库
     */
    public static boolean checkGameMessageSendable(String friendId, ChatMessage message) {
        // A missing friend record counts as sendable.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(friendId);
        // A status of -1 or being blocked by the friend is checked first. If this fails, the
        // attention-only rule below is never reached, and the tip is tip_send_game_fail rather
        // than chat_forbid.
        if (friend != null && (friend.getStatus() == -1 || friend.getIsBeBlack() == 1)) {
            message.setMessageState(3);
            // The rejected message is still stored with state 3, and a tip row is added, so the
            // chat shows the attempt and the reason even though nothing is sent.
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.tip_send_game_fail);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        } else if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1 && friend.getStatus() != 2 && friend.getStatus() != 5) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.chat_forbid);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        }
        return true;
    }

    /**
     * 检查动态消息是否可发送，不可发送则插库
     *
     * @param friendId
     * @param message
     * @return false 是不可发，消息直接插库
     */
    public static boolean checkDynamicMessageSendable(String friendId, ChatMessage message) {
        // Like the game check, a null friend passes. The branches are tested in order, so the
        // first match decides the tip.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(friendId);
        // This branch wins whenever replyStatus is 0 and status is neither 2 nor 8. For example,
        // status -1 with replyStatus 0 lands here with tip_share_dynamic_fail, not in the blocked
        // branch below.
        if (friend != null && friend.getStatus() != 2 && friend.getStatus() != 8 && friend.getReplyStatus() == 0) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.tip_share_dynamic_fail);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        } else if (friend != null && (friend.getStatus() == -1 || friend.getIsBeBlack() == 1)) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.tip_send_dynamic_fail);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        } else if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1 && friend.getStatus() != 2 && friend.getStatus() != 5) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.chat_forbid);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        }
        return true;
    }

    /**
     * 检查即时消息是否可发送，不可发送则插库
     *
     * @param friendId
     * @param message
     * @return false 是不可发，消息直接插库
     */
    public static boolean checkMessageInstantable(String friendId, ChatMessage message) {
        // The friend record is dereferenced without a null check, so the friend must exist
        // locally, unlike in the game and dynamic checks.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(friendId);
        // Only types 2, 6, 9, 13 and 85 are limited by replyStatus. The switch below covers
        // exactly these five types, so the tip is never left empty.
        if (friend.getStatus() != 2 && friend.getStatus() != 8 && friend.getReplyStatus() == 0
                && (message.getType() == 2 ||
                message.getType() == 6 || message.getType() == 9
                 || message.getType() == 13 || message.getType() == 85)) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = "";
            switch (message.getType()) {
                case 2:
                    tip = ModuleBase.getContext().getString(R.string.tip_send_image_fail);
                    break;
                case 9:
                    tip = ModuleBase.getContext().getString(R.string.tip_send_file_fail);
                    break;
                case 6:
                    tip = ModuleBase.getContext().getString(R.string.tip_send_video_fail);
                    break;
                case 13:
                    tip = ModuleBase.getContext().getString(R.string.tip_share_dynamic_fail);
                    break;
                case 85:
                    tip = ModuleBase.getContext().getString(R.string.tip_send_merge_fail);
                    break;
            }
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            // Type 3 ignores replyStatus and only needs status 2 or 8. For example, a type 3
            // message to a status-2 friend passes, while a status-2 friend with replyStatus 0
            // receiving type 2 also passes because status 2 fails the first condition.
            return false;
        } else if (friend.getStatus() != 2 && friend.getStatus() != 8 && message.getType() == 3) {
            // 语音消息只判断对方好友关系
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.tip_send_voice_fail);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        }
        return true;
    }

    /**
     * 检查合并转发消息是否可发送，不可发送则插库
     *
     * @param friendId
     * @param message
     * @return false 是不可发，消息直接插库
     */
    public static boolean checkMessageMergeInstantable(String friendId, ChatMessage message) {
        // For merged forwards only replyStatus matters: 0 rejects, and any other value passes
        // regardless of status or block flags. The friend must exist locally.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(friendId);

        if (friend.getReplyStatus() == 0) {
            message.setMessageState(3);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friendId, message);
            String tip = ModuleBase.getContext().getString(R.string.tip_send_merge_fail);
            ChatMessageDao.getInstance().addUnReplayInMsgTable(message, tip);
            return false;
        }

        return true;
    }


    /**
     * Creates the preview text for a shared dynamic. Every result starts with the "[动态]" prefix.
     * Body types other than 1, 2, 3, 4 and 7, and type 7 with empty text, return the bare prefix.
     */
    public static String getDynamicContent(DynamicBean dynamicBean) {
        String content = "[动态]";
        switch (dynamicBean.getBody().getType()) {
            case 1:
                // Type 1 appends the text even when it is empty, giving only the prefix; types 2
                // to 4 use a fixed fallback instead.
                content = "[动态]" + dynamicBean.getBody().getText();
                break;
            case 2:
                if (TextUtils.isEmpty(dynamicBean.getBody().getText())) {
                    content = "[动态]" + "分享图片";
                } else {
                    content = "[动态]" + dynamicBean.getBody().getText();
                }
                break;
            case 3:
                if (TextUtils.isEmpty(dynamicBean.getBody().getText())) {
                    content = "[动态]" + "分享语音";
                } else {
                    content = "[动态]" + dynamicBean.getBody().getText();
                }
                break;
            case 4:
                if (TextUtils.isEmpty(dynamicBean.getBody().getText())) {
                    content = "[动态]" + "分享视频";
                } else {
                    content = "[动态]" + dynamicBean.getBody().getText();
                }
                break;
            case 7:
                // 转发的动态
                if (!TextUtils.isEmpty(dynamicBean.getBody().getText())) {
                    // For body type 7 the text is parsed as a JSON array of
                    // ForwardDynamicTextBean. A parse failure propagates to the caller.
                    List array = JSONArray.parseArray(dynamicBean.getBody().getText(), ForwardDynamicTextBean.class);
                    String forwardContent = "";
                    for (int i = 0; i < array.size(); i++) {
                        // The first entry contributes only its fromText. Each later entry adds
                        // "@", the user name, a space and its text, with no separator between
                        // entries. For example, [{fromText:"A"}, {fromUserName:"B", fromText:"C"}]
                        // gives "A@B C".
                        forwardContent = forwardContent + (i == 0 ? ((ForwardDynamicTextBean) array.get(i)).getFromText() : "@" + ((ForwardDynamicTextBean) array.get(i)).getFromUserName() + " " + ((ForwardDynamicTextBean) array.get(i)).getFromText());
                    }
                    content = "[动态]" + forwardContent;
                }
                break;
        }
        return content;
    }

    /**
     * Converts a friend-relation notice into display text based on its state. States with no case,
     * such as 5, 7, 20 and 23, return an empty string.
     */
    public static String getRelationNoticeContent(NewFriendMessage notice) {
        String content = "";
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(notice.getUserId());
        String remarkName = "";
        // When a friend record exists, its remark name takes priority over the notice's nickname
        // in most cases below; an empty remark falls back to the nickname.
        if (friend != null) {
            remarkName = friend.getRemarkName();
        }

        switch (notice.getState()) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "已添加你为好友";
                } else {
                    content = notice.getNickName() + "已添加你为好友";
                }
                break;
            case 6:
            case 32:
                // 请求添加你为好友
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "请求添加你为好友";
                } else {
                    content = notice.getNickName() + "请求添加你为好友";
                }
                break;
            case 8:
                // 拒绝你的好友申请
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "拒绝你的好友申请";
                } else {
                    content = notice.getNickName() + "拒绝你的好友申请";
                }
                break;
            case 9:
                // 向xxx发送验证消息
                if (!TextUtils.isEmpty(remarkName)) {
                    content = "向" + remarkName + "发送验证消息";
                } else {
                    content = "向" + notice.getNickName() + "发送验证消息";
                }
                break;
            case 10:
                // 等待验证
                content = InternationalizationHelper.getString("JXFriendObject_WaitPass");
                break;
            case 11:
                // XX关注了你
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + ModuleBase.getContext().getString(R.string.attention_me);
                } else {
                    content = notice.getNickName() + ModuleBase.getContext().getString(R.string.attention_me);
                }
                break;
            case 12:
                // 验证通过
                content = InternationalizationHelper.getString("JXFriendObject_Passed");
                break;
            case 13:
                // 通过并关注
                content = InternationalizationHelper.getString("JXFriendObject_PassGo");
                break;
            // States 14, 15 and 26 show the notice's own content unchanged.
            case 14:
                content = notice.getContent();
                break;
            case 15:
                content = notice.getContent();
                break;
            case 16:
                // 删除好友
                if (!TextUtils.isEmpty(remarkName)) {
                    content = InternationalizationHelper.getString("JXAlert_DeleteFirend") + remarkName;
                } else {
                    content = InternationalizationHelper.getString("JXAlert_DeleteFirend") + notice.getNickName();
                }
                break;
            case 17:
                // - 被好友删除
                content = notice.getContent() + ModuleBase.getContext().getString(R.string.delete_me);
                break;
            case 18:
                // - 你拉黑了好友
                if (!TextUtils.isEmpty(remarkName)) {
                    content = "你拉黑了" + remarkName;
                } else {
                    content = "你拉黑了" + notice.getNickName();
                }
                break;
            case 19:
                // - 对方拉黑了你
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "拉黑了你";
                } else {
                    content = notice.getNickName() + "拉黑了你";
                }
                break;
            case 21:
                // - 加你为好友
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + ModuleBase.getContext().getString(R.string.add_me_as_friend);
                } else {
                    content = notice.getNickName() + ModuleBase.getContext().getString(R.string.add_me_as_friend);
                }
                break;
            case 22:
                // - 好友申请通过
                if (friend != null && friend.getStatus() == 8) {
                    content = ModuleBase.getContext().getString(R.string.added_notice_friend) + notice.getNickName();
                } else {
                    content = ModuleBase.getContext().getString(R.string.added_friend) + notice.getNickName();
                }
                break;
            case 24:
                // - 把你移出黑名单
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "把你移出黑名单";
                } else {
                    content = notice.getNickName() + "把你移出黑名单";
                }
                break;

            case 25:
                // - 通过手机联系人加为好友
                content = "通过手机联系人加为好友";
                break;

            case 26:
                content = notice.getContent();
                break;

            case 27:
                // - 你取关了XXX，解除好友关系
                if (!TextUtils.isEmpty(remarkName)) {
                    content = "你取关了" + remarkName + "，解除好友关系";
                } else {
                    content = "你取关了" + notice.getNickName() + "，解除好友关系";
                }
                break;

            case 28:
                // - XXX取关了你，解除好友关系
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "取关了你，解除好友关系";
                } else {
                    content = notice.getNickName() + "取关了你，解除好友关系";
                }
                break;

            case 29:
                // - 你把XXX移出黑名单
                if (!TextUtils.isEmpty(remarkName)) {
                    content = "你把" + remarkName + "移出黑名单";
                } else {
                    content = "你把" + notice.getNickName() + "移出黑名单";
                }
                break;
            case 30:
                // - XXX移粉你，解除好友关系
                if (!TextUtils.isEmpty(remarkName)) {
                    content = remarkName + "移粉你，解除好友关系";
                } else {
                    content = notice.getNickName() + "移粉你，解除好友关系";
                }
                break;

            case 31:
                // - 你移除XX粉丝，解除好友关系
                if (!TextUtils.isEmpty(remarkName)) {
                    content = "你移除" + remarkName + "粉丝，解除好友关系";
                } else {
                    content = "你移除" + notice.getNickName() + "粉丝，解除好友关系";
                }
                break;
        }

        return content;
    }

    /**
     * Converts a group notice into display text based on its state. Unlisted states return an
     * empty string. Names shown in the text are passed through AppUtil.handleText with 8.
     */
    public static String getGroupMessageContent(GroupMessage groupMessage) {
        String content = "";
        switch (groupMessage.getState()) {
            case 10:
                // 设置管理员通知
                if (groupMessage.getOwnerId().equals(groupMessage.getToUserId())) {
                    // 将你设置为管理员
                    content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 已将你设置为群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 管理员";
                } else {
                    // 设置他人为群管理员
                    content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 将" + AppUtil.handleText(groupMessage.getToUserName(), 8) + "设置为群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 管理员";
                }
                break;
            case 11:
                // 取消管理员
                if (groupMessage.getOwnerId().equals(groupMessage.getToUserId())) {
                    // 取消你的管理员身份
                    content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 已取消你群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 管理员身份";
                } else {
                    // 取消他人管理员
                    content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 已取消 " + AppUtil.handleText(groupMessage.getToUserName(), 8) + "群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 管理员身份";
                }
                break;
            case 12:
                // 自己退出群组
                content = "你退出群 " + groupMessage.getRoomName();
                break;
            case 13:
                // 被踢出群组
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 将你移出群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            case 14:
                // 他人退出群组
                content = AppUtil.handleText(groupMessage.getToUserName(), 8) + " 退出群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            case 15:
                // 群组踢出其他成员
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 已将 " + AppUtil.handleText(groupMessage.getToUserName(), 8) + "移出群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            case 16: {
                // 邀请加入群聊
                String[] to = groupMessage.getToUserId().split(",");
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 邀请 " + to.length + "位好友加入群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            }
            case 17:
                // 申请加入群聊
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 申请加入群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            case 18:
                // 转让群组给我
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 将群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 转让给你";
                break;
            case 19:
                // 转让群组给他人
                content = AppUtil.handleText(groupMessage.getFromUserName(), 8) + " 将群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 转让给" + AppUtil.handleText(groupMessage.getToUserName(), 8);
                break;
            case 20:
                // 拒绝你的群邀请
                content = AppUtil.handleText(groupMessage.getHandler(), 8) + " 已拒绝你的群 " + AppUtil.handleText(groupMessage.getRoomName(), 8) + " 邀请";
                break;
            case 21:
                // 拒绝你加入群聊
                content = AppUtil.handleText(groupMessage.getHandler(), 8) + " 已拒绝让你加入群 " + AppUtil.handleText(groupMessage.getRoomName(), 8);
                break;
            case 22:
                // 同意申请加入群聊
                content = AppUtil.handleText(groupMessage.getHandler(), 8) + " 同意成员 " + AppUtil.handleText(groupMessage.getToUserName(), 8) + " 进入群聊";
                break;
        }
        return content;
    }


    /**
     * Decides which roaming message types to keep: every type below 100 except 83. For example, 1
     * and 86 give true, while 83, 100 and 11012 give false.
     */
    public static boolean roamingMessageFilter(int messageType) {
        if (messageType < 100 && messageType != 83) {
            return true;
        }
        return false;
    }
}

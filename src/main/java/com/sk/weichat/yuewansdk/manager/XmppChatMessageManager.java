/*
 * Turns incoming XMPP control and notice messages into local state. Each handler reads a
 * ChatMessage's type, content, objectId or other JSON and updates the friend, group, member, chat
 * and notice DAOs. Many handlers also rewrite the message into a type-10 text line stored in the
 * matching conversation. XmppListenerManager.sendMessage is called only after a save reports
 * success, while EventBus events, broadcasts and preferences carry the other changes. Handlers
 * draw on one Gson and the constructor's Context and keep no state between calls. Boolean results
 * are true once a message is handled and false on early exits, while receiveNormalMessage returns
 * the prepared message or null.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sk.weichat.ErrorLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ContactAddedEvent;
import com.sk.weichat.audio.CallNotifier;
import com.sk.weichat.bean.Contact;
import com.sk.weichat.bean.EventChatAllowSendMsg;
import com.sk.weichat.bean.EventChatReadFire;
import com.sk.weichat.bean.EventChatRedGet;
import com.sk.weichat.bean.EventGroupDeleteMember;
import com.sk.weichat.bean.EventGroupRole;
import com.sk.weichat.bean.EventNewNotice;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.ReceiveRedpacketOtherBean;
import com.sk.weichat.bean.RedPacketNoticeObjectIdBean;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.DynamicMessage;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.bean.redpacket.RedPacketNoticeBean;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.chat.ChatTipSender;
import com.sk.weichat.helper.FriendRelationHelper;
import com.sk.weichat.helper.PrivacySettingHelper;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.mucfile.MessageVisibilityUtils;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.MessageNotifier;
import com.sk.weichat.util.NetworkUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.voicechat.CallStateManager;
import com.sk.weichat.voicechat.VoiceAcceptChatViewActivity;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.ContactDao;
import com.sk.weichat.yuewansdk.db.dao.DynamicMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.GroupMessageDao;
import com.sk.weichat.yuewansdk.db.dao.NewFriendDao;
import com.sk.weichat.yuewansdk.db.dao.RedPacketNoticeDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the log tag, the only instance fields are gson and mContext, both set once in the
 * constructor. Whatever a handler learns is written straight to the DAOs, preferences, broadcasts
 * or EventBus, so nothing carries over from one call to the next.
 */
public class XmppChatMessageManager {
    /**
     * One Gson serves two jobs. It parses the JSON held in objectId or other, and it converts a
     * whole ChatMessage into another bean by serialising it and reading the text back.
     */
    Gson gson;
    /**
     * Used for login-user lookups, foreground checks, sending the manager broadcast and starting
     * the call screen. String resources come from MyApplication's context instead.
     */
    private Context mContext;
    private final String TAG="XmppChat";

    /**
     * The Context passed here is kept for the object's lifetime. The call screen is started from
     * it with FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    public XmppChatMessageManager(Context mContext) {
        gson = new Gson();
        this.mContext = mContext;
    }

    /**
     * 收到红包领取结果
     */
    private boolean receiveRedResult(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveRedResult()");
        //查询消息。提取消息中的信息，判断是个人还是群红包
        RedPacketNoticeObjectIdBean objectIdBean = gson.fromJson(chatMessage.getObjectId(), RedPacketNoticeObjectIdBean.class);
        // objectId is parsed as JSON with Gson. A null or empty objectId yields a null bean, and a
        // malformed one makes Gson throw out of this method. Whether or not the notice names a
        // room jid, the result is the same: the message with this packet id gets send state 1 in
        // ChatMessageDao.
        if (objectIdBean == null || TextUtils.isEmpty(objectIdBean.getRoomJid())) {//个人红包
            ChatMessageDao.getInstance().updateMessageSendState(chatMessage.getPacketId(), 1);
        } else {//群红包
            ChatMessageDao.getInstance().updateMessageSendState(chatMessage.getPacketId(), 1);

        }
        return true;
    }

    /**
     * 收到回复你好，发送者会收到此消息
     */
    private boolean receiveHelloReplay(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveHelloReplay()");
        try {
            // Pauses the calling thread for 500 ms before writing the reply status. An interrupt
            // only prints the stack trace and leaves the interrupt flag cleared, so the two writes
            // below still happen.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reply status 2 is written to both the friend row and the session row of the sender, so
        // the contact and conversation records agree. receiveNormalMessage writes status 1 to the
        // same two places.
        FriendDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 2);
        SessionDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 2);
        return true;
    }

    /**
     * 开启/关闭群聊，群聊更改状态
     */
    private boolean receiveGroupDisable(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupDisable()");
        // A fresh ChatMessage is built instead of reusing the incoming one, so only sender, send
        // time and packet id carry over. objectId becomes its toUserId, which then serves both as
        // the conversation key and as the group jid for the status update.
        ChatMessage groupMessage = new ChatMessage();
        groupMessage.setType(10);
        groupMessage.setFromUserName(chatMessage.getFromUserName());
        groupMessage.setFromUserId(chatMessage.getFromUserId());
        groupMessage.setTimeSend(chatMessage.getTimeSend());
        groupMessage.setMessageState(1);
        String packetId = chatMessage.getPacketId();
        String objectId = chatMessage.getObjectId();
        groupMessage.setPacketId(packetId);
        groupMessage.setToUserId(objectId);
        // "-1" 锁定群聊，"1" 解锁群聊
        if (chatMessage.getContent().equals("-1")) {
            groupMessage.setContent("该群聊已被系统管理员锁定");
            // sendMessage runs only when saveNewSingleChatMessage reports success, so listeners
            // hear about the tip only once it is stored under the group jid.
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(groupMessage.getToUserId(), groupMessage)) {
                XmppListenerManager.getInstance().sendMessage(groupMessage.getToUserId(), groupMessage, true); // 刷新界面
            }
            // The group status is written even when the tip was not saved, because it sits outside
            // the save check. Locking writes status 3 here and unlocking writes 0 below.
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(groupMessage.getToUserId(), 3);
        } else if (chatMessage.getContent().equals("1")) {
            groupMessage.setContent("系统管理员已解锁该群聊");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(groupMessage.getToUserId(), groupMessage)) {
                XmppListenerManager.getInstance().sendMessage(groupMessage.getToUserId(), groupMessage, true); // 刷新界面
            }
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(groupMessage.getToUserId(), 0);
        }
        // Reached for every content value. When content is neither "-1" nor "1", nothing was
        // written and true is still returned; a null content would already have thrown from
        // equals.
        return true;
    }

    /**
     * chatMessage is the receipt and msg is the already-loaded message it acknowledges. This works
     * like receiveGroupRead but without the lookup or the broadcast. If this reader is not yet
     * recorded for msg's session and packet, readPersons becomes the stored reader count plus one
     * (3 on record gives 4), and readTime becomes the receipt's send time. The receipt itself is
     * then saved into msg's session.
     */
    private boolean receiveGroupMessageRead(ChatMessage chatMessage, ChatMessage msg) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupMessageRead()");
        if (!ChatMessageDao.getInstance().checkMulRepeatRead(msg.getSessionId(), chatMessage.getFromUserId(), msg.getPacketId())) {
            msg.setReadPersons(ChatMessageDao.getInstance().queryFriendsByReadNum(msg.getPacketId()) + 1);
            msg.setReadTime(chatMessage.getTimeSend());
            ChatMessageDao.getInstance().updateMulMessageRead(msg);
            ChatMessageDao.getInstance().saveNewSingleChatMessage(msg.getSessionId(), chatMessage);
        }
        return true;
    }

    /**
     * 接收到对方已读后，修改自己信息
     */
    private boolean receivePrivateMessageRead(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receivePrivateMessageRead()");
        // For a one-to-one receipt the content is the packet id of this account's message, and
        // that message is marked read directly. A repeated receipt just sets the same flag again.
        ChatMessageDao.getInstance().updateMessageRead(chatMessage.getContent(), true);
        return true;
    }

    /**
     * 群已读回执
     * 接收 && 更新
     */
    private boolean receiveGroupRead(ChatMessage chatMessage, String skId) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupRead()");
        // The receipt's content holds the packet id of the acknowledged group message. If that
        // message is not stored locally, the receipt is dropped and true is still returned.
        String packetId = chatMessage.getContent();
        ChatMessage msg = ChatMessageDao.getInstance().getSingleMessage(packetId);
        if (msg != null) {
            String readName = chatMessage.getFromUserId();// 该人回执的已读消息
            // skId is used both for the duplicate check and as the session the receipt is saved
            // in. A second receipt from the same member for the same packet therefore leaves the
            // count unchanged.
            boolean repeat = ChatMessageDao.getInstance().checkMulRepeatRead(skId, readName, packetId);
            LogUtils.info("read:", chatMessage.getFromUserName() + "..." + packetId);
            if (!repeat) {
                // queryFriendsByReadNum gives the readers already recorded for the packet, and one
                // is added for this reader, so 4 on record shows 5. The receipt is saved only
                // after the count has been taken.
                msg.setReadPersons(ChatMessageDao.getInstance().queryFriendsByReadNum(packetId) + 1);
                msg.setReadTime(chatMessage.getTimeSend());
                ChatMessageDao.getInstance().updateMulMessageRead(msg);
                ChatMessageDao.getInstance().saveNewSingleChatMessage(skId, chatMessage);
                // The broadcast carries the packet id and session id, which tells receivers which
                // message in which conversation changed its read count.
                BroadcastHelper.broadcastGroupRead(MyApplication.getContext(), packetId, skId);
            }
        }
        return true;
    }

    /**
     * 与别人通信中，别人接收到你发送的消息，并且撤回此条消息
     */
    private boolean receiveRecallPivateMessage(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveRecallPivateMessage()");
        // Content is the packet id of the message being recalled. An empty id returns false before
        // anything is touched.
        String content = chatMessage.getContent();
        // 检测更新数据库
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // When the recall is flagged read-and-delete, the stored row is deleted first. The recall
        // marking, broadcast and notification below still run against the same packet id.
        if (chatMessage.getIsReadDel()) {
            ChatMessageDao.getInstance().deleteSingleChatMessage(content);
        }
        //判断是备注还是昵称
        Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(chatMessage.getFromUserId());
        // The sender's remark name, when set, replaces the display name on the incoming message.
        // The recall marking and the session preview then both show the name this account gave the
        // friend.
        if (friend != null) {
            if (!TextUtils.isEmpty(friend.getRemarkName())) {
                chatMessage.setFromUserName(friend.getRemarkName());
            }
        }
        // Marks the stored message as recalled under the chosen name. It then broadcasts the
        // packet id and hands the message to MessageNotifier with false as its last argument.
        ChatMessageDao.getInstance().updateMessageBack(content, chatMessage.getFromUserName());
        BroadcastHelper.broadcastMessageBack(MyApplication.getContext(), content);
        MessageNotifier.notifyMessage(chatMessage.getFromUserId(), chatMessage, false);
        // Only a recall from another user touches the session preview. A recall whose sender is
        // this account's own user id stops after the notification.
        if (!chatMessage.getFromUserId().equals(LoginUserHelper.getLoginUser(MyApplication.getAppContext()).getUserId())) {
            // The preview is rewritten only if the recalled packet is the conversation's latest
            // message. When the conversation has no messages left, for instance after the delete
            // above removed the only one, the method returns true without touching the session.
            ChatMessage lastChatMessage = ChatMessageDao.getInstance().getLastChatMessage(chatMessage.getFromUserId());
            if (lastChatMessage == null) {
                return true;
            }
            if (lastChatMessage.getPacketId().equals(content)) {
                // The preview becomes the display name, a space and the localized JX_OtherWithdraw
                // text, followed by a UI-update broadcast.
                YuewanSDK.getDBDao(SessionDao.class).updateContent(lastChatMessage,
                        chatMessage.getFromUserName() + " " + InternationalizationHelper.getString("JX_OtherWithdraw"));
                BroadcastHelper.broadcastUiUpdate(MyApplication.getContext());
            }
        }
        return true;
    }

    /**
     * 红包领取信息
     * 如果是单聊，给自己传一个其他人领取的红包。
     * 如果是群聊，与system之间的交换信息
     */
    private boolean receiveRedpacketGet(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveRedpacketGet()");
        // userId is the notice's sender, and it is also the conversation key for the one-to-one
        // case.
        String userId = chatMessage.getFromUserId();
        ReceiveRedpacketOtherBean getBean = gson.fromJson(chatMessage.getOther(), ReceiveRedpacketOtherBean.class);
        // other carries the packet details as JSON. Without it, or without the packet sender's id,
        // the notice is dropped with false. A malformed other makes Gson throw out of the method.
        if (getBean == null || getBean.getSendUserId() == null) {
            return false;
        }
        String fromUserName;
        String toUserName;
        // The names come from comparing the packet's sender with the notice's toUserId. In a
        // group, if the packet sender is the target and also the notice sender, the two sides use
        // the you and self resources; if only the target matches, the notice sender is named
        // against you; otherwise you is named against the packet sender's name. One-to-one notices
        // use only the last two rules.
        if (!TextUtils.isEmpty(chatMessage.getRoomName())) {
            if (getBean.getSendUserId().equals(chatMessage.getToUserId())) {
                if (userId.equals(chatMessage.getToUserId())) {
                    fromUserName = MyApplication.getAppContext().getString(R.string.you);
                    toUserName = MyApplication.getAppContext().getString(R.string.self);
                } else {
                    fromUserName = chatMessage.getFromUserName();
                    toUserName = MyApplication.getAppContext().getString(R.string.you);
                }
            } else {
                fromUserName = MyApplication.getAppContext().getString(R.string.you);
                toUserName = getBean.getSendUserName();
            }
        } else {
            if (getBean.getSendUserId().equals(chatMessage.getToUserId())) {
                fromUserName = chatMessage.getFromUserName();
                toUserName = MyApplication.getAppContext().getString(R.string.you);
            } else {
                fromUserName = MyApplication.getAppContext().getString(R.string.you);
                toUserName = getBean.getSendUserName();
            }
        }
        String tipText = "";
        // A timing suffix is computed only for a group notice with status 2 whose packet sender is
        // the notice's target. Every other case keeps the suffix empty.
        if (getBean.getStatus() == 2 && !TextUtils.isEmpty(chatMessage.getRoomName())
                && getBean.getSendUserId().equals(chatMessage.getToUserId())) {
            try {
                // sendTime and endTime are read as seconds. For example, 1000 and 1130 give 130,
                // which is at least 60 and below 3600, so the suffix is 2 with the minute
                // resource; 5400 gives 1 with the hour resource, and 45 stays 45 with the second
                // resource. Unparsable or null times land in the catch and use the plain received
                // text.
                long timeSend = Long.parseLong(getBean.getSendTime());
                long timeEnd = Long.parseLong(getBean.getEndTime());
                long receiveTime = timeEnd - timeSend;
                String formatTime = "";
                if (receiveTime < TimeUnit.MINUTES.toSeconds(1)) {
                    formatTime = receiveTime + MyApplication.getAppContext().getString(R.string.second);
                } else if (receiveTime < TimeUnit.HOURS.toSeconds(1)) {
                    formatTime = TimeUnit.SECONDS.toMinutes(receiveTime) + MyApplication.getAppContext().getString(R.string.minute);
                } else {
                    formatTime = TimeUnit.SECONDS.toHours(receiveTime) + MyApplication.getAppContext().getString(R.string.hour);
                }
                tipText = MyApplication.getAppContext().getString(R.string.red_packet_has_received_place_holder, formatTime);
            } catch (Exception e) {
                tipText = MyApplication.getAppContext().getString(R.string.red_packet_has_received);
            }
        }
        // The final tip is the formatted who-received-whose sentence followed by the timing
        // suffix, which may be empty.
        tipText = MyApplication.getAppContext().getString(R.string.tip_receive_red_packet_place_holder,
                fromUserName, toUserName) + tipText;
        // The original content is moved into filePath before content is replaced by the tip. The
        // message also becomes type 10 with sendRead set, and fileSize is set to 83.
        chatMessage.setFileSize(83);
        chatMessage.setFilePath(chatMessage.getContent());
        chatMessage.setType(10);
        chatMessage.setSendRead(true);
        chatMessage.setContent(tipText);
        // A non-empty room name picks the target. Group notices are flagged as group and saved
        // under the room jid with true as sendMessage's last argument. One-to-one notices are
        // saved under the sender id with false.
        if (!TextUtils.isEmpty(chatMessage.getRoomName())) {
            chatMessage.setGroup(true);
            String jid = chatMessage.getRoomJid();
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(jid, chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(jid, chatMessage, true); // 刷新界面
            }
        } else {
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(userId, chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(userId, chatMessage, false); // 刷新界面
            }
        }
        // 红包状态变化
        EventBus.getDefault().post(new EventChatRedGet(chatMessage.getFromUserId(), chatMessage.getPacketId()));
        // The EventChatRedGet event above, carrying sender id and packet id, is posted whether or
        // not the save succeeded.
        return true;
    }

    /**
     * 红包回执
     * 更新退回到的，红包的状态：
     */
    private boolean receiveRedBack(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveRedBack()");
        //数据库
        String content = gson.toJson(chatMessage);
        // The whole ChatMessage is serialised to JSON and read back as a RedPacketNoticeBean. Only
        // fields whose JSON names match are copied, and the rest keep the bean's defaults. The
        // result is inserted with no duplicate check in this method.
        RedPacketNoticeBean object = gson.fromJson(content, RedPacketNoticeBean.class);
        //更新数据库
        RedPacketNoticeDao.getInstance().insert(object);
        return true;
    }

    /**
     * 动态通知
     */
    private boolean receiveDynamicNotice(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收动态通知：receiveDynamicNotice()");
        //数据库
        String content = gson.toJson(chatMessage);
        // Same JSON round trip as receiveRedBack, here producing a DynamicMessage that is inserted
        // directly.
        DynamicMessage message = gson.fromJson(content, DynamicMessage.class);
        //更新数据库
        DynamicMessageDao.getInstance().insert(message);
        return true;
    }

    /**
     * 新朋友通知
     */
    private boolean receiveAttentionNotice(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveAttentionNotice()");
        // friend is read once, before any insert, so the checks and the event below see the state
        // from before this notice.
        Friend friend = FriendDao.getInstance().getFriend(chatMessage.getFromUserId());
        if (friend == null) {
            // An unknown sender gets a friend row built from the message. Its status is then set
            // to 5 when the type is 613 and to 2 for any other type.
            FriendDao.getInstance().createNewFriend(chatMessage);
            FriendDao.getInstance().updateFriendStatus(chatMessage.getFromUserId(), chatMessage.getType() == 613 ? 5 : 2);
        }
        // An existing friend gets the same 5-or-2 status update unless its status is -1, which is
        // left as it is.
        if (friend != null && friend.getStatus() != -1) {
            FriendDao.getInstance().updateFriendStatus(chatMessage.getFromUserId(), chatMessage.getType() == 613 ? 5 : 2);
        }
        // 当对方关注了你，就把你从对方的黑名单中取消掉
        FriendDao.getInstance().updateBeBlack(chatMessage.getFromUserId(), 0);
        // EventChatAllowSendMsg is posted only for a friend that existed before this notice. A row
        // created just above raises no event, although its be-black flag was still cleared.
        if (null != friend) {
            EventBus.getDefault().post(new EventChatAllowSendMsg(friend.getUserId()));
        }
        return true;
    }

    /**
     * 后台群组成员删除
     */
    private boolean deleteGroupMember(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：deleteGroupMember()");
        //数据库
        String content = gson.toJson(chatMessage);
        // The GroupMessage is built from the ChatMessage's JSON. objectId is then parsed for the
        // affected user ids and names, the room jid (stored as userId) and the room id. optString
        // returns an empty string for a missing key, and invalid JSON only prints the exception,
        // leaving the values copied from the message.
        GroupMessage groupMessage = new GroupMessage(content);
        groupMessage.setOwnerId(xmppId);
        try {
            JSONObject jsonObject = new JSONObject(groupMessage.getObjectId());
            groupMessage.setToUserId(jsonObject.optString("userIds"));
            groupMessage.setToUserName(jsonObject.optString("userNames"));
            groupMessage.setUserId(jsonObject.optString("roomJid"));//群组jid
            groupMessage.setRoomId(jsonObject.optString("roomId"));//群组id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 群系统消息提示
        if (groupMessage.getToUserId().equals(xmppId)) {
            //群组状态改为用户被移除
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(groupMessage.getUserId(), 1);
            // This branch runs only when the whole userIds value equals this account's id. The
            // group goes to status 1, EventGroupDeleteMember is posted, the local member table for
            // the jid is dropped, and every group message for this owner and room is flagged
            // isGroup 1.
            EventBus.getDefault().post(new EventGroupDeleteMember(groupMessage.getUserId()));
            RoomMemberDao.getInstance().deleteRoomMemberTable(groupMessage.getUserId());
            groupMessage.setIsGroup(1);
            GroupMessageDao.getInstance().updateAllIsGroup(xmppId, groupMessage.getRoomId(), 1);
            // Sender equal to target means this account left by itself, giving state 12. Otherwise
            // the sender removed it, giving state 13 with the sender recorded as handler.
            if (chatMessage.getFromUserId().equals(groupMessage.getToUserId())) {
                groupMessage.setState(12);
            } else {// 踢出群
                groupMessage.setHandler(groupMessage.getFromUserName());
                groupMessage.setHandlerId(groupMessage.getFromUserId());
                groupMessage.setState(13);
            }
        } else {
            // For another member, the same sender-equals-target test picks state 14 for leaving
            // and 15 for removal, the latter with the sender as handler. The local member table is
            // not touched in this branch.
            if (chatMessage.getFromUserId().equals(groupMessage.getToUserId())) {// 主动退群
                groupMessage.setState(14);
            } else {// 踢出群
                groupMessage.setState(15);
                groupMessage.setHandler(groupMessage.getFromUserName());
                groupMessage.setHandlerId(groupMessage.getFromUserId());
            }
        }
        // Both branches end in a single create-or-update of the group message owned by xmppId.
        GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
        return true;
    }

    /**
     * 群验证
     */
    private boolean verifyGroupMember(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：verifyGroupMember()");
        //数据库
        String content = gson.toJson(chatMessage);
        // The ChatMessage is converted through JSON as in deleteGroupMember, and every field after
        // that comes from the objectId JSON. optString and optInt default missing keys, but the
        // getString calls below throw JSONException for a missing key. That skips the pending
        // write and leaves only a printed trace.
        GroupMessage groupMessage = new GroupMessage(content);
        try {
            JSONObject jsonObject = new JSONObject(groupMessage.getObjectId());
            groupMessage.setOwnerId(xmppId);
            // messageId from the payload replaces the packet id, so the reviewer lookup below
            // finds the original application record rather than this notice.
            groupMessage.setPacketId(jsonObject.optString("messageId"));
            groupMessage.setOpinion(jsonObject.optString("opinion"));
            groupMessage.setReason(jsonObject.optString("reason"));
            groupMessage.setMsgState(jsonObject.optInt("status"));
            groupMessage.setHandler(groupMessage.getFromUserName());
            groupMessage.setHandlerId(groupMessage.getFromUserId());
            groupMessage.setRoomId(jsonObject.optString("roomId"));
            groupMessage.setUserId(jsonObject.optString("roomJid"));

            // An applicantId equal to this account selects the applicant's view. An empty isInvite
            // counts as "0".
            if (xmppId.equals(jsonObject.optString("applicantId"))) { // 我申请的群
                String inviteFlag = jsonObject.getString("isInvite");
                if(TextUtils.isEmpty(inviteFlag)) {
                    inviteFlag = "0";
                }
                String status = jsonObject.getString("status");
                // With isInvite "0", status "1" gives state 22 and any other status gives 20, both
                // carrying userIds and userNames. Any isInvite other than "0" gives state 21.
                if (inviteFlag.equals("0")) { // 邀请
                    if (status.equals("1")) { // 邀请成功
                        groupMessage.setState(22);
                        groupMessage.setToUserId(jsonObject.getString("userIds"));
                        groupMessage.setToUserName(jsonObject.getString("userNames"));
                    } else {
                        groupMessage.setState(20);
                        groupMessage.setToUserId(jsonObject.getString("userIds"));
                        groupMessage.setToUserName(jsonObject.getString("userNames"));
                    }
                } else { // 审核
                    groupMessage.setState(21);
                }
                GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
            } else { // 我审核的群
                // Otherwise this account is a reviewer. An existing record with this owner and
                // packet id is updated column by column: handler, reason, opinion, msgState,
                // timeSend and isRead. The changes made to the oldMsg object itself stay in memory
                // only.
                GroupMessage oldMsg = GroupMessageDao.getInstance().getGroupMessage(xmppId, groupMessage.getPacketId());
                if (oldMsg != null) {
                    oldMsg.setHandler(groupMessage.getHandler());
                    oldMsg.setHandlerId(groupMessage.getHandler());
                    oldMsg.setReason(groupMessage.getReason());
                    oldMsg.setOpinion(groupMessage.getOpinion());
                    oldMsg.setMsgState(groupMessage.getMsgState());
                    oldMsg.setRead(groupMessage.isRead());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "handler", groupMessage.getHandler());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "reason", groupMessage.getReason());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "opinion", groupMessage.getOpinion());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", groupMessage.getMsgState());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "timeSend", groupMessage.getTimeSend());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "isRead", groupMessage.isRead());
                }else{
                    // When no record exists, a new one is built with the applicant as sender, this
                    // notice's sender as handler, and the read flag off. It gets state 16 for
                    // isInvite "0", together with the invited ids and names, and 17 otherwise.
                    GroupMessage newMsg = new GroupMessage();
                    newMsg.setOwnerId(xmppId);
                    newMsg.setTimeSend(groupMessage.getTimeSend());
                    newMsg.setPacketId(groupMessage.getPacketId());
                    newMsg.setRoomName(groupMessage.getRoomName());
                    newMsg.setHandler(groupMessage.getFromUserName());
                    newMsg.setHandlerId(groupMessage.getFromUserId());
                    newMsg.setFromUserId(jsonObject.getString("applicantId"));
                    newMsg.setFromUserName(jsonObject.getString("applicantName"));
                    newMsg.setRead(false);
                    newMsg.setReason(groupMessage.getReason());
                    newMsg.setOpinion(groupMessage.getOpinion());
                    newMsg.setMsgState(groupMessage.getMsgState());
                    String inviteFlag = jsonObject.getString("isInvite");
                    if(TextUtils.isEmpty(inviteFlag)) {
                        inviteFlag = "0";
                    }
                    if (inviteFlag.equals("0")) { // 邀请
                        newMsg.setState(16);
                        newMsg.setToUserId(jsonObject.getString("userIds"));
                        newMsg.setToUserName(jsonObject.getString("userNames"));
                    } else { // 审核
                        newMsg.setState(17);
                    }
                    GroupMessageDao.getInstance().createOrUpdateGroupMsg(newMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 收到群验证消息
     */
    private boolean receiveVerifyGroup(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：receiveVerifyGroup()");
        // The type is set to 10 before the GroupMessage copy is taken below, so any stored group
        // message also carries type 10.
        chatMessage.setType(10);
        // 这是一条 “开启|关闭 群验证”的 消息
        if (!TextUtils.isEmpty(chatMessage.getContent()) && (chatMessage.getContent().equals("0") || chatMessage.getContent().equals("1"))) {
            // Content of exactly "0" or "1" is a switch of the group's verification setting. "1"
            // shows the enabled tip and "0" the disabled one, saved under objectId as the
            // conversation key.
            if (chatMessage.getContent().equals("1")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_group_enable_verify));
            } else {
                chatMessage.setContent(MyApplication.getContext().getString(R.string.tip_group_disable_verify));
            }
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true); // 刷新界面
            }
        } else {
            //数据库
            String content = gson.toJson(chatMessage);
            GroupMessage groupMessage = new GroupMessage(content);
            groupMessage.setOwnerId(xmppId);
            try {
                // Any other content is a verification request described by the objectId JSON.
                // getString throws for a missing key and the catch only prints, so a request
                // missing a field writes nothing from that point on.
                JSONObject jsonObject = new JSONObject(chatMessage.getObjectId());
                // The roomId copied into the GroupMessage picks the path. An empty roomId means
                // only a tip line in the group chat; a filled one means a record in the
                // group-message list.
                if (TextUtils.isEmpty(groupMessage.getRoomId())) {
                    String inviteFlag = jsonObject.getString("isInvite");
                    if(TextUtils.isEmpty(inviteFlag)) {
                        inviteFlag = "0";
                    }
                    if (inviteFlag.equals("0")) {
                        // The tip counts invitees by splitting userIds on commas, so "u1,u2,u3"
                        // gives 3.
                        String userIds = jsonObject.getString("userIds");
                        String[] ids = userIds.split(",");
                        chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_invite_need_verify_place_holder, chatMessage.getFromUserName(), ids.length));
                    } else {
                        chatMessage.setContent(chatMessage.getFromUserName() + MyApplication.getAppContext().getString(R.string.tip_need_verify_place_holder));
                    }
                    // The tip is saved under the roomJid from the payload, and the method returns
                    // here without any group-message record.
                    String roomJid = jsonObject.getString("roomJid"); // 群组jid
                    if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, chatMessage)) {
                        XmppListenerManager.getInstance().sendMessage(roomJid, chatMessage, true); // 刷新界面
                    }
                    return true;
                } else {
                    // The room jid goes into userId and the room id into roomId, the same layout
                    // the other group-message handlers in this class use.
                    groupMessage.setUserId(jsonObject.getString("roomJid")); // 群组jid
                    groupMessage.setRoomId(jsonObject.getString("roomId"));
                    groupMessage.setReason(jsonObject.getString("reason"));
                    // The existing record is fetched before the state is chosen. State 16 (invite,
                    // with the invitees) and state 17 (request) match those used for a new
                    // reviewer record in verifyGroupMember.
                    GroupMessage oldMsg = GroupMessageDao.getInstance().getGroupMessage(xmppId, groupMessage.getPacketId());
                    String inviteFlag = jsonObject.getString("isInvite");
                    if(TextUtils.isEmpty(inviteFlag)) {
                        inviteFlag = "0";
                    }
                    if (inviteFlag.equals("0")) {
                        String userIds = jsonObject.getString("userIds");
                        String[] ids = userIds.split(",");
                        chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_invite_need_verify_place_holder, chatMessage.getFromUserName(), ids.length));
                        groupMessage.setState(16);
                        groupMessage.setToUserId(userIds);
                        groupMessage.setToUserName(jsonObject.getString("userNames"));
                    } else {
                        chatMessage.setContent(chatMessage.getFromUserName() + MyApplication.getAppContext().getString(R.string.tip_need_verify_place_holder));
                        groupMessage.setState(17);
                    }
                    // An existing record only has reason, timeSend, fromUserName, toUserName and
                    // isRead rewritten, so its stored state stays as first written. A missing
                    // record is created whole. The tip text set on chatMessage in this branch is
                    // not saved by this method.
                    if (oldMsg != null) {
                        oldMsg.setReason(groupMessage.getReason());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "reason", groupMessage.getReason());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "timeSend", groupMessage.getTimeSend());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "fromUserName", groupMessage.getFromUserName());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "toUserName", groupMessage.getToUserName());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "isRead", groupMessage.isRead());
                    } else {
                        GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 收到群转让消息
     */
    private boolean receiveTransferGroup(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveTransferGroup()");
        // The group must already be stored locally; otherwise false is returned before any change.
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        String toUserName = chatMessage.getToUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        //数据库
        String content = gson.toJson(chatMessage);
        // The group-message copy is owned by the logged-in user, stores the group jid from
        // objectId as userId, and records the sender as handler.
        GroupMessage groupMessage = new GroupMessage(content);
        groupMessage.setOwnerId(LoginUserHelper.getLoginUser(mContext).getUserId());
        groupMessage.setUserId(groupMessage.getObjectId());
        groupMessage.setRoomId(groupMessage.getRoomId());
        groupMessage.setHandler(groupMessage.getFromUserName());
        groupMessage.setHandlerId(groupMessage.getFromUserId());
        // Nothing is added to the group-message list when this account made the transfer.
        // Otherwise state 18 is used when this account is the new owner and 19 when someone else
        // is. The record is stored only when it has a room name, and a successful store triggers a
        // UI-update broadcast.
        if (!groupMessage.getFromUserId().equals(LoginUserHelper.getLoginUser(mContext).getUserId())) { //固定：自己转让的群组，在群申请页面，不接收，此群转让通知
            if (groupMessage.getToUserId().equals(LoginUserHelper.getLoginUser(mContext).getUserId())) {
                groupMessage.setState(18);
            } else {
                groupMessage.setState(19);
            }
            if (!TextUtils.isEmpty(groupMessage.getRoomName())) {
                if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage)) {
                    BroadcastHelper.broadcastUiUpdate(MyApplication.getContext());
                }
            }
        }
        // From here on the transfer is applied whoever sent it. The tip names the new owner and
        // the group's creator becomes the target user. In the room's member table the new owner's
        // role becomes 1 and the previous owner's 3, then EventGroupRole is posted with the room
        // id.
        chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_new_group_owner_place_holder, toUserName));
        if (group != null) {
            YuewanSDK.getDBDao(GroupDao.class).updateRoomCreateUserId(chatMessage.getObjectId(), chatMessage.getToUserId());
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), chatMessage.getToUserId(), 1);
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), chatMessage.getFromUserId(), 3);
            EventBus.getDefault().post(new EventGroupRole(group.getRoomId()));
        }
        // The tip is saved under the group jid only after the roles have been updated.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true);
        }
        return true;
    }

    /**
     * 收到全员禁言消息
     */
    private boolean receiveGroupShatUp(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupShatUp()");
        long talkTime;
        try {
            // Content is a time value, and non-numeric content returns false before any write. The
            // on/off decision below compares text rather than the number: only an exact "0" means
            // off, while "3600" or "00" both count as on.
            talkTime = Long.parseLong(chatMessage.getContent());
        } catch (NumberFormatException e) {
            return false;
        }
        // The preference key is the fixed prefix plus the group's objectId, so each group keeps
        // its own flag.
        PreferenceHelper.putBoolean(MyApplication.getAppContext(), "group_all_shut_up" + chatMessage.getObjectId(), !chatMessage.getContent().equals("0"));
        // 设置Talktime
        YuewanSDK.getDBDao(GroupDao.class).updateRoomTalkTime(chatMessage.getObjectId(), Long.valueOf(talkTime));
        // The parsed value, 0 included, has already been stored as the room's talk time before the
        // content is replaced by the tip.
        if (!chatMessage.getContent().equals("0")) {
            chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_now_ban_all));
        } else {
            chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_now_disable_ban_all));
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 收到开启|关闭消息
     */
    private boolean receiveGroupSet(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupSet()");
        // The original type is kept in msgType because the message is switched to type 10
        // immediately; the branches below read msgType only.
        int msgType = chatMessage.getType();
        chatMessage.setType(10);
        // 1->显示已读未读 0->不显示已读未读
        if (msgType == 915) {
            // Only types 915 and 919 also persist a per-group preference (is_show_read and
            // is_send_card, each followed by the group's objectId), and each is true only for
            // content "1".
            PreferenceHelper.putBoolean(MyApplication.getAppContext(), "is_show_read" + chatMessage.getObjectId(), chatMessage.getContent().equals("1"));
            if (chatMessage.getContent().equals("1")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_read));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_read));
            }
        }
        // 私密群 | 公开群
        else if (msgType == 917) {
            // Types 915, 917, 918 and 919 treat exactly "1" as on and anything else as off. Types
            // 921, 922 and 935 treat anything but "0" as on. So content "2" reads as off for 917
            // but as on for 921.
            if (chatMessage.getContent().equals("1")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_private));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_public));
            }
        }
        else if (msgType == 918) {
            if (chatMessage.getContent().equals("1")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_member));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_member));
            }
        }
        // 开启|关闭 群成员私聊
        else if (msgType == 919) {
            PreferenceHelper.putBoolean(MyApplication.getAppContext(), "is_send_card" + chatMessage.getObjectId(), chatMessage.getContent().equals("1"));
            if (chatMessage.getContent().equals("1")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_chat_privately));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_chat_privately));
            }
        }
        // 开启|关闭 成员邀请
        else if (msgType == 921) {
            if (!chatMessage.getContent().equals("0")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_invite));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_invite));
            }
        }
        // 开启|关闭 成员上传群文件
        else if (msgType == 922) {
            if (!chatMessage.getContent().equals("0")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_upload));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_upload));
            }
        }
        // 显示|隐藏 成员新增、退出信息
        else if (msgType == 935) {
            if (!chatMessage.getContent().equals("0")) {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_enable_attrition_notice));
            } else {
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_owner_disable_attrition_notice));
            }
        }
        // Every type reaches this save, including one matched by none of the branches, which is
        // stored as a type-10 line with its content unchanged.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 群文件
     */
    private boolean receiveFileGroup(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveFileGroup()");
        String jid = chatMessage.getObjectId();
        // msgType 402 selects the delete wording and any other value the upload wording. Either
        // way the line is the sender name, a space, the localized word, a colon and the file path,
        // saved under objectId as the group jid.
        chatMessage.setContent(chatMessage.getMsgType() == 402 ?
                chatMessage.getFromUserName() + " " + InternationalizationHelper.getString("JXMessage_fileDelete") + ":" + chatMessage.getFilePath() :
                chatMessage.getFromUserName() + " " + InternationalizationHelper.getString("JXMessage_fileUpload") + ":" + chatMessage.getFilePath());
        chatMessage.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(jid, chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(jid, chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 群解散
     */
    private boolean receiveGroupDelete(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupDelete()");
        chatMessage.setGroup(false);
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        // An unknown jid gets a placeholder group named after the notice's content, with status 2
        // and an empty room id, so the steps below have a row to act on.
        if (group == null) {
            group = new Group();
            group.setjId(chatMessage.getObjectId());
            group.setRoomName(chatMessage.getContent());
            group.setDescribe("");
            group.setRoomId("");
            group.setStatus(2); //群组状态是:0->默认正常， 1->群组用户失效， 2->群组失效
            group.setStatus(2);
            YuewanSDK.getDBDao(GroupDao.class).createOrUpdateFriend(group);
        }
        // 群系统消息提示
        if (chatMessage.getFromUserId().equals(chatMessage.getToUserId())) {
            // When the sender is also the target, the group, its session messages and its member
            // table are removed outright and no tip is written.
            YuewanSDK.getDBDao(GroupDao.class).deleteGroup(chatMessage.getObjectId());
            ChatMessageDao.getInstance().deleteSingleSessionMessage(chatMessage.getObjectId());
            RoomMemberDao.getInstance().deleteRoomMemberTable(chatMessage.getObjectId());
        } else {
            // Otherwise the group is kept at status 2 and a disbanded tip is stored under the jid.
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(group.getjId(), 2); // 0->默认正常， 1->群组用户失效， 2->群组失效
            chatMessage.setType(10);
            chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_disbanded));
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true); // 刷新界面
            }
        }
        // removeMember runs on both paths, with the notice's sender and the group jid.
        XmppListenerManager.getInstance().removeMember(chatMessage.getFromUserId(), chatMessage.getObjectId());
        return true;
    }

    /**
     * 群昵称更换 自身 || 不是自身
     */
    private boolean receiveGroupNicknameChange(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupNicknameChange()");
        //查询数据库中的群，并更新群昵称
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        // A group missing locally returns false before any change.
        if (group == null) {
            return false;
        }
        String fromName = chatMessage.getFromUserName();
        chatMessage.setGroup(false);
        String content = chatMessage.getContent();
        // A target equal to this account means the change is to this account's own nickname. An
        // empty new name then changes nothing.
        if (!TextUtils.isEmpty(chatMessage.getToUserId()) && chatMessage.getToUserId().equals(xmppId)) {// 自己更换昵称
            if (!TextUtils.isEmpty(content)) {
                group.setRoomMyNickName(content);// 为了在群信息页面在显示群昵称
                // Besides the stored group's own-nickname column, the member list and the sender
                // names of stored messages are renamed for this account. No tip line is written
                // for one's own change.
                YuewanSDK.getDBDao(GroupDao.class).updateRoomMyNickName(group.getjId(), content);
                // 更新群成员列表中的该群成员昵称
                XmppListenerManager.getInstance().updateNickname(group.getjId(), chatMessage.getToUserId(), content);
                // 更新群消息列表中的被邀请人name
                ChatMessageDao.getInstance().updateFromUserName(group.getjId(), chatMessage.getToUserId(), content);
            }
        } else { // 别人更换昵称
            // For another member, the tip is the sender name, a space, the localized update text
            // and the new name between typographic quotes. It is stored first, then the member and
            // message names are updated, and these updates run even when the content is empty.
            chatMessage.setContent(fromName + " " + InternationalizationHelper.getString("JXMessageObject_UpdateNickName") + "‘" + content + "’");
            chatMessage.setType(10);
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
            }
            // 更新群成员列表中的该群成员昵称
            XmppListenerManager.getInstance().updateNickname(group.getjId(), chatMessage.getToUserId(), content);
            // 更新群消息列表中的被邀请人name
            ChatMessageDao.getInstance().updateFromUserName(group.getjId(), chatMessage.getToUserId(), content);
        }
        return true;
    }

    /**
     * 更换群名称
     */
    private boolean receiveRoomNameChange(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveRoomNameChange()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        // Only type 902 is handled. Any other type returns true, with just the group flag cleared
        // on the message.
        int msgType = chatMessage.getType();
        chatMessage.setGroup(false);

        if (msgType == 902) {
            String roomNotice = chatMessage.getContent();
            YuewanSDK.getDBDao(GroupDao.class).updateRoomName(group.getjId(), roomNotice);
            // The literal "ROOMNAMECHANGE" is passed where a member id normally goes, together
            // with the new name, so the listener update carries the room rename.
            XmppListenerManager.getInstance().updateNickname(group.getjId(), "ROOMNAMECHANGE", roomNotice);
            // The tip is the notice's toUserName, a space, the localized rename text and the new
            // name.
            chatMessage.setContent(chatMessage.getToUserName() + " " + InternationalizationHelper.getString("JXMessageObject_UpdateRoomName") + roomNotice);
            chatMessage.setType(10);
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
                XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
            }
        }
        return true;
    }

    /**
     * 群成员删除
     */
    private boolean receiveGroupDeleteMember(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupDeleteMember()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            // 本地没有该群时先建一条记录
            group = new Group();
            // The placeholder is named after the content and ends at status 1, because the second
            // setStatus call overrides the first. Its room id is empty.
            group.setjId(chatMessage.getObjectId());
            group.setRoomName(chatMessage.getContent());
            group.setDescribe("");
            group.setRoomId("");
            group.setStatus(2);
            group.setStatus(1);
            YuewanSDK.getDBDao(GroupDao.class).createOrUpdateFriend(group);
        }

        String fromName = chatMessage.getFromUserName();
        chatMessage.setGroup(false);
        chatMessage.setType(10);
        // The branch depends on whether the removed member is this account. On each side, a sender
        // equal to the target means a voluntary exit.
        if (chatMessage.getToUserId().equals(xmppId)) {
            if (chatMessage.getFromUserId().equals(chatMessage.getToUserId())) { // 自己主动退出群
                // Leaving by oneself deletes the group, its member table and its session messages.
                // The save at the end of the method still runs afterwards, with the content as
                // received.
                YuewanSDK.getDBDao(GroupDao.class).deleteGroup(group.getjId());
                RoomMemberDao.getInstance().deleteRoomMemberTable(chatMessage.getObjectId());
                ChatMessageDao.getInstance().deleteSingleSessionMessage(group.getjId());
            } else {// 自己被踢出群
                // Being removed keeps the group at status 1 and writes a tip naming the remover.
                // That tip is saved and sent here, and the shared save at the end is then called
                // again with the same message.
                YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(group.getjId(), 1); // 0:正常 1:用户(踢出并移除)  2.解散群
                chatMessage.setContent(MyApplication.getAppContext().getString(R.string.tip_been_kick_place_holder,fromName));
                XmppListenerManager.getInstance().removeGroup(group.getjId()); // 移除群聊
                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
                    XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
                }
            }
        } else {  // 其他群成员退群或被踢出
            if (chatMessage.getFromUserId().equals(chatMessage.getToUserId())) { // 成员主动退群
                chatMessage.setContent(chatMessage.getToUserName() + " " + InternationalizationHelper.getString("QUIT_GROUP"));
            } else { // 成员被踢出群
                chatMessage.setContent(chatMessage.getToUserName() + " " + InternationalizationHelper.getString("KICKED_OUT_GROUP"));
            }
            // For another member, the member row is deleted by room id and user id. When the group
            // is a placeholder created just above, that room id is empty.
            operatingRoomMemberDao(1, group.getRoomId(), chatMessage.getToUserId(), null);//  1 表示删除
            BroadcastHelper.broadcastMemberChanged(MyApplication.getAppContext());
        }
        // 更新tab页面和聊天页面的数据
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 全员新进群成员
     */
    private boolean receiveGroupNewMember(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupNewMember()");
        // group may be null here. Unlike most group handlers this is not an early exit, because
        // the self-join block below writes the group row.
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        String fromName = chatMessage.getFromUserName();
        chatMessage.setGroup(true);
        String content = "";
        // A sender equal to the target means the sender joined by itself. Otherwise the sender
        // brought in the target, and other.isAgree 1 switches the wording to an approval.
        if (chatMessage.getFromUserId().equals(chatMessage.getToUserId())) {// 你加入群聊
            content = fromName + " " + InternationalizationHelper.getString("JXMessageObject_GroupChat");
        } else { // 除自己加入群
            content = fromName + " " + InternationalizationHelper.getString("JXMessageObject_InterFriend") + chatMessage.getToUserName() + " " + "进入群聊";
            ChatMessage.Other o = gson.fromJson(chatMessage.getOther(), ChatMessage.Other.class);
            if (o != null && o.getIsAgree() == 1) {
                content = fromName + " " + "同意成员 " + chatMessage.getToUserName() + " 进入群聊";
            }
            // In this notice filePath is read as the room id. The new member is added with role 3
            // unless it is this account, which the block below handles instead.
            String roomId = chatMessage.getFilePath(); // 群Id
            if (!chatMessage.getToUserId().equals(xmppId)) {
                operatingRoomMemberDao(0, roomId, chatMessage.getToUserId(), chatMessage.getToUserName()); // 0 表示 新增
            }
        }
        // When the target is this account, a group at status 1 returns to 0. Settings from other
        // (showRead, allowSendCard) are applied with the fixed values 1, 1 and 0L, and the group
        // row is written with status 0.
        if (chatMessage.getToUserId().equals(xmppId)) { // 自己进入群聊
            if (group != null && group.getStatus() == 1) {
                GroupDao.getInstance().updateGroupStatus(group.getjId(), 0);
            }
            String roomId = chatMessage.getFilePath(); // 群Id
            ChatMessage.Other other = gson.fromJson(chatMessage.getOther(), ChatMessage.Other.class);
            if (other != null) {
                int showRead = other.getShowRead();
                int sendCard = other.getAllowSendCard();
                MyApplication.getContext().updateGroupSettings(chatMessage.getObjectId(),
                        showRead, sendCard, 1, 1, 0L);
            }
            Group gge = new Group();
            gge.setjId(chatMessage.getObjectId());
            // The room name is read from the content here, before the content is overwritten with
            // the tip text further down. Moving the tip assignment above this line would store the
            // tip as the group name.
            gge.setRoomName(chatMessage.getContent());
            gge.setDescribe("");
            gge.setRoomId(roomId);
            gge.setStatus(2);
            gge.setStatus(0); //群组状态是:0->默认正常， 1->群组用户失效， 2->群组失效
            YuewanSDK.getDBDao(GroupDao.class).createOrUpdateFriend(gge);
        }
        chatMessage.setType(10);
        chatMessage.setContent(content);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(chatMessage.getObjectId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 收到群公告（新增）
     */
    private boolean receiveGroupNewNotice(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupNewNotice()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        String fromName = chatMessage.getFromUserName();
        chatMessage.setGroup(false);
        // The event is posted before the content is rewritten, so a subscriber handling it on the
        // posting thread sees the raw notice text. The same object is then changed right after.
        EventBus.getDefault().post(new EventNewNotice(chatMessage));
        String content = chatMessage.getContent();
        // The stored line is the sender name, a space, the localized new-notice text and the
        // notice body, saved under the group jid.
        chatMessage.setContent(fromName + " " + InternationalizationHelper.getString("JXMessageObject_AddNewAdv") + content);
        chatMessage.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 设置群组禁言
     */
    private boolean receiveGroupGag(ChatMessage chatMessage, String userId) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupGag()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        String fromName = chatMessage.getFromUserName(); // 有可能是自己

        long talkTime;
        try {
            // Content is the gag end time in seconds; it is multiplied by 1000 below to compare
            // with currentTimeMillis. Non-numeric content returns false after the group lookup,
            // with nothing written.
            talkTime = Long.parseLong(chatMessage.getContent());
        } catch (NumberFormatException e) {
            return false;
        }
        chatMessage.setGroup(false);
        // Only a gag aimed at this account's userId updates the stored talk time and the listener.
        // Gags on other members only produce the tip.
        if (chatMessage.getToUserId() != null) {
            if (chatMessage.getToUserId().equals(userId)) { // 禁言的是自己
                YuewanSDK.getDBDao(GroupDao.class).updateRoomTalkTime(group.getjId(), talkTime);
                XmppListenerManager.getInstance().updateGroupGag(group.getjId(), talkTime);
            }
        }
        // A time more than 3 seconds ahead counts as an active gag and is shown as MM-dd HH:mm;
        // anything else, such as 0, counts as lifted. With the clock at 1,000,000 ms, a value of
        // 1004 gives 1,004,000, which is past 1,003,000 and shows a gag, while 1003 does not.
        if (talkTime * 1000 > System.currentTimeMillis() + 3000) {
            String ti = MessageVisibilityUtils.formatTime(talkTime * 1000, "MM-dd HH:mm");
            chatMessage.setContent(fromName + " " + InternationalizationHelper.getString("JXMessageObject_Yes") + chatMessage.getToUserName() + InternationalizationHelper.getString("JXMessageObject_SetGagWithTime") + ti);
        } else {
            chatMessage.setContent(chatMessage.getToUserName() + MyApplication.getAppContext().getString(R.string.tip_been_cancel_ban_place_holder,fromName));
        }
        chatMessage.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 收到设置管理员通知
     * 1.更改数据库
     * 2.通过广播通知其他地方做相应的更新
     */
    private boolean receiveManagerSet(ChatMessage chatMessage, String xmppId) {
        LogUtils.info(TAG, "私聊消息接收：receiveManagerSet()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        // msgType is read before any change. Type 913 still updates the member role but skips the
        // group-message record and the broadcast.
        int msgType = chatMessage.getType();
        chatMessage.setGroup(false);
        GroupMessage groupMessage = new GroupMessage(gson.toJson(chatMessage));
        // A converted message without a room name returns true before anything is written, not
        // even the role.
        if (TextUtils.isEmpty(groupMessage.getRoomName())) {
            return true;
        }
        groupMessage.setOwnerId(xmppId);
        String content = chatMessage.getContent();
        int role = 0;
        // Content "1" means set, giving role 2 and state 10. Any other content means unset, giving
        // role 3 and state 11.
        if ("1".equals(content)) {
            role = 2;
            groupMessage.setState(10);
        } else {
            role = 3;
            groupMessage.setState(11);
        }
        ChatMessage.Other other = gson.fromJson(chatMessage.getOther(), ChatMessage.Other.class);
        // other must parse to a ChatMessage.Other. A null result returns false, still before any
        // write.
        if (other == null) {
            return false;
        }
        groupMessage.setToUserId(other.getUserIds());
        groupMessage.setToUserName(other.getUserNames());
        groupMessage.setUserId(other.getRoomJid());
        groupMessage.setRoomId(other.getRoomId());
        groupMessage.setHandler(groupMessage.getFromUserName());
        groupMessage.setHandlerId(groupMessage.getFromUserId());
        // The role change uses the notice's toUserId, while the stored record takes its target
        // ids, names, room jid and room id from other.
        RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), chatMessage.getToUserId(), role);
        if (msgType != 913) {
            // For types other than 913 the record is created or updated. Only when that succeeds
            // is a broadcast sent through mContext with roomId (the room jid), toUserId and isSet.
            if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage)) {
                Intent intent = new Intent();
                intent.putExtra("roomId", groupMessage.getUserId());
                intent.putExtra("toUserId", groupMessage.getToUserId());
                intent.putExtra("isSet", "1".equals(content));
                intent.setAction("com.evrinia.yueliaoREFRESH_MANAGER");
                mContext.sendBroadcast(intent);
            }
        }
        return true;
    }

    /**
     * 群角色变更
     * 刷新群成员
     */
    private boolean receiveGroupRoleUpdate(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveGroupRoleUpdate()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (group == null) {
            return false;
        }
        chatMessage.setGroup(false);
        String content = chatMessage.getContent();
        int tipResId;
        int role;
        // Content maps to a tip and a role: "1" gives 4, "-1" gives 3, "2" gives 5 and "0" gives
        // 3. For example, "2" sets the target's role to 5 and uses the guardian tip. Any other
        // value is logged and ignored with true, and a null content throws, as a switch on a null
        // String does.
        switch (content) {
            case "1":
                tipResId = R.string.tip_set_invisible_place_holder;
                role = 4;
                break;
            case "-1":
                tipResId = R.string.tip_cancel_invisible_place_holder;
                role = 3;
                break;
            case "2":
                tipResId = R.string.tip_set_guardian_place_holder;
                role = 5;
                break;
            case "0":
                tipResId = R.string.tip_cancel_guardian_place_holder;
                role = 3;
                break;
            default:
                ErrorLogger.log();
                return true;
        }
        // Each tip resource takes the sender's name first and the target's name second.
        String tipText = MyApplication.getAppContext().getString(tipResId,
                chatMessage.getFromUserName(), chatMessage.getToUserName());
        chatMessage.setContent(tipText);
        // The member role is written before the tip is saved.
        RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), chatMessage.getToUserId(), role);
        chatMessage.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), chatMessage)) {
            XmppListenerManager.getInstance().sendMessage(group.getjId(), chatMessage, true); // 刷新界面
        }
        return true;
    }

    /**
     * 操作群成员
     *
     * @param flag        0 新增，其他值删除
     * @param roomId      群聊的id
     * @param toUserId    要操作成员的Id
     * @param toUserName  操作成员userName
     */
    private boolean operatingRoomMemberDao(int flag, String roomId, String toUserId, String toUserName) {
        LogUtils.info(TAG, "私聊消息接收：operatingRoomMemberDao()");
        // Flag 0 inserts a member with role 3, create time 0 and the user name as card name; every
        // other flag deletes the member by room id and user id. receiveGroupNewMember passes 0 and
        // receiveGroupDeleteMember passes 1. The result is always true.
        if (flag == 0) {
            RoomMember roomMember = new RoomMember();
            roomMember.setRoomId(roomId);
            roomMember.setUserId(toUserId);
            roomMember.setUserName(toUserName);
            roomMember.setCardName(toUserName);
            roomMember.setRole(3);
            roomMember.setCreateTime(0);
            RoomMemberDao.getInstance().saveSingleRoomMember(roomId, roomMember);
        } else {
            RoomMemberDao.getInstance().deleteRoomMember(roomId, toUserId);
        }
        return true;
    }

    /**
     * 收到好友关系消息
     */
    private boolean receiveChatFriendForMe(ChatMessage chatMessage, String xmppid) {
        LogUtils.info(TAG, "私聊消息接收：receiveChatFriendForMe()");
        // The new-friend record is built from the message, owned by xmppid and keyed by the
        // sender. Several cases below replace its userId and nickname with values from the payload
        // before storing it.
        NewFriendMessage newFriendMsg = new NewFriendMessage(chatMessage);
        newFriendMsg.setOwnerId(xmppid);
        newFriendMsg.setUserId(chatMessage.getFromUserId());
        newFriendMsg.setRead(false);
        newFriendMsg.setMySend(false);
        newFriendMsg.setPacketId(chatMessage.getPacketId());
        int msgType = chatMessage.getType();
        switch (msgType) {
            case 500: // 被加为好友
                // For 500 the record is stored at state 11. A type-1 greeting with the localized
                // HEY-HELLO text is then saved in the sender's chat, reusing the notice's packet
                // id and send time.
                NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 11);
                ChatMessage chatMsg = new ChatMessage();
                chatMsg.setType(1);
                chatMsg.setFromUserId(chatMessage.getFromUserId());
                chatMsg.setFromUserName(chatMessage.getFromUserName());
                chatMsg.setContent(InternationalizationHelper.getString("HEY-HELLO"));
                chatMsg.setMySend(false);
                chatMsg.setMessageState(1);
                chatMsg.setPacketId(chatMessage.getPacketId());
                chatMsg.setTimeSend(chatMessage.getTimeSend());
                ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getFromUserId(), chatMsg); // 发送你好
                XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                break;
            case 502: // 成为好友
                // For 502 the existing record is read before it is overwritten. A previous state
                // of 11 or 15 becomes 15, while no record or any other state becomes 14. For
                // example, a record left at 11 by a 500 notice turns into 15.
                NewFriendMessage other = NewFriendDao.getInstance().getNewFriendById(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                if (other == null || (other.getState() != 11 && other.getState() != 15)) {
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 14);
                } else {
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 15);
                }
                // The record's content is then replaced by the notice content. The chat line below
                // uses newFriendMsg's content as built from the message, is stamped with the
                // current time rather than the notice time, and is stored through
                // saveNewSingleAnswerMessage.
                NewFriendDao.getInstance().updateNewFriendContent(newFriendMsg.getUserId(), chatMessage.getContent());
                ChatMessage bef_msg = new ChatMessage();
                bef_msg.setType(1);
                bef_msg.setFromUserId(newFriendMsg.getUserId());
                bef_msg.setFromUserName(newFriendMsg.getNickName());
                bef_msg.setContent(newFriendMsg.getContent());
                bef_msg.setMySend(false);
                bef_msg.setMessageState(1);
                bef_msg.setPacketId(chatMessage.getPacketId());
                bef_msg.setTimeSend(TimeUtils.now());
                ChatMessageDao.getInstance().saveNewSingleAnswerMessage(xmppid, newFriendMsg.getUserId(), bef_msg);
                XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                break;
            case 505: // 被删除
                // For 505 the record is stored, the relation is marked deleted, the state becomes
                // 17, listeners are notified and a localized delete tip is sent into the chat.
                NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                FriendRelationHelper.markFriendDeleted(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 17);
                XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                ChatTipSender.sendTip(MyApplication.getAppContext(),
                        InternationalizationHelper.getString("JXAlert_DeleteFirend"), newFriendMsg.getUserId());
                break;
            case 507:  // 被加入黑名单
                // For 507 nothing happens for an unknown friend. The friend object keeps the
                // values read before any update below, so the later status checks see the old
                // status.
                Friend friend = FriendDao.getInstance().getFriend(newFriendMsg.getUserId());
                if (friend == null) {
                    return true;
                }
                if (null != friend) {
                    EventBus.getDefault().post(new EventChatAllowSendMsg(friend.getUserId()));
                }
                FriendDao.getInstance().updateBeBlack(newFriendMsg.getUserId(), 1);

                // The grouping is (replyStatus 2 and status not -1) or status 2 or status 1. For
                // example, replyStatus 2 with status 0 qualifies, but replyStatus 1 with status 0
                // does not. A qualifying friend gets state 19, a notification and friend status 0.
                if (friend.getReplyStatus() == 2 && friend.getStatus() != -1 || friend.getStatus() == 2 || friend.getStatus() == 1) {
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 19);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                    // 改为不再是好友关系
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 0);
                }
                // The relation is marked deleted on every path past the null check. The
                // blacklisted tip is skipped only when the old status is -1.
                FriendRelationHelper.markFriendDeleted(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                if (friend.getStatus() != -1) {
                    ChatTipSender.sendTip(MyApplication.getAppContext(),
                            MyApplication.getAppContext().getString(R.string.be_pulled_black), newFriendMsg.getUserId());
                }
                break;
            case 509: // 被移出黑名单
                // For 509 the handling mirrors 507 with the be-black flag cleared.
                // EventChatAllowSendMsg is posted once at the start and once more at the end.
                Friend friend_unBack = FriendDao.getInstance().getFriend(newFriendMsg.getUserId());
                if (friend_unBack == null) {
                    return true;
                }
                if (null != friend_unBack) {
                    EventBus.getDefault().post(new EventChatAllowSendMsg(friend_unBack.getUserId()));
                }
                FriendDao.getInstance().updateBeBlack(newFriendMsg.getUserId(), 0);
                // Only replyStatus 2 with a status other than -1 records state 24 and notifies.
                if (friend_unBack.getReplyStatus() == 2 && friend_unBack.getStatus() != -1) {
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 24);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                }
                // Status is reset to 0 unless it is 1 or -1, which are kept.
                if (!(friend_unBack.getStatus() == 1 || friend_unBack.getStatus() == -1)) {
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 0);
                }
                EventBus.getDefault().post(new EventChatAllowSendMsg(friend_unBack.getUserId()));
                break;
            case 511: // 通讯录联系人
                // For 511 the content is parsed with fastjson into a Contact. ContactAddedEvent is
                // posted only when createContact reports success, and content that is not JSON
                // makes fastjson throw out of the method.
                com.alibaba.fastjson.JSONObject contactJson = com.alibaba.fastjson.JSONObject.parseObject(chatMessage.getContent());
                Contact contact = new Contact();
                contact.setTelephone(contactJson.getString("telephone"));
                contact.setToTelephone(contactJson.getString("toTelephone"));
                String contactUserId = contactJson.getString("toUserId");
                contact.setToUserId(contactUserId);
                contact.setToUserName(contactJson.getString("toUserName"));
                contact.setUserId(contactJson.getString("userId"));
                if (ContactDao.getInstance().createContact(contact)) {
                    EventBus.getDefault().post(new ContactAddedEvent(contactUserId));
                }
                break;
            case 512:
                // For 512 the friend id comes from objectId, and nothing happens unless that
                // friend is stored. The record then takes that id and the stored nickname, state
                // 26 and the notice content, and the content is also sent as a chat tip.
                String friendId = chatMessage.getObjectId();
                Friend friend_update = FriendDao.getInstance().getFriend(friendId);
                if (friend_update != null) {
                    newFriendMsg.setUserId(friendId);
                    newFriendMsg.setNickName(friend_update.getNickName());
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    FriendRelationHelper.updateFriendRelation(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 26);
                    NewFriendDao.getInstance().updateNewFriendContent(newFriendMsg.getUserId(), chatMessage.getContent());
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                    ChatTipSender.sendTip(MyApplication.getAppContext(), chatMessage.getContent(), friendId);
                }
                break;
            case 513:  // 拉黑
                // For 513 objectId is a JSON object naming both sides. TextUtils.equals accepts a
                // null fromUserId, which simply leads into the else branch.
                String blackFlag = chatMessage.getObjectId();
                com.alibaba.fastjson.JSONObject jsonObj_black = com.alibaba.fastjson.JSON.parseObject(blackFlag);
                String fromUserId_black = jsonObj_black.getString("fromUserId");
                String fromUserName_black = jsonObj_black.getString("fromUserName");
                String toUserId_black = jsonObj_black.getString("toUserId");
                if (TextUtils.equals(fromUserId_black, xmppid)) { // 自己拉黑了对方
                    newFriendMsg.setUserId(toUserId_black);
                    // This account blocked the other side. An unknown target is logged and ends
                    // the handling. Otherwise the friend gets status -1 and is added to the
                    // relation blacklist, and the record gets state 18 with the notice content
                    // sent as a tip.
                    Friend friend_black = FriendDao.getInstance().getFriend(toUserId_black);
                    if (friend_black == null) {
                        ErrorLogger.logWarning("后台拉黑了个不存在的好友，" + toUserId_black);
                        return true;
                    }
                    newFriendMsg.setNickName(friend_black.getNickName());
                    FriendDao.getInstance().updateFriendStatus(toUserId_black, -1); // 添加黑名单
                    FriendRelationHelper.addToBlacklist(xmppid, toUserId_black);
                    ChatMessage msg_black = new ChatMessage();
                    msg_black.setContent(InternationalizationHelper.getString("JXFriendObject_AddedBlackList") + " " + friend_black.getShowName());
                    msg_black.setTimeSend(TimeUtils.now());
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 18);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                    ChatTipSender.sendTip(MyApplication.getAppContext(), chatMessage.getContent(), toUserId_black);
                } else { // 自己被对方拉黑
                    // The other side blocked this account. The record is keyed and named from the
                    // payload's from fields and gets state 19, then the relation is marked deleted
                    // and the localized blacklisted tip is sent.
                    newFriendMsg.setUserId(fromUserId_black);
                    newFriendMsg.setNickName(fromUserName_black);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 19);
                    FriendRelationHelper.markFriendDeleted(newFriendMsg.getOwnerId(),newFriendMsg.getUserId());
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                    ChatTipSender.sendTip(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.be_pulled_black), newFriendMsg.getUserId());
                }
                break;
            case 514:// 取消拉黑
                String unblackFlag = chatMessage.getObjectId();
                com.alibaba.fastjson.JSONObject jsonObj_unBlack = com.alibaba.fastjson.JSON.parseObject(unblackFlag);
                String fromUserId_unBlack = jsonObj_unBlack.getString("fromUserId");
                String fromUserName_unBlack = jsonObj_unBlack.getString("fromUserName");
                String toUserId_unBlack = jsonObj_unBlack.getString("toUserId");
                // For 514, when this account lifted the block, an unknown target only logs a
                // warning and handling continues without a nickname.
                if (TextUtils.equals(fromUserId_unBlack, xmppid)) {
                    newFriendMsg.setUserId(toUserId_unBlack);
                    Friend friend_unBlack = FriendDao.getInstance().getFriend(toUserId_unBlack);
                    if (friend_unBlack == null) {
                        ErrorLogger.logWarning("后台取消拉黑了个不存在的好友，" + toUserId_unBlack);
                    } else {
                        newFriendMsg.setNickName(friend_unBlack.getNickName());
                    }
                    // ascensionNewFriend with 2 runs before the relation blacklist removal and
                    // before the record is given state 24. Both sides of this case follow the same
                    // order.
                    NewFriendDao.getInstance().ascensionNewFriend(newFriendMsg, 2);
                    FriendRelationHelper.removeFromBlacklist(xmppid, toUserId_unBlack);
                    User user = LoginUserHelper.getUser(mContext);
                    String mName = user.getNickName();
                    ChatMessage msg_unBlack = new ChatMessage();
                    msg_unBlack.setContent(mName + InternationalizationHelper.getString("REMOVE"));
                    msg_unBlack.setTimeSend(TimeUtils.now());
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(toUserId_unBlack, 24);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                } else {
                    newFriendMsg.setUserId(fromUserId_unBlack);
                    newFriendMsg.setNickName(fromUserName_unBlack);
                    NewFriendDao.getInstance().ascensionNewFriend(newFriendMsg, 2);
                    FriendRelationHelper.removeFromBlacklist(newFriendMsg.getOwnerId(),newFriendMsg.getUserId());
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 24);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                }
                break;
            case 515: // 删除好友
                String deleteFlag = chatMessage.getObjectId();
                com.alibaba.fastjson.JSONObject jsonObj_delete = com.alibaba.fastjson.JSON.parseObject(deleteFlag);
                String fromUserId_delete = jsonObj_delete.getString("fromUserId");
                String fromUserName_delete = jsonObj_delete.getString("fromUserName");
                String toUserId_delete = jsonObj_delete.getString("toUserId");
                String toUserName_delete = jsonObj_delete.getString("toUserName");
                // For 515 the side that did the deleting decides which pair of payload fields
                // names the record and which state it gets: 16 when this account deleted, 17 when
                // it was deleted. The delete tip is sent in both cases.
                if (TextUtils.equals(fromUserId_delete, xmppid)) {
                    newFriendMsg.setUserId(toUserId_delete);
                    newFriendMsg.setNickName(toUserName_delete);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    FriendRelationHelper.markFriendDeleted(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 16);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                } else {
                    newFriendMsg.setUserId(fromUserId_delete);
                    newFriendMsg.setNickName(fromUserName_delete);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    FriendRelationHelper.markFriendDeleted(newFriendMsg.getOwnerId(), newFriendMsg.getUserId());
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 17);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                }
                ChatTipSender.sendTip(MyApplication.getAppContext(),
                        InternationalizationHelper.getString("JXAlert_DeleteFirend"), newFriendMsg.getUserId());
                break;
            case 615:
                // For 615 unknown friends are ignored. Status 2 becomes 1 with state 28 and a
                // notification, status 5 becomes 0, and any other status is unchanged.
                // EventChatAllowSendMsg is posted in every case past the null check.
                Friend friend_b = FriendDao.getInstance().getFriend(newFriendMsg.getUserId());
                if (friend_b == null) {
                    return true;
                }
                if (friend_b.getStatus() == 2) {
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 1);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 28);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                } else if (friend_b.getStatus() == 5) {
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 0);
                }
                EventBus.getDefault().post(new EventChatAllowSendMsg(friend_b.getUserId()));
                break;
            case 617:
                // For 617 status 2 becomes 5 with state 30 and a notification, status 1 becomes 0,
                // and other statuses stay. No event is posted here.
                Friend friend_n = FriendDao.getInstance().getFriend(newFriendMsg.getUserId());
                if (friend_n == null) {
                    return true;
                }
                if (friend_n.getStatus() == 2) {
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 5);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMsg);
                    NewFriendDao.getInstance().changeNewFriendState(newFriendMsg.getUserId(), 30);
                    XmppListenerManager.getInstance().notifyNewFriend(xmppid, newFriendMsg, true);
                } else if (friend_n.getStatus() == 1) {
                    FriendDao.getInstance().updateFriendStatus(newFriendMsg.getUserId(), 0);
                }
                break;
            // Unlisted types fall through and still return true.
            default:
                break;
        }
        return true;
    }

    /**
     * 处理收到的实时语音消息
     */
    private boolean receiveChatVoiceMessage(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveChatVoiceMessage()" + Thread.currentThread() + ":" + chatMessage.toString());
        // objectId is the call's channel id and is passed on to the accept screen.
        String channelId = chatMessage.getObjectId();
        final String userId = chatMessage.getFromUserId();
        PrivacySetting ps = PrivacySettingHelper.getSetting(MyApplication.getAppContext());
        // When the app is in the background and the privacy setting's voiceAndVideoAlerts equals
        // 1, the call is dropped with false before any reply.
        if (!AppUtils.isAppForeground(mContext) && ps.getVoiceAndVideoAlerts() == 1) {
            return false;
        }
        // A busy phone or an ongoing call gets a busy reply to the caller's friend record after a
        // 500 ms pause. This path ends with false.
        if (NetworkUtils.isPhoneBusy(mContext) || CallStateManager.isCalling()) {
            // 正忙，回复对方
            Friend chatToPeople = YuewanSDK.getDBDao(FriendDao.class).getFriend(userId);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CallStateManager.sendBusy(chatToPeople);
        } else {
            // Otherwise a background app is brought to the front, and the thread pauses 300 ms
            // before the accept screen is started.
            if (!AppUtils.isAppForeground(mContext)) {
                AppUtils.bringToFront(mContext);
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Content is cleared before the call message is saved under its session id. The screen
            // starts only when the save succeeds, but true is returned either way.
            chatMessage.setContent(null);
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getSessionId(), chatMessage)) {
                Intent intent = new Intent(mContext, VoiceAcceptChatViewActivity.class);
                // NEW_TASK is needed because mContext is not necessarily an Activity.
                // RESET_TASK_IF_NEEDED is combined with it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("channelId", channelId);
                intent.putExtra("userId", userId);
                // 启动接听界面
                mContext.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * 接受到最最普通的聊天消息
     */
    private ChatMessage receiveNormalMessage(ChatMessage chatMessage) {
        LogUtils.info(TAG, "私聊消息接收：receiveNormalMessage()" + Thread.currentThread());
        // Every message is first marked as not sent by this account. The own-message branch below
        // keeps that flag and only changes the recipient and the session.
        chatMessage.setMySend(false);
        if (chatMessage.getType() == 618) { // 阅后即焚
            // For 618 the message becomes type 10, and the friend's read-destroy flag follows
            // isReadDel (1 or 0). When the flag is set, the friend's screenshot notice is also
            // turned on and isReadDel on the message is reset to 0. EventChatReadFire is posted in
            // both cases.
            chatMessage.setType(10);
            FriendDao.getInstance().updateFriendReadDestroy(chatMessage.getFromUserId(),
                    chatMessage.getIsReadDel() ? 1 : 0);
            if (chatMessage.getIsReadDel()) {
                Friend friend = FriendDao.getInstance().getFriend(chatMessage.getFromUserId());
                if (friend != null) {
                    friend.setScreenShotNotice(1);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                }
                chatMessage.setIsReadDel(0);
            }
            EventBus.getDefault().post(new EventChatReadFire(chatMessage.getFromUserId()));
        }
        // Types 95, 619 and 622 get sendRead true. 619 and 622 also need a stored friend: 619 sets
        // the screenshot notice to 1 and broadcasts true, and 622 sets 0 and broadcasts false,
        // both turning the message into type 10. A 618 message is already type 10 by now and never
        // enters here.
        if (chatMessage.getType() == 95
                || chatMessage.getType() == 619
                || chatMessage.getType() == 622) {
            chatMessage.setSendRead(true); // 不显示回执消息
            Friend friend = FriendDao.getInstance().getFriend(chatMessage.getFromUserId());
            if (friend != null && chatMessage.getType() != 95) { // 与数据库交互
                if (chatMessage.getType() == 619) {
                    chatMessage.setType(10);
                    friend.setScreenShotNotice(1);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                    BroadcastHelper.broadcastScreenShotNotice(MyApplication.getContext(), true);
                }
                if (chatMessage.getType() == 622) {
                    chatMessage.setType(10);
                    friend.setScreenShotNotice(0);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                    BroadcastHelper.broadcastScreenShotNotice(MyApplication.getContext(), false);
                }
            }
        }
        Friend friend;
        // A message whose sender is the logged-in user is one of this account's own. The recipient
        // is read from objectId's toUserId via fastjson and becomes both toUserId and session id,
        // the message is marked read-sent with state 1, and friend means the recipient. For any
        // other sender, friend means the sender.
        if (chatMessage.getFromUserId().equals(LoginUserHelper.getLoginUser(MyApplication.getAppContext()).getUserId())) {
            String objectId = chatMessage.getObjectId();
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(objectId);
            String toUserId = jsonObject.getString("toUserId");
            chatMessage.setToUserId(toUserId);
            chatMessage.setSessionId(toUserId);
            chatMessage.setSendRead(true);
            chatMessage.setMessageState(1);
            friend = FriendDao.getInstance().getFriend(toUserId);
        } else {
            friend = FriendDao.getInstance().getFriend(chatMessage.getFromUserId());
        }
        // Types 936 and 11001 get sendRead false after all the earlier settings, overriding the
        // own-message branch's true.
        if (chatMessage.getType() == 936 ||
                chatMessage.getType() == 11001) {
            chatMessage.setSendRead(false); // 显示回执消息
        }
        if (friend != null) { // 好友
            LogUtils.info("msg", "好友发送过来的消息");
            // A friend with status -1 makes the method return null, so no message is handed back.
            if (friend.getStatus() == -1) {
                return null;
            }
            // msgType 11 with replyStatus 1 writes reply status 1 to the sender's friend and
            // session rows. The stranger branch does the same after creating the friend.
            if (chatMessage.getMsgType() == 11 && chatMessage.getReplyStatus() == 1) {
                FriendDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 1);
                SessionDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 1);
            }
            // Ringing needs all of these: do-not-disturb off for this friend (offlineNoPushMsg 0),
            // a sender other than the current user id, and the app in the foreground. Failures in
            // playRing are swallowed.
            if (friend.getOfflineNoPushMsg() == 0) {
                // 这是一条别人发给我的消息, 检测该消息是否需要提醒
                if (!chatMessage.getFromUserId().equals(MyApplication.getUserId())){
                    LogUtils.info("msg", "铃声通知");
                    boolean isAppRunningForeground = AppUtils.isAppForeground(mContext);
                    String userId = MyApplication.getUserId();
                    if (!chatMessage.getFromUserId().equalsIgnoreCase(userId) && isAppRunningForeground) { // 当前app在最顶层
                        try {
                            CallNotifier.getInstance().playRing();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            } else {
                LogUtils.info("msg", "已针对该好友开启了消息免打扰，不通知");
            }
        } else { //陌生人
            LogUtils.info("msg", "陌生人发过来的消息");
            // An unknown peer gets a friend row built from the message. This also runs for this
            // account's own messages whose recipient is not stored as a friend.
            FriendDao.getInstance().createNewFriend(chatMessage);
            if (chatMessage.getMsgType() == 11 && chatMessage.getReplyStatus() == 1) {
                FriendDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 1);
                SessionDao.getInstance().updateReplyStatus(chatMessage.getFromUserId(), 1);
            }
        }
        // The session id is assigned last. A one-to-one message from someone else is keyed by its
        // sender, so a message from user A lands in session A. Group messages and this account's
        // own messages are keyed by toUserId, which for own messages was set from objectId above.
        if (!chatMessage.isGroup() && !chatMessage.getFromUserId().equals(
                LoginUserHelper.getLoginUser(MyApplication.getAppContext()).getUserId())) {
            // 别人发来的单聊消息
            chatMessage.setSessionId(chatMessage.getFromUserId());
        } else {
            // 群消息 或 自己发送的消息
            chatMessage.setSessionId(chatMessage.getToUserId());
        }
        // The modified input object is returned. The only null result comes from the status -1
        // check.
        return chatMessage;
    }
}

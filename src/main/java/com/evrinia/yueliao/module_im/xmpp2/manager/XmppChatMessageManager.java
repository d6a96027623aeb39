/*
 * Turns incoming private-channel chat messages into local state changes and notice text. Each
 * public method takes one ChatMessage whose type has already been chosen elsewhere and handles one
 * event: a red packet, a read receipt, a recall, a group change, a friend-relation change, a call
 * invitation or an ordinary message. It then writes the result through the DAO singletons and
 * notifies screens through IMListenerManager, greenrobot EventBus or app broadcasts. Group notices
 * are mostly rewritten as type 10 messages with generated content and saved under the room jid.
 * One shared Gson instance converts a ChatMessage into other beans by serializing it and parsing
 * the JSON back.
 */
package com.evrinia.yueliao.module_im.xmpp2.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RedPacketNoticeBean;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.ContactDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.RedPacketNoticeDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.logger.Logutil;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.audio.player.NoticeVoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.call.VoiceAcceptChatViewActivity;
import com.evrinia.yueliao.module_im.chat.call.VoiceChatManager;
import com.evrinia.yueliao.module_im.chat.util.ChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.bean.ReceiveRedpacketOtherBean;
import com.evrinia.yueliao.module_im.xmpp2.bean.RedPacketNoticeObjectIdBean;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppChatMessageManager {

    /**
     * The one shared instance handed out by getInstance; it stays null until the first call
     * creates it.
     */
    private static XmppChatMessageManager messageManager;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards. There
     * is no locking, so the first calls are expected to come from a single thread.
     */
    public static XmppChatMessageManager getInstance() {
        if (messageManager == null) {
            messageManager = new XmppChatMessageManager();
        }
        return messageManager;
    }

    /**
     * Shared by the handlers below, both to parse the JSON objectId and other fields and to copy a
     * ChatMessage into another bean by way of toJson and then fromJson.
     */
    Gson gson = new Gson();

    /**
     * Marks the message with this packet id as send state 1. The objectId must be JSON that Gson
     * can map onto RedPacketNoticeObjectIdBean, because roomJid is read from it before the update.
     */
    public boolean receiveRedResult(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveRedResult()");
        RedPacketNoticeObjectIdBean idBean = gson.fromJson(message.getObjectId(), RedPacketNoticeObjectIdBean.class);
        if (TextUtils.isEmpty(idBean.getRoomJid())) {
            // Both branches issue the same state update, so whether the notice came from a room or
            // a private chat does not change the stored result.
            ChatMessageDao.getInstance().updateMessageSendState(message.getPacketId(), 1);
        } else {
            ChatMessageDao.getInstance().updateMessageSendState(message.getPacketId(), 1);
        }
        return true;
    }

    /**
     * Sets the reply status of the sender to 2 in both the friend table and the session table. The
     * call blocks the calling thread for half a second before doing so.
     */
    public boolean receiveHelloReplay(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveHelloReplay()");
        try {// 延时0.5s
            // A plain sleep on the calling thread. If the thread is interrupted, the stack trace
            // is printed and the updates still run.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The friend row and the session row are both keyed by the sender id and are kept at the
        // same reply status; receiveNormalMessage sets both to 1 in the same way.
        FriendDao.getInstance().updateReplyStatus(message.getFromUserId(), 2);
        SessionDao.getInstance().updateReplyStatus(message.getFromUserId(), 2);
        return true;
    }

    /**
     * 禁止群聊
     *
     * @param message
     */
    public boolean receiveGroupDisable(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupDisable()");
        // Builds a new type 10 notice instead of reusing the incoming message. It copies the
        // sender, the send time and the packet id, and it targets the room whose jid arrives in
        // objectId.
        ChatMessage sendMessage = new ChatMessage();
        sendMessage.setType(10);
        sendMessage.setFromUserName(message.getFromUserName());
        sendMessage.setFromUserId(message.getFromUserId());
        sendMessage.setTimeSend(message.getTimeSend());
        sendMessage.setMessageState(1);
        // 房间jid
        String objectID = message.getObjectId();
        String roomJid = objectID;
        sendMessage.setPacketId(message.getPacketId());
        // 房间jid
        sendMessage.setToUserId(roomJid);
        // Only content "-1" and content "1" have an effect; any other value leaves the group
        // untouched and still returns true. Content must not be null, because equals is called on
        // it.
        if (message.getContent().equals("-1")) {
            sendMessage.setContent("该群聊已被系统管理员锁定");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(sendMessage.getToUserId(), sendMessage)) {
                IMListenerManager.getInstance().notifyNewMesssage(sendMessage.getToUserId(), sendMessage, true);
            }
            // The lock sets the group status to 3, and the branch below sets it back to 0. The
            // notice is saved first, and the status change runs even if the save returns false.
            GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
            daoGroup.updateGroupStatus(sendMessage.getToUserId(), 3);

        } else if (message.getContent().equals("1")) {
            sendMessage.setContent("系统管理员已解锁该群聊");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(sendMessage.getToUserId(), sendMessage)) {
                IMListenerManager.getInstance().notifyNewMesssage(sendMessage.getToUserId(), sendMessage, true);
            }
            GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
            daoGroup.updateGroupStatus(sendMessage.getToUserId(), 0);
        }
        return true;
    }

    /**
     * Handles a group read receipt when the caller already holds the original group message as
     * readMessage. A repeat receipt from the same reader for the same packet, found through
     * checkMulRepeatRead keyed by the session id, is ignored.
     */
    public boolean receiveGroupMessageRead(ChatMessage message, ChatMessage readMessage) {
        LogUtil.i("私聊消息接收：receiveGroupMessageRead()");
        if (ChatMessageDao.getInstance().checkMulRepeatRead(readMessage.getSessionId(), message.getFromUserId(),
                readMessage.getPacketId())) {// 如果又重复的已读群消息
        } else {// 正常已读消息
            // The read count stored on the message is the number returned by queryFriendsByReadNum
            // for this packet plus one for this receipt. For example, 2 returned gives readPersons
            // 3.
            int readFriendNum = ChatMessageDao.getInstance().queryFriendsByReadNum(readMessage.getPacketId());
            readMessage.setReadPersons(readFriendNum + 1);
            readMessage.setReadTime(message.getTimeSend());
            // The updated counters are written before the receipt itself is saved into the group
            // session, so the stored totals already include this reader when the receipt row
            // appears.
            ChatMessageDao.getInstance().updateMulMessageRead(readMessage);
            // 保存一条群已读消息
            ChatMessageDao.getInstance().saveNewSingleChatMessage(readMessage.getSessionId(), message);
        }
        return true;
    }

    /**
     * The content of a private read receipt holds the packet id of the message that was read, and
     * that message is flagged as read.
     */
    public boolean receivePrivateMessageRead(ChatMessage message) {
        LogUtil.i("私聊消息接收：receivePrivateMessageRead()");
        ChatMessageDao.getInstance().updateMessageRead(message.getContent(), true);
        return true;
    }

    /**
     * Private variant of the group read handler that looks up the original message itself, using
     * the packet id carried in the content. Nothing happens when that message is not stored
     * locally.
     */
    private boolean receiveGroupRead(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveGroupRead()");
        String id = message.getContent();// 拿到群消息的Id
        ChatMessage readMessage = ChatMessageDao.getInstance().getSingleMessage(id);
        if (readMessage != null) {
            String mReadFriend = message.getFromUserId();
            // The duplicate check here uses selfUserId as the session key. A receipt already
            // recorded for this reader and packet is skipped, so the count is not raised twice.
            boolean isRepeatRead = ChatMessageDao.getInstance().checkMulRepeatRead(selfUserId, mReadFriend, id);
            LogUtil.i("read:" + message.getFromUserName() + "..." + id);
            if (isRepeatRead) {// 如果又重复的已读群消息
            } else {// 正常已读消息
                // The same plus-one count as in receiveGroupMessageRead. In addition, a broadcast
                // carries the message id and the self id so that open screens can refresh their
                // lists of readers.
                int readFriendNum = ChatMessageDao.getInstance().queryFriendsByReadNum(id);
                readMessage.setReadPersons(readFriendNum + 1);
                readMessage.setReadTime(message.getTimeSend());
                ChatMessageDao.getInstance().updateMulMessageRead(readMessage);
                // 保存一条群已读消息
                ChatMessageDao.getInstance().saveNewSingleChatMessage(selfUserId, message);
                // 通知更新已读人数和已读未读人员
                AppBroadcast.broadcastMsgReadUpdate(ModuleIM.getContext(), id, selfUserId);
            }
        }
        return true;
    }

    /**
     * The content of a recall notice holds the packet id of the recalled message. The stored
     * message text is replaced through updateMessageBack with the sender name, and open chats are
     * told through a broadcast.
     */
    public boolean receiveRecallPivateMessage(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveRecallPivateMessage()");
        // 撤回消息，更新聊天记录
        String objectID = message.getContent();
        // 如果是阅后即焚，对方撤回消息，那么把聊天中的该条消息直接从数据库中删除
        if (message.getIsReadDel()) {
            // Runs when the recall notice has isReadDel set; the stored message is then removed
            // outright, before updateMessageBack is called.
            ChatMessageDao.getInstance().deleteSingleChatMessage(objectID);
        }
        // 提示文本替换为对方撤回了一条消息
        ChatMessageDao.getInstance().updateMessageBack(objectID, message.getFromUserName());
        AppBroadcast.broadcastPrivateMsgBack(ModuleIM.getContext(), objectID);
        // The session preview changes only when the recalled packet is the last message with this
        // sender. A sender with no stored messages ends the method early.
        ChatMessage lastMsg = ChatMessageDao.getInstance().getLastChatMessage(message.getFromUserId());
        if (lastMsg == null) {
            return true;
        }
        if (lastMsg.getPacketId().equals(objectID)) {
            // 在会话中显示撤回了一条消息
            SessionDao daoSession = BaseHttpManager.getDBDao(SessionDao.class);
            daoSession.updateContent(lastMsg, message.getFromUserName() + " " +
                    InternationalizationHelper.getString("JX_OtherWithdraw"));
        }
        return true;
    }

    /**
     * Writes a red packet claim as a type 10 notice in the room or private chat. It picks who is
     * named as giver and taker, and in some cases appends how long the packet took to run out.
     */
    public boolean receiveRedpacketGet(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveRedpacketGet()");
        String userID = message.getFromUserId();
        // The other field must hold JSON for ReceiveRedpacketOtherBean; its sendUserId and
        // sendUserName decide the wording below.
        ReceiveRedpacketOtherBean bean = gson.fromJson(message.getOther(), ReceiveRedpacketOtherBean.class);

        String sendUserName = "";
        String receiveUserName = "";
        // A non-empty roomName marks a group packet. If the packet sender is the addressee and
        // also the claimer, the you and self strings are used. If the sender is the addressee but
        // someone else claimed, the claimer's name is followed by you. If the packet sender is not
        // the addressee, you is followed by the sender's name.
        if (!TextUtils.isEmpty(message.getRoomName())) {
            // 群红包
            if (bean.getSendUserId().equals(message.getToUserId())) {
                if (userID.equals(message.getToUserId())) {
                    sendUserName = ModuleIM.getContext().getString(R.string.you);
                    receiveUserName = ModuleIM.getContext().getString(R.string.self);
                } else {
                    sendUserName = message.getFromUserName();
                    receiveUserName = ModuleIM.getContext().getString(R.string.you);
                }
            } else {
                sendUserName = ModuleIM.getContext().getString(R.string.you);
                receiveUserName = bean.getSendUserName();
            }
        } else {
            // 单聊红包
            if (bean.getSendUserId().equals(message.getToUserId())) {
                sendUserName = message.getFromUserName();
                receiveUserName = ModuleIM.getContext().getString(R.string.you);
            } else {
                sendUserName = ModuleIM.getContext().getString(R.string.you);
                receiveUserName = bean.getSendUserName();
            }
        }

        String redGet = "";
        // The duration suffix is added only for a group packet with status 2 whose sender is the
        // addressee; every other case leaves redGet empty.
        if (bean.getStatus() == 2 && !TextUtils.isEmpty(message.getRoomName())) {
            // 如果是群红包 并且红包被领完
            if (bean.getSendUserId().equals(message.getToUserId())) {
                // 如果自己是发包人 则显示红包领完时的时间
                try {
                    // sendTime and endTime are numeric strings measured in seconds. A parse
                    // failure, or any other exception in this block, falls back to the wording
                    // without a duration.
                    long startTime = Long.parseLong(bean.getSendTime());
                    long endTime = Long.parseLong(bean.getEndTime());
                    long difference = endTime - startTime;
                    String timeStr;
                    // Picks a single unit. For example, sendTime 1000 and endTime 1150 give 150,
                    // which is not under 60 but is under 3600, so toMinutes gives 2 and the text
                    // is 2 plus the minute string. A gap of 45 gives 45 seconds, and 7300 gives 2
                    // hours.
                    if (difference < TimeUnit.MINUTES.toSeconds(1)) {
                        timeStr = difference + ModuleIM.getContext().getString(R.string.second);
                    } else if (difference < TimeUnit.HOURS.toSeconds(1)) {
                        timeStr = TimeUnit.SECONDS.toMinutes(difference) + ModuleIM.getContext().getString(R.string.minute);
                    } else {
                        timeStr = TimeUnit.SECONDS.toHours(difference) + ModuleIM.getContext().getString(R.string.hour);
                    }
                    redGet = ModuleIM.getContext().getString(R.string.red_packet_has_received_place_holder, timeStr);
                } catch (Exception e) {
                    redGet = ModuleIM.getContext().getString(R.string.red_packet_has_received);
                }
            }
        }

        String str = ModuleIM.getContext().getString(R.string.tip_receive_red_packet_place_holder, sendUserName,
                receiveUserName) + redGet;
        // The original content is moved into filePath before it is overwritten with the display
        // text, and sendRead is set so that the notice is saved already marked as read.
        message.setFileSize(83);
        message.setFilePath(message.getContent());
        message.setType(10);
        message.setSendRead(true);
        message.setContent(str);

        // A group notice is saved under the message's room jid and announced as a group message; a
        // private one is saved under the claimer's id and announced as a private message.
        if (!TextUtils.isEmpty(message.getRoomName())) {
            message.setGroup(true);
            String roomJid = message.getRoomJid();
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, message)) {
                // 通知界面
                IMListenerManager.getInstance().notifyNewMesssage(roomJid, message, true);
            }
        } else if (ChatMessageDao.getInstance().saveNewSingleChatMessage(userID, message)) {
            // 通知界面
            IMListenerManager.getInstance().notifyNewMesssage(userID, message, false);
        }


        // Posted whether or not the save succeeded, so the chat holding the original packet can
        // refresh its state using the claimer id and the packet id.
        EventBus.getDefault().post(new EventMessageObj.EventChatRedGet(message.getFromUserId(), message.getPacketId()));
        return true;
    }

    /**
     * Stores a refund notice by letting Gson copy the matching fields of the ChatMessage into a
     * RedPacketNoticeBean. Fields whose JSON names do not match stay at their default values.
     */
    public boolean receiveRedBack(ChatMessage message) {
        // 红包退款通知
        LogUtil.i("私聊消息接收：receiveRedBack()");
        String objectId = gson.toJson(message);
        RedPacketNoticeBean redPacketNoticeBean = gson.fromJson(objectId, RedPacketNoticeBean.class);

        RedPacketNoticeDao.getInstance().insert(redPacketNoticeBean);

        return true;
    }

    /**
     * Copies the message into a DynamicMessage through the same Gson round trip and inserts it;
     * nothing is shown in any chat.
     */
    public boolean receiveDynamicNotice(ChatMessage message) {
        LogUtil.i("私聊消息接收动态通知：receiveDynamicNotice()");
        String objectId = gson.toJson(message);
        DynamicMessage dynamicMessage = gson.fromJson(objectId, DynamicMessage.class);
        DynamicMessageDao.getInstance().insert(dynamicMessage);
        return true;
    }

    /**
     * Makes sure the sender has a friend row and sets its status to 5 for type 613 or 2 otherwise.
     * An existing friend whose status is -1 keeps that status.
     */
    public boolean receiveAttentionNotice(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveAttentionNotice()");
        // Looked up before any row is created, so a sender who was unknown here gets a new row,
        // but no allow-send event is posted for that sender below.
        Friend friend = FriendDao.getInstance().getFriend(message.getFromUserId());
        if (friend == null) {// 如果本地没有该好友，那么增加该好友
            FriendDao.getInstance().createNewFriend(message);
            // 更新好友表
            FriendDao.getInstance().updateFriendStatus(message.getFromUserId(),
                    message.getType() == 613 ? 5 : 2);
        } else {
            if (friend.getStatus() != -1) {
                // 更新好友表
                FriendDao.getInstance().updateFriendStatus(message.getFromUserId(),
                        message.getType() == 613 ? 5 : 2);
            }
        }
        // The block flag is cleared in every case, including for friends whose status stays at -1.
        FriendDao.getInstance().updateBeBlack(message.getFromUserId(), 0);

        if (friend != null) {
            EventBus.getDefault().post(new EventMessageObj.EventChatAllowSendMsg(friend.getUserId()));
        }

        return true;
    }

    /**
     * 群成员删除的处理  以及群成员本人退出群的处理
     *
     * @param message
     * @param selfUserId
     * @return
     */
    public boolean deleteGroupMember(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：deleteGroupMember()");
        // The GroupMessage is built from the JSON of the whole ChatMessage. The removal details
        // are then read from the nested objectId JSON with optString, which yields empty strings
        // for absent keys.
        String objectId = gson.toJson(message);
        GroupMessage groupMessage = new GroupMessage(objectId);

        groupMessage.setOwnerId(selfUserId);
        JSONObject jsonObject;
        try {
            // If the objectId is not valid JSON, the stack trace is printed and the fields set by
            // the GroupMessage constructor are kept.
            jsonObject = new JSONObject(groupMessage.getObjectId());
            groupMessage.setToUserId(jsonObject.optString("userIds"));
            groupMessage.setToUserName(jsonObject.optString("userNames"));
            groupMessage.setUserId(jsonObject.optString("roomJid"));
            groupMessage.setRoomId(jsonObject.optString("roomId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the removed user is this account, the group is given status 1, the member table for
        // the room jid is dropped, and every stored notice for the room is flagged isGroup 1
        // before the record is saved.
        if (groupMessage.getToUserId().equals(selfUserId)) {
            // 自己离开了群
            GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
            daoGroup.updateGroupStatus(groupMessage.getUserId(), 1);
            EventBus.getDefault().post(new EventMessageObj.EventGroupDeleteMember(groupMessage.getUserId()));
            RoomMemberDao.getInstance().deleteRoomMemberTable(groupMessage.getUserId());
            groupMessage.setIsGroup(1);
            GroupMessageDao.getInstance().updateAllIsGroup(selfUserId, groupMessage.getRoomId(), 1);
            // A sender equal to the removed user means that user left on their own and the state
            // is 12. Otherwise state 13 is used, and the sender is recorded as the handler.
            if (message.getFromUserId().equals(groupMessage.getToUserId())) {
                groupMessage.setState(12);// 自己退出群聊
            } else {// 被踢
                groupMessage.setHandler(groupMessage.getFromUserName());
                groupMessage.setHandlerId(groupMessage.getFromUserId());
                groupMessage.setState(13);// 自己被踢出群
            }
        } else if (message.getFromUserId().equals(groupMessage.getToUserId())) {
            groupMessage.setState(14);// 成员退出群聊
        } else {
            groupMessage.setState(15);// 成员被踢出群
            groupMessage.setHandler(groupMessage.getFromUserName());
            groupMessage.setHandlerId(groupMessage.getFromUserId());
        }
        GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
        return true;
    }

    /**
     * 审核群成员
     *
     * @param message
     * @param selfUserId
     * @return
     */
    public boolean verifyGroupMember(ChatMessage message, String selfUserId) {
        // Stores the result of a join review as a group notice. The applicant and the reviewer
        // keep different records: the applicant gets a fresh record, and the reviewer has an
        // existing one updated or a new one added.
        LogUtil.i("私聊消息接收：verifyGroupMember()");
        String objectId = gson.toJson(message);
        GroupMessage groupMessage = new GroupMessage(objectId);

        try {
            // Optional fields are read with optString and optInt, but the branches below use
            // getString. A missing isInvite, status, userIds, userNames, applicantId or
            // applicantName throws JSONException, which ends the method after a printed stack
            // trace with nothing saved.
            JSONObject jsonObject = new JSONObject(groupMessage.getObjectId());

            groupMessage.setOwnerId(selfUserId);
            groupMessage.setPacketId(jsonObject.optString("messageId"));
            groupMessage.setOpinion(jsonObject.optString("opinion"));
            groupMessage.setReason(jsonObject.optString("reason"));
            groupMessage.setMsgState(jsonObject.optInt("status"));// 处理状态
            groupMessage.setHandler(groupMessage.getFromUserName());
            groupMessage.setHandlerId(groupMessage.getFromUserId());
            groupMessage.setRoomId(jsonObject.optString("roomId"));
            groupMessage.setUserId(jsonObject.optString("roomJid"));

            // Compares this account with the applicantId in the JSON, so the same notice leads to
            // different records for the applicant and for the reviewer.
            if (selfUserId.equals(jsonObject.optString("applicantId"))) {// 我是申请人
                // An empty isInvite is treated as "0", and only "0" counts as the invite path. Any
                // other value is treated as a join request, state 21 on this side and state 17 on
                // the reviewer side.
                String isInvite = jsonObject.getString("isInvite");
                if (TextUtils.isEmpty(isInvite)) {
                    isInvite = "0";
                }
                String status = jsonObject.getString("status");
                // On the invite path a status of "1" gives state 22 and any other status gives
                // state 20. Both copy the invited ids and names from the JSON.
                if (isInvite.equals("0")) {
                    if (status.equals("1")) {
                        groupMessage.setState(22);
                        groupMessage.setToUserId(jsonObject.getString("userIds"));
                        groupMessage.setToUserName(jsonObject.getString("userNames"));
                    } else {
                        // 邀请未通过
                        groupMessage.setState(20);
                        groupMessage.setToUserId(jsonObject.getString("userIds"));
                        groupMessage.setToUserName(jsonObject.getString("userNames"));
                    }
                } else {// 申请
                    groupMessage.setState(21);
                }
                GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
            } else {// 我是审核人
                // The reviewer's earlier notice is looked up by the messageId from the JSON, which
                // was stored as the packet id above.
                GroupMessage localMessage = GroupMessageDao.getInstance().getGroupMessage(selfUserId,
                        groupMessage.getPacketId());
                // When the record exists, each field is written with its own updateColumnValue
                // call keyed by packet id; the changes made to localMessage itself are not saved
                // as an object.
                if (localMessage != null) {// 如果有此条离线消息，则更新
                    localMessage.setHandler(groupMessage.getHandler());     // 处理人
                    localMessage.setHandlerId(groupMessage.getHandler());   // 处理人Id
                    localMessage.setReason(groupMessage.getReason());
                    localMessage.setOpinion(groupMessage.getOpinion());
                    localMessage.setMsgState(groupMessage.getMsgState());
                    localMessage.setRead(groupMessage.isRead());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "handler", groupMessage.getHandler());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "reason", groupMessage.getReason());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "opinion", groupMessage.getOpinion());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", groupMessage.getMsgState());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "timeSend", groupMessage.getTimeSend());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "isRead", groupMessage.isRead());
                } else {// 如果没有此条离线消息，则添加
                    // When no earlier notice exists, a new record is built. The applicant from the
                    // JSON becomes its sender, the reviewer becomes its handler, and it starts
                    // unread.
                    GroupMessage groupMessage1 = new GroupMessage();
                    groupMessage1.setOwnerId(selfUserId);
                    groupMessage1.setTimeSend(groupMessage.getTimeSend());
                    groupMessage1.setPacketId(groupMessage.getPacketId());
                    groupMessage1.setRoomName(groupMessage.getRoomName());
                    groupMessage1.setHandler(groupMessage.getFromUserName());// 处理人
                    groupMessage1.setHandlerId(groupMessage.getFromUserId());// 处理人Id
                    groupMessage1.setFromUserId(jsonObject.getString("applicantId"));// 申请人ID
                    groupMessage1.setFromUserName(jsonObject.getString("applicantName"));// 申请人
                    groupMessage1.setRead(false);// 是否阅读
                    groupMessage1.setReason(groupMessage.getReason());
                    groupMessage1.setOpinion(groupMessage.getOpinion());
                    groupMessage1.setMsgState(groupMessage.getMsgState());

                    // The same empty-means-"0" rule as on the applicant side. The invite case
                    // keeps the invited ids and names with state 16, and the request case uses
                    // state 17.
                    String isInvite = jsonObject.getString("isInvite");
                    if (TextUtils.isEmpty(isInvite)) {
                        isInvite = "0";
                    }
                    if (isInvite.equals("0")) {
                        groupMessage1.setState(16);// 邀请
                        groupMessage1.setToUserId(jsonObject.getString("userIds"));
                        groupMessage1.setToUserName(jsonObject.getString("userNames"));
                    } else {// 申请
                        groupMessage1.setState(17);
                    }
                    GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handles two kinds of notice under the same types. Content of exactly "0" or "1" announces
     * that group verification was switched on or off. Any other content, including empty, is a
     * request that the owner or admins must verify.
     */
    public boolean receiveVerifyGroup(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveVerifyGroup()");
        String mRoomJid = message.getObjectId();
        message.setType(10);
        // For example, content "1" goes to the switch branch and shows the enabled text, while
        // content "" or "abc" goes to the request branch and builds a GroupMessage.
        if (TextUtils.isEmpty(message.getContent()) || (!message.getContent().equals("0") && !message.getContent().equals("1"))) {
            // 进行管理员、群主 群验证的操作
            String objectId = gson.toJson(message);
            GroupMessage msg = new GroupMessage(objectId);
            msg.setOwnerId(selfUserId);
            try {
                JSONObject jsonObject = new JSONObject(message.getObjectId());
                // A GroupMessage without a roomId only gets a chat notice in the room named by the
                // JSON roomJid, and the method returns without creating a verification record.
                if (TextUtils.isEmpty(msg.getRoomId())) {// 只显示验证状态通知
                    String isInvite = jsonObject.getString("isInvite");
                    if (TextUtils.isEmpty(isInvite)) {
                        isInvite = "0";
                    }
                    if (isInvite.equals("0")) {
                        // The invited users arrive as one comma-separated string, and their count
                        // fills the placeholder. For example, "a,b,c" gives 3. An empty string
                        // still splits into one element and gives 1.
                        String[] userList = jsonObject.getString("userIds").split(",");
                        int count = userList.length;
                        String str = ModuleIM.getContext().getString(R.string.tip_invite_need_verify_place_holder,
                                message.getFromUserName(), count);
                        message.setContent(str);
                    } else {// 申请
                        String str = message.getFromUserName() + ModuleIM.getContext().getString(R.string.tip_need_verify_place_holder);
                        message.setContent(str);
                    }
                    // The notice is saved under the roomJid from the JSON and not under the
                    // objectId string read at the top.
                    mRoomJid = jsonObject.getString("roomJid");
                    if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mRoomJid, message)) {// 显示并且发送回执，通知显示
                        IMListenerManager.getInstance().notifyNewMesssage(mRoomJid, message, true);
                    }
                    return true;
                }
                // From here on getString is used, so a missing roomJid, roomId, reason, isInvite
                // or userNames throws JSONException, and the method ends with nothing stored.
                msg.setUserId(jsonObject.getString("roomJid"));
                msg.setRoomId(jsonObject.getString("roomId"));
                msg.setReason(jsonObject.getString("reason"));// 验证理由
                // The existing record is matched by the packet id the GroupMessage carries from
                // the ChatMessage JSON.
                GroupMessage localMessage = GroupMessageDao.getInstance().getGroupMessage(selfUserId,
                        msg.getPacketId());

                String isInvite = jsonObject.getString("isInvite");
                if (TextUtils.isEmpty(isInvite)) {
                    isInvite = "0";
                }
                if (isInvite.equals("0")) {
                    String userIds = jsonObject.getString("userIds");
                    String[] userList = userIds.split(",");
                    int count = userList.length;
                    String str = ModuleIM.getContext().getString(R.string.tip_invite_need_verify_place_holder,
                            message.getFromUserName(), count);
                    message.setContent(str);
                    msg.setState(16);// 邀请
                    msg.setToUserId(userIds);
                    msg.setToUserName(jsonObject.getString("userNames"));
                } else {// 申请
                    String str = message.getFromUserName() + ModuleIM.getContext().getString(R.string.tip_need_verify_place_holder);
                    message.setContent(str);
                    msg.setState(17);// 申请
                }

                // An existing record gets only its reason, send time, sender name, target name and
                // read flag rewritten column by column; a new notice is saved whole with state 16
                // or 17.
                if (localMessage != null) {// 如果有此条离线消息，则更新
                    localMessage.setReason(msg.getReason());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "reason", msg.getReason());

                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "timeSend", msg.getTimeSend());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "fromUserName",
                            msg.getFromUserName());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "toUserName",
                            msg.getToUserName());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "isRead", msg.isRead());
                } else {// 如果没有此条离线消息，则添加
                    GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 群验证开关变化的提示
            if (message.getContent().equals("1")) {
                message.setContent(ModuleIM.getContext().getString(R.string.tip_group_enable_verify));
            } else {
                message.setContent(ModuleIM.getContext().getString(R.string.tip_group_disable_verify));
            }
            // On the switch path the objectId itself is the room jid that the notice is saved
            // under.
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mRoomJid, message)) {
                IMListenerManager.getInstance().notifyNewMesssage(mRoomJid, message, true);
            }
        }
        return true;
    }

    /**
     * Returns false when the room in objectId is not stored locally. Otherwise it records the new
     * owner in the group and member tables and posts a chat notice naming the new owner.
     */
    public boolean receiveTransferGroup(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveTransferGroup()");
        String roomJid = message.getObjectId();
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomJid);
        if (group == null) {
            return false;
        }
        String nickName = message.getToUserName();
        message.setGroup(true);
        message.setType(10);
        String objectId = gson.toJson(message);
        GroupMessage msg = new GroupMessage(objectId);
        // The current user id is taken from CoreManager three times here, once as owner of the
        // notice and twice for the comparisons below.
        msg.setOwnerId(CoreManager.getSelf(ModuleIM.getContext()).getUserId());
        msg.setUserId(msg.getObjectId());
        msg.setRoomId(msg.getRoomId());
        msg.setHandler(msg.getFromUserName());// 处理人
        msg.setHandlerId(msg.getFromUserId());
        // A transfer sent by this account adds no group notice. For transfers from others, state
        // 18 marks this account as the new owner and state 19 marks someone else.
        if (!msg.getFromUserId().equals(CoreManager.getSelf(ModuleIM.getContext()).getUserId())) {
            if (msg.getToUserId().equals(CoreManager.getSelf(ModuleIM.getContext()).getUserId())) {
                msg.setState(18);// 转让群主给我
            } else {
                msg.setState(19);
            }
            // 保存群通知并刷新界面
            if (!TextUtils.isEmpty(msg.getRoomName())) {
                // The notice is saved only when the room name is present, and the UI broadcast
                // goes out only when the save returns true.
                if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg)) {
                    AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
                }
            }
        }
        // The new owner's name was captured before the message was serialized, and the chat notice
        // is filled in with it.
        String content = ModuleIM.getContext().getString(R.string.tip_new_group_owner_place_holder, nickName);
        message.setContent(content);

        if (group != null) {
            GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
            // The group's creator becomes the addressee. The addressee gets member role 1 and the
            // sender gets role 3, the same role operatingRoomMemberDao gives to new members.
            daoGroup.updateRoomCreateUserId(message.getObjectId(), message.getToUserId());
            // 更新群成员列表的群主和角色
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getToUserId(), 1);
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getFromUserId(), 3);
            // 刷新群成员列表
            EventBus.getDefault().post(new EventMessageObj.EventGroupRole(group.getRoomId()));
        }
        // The room jid from objectId is also the chat session the notice is stored in.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, message)) {
            // 通知界面该群已被转让创建者
            IMListenerManager.getInstance().notifyNewMesssage(roomJid, message, true);
        }

        return true;
    }

    public boolean receiveGroupShatUp(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupShatUp()");
        // The flag for the whole-group mute is stored per room, keyed by the room jid, before the
        // content is parsed. Non-numeric content would therefore already have set the flag when
        // Long.parseLong throws.
        SPUtils.putBoolean(ModuleIM.getContext(), "group_all_shut_up" + message.getObjectId(), !message.getContent().equals("0"));
        // The content is the mute value passed to updateRoomTalkTime. For example, "0" clears the
        // flag, stores 0 and shows the text for lifting the ban, while any other number sets the
        // flag and shows the ban text.
        long timeSend = Long.parseLong(message.getContent());
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        daoGroup.updateRoomTalkTime(message.getObjectId(), timeSend);
        String shut;
        if (!message.getContent().equals("0")) {
            shut = ModuleIM.getContext().getString(R.string.tip_now_ban_all);
        } else {
            shut = ModuleIM.getContext().getString(R.string.tip_now_disable_ban_all);
        }
        message.setContent(shut);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(message.getObjectId(), message, true);
        }

        return true;
    }

    /**
     * Turns a change to a group setting into a type 10 notice saved under the room jid. The
     * original type, captured before the rewrite, picks the wording; unknown types are still saved
     * with their original content.
     */
    public boolean receiveGroupSet(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupSet()");
        int type = message.getType();
        message.setType(10);
        // Types 915, 917, 918 and 919 treat only "1" as on. Types 921, 922 and 935 treat anything
        // but "0" as on. For example, content "2" shows the off text for 915 and the on text for
        // 921.
        if (type == 915) {
            SPUtils.putBoolean(ModuleIM.getContext(), "is_show_read" + message.getObjectId(), message.getContent().equals("1"));
            String str;
            if (message.getContent().equals("1")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_read);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_read);
            }
            message.setContent(str);
        } else if (type == 917) {
            String str;
            if (message.getContent().equals("1")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_private);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_public);
            }
            message.setContent(str);
        } else if (type == 918) {
            String str;
            if (message.getContent().equals("1")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_member);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_member);
            }
            message.setContent(str);
        } else if (type == 919) {
            // Types 915 and 919 also persist their switch into SPUtils under a key made from a
            // prefix and the room jid; the other types only produce text.
            SPUtils.putBoolean(ModuleIM.getContext(), "is_send_card" + message.getObjectId(), message.getContent().equals("1"));
            String str;
            if (message.getContent().equals("1")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_chat_privately);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_chat_privately);
            }
            message.setContent(str);
        } else if (type == 921) {
            String str;
            if (!message.getContent().equals("0")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_invite);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_invite);
            }
            message.setContent(str);

        } else if (type == 922) {
            String str;
            if (!message.getContent().equals("0")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_upload);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_upload);
            }
            message.setContent(str);
        } else if (type == 935) {
            String str;
            if (!message.getContent().equals("0")) {
                str = ModuleIM.getContext().getString(R.string.tip_owner_enable_attrition_notice);
            } else {
                str = ModuleIM.getContext().getString(R.string.tip_owner_disable_attrition_notice);
            }
            message.setContent(str);
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(message.getObjectId(), message, true);
        }
        return true;
    }

    /**
     * A msgType of 402 produces the file deleted wording and any other value the file uploaded
     * wording. Both end with a colon and the file path.
     */
    public boolean receiveFileGroup(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveFileGroup()");
        String roomJid = message.getObjectId();
        String fileDelete = "";
        if (message.getMsgType() == 402) {// 删除群文件
            fileDelete = message.getFromUserName() + " " + InternationalizationHelper.getString("JXMessage_fileDelete") + ":" + message.getFilePath();
        } else {// 上传群文件
            fileDelete = message.getFromUserName() + " " + InternationalizationHelper.getString("JXMessage_fileUpload") + ":" + message.getFilePath();
        }
        message.setContent(fileDelete);
        message.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, message)) {
            IMListenerManager.getInstance().notifyNewMesssage(roomJid, message, true);
        }
        return true;
    }

    /**
     * Handles a group being dissolved. When the room is unknown locally, a group row named after
     * the content is first stored so that the later status update has something to act on.
     */
    public boolean receiveGroupDelete(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupDelete()");
        message.setGroup(false);
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            group = new Group();
            group.setjId(message.getObjectId());
            group.setRoomName(message.getContent());
            group.setDescribe("");
            group.setRoomId("");
            group.setStatus(2);
            group.setStatus(2);
            daoGroup.createOrUpdateFriend(group);
        }
        // A sender equal to the addressee removes the group, its session messages and its member
        // table. Otherwise the group is kept with status 2 and a dissolved notice is shown.
        if (message.getFromUserId().equals(message.getToUserId())) {
            daoGroup.deleteGroup(message.getObjectId());
            ChatMessageDao.getInstance().deleteSingleSessionMessage(message.getObjectId());

            RoomMemberDao.getInstance().deleteRoomMemberTable(message.getObjectId());
        } else {
            daoGroup.updateGroupStatus(group.getjId(), 2);
            message.setType(10);
            message.setContent(ModuleIM.getContext().getString(R.string.tip_disbanded));
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
                IMListenerManager.getInstance().notifyNewMesssage(message.getObjectId(), message, true);
            }
        }
        // Sent on both paths, so listeners learn of the removed room even when no chat notice was
        // written.
        IMListenerManager.getInstance().notifyDeleteMucRoom(message.getFromUserId(), message.getObjectId());

        return true;
    }

    /**
     * Returns false when the room is unknown locally. A new nickname for this account is stored
     * silently; a change for another member is shown as a notice.
     */
    public boolean receiveGroupNicknameChange(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveGroupNicknameChange()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromUserName = message.getFromUserName();
        message.setGroup(false);
        String newName = message.getContent();
        // Only a non-empty new name updates this account's own room nickname, its cached sender
        // names and its listeners. Empty content on this path changes nothing but still returns
        // true.
        if (!TextUtils.isEmpty(message.getToUserId()) && message.getToUserId().equals(selfUserId)) {
            // 说明是自己的群昵称被修改
            if (!TextUtils.isEmpty(newName)) {// 通知界面修改群昵称
                group.setRoomMyNickName(newName);
                daoGroup.updateRoomMyNickName(group.getjId(), newName);
                IMListenerManager.getInstance().notifyNickNameChanged(group.getjId(), message.getToUserId(), newName);
                // 更新聊天记录中的昵称
                ChatMessageDao.getInstance().updateFromUserName(group.getjId(), message.getToUserId(), newName);
            }
        } else {// 否则显示‘xx修改了群昵称’
            // The new name is wrapped in typographic quotes after the localized phrase, and the
            // same rename is then applied to stored messages from that member.
            String shutup = fromUserName + " " +
                    InternationalizationHelper.getString("JXMessageObject_UpdateNickName") +
                    "‘" + newName + "’";
            message.setContent(shutup);
            message.setType(10);
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);
            }
            IMListenerManager.getInstance().notifyNickNameChanged(group.getjId(), message.getToUserId(), newName);
            // 更新聊天记录中的昵称
            ChatMessageDao.getInstance().updateFromUserName(group.getjId(), message.getToUserId(), newName);
        }
        return true;
    }

    /**
     * Only type 902 is acted on; any other type passes the room lookup and returns true without
     * changes.
     */
    public boolean receiveRoomNameChange(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveRoomNameChange()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        int type = message.getType();
        message.setGroup(false);
        if (type == 902) {
            String newName = message.getContent();
            daoGroup.updateRoomName(group.getjId(), newName);
            // The literal "ROOMNAMECHANGE" takes the place of a user id, so the same nickname
            // listener can tell a room rename apart from a member rename.
            IMListenerManager.getInstance().notifyNickNameChanged(group.getjId(), "ROOMNAMECHANGE", newName);
            String shutup = message.getToUserName() + " " +
                    InternationalizationHelper.getString("JXMessageObject_UpdateRoomName")
                    + newName;
            message.setContent(shutup);
            message.setType(10);

            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);
            }
        }
        return true;
    }

    /**
     * Handles a member leaving or being removed. When the room is unknown, a placeholder group is
     * stored first; its status is set twice, and 1 is the value it keeps.
     */
    public boolean receiveGroupDeleteMember(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveGroupDeleteMember()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            group = new Group();
            group.setjId(message.getObjectId());
            group.setRoomName(message.getContent());
            group.setDescribe("");
            group.setRoomId("");
            group.setStatus(2);
            group.setStatus(1);
            daoGroup.createOrUpdateFriend(group);
        }
        // selfId actually holds the sender's id; comparing it with the addressee tells a voluntary
        // exit from a removal by someone else.
        String selfId = message.getFromUserId();
        String kickName = message.getFromUserName();
        message.setGroup(false);
        message.setType(10);
        // When this account leaves on its own, the group, its member table and its session
        // messages are deleted. When it is removed, the group gets status 1 and listeners are told
        // it was removed.
        if (message.getToUserId().equals(selfUserId)) {// 是我离开了群
            if (selfId.equals(message.getToUserId())) {// 自己退出群
                daoGroup.deleteGroup(group.getjId());
                RoomMemberDao.getInstance().deleteRoomMemberTable(message.getObjectId());
                ChatMessageDao.getInstance().deleteSingleSessionMessage(
                        group.getjId());// 删除会话中该群
            } else {// 被踢
                daoGroup.updateGroupStatus(group.getjId(), 1);
                String kickStr = ModuleIM.getContext().getString(R.string.tip_been_kick_place_holder, kickName);
                message.setContent(kickStr);// 显示你已经被踢
                IMListenerManager.getInstance().notifyMyBeDelete(group.getjId());

                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                    IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);// 被踢，更新被踢人的聊天界面
                }
            }
        } else {// 显示“XX退群了”
            // For another member the notice names that member followed by the quit or kicked
            // wording, the member row is deleted from the room table, and a room-status refresh is
            // broadcast.
            if (selfId.equals(message.getToUserId())) {// 成员退出群了
                message.setContent(message.getToUserName() + " " + InternationalizationHelper.getString("QUIT_GROUP"));
            } else {// 成员被踢走
                message.setContent(message.getToUserName() + " " + InternationalizationHelper.getString("KICKED_OUT_GROUP"));
            }
            // 从群成员表中删除该成员
            operatingRoomMemberDao(1, group.getRoomId(), message.getToUserId(), null);
            AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleIM.getContext());
        }

        // This final save stores the notice built by whichever branch ran, under the group jid.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);// 提示
        }
        return true;
    }

    // 创建群聊或者被邀请进入群聊
    public boolean receiveGroupNewMember(ChatMessage message, String selfUserId) {
        // Announces a member joining a group. When the addressee is this account, it also restores
        // or creates the local group row and saves the group's switches.
        LogUtil.i("私聊消息接收：receiveGroupNewMember()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        String fromUserName = message.getFromUserName();
        message.setGroup(true);

        String content = "";
        // A sender equal to the addressee means they joined on their own. Otherwise the text says
        // the sender invited them, or says they were approved when other carries isAgree 1.
        if (message.getFromUserId().equals(message.getToUserId())) {// 自己进入的群聊
            content = fromUserName + " " + InternationalizationHelper.getString("JXMessageObject_GroupChat");
        } else {// XXX邀请张三 进入群聊
            content = fromUserName + " " + InternationalizationHelper.getString("JXMessageObject_InterFriend") +
                    message.getToUserName() + " 进入群聊";
            ChatMessage.Other other = gson.fromJson(message.getOther(), ChatMessage.Other.class);
            if (other != null && other.getIsAgree() == 1) {
                content = fromUserName + " 同意成员 " + message.getToUserName() + " 进入群聊";
            }

            // The room id travels in filePath. Invited members other than this account are added
            // to the member table with the default role.
            String roomId = message.getFilePath();
            if (!message.getToUserId().equals(selfUserId)) {// 存储到群成员表中
                operatingRoomMemberDao(0, roomId, message.getToUserId(), message.getToUserName());
            }
        }
        // A group this account rejoins moves from status 1 to 0. The group row is then rebuilt
        // with status 0, the content as its name and the filePath room id, and saved over any
        // existing row.
        if (message.getToUserId().equals(selfUserId)) {// 是我进入了群
            if (group != null && group.getStatus() == 1) {
                GroupDao.getInstance().updateGroupStatus(group.getjId(), 0);
            }

            String roomId = message.getFilePath();
            // 保存群组数据和群配置到本地
            ChatMessage.Other other = gson.fromJson(message.getOther(), ChatMessage.Other.class);
            if (other != null) {
                int showRead = other.getShowRead();// 群配置，是否开启已读未读功能
                int allowSendCard = other.getAllowSendCard();// 群配置，是否开启群内私聊

                // showRead and allowSendCard from other are saved for the room with fixed values
                // for the other three switches.
                ModuleIM.saveGroupPartStatus(message.getObjectId(), showRead, allowSendCard, 1, 1, 0);
            }

            group = new Group();
            group.setjId(message.getObjectId());
            group.setRoomName(message.getContent());
            group.setDescribe("");
            group.setRoomId(roomId);
            group.setStatus(2);
            group.setStatus(0);
            daoGroup.createOrUpdateFriend(group);
        }
        message.setType(10);
        message.setContent(content);

        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(message.getObjectId(), message, true);// 显示进群的消息
        }
        return true;
    }

    /**
     * Returns false when the room is unknown locally. Otherwise the raw notice is posted to
     * EventBus before its content is rewritten and saved as a type 10 message.
     */
    public boolean receiveGroupNewNotice(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupNewNotice()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromUserName = message.getFromUserName();
        message.setGroup(false);

        EventBus.getDefault().post(new EventMessageObj.EventNewNotice(message));
        String notice = message.getContent();
        String shutup = fromUserName + " " +
                InternationalizationHelper.getString("JXMessageObject_AddNewAdv")
                + notice;
        message.setContent(shutup);
        message.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * Handles a mute on one member. The content is a time in seconds; only a mute aimed at this
     * account updates the stored talk time and the listeners.
     */
    public boolean receiveGroupGag(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveGroupGag()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromUserName = message.getFromUserName();
        message.setGroup(false);
        // Content that is not a number makes Long.parseLong throw before anything is stored.
        long time = Long.parseLong(message.getContent());
        if (message.getToUserId() != null && message.getToUserId().equals(selfUserId)) {
            // 是我被禁言了...
            daoGroup.updateRoomTalkTime(group.getjId(), time);
            IMListenerManager.getInstance().notifyMyVoiceBanned(group.getjId(), time);
        }
        // The seconds are turned into milliseconds and compared with now plus 3 seconds. For
        // example, content "0" gives 0, which is not later, so the mute-lifted text is shown; an
        // end time an hour ahead shows the mute text with the end formatted as MM-dd HH:mm.
        time = time * 1000;// 服务器时间为秒
        String shutup;
        if (time > System.currentTimeMillis() + 3000) {// 误差3s，显示禁言
            String timeEnd = XfileUtil.fromatTime(time, "MM-dd HH:mm");// 结束禁言的时间
            shutup = fromUserName + " " +
                    InternationalizationHelper.getString("JXMessageObject_Yes") + message.getToUserName() +
                    InternationalizationHelper.getString("JXMessageObject_SetGagWithTime") + timeEnd;
        } else {// 取消禁言
            shutup = message.getToUserName() + ModuleIM.getContext().getString(R.string.tip_been_cancel_ban_place_holder, fromUserName);
        }
        message.setContent(shutup);
        message.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);
        }
        return true;
    }

    // 设置或取消管理员
    public boolean receiveManagerSet(ChatMessage message, String selfUserId) {
        // Handles setting or removing a group admin. Returns false when the room is unknown; a
        // notice without a room name changes nothing and returns true.
        LogUtil.i("私聊消息接收：receiveManagerSet()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        int type = message.getType();
        message.setGroup(false);

        String objectId = gson.toJson(message);
        GroupMessage msg = new GroupMessage(objectId);
        if (TextUtils.isEmpty(msg.getRoomName())) {

        } else {// 设置管理员分为，直接设置，或者处理用户的申请后设置(同意)管理员
            msg.setOwnerId(selfUserId);
            String content = message.getContent();
            int role;
            // Content "1" gives role 2 and notice state 10; any other value gives role 3 and state
            // 11.
            if ("1".equals(content)) {
                role = 2;
                msg.setState(10);// 如果管理员置为1,则显示的是'管理员设置'
            } else {
                role = 3;
                msg.setState(11);// 否则显示的是“取消管理员设置”
            }
            // other must be JSON for ChatMessage.Other. The target ids, names, room jid and room
            // id of the notice all come from it.
            ChatMessage.Other other = gson.fromJson(message.getOther(), ChatMessage.Other.class);

            msg.setToUserId(other.getUserIds());
            msg.setToUserName(other.getUserNames());
            msg.setUserId(other.getRoomJid());
            msg.setRoomId(other.getRoomId());
            msg.setHandler(msg.getFromUserName()); // 处理人
            msg.setHandlerId(msg.getFromUserId());

            // 先更新群成员列表，再存到消息列表中
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getToUserId(), role);
            // The role in the member table changes for every type, but type 913 skips storing the
            // notice and the refresh broadcast.
            if (type != 913) {// 并且非“取消管理员”
                if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg)) {// 刷新群管理界面
                    // The refresh is sent as an app broadcast with a fixed action. Its extras
                    // carry the room jid under roomId, the target ids and whether an admin was
                    // set.
                    Intent intent = new Intent();
                    intent.putExtra("roomId", msg.getUserId());
                    intent.putExtra("toUserId", msg.getToUserId());
                    intent.putExtra("isSet", "1".equals(content) ? true : false);
                    intent.setAction("com.evrinia.yueliao.module_baseREFRESH_MANAGER");
                    ModuleIM.getContext().sendBroadcast(intent);
                }
            }
        }
        return true;
    }

    public boolean receiveGroupRoleUpdate(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveGroupRoleUpdate()");
        GroupDao daoGroup = BaseHttpManager.getDBDao(GroupDao.class);
        Group group = daoGroup.getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        // Maps content to a member role: "0" and "-1" give 3, "1" gives 4 and "2" gives 5. Each
        // case uses its own notice text with the sender and target names.
        int role = 3;
        message.setGroup(false);
        String str;
        switch (message.getContent()) {
            case "0":// 取消监管者
                str = ModuleIM.getContext().getString(R.string.tip_cancel_guardian_place_holder, message.getFromUserName(), message.getToUserName());
                role = 3;
                break;
            case "1":// 设置为隐身人
                str = ModuleIM.getContext().getString(R.string.tip_set_invisible_place_holder, message.getFromUserName(), message.getToUserName());
                role = 4;
                break;
            case "2":// 设置为监管者
                str = ModuleIM.getContext().getString(R.string.tip_set_guardian_place_holder, message.getFromUserName(), message.getToUserName());
                role = 5;
                break;
            case "-1":// 取消隐身人
                str = ModuleIM.getContext().getString(R.string.tip_cancel_invisible_place_holder, message.getFromUserName(), message.getToUserName());
                role = 3;
                break;
            // Any other content is reported through ReportUtil and the method returns true with
            // nothing stored.
            default:
                // 不可能的分支
                ReportUtil.unreachable();
                return true;
        }
        message.setContent(str);

        // 更新群成员列表中的角色
        RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getToUserId(), role);
        message.setType(10);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(group.getjId(), message, true);
        }

        return true;
    }

    // 群成员的插入(0)，删除(其他)
    private boolean operatingRoomMemberDao(int conseq, String roomID, String memberID, String memberName) {
        // Inserts a member row when conseq is 0 and deletes one for any other value. It always
        // returns true, whatever the DAO does.
        LogUtil.i("私聊消息接收：operatingRoomMemberDao()");
        if (conseq == 0) {
            RoomMember roomMember = new RoomMember();
            roomMember.setRoomId(roomID);
            roomMember.setUserId(memberID);
            roomMember.setUserName(memberName);
            roomMember.setCardName(memberName);
            roomMember.setRole(3);// 进群默认是普通成员
            // A new member gets role 3, a create time of 0, and its user name as its card name.
            roomMember.setCreateTime(0);
            RoomMemberDao.getInstance().saveSingleRoomMember(roomID, roomMember);
        } else {
            RoomMemberDao.getInstance().deleteRoomMember(roomID, memberID);
        }
        return true;
    }

    /**
     * Applies a friend-relation event from another user to the new-friend list, the friend table
     * or the contact table, depending on the message type. Types without a case only build the
     * record and return true.
     */
    public boolean receiveChatFriendForMe(ChatMessage message, String selfUserId) {
        LogUtil.i("私聊消息接收：receiveChatFriendForMe()" + message.getType());
        // Every case starts from this record, which is owned by this account, keyed to the sender
        // and unread. Each case saves and re-states it as needed.
        NewFriendMessage msg = new NewFriendMessage(message);
        msg.setOwnerId(selfUserId);
        msg.setUserId(message.getFromUserId());
        msg.setRead(false);
        msg.setMySend(false);
        msg.setPacketId(message.getPacketId());
        Friend friend;
        switch (message.getType()) {
            // Type 500 records the request with state 11. It also saves a greeting into the chat
            // with the sender that reuses the incoming packet id and send time, and only then
            // notifies the new-friend listeners.
            case 500:
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 11);

                ChatMessage answerMsg = new ChatMessage();
                answerMsg.setType(1);
                answerMsg.setFromUserId(message.getFromUserId());
                answerMsg.setFromUserName(message.getFromUserName());
                answerMsg.setContent(InternationalizationHelper.getString("HEY-HELLO"));
                answerMsg.setMySend(false);
                answerMsg.setMessageState(1);
                answerMsg.setPacketId(message.getPacketId());// 回执消息的packetId
                answerMsg.setTimeSend(message.getTimeSend());// 设置这条消息的发送时间
                // 先存到数据库，再更新首页
                ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getFromUserId(), answerMsg);

                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);

                break;
            // Type 502 reads any earlier record before overwriting it. A previous state of 11 or
            // 15 gives 15 and anything else gives 14; the message content then becomes the
            // record's text.
            case 502:
                NewFriendMessage admin = NewFriendDao.getInstance().getNewFriendById(msg.getOwnerId(), msg.getUserId());

                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                int state;
                // For example, with no earlier record, admin is null and the state becomes 14;
                // with an earlier record at state 11, it becomes 15.
                if (admin != null && (admin.getState() == 11 || admin.getState() == 15)) {
                    state = 15;
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), state);
                } else {
                    state = 14;
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), state);
                }

                NewFriendDao.getInstance().updateNewFriendContent(msg.getUserId(), message.getContent());

                // Unlike 500, this saved greeting uses the record's nickname and content and the
                // current time, and is stored through saveNewSingleAnswerMessage between this
                // account and the sender.
                ChatMessage answerMsg1 = new ChatMessage();
                answerMsg1.setType(1);
                answerMsg1.setFromUserId(msg.getUserId());
                answerMsg1.setFromUserName(msg.getNickName());
                answerMsg1.setContent(msg.getContent());
                answerMsg1.setMySend(false);
                answerMsg1.setMessageState(1);
                answerMsg1.setPacketId(message.getPacketId());// 回执消息的packetId
                answerMsg1.setTimeSend(TimeUtil.sk_time_current_time());// 设置这条消息的发送时间
                // 先存到数据库，再更新首页
                ChatMessageDao.getInstance().saveNewSingleAnswerMessage(selfUserId, msg.getUserId(), answerMsg1);

                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                break;
            // Type 511 carries a contact as a JSON string in content. An event is posted only when
            // createContact reports that a row was stored.
            case 511: {// 联系人
                com.alibaba.fastjson.JSONObject contactJson = com.alibaba.fastjson.JSONObject.parseObject(message.getContent());
                Contact contact = new Contact();
                contact.setTelephone(contactJson.getString("telephone"));
                contact.setToTelephone(contactJson.getString("toTelephone"));
                String toUserId = contactJson.getString("toUserId");
                contact.setToUserId(toUserId);
                contact.setToUserName(contactJson.getString("toUserName"));
                contact.setUserId(contactJson.getString("userId"));
                if (ContactDao.getInstance().createContact(contact)) {
                    EventBus.getDefault().post(new EventMessageObj.EventContact(toUserId));
                }
                break;
            }
            // Type 512 uses the objectId as the friend id and does nothing if that friend is
            // unknown. Otherwise it records state 26 and ends any call with that friend, using the
            // content as the message.
            case 512: {// 对方账号被删除
                String mFriendId = message.getObjectId();
                friend = FriendDao.getInstance().getFriend(mFriendId);
                if (friend != null) {
                    msg.setUserId(mFriendId);
                    msg.setNickName(friend.getNickName());
                    NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                    FriendUtil.friendAccountRemoved(msg.getOwnerId(), msg.getUserId());
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 26);
                    // 更新新的朋友中的内容
                    NewFriendDao.getInstance().updateNewFriendContent(msg.getUserId(), message.getContent());
                    IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);

                    // 关闭聊天挂断
                    ChatHelper.getInstance().callFinish(message.getContent(), mFriendId);
                }
                break;
            }
            // Type 505 records state 17, clears earlier new-friend records through FriendUtil and
            // ends any call with the localized deleted-friend text.
            case 505:// 被删除好友
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                FriendUtil.beDeleteAllNewFriend(msg.getOwnerId(), msg.getUserId());
                NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 17);
                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                // 关闭聊天挂断
                ChatHelper.getInstance().callFinish(InternationalizationHelper.getString("JXAlert_DeleteFirend"),
                        msg.getUserId());
                break;
            // Type 509 returns early when the sender is not a friend. Otherwise it clears the
            // block flag, then posts the allow-send event twice, once before and once after the
            // updates.
            case 509:
                friend = FriendDao.getInstance().getFriend(msg.getUserId());
                if (friend == null) {
                    return true;
                }
                if (friend != null) {
                    EventBus.getDefault().post(new EventMessageObj.EventChatAllowSendMsg(friend.getUserId()));
                }
                FriendDao.getInstance().updateBeBlack(msg.getUserId(), 0);
                // The state 24 record is written only when the reply status is 2 and the friend is
                // not at status -1.
                if (friend.getReplyStatus() == 2 && friend.getStatus() != -1) {
                    // 显示被拒加好友的记录
                    NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 24);
                    IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                }

                // Friends at status 1 or -1 keep their status; any other status becomes 0.
                if (friend.getStatus() != 1 && friend.getStatus() != -1) {
                    // 更新好友表
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 0);
                }
                EventBus.getDefault().post(new EventMessageObj.EventChatAllowSendMsg(friend.getUserId()));
                break;
            // Type 507 sets the block flag to 1 and returns early for an unknown sender. The
            // allow-send event is posted before the flag changes.
            case 507:// 拉黑
                friend = FriendDao.getInstance().getFriend(msg.getUserId());
                if (friend == null) {
                    return true;
                }
                if (friend != null) {
                    EventBus.getDefault().post(new EventMessageObj.EventChatAllowSendMsg(friend.getUserId()));
                }
                FriendDao.getInstance().updateBeBlack(msg.getUserId(), 1);
                // Because && binds tighter than ||, this reads as reply status 2 with a status
                // other than -1, or status 2, or status 1. For example, reply status 0 with status
                // 2 still records state 19 and sets the status to 0.
                if (friend.getReplyStatus() == 2 && friend.getStatus() != -1 ||
                        friend.getStatus() == 2 || friend.getStatus() == 1) {
                    NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 19);
                    IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                    // 更新好友表
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 0);
                }
                // Earlier new-friend records are cleared in every case for a known sender, and any
                // call is ended unless the friend is at status -1.
                FriendUtil.beDeleteAllNewFriend(msg.getOwnerId(), msg.getUserId());

                if (friend.getStatus() != -1) {
                    // 关闭聊天挂断
                    String string2 = ModuleIM.getContext().getString(R.string.be_pulled_black);// 对方把你拉入黑名单
                    ChatHelper.getInstance().callFinish(string2, msg.getUserId());
                }

                break;
            // Type 615 moves a friend from status 2 to 1 or from 5 to 0, and posts the allow-send
            // event for any known friend.
            case 615:
                friend = FriendDao.getInstance().getFriend(msg.getUserId());
                if (friend != null && friend.getStatus() == 2) {
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 1);
                } else if (friend != null && friend.getStatus() == 5) {
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 0);
                }
                if (friend != null) {
                    EventBus.getDefault().post(new EventMessageObj.EventChatAllowSendMsg(friend.getUserId()));
                }
                break;
            // Type 617 moves status 2 to 5 and records state 30, or moves status 1 to 0. Other
            // statuses are left alone and no event is posted.
            case 617:
                friend = FriendDao.getInstance().getFriend(msg.getUserId());
                if (friend != null && friend.getStatus() == 2) {
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 5);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                    NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 30);
                    IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                } else if (friend != null && friend.getStatus() == 1) {
                    FriendDao.getInstance().updateFriendStatus(msg.getUserId(), 0);
                }
                break;
            // Type 513 records the new-friend entry first and sets its state only when the sender
            // is a known friend: statusFriend 3 gives state 3 and anything else gives 4.
            case 513:
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                friend = FriendDao.getInstance().getFriend(msg.getUserId());
                if (friend != null) {
                    if (friend.getStatusFriend() == 3) {
                        NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 3);
                    } else {
                        NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 4);
                    }
                    IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                    AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());
                }
                break;
            // Types 514, 515 and 516 differ only in the state they record, 6, 8 and 9, followed by
            // the same notification and UI refresh.
            case 514:
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 6);
                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());// 刷新
                break;
            case 515:
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 8);
                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());// 刷新
                break;
            case 516:
                NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
                NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 9);
                IMListenerManager.getInstance().notifyNewFriend(selfUserId, msg, true);
                AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());// 刷新
                break;
        }
        return true;
    }

    /**
     * Decides whether an incoming voice call should ring. It returns false when the call is
     * dropped by the background setting or answered as busy; otherwise it saves the invitation and
     * opens the answer screen.
     */
    public boolean receiveChatVoiceMessage(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveChatVoiceMessage()" + Thread.currentThread() + ":" + message.toString());
        String roomid = message.getObjectId();
        String userIds = message.getFromUserId();
        PrivacySettingBean setting = PrivacySettingUtil.getPrivacySettings(ModuleIM.getContext());
        // While the app is in the background, a voiceAndVideoAlerts setting of 1 drops the call
        // here, before any busy check or storage.
        if (!AppUtil.isAppForeground(ModuleIM.getContext())) {
            // 是否需要显示一个提醒（1:显示 0:不显示）
            if (setting.getVoiceAndVideoAlerts() == 1) {
                return false;
            }
        }
        // 正在通话中，则不接听
        if (DeviceInfoUtil.phoneIsInUse(ModuleIM.getContext())
                || CallChatUtil.isVoiceOpen()) {
            // 发送挂断消息
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userIds);
            // 延时500ms
            try {
                // When a phone call or a voice chat is already active, the thread waits 500 ms and
                // then sends an interrupt to the caller's friend row, looked up by sender id.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            VoiceChatManager.sendVoiceAcceptInterrupt(friend);
            return false;
        }

        // In the background the app is brought to the front, and after a 300 ms blocking pause the
        // invitation is stored.
        if (!AppUtil.isAppForeground(ModuleIM.getContext())) {// 当应用处于后台，需要将应用切换到前台
            AppUtil.moveToFront(ModuleIM.getContext());
        }

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The content is cleared before saving, so the stored invitation carries no text.
        message.setContent(null);
        // The activity starts only when the save succeeds. The objectId is passed as the channel
        // and the sender id as the user, with a new-task flag because the context used here is not
        // an activity.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getSessionId(), message)) {
            Intent intent = new Intent(ModuleIM.getContext(), VoiceAcceptChatViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("channelId", roomid);
            intent.putExtra("userId", userIds);
            ModuleIM.getContext().startActivity(intent);
        }
        return true;
    }

    /**
     * Sets statusFriend to 0 for the sender, creating the friend row from the message first if
     * needed. Messages sent by this account itself are ignored.
     */
    public void deleteFriend(ChatMessage message) {
        if (message == null) {
            return;
        }
        if (!message.getFromUserId().equals(CoreManager.getUserID(ModuleIM.getContext()))) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            if (friend == null) {
                BaseHttpManager.getDBDao(FriendDao.class).createNewFriend(message);
                friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            }
            friend.setStatusFriend(0);
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
    }

    /**
     * Records a 513 event in the friend row. A row already at statusFriend 3 or 4 becomes 3 and
     * any other value becomes 4; for example, 4 becomes 3 and 0 becomes 4.
     */
    public void addFriendFor513(ChatMessage message) {
        if (message == null) {
            return;
        }
        if (!message.getFromUserId().equals(CoreManager.getUserID(ModuleIM.getContext()))) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            if (friend == null) {
                BaseHttpManager.getDBDao(FriendDao.class).createNewFriend(message);
                friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            }
            // Ends here if the row still cannot be read after createNewFriend.
            if (friend == null) {
                return;
            }
            if (friend.getStatusFriend() == 4
                    || friend.getStatusFriend() == 3) {
                friend.setStatusFriend(3);
            } else {
                friend.setStatusFriend(4);
            }
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
    }

    /**
     * Records a 514 event by setting statusFriend to 6, with the same self check and
     * create-if-missing step.
     */
    public void addFriendFor514(ChatMessage message) {
        if (message == null) {
            return;
        }
        if (!message.getFromUserId().equals(CoreManager.getUserID(ModuleIM.getContext()))) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            if (friend == null) {
                BaseHttpManager.getDBDao(FriendDao.class).createNewFriend(message);
                friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
            }
            if (friend == null) {
                return;
            }

            friend.setStatusFriend(6);
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
    }

    /**
     * Sets statusFriend to whatever value the caller passes. There is no check for messages sent
     * by this account and no check after creating the row.
     */
    public void addFriendFor515(ChatMessage message, int type) {
        if (message == null) {
            return;
        }
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
        if (friend == null) {
            BaseHttpManager.getDBDao(FriendDao.class).createNewFriend(message);
            friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
        }

        friend.setStatusFriend(type);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    /**
     * Sets statusFriend to 4 for the sender, creating the row first if needed, again without the
     * self check.
     */
    public void addFriendFor517(ChatMessage message) {
        if (message == null) {
            return;
        }
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
        if (friend == null) {
            BaseHttpManager.getDBDao(FriendDao.class).createNewFriend(message);
            friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(message.getFromUserId());
        }
        friend.setStatusFriend(4);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    /**
     * Prepares an ordinary incoming message for storage and returns it with its session id set. It
     * returns null when the packet is already stored or the sender's friend row has status -1;
     * this method does not save the message itself.
     */
    public ChatMessage receiveNormalMessage(ChatMessage message) {
        LogUtil.i("私聊消息接收：receiveNormalMessage():" + GsonUtils.toJson(message) + ",ThreadName:" + Thread.currentThread());

        // Type 936 reads an isMySend integer from the objectId JSON. That key must be present,
        // since the Integer is unboxed into an int; a non-zero value marks the invitation as sent
        // by this account, with message state 1.
        message.setMySend(false);

        // 音视频通话邀请，按 isMySend 判断是否是我发的
        if (message.getType() == 936) {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(message.getObjectId());
            int isMySend = jsonObject.getInteger("isMySend");
            if (isMySend == 0) {
                message.setMySend(false);
            } else {
                message.setMySend(true);
                message.setMessageState(1);
            }
        } else {
            message.setMySend(false);
        }

        // The UI refresh is broadcast before the duplicate check, so it goes out even for packets
        // that are dropped.
        AppBroadcast.broadcastUpdateUi(ModuleBase.getContext());// 刷新
        // isRepeat only looks the packet up; it does not reserve the id, so the caller's later
        // save is what makes a second copy count as a repeat.
        if (isRepeat(message.getPacketId())) {// 如果本地重复，那么就不存储
            return null;
        }

        // Type 618 becomes a type 10 notice and stores the sender's read-then-destroy setting as 1
        // or 0. Turning it on also turns on the screenshot notice for that friend.
        if (message.getType() == 618) {
            message.setType(10);
            FriendDao.getInstance().updateFriendReadDestroy(message.getFromUserId(), message.getIsReadDel() ? 1 : 0);

            if (message.getIsReadDel()) {// 如果开启阅后即焚，那么本地打开截屏通知
                Friend friend = FriendDao.getInstance().getFriend(message.getFromUserId());
                if (friend != null) {
                    friend.setScreenShotNotice(1);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                }
            }

            EventBus.getDefault().post(new EventMessageObj.EventChatReadFire(message.getFromUserId()));
        }

        // Types 95, 619 and 622 are all marked sendRead. For a known friend, 619 turns the
        // screenshot notice on and 622 turns it off, each becoming type 10 and broadcasting the
        // new switch; 95 keeps its type.
        if (message.getType() == 95
                || message.getType() == 619
                || message.getType() == 622) {
            message.setSendRead(true);
            Friend friend = FriendDao.getInstance().getFriend(message.getFromUserId());
            if (friend != null && message.getType() != 95) {
                if (message.getType() == 619) {// 开启截屏通知
                    message.setType(10);
                    friend.setScreenShotNotice(1);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                    AppBroadcast.broadcastSwitchScreenShotNotice(ModuleIM.getContext(), true);
                }
                if (message.getType() == 622) {// 关闭截屏通知
                    message.setType(10);
                    friend.setScreenShotNotice(0);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                    AppBroadcast.broadcastSwitchScreenShotNotice(ModuleIM.getContext(), false);
                }
            }
        }
        // 根据用户Id查询好友，更新好友表
        Friend friend = FriendDao.getInstance().getFriend(message.getFromUserId());
        // This lookup runs after the branches above may have rewritten the friend row. An unknown
        // sender gets a new friend row from the message.
        if (friend != null) {
            LogUtil.i("好友发送过来的消息");// 此处是为了判断接收到的消息是陌生人还是好友所发的好友消息

            // A friend row with status -1 makes the whole message be dropped by returning null.
            if (friend.getStatus() == -1) {
                return null;
            } else {
                // A message with msgType 11 and replyStatus 1 sets reply status 1 in both the
                // friend and session tables, for friends and strangers alike.
                if (message.getMsgType() == 11
                        && message.getReplyStatus() == 1) {
                    FriendDao.getInstance().updateReplyStatus(message.getFromUserId(), 1);
                    SessionDao.getInstance().updateReplyStatus(message.getFromUserId(), 1);
                }

                // A non-zero offline no-push setting for this friend skips the sound. No sound
                // plays either when the sender is the current ring id from ModuleIM.
                if (friend.getOfflineNoPushMsg() != 0) {
                    LogUtil.i("已针对该好友开启了消息免打扰，不通知");
                } else {
                    if (!message.getFromUserId().equals(ModuleIM.getRingId())) {
                        LogUtil.i("铃声通知");
                        boolean taskToFront = AppUtil.isAppForeground(ModuleIM.getContext());// 判断应用是否在前台
                        String ringUserid = ModuleIM.getRingId();

                        boolean isQiutGroup = false;
                        // This checks for the fixed become-friends text from a sender whose fromId
                        // contains the receiver's toId or "Smack". Such a message is marked as
                        // already read with state 1 and plays no sound.
                        if ("你们已成为好友".equals(message.getContent())
                                && !TextUtils.isEmpty(message.getFromId())
                                && (message.getFromId().contains(message.getToId())
                                || message.getFromId().contains("Smack"))) {
                            isQiutGroup = true;
                            if (isQiutGroup) {
                                message.setSendRead(true);
                                message.setMessageState(1);
                            }
                        }

                        // 应用在前台时才播放提示音
                        if (!message.getFromUserId().equalsIgnoreCase(ringUserid) && taskToFront && !isQiutGroup) {
                            // The notice sound plays only while the app is in the foreground, and
                            // any exception from the player is swallowed.
                            try {
                                NoticeVoicePlayer.getInstance().start();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } else {
            LogUtil.i("陌生人发过来的消息");
            FriendDao.getInstance().createNewFriend(message);

            if (message.getMsgType() == 11
                    && message.getReplyStatus() == 1) {
                FriendDao.getInstance().updateReplyStatus(message.getFromUserId(), 1);
                SessionDao.getInstance().updateReplyStatus(message.getFromUserId(), 1);
            }
        }
        // Group messages are filed under the addressee, which is the room, and private messages
        // under the sender.
        if (message.isGroup()) {// 如果是群消息过来
            message.setSessionId(message.getToUserId());// 会话Id
        } else {
            message.setSessionId(message.getFromUserId());
        }
        return message;
    }

    // 判断本地数据库是否有同样的消息包
    private static synchronized boolean isRepeat(String PacketId) {
        // Any stored message with the same packet id counts as a repeat. The method is static
        // synchronized, so lookups from different threads take turns on the class lock.
        ChatMessage oldChatMessage = ChatMessageDao.getInstance().getSingleMessage(PacketId);
        if (oldChatMessage != null) {
            Logutil.i("重复:" + GsonUtils.toJson(oldChatMessage));
            return true;
        }
        Logutil.i("不重复");
        return false;
    }
}

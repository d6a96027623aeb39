/*
 * Turns incoming group-chat XMPP messages into local state changes and chat-history tips. Each
 * private handler takes one received ChatMessage for one kind of group event, such as a recall, an
 * owner transfer or a setting change. It looks up the Group by the message's objectId or by the
 * sender key passed in, then updates the group, member, chat-message, group-message and session
 * DAOs and SharedPreferences. Most handlers then rewrite the message into a display line, mark it
 * as a group message, set its type to 10 and save it under the group key, notifying
 * XmppListenerManager only when the save reports success. Screens are refreshed through EventBus
 * events, BroadcastHelper and plain broadcast Intents. A handler returns false when the group is
 * not found locally, and also at the early exits of the kick and admin handlers.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.EventGroupRole;
import com.sk.weichat.bean.EventNewNotice;
import com.sk.weichat.bean.EventWarnNotice;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.broadcast.GroupUpdateBroadcast;
import com.sk.weichat.ui.message.multi.RoomSettingEvent;
import com.sk.weichat.ui.mucfile.MessageVisibilityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.GroupMessageDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: Xmpp群消息解析类
 */

public class XmppMulChatMessageManager {

    /**
     * Log tag written at the start of every handler and of the member-table helper.
     */
    private final String TAG = "XmppMulChat";
    /**
     * Context from the constructor, used for some string lookups and for the manager-refresh and
     * group-deleted broadcasts; other steps use MyApplication's context instead.
     */
    private Context mContext;
    /**
     * Shared Gson used in two ways: to copy a ChatMessage into a GroupMessage by serializing it to
     * JSON, and to parse the message's other field into ChatMessage.Other.
     */
    Gson gson = new Gson();


    public XmppMulChatMessageManager(Context context) {
        mContext = context;
    }

    /**
     * Stores the warning text in preferences under the key "WARN" + fromUserId + loginUserId, so a
     * later read needs both ids in that order. It then posts an EventWarnNotice carrying the
     * original message. It always returns true and saves nothing to chat history.
     */
    private boolean receiveGroupWarn(ChatMessage message, String loginUserId, String fromUserId) {
        LogUtils.info(TAG, "群消息接收：receiveGroupWarn()");
        String waitdealcontent = message.getContent();
        PreferenceHelper.putString(MyApplication.getContext(), "WARN" + fromUserId + loginUserId, waitdealcontent);
        EventWarnNotice eventWarn = new EventWarnNotice(message);
        EventBus.getDefault().post(eventWarn);
        return true;
    }

    /**
     * 群消息撤回
     */
    private boolean receiveGroupMessageBack(ChatMessage message, String loginUserId, String fromUserId) {
        // Rebuilds the placeholder text of a recalled message. The incoming content holds the
        // packet id of the recalled message, and fromUserId is the key used for the group, session
        // and last-message lookups. A recall sent by the logged-in user returns true at once
        // without touching storage.
        LogUtils.info(TAG, "群消息接收：receiveGroupMessageBack()");
        if (message.getFromUserId().equals(loginUserId)) {
            return true;
        }
        String fromId = message.getFromUserId();
        String backMsgPktId = message.getContent();
        String content = "";
        String backContent = "";

        // backMsg is null when the recalled message was never stored locally. In that case content
        // and backContent stay empty, and the final text is only the recaller's name.
        ChatMessage backMsg = ChatMessageDao.getInstance().getSingleMessage(backMsgPktId);
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(fromUserId);
        RoomMember roomMember = null;
        if (group != null) {
            // The recaller's member row decides the wording below: role 1 gets the group_owner
            // label and role 2 the group_manager label.
            roomMember = RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(), message.getFromUserId());
        }
        if (backMsg != null) {
            // Wording cases. If the recalled message was the user's own, message_reback_myself is
            // used. If an owner or manager recalls their own message, message_back1 is used with
            // no prefix. If an owner or manager recalls someone else's, the role label is the
            // prefix and message_reback_group_menber is formatted with the original author's name.
            // Anyone else gets the fixed Chinese recall text.
            if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(backMsg.getFromUserId())) {
                content = mContext.getString(R.string.message_reback_myself);
            } else {
                if (roomMember != null && (roomMember.getRole() == 1 || roomMember.getRole() == 2)) {
                    if (backMsg.getFromUserId().equals(message.getFromUserId())) {
                        backContent = "";
                        content = mContext.getString(R.string.message_back1);
                    } else {
                        backContent = roomMember.getRole() == 1 ? mContext.getString(R.string.group_owner) : mContext.getString(R.string.group_manager);
                        content = mContext.getString(R.string.message_reback_group_menber, backMsg.getFromUserName());
                    }
                } else {
                    content = "撤回一条消息";
                }
            }
        } else {
            LogUtils.info("lzs", "撤回消息  源消息为空:" + backMsgPktId);
        }
        // The recaller's display name is picked in this order: their remark name in this group,
        // then a friend remark name, then the name already on the message.
        String remarkName = group != null ? RoomMemberDao.getInstance().getRoomRemarkName(group.getRoomId(), fromId) : null;
        if (!TextUtils.isEmpty(remarkName)) {
            message.setFromUserName(remarkName);
        } else {
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(fromId);
            // 如果朋友备注名不为空，则显示最新备注名
            if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                message.setFromUserName(friend.getRemarkName());
            }
        }

        // Example: a manager recalling another member's message gives the manager label + recaller
        // name + the formatted reback text. This one string replaces the stored message's content
        // and, when applicable, the session preview.
        String contentTv = backContent + message.getFromUserName() + content;
        ChatMessageDao.getInstance().updateMuMessageBack(backMsgPktId, contentTv);
        Intent intent = new Intent();
        intent.putExtra("packetId", backMsgPktId);
        // The broadcast carries the recalled packet id so that receivers can locate the affected
        // row.
        intent.setAction("com.evrinia.yueliaoMSG_BACK");
        MyApplication.getContext().sendBroadcast(intent);
        // The session list shows the latest message of a conversation. Its content is therefore
        // rewritten only when the recalled packet is the most recent one stored for fromUserId.
        ChatMessage chatMessage = ChatMessageDao.getInstance().getLastChatMessage(fromUserId);
        if (chatMessage != null) {
            LogUtils.info("lzs", chatMessage.getPacketId() + "对比:" + backMsgPktId);
            if (chatMessage.getPacketId().equals(backMsgPktId)) {
                YuewanSDK.getDBDao(SessionDao.class).updateContent(chatMessage, contentTv);
            }
        }
        return true;
    }

    /**
     * 群申请的处理状态
     */
    private boolean receiveGroupState(ChatMessage message, String loginUserId) {
        // Records the outcome of a join request or invitation. The GroupMessage is a JSON copy of
        // the incoming message. Its objectId holds a JSON object with messageId, reason, opinion,
        // status, roomJid, roomId, applicantId, isInvite, userIds, userNames and applicantName.
        // The branch taken depends on whether the logged-in user is the applicant.
        LogUtils.info(TAG, "群消息接收：receiveGroupState()");
        GroupMessage groupMessage = new GroupMessage(gson.toJson(message));
        try {
            // objectId must parse as JSON. A parse failure, or any key missing when read with
            // getString, throws JSONException. The catch prints it, and whatever save follows that
            // point is skipped.
            JSONObject jsonObject = new JSONObject(groupMessage.getObjectId());
            // The packet id is replaced by messageId. This ties the record to the original
            // request, which the update branch looks up by that id for the login user.
            groupMessage.setPacketId(jsonObject.optString("messageId"));
            groupMessage.setReason(jsonObject.optString("reason"));
            groupMessage.setOpinion(jsonObject.optString("opinion"));
            groupMessage.setMsgState(jsonObject.optInt("status"));
            groupMessage.setHandler(groupMessage.getFromUserName());
            groupMessage.setHandlerId(groupMessage.getFromUserId());
            groupMessage.setUserId(jsonObject.optString("roomJid"));
            groupMessage.setRoomId(jsonObject.optString("roomId"));
            if (loginUserId.equals(jsonObject.optString("applicantId"))) { // 此消息为申请人自身的消息
                // 收到新的群请求(新消息),创建一条自己的申请消息
                String isInvite = jsonObject.getString("isInvite");
                // An empty isInvite is treated as "0". With "0" the record gets state 20 and
                // copies the target ids and names; any other value gives state 21.
                if (TextUtils.isEmpty(isInvite)) {
                    isInvite = "0";
                }
                if (isInvite.equals("0")) {
                    groupMessage.setState(20);
                    groupMessage.setToUserId(jsonObject.getString("userIds"));
                    groupMessage.setToUserName(jsonObject.getString("userNames"));
                } else {
                    groupMessage.setState(21);
                }
                GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage);
            } else {
                // 这里更新通知
                GroupMessage myMessage = GroupMessageDao.getInstance().getGroupMessage(loginUserId, groupMessage.getPacketId());
                // The two setters on myMessage only change the object in memory. Storage is
                // changed by the four updateColumnValue calls keyed by packet id: reason,
                // msgState, timeSend and isRead.
                if (myMessage != null) {// 处理自己的状态
                    myMessage.setReason(groupMessage.getReason());
                    myMessage.setMsgState(groupMessage.getMsgState());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "reason", groupMessage.getReason());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", groupMessage.getMsgState());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "timeSend", groupMessage.getTimeSend());
                    GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "isRead", groupMessage.isRead());
                } else {// 创建一条自己的状态
                    // When there is no local record, a new one is built. The applicant becomes the
                    // sender and the incoming sender becomes the handler. isInvite then picks
                    // state 16 with targets, or state 17, matching the 20/21 choice in the
                    // applicant branch.
                    GroupMessage newMyMessage = new GroupMessage();
                    newMyMessage.setOwnerId(loginUserId);
                    newMyMessage.setTimeSend(groupMessage.getTimeSend());
                    newMyMessage.setRoomName(groupMessage.getRoomName());

                    newMyMessage.setHandler(groupMessage.getFromUserName());
                    newMyMessage.setHandlerId(groupMessage.getFromUserId());
                    newMyMessage.setFromUserId(jsonObject.getString("applicantId"));
                    newMyMessage.setFromUserName(jsonObject.getString("applicantName"));
                    newMyMessage.setRead(false);
                    newMyMessage.setReason(groupMessage.getReason());
                    newMyMessage.setMsgState(groupMessage.getMsgState());
                    String isInvite = jsonObject.getString("isInvite");
                    if (TextUtils.isEmpty(isInvite)) {
                        isInvite = "0";
                    }
                    if (isInvite.equals("0")) {
                        newMyMessage.setState(16);
                        newMyMessage.setToUserId(jsonObject.getString("userIds"));
                        newMyMessage.setToUserName(jsonObject.getString("userNames"));
                    } else {
                        newMyMessage.setState(17);
                    }
                    GroupMessageDao.getInstance().createOrUpdateGroupMsg(newMyMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 文件状态
     */
    private boolean receiveFileState(ChatMessage message) {
        // objectId is the group key here. The original type is read before it is overwritten with
        // 10. Type 402 produces the delete text and every other type the upload text, each
        // followed by the file path. The result is saved under the group's jid.
        LogUtils.info(TAG, "群消息接收：receiveFileState()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        int type = message.getType();
        String fromUserName = message.getFromUserName();
        // 标记为群消息
        message.setGroup(true);
        message.setType(10); // 改为系统消息
        if (type == 402) { // 文件删除
            message.setContent(fromUserName + " " + InternationalizationHelper.getString("JXMessage_fileDelete") + ":" + message.getFilePath());
        } else {
            message.setContent(fromUserName + " " + InternationalizationHelper.getString("JXMessage_fileUpload") + ":" + message.getFilePath());
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * 群是否验证状态
     */
    private boolean receiveGroupVerify(ChatMessage message) {
        // Content "1" or "0" sets, per group, whether the owner must approve invites by normal
        // members. It is stored as a boolean under is_need_owner_allow_normal_invite_friend +
        // objectId, with "1" meaning true. Any other content means objectId carries a JSON request
        // instead.
        LogUtils.info(TAG, "群消息接收：receiveGroupVerify()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        message.setGroup(true);

        message.setType(10);
        if (!TextUtils.isEmpty(message.getContent()) && (message.getContent().equals("1") || message.getContent().equals("0"))) {
            PreferenceHelper.putBoolean(MyApplication.getContext(), "is_need_owner_allow_normal_invite_friend" + message.getObjectId(), message.getContent().equals("1"));
            if (message.getContent().equals("1")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_group_enable_verify));
            } else {
                message.setContent(mContext.getString(R.string.tip_group_disable_verify));
            }
            // This branch saves under objectId, because objectId is the group key here. The JSON
            // branch below saves under the group's jid, because there objectId holds JSON.
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
                XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
            }
        } else {
            try {
                // Example: {"isInvite":"0","userIds":"a,b,c"} splits into 3 ids, which gives the
                // invite placeholder with the sender's name and the count 3. A non-empty isInvite
                // other than "0" appends the need-verify text to the sender's name. A missing key
                // throws JSONException and nothing is saved.
                JSONObject object = new JSONObject(message.getObjectId());
                String isInvite = object.getString("isInvite");
                if (TextUtils.isEmpty(isInvite)) {
                    isInvite = "0";
                }
                if (isInvite.equals("0")) {
                    String userIds = object.getString("userIds");
                    String[] usersArray = userIds.split(",");
                    message.setContent(MyApplication.getContext().getString(R.string.tip_invite_need_verify_place_holder, message.getFromUserName(),
                            usersArray.length));
                } else {
                    message.setContent(message.getFromUserName() + MyApplication.getContext().getString(R.string.tip_need_verify_place_holder));
                }
                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                    XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 群主转让
     */
    private boolean receiveGroupTransfer(ChatMessage message, String loginUserId) {
        // Handles an ownership transfer. toUserName is kept before the message is modified so the
        // tip can use it. For events not sent by the logged-in user, a GroupMessage copy gets
        // state 18 when the login user is the new owner and 19 otherwise. Only state 19 with a
        // non-empty room name is stored, and a group-message broadcast is sent when that store
        // succeeds.
        LogUtils.info(TAG, "群消息接收：receiveGroupTransfer()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String toUserName = message.getToUserName();
        message.setGroup(true);

        message.setType(10);
        GroupMessage groupMessage = new GroupMessage(gson.toJson(message));
        groupMessage.setOwnerId(loginUserId);
        groupMessage.setUserId(groupMessage.getObjectId());
        groupMessage.setRoomId(groupMessage.getRoomId());
        groupMessage.setHandler(groupMessage.getFromUserName());
        groupMessage.setHandlerId(groupMessage.getFromUserId());
        if (!groupMessage.getFromUserId().equals(loginUserId)) {// 自己发出的转让消息,不作处理
            if (groupMessage.getToUserId().equals(loginUserId)) {// 转让给自己
                groupMessage.setState(18);
            } else {// 自己不是被转让者
                groupMessage.setState(19);
            }
            if (!TextUtils.isEmpty(groupMessage.getRoomName())) {
                if (18 != groupMessage.getState()) {
                    if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage)) {
                        BroadcastHelper.broadcastGroupMessage(MyApplication.getInstance());
                    }
                }
            }
        }
        // These local updates run for every recipient, including the sender. The group's creator
        // becomes toUserId, that member gets role 1 and the sender gets role 3, and EventGroupRole
        // lets screens reload the roles.
        message.setContent(MyApplication.getContext().getString(R.string.tip_new_group_owner_place_holder, toUserName));
        // 更新新群主
        if (group != null) {
            YuewanSDK.getDBDao(GroupDao.class).updateRoomCreateUserId(message.getObjectId(), message.getToUserId());
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getToUserId(), 1);
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), message.getFromUserId(), 3);
            EventGroupRole eventGroupRole = new EventGroupRole(group.getRoomId());
            EventBus.getDefault().post(eventGroupRole);
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
        }
        return true;
    }

    /**
     * 禁言全部
     */
    private boolean receiveGroupAllShatUp(ChatMessage message) {
        // Content is a number. "0" lifts the group-wide mute, and any other value turns it on. The
        // parsed value is stored as the room talk time. Example: content "0" writes false to
        // group_all_shut_up + objectId, stores talk time 0 and shows the disable tip.
        LogUtils.info(TAG, "群消息接收：receiveGroupAllShatUp()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        message.setGroup(true);

        message.setType(10);
        // If the content is not numeric, parseLong throws after the preference has already been
        // written. The empty catch then leaves the raw content in place, and the message is still
        // saved and notified below.
        try {
            PreferenceHelper.putBoolean(MyApplication.getContext(), "group_all_shut_up" + message.getObjectId(), !message.getContent().equals("0"));
            long updateTime = Long.parseLong(message.getContent());
            YuewanSDK.getDBDao(GroupDao.class).updateRoomTalkTime(message.getObjectId(), updateTime);
            if (!message.getContent().equals("0")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_now_ban_all));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_now_disable_ban_all));
            }
            BroadcastHelper.broadcastRoomUpdate(MyApplication.getContext());
        } catch (Exception e) {
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
        }
        return true;
    }

    /**
     * 群有关设置
     */
    private boolean receiveGroupMulSet(ChatMessage message) {
        // Applies an owner setting selected by the original type. For 915, 917, 918 and 919, only
        // content "1" picks the first tip; for 921, 922 and 935, anything other than "0" does.
        // Only 915, 919 and 922 also write a per-group preference, and 921 additionally broadcasts
        // the invite setting as 1 or 0. Any other type keeps its content and is still saved as
        // type 10.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulSet()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        int type = message.getType();
        message.setGroup(true);

        message.setType(10);
        if (type == 915) {// 显示已读人数
            PreferenceHelper.putBoolean(MyApplication.getContext(), "is_show_read" + message.getObjectId(), message.getContent().equals("1"));
            if (message.getContent().equals("1")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_read));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_read));
            }
        } else if (type == 917) {// 私密群/公开群
            if (message.getContent().equals("1")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_private));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_public));
            }
        } else if (type == 918) {
            if (message.getContent().equals("1")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_member));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_member));
            }
        } else if (type == 919) {// 允许/禁止私聊
            PreferenceHelper.putBoolean(MyApplication.getContext(), "is_send_card" + message.getObjectId(), message.getContent().equals("1"));
            if (message.getContent().equals("1")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_chat_privately));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_chat_privately));
            }
        } else if (type == 921) {// 群主允许或不允许普通成员邀请好友进群
            if (!message.getContent().equals("0")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_invite));
                BroadcastHelper.broadcastInviteSetting(MyApplication.getContext(), 1);
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_invite));
                BroadcastHelper.broadcastInviteSetting(MyApplication.getContext(), 0);
            }
        } else if (type == 922) {// 群主设置是否允许普通成员上传群共享文件
            PreferenceHelper.putBoolean(MyApplication.getContext(), "is_allow_normal_send_upload" + message.getObjectId(), !message.getContent().equals("0"));
            if (!message.getContent().equals("0")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_upload));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_upload));
            }
        } else if (type == 935) {// 开启/关闭成员提醒通知
            if (!message.getContent().equals("0")) {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_enable_attrition_notice));
            } else {
                message.setContent(MyApplication.getContext().getString(R.string.tip_owner_disable_attrition_notice));
            }
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
        }
        return true;
    }

    /**
     * 群成员修改群昵称
     */
    private boolean receiveGroupNickname(ChatMessage message, String loginUserId) {
        // Handles a member changing their group nickname. toUserId and toUserName identify the
        // member, and content holds the new nickname. When that member is the logged-in user and
        // the nickname is non-empty, the group's own-nickname field is updated in memory and in
        // the database before the tip is saved.
        LogUtils.info(TAG, "群消息接收：receiveGroupNickname()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String updateId = message.getToUserId();
        String updateName = message.getToUserName();
        message.setGroup(true);
        message.setType(10);
        String groupNickName = message.getContent();
        if (!TextUtils.isEmpty(updateId) && updateId.equals(loginUserId)) {
            if (!TextUtils.isEmpty(groupNickName)) {
                group.setRoomMyNickName(groupNickName);
                // 更新本地
                YuewanSDK.getDBDao(GroupDao.class).updateRoomMyNickName(group.getjId(), groupNickName);
                // 更新消息表
                ChatMessageDao.getInstance().updateFromUserName(group.getjId(), updateId, groupNickName);
                XmppListenerManager.getInstance().notifyNickNameChanged(group.getjId(), updateId, groupNickName);
            }
            message.setContent(updateName + " " + InternationalizationHelper.getString("JXMessageObject_UpdateNickName") + "‘" + groupNickName + "’");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
            }
        } else {
            // For other members, the tip is saved first, and only then do listeners and stored
            // messages receive the new name. Here an empty nickname is still applied, unlike in
            // the own-user branch.
            message.setContent(updateName + " " + InternationalizationHelper.getString("JXMessageObject_UpdateNickName") + " ‘" + groupNickName + "’");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
            }
            XmppListenerManager.getInstance().notifyNickNameChanged(group.getjId(), updateId, groupNickName);
            ChatMessageDao.getInstance().updateFromUserName(group.getjId(), updateId, groupNickName);
        }
        return true;
    }

    /**
     * 群主修改群名称
     */
    private boolean receiveGroupRoomName(ChatMessage message) {
        // Renames the group, with content holding the new subject. The type is left as received,
        // unlike most other setting handlers. notifyNickNameChanged is reused, with the marker
        // "ROOMNAMECHANGE" in the user-id slot and the subject as the new name.
        LogUtils.info(TAG, "群消息接收：receiveGroupRoomName()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromUserName = message.getFromUserName();

        message.setGroup(true);

        String subject = message.getContent();
        YuewanSDK.getDBDao(GroupDao.class).updateRoomName(group.getjId(), subject);
        XmppListenerManager.getInstance().notifyNickNameChanged(group.getjId(), "ROOMNAMECHANGE", subject);
        message.setContent(fromUserName + " " + InternationalizationHelper.getString("JXMessageObject_UpdateRoomName") + subject);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * 解散群
     */
    private boolean receiveGroupMulDelete(ChatMessage message) {
        // When the sender and target ids match, the group, its stored messages and its member
        // table are deleted and a group-deleted broadcast is sent; no tip is saved. Otherwise the
        // group is kept with status 2 and the disbanded tip is saved. notifyGroupDeleted is sent
        // in both cases.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulDelete()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromUserId = message.getFromUserId();
        String toUserId = message.getToUserId();

        message.setGroup(true);

        message.setType(10);
        if (fromUserId.equals(toUserId)) {
            // 删除群及其消息和成员
            YuewanSDK.getDBDao(GroupDao.class).deleteGroup(message.getObjectId());
            ChatMessageDao.getInstance().deleteSingleSessionMessage(message.getObjectId());
            RoomMemberDao.getInstance().deleteRoomMemberTable(message.getObjectId());
            GroupUpdateBroadcast.sendGroupDeleted(mContext);// 通知群解散
        } else {
            YuewanSDK.getDBDao(GroupDao.class).updateGroupStatus(group.getjId(), 2);
            message.setContent(MyApplication.getContext().getString(R.string.tip_disbanded));
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
                XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
            }
        }
        XmppListenerManager.getInstance().notifyGroupDeleted(message.getFromUserId(), message.getObjectId());
        return true;
    }

    /**
     * 踢人或者退群
     */
    private boolean receiveGroupMemberDelete(ChatMessage message, String loginUserId) {
        // Handles a kick or a quit. If the logged-in user did the removal, only the text is set:
        // this handler neither deletes the member row nor sends a room-update broadcast. Otherwise
        // the text depends on whether the member left on their own (fromId equals toId) or was
        // removed by someone else, and the member row is deleted locally.
        LogUtils.info(TAG, "群消息接收：receiveGroupMemberDelete()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String fromId = message.getFromUserId();
        String from = message.getFromUserName();
        String toId = message.getToUserId();
        String to = message.getToUserName();
        message.setGroup(true);

        message.setType(10);
        if (fromId.equals(loginUserId)) {
            message.setContent("你 " + "把" + to + " 移出群聊");
        } else {
            if (fromId.equals(toId)) {// 自己退群
                message.setContent(to + " " + InternationalizationHelper.getString("QUIT_GROUP"));

            } else {// 他人把成员踢群
                message.setContent(from + " " + "把" + to + " 移出群聊");
            }
            operatingRoomMemberDao(1, group.getRoomId(), toId, null);
            BroadcastHelper.broadcastRoomUpdate(MyApplication.getContext());
        }
        // If other parses with isAttritionNotice 0, the handler returns false, after the member
        // table was already changed, so no tip is saved. When other is absent, Gson yields null
        // and the tip is saved as usual.
        ChatMessage.Other other = gson.fromJson(message.getOther(),
                ChatMessage.Other.class);
        // 成员退群提示
        if (other != null && other.getIsAttritionNotice() == 0) {
            return false;
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * 更新公告
     */
    private boolean receiveGroupMulNewNotice(ChatMessage message) {
        // EventNewNotice is posted before the content is rewritten, while content still holds the
        // notice text itself. The tip then prefixes the sender's name and the add-notice label.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulNewNotice()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String from = message.getFromUserName();

        message.setGroup(true);

        message.setType(10);
        EventNewNotice eventNewNotice = new EventNewNotice(message);
        EventBus.getDefault().post(eventNewNotice);
        String to = message.getContent();
        message.setContent(from + " " + InternationalizationHelper.getString("JXMessageObject_AddNewAdv") + to);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * 禁言, 取消禁言
     */
    private boolean receiveGroupMulGag(ChatMessage message) {
        // Content is the ban end time in epoch seconds, converted to milliseconds. An end more
        // than 3000 ms in the future means a timed ban, shown with an MM-dd HH:mm end; otherwise
        // the ban is lifted. Example: content "0" gives 0 ms, which is in the past, so the cancel
        // text is used; now + 600 s is 600000 ms ahead, so the timed text is used. Content must
        // parse as a long.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulGag()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String from = message.getFromUserName();
        String to = message.getToUserName();
        message.setGroup(true);

        message.setType(10);
        long time = Long.parseLong(message.getContent()) * 1000;
        if (time > System.currentTimeMillis() + 3000) {
            String endTime = MessageVisibilityUtils.formatTime(time, "MM-dd HH:mm");
            message.setContent(from + " " + InternationalizationHelper.getString("JXMessageObject_Yes") + to + InternationalizationHelper
                    .getString("JXMessageObject_SetGagWithTime") + endTime);
        } else {
            message.setContent(to + MyApplication.getContext().getString(R.string.tip_been_cancel_ban_place_holder, from));
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
        }
        return true;
    }

    /**
     * 加人进群
     */
    private boolean receiveGroupMulNewMember(ChatMessage message, String loginUserId) {
        // Handles a join. If the sender equals the target, the sender joined by themself.
        // Otherwise other must be present: isAgree 1 switches the text from invited to approved.
        // The new member is also added locally with role 3, under the room id from other, unless
        // it is the logged-in user.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulNewMember()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());

        if (group == null) {
            return false;
        }
        String fromUserName = message.getFromUserName();
        String toUserId = message.getToUserId();
        String toUserName = message.getToUserName();
        message.setGroup(true);

        message.setType(10);
        String content;
        if (message.getFromUserId().equals(toUserId)) {
            content = fromUserName + " " + InternationalizationHelper.getString("JXMessageObject_GroupChat");
        } else {
            content = fromUserName + " 邀请成员 " + toUserName + " 进入群聊";
            ChatMessage.Other other = gson.fromJson(message.getOther(), ChatMessage.Other.class);
            if (other.getIsAgree() == 1) {
                content = fromUserName + " 同意成员 " + toUserName + " 进入群聊";
            }
            String roomId = other.getRoomId();
            if (!toUserId.equals(loginUserId)) {
                operatingRoomMemberDao(0, roomId, message
                        .getToUserId(), toUserName);
            }
        }
        // preMessageId points at an earlier verification-request message. Its to_confirm text is
        // replaced with has_confirm and its verify status is set to true, so that stored request
        // shows as handled.
        if (!TextUtils.isEmpty(message.getPreMessageId())) {
            ChatMessage preChatMsg = ChatMessageDao.getInstance().getSingleMessage(message.getPreMessageId());
            if (preChatMsg != null) {
                String oldContent = preChatMsg.getContent();
                String waitConfirm = MyApplication.getContext().getString(R.string.to_confirm);
                String hasConfirm = MyApplication.getContext().getString(R.string.has_confirm);
                String newContent = oldContent.replace(waitConfirm, hasConfirm);
                ChatMessageDao.getInstance().updateMessageContent(message.getPreMessageId(), newContent);
                ChatMessageDao.getInstance().updateGroupVerifyMessageStatus(message.getPreMessageId(), true);
            }
        }
        message.setContent(content);
        // The room-update broadcast that refreshes the member count is sent only when this tip was
        // newly saved.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            XmppListenerManager.getInstance().notifyNewMessage(message.getObjectId(), message, true);
            // 通知群总人数更新
            BroadcastHelper.broadcastRoomUpdate(MyApplication.getContext());
        }
        return true;
    }

    /**
     * 更新群成员的角色
     */
    private boolean receiveGroupMulRoleUpdate(ChatMessage message) {
        // Maps content to a member role: "1" becomes 4, "-1" becomes 3 and anything else 0. It
        // writes the role to the target's member row and posts RoomSettingEvent(0, 0). Nothing is
        // saved to chat history, even though the type is set to 10.
        LogUtils.info(TAG, "群消息接收：receiveGroupMulRoleUpdate()");
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        String updateId = message.getToUserId();
        message.setGroup(true);

        message.setType(10);
        String isAdmin = message.getContent();
        int role = isAdmin.equals("1") ? 4 : (isAdmin.equals("-1") ? 3 : 0);
        RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), updateId, role);
        EventBus.getDefault().post(new RoomSettingEvent(0, 0));
        return true;
    }

    /**
     * 设置群管理员
     */
    private boolean receiveGroupManagerSet(ChatMessage message, String loginUserId) {
        // 此消息需要更新群对象，判断是否有该群，没有就返回
        LogUtils.info(TAG, "群消息接收：receiveGroupManagerSet()");
        // Two shapes of message share this handler, told apart by whether the JSON copy has a room
        // name. Without a room name, content "1" makes the target an admin (role 2) and anything
        // else resets them to role 3. A tip is then saved under the group's jid, and on a new save
        // a manager-refresh broadcast carries the room id, the target and the isSet flag.
        Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(message.getObjectId());
        if (group == null) {
            return false;
        }
        int type = message.getType();
        String from = message.getFromUserName();
        String id = message.getToUserId();
        String to = message.getToUserName();

        message.setGroup(true);

        message.setType(10);

        GroupMessage groupMessage = new GroupMessage(gson.toJson(message));
        if (TextUtils.isEmpty(groupMessage.getRoomName())) {
            String isAdmin = message.getContent(); // 1=设管理员
            int role;
            if (isAdmin.equals("1")) {
                role = 2; // 设为管理员
                message.setContent(from + " " + InternationalizationHelper.getString("JXSettingVC_Set") + to + " " + InternationalizationHelper
                        .getString("JXMessage_admin"));
            } else {
                role = 3;
                message.setContent(from + " " + InternationalizationHelper.getString("JXSip_Canceled") + to + " " + InternationalizationHelper
                        .getString("JXMessage_admin"));
            }
            RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), id, role);
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message)) {
                XmppListenerManager.getInstance().notifyNewMessage(group.getjId(), message, true);
                Intent intent = new Intent();
                intent.putExtra("roomId", group.getjId());
                intent.putExtra("toUserId", message.getToUserId());
                intent.putExtra("isSet", isAdmin.equals("1"));
                intent.setAction("com.evrinia.yueliaoREFRESH_MANAGER");
                mContext.sendBroadcast(intent);
            }

        } else {
            // With a room name, the event is recorded as a GroupMessage owned by the login user:
            // state 10 for set and 11 for cancel. The targets, room jid and room id are taken from
            // other, which must parse to a non-null object.
            groupMessage.setOwnerId(loginUserId);
            String isAdmin = message.getContent(); // 1=设管理员
            int role;
            if (isAdmin.equals("1")) {
                role = 2; // 设为管理员
                groupMessage.setState(10);
            } else {
                role = 3; // 取消管理员
                groupMessage.setState(11);
            }
            ChatMessage.Other other = gson.fromJson(message.getOther(), ChatMessage.Other.class);
            groupMessage.setToUserId(other.getUserIds());
            groupMessage.setToUserName(other.getUserNames());
            groupMessage.setUserId(other.getRoomJid());
            groupMessage.setRoomId(other.getRoomId());
            groupMessage.setHandler(groupMessage.getFromUserName());
            groupMessage.setHandlerId(groupMessage.getFromUserId());
            // Type 913 only updates the member role and returns false. Other types also post
            // RoomSettingEvent and, when the GroupMessage is newly stored, send the
            // manager-refresh broadcast using the room jid from other.
            if (type == 913) {
                RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), id, role);
                return false;
            } else {
                RoomMemberDao.getInstance().updateRoomMemberRole(group.getRoomId(), id, role);
                EventBus.getDefault().post(new RoomSettingEvent(0, 0));
                if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(groupMessage)) {
                    Intent intent = new Intent();
                    intent.putExtra("roomId", groupMessage.getUserId());
                    intent.putExtra("toUserId", groupMessage.getToUserId());
                    intent.putExtra("isSet", isAdmin.equals("1"));
                    intent.setAction("com.evrinia.yueliaoREFRESH_MANAGER");
                    mContext.sendBroadcast(intent);
                }
            }
        }
        return true;
    }

    /**
     * 群消息接收：普通消息
     */
    private ChatMessage receiveGroupNormalMessage(ChatMessage message, String fromUserId, String loginUserName) {
        // Prepares an ordinary group message: it sets the group flag, uses fromUserId as the
        // session id and returns the same instance. For type 1, objectId lists the @-mentions. The
        // group's at-me flag is raised only when it is 0 and the user is not viewing this chat. An
        // objectId equal to the group key sets the flag to 2, and an objectId that contains the
        // login user name sets it to 1; that test is a plain substring check.
        LogUtils.info(TAG, "群消息接收：receiveGroupNormalMessage()");
        if (message.getType() == 1) {
            if (!TextUtils.isEmpty(message.getObjectId())) {// 如果有@成员
                Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(fromUserId);
                // 当前没有被@且不在该群聊天界面
                if (group != null && group.getIsAtMe() == 0 && !TextUtils.equals(MyApplication.getCurrentChatJid(), fromUserId)) {
                    if (message.getObjectId().equals(fromUserId)) {// @全体成员
                        YuewanSDK.getDBDao(GroupDao.class).updateAtMeStatus(fromUserId, 2);
                    } else {
                        if (message.getObjectId().contains(loginUserName)) {// 有@自己
                            YuewanSDK.getDBDao(GroupDao.class).updateAtMeStatus(fromUserId, 1);
                        }
                    }
                }
            }
        }
        message.setGroup(true);
        message.setSessionId(fromUserId);
        return message;
    }

    /**
     * 操作群成员表
     *
     * @param type    0:添加群成员,其它:删除群成员
     */
    private void operatingRoomMemberDao(int type, String roomJid, String toUserId, String toUserName) {
        // Type 0 inserts a member with role 3, a card name equal to the user name and createTime
        // 0; any other type deletes that member's row. Callers pass either group.getRoomId() or
        // the room id from other as roomJid.
        LogUtils.info(TAG, "群消息接收：operatingRoomMemberDao()");
        if (type == 0) {
            RoomMember member = new RoomMember();
            member.setRoomId(roomJid);
            member.setUserId(toUserId);
            member.setUserName(toUserName);
            member.setCardName(toUserName);
            member.setRole(3);
            member.setCreateTime(0);
            RoomMemberDao.getInstance().saveSingleRoomMember(roomJid, member);
        } else {
            RoomMemberDao.getInstance().deleteRoomMember(roomJid, toUserId);
        }
    }
}

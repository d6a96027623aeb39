/*
 * Turns incoming group-chat control messages into local state changes and readable tip messages.
 * Most receive methods look the group up by the message's objectId and stop with false if it is
 * not stored. They then set the message's group flag, usually set its type to 10, and replace its
 * content with a localized sentence. They update the group, member, chat-message or group-notice
 * tables and shared preferences, save the tip, and notify IMListenerManager only when that save
 * succeeds. Other effects go out as EventBus events or app broadcasts. One lazily created instance
 * from getInstance shares a single Gson that converts messages to and from JSON.
 */
package com.evrinia.yueliao.module_base.funtion.message;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 *  群聊消息接收处理
 */
public class XmppMulChatMessageManager {
    /**
     * Shared by every handler, both to serialize a ChatMessage into a GroupMessage and to parse
     * the Other extras JSON.
     */
    Gson gson = new Gson();
    private final String TAG = "XmppMulChat";

    //单例
    private static XmppMulChatMessageManager messageManager;
    public XmppMulChatMessageManager() {
    }
    /**
     * Creates the instance on the first call and returns the same one afterwards. The public
     * constructor can still create separate instances.
     */
    public static XmppMulChatMessageManager getInstance(){
        if(messageManager == null){
            messageManager = new XmppMulChatMessageManager();
        }
        return messageManager;
    }

    /**
     * 更新群通知最新的内容
     *
     */
    public boolean receiveGroupWarn(ChatMessage chatMessage, String mLoginUserId, String mLoginUserName){
        LogUtil.i(TAG + "群消息接收：receiveGroupWarn()");
        String packetId = chatMessage.getContent();
        // Stores the notice content under a key built from "WARN", mLoginUserName and
        // mLoginUserId, so each login keeps only the most recent notice; the next notice
        // overwrites it.
        SPUtils.putString(ModuleBase.getContext(),"WARN"+mLoginUserName+mLoginUserId,packetId);
        // Subscribers get the whole ChatMessage through EventWarnNotice; this method stores
        // nothing in the message tables.
        EventMessageObj.EventWarnNotice message = new EventMessageObj.EventWarnNotice(chatMessage);
        EventBus.getDefault().post(message);
        return true;
    }
    /**
     * 接收到回撤消息
     */
    public boolean receiveGroupMessageBack(ChatMessage chatMessage, String mLoginUserId, String mLoginUserName){
        LogUtil.i(TAG + "群消息接收：receiveGroupMessageBack()");

        // 如果该消息是自己操作的,此消息不接收
        if (chatMessage.getFromUserId().equals(mLoginUserId)){
            return true;
        }
        // For a withdrawal the content carries the packetId of the message being withdrawn, not
        // display text.
        String packetId = chatMessage.getContent();

        ChatMessage backMsg = ChatMessageDao.getInstance().getSingleMessage(packetId);
        // The group is looked up with the value passed as mLoginUserName, and getLastChatMessage
        // below uses the same key. The operator's role is read only when that group is found.
        Group mucRoom = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mLoginUserName);
        RoomMember member = null;
        if(mucRoom != null) {
            member = RoomMemberDao.getInstance().getSingleRoomMember(mucRoom.getRoomId(), chatMessage.getFromUserId());
        }

        String backName  = "";
        String roleName = "";
        String name = chatMessage.getFromUserName();
        if (backMsg != null) {
            // The check for the logged-in user's own message comes before the role check, so the
            // operator's role does not change the text in this case.
            if(!TextUtils.isEmpty(mLoginUserId) && mLoginUserId.equals(backMsg.getFromUserId())){//如果撤回的自己,则显示自己
                backName  = ModuleBase.getContext().getString(R.string.message_reback_myself);
            }else if(member != null && (member.getRole() == 1 || member.getRole() == 2)) { // 是主人或者是管理员的操作
                if(backMsg.getFromUserId().equals(chatMessage.getFromUserId())){ // 主人或管理员撤回 自己的信息的情况
                    backName = ModuleBase.getContext().getString(R.string.message_back1);
                }else {// 主人或管理员撤回其他成员的消息
                    // roleName is set only when an owner or manager withdraws someone else's
                    // message, so it is the only case with a role prefix.
                    roleName = (member.getRole() == 1 ? ModuleBase.getContext().getString(R.string.group_owner) : ModuleBase.getContext().getString(R.string.group_manager));
                    backName = ModuleBase.getContext().getString(R.string.message_reback_group_menber, backMsg.getFromUserName());
                }
            }else{//普通用户 只能撤回自己的
                backName = "撤回一条消息";
            }
        } else {
            // If the withdrawn message is not stored locally, backName and roleName stay empty and
            // the content becomes just the sender's name.
            LogUtil.i("撤回消息  源消息为空:"+packetId);
        }
        // Built as role + operator name + action. For example, owner A withdrawing member B's
        // message gives the owner label, then "A", then the member-withdrawal string formatted
        // with B's name.
        String content = roleName + name + backName;
        // 更新消息显示, 在群聊已经含有此条消息记录
        ChatMessageDao.getInstance().updateMuMessageBack(packetId, content);
        Intent it = new Intent();
        it.putExtra("packetId", packetId);
        // The broadcast is limited to this app's package, and receivers get only the packetId to
        // refresh.
        it.setAction("com.evrinia.yueliao.module_baseMSG_BACK");
        it.setPackage(ModuleBase.getContext().getPackageName());
        ModuleBase.getContext().sendBroadcast(it);
        /**
         * 撤回的是消息界面中最新的那条消息的时候需要修改session表中影藏消息的数据
         */
        ChatMessage lastMessage = ChatMessageDao.getInstance().getLastChatMessage(mLoginUserName);
        if (lastMessage!=null){
            LogUtil.i(lastMessage.getPacketId()+"对比:"+packetId);
            // Session content changes only when the withdrawn message is the latest one; for older
            // messages the session text is already something else.
            if (lastMessage.getPacketId().equals(packetId)){
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(lastMessage,content);
            }
        }
        return true;
    }

    /**
	 * 接收群审批状态
	 * 解析审批结果并添加/更新到群通知表
	 */
    public boolean receiveGroupState(ChatMessage chatMessage, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupState()");
        // The notice is seeded from the whole chat message as JSON; its objectId is then parsed as
        // a JSON object with the approval details.
        GroupMessage msg = new GroupMessage(gson.toJson(chatMessage));
        try {
            JSONObject json = new JSONObject(msg.getObjectId());
            String messageId = json.optString("messageId"); // 消息Id
            String reason = json.optString("reason");// 原因
            String opinion = json.optString("opinion"); // 审批意见
            // optString and optInt give "" and 0 for missing keys, so these fields never throw;
            // the getString calls below throw when keys are missing.
            int groupStatus = json.optInt("status");// 群状态
            msg.setPacketId(messageId);
            msg.setReason(reason);
            msg.setOpinion(opinion);
            msg.setMsgState(groupStatus);
            msg.setHandler(msg.getFromUserName());
            msg.setHandlerId(msg.getFromUserId());
            msg.setUserId(json.optString("roomJid"));
            msg.setRoomId(json.optString("roomId"));
            String applicantId = mLoginUserId;
            // applicantId holds the logged-in user id, so this branch runs when the logged-in user
            // is the applicant named in the payload.
            if (applicantId.equals(json.optString("applicantId"))) {
                String isInvite = json.getString("isInvite");//是否邀请好友
                // A missing value throws and is caught below. An empty value is read as "0", which
                // means the userIds and userNames lists are copied.
                if (TextUtils.isEmpty(isInvite))
                    isInvite = "0";
                if (isInvite.equals("0")) {
                    msg.setState(20);
                    msg.setToUserId(json.getString("userIds"));
                    msg.setToUserName(json.getString("userNames"));
                } else
                    msg.setState(21);
                // A JSONException before this point skips the store entirely, so no partial notice
                // is saved.
                GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg);
            } else {
                // The lookup uses the logged-in user id and the payload's messageId. If a notice
                // exists, only reason, msgState, timeSend and isRead are updated, each by
                // packetId.
                GroupMessage message = GroupMessageDao.getInstance().getGroupMessage(applicantId, msg.getPacketId());
                if (message != null) {
                    message.setReason(msg.getReason());
                    // These setters change only the in-memory object; the updateColumnValue calls
                    // below write the database.
                    message.setMsgState(msg.getMsgState());
                    //update
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "reason", msg.getReason());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "msgState", msg.getMsgState());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "timeSend", msg.getTimeSend());
                    GroupMessageDao.getInstance().updateColumnValue(msg.getPacketId(), "isRead", msg.isRead());
                } else {
                    // With no existing notice, a new one is built with the logged-in user as owner
                    // and the applicant from the payload as sender, marked unread.
                    message = new GroupMessage();
                    message.setOwnerId(applicantId);
                    message.setTimeSend(msg.getTimeSend());
                    message.setRoomName(msg.getRoomName());
                    message.setHandler(msg.getFromUserName());
                    message.setHandlerId(msg.getFromUserId());
                    message.setFromUserId(json.getString("applicantId"));
                    message.setFromUserName(json.getString("applicantName"));
                    message.setRead(false);
                    message.setReason(msg.getReason());
                    message.setMsgState(msg.getMsgState());
                    String isInvite = json.getString("isInvite");//是否邀请好友
                    if (TextUtils.isEmpty(isInvite))
                        isInvite = "0";
                    if (isInvite.equals("0")) {
                        // Same isInvite rule as above, but with states 16/17 instead of 20/21 for
                        // this branch.
                        message.setState(16);
                        message.setToUserId(json.getString("userIds"));
                        message.setToUserName(json.getString("userNames"));
                    } else
                        message.setState(17);
                    GroupMessageDao.getInstance().createOrUpdateGroupMsg(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 群文件提示消息
     * @param chatMessage
     * @return
     */
    public boolean receiveFileState(ChatMessage chatMessage){
        LogUtil.i(TAG + "群消息接收：receiveFileState()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (room == null) {
            return false;
        }
        int msgType = chatMessage.getType();
        String name = chatMessage.getFromUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // Type 402 produces the delete wording; every other type reaching here produces the upload
        // wording, both followed by the file path.
        if(msgType == 402){
            chatMessage.setContent(name + " " + InternationalizationHelper.getString("JXMessage_fileDelete") + ":" + chatMessage.getFilePath());
        }else {
            chatMessage.setContent(name + " " + InternationalizationHelper.getString("JXMessage_fileUpload") + ":" + chatMessage.getFilePath());
        }

        // Saved under the room's jid; listeners are notified only when saveNewSingleChatMessage
        // reports success.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(room.getjId(), chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(room.getjId(), chatMessage, true);
        }
        return true;
    }

    /**
	 * 收到进群验证开关或邀请验证消息
	 * 逻辑:
	 * 1.内容为0/1时更新进群验证设置，并保存提示消息
	 * 2.否则根据邀请信息生成提示内容
	 */
    public boolean receiveGroupVerify(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupVerify()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (room == null) {
            return false;
        }
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // Content "0" or "1" is a verification on/off switch; anything else, including empty, is
        // read as an invitation whose details are JSON in objectId.
        if (TextUtils.isEmpty(chatMessage.getContent()) || (!chatMessage.getContent().equals("0") && !chatMessage.getContent().equals("1"))) {
            try {
                JSONObject json = new JSONObject(chatMessage.getObjectId());
                String isInvite = json.getString("isInvite");
                if (TextUtils.isEmpty(isInvite))
                    isInvite = "0";
                if (isInvite.equals("0")) {
                    // The invitee count is the number of comma-separated ids. For example
                    // "u1,u2,u3" gives 3 in the tip text.
                    String[] userIds = json.getString("userIds").split(",");
                    // 邀请N人进入该群聊
                    chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_invite_need_verify_place_holder, chatMessage.getFromUserName(),userIds.length));
                } else {
                    chatMessage.setContent(chatMessage.getFromUserName() + ModuleBase.getContext().getString(R.string.tip_need_verify_place_holder));
                }
                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(room.getjId(), chatMessage)) {
                    IMListenerManager.getInstance().notifyNewMesssage(room.getjId(), chatMessage, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The flag is keyed by objectId and is true only for content "1".
            SPUtils.putBoolean(ModuleBase.getContext(), "is_need_owner_allow_normal_invite_friend"
                    + chatMessage.getObjectId(), chatMessage.getContent().equals("1"));
            if ((chatMessage.getContent()).equals("1"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_group_enable_verify));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_group_disable_verify));
            // This branch saves under objectId, while the invitation branch saves under the room's
            // jid.
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                    chatMessage.getObjectId(), chatMessage)) {
                IMListenerManager.getInstance().notifyNewMesssage(
                        chatMessage.getObjectId(), chatMessage, true);
            }
        }
        return true;
    }

    /**
	 * 收到群主转让群
	 * 逻辑:
	 * 1.更新本地数据库群状态
	 * 2.添加/保持到本地数据库
	 */
    public boolean receiveGroupTransfer(ChatMessage chatMessage, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupTransfer()");
		// 创建ｄｂ实例
		GroupDao groupDao = BaseHttpManager.getDBDao(GroupDao.class);
        Group room = groupDao.getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        // The new owner's name is read before the content is replaced, because the tip sentence
        // needs it.
        String newName = chatMessage.getToUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        GroupMessage msg = new GroupMessage(gson.toJson(chatMessage));
        // 获取当前login user as owner
        msg.setOwnerId(mLoginUserId);
        //构建msg
        msg.setUserId(msg.getObjectId());// 群id
        msg.setRoomId(msg.getRoomId());
        msg.setHandler(msg.getFromUserName());// 处理人
        msg.setHandlerId(msg.getFromUserId());// 处理人
        String fromUserId = msg.getFromUserId();
        String toUserId = msg.getToUserId();
        // Transfers the logged-in user made produce no notice. Otherwise state is 18 when the
        // logged-in user is the new owner and 19 for anyone else.
        if(!fromUserId.equals(mLoginUserId)){
            if (toUserId.equals(mLoginUserId)) {// 新群主是自己
                msg.setState(18);
            } else {
                msg.setState(19);
            }
            // Only state 19 with a room name is stored as a group notice, and a UI refresh
            // broadcast follows only if that store succeeds.
            if(!TextUtils.isEmpty(msg.getRoomName()) && msg.getState() != 18){
                if(GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg)){
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
            }
        }
        chatMessage.setContent(ModuleBase.getContext()
                .getString(R.string.tip_new_group_owner_place_holder,newName));

        if (room != null) {
            // The group's creator becomes toUserId. The new owner gets role 1 and the previous
            // owner (the sender) role 3, and EventGroupRole lets screens reload roles.
            groupDao.updateRoomCreateUserId(chatMessage.getObjectId(),chatMessage.getToUserId());
            RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),chatMessage.getToUserId(),1);
            RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),chatMessage.getFromUserId(),3);
            EventBus.getDefault().post(new EventMessageObj.EventGroupRole(room.getRoomId()));
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(),chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(chatMessage.getObjectId(),chatMessage, true);
        }
        return true;
    }

    /**
     * 收到群组全体禁言
     * @return
     */
    public boolean receiveGroupAllShatUp(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupAllShatUp()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        try {
            // The all-mute flag is written first, true for any content other than "0", so it is
            // stored even if parsing below fails.
            SPUtils.putBoolean(ModuleBase.getContext(), "group_all_shut_up" + chatMessage.getObjectId(), !chatMessage.getContent().equals("0"));
            // Content is read as a number for the talk time. Non-numeric content throws, and the
            // empty catch skips the talk-time update, the wording and the broadcast; the original
            // content is then saved as the tip.
            long talkTime = Long.parseLong(chatMessage.getContent());
            BaseHttpManager.getDBDao(GroupDao.class).updateRoomTalkTime(chatMessage.getObjectId(),talkTime);
            if (!chatMessage.getContent().equals("0"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_now_ban_all));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_now_disable_ban_all));
            AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
        } catch (Exception e) {
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getObjectId(),chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(chatMessage.getObjectId(),chatMessage, true);
        }
        return true;
    }


    /**
     * 收到群多个设置
     *
     * @return
     */
    public boolean receiveGroupMulSet(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulSet()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        chatMessage.setGroup(true);
        // The original type must be read before it is overwritten with 10, because the branches
        // below depend on it.
        int type = chatMessage.getType();
        chatMessage.setType(10);
        // Only 915, 919 and 922 also persist a per-group preference. 917, 918, 921 and 935 only
        // change the text, and 921 also broadcasts 1 or 0. An unlisted type keeps its original
        // content.
        if (type == 915) {// 消息显示群已读群未读数
            SPUtils.putBoolean(ModuleBase.getContext(),"is_show_read" + chatMessage.getObjectId(), chatMessage.getContent().equals("1"));
            if (chatMessage.getContent().equals("1"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_read));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_read));
        } else if (type == 917) {// 群公开私有设置
            if (chatMessage.getContent().equals("1"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_private));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_public));
        } else if (type == 918) {// 群成员查看详细资料权限设置
            if (chatMessage.getContent().equals("1"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_member));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_member));
        } else if (type == 919) {// 是否可以私聊
            SPUtils.putBoolean(ModuleBase.getContext(),"is_send_card" + chatMessage.getObjectId(), chatMessage.getContent().equals("1"));
            if (chatMessage.getContent().equals("1"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_chat_privately));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_chat_privately));
        } else if (type == 921) {// 普通成员邀请好友
            // For 921, 922 and 935 any content other than "0" counts as enabled, while 915, 917,
            // 918 and 919 need exactly "1".
            if (!chatMessage.getContent().equals("0")) {
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_invite)); // 群成员可邀请好友
                AppBroadcast.broadcastMsgRoomUpdateInvite(ModuleBase.getContext(), 1);
            } else {
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_invite)); // 群成员不可邀请好友
                AppBroadcast.broadcastMsgRoomUpdateInvite(ModuleBase.getContext(), 0);
            }
        } else if (type == 922) {// 普通成员发送图片/文件
            SPUtils.putBoolean(ModuleBase.getContext(),"is_allow_normal_send_upload" + chatMessage.getObjectId(), !chatMessage.getContent().equals("0"));
            if (!chatMessage.getContent().equals("0"))
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_upload));
            else
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_upload)); // 当前禁止群成员上传图片/文件
        } else if(type == 935){//是否开启减员通知
            if (!chatMessage.getContent().equals("0")){
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_enable_attrition_notice));
            } else {
                chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_owner_disable_attrition_notice));
            }
        }
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                chatMessage.getObjectId(), chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(
                    chatMessage.getObjectId(), chatMessage, true);
        }
        return true;
    }

    /**
	 * 收到群成员更改昵称
	 * 逻辑：
	 * 1.更新群昵称
	 * 2.更新并保持到本地数据库
	 */
    public boolean receiveGroupNickname(ChatMessage message, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupNickname()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(message.getObjectId());
		if (room == null) {
			return false;
		}
        String toUserId = message.getToUserId();
        String toUserName = message.getToUserName();
        message.setGroup(true);
        message.setType(10);
        String newName = message.getContent();
        // When the renamed member is someone else or unknown, a tip is saved and every stored
        // message from that member takes the new name.
        if (TextUtils.isEmpty(toUserId) || !toUserId.equals(mLoginUserId)) {
            message.setContent(toUserName + " "
                    + InternationalizationHelper.getString("JXMessageObject_UpdateNickName")
                    + " ‘" + newName + "’");
            // 插入一条群消息
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                    room.getjId(), message)) {
                IMListenerManager.getInstance().notifyNewMesssage(room.getjId(), message, true);
            }
            IMListenerManager.getInstance().notifyNickNameChanged(room.getjId(), toUserId, newName);
            ChatMessageDao.getInstance().updateFromUserName(room.getjId(),toUserId,newName);
        } else {
            // 更新群昵称
            if (!TextUtils.isEmpty(newName)) {
                // For the logged-in user, the group's own nickname is updated only when the new
                // name is non-empty; the tip is saved either way.
                room.setRoomMyNickName(newName);
                BaseHttpManager.getDBDao(GroupDao.class).updateRoomMyNickName(room.getjId(),newName);
                // 更新与他有关聊天信息
                ChatMessageDao.getInstance().updateFromUserName(room.getjId(),
                        toUserId, newName);
                IMListenerManager.getInstance().notifyNickNameChanged(room.getjId(), toUserId, newName);
            }
            // 插入一条群消息
            message.setContent(toUserName + " "
                    + InternationalizationHelper.getString("JXMessageObject_UpdateNickName")
                    + "‘" + newName + "’");
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                    room.getjId(), message)) {
                IMListenerManager.getInstance().notifyNewMesssage(
                        room.getjId(), message, true);
            }
        }
        return true;
    }

    /**
     * 收到群房间名称设置
     *
     * @return
     */
    public boolean receiveGroupRoomName(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupRoomName()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
        if (room == null) {
            return false;
        }
        String name = chatMessage.getFromUserName();
        chatMessage.setGroup(true);
        String newName =chatMessage.getContent();
        // 更新群名称
        BaseHttpManager.getDBDao(GroupDao.class).updateRoomName(room.getjId(),newName);
        // The fixed id "ROOMNAMECHANGE" is passed in place of a user id, so nickname listeners
        // receive the room rename.
        IMListenerManager.getInstance().notifyNickNameChanged(room.getjId(),"ROOMNAMECHANGE", newName);
        // 插入一条群消息
        chatMessage.setContent(name + " "
                + InternationalizationHelper.getString("JXMessageObject_UpdateRoomName")
                + newName);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                room.getjId(), chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(
                    room.getjId(), chatMessage, true);
        }
        return true;
    }

    /**
     * 收到群组删除
     * @return
     */
    public boolean receiveGroupMulDelete(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulDelete()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        // Operator and target ids are read before the message is changed; equal ids choose full
        // local removal.
        String fromUserId = chatMessage.getFromUserId();
        String delUserId = chatMessage.getToUserId();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // 操作人与被删除人相同时, 删除本地群及其消息和成员
        if (fromUserId.equals(delUserId)) {
            // The group, its messages and its member table are all removed, and no tip is saved,
            // since the conversation no longer exists locally.
            BaseHttpManager.getDBDao(GroupDao.class).deleteGroup(chatMessage.getObjectId());
            ChatMessageDao.getInstance().deleteSingleSessionMessage(chatMessage.getObjectId());
            RoomMemberDao.getInstance().deleteRoomMemberTable(chatMessage.getObjectId());
            MucgroupUpdateUtil.broadcastUpdateUi(ModuleBase.getContext());
        } else {// 否则群组状态改为 2 并提示已解散
            // Otherwise the group is kept with status 2 and a disbanded tip is added.
            BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(room.getjId(),2);
            chatMessage.setContent(ModuleBase.getContext().getString(R.string.tip_disbanded));
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                    chatMessage.getObjectId(), chatMessage)) {
                IMListenerManager.getInstance().notifyNewMesssage(
                        chatMessage.getObjectId(), chatMessage, true);
            }
        }
        // Listeners are told about the deletion on both paths.
        IMListenerManager.getInstance().notifyDeleteMucRoom(chatMessage.getFromUserId(),chatMessage.getObjectId());
        return true;
    }

    /**
	 * 收到群成员删除
	 * 逻辑:
	 * 1.根据roomId更新本地数据库
	 * 2.开启减员通知时保存提示消息
	 */
    public boolean receiveGroupMemberDelete(ChatMessage chatMessage, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMemberDelete()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        String fromUserId = chatMessage.getFromUserId();
        String fromUserName = chatMessage.getFromUserName();
        String toUserId = chatMessage.getToUserId();
        String toUserName = chatMessage.getToUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // When the logged-in user removed the member, only the text is set; the member table and
        // room status are not touched here.
        if (fromUserId.equals(mLoginUserId)) {
            chatMessage.setContent("你 把" + toUserName + " 移出群聊");
        } else {
            // Equal operator and target ids mean a voluntary quit and use the quit wording;
            // otherwise the text names who removed whom.
            if(fromUserId.equals(toUserId)){
                chatMessage.setContent(toUserName + " " + InternationalizationHelper.getString("QUIT_GROUP"));
            }else{
                chatMessage.setContent(fromUserName + " 把" + toUserName + " 移出群聊");
            }
            // Code 1 makes operatingRoomMemberDao delete the member's row.
            operatingRoomMemberDao(1, room.getRoomId(), toUserId, null);
            AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
        }
        // If Other is parsed and its attrition-notice value is 0, the tip is not saved and the
        // method returns false. If there are no extras, Gson returns null and the tip is saved.
        ChatMessage.Other message = gson.fromJson(chatMessage.getOther(), ChatMessage.Other.class);
        if (message != null && message.getIsAttritionNotice() == 0) {
            return false;
        }else {
            if (ChatMessageDao.getInstance().saveNewSingleChatMessage(room.getjId(), chatMessage)) {
                IMListenerManager.getInstance().notifyNewMesssage(room.getjId(), chatMessage, true);
            }
            return true;
        }
    }

    /**
   * 收到群新公告
   * 逻辑:
   * 1.发送新公告事件
   * 2.添加/保持到数据库
   */
    public boolean receiveGroupMulNewNotice(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulNewNotice()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        String name = chatMessage.getFromUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // The event carries the message before its content is rewritten, so subscribers see the
        // raw notice text.
        EventMessageObj.EventNewNotice message = new EventMessageObj.EventNewNotice(chatMessage);
        EventBus.getDefault().post(message);
        String newAdv = chatMessage.getContent();
        // 插入一条群消息
        chatMessage.setContent(name + " "
                + InternationalizationHelper.getString("JXMessageObject_AddNewAdv")
                + newAdv);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                room.getjId(), chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(
                    room.getjId(), chatMessage, true);
        }
        return true;
    }

    /**
	 * 收到群成员禁言/取消禁言
	 * 逻辑:
	 * 1.禁言结束时间在未来时生成禁言提示
	 * 2.否则生成取消禁言提示, 并保存到本地数据库
	 */
    public boolean receiveGroupMulGag(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulGag()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        String name = chatMessage.getFromUserName();// 谁操作
        String sayName = chatMessage.getToUserName();// 将谁禁言
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        // Content is the mute end time in seconds. Multiplying by 1000 gives milliseconds, so "0"
        // gives 0 and takes the cancel branch.
        long time = Long.parseLong(chatMessage.getContent()) * 1000;// 禁言结束时间, 秒转毫秒
        // An end time no more than three seconds ahead counts as a cancel; later times produce a
        // tip with the end formatted as month-day hour:minute.
        if (time > System.currentTimeMillis() + 3000) {
            String dateStr = XfileUtil.fromatTime(time, "MM-dd HH:mm");
            chatMessage.setContent(name + " "
                    + InternationalizationHelper.getString("JXMessageObject_Yes")
                    + sayName
                    + InternationalizationHelper.getString("JXMessageObject_SetGagWithTime")
                    + dateStr);
        } else {
            chatMessage.setContent(sayName + ModuleBase.getContext().getString(R.string.tip_been_cancel_ban_place_holder,name));
        }
        // 插入一条群消息
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(
                room.getjId(), chatMessage)) {
            IMListenerManager.getInstance().notifyNewMesssage(
                    room.getjId(), chatMessage, true);
        }
        return true;
    }

    /**
     * 收到群成员新增
     * @param message
     * @return
     */
    public boolean receiveGroupMulNewMember(ChatMessage message, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulNewMember()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(message.getObjectId());
		if (room == null) {
			return false;
		}
        String name = message.getFromUserName();// 操作人
        String newUserId = message.getToUserId();// 新加入成员的id
        String newUserName = message.getToUserName();// 新加入成员的名称

        message.setGroup(true);
        message.setType(10);
        String currentString;
        // The same sender and new member ids mean the member joined by themselves; otherwise the
        // text names the inviter.
        if (message.getFromUserId().equals(newUserId)) {
            currentString = name + " " + InternationalizationHelper.getString("JXMessageObject_GroupChat");
        } else {
            currentString = name + " " + "邀请成员 " + newUserName + " 进入群聊";
            // For invitations the extras supply the agree flag, where 1 changes the wording to an
            // approval, and the roomId used for the member row.
            ChatMessage.Other messageExtra = gson.fromJson(message.getOther(), ChatMessage.Other.class);
            if (messageExtra.getIsAgree() == 1) {// 群主/管理员同意
                currentString = name + " 同意成员 " + newUserName + " 进入群聊";
            }
			String roomId = messageExtra.getRoomId();
            // A member row with role 3 is added only for other users, not for the logged-in user
            // joining.
            if(!newUserId.equals(mLoginUserId)){
                operatingRoomMemberDao(0,roomId,message.getToUserId(), newUserName);
            }
        }
        // If the join answers an earlier verification request, that message's pending text is
        // replaced with the confirmed text and it is marked handled.
        if(!TextUtils.isEmpty(message.getPreMessageId())){
            ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(message.getPreMessageId());
            if(chatMessage != null){
                String content = chatMessage.getContent().replace(ModuleBase.getContext().getString(R.string.to_confirm), ModuleBase.getContext().getString(R.string.has_confirm));
                ChatMessageDao.getInstance().updateMessageContent(message.getPreMessageId(),content);
                ChatMessageDao.getInstance().updateGroupVerifyMessageStatus(message.getPreMessageId(),true);
            }
        }
        message.setContent(currentString);
        // The room-status broadcast is sent only when the tip is saved.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getObjectId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(message.getObjectId(), message, true);
            AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
        }
        return true;
    }

    /**
     * 收到群成员角色更新
     * @return
     */
    public boolean receiveGroupMulRoleUpdate(ChatMessage chatMessage) {
        LogUtil.i(TAG + "群消息接收：receiveGroupMulRoleUpdate()");
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        String toUserId = chatMessage.getToUserId();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        String role = chatMessage.getContent();
        int newRole = 0;
        // "1" maps to role 4, "-1" to role 3, and any other content leaves 0. No tip message is
        // saved for a role update.
        if (role.equals("1")) {
            newRole = 4;
        } else if (role.equals("-1")) {
            newRole = 3;
        }
        //更新角色到数据库
        RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),toUserId, newRole);
        EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(0, 0));
        return true;
    }

    /**
	 * 收到群成员设置为管理员/被取消管理员
	 * 逻辑:
	 * 1.设置管理员/取消管理员并更新本地数据库
	 * 2.管理员/取消管理员
	 */

    public boolean receiveGroupManagerSet(ChatMessage chatMessage, String mLoginUserId) {
        LogUtil.i(TAG + "群消息接收：receiveGroupManagerSet()");
		Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getObjectId());
		if (room == null) {
			return false;
		}
        // The original type is read before it is set to 10, because type 913 takes a separate path
        // below.
        int msgType = chatMessage.getType();
        String fromUserName = chatMessage.getFromUserName();
        String toUserId = chatMessage.getToUserId();
        String toUserName = chatMessage.getToUserName();
        chatMessage.setGroup(true);
        chatMessage.setType(10);
        GroupMessage msg = new GroupMessage(gson.toJson(chatMessage));
        // With no room name in the converted message, a chat tip is produced. With a room name, a
        // group notice is built from the extras instead.
        if (TextUtils.isEmpty(msg.getRoomName())) {
            String isSet = chatMessage.getContent();
            int role;
            // Content "1" sets role 2 (manager); anything else sets role 3.
            if (isSet.equals("1")) {// 设置为管理员
                role = 2;
                chatMessage.setContent(fromUserName + " "
                        + InternationalizationHelper.getString("JXSettingVC_Set")
                        + toUserName + " "
                        + InternationalizationHelper.getString("JXMessage_admin"));
            } else {// 取消了管理员
                role = 3;
                chatMessage.setContent(fromUserName + " "
                        + InternationalizationHelper.getString("JXSip_Canceled")
                        + toUserName + " "
                        + InternationalizationHelper.getString("JXMessage_admin"));
            }
            //更新数据库
            RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),toUserId,role);
            if(ChatMessageDao.getInstance().saveNewSingleChatMessage(room.getjId(),chatMessage)){
                IMListenerManager.getInstance().notifyNewMesssage(room.getjId(),chatMessage,true);
                Intent mIntent = new Intent();
                mIntent.putExtra("roomId", room.getjId());
                mIntent.putExtra("toUserId", chatMessage.getToUserId());
                // Receivers get the room jid, target user and a boolean for whether the user was
                // made a manager.
                mIntent.putExtra("isSet", isSet.equals("1"));
                mIntent.setAction("com.evrinia.yueliao.module_baseREFRESH_MANAGER");
                ModuleBase.getContext().sendBroadcast(mIntent);
            }
			return true;
        } else {
            msg.setOwnerId(mLoginUserId);// 获取当前login user as owner
            String isSet = chatMessage.getContent();
            int role = 3;
            if (isSet.equals("1")) {// 设置管理员
                // State 10 marks a set, state 11 a removal. The role defaults to 3 and becomes 2
                // only for "1".
                msg.setState(10);
                role = 2;
            } else {// 取消
                msg.setState(11);
            }

            ChatMessage.Other extra = gson.fromJson(chatMessage.getOther(), ChatMessage.Other.class);
            msg.setToUserId(extra.getUserIds());
            msg.setToUserName(extra.getUserNames());
            msg.setUserId(extra.getRoomJid());
            msg.setRoomId(extra.getRoomId());
            msg.setHandler(msg.getFromUserName());// 生成msg 处理人
            msg.setHandlerId(msg.getFromUserId());
            // Type 913 updates the role and returns false without storing the notice, posting the
            // event or broadcasting.
            if (msgType == 913) {
                // 更新群成员权限
                RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),toUserId,role);
                return false;
            } else {
                // 更新群成员权限
                RoomMemberDao.getInstance().updateRoomMemberRole(room.getRoomId(),toUserId,role);
                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(0, 0));
            }
            // The refresh broadcast follows only if the notice is stored, and it uses the room jid
            // from the extras.
            if (GroupMessageDao.getInstance().createOrUpdateGroupMsg(msg)) {//更新数据库
                Intent mIntent =new Intent() ;
                mIntent.putExtra("roomId", msg.getUserId());
                mIntent.putExtra("toUserId", msg.getToUserId());
                mIntent.putExtra("isSet", isSet.equals("1"));
                mIntent.setAction("com.evrinia.yueliao.module_baseREFRESH_MANAGER");
                ModuleBase.getContext().sendBroadcast(mIntent);
            }
			return true;
        }
    }

    /**
     * Saves nothing and sends no notification; it marks the message as a group message in session
     * roomId and returns the same object for the caller to store.
     */
    public ChatMessage receiveGroupNormalMessage(ChatMessage chatMessage,String roomId,String mLoginTel){
        LogUtil.i(TAG + "群消息接收：receiveGroupNormalMessage()");
        // Only type 1 messages are checked for mentions. Their objectId holds either the roomId,
        // meaning everyone is mentioned, or text containing mentioned ids.
        if (chatMessage.getType() == 1) {
            if(!TextUtils.isEmpty(chatMessage.getObjectId())){
                Group mucRoom = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomId);
                //接收的群消息包含有@功能
                if(mucRoom != null && mucRoom.getIsAtMe() == 0 && !TextUtils.equals(ModuleBase.getRingId(),roomId)) {
                    // 包含@我(所有人)的消息，更新@状态
                    if (chatMessage.getObjectId().equals(roomId)) {
                        BaseHttpManager.getDBDao(GroupDao.class).updateAtMeStatus(roomId, 2);
                    }else if(Pattern.compile("(^|\\D)" + Pattern.quote(mLoginTel) + "(\\D|$)").matcher(chatMessage.getObjectId()).find()){
                        BaseHttpManager.getDBDao(GroupDao.class).updateAtMeStatus(roomId, 1);
                    }
                }
            }
        }
        chatMessage.setGroup(true);
        chatMessage.setSessionId(roomId);
        return chatMessage;
    }

    /**
     * 对加入群聊、删除群聊的操作
     * @param isAdd 0为加入群聊，1为删除群聊
     * @param roomId
     * @param userId
     * @param userName
     */
    private void operatingRoomMemberDao(int isAdd, String roomId, String userId, String userName){
        LogUtil.i(TAG + "群消息接收：operatingRoomMemberDao()");
        // Code 0 inserts a member with role 3, card name equal to the user name, and createTime 0.
        // Any other code deletes the row for that roomId and userId.
        if(isAdd == 0){
            RoomMember member = new RoomMember();
            member.setRoomId(roomId);
            member.setUserId(userId);
            member.setUserName(userName);
            member.setCardName(userName);
            member.setRole(3);
            member.setCreateTime(0);
            RoomMemberDao.getInstance().saveSingleRoomMember(roomId,member);
        }else{
            RoomMemberDao.getInstance().deleteRoomMember(roomId,userId);
        }
    }

}

/*
 * Receives one-to-one XMPP chat stanzas through Smack's incoming-message callback, turns each body
 * into a ChatMessage and routes it by its numeric type. Each stanza is checked for normal type,
 * HTML-unescaped, parsed as JSON, given packet and address ids from the stanza and decrypted. It
 * then passes a game-result check and a switch that hands most types to the XmppChatMessageManager
 * singleton or the DAOs. UI is told about changes through AppBroadcast broadcasts and EventBus
 * events. mLoginUserId is reset on each callback and read by readMessage and backMessage, so those
 * helpers rely on newIncomingMessage having set it first.
 */
package com.evrinia.yueliao.module_im.xmpp2.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.chat.singlechat.presenter.GameInvitePresenter;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppChatMessageManager;

import de.greenrobot.event.EventBus;


import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * 聊天的监听器
 */
public class XChatMessageListener implements IncomingChatMessageListener {

    /**
     * Application context taken once from ModuleBase; used for broadcasts and for looking up the
     * logged-in user.
     */
    private Context mContext;
    /**
     * Id of the logged-in user, read again at the start of every non-normal message; the branches
     * and private helpers compare sender ids against it to tell the user's own echoes from
     * messages sent by others.
     */
    private String mLoginUserId;

    public XChatMessageListener() {
        // The listener keeps no other state, so one instance can serve every chat.
        mContext = ModuleBase.getContext();
    }

    private Context getContext() {
        // Only the role-change branch uses this accessor; the other branches call
        // ModuleBase.getContext() directly.
        return mContext;
    }

    /**
     * Smack calls this once per incoming chat stanza. At most one switch branch runs, plus the
     * 11000 branch's fall-through into default, and some earlier checks return before the switch.
     */
    @Override
    public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
        LogUtil.i("xmpp=====newIncomingMessage收到一条新消息");
        // Normal-type stanzas are dropped before any parsing, so they never reach the DAOs or
        // broadcasts.
        if (Message.Type.normal == message.getType()) {
            return;
        }
        // Read per message rather than in the constructor, so the value matches the user logged in
        // when the message arrives.
        mLoginUserId = CoreManager.requireSelf(mContext).getUserId();
        String body = message.getBody();

        LogUtil.i("xmpp=====newIncomingMessage收到一条新消息type=" + message.getType() + "body=" + body);
        final ChatMessage chatMessage;
        try {
            // The body is HTML-unescaped first, because entities such as &quot; inside it would
            // make fastjson fail; any parse exception is logged and the message is dropped with no
            // broadcast.
            chatMessage = JSONObject.parseObject(StringEscapeUtils.unescapeHtml3(body), ChatMessage.class);
        } catch (Exception e) {
            LogUtil.e("json解析异常:" + e.getMessage());
            return;
        }
        // The stanza's own id is a fallback only when the JSON carries no packet id; read
        // receipts, the 710–712 duplicate check and deleted-comment lookups all key on this id.
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            chatMessage.setPacketId(message.getPacketID());
        }
        // Sender and receiver are replaced with the stanza's full JIDs, whatever the JSON body
        // said.
        chatMessage.setFromId(message.getFrom().toString());
        chatMessage.setToId(message.getTo().toString());

        // Decryption runs after the ids are set and before any branch reads the message content.
        ChatMessageHelper.decryptDES(chatMessage);
        // Type 1 only posts a game event here and then still goes through the switch, where it
        // reaches default and is stored as a normal message.
        if (chatMessage.getType() == 1) {
            EventBus.getDefault().post(new EventMessageObj.EventGameReceiveMessage(chatMessage));
        } else if (chatMessage.getType() == 11001) {
            LogUtil.i("xmpp=====newIncomingMessage收到一条游戏结果,type=" + chatMessage.getType() + ",body=" + body);

            String friendId = UserInfoUtil.getOtherUserId(chatMessage);
            // The suppression is one-shot: if the field holds "1001" and the friend id is "1001",
            // this result is dropped and the field is cleared, so a second result from 1001 is
            // shown.
            if (!TextUtils.isEmpty(AppConstant.noShowGameResultsId) && AppConstant.noShowGameResultsId.equals(friendId)) {
                // 不再继续显示该好友的游戏结果
                AppConstant.noShowGameResultsId = "";
                return;
            }
            // The objectId carries a GameInviteBean whose messageId names the earlier invite
            // message this result replaces.
            GameInviteBean gameResultsBean = chatMessage.getObjectIdObject(GameInviteBean.class);
            String messageId = gameResultsBean.getMessageId();
            ChatMessage oldMessage = ChatMessageDao.getInstance().getSingleMessage(messageId);
            // When the invite is stored, it is rewritten in place rather than saved as a new row,
            // and the method returns; when it is not, the result falls into the switch and is
            // stored by default as a new message.
            if (oldMessage != null) {
                LogUtil.i("xmpp=====newIncomingMessage收到一条游戏结果,oldMessage=" + GsonUtils.toJson(oldMessage));
                ChatMessageDao.getInstance().updateMessageContent(messageId, chatMessage.getContent());
                ChatMessageDao.getInstance().updateMessageTypeAndObjectId(messageId, chatMessage.getType(), chatMessage.getObjectId());
                // The row is read back after both updates so the session preview and the event see
                // the stored values, not the incoming object.
                ChatMessage newMsg = ChatMessageDao.getInstance().getSingleMessage(messageId);
                LogUtil.i("xmpp=====newIncomingMessage收到一条游戏结果,newMsg=" + GsonUtils.toJson(newMsg));
                SessionDao.getInstance().updateContent(newMsg, newMsg.getContent());
                EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(newMsg));
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                return;
            }
        }
        // Assigned only in the default branch.
        ChatMessage newMessage;
        switch (chatMessage.getType()) {
            // Type 0 is ignored entirely.
            case 0:
                break;
            case 202:// 撤回消息
                backMessage(chatMessage);
                break;
            case 201:// 朋友输入状态
                Intent typeInput = new Intent();
                typeInput.putExtra("fromId", chatMessage.getFromUserId());
                // Only the sender's user id travels with this broadcast; receivers must register
                // this exact action string.
                typeInput.setAction("com.evrinia.yueliao.module_baseTYPE_INPUT");
                mContext.sendBroadcast(typeInput);
                break;
            case 26:// 对方查看信息回执
                if (!readMessage(chatMessage)) {
                    backMessage(chatMessage);
                }
                break;
            case 612:
                XmppChatMessageManager.getInstance().receiveHelloReplay(chatMessage);
                IMListenerManager.getInstance().notifyTipMesssage(chatMessage);
                break;
            case 513:
                // The manager call runs for every sender, including the logged-in user's own
                // echoes, but friend processing and the UI refresh run only for messages from
                // others.
                XmppChatMessageManager.getInstance().addFriendFor513(chatMessage);
                if (!chatMessage.getFromUserId().equals(mLoginUserId)) {
                    XmppChatMessageManager.getInstance().receiveChatFriendForMe(chatMessage, mLoginUserId);
                    AppBroadcast.broadcastUpdateUi(mContext);
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
                break;
            case 514:
                XmppChatMessageManager.getInstance().addFriendFor514(chatMessage);
                if (!chatMessage.getFromUserId().equals(mLoginUserId)) {
                    XmppChatMessageManager.getInstance().receiveChatFriendForMe(chatMessage, mLoginUserId);
                    AppBroadcast.broadcastUpdateUi(mContext);
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
                break;
            case 515:
                // The "other" field holds JSON with toUserId; if parsing yields null, the method
                // returns without any broadcast.
                JSONObject jsonContent = JSON.parseObject(chatMessage.getOther());
                if (jsonContent == null) {
                    return;
                }
                int mToUserId = jsonContent.getInteger("toUserId");

                // The id is compared as a string: toUserId 1001 with login "1001" takes the state
                // 32 path; any other id takes state 8 plus the same friend processing and
                // refreshes as other senders.
                if (!String.valueOf(mToUserId).equals(mLoginUserId)) {
                    XmppChatMessageManager.getInstance().addFriendFor515(chatMessage, 8);
                    XmppChatMessageManager.getInstance().receiveChatFriendForMe(chatMessage, mLoginUserId);
                    AppBroadcast.broadcastUpdateUi(mContext);
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                } else {
                    // 给自己发的
                    XmppChatMessageManager.getInstance().addFriendFor515(chatMessage, 32);
                    NewFriendDao.getInstance().changeNewFriendState(String.valueOf(mToUserId), 32);
                }
                break;
            case 517:
                XmppChatMessageManager.getInstance().addFriendFor517(chatMessage);
                // For 517 the new-friend row keyed by the sender is set to state 3 after the
                // manager call; no broadcast is sent.
                NewFriendDao.getInstance().changeNewFriendState(chatMessage.getFromUserId(), 3);
                break;
            case 500:
            case 502:
            case 505:
            case 511:
            case 512:
            case 516:
            case 615:
            case 617:
                // These types share one path: messages from others go through
                // receiveChatFriendForMe and refresh both UI lists, and the user's own echoes are
                // ignored.
                if (!chatMessage.getFromUserId().equals(mLoginUserId)) {
                    XmppChatMessageManager.getInstance().receiveChatFriendForMe(chatMessage, mLoginUserId);
                    AppBroadcast.broadcastUpdateUi(mContext);
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
                break;
            case 518:
                XmppChatMessageManager.getInstance().deleteFriend(chatMessage);
                break;
            case 401:
            case 402:
                // Types 401 and 402 share the group-file handler and a message-list refresh.
                XmppChatMessageManager.getInstance().receiveFileGroup(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 915:
            case 917:
            case 918:
            case 919:
            case 921:
            case 922:
            case 935:
                // All listed group-setting types go through one handler; what differs per type is
                // decided inside receiveGroupSet.
                XmppChatMessageManager.getInstance().receiveGroupSet(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 907:
                XmppChatMessageManager.getInstance().receiveGroupNewMember(chatMessage, mLoginUserId);
                // Besides the list refresh, a room-status broadcast is sent so open screens
                // re-fetch the room state.
                AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 903: //解散群
                XmppChatMessageManager.getInstance().receiveGroupDelete(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 904: //踢人
                XmppChatMessageManager.getInstance().receiveGroupDeleteMember(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 906: //禁言
                XmppChatMessageManager.getInstance().receiveGroupGag(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 920: //全体禁言
                XmppChatMessageManager.getInstance().receiveGroupShatUp(chatMessage);
                AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 901: //群成员修改自己的群昵称
                XmppChatMessageManager.getInstance().receiveGroupNicknameChange(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 902:
                XmppChatMessageManager.getInstance().receiveRoomNameChange(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 905:
                XmppChatMessageManager.getInstance().receiveGroupNewNotice(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 942:
                XmppChatMessageManager.getInstance().verifyGroupMember(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 916:
                XmppChatMessageManager.getInstance().receiveVerifyGroup(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 944:
                XmppChatMessageManager.getInstance().deleteGroupMember(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 913:
            case 946:
                XmppChatMessageManager.getInstance().receiveManagerSet(chatMessage, mLoginUserId);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 931:
                XmppChatMessageManager.getInstance().receiveGroupDisable(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                // Disabling a group also asks listeners to refresh room status, after the list
                // refresh.
                AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleBase.getContext());
                break;
            case 930:
                XmppChatMessageManager.getInstance().receiveGroupRoleUpdate(chatMessage);
                // Role changes send their own broadcast before the general list refresh.
                AppBroadcast.broadcastMsgRoleChanged(getContext());
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;

            case 925:
                /*
                 * 转让群
                 */
                XmppChatMessageManager.getInstance().receiveTransferGroup(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                // The transfer broadcast carries the objectId from the message to its receivers.
                AppBroadcast.broadcastMsgGroupTransfer(ModuleBase.getContext(), chatMessage.getObjectId());
                break;

            case 933:
                // Nothing is stored for this type; only a list-refresh broadcast is sent.
                AppBroadcast.broadcastFaceGroupNotify(ModuleBase.getContext(), "notify_list");// 刷新面对面建群的开启列表
                break;
            case 310:
            case 311:
            case 312://评论被删除
                if (!chatMessage.getFromUserId().equals(mLoginUserId)) {
                    // The dynamic message is looked up by the incoming packet id and flagged in
                    // place; own messages and unknown ids change nothing.
                    DynamicMessage dynamicMessage = DynamicMessageDao.getInstance().getDynamicMessage(chatMessage.getPacketId());
                    if (dynamicMessage != null) {
                        dynamicMessage.setIsDeleteComment(1);
                        DynamicMessageDao.getInstance().update(dynamicMessage);
                    }
                }
                break;
            case 301:
            case 302:
            case 304:
            case 305:
            case 306:
                if (!chatMessage.getFromUserId().equals(mLoginUserId)) {
                    // Notices from others are stored by the manager, then raise a notification
                    // event and refresh the list; the user's own are ignored.
                    XmppChatMessageManager.getInstance().receiveDynamicNotice(chatMessage);
                    EventBus.getDefault().post(new EventMessageObj.EventNotifications(chatMessage, false));
                    AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                }
                break;
            case 307:
                // Type 307 is ignored.
                break;
            case 613://关注消息
            case 614://取消关注消息
                XmppChatMessageManager.getInstance().receiveAttentionNotice(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 83: //被领取了
                // Stored by the manager, then the message list is refreshed.
                XmppChatMessageManager.getInstance().receiveRedpacketGet(chatMessage);
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
            case 86:
                XmppChatMessageManager.getInstance().receiveRedBack(chatMessage);
                // Unlike most branches, this refreshes the wallet notice view instead of the
                // message list.
                AppBroadcast.broadcastWalletNoticeUpdate(ModuleBase.getContext());
                break;
            case 952: //红包领取结果
                XmppChatMessageManager.getInstance().receiveRedResult(chatMessage);
                // The packet id goes with the broadcast so a receiver can update that one red
                // packet view.
                AppBroadcast.broadcastMsgRedpacketUpdate(ModuleBase.getContext(), chatMessage.getPacketId());
                break;

            // 游戏消息类型
            case 12001:
            case 12010:
            case 12011:
                // These game types only post an event; nothing is stored here.
                EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage));
                break;

            case 701:
                EventBus.getDefault().post(new EventMessageObj.EventGameMatchingInfo(chatMessage));
                break;

            case 710:
            case 711:
            case 712:
                // A row with the same packet id is overwritten whole; otherwise the message is not
                // stored itself but is used to rewrite the invite it names, if that invite exists.
                if (ChatMessageDao.getInstance().hasSameMessage(chatMessage.getPacketId())) {
                    ChatMessageDao.getInstance().update(chatMessage);
                } else {
                    // 更新对应的邀请消息
                    GameInviteBean inviteBean = JSON.parseObject(chatMessage.getObjectId(), GameInviteBean.class);
                    // The empty default means a missing bean or message id skips the invite update
                    // entirely.
                    String inviteMessageId = "";
                    if (inviteBean != null) {
                        inviteMessageId = inviteBean.getMessageId();
                    }
                    if (!TextUtils.isEmpty(inviteMessageId) && ChatMessageDao.getInstance().hasSameMessage(inviteMessageId)) {
                        ChatMessageDao.getInstance().updateMessageTypeAndObjectId(inviteMessageId, chatMessage.getType(), chatMessage.getObjectId());
                        ChatMessageDao.getInstance().updateMessageContent(inviteMessageId, chatMessage.getContent());
                        ChatMessage inviteMessage = ChatMessageDao.getInstance().getSingleMessage(inviteMessageId);
                        // These setters change only the in-memory copy handed to SessionDao, so
                        // the session preview gets the sender as session id and the current time,
                        // while the event below uses a fresh read of the stored row.
                        inviteMessage.setSessionId(chatMessage.getFromUserId());
                        inviteMessage.setTimeSend(TimeUtil.sk_time_current_time());
                        inviteMessage.setType(chatMessage.getType());
                        SessionDao.getInstance().updateContent(inviteMessage, chatMessage.getContent());
                        ChatMessage updatedMessage = ChatMessageDao.getInstance().getSingleMessage(inviteMessageId);
                        EventBus.getDefault().post(new EventMessageObj.EventUpdateChatMessage(updatedMessage));
                    }
                }
                // The refresh is sent even when neither the same-id row nor the invite was found.
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;

            //语音连接
            case 11011:
                // Voice connection messages go only to the manager; no broadcast is sent.
                XmppChatMessageManager.getInstance().receiveChatVoiceMessage(chatMessage);
                break;
            case 11000:
                // The concatenation turns the field into text, so an Integer 1 matches "1" and a
                // null field reads "null". With no break, an 11000 message then falls into default
                // and is stored like any normal message.
                if (!TextUtils.isEmpty(chatMessage.getObjectId())
                        && "1".equals("" + chatMessage.getObjectIdObject(GameInviteBean.class).getIsCompeteGame())) {
                    EventBus.getDefault().post(new EventMessageObj.EventGameInvite(chatMessage));
                    EventBus.getDefault().post(new EventMessageObj.EventInstantResult(chatMessage));
                    GameInvitePresenter.calcTime(chatMessage);
                }
                // 继续按普通消息处理
            default:
                // 收到新消息
                newMessage = XmppChatMessageManager.getInstance().receiveNormalMessage(chatMessage);
                if (newMessage != null) {
                    // Notification and listener calls happen only when the save reports success.
                    if (ChatMessageDao.getInstance().saveNewSingleChatMessage(newMessage.getFromUserId(), newMessage)) {
                        // Type 10 messages raise no notification; the user lookup further down
                        // handles them instead.
                        if (newMessage.getType() != 10) {
                            // 不是名片消息的通知
                            // 弹出通知
                            EventBus.getDefault().post(new EventMessageObj.EventNotifications(chatMessage, false));
                            // 通知消息接收
                            IMListenerManager.getInstance().notifyNewMesssage(newMessage.getFromUserId(), newMessage, newMessage.isGroup());
                            // For 11012 the event names the other party: if the logged-in user
                            // sent it, the recipient id is used, else the sender id. This check
                            // reads the user through CoreManager.getSelf rather than mLoginUserId.
                            if (chatMessage.getType() == 11012) {
                                // 语音无应答
                                if (chatMessage.getFromUserId().equals(CoreManager.getSelf(ModuleIM.getContext()).getUserId())) {
                                    EventBus.getDefault().post(new EventMessageObj.EventVioceNoResponse(chatMessage.getToUserId(), chatMessage.getContent()));
                                } else {
                                    EventBus.getDefault().post(new EventMessageObj.EventVioceNoResponse(chatMessage.getFromUserId(), chatMessage.getContent()));
                                }
                            }
                        }
                    }
                }
                // Runs whether or not the save above succeeded, as long as the manager returned a
                // type 10 message.
                if (newMessage != null && newMessage.getType() == 10) { // 名片消息
                    // 单独获取对方用户信息
                    getOtherUserInfo(newMessage.getFromUserId());
                }
                // The list refresh is sent even when the manager returned null.
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                break;
        }
    }

    // 获取对方用户信息，更新头像和好友状态
    @SuppressLint("CheckResult")
    public void getOtherUserInfo(String userId) {
        // The request runs asynchronously and the subscription is not kept, which is why the
        // CheckResult lint warning is suppressed; errors go to an empty handler, so a failed
        // lookup changes nothing.
        BaseHttpManager.getOtherUserInfo(userId).subscribe(result -> {
                    // Only a response that passes checkSuccess and carries a user is applied.
                    if (Result.checkSuccess(ModuleBase.getContext(), result)) {
                        User user = result.getData();
                        if (user == null) {
                            return;
                        }

                        // 1.保存头像
                        UserHeadImageDao.getInstance().saveUserAvatar(
                                user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());

                        // 2.更新好友状态
                        if (user.getFriends() != null) {
                            // Friend status is updated only when the response includes a friend
                            // relation; the avatar is saved in every case that reaches this point.
                            FriendDao.getInstance().updateFriendStatus(
                                    user.getUserId(), user.getFriends().getStatusFriend());
                        }
                    }
                }, throwable -> {});
    }

    /**
     * 收到对方已读消息的回执
     */
    private boolean readMessage(ChatMessage message) {
        // The receipt's content is the packet id of the message that was read; an unknown id is
        // ignored, yet still reported as handled.
        String mPacketId = message.getContent();
        ChatMessage updateMessage = ChatMessageDao.getInstance().getSingleMessage(mPacketId);
        if (updateMessage == null) {
            return true;
        }
        if (updateMessage.isGroup()) {
            // In groups each reader is counted at most once per message, checked by session,
            // reader and packet id.
            boolean isRepeatRead = ChatMessageDao.getInstance().checkMulRepeatRead(updateMessage.getSessionId(), message.getFromUserId(), updateMessage.getPacketId());
            // 未重复已读时，更新群消息的已读人数
            if (!isRepeatRead) {
                // 先判断一下是不是自己已读自己发的消息
                if (!TextUtils.isEmpty(mPacketId) && updateMessage != null && !TextUtils.isEmpty(updateMessage.getFromUserId()) && updateMessage.getFromUserId().equals(mLoginUserId)
                        && message.getFromUserId().equals(mLoginUserId)) {
                    // The user reading their own message, for instance from another device, is not
                    // counted as a reader.
                    return true;
                }
                // The stored count is taken before this receipt is saved, then raised by one: 2
                // recorded readers become 3. Saving the receipt afterwards lets the repeat check
                // find this reader next time.
                int readNum = ChatMessageDao.getInstance().queryFriendsByReadNum(updateMessage.getPacketId());
                updateMessage.setReadPersons(readNum + 1);
                updateMessage.setReadTime(message.getTimeSend());
                ChatMessageDao.getInstance().updateMulMessageRead(updateMessage);
                // 存储已读回执消息
                ChatMessageDao.getInstance().saveNewSingleChatMessage(updateMessage.getSessionId(), message);
            }
            // The group read broadcast is sent even for repeat reads, so the UI can still refresh.
            AppBroadcast.broadcastMsgReadUpdate(ModuleBase.getContext(), mPacketId, updateMessage.getSessionId());
        } else {
            // In single chats the message is simply marked read by its packet id.
            ChatMessageDao.getInstance().updateMessageRead(message.getContent(), true);

            ChatMessage lastChatMessage = BaseHttpManager.getDBDao(ChatMessageDao.class).getLastChatMessage(updateMessage.getSessionId());
            // The message list is refreshed only when the read message is the session's latest.
            if (TextUtils.equals(mPacketId, lastChatMessage.getPacketId())) {
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
            }
            // 更新阅读状态
            AppBroadcast.broadcastPrivateMsgReadUpdate(ModuleBase.getContext(), mPacketId, updateMessage.getSessionId(), true);
        }
        return true;
    }

    /**
     * 收到对方撤回的消息
     */
    private void backMessage(ChatMessage message) {
        // The recall's content is the packet id of the message being withdrawn; an empty id ends
        // handling with nothing changed or broadcast.
        String packetId = message.getContent();
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        XmppChatMessageManager.getInstance().receiveRecallPivateMessage(message);
        // 通知界面消息已撤回
        AppBroadcast.broadcastPrivateMsgBack(ModuleBase.getContext(), packetId);
        // 弹出通知
        EventBus.getDefault().post(new EventMessageObj.EventNotifications(message, false));
        // 是我就不用更新最近通知了
        if (!message.getFromUserId().equals(mLoginUserId)) {
            // The sender's id is used as the session to find its latest stored message; with no
            // messages the method stops after the recall broadcast and notification.
            ChatMessage lastChatMessage = ChatMessageDao.getInstance().getLastChatMessage(message.getFromUserId());
            if (lastChatMessage == null) {
                return;
            }
            // Only when the recalled message is the latest one is the preview replaced with the
            // sender's name and the localized withdrawal text; an older recall changes only the
            // chat view.
            if (lastChatMessage.getPacketId().equals(packetId)) {
                // 撤回的是最后一条消息，更新最近会话的内容
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(lastChatMessage,
                        message.getFromUserName() + " " + InternationalizationHelper.getString("JX_OtherWithdraw"));
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
            }
        }
    }
}

/*
 * Applies a batch of offline private messages. Each message is dispatched by its numeric type to
 * XmppChatMessageManager handlers or direct DAO updates. While the batch runs, boolean flags and
 * two lists collect what changed. After the loop, the lists go to IMListenerManager subscribers
 * once and each raised flag sends its broadcast once, while a few types broadcast immediately per
 * message. The flags and lists are never cleared here, so a second call on the same instance sees
 * earlier flags and messages too.
 */
package com.evrinia.yueliao.module_im.chat.offline;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppChatMessageManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理离线消息扩展协议
 */

public class OfflineMessageHelper {

    private boolean isWalletNoticeUpdate; //检测钱包模块是否需要更新
    private boolean isMsgUiUpdate;//检测IM模块是否需要更新
    private boolean isRoomStatusUpdate;//检测群状态是否有更新
    private boolean isGroupRoleUpdate;//检测群权限是否更新
    private boolean isChatFriendForMe;//检测好友关系消息是否有更新
    /**
     * Only messages that receiveNormalMessage returns non-null are added here.
     */
    private ArrayList<ChatMessage> mMessageList = new ArrayList<>(); //被处理的对方发的会话消息集合
    /**
     * Only recall messages with non-empty content are added here.
     */
    private ArrayList<ChatMessage> mMessageBackList = new ArrayList<>(); //被处理的撤回消息集合

    /**
     * 处理私聊消息
     *
     * @param offlineMessages 离线消息列表
     * @param jid             我自己的id
     * @return packetId字符串, 逗号拼接
     */
    public String disposePrivateMessages(String jid, List<ChatMessage> offlineMessages) {
        LogUtil.i("开始处理私聊离线消息" + offlineMessages.size() + "条" + Thread.currentThread() + " 时间：" + System.currentTimeMillis());
        // Ids are joined with commas in input order. For ids a, b and c the result is "a,b,c". If
        // the first id is empty, the second is appended without a leading comma.
        String messageIds = "";
        for (ChatMessage chatMessage : offlineMessages) {
            // Every message in the batch is marked private before dispatch, whatever it carried
            // before.
            chatMessage.setGroup(false);
            disposePrivateOneMessage(chatMessage, jid);
            if (TextUtils.isEmpty(messageIds)) {
                messageIds += chatMessage.getPacketId();
            } else {
                messageIds += "," + chatMessage.getPacketId();
            }
        }
        LogUtil.i("处理私聊离线消息" + offlineMessages.size() + "条" + Thread.currentThread() + " 时间：" + System.currentTimeMillis());
        //重新发送会话给消息对订阅者
        IMListenerManager.getInstance().notifyNewMesssageList(mMessageList, mMessageBackList);
        LogUtil.i("保存处理的私聊离线消息" + offlineMessages.size() + "条" + Thread.currentThread() + " 时间：" + System.currentTimeMillis());
        // 刷新会话列表
        if (isMsgUiUpdate) {
            AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
            AppBroadcast.broadcastMsgNumReset(ModuleIM.getContext());
        }
        // 更新群状态
        if (isRoomStatusUpdate) {
            AppBroadcast.broadcastMsgRoomUpdateGetRoomStatus(ModuleIM.getContext());
        }
        // 更新群权限
        if (isGroupRoleUpdate) {
            AppBroadcast.broadcastMsgRoleChanged(ModuleIM.getContext());
        }
        // 更新钱包
        if (isWalletNoticeUpdate) {
            AppBroadcast.broadcastWalletNoticeUpdate(ModuleIM.getContext());
        }
        // 刷新好友关系变化
        if (isChatFriendForMe) {
            AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());
        }
        return messageIds;
    }


    /**
     * Every case can only raise a flag, so one message of the batch that needs a refresh is
     * enough to send its broadcast.
     */
    private void disposePrivateOneMessage(ChatMessage chatMessage, String jid) {
        // Types listed with nothing but break are neither stored nor collected.
        switch (chatMessage.getType()) {
            // 无需处理的消息类型
            case 0:
            case 201:
            case 518:
            case 701:
            case 710:
            case 711:
            case 712:
            case 11000:
            case 11011:
            case 12001:
            case 12010:
            case 12011:
                break;

            case 26:// 回执
                String replyId = chatMessage.getContent();
                // A receipt's content is the packet id of the acknowledged message. If that
                // message is not stored locally, the method returns before the last-message check.
                ChatMessage oldChatMessage = ChatMessageDao.getInstance().getSingleMessage(replyId);
                if (oldChatMessage == null) {// 查不到被回执的消息
                    return;
                }
                if (oldChatMessage.isGroup()) {//群聊回执
                    // Group receipts for a message whose sender equals jid are ignored.
                    if (!TextUtils.isEmpty(replyId)) {
                        ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(replyId);
                        if (message != null && !TextUtils.isEmpty(message.getFromUserId()) && message.getFromUserId().equals(jid)) {
                            return;
                        }
                    }
                    XmppChatMessageManager.getInstance().receiveGroupMessageRead(chatMessage, oldChatMessage);
                    AppBroadcast.broadcastMsgReadUpdate(ModuleIM.getContext(), replyId, oldChatMessage.getSessionId());
                } else {//私聊回执
                    XmppChatMessageManager.getInstance().receivePrivateMessageRead(chatMessage);
                    AppBroadcast.broadcastPrivateMsgReadUpdate(ModuleIM.getContext(), replyId, oldChatMessage.getSessionId(), true);
                }
                // 假如是最后一条消息，要替换最后一条消息
                ChatMessage lastChatMessage = BaseHttpManager.getDBDao(ChatMessageDao.class).getLastChatMessage(oldChatMessage.getSessionId());
                if (TextUtils.equals(replyId, lastChatMessage.getPacketId())) {
                    isMsgUiUpdate = true;
                }
                break;

            case 83:// 系统消息，收红包
                // The |= form keeps a flag true once any earlier message raised it. A false result
                // never clears it.
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveRedpacketGet(chatMessage);
                break;

            case 86:// 系统消息，退红包
                isWalletNoticeUpdate |= XmppChatMessageManager.getInstance().receiveRedBack(chatMessage);
                break;

            case 202://私聊消息撤回
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    // Recalls with empty content are dropped. The rest go to subscribers as the
                    // second list.
                    mMessageBackList.add(chatMessage);
                }
                break;

            // 动态通知
            case 301:
            case 302:
            case 304:
            case 305:
            case 306:
                // Notices whose sender equals jid are skipped. Each accepted notice broadcasts a
                // UI update immediately, outside the batch flags.
                if (!chatMessage.getFromUserId().equals(jid)) {
                    XmppChatMessageManager.getInstance().receiveDynamicNotice(chatMessage);
                    AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
                }
                break;

            // 动态评论或删除
            case 310:
            case 311:
            case 312:
                if (!chatMessage.getFromUserId().equals(jid)) {
                    // The dynamic record is looked up by the incoming packet id. Only an existing
                    // record gets its delete-comment mark set to 1 and saved.
                    DynamicMessage dynamicMessage = DynamicMessageDao.getInstance().getDynamicMessage(chatMessage.getPacketId());
                    if (dynamicMessage != null) {
                        dynamicMessage.setIsDeleteComment(1);
                        DynamicMessageDao.getInstance().update(dynamicMessage);
                    }
                }
                break;

            // IM钱包模块
            case 401:
            case 402:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveFileGroup(chatMessage);
                break;

            // 好友关系变化的系统消息
            case 500:
            case 502:
            case 505:
            case 511:
            case 512:
            case 615:
            case 617:
                // For accepted messages the conversation refresh is raised whatever the handler
                // returns. The friend refresh follows the handler's result.
                if (!chatMessage.getFromUserId().equals(jid)) {
                    isChatFriendForMe |= XmppChatMessageManager.getInstance().receiveChatFriendForMe(chatMessage, jid);
                    isMsgUiUpdate = true;
                }
                break;

            case 612:// 收到打招呼回复
                // The reply is passed to tip subscribers right away instead of joining the batch
                // list.
                XmppChatMessageManager.getInstance().receiveHelloReplay(chatMessage);
                IMListenerManager.getInstance().notifyTipMesssage(chatMessage);
                break;

            case 613:// 关注消息
            case 614:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveAttentionNotice(chatMessage);
                break;

            // 群聊相关消息
            case 901:// 群昵称修改
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupNicknameChange(chatMessage, jid);
                break;
            case 902:// 群名称修改
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveRoomNameChange(chatMessage);
                break;
            case 903:// 群删除
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupDelete(chatMessage);
                break;
            case 904:// 删除群成员
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupDeleteMember(chatMessage, jid);
                break;
            case 905:// 群公告
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupNewNotice(chatMessage);
                break;
            case 906:// 群禁言
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupGag(chatMessage, jid);
                break;
            case 907:// 新成员入群
                // Both flags are raised unconditionally, and the handler's result is not used.
                XmppChatMessageManager.getInstance().receiveGroupNewMember(chatMessage, jid);
                isRoomStatusUpdate = true;
                isMsgUiUpdate = true;
                break;
            case 913:// 管理员设置
            case 946:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveManagerSet(chatMessage, jid);
                break;
            case 915:// 群设置
            case 917:
            case 918:
            case 919:
            case 921:
            case 922:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveGroupSet(chatMessage);
                break;
            case 916:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveVerifyGroup(chatMessage, jid);
                break;
            case 920:
                // Type 920 raises only the room-status flag, not the conversation refresh.
                isRoomStatusUpdate |= XmppChatMessageManager.getInstance().receiveGroupShatUp(chatMessage);
                break;
            case 925:// 群主变更通知
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().receiveTransferGroup(chatMessage);
                // The transfer broadcast goes out per message with the message's objectId,
                // whatever the handler returns.
                AppBroadcast.broadcastMsgGroupTransfer(ModuleIM.getContext(), chatMessage.getObjectId());
                break;
            case 930:// 提升和下降角色
                isGroupRoleUpdate |= XmppChatMessageManager.getInstance().receiveGroupRoleUpdate(chatMessage);
                isMsgUiUpdate = true;
                break;
            case 931:// 失效群，通知群成员
                isRoomStatusUpdate |= XmppChatMessageManager.getInstance().receiveGroupDisable(chatMessage);
                isMsgUiUpdate = true;
                break;
            case 933:// 面对面建群通知
                // 通知面对面建群刷新列表
                AppBroadcast.broadcastFaceGroupNotify(ModuleIM.getContext(), "notify_list");
                break;
            case 942:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().verifyGroupMember(chatMessage, jid);
                break;
            case 944:
                isMsgUiUpdate |= XmppChatMessageManager.getInstance().deleteGroupMember(chatMessage, jid);
                break;
            case 952:// 红包结果通知
                XmppChatMessageManager.getInstance().receiveRedResult(chatMessage);
                AppBroadcast.broadcastMsgRedpacketUpdate(ModuleIM.getContext(), chatMessage.getPacketId());
                break;

            default:// 其它会话消息
                // Any type not listed above ends up here. A stored extra without its own packet id
                // takes the message's packet id. If the insert throws SQLException, the stack
                // trace is printed and the message is still collected. The conversation refresh is
                // raised even when the handler returns null.
                ChatMessage message = XmppChatMessageManager.getInstance().receiveNormalMessage(chatMessage);
                if (message != null && message.getExtra() != null) {
                    if(TextUtils.isEmpty(message.getExtra().get_packetId()))
                        message.getExtra().set_packetId(message.getPacketId());
                    try {
                        MessageExtraDao.getInstance().msgExtraDao.create(message.getExtra());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (message != null) {
                    mMessageList.add(message);
                }
                isMsgUiUpdate = true;
                break;
        }

    }

}

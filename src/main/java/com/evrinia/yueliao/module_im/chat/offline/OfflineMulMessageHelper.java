/*
 * Processes a batch of offline group chat messages. Each message is normalized, validated and
 * decrypted, then sent by its numeric type to a handler on XmppMulChatMessageManager. Ordinary
 * messages and type 202 messages are gathered into two instance lists. After the batch, the
 * ordinary list is filtered through ChatMessageDao and both lists go to IMListenerManager in one
 * call. A UI broadcast follows if any handled message set the flag. The lists and the flag live on
 * the instance and are not reset between calls.
 */
package com.evrinia.yueliao.module_im.chat.offline;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.message.XmppMulChatMessageManager;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.xmpp2.utils.XmppStringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 多人离线消息单独处理
 */
public class OfflineMulMessageHelper
{
    // 离线消息中有这类消息时，通知处理
    private boolean isMsgUiUpdate;
    /**
     * Holds the messages returned by receiveGroupNormalMessage during a batch; it is replaced by
     * the filtered list before listeners are notified.
     */
    private List<ChatMessage> mMessageList = new ArrayList<>();
    /**
     * Holds type 202 messages, each with its session ID set to the room JID, passed as the second
     * list to notifyNewMesssageList.
     */
    private ArrayList<ChatMessage> mMessageBackList = new ArrayList<>();

    /**
     * Returns the packet IDs of every input message joined by commas, for acknowledgment; an empty
     * input list yields "" but listeners are still notified with the current lists.
     */
    public String disposeMulMessages(String userId, List<ChatMessage> messageList)
    {
        String ackString = "";
        for (ChatMessage message : messageList)
        {
            message.setGroup(true);
            // The packet ID is read after this call, so a message whose empty ID was replaced by a
            // generated UUID is acknowledged under that UUID.
            disposeOneMulMessage(message, message.getPacketId(), userId);

            // The first ID is taken as is and later ones get a comma prefix, e.g. IDs "a", "b",
            // "c" give "a,b,c".
            if (TextUtils.isEmpty(ackString))
            {
                ackString = ackString + message.getPacketId();
            }
            else
            {
                ackString = ackString + "," + message.getPacketId();
            }
        }

        // Listeners only see the list returned by filterReMessageList, not the raw collected list.
        mMessageList = ChatMessageDao.getInstance().filterReMessageList(mMessageList);
        IMListenerManager.getInstance().notifyNewMesssageList(mMessageList, mMessageBackList);
        if (isMsgUiUpdate)
        {
            // Sent at most once per batch, after all messages are handled, rather than once per
            // message.
            AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
        }
        return ackString;
    }

    /**
     * The packetId argument is kept only when non-empty, and userId is the current user, used for
     * self-detection, shielding and several handlers.
     */
    public void disposeOneMulMessage(ChatMessage message, String packetId, String userId)
    {
        // The room JID comes from the sender address first; when that yields nothing, toUserId is
        // used, then the message's own roomJid.
        String roomJid = XmppStringUtil.getRoomJIDPrefix(XmppStringUtil.getRoomJID(message.getFrom()));
        message.setMySend(false);
        message.setDownload(false);
        if (TextUtils.isEmpty(roomJid))
        {
            if (TextUtils.isEmpty(message.getToUserId()))
            {
                roomJid = message.getRoomJid();
            }
            else
            {
                roomJid = message.getToUserId();
            }
        }
        // A type 26 message sent by the current user without a sender name gets the user's
        // nickname; this runs before validation.
        if (TextUtils.equals(message.getFromUserId(), userId) && message.getType() == 26 && TextUtils.isEmpty(message.getFromUserName()))
        {
            message.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
        }
        // 1.校验
        if (!message.validate())
        {
            // Invalid messages leave before decryption and packet ID assignment, so they reach no
            // list and no handler.
            return;
        }
        // Decryption runs before the type is read, so the dispatch uses the post-decryption type.
        ChatMessageHelper.decryptDES(message);
        int type = message.getType();

        message.setGroup(true);
        message.setMessageState(1);
        // A missing packet ID becomes a random UUID with its hyphens removed, 32 hexadecimal
        // characters.
        message.setPacketId(TextUtils.isEmpty(packetId) ? UUID.randomUUID().toString().replaceAll("-", "") : packetId);

        // The shield key joins the prefix, room JID and user ID, e.g. room "r1" and user "u1" give
        // "shield_group_msg" + "r1u1". A shielded message is dropped after its ID is set, so it is
        // still acknowledged.
        if (SPUtils.getBoolean(ModuleIM.getContext(), "shield_group_msg" + roomJid + userId, false))
        {
            return;
        }

        switch (type)
        {
            // Every type without its own case is treated as an ordinary chat message.
            default:// 消息
                ChatMessage chatMessage = XmppMulChatMessageManager.getInstance().receiveGroupNormalMessage(message, roomJid, userId);
                if (chatMessage != null)
                {
                    if (chatMessage.getExtra() != null)
                    {
                        // An extra record without its own packet ID is tied to the message's
                        // packet ID before it is stored.
                        if (TextUtils.isEmpty(chatMessage.getExtra().get_packetId()))
                        {
                            chatMessage.getExtra().set_packetId(chatMessage.getPacketId());
                        }
                        try
                        {
                            MessageExtraDao.getInstance().msgExtraDao.create(chatMessage.getExtra());
                        }
                        catch (SQLException e)
                        {
                            // A failed insert of the extra is only printed; the message is still
                            // added to the list below.
                            e.printStackTrace();
                        }
                    }
                    mMessageList.add(chatMessage);
                }
                // The flag is set even when the normal-message handler returns null.
                isMsgUiUpdate = true;
                break;
            case 401:
            case 402:
                // [群] 群内文件传输状态
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveFileState(message);
                isMsgUiUpdate = true;
                break;
            case 901:
                // [群] 群内昵称
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupNickname(message, userId);
                isMsgUiUpdate = true;
                break;
            case 902:
                // [群] 群名称修改
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupRoomName(message);
                isMsgUiUpdate = true;
                break;
            case 903:
                // [群] 群内所有消息删除
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMulDelete(message);
                isMsgUiUpdate = true;
                break;
            case 904:
                // [群] 群内成员删除
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMemberDelete(message, userId);
                isMsgUiUpdate = true;
                break;
            case 905:
                // [群] 有新公告
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMulNewNotice(message);
                isMsgUiUpdate = true;
                break;
            case 906:
                // [群] 群管禁言
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMulGag(message);
                isMsgUiUpdate = true;
                break;
            case 907:
                // [群] 群内添加新成员
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMulNewMember(message, userId);
                isMsgUiUpdate = true;
                break;
            case 915:
            case 917:
            case 918:
            case 919:
            case 921:
            case 922:
                // [群] 群信息设置
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupMulSet(message);
                isMsgUiUpdate = true;
                break;
            case 916:
                // [群] 群验证设置
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupVerify(message);
                isMsgUiUpdate = true;
                break;
            case 920:
                // [群] 群所有人禁言
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupAllShatUp(message);
                isMsgUiUpdate = true;
                break;
            case 913:
            case 946:
                // [群] 群管设置
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupManagerSet(message, userId);
                isMsgUiUpdate = true;
                break;
            case 930:
                // [群] 群内的角色更新
                if (checkGroupMessage(message))
                {
                    break;
                }
                // Role updates are applied without setting the UI flag.
                XmppMulChatMessageManager.getInstance().receiveGroupMulRoleUpdate(message);
                break;
            case 26:
                // Type 26 needs nothing beyond the sender-name fill done above.
                break;
            case 925:
                // [群] 转让群
                if (checkGroupMessage(message))
                {
                    break;
                }
                XmppMulChatMessageManager.getInstance().receiveGroupTransfer(message, userId);
                isMsgUiUpdate = true;
                break;
            case 934:
                // This case skips the objectId and duplicate guard and does not set the UI flag.
                XmppMulChatMessageManager.getInstance().receiveGroupWarn(message, userId, roomJid);
                break;
            case 942:
                // [群] 群状态
                XmppMulChatMessageManager.getInstance().receiveGroupState(message, userId);
                isMsgUiUpdate = true;
                break;
            case 202:
                // The session ID is set to the room JID so the listener can match the message to
                // its group conversation.
                message.setSessionId(roomJid);
                LogUtil.i("TYPE_BACK  getPacketId:" + message.getPacketId());
                mMessageBackList.add(message);
                break;
        }
    }

    /**
     * Returns true when the event should be skipped, either because it has no objectId or because
     * a message with the same packet ID is already stored.
     */
    private boolean checkGroupMessage(ChatMessage chatMessage)
    {
        String objectId = chatMessage.getObjectId();
        if (TextUtils.isEmpty(objectId))
        {
            LogUtil.i("msg_muc=====Return 4");
            return true;
        }
        if (ChatMessageDao.getInstance().hasSameMessage(chatMessage.getPacketId()))
        {
            LogUtil.i("msg_muc=====Return 5");
            return true; // We already have this message
        }
        return false;
    }
}

/*
 * Builds and sends the two outgoing signalling messages of a voice call: an invite that carries
 * the channel id, and a busy notice that carries a localized tip. Both public methods return early
 * when friend is null. Otherwise they build the message through the shared createMessage helper
 * and hand it to XChatHelper. Neither method stores the message locally. The current user is
 * looked up from CoreManager each time a message is built.
 */
package com.evrinia.yueliao.module_im.chat.call;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;

import java.util.UUID;

/**
 * 语音通话的信令消息：呼叫(11011)，通话中无法接听时告知对方(11012)
 */
public class VoiceChatManager {

    /**
     * 向好友发起语音通话邀请，objectId带上通话频道
     */
    public static void sendChatVoice(Friend friend, String channelId) {
        if (friend == null) {
            return;
        }
        ChatMessage message = createMessage(friend, 11011);
        // The channel id travels in objectId. The content is set to an empty string rather than
        // left null.
        message.setObjectId(channelId);
        message.setContent("");
        LogUtil.i("VoiceChatManager=====sendChatVoice channelId:" + channelId);
        XChatHelper.getInstance().sendChatMessage(message);
    }

    /**
     * 正在通话中，不接听来电，告知对方
     */
    public static void sendVoiceAcceptInterrupt(Friend friend) {
        if (friend == null) {
            return;
        }
        ChatMessage message = createMessage(friend, 11012);
        message.setContent(ModuleIM.getContext().getString(R.string.tips_voice_busy));
        LogUtil.i("VoiceChatManager=====sendVoiceAcceptInterrupt");
        XChatHelper.getInstance().sendChatMessage(message);
    }

    private static ChatMessage createMessage(Friend friend, int type) {
        User self = CoreManager.requireSelf(ModuleIM.getContext());
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setFromUserId(self.getUserId());
        message.setFromUserName(self.getNickName());
        message.setToUserId(friend.getUserId());
        message.setToUserName(friend.getNickName());
        // The message is marked as mine and given state 1, the state the chat rows treat as sent,
        // before it is handed over for sending.
        message.setMySend(true);
        message.setMessageState(1);
        // Removing the hyphens from a random UUID leaves a 32-character hex packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }
}

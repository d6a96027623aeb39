/*
 * Handles each incoming groupchat stanza: it drops non-Message stanzas, other message types and
 * empty bodies, then parses the HTML-unescaped body as JSON into a ChatMessage and fills in the
 * packet id, sender and recipient from the stanza. The message then goes, as a one-item list,
 * through the same handling as offline group messages. Afterwards it posts a notification event
 * for ordinary messages from other users. A body that fails to parse is logged and dropped.
 */
package com.evrinia.yueliao.module_im.xmpp2.listener;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.chat.offline.OfflineMulMessageHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 群聊消息的监听器：收到发往群(<roomJid>@muc.<XMPPDomain>)的消息后，
 * 与离线群消息一样交给OfflineMulMessageHelper处理（校验、解密、群事件、保存并通知界面）
 */
public class XMuChatMessageListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        if (!(packet instanceof Message)) {
            return;
        }
        Message message = (Message) packet;
        // 单聊消息由XChatMessageListener处理
        if (Message.Type.groupchat != message.getType()) {
            return;
        }
        String body = message.getBody();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        LogUtil.i("xmpp=====processStanza收到一条群消息body=" + body);
        final ChatMessage chatMessage;
        try {
            // Unescaping first turns entities such as &quot; back into quote characters so the
            // JSON parses.
            chatMessage = JSONObject.parseObject(StringEscapeUtils.unescapeHtml3(body), ChatMessage.class);
        } catch (Exception e) {
            LogUtil.e("json解析异常:" + e.getMessage());
            return;
        }
        if (chatMessage == null) {
            return;
        }
        // The stanza id is used only when the JSON carried no packet id of its own.
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            chatMessage.setPacketId(message.getStanzaId());
        }
        if (message.getFrom() != null) {
            // from and fromId both get the full stanza sender address, overwriting JSON values;
            // fromUserId is left as parsed, and the notification check below relies on it.
            chatMessage.setFrom(message.getFrom().toString());
            chatMessage.setFromId(message.getFrom().toString());
        }
        if (message.getTo() != null) {
            chatMessage.setToId(message.getTo().toString());
        }

        String loginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        List<ChatMessage> messageList = new ArrayList<>();
        messageList.add(chatMessage);
        new OfflineMulMessageHelper().disposeMulMessages(loginUserId, messageList);

        // 别人发的普通群消息，弹出通知
        if (chatMessage.getType() < 100 && chatMessage.getType() != 26
                && !TextUtils.equals(chatMessage.getFromUserId(), loginUserId)) {
            EventBus.getDefault().post(new EventMessageObj.EventNotifications(chatMessage, true));
        }
    }
}

/*
 * Chat utilities bound to a Context. One sends a broadcast asking single or group chat screens to
 * close. The other rewrites forwarded chat-history messages (type 85), whose content is a JSON
 * array of message JSON strings. The history walk descends three levels below the top message,
 * replaces each type-85 message found at that depth with a plain type-1 entry holding the
 * msg_chat_history text, and reserializes every enclosing level. The result is the top message's
 * JSON with the rewritten nesting.
 */
package com.evrinia.yueliao.module_im.chat.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper {

    private final Context mContext;

    public ChatHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Each call creates a new helper on the module context; no instance is cached.
     */
    public static ChatHelper getInstance() {
        return new ChatHelper(ModuleIM.getContext());
    }

    /**
     * 通知 单/群聊界面 销毁
     */
    public void callFinish(String message, String toUserId) {
        Intent intent = new Intent();
        intent.putExtra("content", message);
        intent.putExtra("toUserId", toUserId);
        intent.setAction("com.evrinia.yueliao.module_baseTYPE_DELALL");
        mContext.sendBroadcast(intent);
    }

    /**
     * 解析多层聊天记录
     */
    public String getHistoryChatContent(Context context, ChatMessage chatMessage) {
        String chatContent = chatMessage.toJsonString();

        if (chatMessage.getType() == 85) {
            List<String> listStrings;
            try {
                // Content that is not a JSON string array is treated as empty, so that branch is
                // skipped rather than failing; the same rule applies at each level below.
                listStrings = JSON.parseArray(chatMessage.getContent(), String.class);
            } catch (Exception e) {
                listStrings = new ArrayList<>();
            }

            for (int i = 0; i < listStrings.size(); i++) {
                ChatMessage cMessage = new ChatMessage(listStrings.get(i));
                if (cMessage.getType() == 85) {
                    List<String> cStrings;
                    try {
                        cStrings = JSON.parseArray(cMessage.getContent(), String.class);
                    } catch (Exception e) {
                        cStrings = new ArrayList<>();
                    }

                    for (int c = 0; c < cStrings.size(); c++) {
                        ChatMessage dMessage = new ChatMessage(cStrings.get(c));
                        if (dMessage.getType() == 85) {

                            List<String> dStrings;
                            try {
                                dStrings = JSON.parseArray(dMessage.getContent(), String.class);
                            } catch (Exception e) {
                                dStrings = new ArrayList<>();
                            }
                            for (int d = 0; d < dStrings.size(); d++) {
                                ChatMessage eMessage = new ChatMessage(dStrings.get(d));
                                if (eMessage.getType() == 85) {
                                    // For example, top(85) holding A(85), holding B(85), holding
                                    // C(85) and D(1): C becomes type 1 with the history text, D is
                                    // untouched, and nothing deeper than C is examined.
                                    eMessage.setContent(context.getString(R.string.msg_chat_history));
                                    eMessage.setType(1);
                                    dStrings.set(d, eMessage.toJsonString());

                                    // The lists hold serialized strings, not objects, so each
                                    // parent's content must be reserialized and written back into
                                    // its own list, from the inside out, for the change to reach
                                    // the top.
                                    dMessage.setContent(JSON.toJSONString(dStrings));
                                    cStrings.set(c, dMessage.toJsonString());

                                    cMessage.setContent(JSON.toJSONString(cStrings));
                                    listStrings.set(i, cMessage.toJsonString());

                                    String content = JSON.toJSONString(listStrings);
                                    try {
                                        // The rewritten content is set on a clone rather than on
                                        // the passed-in message. Because listStrings accumulates
                                        // every earlier replacement, the last match produces a
                                        // string containing all of them. If cloning fails, the
                                        // previous chatContent is kept.
                                        ChatMessage historyM = chatMessage.clone();
                                        historyM.setContent(content);
                                        chatContent = historyM.toJsonString();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return chatContent;
    }


}

package com.evrinia.yueliao.module_base.funtion.message;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

public interface ChatMessageListener {

    int MESSAGE_SEND_ING = 0;// 发送中
    int MESSAGE_SEND_SUCCESS = 1;// 发送成功
    int MESSAGE_SEND_FAILED = 2;// 发送失败
    int  MESSAGE_SEND_OVER = 3;// 过期消息，直接清除

    /**
     * 收到新的消息，
     * @param sessionId 消息所属的会话
     * @param message 消息实体
     * @param isGroupMsg 是否是群
     * @return true 该消息已被处理，外部不需要计算未读数
     */
    boolean onNewMessage(String sessionId, ChatMessage message, boolean isGroupMsg);
    /**
     * messageState is expected to be a MESSAGE_SEND_* value; IMListenerManager invokes this on the
     * main looper.
     */
    void onMessageSendStateChange(String toUserId,int messageState,String messageId);
}

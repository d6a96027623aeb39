/*
 * Shows a merged chat-history message as a title and up to three preview lines, and opens the full
 * history screen on tap. fillData parses content as a JSON array of strings, builds a ChatMessage
 * from each of the first three, and formats each as the sender name plus cleaned content.
 * onRootClick hands the message to ChatHistoryActivity through DataHolder under the key
 * chat_message, and puts the recipient id and packet id in the intent. The read label is allowed
 * in one-to-one chats.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_im.chat.view.ChatHistoryActivity;

import java.util.List;

/**
 * 合并转发的聊天记录(85)：objectId是标题，content是其中各条消息json的数组，显示前三条
 */
class ChatHistoryViewHolder extends AChatHolderInterface {
    private TextView mTvTitle;
    private TextView[] mTvLines;

    public ChatHistoryViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_history : R.layout.chat_to_item_history;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mTvTitle = view.findViewById(R.id.tv_history_title);
        // The array has three rows, and that caps the preview count.
        mTvLines = new TextView[]{
                view.findViewById(R.id.chat_history_tv1),
                view.findViewById(R.id.chat_history_tv2),
                view.findViewById(R.id.chat_history_tv3)
        };
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvTitle.setText(message.getObjectId());
        List<String> chatList = null;
        try {
            // Content that fails to parse leaves chatList null, which hides all three lines
            // instead of failing the bind.
            chatList = JSON.parseArray(message.getContent(), String.class);
        } catch (Exception e) {
        }
        for (int i = 0; i < mTvLines.length; i++) {
            if (chatList != null && i < chatList.size()) {
                ChatMessage item = new ChatMessage(chatList.get(i));
                // Each line is the sender name, a colon, and then the content text passed through
                // two StringUtil helpers.
                String text = item.getFromUserName() + ": " + StringUtil.replaceSpecialChar(StringUtil.getMsgContent(item));
                mTvLines[i].setVisibility(View.VISIBLE);
                // Newlines become CRLF before the HtmlUtils transform builds the displayed text.
                mTvLines[i].setText(HtmlUtils.transform200SpanString(text.replaceAll("\n", "\r\n"), true));
            } else {
                mTvLines[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRootClick(View view) {
        Intent intent = new Intent(mContext, ChatHistoryActivity.class);
        intent.putExtra("userId", mdata.getToUserId());
        intent.putExtra("msg_id", mdata.getPacketId());
        // The message object travels through DataHolder rather than the intent. It is stored
        // before startActivity, so it is already in place when the new screen starts.
        DataHolder.getInstance().setData("chat_message", mdata);
        mContext.startActivity(intent);
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }
}

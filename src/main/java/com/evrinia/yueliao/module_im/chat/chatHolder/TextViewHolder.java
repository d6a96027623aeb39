/*
 * Renders text-like messages in one bubble. Shake and group invite messages get fixed strings,
 * voice call records get a label plus optional detail, and anything else gets its message text
 * converted into spans by HtmlUtils and set through setUrlText. A reply also shows the quoted
 * message's sender and text. Taps on the text are redirected to the root view so the base class
 * treats them as bubble taps, and root taps are forwarded to the list's listener.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.view.define.HttpTextView;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;

/**
 * 文本消息，也显示引用回复(94)、抖一抖(84)、语音通话记录、链接和群邀请这些以文字为主的消息
 */
class TextViewHolder extends AChatHolderInterface {
    private HttpTextView mTvContent;
    private TextView mTvQuote;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_text : R.layout.chat_to_item_text;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mTvContent = view.findViewById(R.id.chat_text);
        mTvQuote = view.findViewById(R.id.tv_quote);
        // The quote gets its own click handler, so it reaches onClick as itself rather than as a
        // root tap.
        mTvQuote.setOnClickListener(this);
        // 文字本身也响应点击和长按（其中的链接由HttpTextView处理）
        mTvContent.setOnClickListener(this);
        mTvContent.setOnLongClickListener(this);
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvContent.setToUserId(message.getFromUserId());
        switch (message.getType()) {
            case 84:
                mTvContent.setText(R.string.msg_shake);
                break;
            case 936:
                mTvContent.setText(R.string.msg_group_invite);
                break;
            case 11011:
            case 11012:
                String callText = mContext.getString(R.string.tips_voice_call);
                // The content is optional here: when it is empty only the label is shown,
                // otherwise the label, a space, then the content.
                mTvContent.setText(TextUtils.isEmpty(message.getContent()) ? callText : callText + " " + message.getContent());
                break;
            default:
                String content = StringUtil.replaceSpecialChar(StringUtil.getMsgContent(message));
                // Line breaks are turned into \r\n before the span conversion.
                mTvContent.setUrlText(HtmlUtils.transform200SpanString(content.replaceAll("\n", "\r\n"), true));
                break;
        }
        // 引用回复：objectId是被回复消息的json
        if (message.getType() == 94 && !TextUtils.isEmpty(message.getObjectId())) {
            ChatMessage quote = new ChatMessage(message.getObjectId());
            mTvQuote.setVisibility(View.VISIBLE);
            mTvQuote.setText(HtmlUtils.addSmileysToMessage(quote.getFromUserName() + ": " + StringUtil.getMsgContent(quote), false));
        } else {
            // Visibility is set in both branches, so filling the same holder again never leaves an
            // earlier quote showing.
            mTvQuote.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 文字的点击按内容视图的点击处理
        super.onClick(v == mTvContent ? mRootView : v);
    }

    @Override
    protected void onRootClick(View view) {
        if (mHolderListener != null) {
            // For taps on the text, the view passed here is mRootView, because onClick swaps it
            // in.
            mHolderListener.onItemClick(view, this, mdata);
        }
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }

    @Override
    public boolean enableFire() {
        return true;
    }
}

/*
 * Shows a centered tip message, with smileys turned into images, whose text view is also the root,
 * and forwards taps to the list's listener.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;

/**
 * 居中显示的提示，如撤回、加密提示、群通知
 */
class TipViewHolder extends AChatHolderInterface {
    private TextView mTvTip;

    public TipViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        // Uses one layout for both directions, since isMe is ignored.
        return R.layout.chat_item_tip;
    }

    @Override
    public void initView(View view) {
        mTvTip = view.findViewById(R.id.chat_tip_tv);
        // The text view itself is the root, so taps on it count as root taps.
        mRootView = mTvTip;
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvTip.setText(HtmlUtils.addSmileysToMessage(StringUtil.getMsgContent(message), false));
    }

    @Override
    protected void onRootClick(View view) {
        if (mHolderListener != null) {
            mHolderListener.onItemClick(view, this, mdata);
        }
    }
}

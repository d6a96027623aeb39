/*
 * Shows a red packet message with its greeting and a status line chosen from the state number kept
 * in fileSize, and dims the bubble for any nonzero state. A tap does not open anything here; the
 * message is sent out through an app broadcast instead.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

/**
 * 红包消息：content是祝福语，fileSize是红包状态（1 已领取，2 已领完，3 已过期）。
 * 点击由聊天界面查询红包状态后打开
 */
class RedPacketViewHolder extends AChatHolderInterface {
    private TextView mTvRedContent;
    private TextView mTvRedStatus;

    public RedPacketViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_red : R.layout.chat_to_item_red;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mTvRedContent = view.findViewById(R.id.tv_red_content);
        mTvRedStatus = view.findViewById(R.id.tv_red_status);
    }

    @Override
    public void fillData(ChatMessage message) {
        mTvRedContent.setText(message.getContent());
        switch (message.getFileSize()) {
            case 1:
                mTvRedStatus.setText(R.string.red_packet_received);
                break;
            case 2:
                mTvRedStatus.setText(R.string.red_packet_has_received);
                break;
            case 3:
                mTvRedStatus.setText(R.string.red_packet_overdue);
                break;
            // Any value other than 1, 2 or 3, including 0, shows the take-it text.
            default:
                mTvRedStatus.setText(R.string.red_packet_get);
                break;
        }
        // The alpha depends only on whether the state is zero, so an unknown state such as 4 shows
        // the take-it text but dimmed to 0.6.
        mRootView.setAlpha(message.getFileSize() == 0 ? 1f : 0.6f);
    }

    @Override
    protected void onRootClick(View view) {
        AppBroadcast.broadcastMsgBindAlipayUpdate(mContext, mdata);
    }
}

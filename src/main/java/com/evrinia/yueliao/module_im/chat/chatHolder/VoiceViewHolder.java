/*
 * Binds a voice message to a VoiceAnimView, which is also the root view, and on a tap plays it
 * through the shared VoicePlayer. A received voice is marked read the first time it is played: the
 * flag is set on the message in memory, written to the database by packet id, and the unread dot
 * is hidden.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.support.annotation.NonNull;
import android.view.View;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceAnimView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;

/**
 * 语音消息：点击播放，对方发来的语音播放后去掉未读
 */
class VoiceViewHolder extends AChatHolderInterface {
    private VoiceAnimView mVoiceView;

    public VoiceViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_voice : R.layout.chat_to_item_voice;
    }

    @Override
    public void initView(View view) {
        mVoiceView = view.findViewById(R.id.chat_voice);
        mRootView = mVoiceView;
    }

    @Override
    public void fillData(ChatMessage message) {
        mVoiceView.fillData(message);
    }

    @Override
    protected void onRootClick(View view) {
        VoicePlayer.instance().playVoice(mVoiceView);
        // Checking the in-memory flag first means later taps only play the voice and make no
        // further database write.
        if (!isMysend && !mdata.isSendRead()) {
            mdata.setSendRead(true);
            ChatMessageDao.getInstance().updateMessageRead(mdata.getPacketId(), true);
            // ivUnRead can be null, so it is checked before hiding.
            if (ivUnRead != null) {
                ivUnRead.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean enableUnRead() {
        return true;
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

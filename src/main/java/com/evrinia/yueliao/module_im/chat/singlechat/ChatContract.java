/*
 * Declares the MVP contract for a one-to-one chat screen. Presenter and BottomPresenter are empty
 * interfaces that only extend BasePresenter. ChatView lists the callbacks a presenter uses to read
 * the screen's state and to drive it: the friend, the reply target, the message list, scrolling,
 * the speaker state and refresh completion. ChatContentPresenter casts its ChatView to Context and
 * to Activity, so an implementation has to be an Activity.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.List;

/**
 * 单个会话时的Mvp协议
 */
public interface ChatContract {
        interface Presenter extends BasePresenter {

        }
    /**
     * Implemented by the chat screen itself. getChatMessagesList hands the presenter the list
     * object that the screen displays, and the presenter changes that list in place.
     */
    interface ChatView {
        /**
         * 重置底部输入区域
         */
        void onBottomReset();

        /**
         * 滑动到指定位置
         * @param position
         */
        void updateContent(int position);

        /**
         * 设置回复
         * @param chatMessage
         */
        void onContentReplay(ChatMessage chatMessage);

        /**
         * The presenter reads getFriend().getUserId() for every database and server history query,
         * so the friend has to be set before any history is loaded.
         */
        void setFriend(Friend mFriend);

        Friend getFriend();

        /**
         * ChatContentPresenter calls this first and then onContentSetReplay with the same message,
         * so the stored reply target is already set when the reply UI opens.
         */
        void setReplayMessage(ChatMessage message);

        boolean isOnlyAllowAttention();

        /**
         * 获取私聊消息集合
         * @return
         */
        List<ChatMessage> getChatMessagesList();

        /**
         * 切换听筒/扬声器
         * @param speakerphoneOff
         * @param isVoiceReplay
         */
        void onSpeakphoneon(boolean speakerphoneOff, boolean isVoiceReplay);

        /**
         * 更新语音消息的发送状态
         * @param isForbidden
         */
        void onUpdateVoiceSendAble(boolean isForbidden);

        /**
         * 显示黑名单的状态
         * @param isBlack
         */
        void showBlackState(boolean isBlack);

        /**
         * @param blank
         */
        void updateContent(boolean blank);

        /**
         * 移除撤回的消息
         * @param packetId
         */
        void removeItemMessage(String packetId);

        void sendMessage(ChatMessage chatMessage);

        void changeChannelName(Friend mFriend);

        void moreSelected(boolean isMore, int position);

        void onContentSetReplay(ChatMessage chatMessage);

        /**
         * 开启截屏监听
         */
        void onStartScreenShot();

        /**
         * 设置截屏通知
         *
         * @param isNotify
         */
        void onSwitchScreenShotNoice(boolean isNotify);

        void offlineAll(int offlineDate);

        void updateOnLineDescribe(String OnLineDescribe);

        void changeBackdrop(Object backdrop);

        void onContentChatVoiceReplay();

        void onSendMessageReplay();

        void onRefresh();

        void onContentSendAgain(ChatMessage chatMessage);

        void sendImage(File photo);

        void sendVideo(File video);

        void onContentMessageBack(ChatMessage chatMessage,int position);

        /**
         * Receives whether older history may still exist. The presenter calls it at the end of
         * each local load and again when a server fetch ends with no new records.
         */
        void onHeaderRefreshingCompleted(boolean delete);

        void finishActivity();

        void showToastMsg(String msg);

        void onShake(int coreColor);

        void showRedDialog(ChatMessage chatMessage);

        void closeRedDialog();

        void changeOnLineState(boolean isOnlive);

        void onShowUnReadView();

        boolean isTemporarySession();

        boolean isOffLine();

        void onMoreSelect(boolean isMore, int position);

        void showOnlyAllowAttentionSendMsg(boolean allow);

        /**
         * Returns the message stored by setReplayMessage.
         */
        ChatMessage getReplayMessage();

        void onlyAllowAttentionSendMsg(boolean allow);
    }

    interface BottomPresenter extends BasePresenter{


    }
}

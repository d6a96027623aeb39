/*
 * Declares the contract for a group chat screen. ChatView lists what the screen must expose: reads
 * of its current state, such as input text, loaded messages, group, own room member, search
 * position and reply target, and callbacks that push changes into it, such as banned status,
 * notices, member count and role. Several names are overloaded, so the argument types alone pick
 * the variant. For example, setChatEditContent is called with one, two or three arguments.
 * Presenter and BottomPresenter declare nothing beyond BasePresenter, so they only mark which
 * presenter role an implementation fills.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.support.annotation.StringRes;
import android.text.Editable;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;

import java.io.File;
import java.util.List;

/**
 * Holds the view and presenter interfaces as nested members, so implementers refer to them as
 * MucChatContract.ChatView, MucChatContract.Presenter and MucChatContract.BottomPresenter.
 */
public interface MucChatContract {

    /**
     * 聊天界面
     */
    interface ChatView {

        /**
         * 获取聊天内容
         *
         * @return
         */
        Editable getChatEditable();

        /**
         * 设置输入框内容（草稿）
         */
        void setChatEditContent(String content);

        /**
         * 在输入框插入一个@某人的文字，userId 为被@的用户
         */
        void setChatEditContent(String content, String userId);

        /**
         * 恢复草稿中的@文字
         */
        void setChatEditContent(String atUserName, String serverAtText, List<String> atNameList);

        /**
         * 返回聊天记录
         *
         * @return
         */
        List<ChatMessage> getChatMessagesList();

        /**
         * 获取聊天信息
         *
         * @return
         */
        Group getGroup();

        /**
         * 设置房间id
         *
         * @param grouup
         */
        void setGroup(Group grouup);

        /**
         * Returns a plain int, and the contract sets no range on it, so an implementation decides
         * whether zero means there is nothing unread.
         */
        int getUnReadMsgNum();

        /**
         * 是否是群管理员
         *
         * @return
         */
        boolean isGroupManager();

        /**
         * 返回是否是搜索记录
         *
         * @return
         */
        boolean isSearch();

        /**
         * Pairs with isSearch(). The interface stores nothing itself, so the implementation must
         * hold the flag that isSearch() later returns.
         */
        void setIsSearch(boolean isSearch);

        /**
         * 搜索消息packet_id
         *
         * @return
         */
        String getSearchMessagePacketId();

        /**
         * 搜索时间
         *
         * @return
         */
        long getSearchTime();

        /**
         * 房间内的角色
         *
         * @param roomMember
         */
        void setRoomMember(RoomMember roomMember);

        /**
         * 获取到房间内用户信息
         *
         * @return
         */
        RoomMember getRoomMember();

        /**
         * 刷新 历史消息
         *
         * @param hasLoadMore
         */
        void onRefreshCompleted(boolean hasLoadMore);

        /**
         * 滚动到底部
         */
        void onShowUnReadView();

        /**
         * 接收消息已阅读
         *
         * @param messageId
         */
        void onReceiveMessageReadChange(String messageId);

        /**
         * 底部设置全员禁言状态
         */
        void onUpdateBannedStatus();

        /**
         * 复位 底部
         */
        void onBottomReset();

        void onBottomBanned(boolean banned, @StringRes int resId);

        /**
         * 隐藏 multipleLayout view
         */
        void onMoreSelect(boolean isShow, int count);

        /**
         * 显示在群里的角色
         *
         * @param mucRole
         */
        void onContentRoleChange(int mucRole);

        /**
         * 回复某条消息
         *
         * @param chatMessage
         */
        void setReplayMessage(ChatMessage chatMessage);

        /**
         * 获取 replay Message
         *
         * @return
         */
        ChatMessage getReplayMessage();

        /**
         * 发送回复消息
         */
        void onSendMessageReplay();

        /**
         * 重新发送
         *
         * @param chatMessage
         */
        void sendAgain(ChatMessage chatMessage);

        /**
         * 显示toast 消息
         *
         * @param msg
         */
        void showToastMsg(String msg);

        /**
         * 显示红包弹窗
         *
         * @param chatMessage
         */
        void showRedDialog(ChatMessage chatMessage);

        /**
         * Unlike onBottomBanned, takes the tip as ready text rather than a resource id, so the
         * caller resolves any resource first.
         */
        void showTipDialog(String tips);

        /**
         * 打开关闭所有提示消息
         *
         * @param isOpen
         */
        void onOpenGroupTips(boolean isOpen);


        /**
         * 切换听筒扬声器
         *
         * @param useSpeaker
         * @param needShowTip
         */
        void onSpeakphoneon(boolean useSpeaker, boolean needShowTip);

        /**
         * Takes no result data, so the contract gives the implementation nothing to hand back when
         * the screen closes.
         */
        void finishActivity();

        /**
         * Takes a File and returns nothing, so the caller gets no status back from this call.
         * sendImage below has the same shape.
         */
        void sendVideo(File videoFile);

        /**
         * 更新房间信息
         *
         * @param result
         */
        void onUpdateRoomInfo(ObjectResult<MucRoomBean> result);

        /**
         * 群公告改变
         *
         * @param notice
         */
        void onGroupNoticeChange(String notice);

        /**
         * 警告提示变化
         *
         * @param warn
         */
        void onWarnNoticeChange(String warn);

        /**
         * 展开收起软键盘
         *
         * @param show
         */
        void onSoftKeyboardControl(boolean show, long delay);

        /**
         * 发送图片
         *
         * @param imageFile
         */
        void sendImage(File imageFile);

        /**
         * 群公告改变
         *
         * @param notice
         */
        void onGroupNoticeChange(MucRoomBean.Notice notice);

        /**
         * Unlike most callbacks here, takes no arguments, so any details about which member left
         * must come from the implementation's own state.
         */
        void onGroupMemberBeRemove();

        /**
         * Receives the members to offer in the dialog. The contract sets no rule for a null or
         * empty list, so an implementation has to decide how to handle either.
         */
        void onSelectRoomMemberDialog(List<RoomMember> selectRoomMembers);

        /**
         * 设置群组打开tips
         *
         * @param open
         */
        void onSetGroupOpenSuccess(boolean open, String group_id);

        /**
         * 设置群组角色
         *
         * @param role
         */
        void onUpdateContent(int role);

        /**
         * 开启裂变
         *
         * @param enable
         */
        void onUpdateContent(boolean enable);


        /**
         *  更新成员数量
         * @param memberCount
         */
        void onUpdateMemberCount(int memberCount);

    }

    /**
     * Adds no methods, so implementing it requires only what BasePresenter declares.
     */
    interface Presenter extends BasePresenter {

    }

    /**
     * Also empty. It differs from Presenter only as a separate type, so code can declare which of
     * the two roles an object fills.
     */
    interface BottomPresenter extends BasePresenter {

    }
}

/*
 * Fans chat, friend-request and group events out to registered listeners, running every listener
 * call on the main thread through a main-looper Handler. Callers register ChatMessageListener,
 * NewFriendListener and MucListener objects; each notify method posts a runnable that loops over
 * the matching list. For new chat and friend messages, a listener returning true marks the message
 * as handled; when none does, an unread count is raised in the session or new-friend tables and a
 * broadcast asks the UI to refresh. A batch of messages is handed to DataBaseManager after
 * listeners have seen it, and the final broadcasts wait for that step.
 */
package com.evrinia.yueliao.module_base.funtion.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.DataBaseManager;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class IMListenerManager {

    /**
     * Lazily created singleton; reset() clears it so the next getInstance() builds a fresh
     * instance with empty listener lists.
     */
    private static IMListenerManager instance;

    private List<NewFriendListener> mNewFriendListeners;
    private List<ChatMessageListener> mChatMessageListeners;
    private List<MucListener> mMucListeners;// 群组相关的通知

    /**
     * Bound to the main looper, so every posted runnable, and with it every listener callback,
     * runs on the UI thread whatever thread the notify method was called from.
     */
    private Handler mHandler;

    private IMListenerManager() {
        mNewFriendListeners = new ArrayList<>();
        mChatMessageListeners = new ArrayList<>();
        mMucListeners = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());// 回调UI
    }

    public static IMListenerManager getInstance() {
        if (instance == null) {
            instance = new IMListenerManager();
        }
        return instance;
    }

    /**
     * 切换userId时，需要重置
     */
    public void reset() {
        // Only drops the static reference: listeners added to the old instance are not carried
        // over, so they must register again on the next getInstance() result, and anyone still
        // holding the old object keeps using it.
        instance = null;
    }

    public void addNewFriendListener(NewFriendListener l) {
        mNewFriendListeners.add(l);
    }

    public void removeNewFriendListener(NewFriendListener l) {
        mNewFriendListeners.remove(l);
    }

    /**
     * Duplicates are allowed: adding the same listener twice makes it receive each event twice,
     * and a single remove drops only the first occurrence.
     */
    public void addChatMessageListener(ChatMessageListener l) {
        mChatMessageListeners.add(l);
    }

    public void removeChatMessageListener(ChatMessageListener l) {
        mChatMessageListeners.remove(l);
    }

    public void addMucListener(MucListener l) {
        mMucListeners.add(l);
    }

    public void removeMucListener(MucListener l) {
        mMucListeners.remove(l);
    }

    /**
     * 消息发送状态改变
     *
     * @param fromUserId
     * @param toUserId
     * @param messageId
     * @param newState
     */
    public void notifyMessageSendStateChange(String fromUserId, String toUserId, String messageId, int newState) {
        // The local send state is written to ChatMessageDao synchronously on the caller's thread
        // before listeners are told, so a listener reading the database sees the new state;
        // fromUserId must not be null or equals throws.
        if (fromUserId.equals(toUserId)) {
            ChatMessageDao.getInstance().updateMessageSendState(messageId, newState);
        } else {//先把本地的聊天消息的发送状态改变了
            ChatMessageDao.getInstance().updateMessageSendState(messageId, newState);
        }
        mHandler.post(() -> {
            for (ChatMessageListener l : mChatMessageListeners) {
                l.onMessageSendStateChange(toUserId, newState, messageId);
            }
        });
    }

    /**
     * 申请好友的消息发送状态改变
     *
     * @param loginUserId
     * @param newFriendMessage
     * @param newState
     */
    public void notifyNewFriendSendStateChange(String loginUserId, NewFriendMessage newFriendMessage, int newState) {
        // The emptiness test runs on the calling thread before posting, so with no listeners
        // registered at call time nothing is posted at all.
        if (mNewFriendListeners.size() <= 0) return;
        mHandler.post(() -> {
            for (NewFriendListener l : mNewFriendListeners) {
                l.onNewFriendSendStateChange(loginUserId, newFriendMessage, newState);
            }
        });
    }

    /**
     * 有新的好友
     *
     * @param message
     */
    public void notifyNewFriend(String loginUserId, final NewFriendMessage message, final boolean isPreRead) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every listener is called even after one returns true; isUse only records whether
                // at least one claimed the friend message.
                boolean isUse = false;
                for (NewFriendListener listener : mNewFriendListeners) {
                    if (listener.onNewFriend(message)) {
                        isUse = true;
                    }
                }
                if (!isUse && isPreRead) {
                    // 若不是我想处理的消息，直接把未读数++了先
                    LogUtil.i("新的好友刷新");
                    // The unread mark is written only when the stored unread count for this owner
                    // and user is zero or less, so a repeated notification for a friend already
                    // marked unread leaves it as it is.
                    if (NewFriendDao.getInstance().getNewFriendUnRead(message.getOwnerId(), message.getUserId()) <= 0) {
                        NewFriendDao.getInstance().markNewFriendUnRead(message.getOwnerId(), message.getUserId());
                    }
                    // 通知更新新好友未读数
                    AppBroadcast.broadcastMsgNumUpdateNewFriend(ModuleBase.getContext());
                }
                // Sent whether or not a listener claimed the message.
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
            }
        });

    }

    /**
     *
     * 好友添加通知
     *
     * @param Message
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void notifyNewFriendForEvent(EventMessageObj.EventNotifyNewFriend Message) {
        // EventBus already delivers this on the main thread, but the body is posted again, so it
        // runs on a later pass of the main loop; the logic matches notifyNewFriend, with the
        // message and isPreRead taken from the event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isUse = false;
                for (NewFriendListener listener : mNewFriendListeners) {
                    if (listener.onNewFriend(Message.message)) {
                        isUse = true;
                    }
                }
                if (!isUse && Message.isPreRead) {
                    // 若不是我想处理的消息，直接把未读数++了先
                    LogUtil.i("新的好友刷新");
                    if (NewFriendDao.getInstance().getNewFriendUnRead(Message.message.getOwnerId(), Message.message.getUserId()) <= 0) {
                        NewFriendDao.getInstance().markNewFriendUnRead(Message.message.getOwnerId(), Message.message.getUserId());
                    }
                    // 通知更新新好友未读数
                    AppBroadcast.broadcastMsgNumUpdateNewFriend(ModuleBase.getContext());
                }
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
            }
        });
    }

    /**
     * 提示类消息通知
     *
     * @param message
     */
    public void notifyTipMesssage(ChatMessage message) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessageListener l : mChatMessageListeners) {
                    // The sender's id serves as the session id and the message is always reported
                    // as non-group; return values are ignored, so tip messages never change unread
                    // counts here.
                    l.onNewMessage(message.getFromUserId(), message, false);
                }
            }
        });
        // Sent straight from the calling thread, so it can go out before the posted listener loop
        // has run.
        AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
    }

    /**
     * 当有新的消息过来
     *
     * @param sessionId
     * @param message
     * @param isGroupMsg 是否是群消息
     */
    public void notifyNewMesssage(String sessionId, ChatMessage message, boolean isGroupMsg) {

        mHandler.post(new Runnable() {
            @Override
            @SuppressLint("CheckResult")
            public void run() {
                // A null message is dropped inside the runnable without calling any listener.
                if (message != null) {
                    boolean isUse = false;
                    // Listeners are walked from the last added to the first. Once one returns
                    // true, the rest are still called but their results are ignored: with
                    // listeners [A, B, C] where C returns false and B true, A is called too and
                    // isUse stays true.
                    for (int i = mChatMessageListeners.size() - 1; i >= 0; i--) {
                        if (isUse) {
                            mChatMessageListeners.get(i).onNewMessage(sessionId, message, isGroupMsg);
                        } else {
                            isUse = mChatMessageListeners.get(i).onNewMessage(sessionId, message, isGroupMsg);
                        }
                    }
                    // When no listener claimed the message, the session's unread count in
                    // SessionDao is raised and a count-update broadcast with 1 is sent.
                    if (!isUse) {
                        // 若不是我想处理的消息，直接把未读数++了先
                        BaseHttpManager.getDBDao(SessionDao.class).addSessionUnReadNum(sessionId);
                        AppBroadcast.broadcastMsgNumUpdate(ModuleBase.getContext(), true, 1);
                    }
                }
            }
        });

    }


    /**
     * 后台有同时多条聊天消息过来时触发
     *
     * @param messagelist
     */
    public void notifyNewMesssageList(List<ChatMessage> messagelist, ArrayList<ChatMessage> mMessageBackList) {

        // The whole batch is handled in one main-thread runnable: every message is offered to
        // listeners first, then the list is stored.
        mHandler.post(new Runnable() {
            @Override
            @SuppressLint("CheckResult")
            public void run() {
                for (ChatMessage message : messagelist) {
                    // 类型为26的消息不分发给监听者
                    if (message != null && message.getType() != 26) {
                        boolean isUse = false;
                        for (int i = mChatMessageListeners.size() - 1; i >= 0; i--) {
                            if (isUse) {
                                mChatMessageListeners.get(i).onNewMessage(message.getSessionId(), message, message.isGroup());
                            } else {
                                isUse = mChatMessageListeners.get(i).onNewMessage(message.getSessionId(), message, message.isGroup());
                            }
                        }
                        // sendRead records whether any listener claimed the message; messages sent
                        // by the logged-in user are then forced to true regardless of the
                        // listeners.
                        message.setSendRead(isUse);
                        if (TextUtils.equals(message.getFromUserId(), CoreManager.getSelf(ModuleBase.getContext()).getUserId())) {
                            message.setSendRead(true);
                        }
                    }
                }

                // The sendRead flags set above must be in place before the list is handed over;
                // the group messages in mMessageBackList go to XmppMulChatMessageManager only
                // after this call succeeds, followed by the UI and count broadcasts, while on
                // error nothing is replayed or broadcast.
                DataBaseManager.getInstance().disposeMessageList(messagelist)
                        .subscribe(success -> {
                            for (ChatMessage message : mMessageBackList) {
                                XmppMulChatMessageManager.getInstance().receiveGroupMessageBack(message, CoreManager.getSelf(ModuleBase.getContext()).getUserId(), message.getSessionId());
                            }

                            AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
                            AppBroadcast.broadcastMsgNumUpdate(ModuleBase.getContext(), true, 1);
                        }, error -> {

                        });
            }
        });
    }

    /**
     * 群被解散
     */
    public void notifyDeleteMucRoom(String mToUserId, String Jid) {
        // Each group notifier checks for listeners on the calling thread and returns without
        // posting when none is registered.
        if (mMucListeners.size() <= 0) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener l : mMucListeners) {
                    l.onDeleteMucRoom(mToUserId, Jid);
                }
            }
        });
    }

    /**
     * 我被踢出群组了
     */
    public void notifyMyBeDelete(String Jid) {
        if (mMucListeners.size() <= 0) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener l : mMucListeners) {
                    l.onMyBeDelete(Jid);
                }
            }
        });
    }

    /**
     * 群组里有人改了昵称
     */
    public void notifyNickNameChanged(String mToUserId, String nickUserId, String nickName) {
        if (mMucListeners.size() <= 0) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener l : mMucListeners) {
                    l.onNickNameChange(mToUserId, nickUserId, nickName);
                }
            }
        });
    }

    /**
     * 群组成员禁言
     */
    public void notifyMyVoiceBanned(String mToUserId, Long time) {
        if (mMucListeners.size() <= 0) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener l : mMucListeners) {
                    // The Long is unboxed to MucListener's long parameter here, so a null time
                    // throws inside the posted runnable on the main thread.
                    l.onMyVoiceBanned(mToUserId, time);
                }
            }
        });
    }
}

/*
 * Loads the one-to-one chat history and handles events from the message list. loadContentData
 * reads pages from the local ChatMessageDao into the list owned by the view. When nothing is found
 * locally, it calls getNetSingle, which downloads roaming records from the server and saves them,
 * then notifyChatAdapter re-reads the local store. start() has to run before any loading, because
 * it caches the login user id and the view's list. That list may hold a type-0 tip message at
 * index 0, and every anchor-time and insert step works around it.
 */
package com.evrinia.yueliao.module_im.chat.singlechat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.dialog.DownloadPresenter;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatContract;
import com.evrinia.yueliao.module_im.chat.view.ChatContentView;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.UUID;

/**
 * 说明：聊天界面
 */
public class ChatContentPresenter implements ChatContract.Presenter, ChatContentView.MessageEventListener {
    private final ChatContract.ChatView mChatView;
    /**
     * The view cast to Context. A ChatView that is not a Context makes the constructor throw
     * ClassCastException.
     */
    private final Context mContext;
    //每次批量显示聊天记录条数
    private int mPageSize = 20;
    private String mLoginUserId;
    /**
     * Starts true. Only the server path and notifyChatAdapter change it, and each load reports it
     * through onHeaderRefreshingCompleted.
     */
    private boolean mHasMoreData = true;
    /**
     * The same list object the view returns, so inserts and removals here change what the view
     * shows.
     */
    private List<ChatMessage> mChatMessages;
    /**
     * True only when loadContentData just put the tip into an empty list on first load. Rows are
     * then inserted at index 1, below the tip; otherwise they go to the front.
     */
    private boolean isFirstEnter;
    private AudioManagerUtil audioManagerUtil;


    public ChatContentPresenter(ChatContract.ChatView VIew) {
        this.mChatView = VIew;
        this.mContext = (Context) mChatView;
        audioManagerUtil = new AudioManagerUtil(ModuleIM.getContext());

    }

    @Override
    public void start() {
        // Both values are cached once here. Loading before start() leaves mChatMessages null.
        mLoginUserId = CoreManager.getSelf(ModuleIM.getContext()).getUserId();
        mChatMessages = mChatView.getChatMessagesList();
    }

    @Override
    public void stop() {

    }

    @Override
    public void onContentFriendAvatarClick(String userId) {
        mChatView.onBottomReset();
        // The keyboard or panel reset is done first, and navigation to the profile page is posted
        // 100 ms later.
        new WeakRefHandler(mContext).postDelayed(new Runnable() {
            @Override
            public void run() {
                ARouter.getInstance()
                        .build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                        .withString("userId", userId)
                        .navigation();
            }
        }, 100);
    }

    @Override
    public void onContentLongAvatarClick(ChatMessage chatMessage) {

    }

    @Override
    public void onContentTouchEmpty() {
        mChatView.onBottomReset();
    }

    @Override
    public void onContentTipMessageClick(ChatMessage chatMessage) {

    }

    @Override
    public void onContentReplayClick(ChatMessage chatMessage) {
        mChatView.onContentReplay(chatMessage);
    }

    @Override
    public void onContentMessageReplay(ChatMessage message) {
        mChatView.setReplayMessage(message);
        mChatView.onContentSetReplay(message);
    }

    /**
     * The stored flag defaults to false, meaning the speaker is on. Example: the flag is false, so
     * the speaker is turned off, true is stored, and the view gets false, the value as it was
     * before the toggle.
     */
    @Override
    public void onSpeakphoneonClick() {
        //听筒/扬声器状态切换
        boolean isSpeakerphoneOff = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        if (isSpeakerphoneOff) {
            audioManagerUtil.setSpeakerphoneOn(true);
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", false);
        } else {
            audioManagerUtil.setSpeakerphoneOn(false);
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", true);
        }
        mChatView.onSpeakphoneon(isSpeakerphoneOff, true);
    }

    @Override
    public void onGameAgainClick(ChatMessage chatMessage) {
        //若为临时聊天，先判断对方是否已离开
        boolean isTemporarySession = GameInvitePresenter.isTemporarySession(mContext);
        boolean isLeave = GameInvitePresenter.isLeave(mContext);
        if (isTemporarySession && isLeave) {
            ToastUtil.showToast("发送失败，对方已离开");
            return;
        }

        String gameId = GameInvitePresenter.getGameId(chatMessage);
        if (TextUtils.isEmpty(gameId)) {
            ToastUtil.showToast("获取游戏信息失败");
            return;
        }

        // The game is downloaded first, and the friend is invited only after the download
        // succeeds. Both failures are shown as toasts.
        DownloadPresenter.downloadGame((Activity) mContext, gameId, new DownloadPresenter.OnGameDownloadCallback() {
            @Override
            public void onSucceed() {
                String userId = mChatView.getFriend().getUserId();
                GameInvitePresenter.invite(chatMessage, userId, new GameInvitePresenter.OnGameInviteCallback() {
                    @Override
                    public void onSucceed() {
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    @Override
    public void onVoiceToText(int postion, ChatMessage chatMessage) {
        // Replaces the entry in the shared list in place. The position must be inside the list, or
        // set throws.
        mChatMessages.set(postion, chatMessage);
    }

    @Override
    public void onChatVoiceReplay() {
        mChatView.onContentChatVoiceReplay();
    }

    @Override
    public void onContentSendAgain(ChatMessage chatMessage) {
        mChatView.onContentSendAgain(chatMessage);
    }

    @Override
    public void onContentMessageBack(ChatMessage message, int position) {
        mChatView.onContentMessageBack(message, position);
    }

    /**
     * isFirst marks the first load, isSearchTime jumps to targetTime and then scrolls to
     * targetPacketId, and newMessage is the unread count used on first entry.
     */
    public void loadContentData(boolean isFirst, boolean isSearchTime, long targetTime, final String targetPacketId, int
            newMessage) {
        // The tip is added only to an empty list on first load. A non-empty list keeps
        // isFirstEnter false, so new rows go to the front.
        if (isFirst && mChatMessages.size() == 0) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(0);
            chatMessage.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
            chatMessage.setContent(mContext.getResources().getString(R.string.chat_encrypt_tips));
            chatMessage.setMySend(false);
            mChatMessages.add(chatMessage);
            isFirstEnter = true;
        } else {
            isFirstEnter = false;
        }
        long time;
        // The anchor is the send time of the oldest real message shown, skipping a tip at index 0.
        // Example: list [tip, m(timeSend=1000), …] gives time=1000. With one or no entries, it is
        // the newest stored message's time plus 2, or the current time if none is stored.
        if (mChatMessages.size() > 1) {
            if (mChatMessages.get(0).getType() == 0) {
                ChatMessage message = mChatMessages.get(1);
                time = message.getTimeSend();
            } else {
                ChatMessage message = mChatMessages.get(0);
                time = message.getTimeSend();
            }
        } else {
            ChatMessage lastChatMessage = ChatMessageDao.getInstance().getLastChatMessage(mChatView.getFriend().getUserId());
            if (lastChatMessage != null && lastChatMessage.getTimeSend() != 0) {
                time = lastChatMessage.getTimeSend() + 2;
            } else {
                time = TimeUtil.sk_time_current_time();
            }
        }
        List<ChatMessage> list = null;
        if (isSearchTime) {
            list = ChatMessageDao.getInstance().searchMessagesByTime(mChatView.getFriend().getUserId(), targetTime);
        } else {
            // On first entry with more than 20 unread, newMessage rows are fetched by
            // getNewChatMessages instead of one mPageSize page of older messages.
            if (isFirstEnter && newMessage > 20) {
                //查找新消息
                list = ChatMessageDao.getInstance().getNewChatMessages(mLoginUserId, mChatView.getFriend().getUserId(), time, newMessage);
            } else {
                //查找旧消息
                list = ChatMessageDao.getInstance().getSingleChatMessages(mChatView.getFriend().getUserId(), time, mPageSize);
            }
        }
        if (list != null && list.size() > 0) {
            long currentTime = TimeUtil.sk_time_current_time();
            for (int i = 0; i < list.size(); i++) {
                ChatMessage message = list.get(i);
                // A message whose delete time has passed is removed from the database and is not
                // shown.
                if (message.getDeleteTime() > 0 && message.getDeleteTime() < currentTime) {
                    ChatMessageDao.getInstance().deleteSingleChatMessage(message.getPacketId());
                } else {
                    if (isFirstEnter) {
                        // Each row is inserted at index 1, so the returned order is reversed below
                        // the tip. Example: DAO rows [a,b,c] give [tip,c,b,a].
                        mChatMessages.add(1, message);
                    } else {
                        // A tip still at the top is dropped once an older page arrives, before
                        // each front insert, which also reverses the page order.
                        if (mChatMessages.get(0).getType() == 0) {  //顶部提示消息
                            mChatMessages.remove(0);
                        }
                        mChatMessages.add(0, message);
                    }
                }
            }
            if (isSearchTime) {
                int position = 0;
                // The search starts after index 0. If no packet id matches, the view scrolls to
                // position 0.
                for (int i = 1; i < mChatMessages.size(); i++) {
                    if (mChatMessages.get(i).getPacketId().equals(targetPacketId)) {
                        position = i;
                        break;
                    }
                }
                mChatView.updateContent(position);
            } else {
                if (isFirst) {
                    // The first load passes a boolean. Later pages pass the number of rows added,
                    // so the view can keep the reader's place.
                    mChatView.updateContent(isFirst);
                } else {
                    mChatView.updateContent(list.size());
                }
            }
        } else {
            // The server is asked for history only on paging, or on a first load that just added
            // the tip. A first load into a non-empty list that finds nothing locally stops here.
            if (!isFirst || isFirstEnter) {//本地没有数据，拉取服务端的漫游消息
                getNetSingle(isFirst);
            }
        }
        // Called right away with the current flag. The asynchronous server path may report again
        // later.
        mChatView.onHeaderRefreshingCompleted(mHasMoreData);
    }

    @SuppressLint("CheckResult")
    public void getNetSingle(boolean isFirst) {
        long time;
        // Uses the same anchor as loadContentData, except that a list of one or fewer entries
        // falls back to the current time without checking the database.
        if (mChatMessages != null && mChatMessages.size() > 1) {
            if (mChatMessages.get(0).getType() == 0) {
                ChatMessage message = mChatMessages.get(1);
                time = message.getTimeSend();
            } else {
                ChatMessage message = mChatMessages.get(0);
                time = message.getTimeSend();
            }
        } else {
            time = System.currentTimeMillis();
        }
        String keepSend = String.valueOf(PrivacySettingUtil.getPrivacySettings(mContext).getChatSyncTimeLen());
        // The sync length is treated as days. -2 turns roaming off and reports no more data.
        if (Double.parseDouble(keepSend) == -2) {//不拉取漫游消息
            mChatView.onHeaderRefreshingCompleted(false);
            return;
        }
        long sycnTime;
        // -1 and 0 use a fixed lower bound. Any other value N gives now minus N×86,400,000 ms.
        // Example: 7 gives now minus 604,800,000.
        if (Double.parseDouble(keepSend) == -1 || Double.parseDouble(keepSend) == 0) {//最大值
            sycnTime = 1262275200000L;
        } else {
            sycnTime = (long) (Double.parseDouble(keepSend) * 24 * 3600 * 1000);
            sycnTime = System.currentTimeMillis() - sycnTime;
        }

        long singleDeleteTime = SPUtils.getDeleteChatHistoryTime(mContext, mChatView.getFriend().getUserId());
        long allChatDeleteTime = SPUtils.getDeleteAllChatHistoryTime(mContext);
        // The lower bound is the latest of the per-friend clear time, the clear-all time and the
        // sync window, so cleared history is not downloaded again.
        if (singleDeleteTime > allChatDeleteTime) {
            allChatDeleteTime = singleDeleteTime;
        }
        if (sycnTime > allChatDeleteTime) {
            allChatDeleteTime = sycnTime;
        }
        BaseHttpManager.getChatMessage(mChatView.getFriend().getUserId(), allChatDeleteTime, time, mPageSize)
                .subscribe(new Consumer<ArrayResult<ChatRecordBean>>() {
                    @Override
                    public void accept(ArrayResult<ChatRecordBean> result) throws Exception {
                        List<ChatRecordBean> data = result.getData();
                        if (data != null && data.size() > 0) {
                            long currentTime = TimeUtil.sk_time_current_time();
                            for (int i = 0; i < data.size(); i++) {
                                ChatRecordBean chatRecord = data.get(i);
                                // &quot; entities in the body are turned back into quotes before
                                // it is parsed into a ChatMessage.
                                String body = chatRecord.getBody().replaceAll("&quot;", "\"");
                                ChatMessage message = new ChatMessage(body);
                                // Expired messages are skipped and never saved. Here the threshold
                                // is a delete time above 1, while the local filter uses above 0.
                                if (message.getDeleteTime() > 1 && message.getDeleteTime() < currentTime) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(message.getFromUserId()) && message.getFromUserId().equals(mLoginUserId)) {
                                    message.setMySend(true);
                                }
                                // 漫游下来的消息标为已送达
                                message.setSendRead(true);
                                message.setUpload(true);
                                message.setUploadSchedule(100);
                                message.setMessageState(1);
                                // A message without a packet id takes the record's messageId.
                                // Failing that, it gets a random UUID with the hyphens removed,
                                // which is 32 hex characters.
                                if (TextUtils.isEmpty(message.getPacketId())) {
                                    if (!TextUtils.isEmpty(chatRecord.getMessageId())) {// 在漫游消息中，带着messageid
                                        message.setPacketId(chatRecord.getMessageId());
                                    } else {
                                        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                                    }
                                }
                                // Only types accepted by roamingMessageFilter are stored. The rest
                                // are dropped.
                                if (ChatMessageHelper.roamingMessageFilter(message.getType())) {
                                    ChatMessageDao.getInstance().saveRoamingChatMessage(mChatView.getFriend().getUserId(), message);
                                }
                            }
                            mHasMoreData = true;
                            // The downloaded list is not shown directly. notifyChatAdapter reloads
                            // the page from the local store.
                            notifyChatAdapter(isFirst);
                        } else {
                            // An empty server page ends paging.
                            mHasMoreData = false;
                            mChatView.onHeaderRefreshingCompleted(mHasMoreData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // On failure nothing reaches the view and mHasMoreData stays as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 获取漫游消息失败时忽略
                    }
                });
    }

    /**
     * Repeats loadContentData's anchor and insert rules on one local page, without the expiry
     * check. It runs after the server records were saved.
     */
    private void notifyChatAdapter(boolean isFirst) {
        long time;
        if (mChatMessages.size() > 1) {
            if (mChatMessages.get(0).getType() == 0) {
                ChatMessage message = mChatMessages.get(1);
                time = message.getTimeSend();
            } else {
                ChatMessage message = mChatMessages.get(0);
                time = message.getTimeSend();
            }
        } else {
            ChatMessage lastChatMessage = ChatMessageDao.getInstance().getLastChatMessage(mChatView.getFriend().getUserId());
            if (lastChatMessage != null && lastChatMessage.getTimeSend() != 0) {
                time = lastChatMessage.getTimeSend() + 2;
            } else {
                time = TimeUtil.sk_time_current_time();
            }
        }
        List<ChatMessage> list = ChatMessageDao.getInstance().getSingleChatMessages(mChatView.getFriend().getUserId(), time, mPageSize);
        // No local rows after saving means there is no more history, and the view is told so.
        if (list == null || list.size() == 0) {
            mHasMoreData = false;
            mChatView.onHeaderRefreshingCompleted(mHasMoreData);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ChatMessage message = list.get(i);
            if (isFirstEnter) {
                mChatMessages.add(1, message);
            } else {
                if (mChatMessages.get(0).getType() == 0) {  //顶部提示消息
                    mChatMessages.remove(0);
                }
                mChatMessages.add(0, message);
            }
        }
        // The scroll rule matches loadContentData: a boolean on the first load, otherwise the
        // number of rows added.
        if (isFirst) {
            mChatView.updateContent(isFirst);
        } else {
            mChatView.updateContent(list.size());
        }
        mChatView.onHeaderRefreshingCompleted(mHasMoreData);
    }
}

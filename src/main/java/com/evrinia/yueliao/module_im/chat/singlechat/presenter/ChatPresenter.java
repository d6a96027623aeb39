/*
 * Drives a one-to-one chat screen. It keeps the view's message list in step with EventBus events
 * and local broadcasts, writes those changes through to the local DAOs, and sends outgoing
 * messages through XChatHelper or XMultiChatHelper. start() must run first: it caches the login
 * user's id and nickname, takes the list object the view renders from, registers with EventBus and
 * registers RefreshBroadcastReceiver. stop() reverses these steps and also disposes the
 * typing-status timer and the screenshot listener. Most handlers change the shared
 * mChatMessageList and then ask the view to refresh. Indexed scans start at 1, because position 0
 * holds a header entry such as the encryption tip that onReceiveHistoryClear rebuilds.
 */
package com.evrinia.yueliao.module_im.chat.singlechat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.dao.VideoFileDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayUtils;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.redpacket.RedpacketRouter;
import com.evrinia.yueliao.module_im.chat.redpacket.SendRedPacketActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatContract;
import com.evrinia.yueliao.module_im.chat.util.ChatHelper;
import com.evrinia.yueliao.module_im.screenshot.ScreenShotListenManager;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The presenter keeps no list of its own. Every add, remove or set below acts on the object
 * returned by the view's getChatMessagesList, so the view sees the change on its next
 * updateContent call.
 */
public class ChatPresenter implements ChatContract.Presenter {

    private static final String TAG = "ChatPresenter";
    // 输入状态的间隔时间(毫秒)
    private static final int INPUT_INTERVAL_TIME = 5000;

    private final ChatContract.ChatView mChatView;
    private final Context mContext;

    /**
     * A new instance is created on each registerXMPPReceiver call. stop() unregisters whichever
     * instance is stored here at that moment.
     */
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
    /**
     * This is null until start() runs. It is the same list reference the view holds, not a copy.
     */
    private List<ChatMessage> mChatMessageList;
    // 记录输入状态时间的线程
    private Disposable mDisposable;
    // 记录输入状态输入的时间
    private AtomicLong lastInputTime = new AtomicLong(0);
    // 自己登录的userId
    private String mLoginUserId;
    // 自己登录的nickName
    private String mLoginNickName;
    ScreenShotListenManager screenShotListenManager;// 截屏监听类
    /**
     * doSayHello sets this. onSendHelloMessageSuccess acts only when a send receipt carries this
     * exact packet id.
     */
    private String mHelloMessageId;// 打招呼信息id

    /**
     * Holds packet ids marked "delay" by EventMessageClickFire. Such a message is deleted when the
     * video player posts a MessageEvent naming its file path. A "delete" event removes it at once
     * instead.
     */
    private HashSet<String> mDelayDelMaps = new HashSet<>();

    public ChatPresenter(ChatContract.ChatView chatView) {
        mChatView = chatView;
        // The view must also be a Context, or this cast throws ClassCastException.
        // helloEventBus(String) further casts it to Activity to start a screen for a result.
        mContext = (Context) mChatView;
    }

    @Override
    public void start() {
        mLoginUserId = CoreManager.getSelf(ModuleIM.getContext()).getUserId();
        mLoginNickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
        // The list reference is taken before EventBus registration, so no subscribed handler can
        // run while it is still null.
        mChatMessageList = mChatView.getChatMessagesList();

        // This guard keeps a repeated start() from registering the same object with EventBus a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The receiver is registered on the module context rather than on the view.
        // unRegisterXMPPReceiver in stop() uses that same context.
        registerXMPPReceiver(ModuleIM.getContext());
    }

    @Override
    public void stop() {
        // This stops the one-second typing timer only if onReceiveInput ever started it.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
        EventBus.getDefault().unregister(this);
        unRegisterXMPPReceiver(ModuleIM.getContext());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUploadFileRate(EventMessageObj.EventUploadFileRate event) {
        // The first entry whose packet id matches gets the progress value. The uploaded flag is
        // true only at exactly 100, so a rate of 99 keeps it false.
        for (int i = 1; i < mChatMessageList.size(); i++) {
            if (mChatMessageList.get(i).getPacketId().equals(event.getPacketId())) {
                mChatMessageList.get(i).setUploadSchedule(event.getRate());
                mChatMessageList.get(i).setUpload(event.getRate() == 100);
                mChatView.updateContent(false);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        // Only the BINDING_SUCCESS string acts here. The red-packet sending screen opens for the
        // current friend, and its result returns to the hosting activity under
        // ChatBottomPresenter.REQUEST_CODE_SEND_RED.
        if (AlipayUtils.BINDING_SUCCESS.equals(message)) {
            Intent intent = new Intent(mContext, SendRedPacketActivity.class)
                    .putExtra("toUserId", mChatView.getFriend().getUserId());
            ((Activity) mContext).startActivityForResult(intent, ChatBottomPresenter.REQUEST_CODE_SEND_RED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUploadCancel(EventMessageObj.EventUploadCancel event) {
        // The first matching entry is removed from the list and the view refreshed before the
        // stored message is deleted. Later entries with the same id are left alone.
        for (int i = 1; i < mChatMessageList.size(); i++) {
            if (mChatMessageList.get(i).getPacketId().equals(event.getPacketId())) {
                mChatMessageList.remove(i);
                mChatView.updateContent(false);
                ChatMessageDao.getInstance().deleteSingleChatMessage(event.getPacketId());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventVideoFile(EventMessageObj.EventVideoFile message) {
        String videoFilePath = message.path;
        // An empty path or a missing file only shows the record-failed toast. In that case no
        // VideoFile row is saved and nothing is sent.
        if (TextUtils.isEmpty(videoFilePath)) {
            ToastUtil.showToast(mContext, R.string.record_failed);
            return;
        }
        File file = new File(videoFilePath);
        if (!file.exists()) {
            ToastUtil.showToast(mContext, R.string.record_failed);
            return;
        }
        // 保存当前视频信息
        VideoFile videoFile = new VideoFile();
        // Before the video is handed to the view for sending, a VideoFile row is stored with
        // creation time, duration, size, path and the login user as owner.
        videoFile.setCreateTime(TimeUtil.f_long_2_str(System.currentTimeMillis()));
        videoFile.setFileLength(message.timelen);
        videoFile.setFileSize(message.length);
        videoFile.setFilePath(message.path);
        videoFile.setOwnerId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        VideoFileDao.getInstance().addVideoFile(videoFile);

        mChatView.sendVideo(file);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventLocalVideoFile event) {
        // 直接发送视频选中文件
        mChatView.sendVideo(event.file);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventInstantResult(EventMessageObj.EventInstantResult message) {
        final ChatMessage chatMessage = message.getChatMessage();
        LogUtils.iTag(TAG, "EventInstantResult----:" + GsonUtils.toJson(chatMessage));
        // The message joins the list only when it was addressed to the friend on this screen. Any
        // tip message stored under the same packet id is appended right after it.
        if (chatMessage.getToUserId().equals(mChatView.getFriend().getUserId())) {
            mChatMessageList.add(chatMessage);
            final ChatMessage newMessage = ChatMessageDao.getInstance().getTipChatMessage(chatMessage.getPacketId());
            if (newMessage != null) {
                mChatMessageList.add(newMessage);
            }
            mChatView.updateContent(true);
        }
        // This check runs independently of the one above. It compares the message's other party
        // rather than its recipient, so it can fire for messages the friend sent.
        if (chatMessage.getType() == 12001 &&
                TextUtils.equals(UserInfoUtil.getOtherUserId(chatMessage), mChatView.getFriend().getUserId())) {
            mChatView.offlineAll(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventRedReceivedStatus(EventMessageObj.EventRedReceivedStatus event) {
        // The stored message is updated first, even when it is not on screen. Only then is the
        // in-memory copy patched, so a later reload from storage shows the same status.
        ChatMessageDao.getInstance().updateChatRedPacketMessageRStatus(event.getMessgae_id(), event.getStatus());
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage chatMessage = mChatMessageList.get(i);
            if (event.getMessgae_id().equals(chatMessage.getPacketId())) {
                // fileSize字段记录红包领取状态
                chatMessage.setFileSize(event.getStatus());
                mChatView.updateContent(false);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventRequest(EventMessageObj.EventMessageRequest event) {
        // The URL goes to requstImageText, which issues a Volley request whose response is only
        // logged.
        requstImageText(event.url);
    }

    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGPU(EventMessageObj.EventGPU event) {
        // If compression fails, the original uncompressed file is sent instead, so the view gets
        // exactly one sendImage call either way.
        ChatManager.getInstance()
                .compressPhoto(new File(event.event))
                .subscribe(file -> mChatView.sendImage(file), e -> mChatView.sendImage(new File(event.event)));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventTransfer(EventMessageObj.EventTransfer event) {
        // The work runs 50 ms later on a WeakRefHandler bound to mContext. Type 29 is appended and
        // sent as a new message. Any other type is matched against existing entries by packet id.
        new WeakRefHandler(mContext).postDelayed(() -> {
            if (event.getChatMessage().getType() == 29) {
                mChatMessageList.add(event.getChatMessage());
                mChatView.updateContent(true);
                mChatView.sendMessage(event.getChatMessage());
            } else {
                // This scan does not stop at the first hit. Every entry with the same packet id is
                // handled: type 10001 sends a clone(false) copy, and any other type sets fileSize
                // to 2 and marks the stored receipt status.
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (TextUtils.equals(mChatMessageList.get(i).getPacketId(), event.getChatMessage().getPacketId())) {
                        if (event.getChatMessage().getType() == 10001) {
                            ChatMessage chatMessage = mChatMessageList.get(i).clone(false);
                            mChatMessageList.add(chatMessage);
                            mChatView.updateContent(true);
                            mChatView.sendMessage(chatMessage);
                        } else {
                            mChatMessageList.get(i).setFileSize(2);
                            ChatMessageDao.getInstance().updateChatMessageReceiptStatus(event.getChatMessage().getPacketId());
                            mChatView.updateContent(false);
                        }
                    }
                }
            }
        }, 50);
    }

    // 删除单条消息
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(fm.jiecao.jcvideoplayer_lib.MessageEvent event) {
        LogUtil.i("helloEventBus  MessageEvent: " + event.message);
        // The method returns early when no message is waiting for delayed deletion or when the
        // list is empty, so ordinary player events cost nothing.
        if (mDelayDelMaps == null || mDelayDelMaps.isEmpty()) {
            return;
        }
        if (mChatMessageList == null || mChatMessageList.size() == 0) {
            return;
        }
        // Unlike the indexed scans, this loop also inspects entry 0. A message is removed only if
        // its file path equals the player's message text and its id was marked "delay". The loop
        // then stops at that first match.
        for (ChatMessage chatMessage : mChatMessageList) {
            if (chatMessage.getFilePath().equals(event.message) &&
                    mDelayDelMaps.contains(chatMessage.getPacketId())) {
                String id = chatMessage.getPacketId();
                // The deletion result is only logged. The id leaves the pending set and the view
                // drops the item whether or not the stored row was deleted.
                if (ChatMessageDao.getInstance().deleteSingleChatMessage(id)) {
                    LogUtil.i("删除成功 ");
                } else {
                    LogUtil.i("删除失败 " + id);
                }
                mDelayDelMaps.remove(id);
                mChatView.removeItemMessage(id);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventMessageClickFire(EventMessageObj.EventMessageClickFire event) {
        LogUtil.i("helloEventBus: " + event.event + " ,  " + event.packedId);
        // The value "delete" removes the message immediately and forgets any pending delay for it.
        // The value "delay" only records the id for the MessageEvent handler above. Any other
        // value is ignored.
        if ("delete".equals(event.event)) {
            mDelayDelMaps.remove(event.packedId);
            ChatMessageDao.getInstance().deleteSingleChatMessage(event.packedId);
            mChatView.removeItemMessage(event.packedId);
        } else if ("delay".equals(event.event)) {
            mDelayDelMaps.add(event.packedId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventShareMessage(EventMessageObj.EventShareMessage event) {
        // A null event or a null shared message is ignored. The message is shown only when it was
        // shared to the friend on this screen. It is not saved here.
        if (event != null) {
            if (event.chatMessage == null) {
                return;
            }
            if (event.toUserID.equals(mChatView.getFriend().getUserId())) {
                mChatMessageList.add(event.chatMessage);
                mChatView.updateContent(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventClickable(EventMessageObj.EventClickable message) {
        // The view is told who triggered the shake: 0 when the clickable message came from the
        // login user, 1 otherwise.
        if (TextUtils.equals(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), message.event.getFromUserId())) {
            // 自己发送的消息,进行震动
            mChatView.onShake(0);
        } else {
            // 对方发送的消息,进行震动
            mChatView.onShake(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventChatAllowSendMsg event) {
        if (event.getUserId().equals(mChatView.getFriend().getUserId())) {
            // The friend is reloaded from storage and pushed to the view before the checks, so
            // both flags reflect the latest stored status.
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mChatView.getFriend().getUserId());
            mChatView.setFriend(friend);
            // Status -1 or being blacklisted by the other side shows the blocked state. Any other
            // combination hides it.
            if (friend.getStatus() == -1 || friend.getIsBeBlack() == 1) {
                mChatView.showBlackState(true);
            } else {
                mChatView.showBlackState(false);
            }
            // The only-followers banner shows only when the view has that mode on and the status
            // is neither 5 nor 2. For example, status 1 shows it, while status 2 hides it.
            if (mChatView.isOnlyAllowAttention() && friend.getStatus() != 5 && friend.getStatus() != 2) {
                mChatView.showOnlyAllowAttentionSendMsg(true);
            } else {
                mChatView.showOnlyAllowAttentionSendMsg(false);
            }
        }
    }

    // 处理这几种item的多选状态
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventMoreSelected(EventMessageObj.EventMoreSelected event) {
        // The target field of the event carries either a command string or the id of the user or
        // group that receives forwarded messages. The three branches below are chosen by that
        // value.
        Friend friend = mChatView.getFriend();

        List<ChatMessage> mClearMsgIds = new ArrayList<>();
        // Collection and email commands only leave multi-select mode. The actual collection or
        // email is not done here.
        if (("MoreSelectedCollection").equals(event.getToUserId()) ||
                ("MoreSelectedEmail").equals(event.getToUserId())) {// 收藏 邮件
            // 取消多选状态
            mChatView.onMoreSelect(false, 0);
            return;
        } else if ("MoreSelectedDelete".equals(event.getToUserId())) {
            // 把多选的消息进行删除
            for (int i = 1; i < mChatMessageList.size(); i++) {
                if (mChatMessageList.get(i).isMoreSelected) {
                    // Each selected message is deleted from local storage first. The result is
                    // only logged, and the message is still collected for server and list removal.
                    if (ChatMessageDao.getInstance().deleteSingleChatMessage(mChatMessageList.get(i))) {
                        LogUtil.i("删除成功");
                    } else {
                        LogUtil.i("删除失败");
                    }
                    // 记录删除的多选的消息
                    mClearMsgIds.add(mChatMessageList.get(i));
                }
            }
            // The ids are joined with commas and no trailing comma, so three ids a, b, c become
            // "a,b,c". No ids gives an empty string.
            String packetIds = "";
            for (int i = 0; i < mClearMsgIds.size(); i++) {
                if (i == mClearMsgIds.size() - 1) {
                    packetIds += mClearMsgIds.get(i).getPacketId();
                } else {
                    packetIds += mClearMsgIds.get(i).getPacketId() + ",";
                }
            }

            // The server delete is issued before the entries leave the list. removeAll matches the
            // collected objects, not their packet ids.
            deleteMessage(packetIds);
            mChatMessageList.removeAll(mClearMsgIds);
            // 取消消息的多选状态
            mChatView.onMoreSelect(false, 0);
        } else {
            // When true, all selected messages become one merged record. When false, each selected
            // message is forwarded on its own.
            if (event.isSingleOrMerge()) {
                List<String> mergeMsgDetailStr = new ArrayList<>();
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i).isMoreSelected) {
                        // Extra data is attached before the history text is built, so
                        // getHistoryChatContent can draw on it.
                        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(mChatMessageList.get(i).getPacketId());
                        if (extra != null) {
                            mChatMessageList.get(i).setExtra(extra);
                        }
                        mergeMsgDetailStr.add(ChatHelper.getInstance().getHistoryChatContent(ModuleIM.getContext(), mChatMessageList.get(i)));
                    }
                }
                // The merged content is a JSON array of strings, one per selected message, in list
                // order.
                String content = JSON.toJSONString(mergeMsgDetailStr);
                ChatMessage shareChatMessage = new ChatMessage();
                shareChatMessage.setType(85);
                shareChatMessage.setFromUserId(mLoginUserId);
                shareChatMessage.setFromUserName(mLoginNickName);
                shareChatMessage.setToUserId(event.getToUserId());
                shareChatMessage.setContent(content);
                shareChatMessage.setMySend(true);
                shareChatMessage.setReSendCount(0);
                shareChatMessage.setSendRead(false);
                shareChatMessage.setIsEncrypt(0);
                shareChatMessage.setGroup(event.isGroupMsg());
                // The display name prefers the friend's remark name and falls back to the nickname
                // when the remark is empty. It fills the placeholder together with the login
                // nickname.
                String userName = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
                shareChatMessage.setObjectId(ModuleIM.getContext().getString(R.string.chat_history_place_holder, userName, mLoginNickName));
                shareChatMessage.setTimeSend(TimeUtil.sk_time_current_time());
                // Removing the hyphens from a random UUID gives a 32-character packet id.
                String packetId = UUID.randomUUID().toString().replaceAll("-", "");
                shareChatMessage.setPacketId(packetId);
                if (!event.isGroupMsg()) {
                    // When this check fails for a one-to-one target, the merged record is only
                    // shown locally, and only if the target is the friend on this screen. It is
                    // not saved or sent here, and multi-select ends at once.
                    if (!ChatMessageHelper.checkMessageMergeInstantable(event.getToUserId(), shareChatMessage)) {
                        if (event.getToUserId().equals(friend.getUserId())) {
                            mChatMessageList.add(shareChatMessage);
                            // 添加tip
                            ChatMessage tipChatMessage = ChatMessageDao.getInstance().getTipChatMessage(shareChatMessage.getPacketId());
                            if (tipChatMessage != null) {
                                mChatMessageList.add(tipChatMessage);
                            }
                            mChatView.updateContent(true);
                        }
                        // 取消消息的多选状态
                        mChatView.onMoreSelect(false, 0);
                        return;
                    } else {
                        Friend f = BaseHttpManager.getDBDao(FriendDao.class).getFriend(event.getToUserId());
                        // The read-destroy setting is copied from the stored target friend, so a
                        // merged forward follows that chat's burn-after-reading rule.
                        shareChatMessage.setIsReadDel(f.getIsReadDestroy());
                    }
                } else {
                    Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(event.getToUserId());
                    // 判断是否设置了群昵称
                    RoomMember mRoomMember = group == null ? null : RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(), mLoginUserId);// 获取自己的信息
                    if (mRoomMember != null && !TextUtils.isEmpty(mRoomMember.getCardName())) {
                        shareChatMessage.setFromUserName(mRoomMember.getCardName());
                    } else {
                        if (group != null && !TextUtils.isEmpty(group.getRoomMyNickName())) {
                            shareChatMessage.setFromUserName(group.getRoomMyNickName());
                        } else {
                            shareChatMessage.setFromUserName(mLoginNickName);
                        }
                    }
                }
                // 发送消息,然后单独保存到数据库中
                ChatMessageDao.getInstance().saveNewSingleChatMessage(event.getToUserId(), shareChatMessage);
                // The record is saved under the target first. It joins the list only when the
                // target is the friend on this screen, so forwarding elsewhere leaves this chat
                // unchanged.
                if (event.getToUserId().equals(friend.getUserId())) {// 为当前聊天对象
                    mChatMessageList.add(shareChatMessage);
                }

                if (event.isGroupMsg()) {
                    XMultiChatHelper.getInstance().sendMultiChatMessage(shareChatMessage);
                } else {
                    // 发送消息
                    XChatHelper.getInstance().sendChatMessage(shareChatMessage);
                }
            } else {
                // 逐条转发 ,发送消息,然后单独保存到数据库中
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i).isMoreSelected) {
                        // Each selected message is turned into a new outgoing message for the
                        // target. getMoreSelectSingleMessage builds it from the original and the
                        // event.
                        ChatMessage shareChatMessage = ChatMessageHelper.getMoreSelectSingleMessage(mChatMessageList.get(i), event);
                        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(mChatMessageList.get(i).getPacketId());
                        if (extra != null) {
                            mChatMessageList.get(i).setExtra(extra);
                        }
                        // 判断是否改变消息状态为对方回复后才能聊天
                        if (!event.isGroupMsg()) {
                            Friend f = BaseHttpManager.getDBDao(FriendDao.class).getFriend(event.getToUserId());
                            // When this check fails, the copy may be shown locally with its tip
                            // but is neither saved nor sent, and the loop moves on. When it
                            // passes, message type 11 is set unless the target's reply status is
                            // 2.
                            if (!ChatMessageHelper.checkMessageInstantable(shareChatMessage.getToUserId(), shareChatMessage)) {
                                if (event.getToUserId().equals(friend.getUserId()) && shareChatMessage != null) {
                                    mChatMessageList.add(shareChatMessage);
                                    // 添加tip
                                    ChatMessage tipChatMessage = ChatMessageDao.getInstance().getTipChatMessage(shareChatMessage.getPacketId());
                                    if (tipChatMessage != null) {
                                        mChatMessageList.add(tipChatMessage);
                                    }
                                }
                                continue;
                            } else {
                                if (f.getReplyStatus() != 2) {
                                    shareChatMessage.setMsgType(11);
                                }
                            }
                        }

                        // 添加到数据库
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(event.getToUserId(), shareChatMessage);

                        if (event.isGroupMsg()) {
                            // For a group target, EventGroupForwardMessage is posted before the
                            // send. It carries the group id and packet id.
                            EventBus.getDefault().post(new EventMessageObj.EventGroupForwardMessage(event.getToUserId(), shareChatMessage.getPacketId()));
                            XMultiChatHelper.getInstance().sendMultiChatMessage(shareChatMessage);
                        } else {
                            XChatHelper.getInstance().sendChatMessage(shareChatMessage);
                        }
                        if (event.getToUserId().equals(friend.getUserId()) && shareChatMessage != null) {
                            mChatMessageList.add(shareChatMessage);
                        }
                    }
                }
            }
            // 取消消息的多选状态
            mChatView.onMoreSelect(false, 0);
        }
    }

    // 处理红包阅后即焚
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventChatRedGet(EventMessageObj.EventChatRedGet event) {
        // Only the stored message is deleted, and only when burn-after-reading is on and the red
        // packet was taken in this chat with the current friend. The in-memory list is left as it
        // is.
        Friend friend = mChatView.getFriend();
        if (friend.getIsReadDestroy() == 1) {// 开启了阅后即焚
            if (event.getUserId().equals(friend.getUserId())) {// 从单聊中领取，才删除
                ChatMessageDao.getInstance().deleteSingleChatMessage(event.getPacketId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(ChatMessage message) {
        // Only messages addressed to the current friend are appended. The view refreshes just the
        // new last position; a list of 5 becomes 6, so position 5 is updated.
        if (message.getToUserId().equals(mChatView.getFriend().getUserId()) && message != null) {
            mChatMessageList.add(message);
            mChatView.updateContent(mChatMessageList.size() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateChatMessage(EventMessageObj.EventUpdateChatMessage event) {
        if (event == null) {
            return;
        }
        // The first entry with the same packet id is replaced by the event's object itself, not
        // patched field by field. Entry 0 is skipped.
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage chatMessage = mChatMessageList.get(i);
            // 更新对应消息内容
            if (TextUtils.equals(event.getChatMessage().getPacketId(), chatMessage.getPacketId())) {
                mChatMessageList.set(i, event.getChatMessage());
                mChatView.updateContent(false);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventChatReadFire(EventMessageObj.EventChatReadFire event) {
        // The friend is reloaded from storage and pushed to the view before deciding anything.
        if (event.getUserId().equals(mChatView.getFriend().getUserId())) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mChatView.getFriend().getUserId());
            mChatView.setFriend(friend);
            boolean shouldOpenScreenShotNotice = false;
            // The watcher starts only when the friend has screenshot notice on, the id is not
            // "10000", and reply status is neither 0 nor 1. This handler can only start the
            // watcher and never stops it.
            if (friend.getScreenShotNotice() != 0 && !friend.getUserId().equals("10000")) {
                if (friend.getReplyStatus() != 0 && friend.getReplyStatus() != 1) {
                    shouldOpenScreenShotNotice = true;
                }
            }

            if (shouldOpenScreenShotNotice) {
                shouldOpenScreenShotNoticeWactherOrNot(shouldOpenScreenShotNotice);
            }
        }
    }

    /**
     * One receiver covers every action below, and its onReceive dispatches them by action string.
     * The same instance is stored for unregistering.
     */
    public void registerXMPPReceiver(Context context) {
        mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_baseIsRead");
        intentFilter.addAction("com.evrinia.yueliao.module_baseTYPE_INPUT");
        intentFilter.addAction("com.evrinia.yueliao.module_baseMSG_BACK");
        intentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        intentFilter.addAction("com.evrinia.yueliao.module_basechat_message_delete");
        intentFilter.addAction("com.evrinia.yueliao.module_baseshow_more_select_menu");
        intentFilter.addAction("com.evrinia.yueliao.module_baseTYPE_DELALL");
        intentFilter.addAction("com.evrinia.yueliao.module_basechat_history_empty");
        intentFilter.addAction("com.evrinia.yueliao.module_baseQC_FINISH");
        intentFilter.addAction("com.evrinia.yueliao.module_baseCHANGE_CHAT_BACKGROUND");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_redpacket_update");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_redpacket_bind");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_update");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.cardcast.update_ui");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.MESSAGE_SEND_OVER");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.SWITCH_SCREENSHOT_NOICE");
        intentFilter.addAction("com.evrinia.yueliao.module_base.intent.action.msg_num_update");
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.finish_activity");
        // From Android 13 (API level 33) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // other apps' broadcasts of these actions are not delivered. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mRefreshBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        }
    }

    private void unRegisterXMPPReceiver(Context context) {
        // stop() calls this with the module context that start() registered on. The stored
        // receiver instance must be the registered one.
        context.unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @SuppressLint("CheckResult")
    private void onReceiveRedPacketState(final Context context, Intent intent) {
        final ChatMessage chatMessage = intent.getParcelableExtra("ChatMessage");
        PayManager.getInstance().checkRedPacketState(chatMessage)
                .doOnSubscribe(disposable -> {
                })
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (result.getData() != null) {
                            final RedpacketDetailBean data = result.getData();
                            // Posting EventRedReceivedStatus reaches this presenter's own
                            // subscriber, which updates the stored fileSize status and the
                            // matching list entry.
                            EventBus.getDefault().post(new EventMessageObj.EventRedReceivedStatus(chatMessage.getPacketId(), data.getStatus()));
                            // Status 0 opens the red-packet flow only when an Alipay account is
                            // bound. Without one, the identity authentication screen opens
                            // instead. Any other status goes straight to RedpacketRouter.
                            if (data.getStatus() == 0) {
                                AlipayUtils.getInstance().isBindAlipay(new AlipayUtils.BindAlipayResult() {
                                    @Override
                                    public void onBind(boolean isBind) {
                                        if (isBind) {
                                            RedpacketRouter.route(context, CoreManager.getSelf(context).getUserId(), chatMessage.getPacketId(), data);
                                        } else {
                                            IdentifyAuthenticationActivity.start(context, "", chatMessage, true, false);
                                        }
                                    }
                                });
                            } else {
                                RedpacketRouter.route(context, CoreManager.getSelf(context).getUserId(), chatMessage.getPacketId(), data);
                            }
                        }
                    } else {
                        // A failed result code shows the server message. A request error shows the
                        // generic network error toast.
                        Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    ToastUtil.showNetError(context);
                });
    }

    private void onReceiveRedPacketState(Intent intent) {
        String packetId = intent.getStringExtra("PacketId");
        // Every entry with the given packet id gets message state 1 and a refresh, since the scan
        // does not stop at the first match.
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage chatMessage = mChatMessageList.get(i);
            if (packetId.equals(chatMessage.getPacketId())) {
                chatMessage.setMessageState(1);
                // 刷新ui
                mChatView.updateContent(true);
            }
        }
    }

    // 清空聊天记录后只保留加密提示
    private void onReceiveHistoryClear(Context context) {
        // After clearing, the list holds exactly one type-0 encryption tip at index 0. This is the
        // header entry that the indexed scans elsewhere skip.
        mChatMessageList.clear();
        ChatMessage msg = new ChatMessage();
        msg.setType(0);
        msg.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        msg.setContent(context.getResources().getString(R.string.chat_encrypt_tips));
        msg.setMySend(false);
        mChatMessageList.add(msg);
        mChatView.updateContent(false);
    }

    private void onReceiveActivityFinish(Context context, Intent intent) {
        String toUserId = intent.getStringExtra("toUserId");
        // Objects.equals lets a missing toUserId simply fail to match. On a match, the main screen
        // is opened through ARouter before this screen finishes.
        if (Objects.equals(mChatView.getFriend().getUserId(), toUserId)) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/MainActivity")
                    .withFlags(268435456).navigation();
            mChatView.finishActivity();
        }
    }

    private void onReceiveMoreSelect(Intent intent) {
        if (intent.getStringExtra("toUserId").equals(mChatView.getFriend().getUserId())) {
            // 显示多选状态
            int mShowMessagePosition = intent.getIntExtra("CHAT_SHOW_MESSAGE_POSITION", 0);
            mChatView.moreSelected(true, mShowMessagePosition);
        }
    }

    private boolean onReceiveMessageDelete(Intent intent) {
        // A size of 1 means only the header entry remains, so there is nothing to delete. The
        // receiver ignores the boolean returned here.
        if (mChatMessageList == null || mChatMessageList.size() == 1) {
            return true;
        }
        int removePosition = intent.getIntExtra("CHAT_REMOVE_MESSAGE_POSITION", -1);
        // Only positions 1 to size-1 are accepted. The default -1, or any position outside that
        // range, does nothing.
        if (removePosition >= 1 && removePosition < mChatMessageList.size()) {
            ChatMessage message = mChatMessageList.get(removePosition);
            // The server delete is requested before the local delete and regardless of its
            // outcome.
            deleteMessage(message.getPacketId());
            if (ChatMessageDao.getInstance().deleteSingleChatMessage(message)) {// 成功
                // The session is touched only when the deleted entry is the last one shown. With 4
                // entries, position 3 updates the session's last message, while position 2 leaves
                // it.
                if (mChatMessageList.size() > 1 &&
                        mChatMessageList.size() - 1 == removePosition) {
                    // 获取该聊天最新的消息
                    ChatMessage newChatMessage = ChatMessageDao.getInstance().getLastChatMessage(mChatView.getFriend().getUserId());
                    if (newChatMessage != null) {
                        // 更新session表最后一条消息的packetId
                        BaseHttpManager.getDBDao(SessionDao.class)
                                .updateLastMessageId(mChatView.getFriend().getUserId(), newChatMessage.getPacketId());
                    } else {
                        // 没有消息了,清除session中的lastContent
                        BaseHttpManager.getDBDao(SessionDao.class)
                                .updateContent(0, mChatView.getFriend().getUserId(), "", "", 0L);
                    }
                }
                mChatMessageList.remove(removePosition);
                mChatView.updateContent(true);
                mChatView.showToastMsg(InternationalizationHelper.getString("JXAlert_DeleteOK"));
                return false;
            } else {
                // A failed local delete still counts as success when the message can no longer be
                // found in storage. The entry is then removed like a normal delete.
                if (ChatMessageDao.getInstance().getSingleMessage(message.getPacketId()) == null) {
                    mChatMessageList.remove(removePosition);
                    mChatView.updateContent(true);
                    mChatView.showToastMsg(InternationalizationHelper.getString("JXAlert_DeleteOK"));
                    return false;
                } else {
                    mChatView.showToastMsg("删除失败");
                    return false;
                }
            }
        }
        return false;
    }

    private void onReceiveNameChange() {
        // The friend is reloaded from storage so the view gets the renamed record rather than its
        // cached one.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mChatView.getFriend().getUserId());
        mChatView.changeChannelName(friend);
    }

    private boolean onReceiveMessageBack(Intent intent) {
        String id = intent.getStringExtra("packetId");
        // An empty packet id returns before any work. Otherwise the view is refreshed whether or
        // not a matching entry was found.
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        for (ChatMessage c : mChatMessageList) {
            if (id.equals(c.getPacketId())) {
                // A voice message that is playing right now is stopped before its entry changes.
                if (c.getType() == 3 && !TextUtils.isEmpty(VoicePlayer.instance().getVoiceMsgId()) &&
                        id.equals(VoicePlayer.instance().getVoiceMsgId())) {
                    VoicePlayer.instance().stop();
                }
                ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(id);
                // When storage no longer has the message, the entry becomes type 10 with a recall
                // notice built from the sender's name. Otherwise it takes the stored type and
                // content.
                if (chatMessage == null) {
                    c.setType(10);
                    c.setContent(c.getFromUserName() + "撤回了一条消息");
                } else {
                    c.setType(chatMessage.getType());
                    c.setContent(chatMessage.getContent());
                }
                break;
            }
        }
        mChatView.updateContent(true);
        return false;
    }

    private void onReceiveInput(Intent intent) {
        String from = intent.getStringExtra("fromId");
        // Only typing broadcasts from the friend on this screen count. Each one moves
        // lastInputTime forward, which delays the reset done by interval().
        if (mChatView.getFriend().getUserId().equals(from)) {
            mChatView.updateOnLineDescribe(InternationalizationHelper.getString("JX_Entering"));
            // 记录输入状态时间,方便判断当前是否是正在输入的状态
            lastInputTime.set(System.currentTimeMillis());
            // 开启线程 判断是否输入状态
            if (mDisposable == null) {
                interval();
            }
        }
    }

    private boolean onReceiveMessageRead(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras must be present. The session id decides whether this screen is concerned
        // before any scan starts.
        String sessionId = bundle.getString("sessionId");
        // 不是当前会话界面的消息,直接返回
        if (!TextUtils.equals(mChatView.getFriend().getUserId(), sessionId)) {
            return true;
        }
        String packetId = bundle.getString("packetId");
        boolean isReadChange = bundle.getBoolean("isReadChange");
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage c = mChatMessageList.get(i);
            // The first matching entry from index 1 is marked read. The view then refreshes and
            // the online state is set true. The return value is not used by the receiver.
            if (c.getPacketId().equals(packetId)) {
                c.setSendRead(true);
                // With isReadChange, the entry is reloaded from storage. A voice or video that is
                // playing and matches this message is stopped first.
                if (isReadChange) {
                    ChatMessage chatMessage = ChatMessageDao.getInstance().getSingleMessage(packetId);
                    if (chatMessage != null) {
                        if (c.getType() == 3) {
                            // 正在播放该语音时停止播放
                            if (!TextUtils.isEmpty(VoicePlayer.instance().getVoiceMsgId()) && packetId.equals(VoicePlayer.instance().getVoiceMsgId())) {
                                VoicePlayer.instance().stop();
                            }
                        } else if (c.getType() == 6) {
                            // 正在播放该视频时停止播放
                            if (!TextUtils.isEmpty(fm.jiecao.jcvideoplayer_lib.JCMediaManager.CURRENT_PLAYING_URL) && c.getContent().equals(fm.jiecao.jcvideoplayer_lib.JCMediaManager.CURRENT_PLAYING_URL)) {
                                JCVideoPlayer.releaseAllVideos();
                            }
                        }
                        c.setType(chatMessage.getType());
                        c.setContent(chatMessage.getContent());
                    }
                }
                mChatView.updateContent(false);
                mChatView.changeOnLineState(true);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    private void deleteMessage(String packetIds) {
        // The comma-separated ids are sent to the server. Both the result and any error are
        // ignored, so a failed server delete leaves no trace on screen.
        BaseHttpManager.deleteChatMessage(packetIds, "", "1", "1")
                .subscribe(result -> {
                }, throwable -> {
                });
    }

    /**
     * 检测此时是否在输入状态
     */
    private void interval() {
        // The timer ticks every second on an IO scheduler and is observed on the main thread, so
        // view calls in onNext run there. It keeps running until stop() disposes it.
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Storing the Disposable here is what stops onReceiveInput from starting a
                        // second timer.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long value) {
                        // 一段时间没有收到输入状态后,重置时间,还原在线状态
                        long currentTime = System.currentTimeMillis();
                        // 记录输入状态时的时间
                        long time = lastInputTime.get();
                        // For example, with input at 10,000 ms, a tick at 14,000 keeps the
                        // indicator, while a tick at 15,200 resets it and shows the online text.
                        if (currentTime - lastInputTime.get() >= INPUT_INTERVAL_TIME) {
                            // 停止输入状态
                            if (time != 0) {
                                lastInputTime.set(0);
                                mChatView.updateOnLineDescribe(InternationalizationHelper.getString("JX_OnLine"));
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void requstImageText(String url) {
        // The two-argument StringRequest issues a GET. The response body is only logged. An error
        // is logged and its message shown as a toast.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error.getMessage(), error);
                ToastUtil.showToast(mContext, error.getMessage());
            }
        });
        ModuleBase.getFastVolley().addDefaultRequest(null, request);
    }

    private void startScreenShotWatcher() {
        // 截屏监听
        if (screenShotListenManager == null) {
            // The manager and its listener are created only once. Each later call only restarts
            // listening on the same instance.
            screenShotListenManager = ScreenShotListenManager.newInstance(mContext);
            screenShotListenManager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            // 发送截屏通知消息
                            ChatMessage chatMessage = getScreenShotMsg();
                            XChatHelper.getInstance().sendChatMessage(chatMessage);
                            // 发送完消息之后本地显示为‘你’
                            chatMessage.setContent(mContext.getString(R.string.screenshot_notice_tips, "你"));
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getFriend().getUserId(), chatMessage);
                            // 刷新界面
                            mChatMessageList.add(chatMessage);
                            mChatView.onStartScreenShot();
                        }
                    }
            );
        }
        screenShotListenManager.startListen();
    }

    private ChatMessage getScreenShotMsg() {
        Friend friend = mChatView.getFriend();
        ChatMessage message = new ChatMessage();
        message.setToUserId(friend.getUserId());
        // The notice is marked as already read, and it copies the friend's read-destroy setting so
        // it follows that chat's burn-after-reading rule.
        message.setType(95);
        message.setContent(mContext.getString(R.string.screenshot_notice_tips, mLoginNickName));
        message.setFromUserName(mLoginNickName);
        message.setFromUserId(mLoginUserId);
        message.setSendRead(true);
        message.setIsReadDel(friend.getIsReadDestroy());
        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        return message;
    }

    private void doSayHello(String msg) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        message.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
        message.setToUserId(mChatView.getFriend().getUserId());
        message.setContent(msg);

        // The message is saved before it is sent. Its packet id is kept in mHelloMessageId so the
        // later send receipt can be matched in onSendHelloMessageSuccess.
        message.setType(1);
        // 设置消息类型为打招呼消息
        message.setMsgType(11);
        message.setMySend(true);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getFriend().getUserId(), message);

        // 发送消息
        XChatHelper.getInstance().sendChatMessage(message);
        mHelloMessageId = message.getPacketId();
        mChatMessageList.add(message);
        // Only the newly appended last position is refreshed, not the whole list.
        mChatView.updateContent(mChatMessageList.size() - 1);
    }

    public void shouldOpenScreenShotNoticeWactherOrNot(boolean open) {
        // Passing false only stops an existing listener. The manager and its listener are kept for
        // a later restart.
        if (open) {
            LogUtil.d("开启截屏监听");
            startScreenShotWatcher();
        } else {
            if (screenShotListenManager != null) {
                LogUtil.d("关闭截屏监听");
                screenShotListenManager.stopListen();
            }
        }
    }

    /**
     * 关注对方,根据接口返回的关系给对方发送一条打招呼的消息
     */
    @SuppressLint("CheckResult")
    public void doAddAttention() {
        // The friend object is captured when the call starts and changed in place in the callback,
        // so the view's friend sees the new status.
        Friend friend = mChatView.getFriend();
        BaseHttpManager.doAddAttention(friend.getUserId())
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        // A status of -1 that was not caused by the other side's blacklist no
                        // longer shows the blocked state once the follow succeeds.
                        if (friend.getStatus() == -1 && friend.getIsBeBlack() != 1) {
                            mChatView.showBlackState(false);
                        }
                        // Result types 1 and 3 set status 1 and disable voice. Types 2 and 4 set
                        // status 2, enable voice and refresh. A hello is sent only when reply
                        // status is not 2 and the server reports isFollowed as 0.
                        if (result.getData().getType() == 1 || result.getData().getType() == 3) {
                            if (friend.getReplyStatus() != 2 && friend.getIsBeBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                String nickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
                                doSayHello(nickName + "关注了你");
                            }
                            friend.setStatus(1);
                            mChatView.onUpdateVoiceSendAble(false);
                            FriendDao.getInstance().updateFriendStatus(friend.getUserId(), 1);
                        } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {
                            if (friend.getReplyStatus() != 2 && result.getData().getIsFollowed() == 0) {
                                String nickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
                                doSayHello(nickName + "关注了你，你们已经是好友，可以互发语音");
                            }
                            friend.setStatus(2);
                            mChatView.onUpdateVoiceSendAble(true);
                            FriendDao.getInstance().updateFriendStatus(friend.getUserId(), 2);
                            mChatView.onRefresh();
                        }
                        // The contacts refresh broadcast is sent after any successful result, even
                        // when the type matches neither branch.
                        mContext.sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
                    } else {
                        Toast.makeText(mContext, result.getResultMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Toast.makeText(mContext, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 打招呼消息发送成功后更新好友状态
     *
     * @param newFriend
     * @param packetId
     */
    public void onSendHelloMessageSuccess(NewFriendMessage newFriend, String packetId) {
        // Receipts for any other packet id are ignored. After a match, status 1 marks the
        // new-friend entry as 10 and notifies listeners. Status 2 promotes the entry, updates the
        // friend and session, marks it 22 and broadcasts a UI update. Other statuses do nothing.
        if (mHelloMessageId != null && mHelloMessageId.equals(packetId)) {
            Friend friend = mChatView.getFriend();
            if (friend.getStatus() == 1) {
                Toast.makeText(mContext, InternationalizationHelper.getString("JXAlert_SayHiOK"), Toast.LENGTH_SHORT).show();
                // 将该条新朋友消息的状态置为已打招呼
                NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(), 10);
                IMListenerManager.getInstance().notifyNewFriend(mLoginUserId, newFriend, true);
            } else if (friend.getStatus() == 2) {
                Toast.makeText(mContext, mContext.getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                // 更新通讯录好友的状态
                NewFriendDao.getInstance().ascensionNewFriend(newFriend, 2);
                // 更新本地好友的状态
                FriendUtil.addFriendExtraOperation(mLoginUserId, friend.getUserId());
                // 在新朋友通知列表中改变该好友的状态
                NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(), 22);
                // 更新消息列表中的session
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(0,
                        friend.getUserId(),
                        mContext.getString(R.string.be_friend_and_chat),
                        packetId,
                        TimeUtil.sk_time_current_time());
                IMListenerManager.getInstance().notifyNewFriend(mLoginUserId, newFriend, true);
                // 通知更新ui
                AppBroadcast.broadcastUpdateUi(mContext);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void loadOtherUserInfo(String userId) {
        BaseHttpManager.getOtherUserInfo(userId)
                .doOnSubscribe(disposable -> {
                })
                .subscribe(result -> {
                    // checkSuccess receives the context so it can react to a failed result itself.
                    // A null user in a successful result just stops.
                    if (Result.checkSuccess(mContext, result)) {
                        User u = result.getData();
                        if (u == null) {
                            return;
                        }
                        // The avatar is saved for every returned user. The friend table is skipped
                        // for userType 2. When the relationship changes, onRefresh runs twice:
                        // once inside the branch and once after it.
                        UserHeadImageDao.getInstance().saveUserAvatar(u.getUserId(), u.getHeadImgUrl(), u.gettHeadImgUrl());
                        // userType为2的用户不更新到好友表
                        if (u.getUserType() != 2) {
                            // 更新好友表
                            if (FriendUtil.updateFriendRelationship(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), u)) {
                                mChatView.onRefresh();
                            }
                        }
                        mChatView.onRefresh();
                    }
                }, throwable -> {
                    ToastUtil.showNetError(mContext);
                });
    }

    /**
     * The receiver is an inner class, so it reaches the presenter's view and list directly. The
     * boolean results of the handlers it calls are discarded.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.evrinia.yueliao.module_base.intent.action.msg_num_update":
                    // 最底部未读消息
                    mChatView.onShowUnReadView();
                    break;
                case "com.evrinia.yueliao.module_base.action.MESSAGE_SEND_OVER":
                    mChatView.updateContent(true);
                    break;
                case "com.evrinia.yueliao.module_baseIsRead":
                    onReceiveMessageRead(intent);
                    break;
                case "com.evrinia.yueliao.module_baseTYPE_INPUT":
                    onReceiveInput(intent);
                    break;
                case "com.evrinia.yueliao.module_baseMSG_BACK":
                    onReceiveMessageBack(intent);
                    break;
                case "com.evrinia.yueliao.module_baseNAME_CHANGE":
                    onReceiveNameChange();
                    break;
                case "com.evrinia.yueliao.module_basechat_message_delete":
                    onReceiveMessageDelete(intent);
                    break;
                case "com.evrinia.yueliao.module_baseshow_more_select_menu":
                    onReceiveMoreSelect(intent);
                    break;
                case "com.evrinia.yueliao.module_baseTYPE_DELALL":
                    onReceiveActivityFinish(context, intent);
                    break;
                case "com.evrinia.yueliao.module_basechat_history_empty":
                    onReceiveHistoryClear(context);
                    break;
                case "com.evrinia.yueliao.module_baseQC_FINISH":
                case "com.evrinia.yueliao.module_base.action.finish_activity":
                    mChatView.finishActivity();
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_ui_redpacket_update":
                    onReceiveRedPacketState(intent);
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_ui_redpacket_bind":
                    onReceiveRedPacketState(context, intent);
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_ui_update":
                    mChatView.onRefresh();
                    break;
                case "com.evrinia.yueliao.module_base.action.cardcast.update_ui":
                    mChatView.updateContent(false);
                    break;
                case "com.evrinia.yueliao.module_base.action.SWITCH_SCREENSHOT_NOICE":
                    // A missing extra reads as false, so the view is told to switch screenshot
                    // notice off.
                    boolean shouldOpen = intent.getBooleanExtra("com.evrinia.yueliao.module_base.SWITCH_SCREENSHOT_NOICE", false);
                    mChatView.onSwitchScreenShotNoice(shouldOpen);
                    break;
                default:
                    break;
            }
        }
    }

}

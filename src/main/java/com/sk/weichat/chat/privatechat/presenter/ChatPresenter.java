/*
 * Runs a one-to-one chat screen's logic behind a view that must also be a Context. start() loads
 * the logged-in user and the view's shared message list, then subscribes this object to EventBus
 * and registers a broadcast receiver; stop() undoes both and stops the typing and screenshot
 * watchers. Events and broadcasts arrive on the main thread. Most handlers match them against the
 * current friend or a packet id, change the shared list and the local message store, and then ask
 * the view to refresh. Some handlers also call the server through the SDK or send messages through
 * the message senders.
 */
package com.sk.weichat.chat.privatechat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatMessageEvent;
import com.sk.weichat.adapter.MessageDeleteRequestEvent;
import com.sk.weichat.adapter.ReadReceiptEvent;
import com.sk.weichat.adapter.SendStateChangedEvent;
import com.sk.weichat.adapter.VideoRecordedEvent;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.EventChatAllowSendMsg;
import com.sk.weichat.bean.EventChatReadFire;
import com.sk.weichat.bean.EventChatRedGet;
import com.sk.weichat.bean.EventGroupForwardMessage;
import com.sk.weichat.bean.EventShareMessage;
import com.sk.weichat.bean.EventTransfer;
import com.sk.weichat.bean.EventUploadCancel;
import com.sk.weichat.bean.EventUploadFileRate;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.MessageExtra;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.VideoFile;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.bean.redpacket.EventRedReceivedStatus;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.chat.privatechat.ChatSendPresenter;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.helper.FriendRelationHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.me.redpacket.RedPacketOpener;
import com.sk.weichat.ui.me.redpacket.SendRedPacketActivity1;
import com.sk.weichat.ui.me.wallet.IdentityAuthenticationActivity;
import com.sk.weichat.ui.me.wallet.auth.WalletAuthManager;
import com.sk.weichat.ui.message.ForwardMessageBuilder;
import com.sk.weichat.ui.message.ForwardSuccessEvent;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ScreenShotMonitor;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.chatHolder.MessageActionEvent;
import com.sk.weichat.xmpp2.message.GroupMessageSender;
import com.sk.weichat.xmpp2.message.MessageManager;
import com.sk.weichat.xmpp.XmppListenerManager;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.audio_x.AudioPlayManager;
import com.sk.weichat.video.CapturePhotoEvent;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.MessageExtraDao;
import com.sk.weichat.yuewansdk.db.dao.NewFriendDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.db.dao.UserHeadImageDao;
import com.sk.weichat.yuewansdk.db.dao.VideoFileDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import com.evrinia.handlerlib.WeakHandler;
import com.sk.thridsdk.api.http.base.result.ApiResponse;
import com.sk.thridsdk.api.http.base.result.ApiResponseChecker;
import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ChatPresenter implements ChatSendPresenter.Presenter {


    /**
     * Milliseconds that must pass after the friend's last typing broadcast before checkOnline
     * swaps the title from the typing text back to the online text.
     */
    private static final int ONLINE_CHECK_INTERVAL_MS = 5000;

    /**
     * The constructor casts this same object to Context, so every view passed in must also be a
     * Context; onRedPacketRequest further casts it to Activity.
     */
    private final ChatSendPresenter.ChatView view;

    private final Context context;
    /**
     * Created in registerRefreshReceiver and unregistered in stop(); stop() unregisters whichever
     * receiver this field holds last.
     */
    private RefreshBroadcastReceiver refreshReceiver;

    /**
     * Filled by start() through requireLoginUser, so handlers that build outgoing messages rely on
     * start() having run first.
     */
    private String myUserId;

    private String myNickName;


    /**
     * Created lazily by startScreenShotMonitor and reused afterwards; null until screenshot
     * notices are first turned on.
     */
    ScreenShotMonitor screenShotMonitor;

    /**
     * The same list object the view renders, taken from view.getChatMessages() in start(). Every
     * change made here is followed by a refresh or notify call so the view matches the list. Most
     * scans start at index 1, so the entry at index 0 is never matched.
     */
    private List<ChatMessage> messageList;


    /**
     * Packet id of the last text sent by sendTextMessage; onFriendAccepted ignores receipts for
     * any other packet.
     */
    private String lastSentPacketId;

    /**
     * 对方最后一次输入状态的时间
     */

    private AtomicLong lastActiveTime = new AtomicLong(0L);

    /**
     * Set in the observer's onSubscribe and never cleared, so onTypingInput starts the online
     * check at most once for each presenter; stop() disposes it.
     */
    private Disposable onlineDisposable;

    /**
     * 接受延时删除的文件的packetId
     */
    private HashSet<String> delayedPacketIds = new HashSet<>();

    /**
     * Context is the view itself, so toasts, activity starts and string lookups use the view's
     * context rather than the application one.
     */
    public ChatPresenter(ChatSendPresenter.ChatView view) {
        this.view = view;
        context = (Context) this.view;
    }

    /**
     * Loads the user id and nickname and binds messageList before registering. EventBus and the
     * receiver can deliver events straight away, and the handlers assume those fields are set.
     */
    @Override
    public void start() {
        myUserId = LoginUserHelper.requireLoginUser(MyApplication.getContext()).getUserId();
        myNickName = LoginUserHelper.getLoginUser(MyApplication.getContext()).getNickName();
        messageList = view.getChatMessages();
        // 注册
        EventBus.getDefault().register(this);
        registerRefreshReceiver(MyApplication.getContext());
    }

    /**
     * Disposes the typing watcher and stops screenshot listening before unregistering, so nothing
     * keeps updating the view after it goes away.
     */
    @Override
    public void stop() {
        // 停止监听在线状态
        if (onlineDisposable != null) {
            onlineDisposable.dispose();
        }

        // 停止监听截屏
        if (screenShotMonitor != null) {
            screenShotMonitor.stopListen();
        }

        EventBus.getDefault().unregister(this);
        unregisterRefreshReceiver(MyApplication.getContext());
    }


    /**
     * Updates upload progress on the matching message. For example, a rate of 100 sets the upload
     * flag to true, while 99 stores the progress and leaves it false. The scan stops at the first
     * match and refreshes without scrolling.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUploadFileRate(EventUploadFileRate rate) {
        for (int i = 1; i < messageList.size(); i++) {
            if (messageList.get(i).getPacketId().equals(rate.getPacketId())) {
                messageList.get(i).setUploadSchedule(rate.getRate());
                messageList.get(i).setUpload(rate.getRate() == 100);
                view.refreshMessages(false);
                break;
            }
        }
    }

    /**
     * Receives every String posted on EventBus but acts only on WalletAuthManager.WALLET_ACTION.
     * It opens the red-packet sender for the current friend with request code 13, so the result
     * returns to the hosting Activity.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRedPacketRequest(String requestTo) {
        if (WalletAuthManager.WALLET_ACTION.equals(requestTo)) {
            Intent intent = new Intent(context, SendRedPacketActivity1.class).putExtra("toUserId", view.getFriend().getUserId());
            ((Activity) context).startActivityForResult(intent, 13);
        }
    }

    /**
     * Drops the first message with the cancelled packet id from the list. It refreshes the view
     * before deleting the stored row.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUploadCancel(EventUploadCancel event) {
        for (int i = 1; i < messageList.size(); i++) {
            if (messageList.get(i).getPacketId().equals(event.getPacketId())) {
                messageList.remove(i);
                view.refreshMessages(false);
                ChatMessageDao.getInstance().deleteSingleChatMessage(event.getPacketId());
                break;
            }
        }
    }


    /**
     * 拍摄视频
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVideoRecorded(VideoRecordedEvent event) {
        // An empty path and a path with no file on disk both produce the same record_failed toast
        // and nothing is sent.
        String path = event.path;
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, R.string.record_failed);
            return;
        }

        File videoFileTemp = new File(path);
        if (!videoFileTemp.exists()) {
            ToastUtils.showToast(context, R.string.record_failed);
            return;
        }
        // Records the clip in the video file store, owned by the logged-in user, before the view
        // sends it, so the clip is listed even if sending fails.
        VideoFile videoFile = new VideoFile();
        videoFile.setCreateTime(TimeUtils.convertCreateTime(System.currentTimeMillis()));
        videoFile.setFileLength(event.length);
        videoFile.setFileSize(event.size);
        videoFile.setFilePath(event.path);
        videoFile.setOwnerId(LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
        VideoFileDao.getInstance().addVideoFile(videoFile);

        // 发送该视频
        this.view.sendVideo(videoFileTemp);
    }

    /**
     * Passes the new send state straight to the view with no filtering by friend.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSendStateChanged(SendStateChangedEvent event) {
        view.updateSendState(event.state);
    }

    /**
     * 监听接收新消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNewMessage(ChatMessageEvent event) {
        // Accepts the message only when its recipient is the current friend. Any stored tip for
        // the same packet id is appended right after it, then the view refreshes and scrolls.
        ChatMessage message = event.getChatMessage();
        if (message.getToUserId().equals(view.getFriend().getUserId())) {
            messageList.add(message);
            ChatMessage tip = ChatMessageDao.getInstance().getTipChatMessage(message.getPacketId());
            if (tip != null) {
                messageList.add(tip);
            }
            view.refreshMessages(true);
        }
    }


    /**
     * Writes the new status to the stored message first and then mirrors it into the in-memory
     * copy. The status is kept in the fileSize field, and only the first match is updated. The
     * same presenter receives this event from handleRedPacketDetail.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRedPacketReceived(EventRedReceivedStatus event) {
        ChatMessageDao.getInstance().updateChatRedPacketMessageRStatus(event.getMessgae_id(), event.getStatus());
        for (int i = 1; i < messageList.size(); i++) {
            ChatMessage message = messageList.get(i);
            if (event.getMessgae_id().equals(message.getPacketId())) {
                message.setFileSize(event.getStatus());
                view.refreshMessages(false);
                break;
            }
        }
    }

    /**
     * Hands the event's URL to sendGetRequest; the response is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageDeleteRequest(MessageDeleteRequestEvent event) {
        sendGetRequest(event.url);
    }

    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPhotoSelected(CapturePhotoEvent event) {
        // Sends the compressed photo when compression succeeds. If compression fails,
        // onCompressError sends the original file, so a photo is sent either way.
        YuewanSDK.compressPhoto(new File(event.path)).subscribe(item -> onCompressedPhoto(item), throwable -> onCompressError(event, throwable));
    }

    private void onCompressedPhoto(File file) throws Exception {
        this.view.sendImage(file);
    }

    private void onCompressError(CapturePhotoEvent event, Throwable throwable) throws Exception {
        this.view.sendImage(new File(event.path));
    }


    /**
     * Handling is posted through a WeakHandler on the view's context and runs 50 ms later instead
     * of inside the event callback.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTransfer(EventTransfer event) {
        new WeakHandler(context).postDelayed(() -> handleTransfer(event), 50L);
    }

    /**
     * Type 29 messages are appended and sent as they are. Any other type matches existing entries
     * by packet id without stopping at the first match. A type 10001 event sends a clone(false) of
     * the matched entry as a new message. Any other type sets the matched entry's fileSize to 2
     * and updates its stored receipt status.
     */
    private void handleTransfer(EventTransfer event) {
        if (event.getChatMessage().getType() == 29) {
            messageList.add(event.getChatMessage());
            view.refreshMessages(true);
            view.sendChatMessage(event.getChatMessage());
        } else {
            for (int i = 1; i < messageList.size(); i++) {
                if (TextUtils.equals(messageList.get(i).getPacketId(), event.getChatMessage().getPacketId())) {
                    if (event.getChatMessage().getType() == 10001) {
                        ChatMessage newMessage = messageList.get(i).clone(false);
                        messageList.add(newMessage);
                        view.refreshMessages(true);
                        view.sendChatMessage(newMessage);
                    } else {
                        messageList.get(i).setFileSize(2);
                        ChatMessageDao.getInstance().updateChatMessageReceiptStatus(event.getChatMessage().getPacketId());
                        view.refreshMessages(false);
                    }
                }
            }
        }
    }

    /**
     * 接受延时删除视频的通知
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageFileDeleted(fm.jiecao.jcvideoplayer_lib.g event) {
        // Returns early when no id is waiting for a delayed delete or the list is empty. Otherwise
        // it acts on the first message whose file path equals the event's value and whose packet
        // id is still pending.
        LogUtils.info("chat_event", "helloEventBus  MessageEvent: " + event.a);
        if (delayedPacketIds == null || delayedPacketIds.isEmpty()) {
            return;
        }
        if (messageList == null || messageList.size() == 0) {
            return;
        }

        for (ChatMessage next : messageList) {
            if (!next.getFilePath().equals(event.a)) {
                continue;
            }
            if (!delayedPacketIds.contains(next.getPacketId())) {
                continue;
            }

            // The id is removed from the pending set and from the view whatever the store delete
            // returns; the result is only logged.
            String needDeletePacketId = next.getPacketId();
            // 删除数据库并同步界面
            if (ChatMessageDao.getInstance().deleteSingleChatMessage(needDeletePacketId)) {
                LogUtils.info("chat_event", "删除成功 ");
            } else {
                LogUtils.info("chat_event", "删除失败 " + needDeletePacketId);
            }
            delayedPacketIds.remove(needDeletePacketId);
            view.removeMessage(needDeletePacketId);
            break;
        }
    }

    /**
     * 处理消息的立即删除或延时删除
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageAction(MessageActionEvent event) {
        // "delete" removes the message at once and also clears any pending delay for it. "delay"
        // only records the id for onMessageFileDeleted. Any other action is ignored.
        LogUtils.info("chat_event", "helloEventBus: " + event.action + " ,  " + event.packetId);
        if ("delete".equals(event.action)) {
            delayedPacketIds.remove(event.packetId);
            ChatMessageDao.getInstance().deleteSingleChatMessage(event.packetId);
            view.removeMessage(event.packetId);
        } else if ("delay".equals(event.action)) {
            delayedPacketIds.add(event.packetId);
        }

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onShareMessage(EventShareMessage message) {
        // Appends a shared message only when it was shared to the current friend, and refreshes
        // without scrolling.
        if (message != null && message.chatMessage != null && message.toUserID.equals(view.getFriend().getUserId())) {
            messageList.add(message.chatMessage);
            view.refreshMessages(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReadStateChanged(ReadReceiptEvent event) {
        // Compares the read message's sender with the logged-in user: state 0 when the user sent
        // it, 1 otherwise.
        if (TextUtils.equals(LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId(), event.chatMessage.getFromUserId())) {
            view.updateReadState(0);
        } else {
            view.updateReadState(1);
        }
    }

    /*
     * 监听我们是否能发送消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAllowSendChanged(EventChatAllowSendMsg msg) {
        // Reloads the friend from the store, hands it to the view, and re-evaluates both banners.
        // Status -1 or being blacked shows the not-friend tip. The request bar shows when the view
        // allows it and the status is neither 5 nor 2; for example, status 1 shows it.
        if (msg.getUserId().equals(view.getFriend().getUserId())) {
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(view.getFriend().getUserId());
            view.setFriend(friend);
            if (friend.getStatus() == -1
                    || friend.getIsBeBlack() == 1) {
                view.showNotFriendTips(true);
            } else {
                view.showNotFriendTips(false);
            }

            // 好友请求
            if (view.isRequestBarAllowed() && friend.getStatus() != 5
                    && friend.getStatus() != 2) {
                view.showRequestBar(true);
            } else {
                view.showRequestBar(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMoreSelectedAction(ForwardSuccessEvent event) {
        // Reads the friend once; the merge and forward branches below use its id to decide whether
        // new records also go into this screen's list.
        Friend friend = view.getFriend();
        List<ChatMessage> list = new ArrayList<>();
        // The two collection/email sentinel ids only leave multi-select mode.
        if ("MoreSelectedCollection".equals(event.getToUserId()) || "MoreSelectedEmail".equals(event.getToUserId())) {
            view.setMoreSelected(false, 0);
            return;
        } else if ("MoreSelectedDelete".equals(event.getToUserId())) {
            // Deletes every selected message from the store, logging each outcome, and gathers the
            // messages so they can go to the server and be dropped from the list together.
            for (int i = 1; i < messageList.size(); i++) {
                if (messageList.get(i).isMoreSelected) {
                    if (ChatMessageDao.getInstance().deleteSingleChatMessage(messageList.get(i))) {
                        LogUtils.info("more_selected", "删除成功");
                    } else {
                        LogUtils.info("more_selected", "删除失败");
                    }
                    list.add(messageList.get(i));
                }
            }
            // 将要通过接口删除的多条消息的Id
            String multiPacketIdsStr = "";
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    multiPacketIdsStr = multiPacketIdsStr + list.get(i).getPacketId();
                } else {
                    multiPacketIdsStr = multiPacketIdsStr + list.get(i).getPacketId() + ",";
                }
            }
            // 调用服务器删除的接口
            deleteMessageOnServer(multiPacketIdsStr);
            // The list is cleared only after the server call has been issued. No refresh call
            // follows in this branch.
            messageList.removeAll(list);
        } else {
            if (event.isMerge()) { // 合并转发
                // Each selected message gets its stored extra attached before it is turned into a
                // forward entry. The entries are serialised as one JSON array and become the
                // content of a single type 85 record.
                List<Object> contentList = new ArrayList<>();
                for (int i = 1; i < messageList.size(); i++) {
                    if (messageList.get(i).isMoreSelected) {
                        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(messageList.get(i).getPacketId());
                        if (extra != null) {
                            messageList.get(i).setExtra(extra);
                        }
                        contentList.add(ForwardMessageBuilder.build(MyApplication.getContext(), messageList.get(i)));
                    }
                }
                String arrayContent = JSON.toJSONString(contentList);
                ChatMessage record = new ChatMessage();
                record.setType(85);
                record.setFromUserId(myUserId);
                record.setFromUserName(myNickName);
                record.setToUserId(event.getToUserId());
                record.setContent(arrayContent);
                record.setMySend(true);
                record.setReSendCount(0);
                record.setSendRead(false);
                record.setIsEncrypt(0);
                record.setGroup(event.isGroup());

                // A remark name takes priority over the nickname in the placeholder text stored as
                // the object id.
                String nickName = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();

                record.setObjectId(MyApplication.getContext().getString(R.string.chat_history_place_holder, nickName, myNickName));
                record.setTimeSend(TimeUtils.getCurrentTime());
                // A random UUID with its four dashes removed gives a 32-character packet id.
                record.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

                if (!event.isGroup()) {
                    // 单聊：检查能否发送给对方
                    if (!ChatMessageBuilder.canForwardMerge(event.getToUserId(), record)) {
                        if (event.getToUserId().equals(friend.getUserId())) {
                            messageList.add(record);
                            ChatMessage tip = ChatMessageDao.getInstance().getTipChatMessage(record.getPacketId());
                            if (tip != null) {
                                messageList.add(tip);
                            }
                            view.refreshMessages(true);
                        }
                        view.setMoreSelected(false, 0);
                        return;
                    } else {
                        Friend friend1 = YuewanSDK.getDBDao(FriendDao.class).getFriend(event.getToUserId());
                        // The record carries the read-destroy setting of the target friend, not of
                        // the friend this screen shows.
                        record.setIsReadDel(friend1.getIsReadDestroy());
                    }
                } else {
                    Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(event.getToUserId());
                    RoomMember roomMember;
                    // In a group, the sender name falls back from the group card name to the
                    // nickname set for the room, and then to the user's own nickname.
                    roomMember = group == null ? null : RoomMemberDao.getInstance().getSingleRoomMember(group.getRoomId(),
                            myUserId);
                    if (roomMember != null && !TextUtils.isEmpty(roomMember.getCardName())) {
                        record.setFromUserName(roomMember.getCardName());
                    } else if (group != null && !TextUtils.isEmpty(group.getRoomMyNickName())) {
                        // 没有群名片时使用群昵称
                        record.setFromUserName(group.getRoomMyNickName());
                    } else {
                        record.setFromUserName(myNickName);
                    }

                }
                // The record is saved before sending. It joins this screen's list only when the
                // target is the friend being viewed.
                ChatMessageDao.getInstance().saveNewSingleChatMessage(event.getToUserId(), record);

                if (event.getToUserId().equals(friend.getUserId())) {
                    messageList.add(record);
                }
                if (event.isGroup()) {
                    GroupMessageSender.getInstance().sendMessage(record);
                } else {
                    MessageManager.getInstance().sendMessage(record);
                }
            } else {
                // Forwards each selected message as its own message. The stored extra is attached
                // to the source entry after the forward copy has been built.
                for (int i = 1; i < messageList.size(); i++) {
                    if (messageList.get(i).isMoreSelected) {
                        // 逐条转发
                        ChatMessage chatMessage = ChatMessageBuilder.buildForwardMessage(messageList.get(i), event);

                        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(messageList.get(i).getPacketId());
                        if (extra != null) {
                            messageList.get(i).setExtra(extra);
                        }
                        if (!event.isGroup()) {
                            Friend friend1 = YuewanSDK.getDBDao(FriendDao.class).getFriend(event.getToUserId());
                            // A message that cannot be forwarded is only shown locally, with its
                            // tip, when the target is the current friend, and is then skipped
                            // without saving or sending.
                            if (!ChatMessageBuilder.canForward(chatMessage.getToUserId(), chatMessage)) {
                                if (event.getToUserId().equals(friend.getUserId()) && chatMessage != null) {
                                    messageList.add(chatMessage);
                                    ChatMessage tip = ChatMessageDao.getInstance().getTipChatMessage(chatMessage.getPacketId());
                                    if (tip != null) {
                                        messageList.add(tip);
                                    }
                                }
                                continue;
                            }
                            chatMessage.setIsReadDel(friend1.getIsReadDestroy());
                            // Any reply status other than 2 marks the forwarded copy with msgType
                            // 11, the same value sendTextMessage uses.
                            if (friend1.getReplyStatus() != 2) {
                                chatMessage.setMsgType(11);
                            }
                        }

                        ChatMessageDao.getInstance().saveNewSingleChatMessage(event.getToUserId(), chatMessage);
                        if (event.isGroup()) {
                            // Group forwards post EventGroupForwardMessage before the message is
                            // handed to the group sender.
                            EventBus.getDefault().post(new EventGroupForwardMessage(event.getToUserId(),
                                    chatMessage.getPacketId()));
                            GroupMessageSender.getInstance().sendMessage(chatMessage);
                        } else {
                            MessageManager.getInstance().sendMessage(chatMessage);
                        }
                        if (event.getToUserId().equals(friend.getUserId()) && chatMessage != null) {
                            messageList.add(chatMessage);
                        }
                    }
                }
            }
        }
        // Reached after deletion and after every forward that did not return early; the early
        // returns leave multi-select mode themselves.
        view.setMoreSelected(false, 0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRedGet(EventChatRedGet event) {
        // When the current friend has read-destroy set to 1 and the event is about them, the
        // message row is deleted from the store only. The in-memory list is left unchanged.
        Friend friend = view.getFriend();
        if (friend.getIsReadDestroy() == 1 && event.getUserId().equals(friend.getUserId())) {
            String packetId = event.getPacketId();
            ChatMessageDao.getInstance().deleteSingleChatMessage(packetId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onChatMessage(ChatMessage message) {
        // Accepts messages in either direction with the current friend and notifies only the new
        // last position instead of refreshing everything.
        Friend friend = view.getFriend();
        if (message.getFromUserId().equals(friend.getUserId()) || message
                .getToUserId().equals(friend.getUserId())) {
            messageList.add(message);
            view.notifyItemAdded(messageList.size() - 1);
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReadFire(EventChatReadFire event) {
        // Reloads the friend and turns screenshot notices on only when the friend's notice flag is
        // set, their id is not "10000", and their reply status is neither 0 nor 1. This handler
        // never turns notices off.
        if (event.getUserId().equals(view.getFriend().getUserId())) {
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(view.getFriend().getUserId());
            view.setFriend(friend);
            boolean screenShotNotice = friend.getScreenShotNotice() != 0 && !friend.getUserId()
                    .equals("10000")
                    && friend.getReplyStatus() != 0 && friend.getReplyStatus() != 1;
            if (screenShotNotice) {
                setScreenShotNotice(screenShotNotice);
            }
        }
    }

    /**
     * Registers one receiver for every action that RefreshBroadcastReceiver.onReceive handles.
     * start() passes the application context, which is also the context handed back to onReceive.
     */
    public void registerRefreshReceiver(Context context) {
        refreshReceiver = new RefreshBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliaoIsRead");
        intentFilter.addAction("com.evrinia.yueliaoTYPE_INPUT");
        intentFilter.addAction("com.evrinia.yueliaoMSG_BACK");
        intentFilter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        intentFilter.addAction("com.evrinia.yueliaochat_message_delete");
        intentFilter.addAction("com.evrinia.yueliaoshow_more_select_menu");
        intentFilter.addAction("com.evrinia.yueliaoTYPE_DELALL");
        intentFilter.addAction("com.evrinia.yueliaochat_history_empty");
        intentFilter.addAction("com.evrinia.yueliaoQC_FINISH");
        intentFilter.addAction("com.evrinia.yueliaoCHANGE_CHAT_BACKGROUND");
        intentFilter.addAction("com.evrinia.yueliao.action.msg_ui_redpacket_update");
        intentFilter.addAction("com.evrinia.yueliao.action.msg_ui_redpacket_bind");
        intentFilter.addAction("com.evrinia.yueliao.action.msg_ui_update");
        intentFilter.addAction("com.evrinia.yueliao.action.cardcast.update_ui");
        intentFilter.addAction("com.evrinia.yueliao.action.MESSAGE_SEND_OVER");
        intentFilter.addAction("com.evrinia.yueliao.action.SWITCH_SCREENSHOT_NOICE");
        intentFilter.addAction("com.evrinia.yueliao.intent.action.msg_num_update");

        context.registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Unregisters with whatever context it is given; stop() passes the same application context
     * used for registration.
     */
    private void unregisterRefreshReceiver(Context context) {
        context.unregisterReceiver(refreshReceiver);
    }

    /**
     * 绑定
     */
    @SuppressLint("CheckResult")
    private void onRedPacketBind(Context context, Intent intent) {
        // The red-packet message travels as a Parcelable extra. Its state is checked on the
        // server, and the result goes to handleRedPacketDetail, while errors go to
        // onRedPacketError.
        ChatMessage message = intent.getParcelableExtra("ChatMessage");
        YuewanSDK.checkRedPacketState(message)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(item -> handleRedPacketDetail(message, context, item), throwable -> onRedPacketError(throwable));
    }

    /**
     * 处理红包详情
     */
    private void handleRedPacketDetail(ChatMessage message, Context context, ApiResponse<RedpacketDetailBean> response) throws Exception {
        // On result code 1 with data, posts the status so onRedPacketReceived updates the store
        // and the list. Status 0 first requires wallet authorisation: success opens the packet,
        // failure starts identity authentication. Any other status opens the packet directly.
        // Result code 1 with no data does nothing, and any other code shows the server message.
        if (response.getResultCode() == 1) {
            if (response.getData() != null) {
                RedpacketDetailBean data = response.getData();
                EventBus.getDefault().post(new EventRedReceivedStatus(message.getPacketId(), data
                        .getStatus()));
                if (data.getStatus() == 0) {
                    WalletAuthManager.getInstance().checkAuth(new WalletAuthManager.AuthCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                RedPacketOpener.open(context,
                                        LoginUserHelper.requireLoginUser(context).getUserId(),
                                        message.getPacketId(), data);
                            } else {
                                IdentityAuthenticationActivity.start(context, "", message, true, false);
                            }
                        }
                    });
                } else {
                    RedPacketOpener.open(context, LoginUserHelper.requireLoginUser(context).getUserId(),
                            message.getPacketId(), data);
                }
            }
        } else {
            Toast.makeText(context, response.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绘制为已领取
     */
    private void onRedPacketUpdate(Intent intent) {
        // Marks every message with the given packet id as state 1 without stopping at the first
        // match, refreshing and scrolling for each one.
        String packetId = intent.getStringExtra("PacketId");
        for (int i = 1; i < messageList.size(); i++) {
            ChatMessage message = messageList.get(i);
            if (packetId.equals(message.getPacketId())) {
                message.setMessageState(1);
                view.refreshMessages(true);
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void onHistoryEmpty(Context context) {
        // Replaces the whole list with one non-self type 0 entry holding the encryption tip. The
        // list then has one entry, which onMessageDelete treats as nothing to delete.
        messageList.clear();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(0);
        chatMessage.setFromUserId(LoginUserHelper.getLoginUser(MyApplication.getContext())
                .getUserId());
        chatMessage.setContent(context.getResources()
                .getString(R.string.chat_encrypt_tips));
        chatMessage.setMySend(false);
        messageList.add(chatMessage);
        view.refreshMessages(false);
    }

    /**
     * 当前会话的聊天记录被全部删除时返回主界面
     */
    private void onDeleteAll(Context context, Intent intent) {
        // Leaves the chat only when all records of the friend being shown were deleted.
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context here is not an Activity.
        String toUserId = intent.getStringExtra("toUserId");
        if (Objects.equals(view.getFriend().getUserId(), toUserId)) {
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
            view.finishChat();
            return;
        }
    }

    /**
     * 显示菜单
     */
    private void onShowMoreSelectMenu(Intent intent) {
        // Reads the "toUserId" extra as the sender id and opens the menu at the given position,
        // defaulting to 0, only for the current friend.
        String fromUserId = intent.getStringExtra("toUserId");
        if (fromUserId.equals(view.getFriend().getUserId())) {
            int position = intent.getIntExtra("CHAT_SHOW_MESSAGE_POSITION", 0);
            view.showMoreSelectMenu(true, position);
        }
    }

    /**
     * 删除消息，并更新消息界面
     */
    private boolean onMessageDelete(Intent intent) {
        // A one-entry list counts as empty. Positions outside 1 to size-1 are rejected; the
        // receiver ignores the return value.
        if (messageList == null || messageList.size() == 1) {
            return true;
        }

        int position = intent.getIntExtra("CHAT_REMOVE_MESSAGE_POSITION", -1);
        if (position < 1 || position >= messageList.size()) {
            return false;
        }

        ChatMessage chatMessage = messageList.get(position);
        // 调用服务器删除的接口
        deleteMessageOnServer(chatMessage.getPacketId());
        if (ChatMessageDao.getInstance().deleteSingleChatMessage(chatMessage)) {
            // Deleting the last entry moves the session's last-message pointer. For example, with
            // five entries and position 4, the stored message now latest for this friend becomes
            // the session's last message. If no message is left, the session content is reset to
            // empty with time 0.
            if (messageList.size() > 1 && messageList.size() - 1 == position) {
                ChatMessage chatMessage1 = ChatMessageDao.getInstance().getLastChatMessage(
                        view.getFriend().getUserId());
                if (chatMessage1 != null) {
                    YuewanSDK.getDBDao(SessionDao.class).updateLastMessageId(view.getFriend()
                            .getUserId(), chatMessage1.getPacketId());
                } else {
                    YuewanSDK.getDBDao(SessionDao.class).updateContent(0, view.getFriend()
                            .getUserId(), "", "", (long) 0);
                }
            }
            messageList.remove(position);
            view.refreshMessages(true);
            view.showToast(InternationalizationHelper.getString("JXAlert_DeleteOK"));
        } else {
            // If the store delete failed but the row is no longer in the store, the entry is still
            // removed from the list and reported as deleted; only a row that still exists gives
            // the failure toast.
            ChatMessage message = ChatMessageDao.getInstance().getSingleMessage(chatMessage
                    .getPacketId());
            if (message == null) {
                // 数据库没有这条消息
                messageList.remove(position);
                view.refreshMessages(true);
                view.showToast(InternationalizationHelper.getString("JXAlert_DeleteOK"));
            } else {
                view.showToast("删除失败");
            }
        }
        return false;
    }

    private void refreshFriend() {
        // Reloads the friend by the current id so that a name change broadcast shows up in the
        // view.
        Friend f = YuewanSDK.getDBDao(FriendDao.class).getFriend(view.getFriend().getUserId());
        view.updateFriend(f);
    }

    /**
     * 消息撤回广播
     */
    private boolean onMessageRevoke(Intent intent) {
        // An empty packet id is ignored. Otherwise the first matching message is rewritten in
        // place and the view refreshes whether or not a match was found.
        String messageId = intent.getStringExtra("packetId");
        if (TextUtils.isEmpty(messageId)) {
            return true;
        }
        for (ChatMessage chatMessage : messageList) {
            if (messageId.equals(chatMessage.getPacketId())) {

                // 停止语音播放
                if (chatMessage.getType() == 3 && !TextUtils.isEmpty(AudioPlayManager.getInstance()
                        .getPlayingId()) && messageId.equals(AudioPlayManager.getInstance().getPlayingId())) {
                    AudioPlayManager.getInstance().stop();
                }

                // Uses the stored copy's type and content when the row exists. Without it, the
                // entry becomes type 10 with the sender's name and a revoke notice.
                ChatMessage temp = ChatMessageDao.getInstance().getSingleMessage(messageId);
                if (temp == null) {
                    chatMessage.setType(10);
                    chatMessage.setContent(chatMessage.getFromUserName() + "撤回了一条消息");
                } else {
                    chatMessage.setType(temp.getType());
                    chatMessage.setContent(temp.getContent());
                }
                break;
            }
        }
        view.refreshMessages(true);
        return false;
    }

    private void onTypingInput(Intent intent) {
        // Typing from another conversation is ignored. For the current friend the title shows the
        // typing text and the time is stamped so checkOnline can expire it.
        String ChatWithUserId = intent.getStringExtra("fromId");
        if (view.getFriend().getUserId().equals(ChatWithUserId)) {
            view.setTitleStatus(InternationalizationHelper.getString("JX_Entering"));
            lastActiveTime.set(System.currentTimeMillis());
            if (onlineDisposable == null) {
                // 开始监听在线状态
                startOnlineCheck();
            }
        }
    }

    private boolean onReadReceipt(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts for another session are ignored. For the current one, the first entry with
        // the packet id is marked read and the method returns after refreshing.
        String sessionsId = bundle.getString("sessionId");
        if (!TextUtils.equals(view.getFriend().getUserId(), sessionsId)) {
            return true;
        }
        String packetId = bundle.getString("packetId");
        boolean isReadChange = bundle.getBoolean("isReadChange");
        for (int i = 1; i < messageList.size(); i++) {
            ChatMessage chatMessage = messageList.get(i);
            if (chatMessage.getPacketId().equals(packetId)) {
                chatMessage.setSendRead(true);
                // When the read changes the content, playback of that message is stopped first.
                // Voice is checked against the playing id, and type 6 takes a separate check
                // against the video player library. The stored type and content then replace the
                // in-memory ones.
                if (isReadChange) {
                    ChatMessage temp = ChatMessageDao.getInstance().getSingleMessage(packetId);
                    if (temp != null) {
                        if (chatMessage.getType() == 3) {
                            if (!TextUtils.isEmpty(AudioPlayManager.getInstance().getPlayingId())) {
                                if (packetId.equals(AudioPlayManager.getInstance().getPlayingId())) {
                                    AudioPlayManager.getInstance().stop();
                                }
                            }
                        } else if (chatMessage.getType() == 6) {
                            if (!TextUtils.isEmpty(fm.jiecao.jcvideoplayer_lib.b_2.g) && chatMessage.getContent().equals
                                    (fm.jiecao.jcvideoplayer_lib.b_2.g)) {
                                JCVideoPlayer.v();
                            }
                        }
                        chatMessage.setType(temp.getType());
                        chatMessage.setContent(temp.getContent());
                    }
                }
                view.refreshMessages(false);
                view.notifyMessageRead(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 调用服务器的接口来删除聊天记录
     *
     * @param packetIds 多条聊天消息的Id
     */
    @SuppressLint("CheckResult")
    private void deleteMessageOnServer(String packetIds) {
        // Sends the comma-joined packet ids with three fixed arguments. Both result handlers are
        // empty, so server failures are not surfaced.
        YuewanSDK.deleteChatMessage(packetIds, "", "1", "1").subscribe(new Consumer<ApiResponse<Void>>() {
            @Override
            public void accept(ApiResponse<Void> response) throws Exception {
                onDeleteSuccess(response);
            }
        }, throwable -> onDeleteError(throwable));
    }

    /**
     * Each value delivered to onNext runs checkOnline on the main thread. onSubscribe stores the
     * Disposable so stop() can end the watch, and the error and completion callbacks do nothing.
     */
    private void startOnlineCheck() {
        Observable.a(1L, TimeUnit.SECONDS).c(Schedulers.b()).a(AndroidSchedulers.mainThread
                ()).f(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                onlineDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                checkOnline(aLong);
            }

            @SuppressLint("CheckResult")
            private void checkOnline(@NonNull Long aLong) {
                // Expires the typing indicator once the wait has passed; a zero time means nothing
                // is pending. For example, with the last typing at 1000 and now 6000, the gap is
                // 5000, so the title returns to the online text and the time resets to 0 so later
                // ticks skip it.
                long now = System.currentTimeMillis();
                long lastTime = lastActiveTime.get();
                if (now - lastActiveTime.get() >= ONLINE_CHECK_INTERVAL_MS && lastTime != 0) {
                    lastActiveTime.set(0);
                    view.setTitleStatus(InternationalizationHelper.getString("JX_OnLine"));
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

    /**
     * 发起一条get请求
     *
     * @param url 接口URL
     */
    private void sendGetRequest(String url) {
        // A StringRequest built without a method argument is a GET in Volley. The response is only
        // logged, and errors are logged and shown as a toast.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.debug("TAG", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error("TAG", error.getMessage(), error);
                ToastUtils.showText(context, error.getMessage());
            }
        });
        MyApplication.getInstance().getRequestManager().addRequest(null, stringRequest);
    }

    /**
     * 聊天界面截屏监听
     */
    private void startScreenShotMonitor() {
        // Creates the monitor and its callback once and reuses them. Every call, including repeat
        // calls, restarts listening.
        if (screenShotMonitor == null) {
            screenShotMonitor = ScreenShotMonitor.newInstance(context);
            screenShotMonitor.setCallback(new ScreenShotMonitor.Callback() {
                @Override
                public void onScreenShot(String path) {
                    // The message is sent while its content still names the user by nickname. Only
                    // after that is the content replaced with the second-person text, and the
                    // message saved, appended and scrolled into view.
                    ChatMessage message = buildScreenShotMessage();
                    MessageManager.getInstance().sendMessage(message);
                    message.setContent(context.getString(R.string.screenshot_notice_tips, "你"));
                    ChatMessageDao.getInstance().saveNewSingleChatMessage(view.getFriend().getUserId(), message);
                    messageList.add(message);
                    view.refreshToBottom();
                }
            });
        }
        screenShotMonitor.startListen();
    }

    private ChatMessage buildScreenShotMessage() {
        // Builds a type 95 notice from the user to the current friend, already marked as read and
        // carrying the friend's read-destroy setting, with a 32-character dashless UUID as its
        // packet id.
        Friend friend = view.getFriend();
        ChatMessage message = new ChatMessage();
        message.setToUserId(friend.getUserId());
        message.setType(95);
        message.setContent(context.getString(R.string.screenshot_notice_tips, myNickName));
        message.setFromUserName(myNickName);
        message.setFromUserId(myUserId);
        message.setSendRead(true);
        message.setIsReadDel(friend.getIsReadDestroy());
        message.setTimeSend(TimeUtils.getCurrentTime());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        return message;
    }

    /**
     * 发送普通文本消息
     */
    private void sendTextMessage(String content) {
        // Builds a type 1 text with msgType 11 from the logged-in user to the current friend,
        // saves it, and sends it. Its packet id is kept in lastSentPacketId so onFriendAccepted
        // can recognise the receipt.
        ChatMessage message = new ChatMessage();
        message.setFromUserId(LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
        message.setFromUserName(LoginUserHelper.getLoginUser(MyApplication.getContext()).getNickName());
        message.setToUserId(view.getFriend().getUserId());
        message.setContent(content);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.getCurrentTime());

        ChatMessageDao.getInstance().saveNewSingleChatMessage(view.getFriend().getUserId(),
                message);
        MessageManager.getInstance().sendMessage(message);
        lastSentPacketId = message.getPacketId();
        messageList.add(message);
        view.notifyItemAdded(messageList.size() - 1);
    }

    /**
     * true starts or restarts the monitor; false only stops a monitor that already exists.
     */
    public void setScreenShotNotice(boolean screenShotNotice) {
        if (screenShotNotice) {
            LogUtils.debug("screen_shot", "开启截屏监听");
            startScreenShotMonitor();
        } else {
            if (screenShotMonitor != null) {
                LogUtils.debug("screen_shot", "关闭截屏监听");
                screenShotMonitor.stopListen();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void addAttention() {
        // The friend is captured when the request starts, so the result handler updates that
        // object even if the view's friend has changed since.
        Friend friend = view.getFriend();
        YuewanSDK.doAddAttention(friend.getUserId()).subscribe(new Consumer<ApiResponse<AddAttentionResult>>() {
            @Override
            public void accept(ApiResponse<AddAttentionResult> response) throws Exception {
                handleAddAttentionResult(friend, response);
            }
        }, throwable -> onAddAttentionError(throwable));
    }

    private void handleAddAttentionResult(Friend friend, ApiResponse<AddAttentionResult> response) throws Exception {
        // The not-friend tip is hidden before the status changes, and only when the old status was
        // -1 and the friend has not blacked the user.
        if (response.getResultCode() == 1 && response.getData() != null) {
            if (friend.getStatus() == -1 && friend.getIsBeBlack() != 1) {
                view.showNotFriendTips(false);
            }

            // Types 1 and 3 set status 1 and types 2 and 4 set status 2, both in memory and in the
            // store. A notice text is sent only when the reply status is not 2 and the response's
            // isFollowed is 0; the first case also requires that the friend has not blacked the
            // user.
            if (response.getData().getType() == 1 || response.getData().getType() == 3) {
                if (friend.getReplyStatus() != 2 && friend
                        .getIsBeBlack() != 1 && response.getData()
                        .getIsFollowed() == 0) {
                    sendTextMessage(LoginUserHelper.getLoginUser(MyApplication.getContext()).getNickName() +
                            "关注了你");
                }
                // 关注成功，设置为单向关注
                friend.setStatus(1);
                view.updateAttentionState(false);
                FriendDao.getInstance().updateFriendStatus(friend.getUserId(),
                        1);
            } else if (response.getData().getType() == 2 || response.getData()
                    .getType() == 4) {
                // 成为好友，设置为双向关注
                if (friend.getReplyStatus() != 2 &&
                        response.getData().getIsFollowed() == 0) {
                    sendTextMessage(LoginUserHelper.getLoginUser(MyApplication.getContext()).getNickName() +
                            "关注了你，你们已经是好友，可以互发语音");
                }
                friend.setStatus(2);
                view.updateAttentionState(true);

                FriendDao.getInstance().updateFriendStatus(friend.getUserId(),
                        2);
                view.refreshView();
            }
            // Sent after either success branch, and also when the response type matches neither
            // branch, so contact lists reload.
            context.sendBroadcast(new Intent("com.evrinia.yueliaocontacts_refresh"));
        } else {
            // Prefixing "" turns the server message into a string before the toast shows it.
            Toast.makeText(context, "" + response.getResultMsg(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void onAddAttentionError(Throwable throwable) throws Exception {
        Toast.makeText(context, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 收到本地发出消息的回执后，按好友状态更新新朋友记录
     */
    public void onFriendAccepted(NewFriendMessage message, String packetId) {
        // Acts only on the receipt for the text that sendTextMessage sent last. Status 1 marks the
        // new-friend record 10, and status 2 adds the friend, marks it 22 and broadcasts a friend
        // update; any other status does nothing.
        if (lastSentPacketId == null || !lastSentPacketId.equals(packetId)) {
            return;
        }

        Friend friend = view.getFriend();
        if (friend.getStatus() == 1) {
            Toast.makeText(context, InternationalizationHelper.getString("JXAlert_SayHiOK"),
                    Toast.LENGTH_SHORT).show();

            // 修改NewFriend数据库中的状态值
            NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(),
                    10);
            XmppListenerManager.getInstance().notifyNewFriend(myUserId, message, true);

        } else if (friend.getStatus() == 2) {
            Toast.makeText(context, context.getString(R.string.add_success), Toast.LENGTH_SHORT)
                    .show();
            NewFriendDao.getInstance().ascensionNewFriend(message, 2);

            FriendRelationHelper.addFriend(myUserId, friend.getUserId());

            NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(),
                    22);

            XmppListenerManager.getInstance().notifyNewFriend(myUserId, message, true);

            BroadcastHelper.broadcastFriendUpdate(context);
        }
    }

    @SuppressLint("CheckResult")
    public void loadUserInfo(final String userId) {
        YuewanSDK.getOtherUserInfo(userId).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(response -> handleUserInfo(response),
                throwable -> onUserInfoError(throwable));
    }

    private void handleUserInfo(ApiResponse response) throws Exception {
        // Stops when the response check fails or carries no user. Otherwise it saves the avatar
        // URLs and refreshes the view only if the user type is not 2 and the stored friend info
        // was actually updated.
        if (!ApiResponseChecker.checkSuccess(context, response)) {
            return;
        }

        User user = (User) response.getData();
        if (user == null) {
            return;
        }

        UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user
                .getHeadImgUrl(), user.gettHeadImgUrl());
        if (user.getUserType() != 2 && FriendRelationHelper.updateFriendInfo(LoginUserHelper
                .getLoginUser(MyApplication.getContext()).getUserId(), user)) {
            view.refreshView();
        }
    }

    private void onUserInfoError(Throwable throwable) throws Exception {
        ToastUtils.showNetworkError(context);
    }


    /**
     * Results of deleteMessageOnServer are ignored.
     */
    private static void onDeleteSuccess(ApiResponse response) throws Exception {
    }

    private static void onDeleteError(Throwable throwable) throws Exception {

    }

    /**
     * Static, so it uses the application context for the network error toast.
     */
    private static void onRedPacketError(Throwable throwable) throws Exception {
        ToastUtils.showNetworkError(MyApplication.getContext());
    }

    /**
     * An inner class, so each case calls straight into this presenter's handlers and shared list.
     * It handles the same action strings that registerRefreshReceiver adds to its filter.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.evrinia.yueliaoIsRead":
                    onReadReceipt(intent);
                    break;
                case "com.evrinia.yueliaoTYPE_INPUT":
                    onTypingInput(intent);

                    break;
                case "com.evrinia.yueliaoMSG_BACK":
                    onMessageRevoke(intent);
                    break;
                case "com.evrinia.yueliaoNAME_CHANGE":
                    refreshFriend();
                    break;
                case "com.evrinia.yueliaochat_message_delete":
                    onMessageDelete(intent);
                    break;
                case "com.evrinia.yueliaoshow_more_select_menu":
                    onShowMoreSelectMenu(intent);
                    break;
                case "com.evrinia.yueliaoTYPE_DELALL":
                    onDeleteAll(context, intent);
                    break;
                case "com.evrinia.yueliaochat_history_empty":
                    onHistoryEmpty(context);
                    break;
                case "com.evrinia.yueliaoQC_FINISH":
                    view.finishChat();
                    break;
                // Background changes are accepted but need no work here.
                case "com.evrinia.yueliaoCHANGE_CHAT_BACKGROUND":
                    break;
                case "com.evrinia.yueliao.action.msg_ui_redpacket_update":
                    onRedPacketUpdate(intent);
                    break;
                case "com.evrinia.yueliao.action.msg_ui_redpacket_bind":
                    onRedPacketBind(context, intent);
                    break;
                case "com.evrinia.yueliao.action.msg_ui_update":
                    view.refreshView();
                    break;
                case "com.evrinia.yueliao.action.cardcast.update_ui":
                    view.refreshMessages(false);
                    break;

                case "com.evrinia.yueliao.action.MESSAGE_SEND_OVER":
                    view.refreshMessages(true);
                    break;
                case "com.evrinia.yueliao.action.SWITCH_SCREENSHOT_NOICE":
                    // Passes the switch value to the view, defaulting to false when the extra is
                    // missing; the view decides whether to call setScreenShotNotice.
                    boolean screenShotNotice = intent.getBooleanExtra(
                            "com.evrinia.yueliao.SWITCH_SCREENSHOT_NOICE", false);
                    view.switchScreenShotNotice(screenShotNotice);
                    break;
                case "com.evrinia.yueliao.intent.action.msg_num_update":
                    view.updateUnreadCount();
                    break;
            }
        }
    }
}

/*
 * Turns actions from a one-to-one chat's input bar into outgoing chat messages and the screens
 * that feed them. Bottom-bar callbacks either open a picker under one of the public request codes,
 * or build a ChatMessage, append it to the list shared with the view and hand it to sendMessage.
 * sendMessage fills in the recipient, expiry, encryption flag, packet id and time, and saves the
 * message. It then uploads media through UploadEngine or UploadVideoHelper, or goes straight to
 * sendMsg, which may swap the media for a local tip before XChatHelper transmits it. The same
 * class also saves drafts, opens red packets, withdraws messages, jumps to replied messages and
 * refreshes the friend's online and relationship state. start must run before any send, because
 * the user id, nickname and message list stay null until then.
 */
package com.evrinia.yueliao.module_im.chat.singlechat.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.UploadingFile;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UploadingFileDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadCacheUtils;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadVideoHelper;
import com.evrinia.yueliao.module_base.base.util.file.FileDataUtil;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.media.MediaFileUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.map.MapPickerActivity;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayUtils;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.video.utils.VideoUtil;
import com.evrinia.yueliao.module_base.funtion.video.view.VideoRecorderActivity;
import com.evrinia.yueliao.module_im.IMHttpManager;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.call.VoiceSendChatViewActivity;
import com.evrinia.yueliao.module_im.chat.collect.SelectCollectionActivity;
import com.evrinia.yueliao.module_im.chat.file.AddMucFileActivity;
import com.evrinia.yueliao.module_im.chat.redpacket.MucRedPacketDetailsActivity;
import com.evrinia.yueliao.module_im.chat.redpacket.SendRedPacketActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatContract;
import com.evrinia.yueliao.module_im.chat.view.ChatBottomView;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.zhihu.matisse.MimeType;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The view given to the constructor is cast to Context once and to Activity wherever a screen is
 * launched, so the view implementation has to be an Activity for those calls to work.
 */
public class ChatBottomPresenter implements ChatContract.BottomPresenter, ChatBottomView.ChatBottomListener {
    /**
     * Request codes for the screens launched from the bottom bar. Results come back to the hosting
     * activity under these codes, so two screens sharing a value could not be told apart there.
     */
    public static final int REQUEST_CODE_CAPTURE_PHOTO = 1;// 拍照
    public static final int REQUEST_CODE_SELECT_VIDEO = 3;// 本地视频
    public static final int REQUEST_CODE_SEND_COLLECTION = 4;// 收藏的消息
    public static final int REQUEST_CODE_SELECT_Locate = 5;// 地理位置
    public static final int REQUEST_CODE_QUICK_SEND = 6;// 快速发送
    public static final int REQUEST_CODE_SELECT_FILE = 7;// 选择文件
    public static final int REQUEST_CODE_SEND_CARD = 8;// 发送名片
    public static final int REQUEST_CODE_SEND_RED = 13;// 发送红包

    /**
     * The chat view itself, cast in the constructor; every startActivityForResult call below casts
     * it again to Activity.
     */
    private final Context mContext;
    // 我的用户id和昵称
    private String mLoginUserId;
    /**
     * Both login fields stay null until start runs, so a message built before start would carry no
     * sender id or name.
     */
    private String mLoginNickName;
    private final ChatContract.ChatView mChatView;
    /**
     * Holds the list returned by the view in start. Sends append to it, a blacklist refusal
     * removes from it, clickReplay clears and refills it, and each change is followed by an
     * updateContent call on the view.
     */
    private List<ChatMessage> mChatMessages;
    // 阅读后删除标识
    private int isReadDel;
    /**
     * Used only to serialize a shared moment into objectId when a collection message of type 13 is
     * rebuilt.
     */
    private Gson gson = new Gson();
    /**
     * Shared callback for the upload calls in this class. Success passes the message to sendMsg
     * with no extra data, so the not-yet-replied rule still applies after the upload; failure
     * marks the matching list entry as failed.
     */
    private UploadEngine.ImFileUploadResponse mUploadResponse = new UploadEngine.ImFileUploadResponse() {
        @Override
        public void onSuccess(String toUserId, ChatMessage message) {
            sendMsg(message, null);
        }
        @Override
        public void onFailure(String toUserId, ChatMessage message) {
            for (int i = 1; i < mChatMessages.size(); i++) {
                ChatMessage chatMessage = mChatMessages.get(i);
                // Entries are matched by get_id, the local database id, rather than by object
                // identity, so the shown entry is updated even when the upload engine reports on
                // another instance of the same message.
                if (message.get_id() != chatMessage.get_id()) {
                    continue;
                }
                // State 2 is the same value sendMessage and isAllowSend write for a refused send.
                // It is also saved by packet id so it survives a reload, and clearing the upload
                // flag makes sendAgain upload the file again instead of sending it directly.
                chatMessage.setMessageState(2);
                chatMessage.setUpload(false);
                ChatMessageDao.getInstance().updateMessageSendState(message.getPacketId(), 2);
                //刷新界面
                mChatView.updateContent(false);
                break;
            }
        }
    };

    /**
     * Only keeps the view; user data and the message list are read later in start.
     */
    public ChatBottomPresenter(ChatContract.ChatView chatView) {
        mChatView = chatView;
        mContext = (Context) chatView;
    }

    @Override
    public void stop() {}

    /**
     * Affects only messages built after the call; messages already in the list keep the flag they
     * were given.
     */
    public void setReadDel(int isReadDel) {
        this.isReadDel=isReadDel;
    }

    @Override
    public void start() {
        // Reads the logged-in user through requireSelf and caches the id and nickname; if the
        // account changes, these fields stay stale until start is called again.
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mLoginNickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
        // The list reference is taken once; if the view later hands out a different list, this
        // presenter keeps working on the old one.
        mChatMessages = mChatView.getChatMessagesList();
    }


    @Override
    public void onBottomEditFocusChange(boolean hasFocus) {
    }

    @Override
    public void onBottomSendAt() {
    }

    @Override
    public void onBottomSendAtMessage(String nickName) {
        // An @ mention is sent as ordinary text, so it picks up the current reply target and the
        // red packet password check in sendText.
        onBottomSendText(nickName);
    }

    @Override
    public void onBottomSendText(String text) {
        // Whatever message the view is currently replying to is passed along; when it is non-null,
        // sendText turns the text into a type 94 reply.
        sendText(text, mChatView.getReplayMessage());
    }

    @Override
    public void onBottomSendGif(String body) {
        sendGif(body);
    }

    @Override
    public void onBottomSendCollection(String body) {
        sendCollection(body);
    }

    @Override
    public void onBottomSendVoice(String filePath, int time) {
        sendVoice(filePath, time);
    }

    @Override
    public void onBottomStopVoicePlay() {
        VoicePlayer.instance().stop();
    }

    @Override
    public void onBottomClickPhoto() {
        // Opens the media picker for all MIME types and resets the bottom panel right away,
        // without waiting for a pick.
        MatisseUtil.getInstance().takePhoto(((Activity) mContext), MimeType.ofAll());
        mChatView.onBottomReset();
    }

    @Override
    public void onBottomClickCamera() {
        // With the camera permission already granted, the recorder opens through toVideoActivity;
        // otherwise only a permission request with code 2 is made, and the recorder is not opened
        // on that path.
        if (PermissionUtil.checkSelfPermissions((Activity) mContext, Manifest.permission.CAMERA)) {
            toVideoActivity();
        } else {
            PermissionUtil.requestPermissions((Activity) mContext, 2, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onBottomClickFile() {
        Intent intent3 = new Intent(mContext, AddMucFileActivity.class);
        intent3.putExtra("AddMucFileActivity2_SELECT_FILES", true);
        ((Activity) mContext).startActivityForResult(intent3, REQUEST_CODE_SELECT_FILE);
    }

    @Override
    public void onBottomClickLocation() {
        // 打开地图选择位置
        Intent intent = new Intent(mContext, MapPickerActivity.class);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SELECT_Locate);
    }

    @Override
    public void onBottomClickCard() {
        // 打开通讯录选择名片
        Intent intent = new Intent(mContext, TabSelectContactsActivity.class);
        intent.putExtra("SendCard", true);
        intent.putExtra("isRoom", false);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SEND_CARD);
    }

    @Override
    public void onBottomClickRedpacket() {
        // Re-reads the friend from the local database and writes it back to the view before
        // checking, so the relation value comes from storage rather than from whatever the view
        // held. Only a getStatusFriend value of 3 passes; any other value shows the friends-only
        // toast and stops.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mChatView.getFriend().getUserId());
        mChatView.setFriend(friend);
        if (friend.getStatusFriend() != 3) {
            ToastUtil.showToast(mContext,"只有好友关系才能发红包");
            return;
        }
        // The binding result picks the next screen: a bound account opens the red packet sender
        // with the friend's id under REQUEST_CODE_SEND_RED, an unbound one opens identity
        // authentication instead.
        AlipayUtils.getInstance().isBindAlipay(new AlipayUtils.BindAlipayResult() {
            @Override
            public void onBind(boolean isBind) {
                if (isBind) {
                    Intent intent= new Intent(mContext, SendRedPacketActivity.class).putExtra("toUserId",mChatView.getFriend().getUserId());
                    ((Activity)mContext).startActivityForResult(intent,REQUEST_CODE_SEND_RED);
                } else {
                    IdentifyAuthenticationActivity.start(mContext, "", null, false, true);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBottomClickVoice() {
        Friend mFriend = mChatView.getFriend();
        // Three checks run before any network call: the friend's getStatus must be 2,
        // DeviceInfoUtil.phoneIsInUse must be false, and CallChatUtil.isVoiceOpen must be false.
        // Each failure shows its own toast and returns.
        if (mFriend.getStatus() != 2) {
            ToastUtil.showToast(mContext, R.string.tips_voice_call_message);
            return;
        }
        if (DeviceInfoUtil.phoneIsInUse(mContext)) {
            ToastUtil.showToast(mContext, R.string.tips_voice_phone_toast);
            return;
        }

        if (CallChatUtil.isVoiceOpen()) {
            ToastUtil.showToast(mContext, R.string.tips_voice_again_toast);
            return;
        }
        String toUserId = mFriend.getUserId();
        // The channel name joins both ids around the word to; for example, user 100 calling user
        // 200 gives 100to200. The same string is used for the token request and handed to the call
        // screen, so the two agree.
        String channelId = mLoginUserId + "to" + toUserId;
        IMHttpManager.getInstance().getAgoraToken(channelId)
                .subscribe(result -> {
                    // The call screen opens only on a success code with non-empty data, which is
                    // passed on as accessToken. A success code with empty data gets the same error
                    // toast as a failed code, and a thrown error shows the network toast.
                    if (result.getResultCode() == Result.CODE_SUCCESS){
                        if (!TextUtils.isEmpty(result.getData())) {
                            Intent intent = new Intent(mContext, VoiceSendChatViewActivity.class);
                            //频道号
                            intent.putExtra("channelId", channelId);
                            intent.putExtra("userId", toUserId);
                            //token
                            intent.putExtra("accessToken", result.getData());
                            mContext.startActivity(intent);
                        }else {
                            ToastUtil.showErrorData(mContext);
                        }
                    } else {
                        ToastUtil.showErrorData(mContext);
                    }
                }, e -> {
                    ToastUtil.showNetError(mContext);
                });
    }

    @Override
    public void onBottomClickCollection() {
        // The collection picker returns under REQUEST_CODE_SEND_COLLECTION; clickCollectionSend
        // turns a chosen entry into messages.
        Intent intent = new Intent(mContext, SelectCollectionActivity.class);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SEND_COLLECTION);
    }

    @Override
    public void onBottomClickShake() {
        clickShake();
    }

    // 取消回复
    @Override
    public void onBottomCancelReplay() {
        // With the reply target cleared, the next onBottomSendText sends plain type 1 text instead
        // of a type 94 reply.
        mChatView.setReplayMessage(null);
    }

    @Override
    public void onBottomInputState() {
        // Nothing is sent unless the user's own privacy setting isTyping equals 1.
        boolean isTyping = PrivacySettingUtil.getPrivacySettings(mContext).getIsTyping() == 1;
        if (!isTyping) {
            return;
        }
        // The input-state message of type 201 is handed straight to XChatHelper and skips
        // sendMessage, so it is not added to the list, not saved, and not subject to the
        // blacklist, friend or reply checks.
        ChatMessage message = new ChatMessage();
        message.setType(201);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setToUserId(mChatView.getFriend().getUserId());
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // It gets its own packet id here because it bypasses sendMessage, which is where other
        // outgoing messages receive theirs.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        XChatHelper.getInstance().sendChatMessage(message);
    }

    @Override
    public void onBottomClearWaitSend() {
        // The draft key is WAIT_SEND followed by the friend's id and then the user's own id, the
        // same key saveContent writes; for example, friend 200 and self 100 give WAIT_SEND200100.
        SPUtils.putString(mContext, "WAIT_SEND" + mChatView.getFriend().getUserId() + mLoginUserId, "");
    }

    /**
     * 发送文件消息
     */
    public void sendFile(File file) {
        // A missing file returns silently, so the caller gets no feedback and nothing is added to
        // the list.
        if (!file.exists()) {
            return;
        }
        long fileSize = file.length();

        ChatMessage sendMessage = new ChatMessage();
        sendMessage.setType(9);
        sendMessage.setFromUserId(mLoginUserId);
        sendMessage.setFromUserName(mLoginNickName);
        sendMessage.setContent("");
        sendMessage.setTimeSend(TimeUtil.sk_time_current_time());
        String path = file.getAbsolutePath();
        sendMessage.setFilePath(path);
        // The long size is cast to int; sizes above Integer.MAX_VALUE bytes do not fit and wrap
        // when cast.
        sendMessage.setFileSize((int) fileSize);

        String fileType = "";
        try {
            // The extension is the text after the last dot. A path with no dot has lastIndexOf
            // equal to -1, so substring(0) returns the whole path and none of the extension checks
            // below match. For example, /sdcard/a.PNG gives PNG, which matches png because case is
            // ignored.
            fileType = path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {

        }
        // Images and videos carry their width and height in location_x and location_y, the same
        // fields sendLocate uses for coordinates; other files leave them unset.
        if (fileType.equalsIgnoreCase("jpg")
                || fileType.equalsIgnoreCase("jpeg")
                || fileType.equalsIgnoreCase("png")
                || fileType.equalsIgnoreCase("gif")) {
            int[] p = FileDataUtil.getImageParamByIntsFile(path);
            sendMessage.setLocation_x(String.valueOf(p[0]));// 宽
            sendMessage.setLocation_y(String.valueOf(p[1]));// 高
        }
        if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")) {
            int[] size = VideoUtil.getVideoSize(path);
            sendMessage.setLocation_x(String.valueOf(size[0]));// 宽
            sendMessage.setLocation_y(String.valueOf(size[1]));// 高
        }
        //是否阅读删除
        sendMessage.setIsReadDel(isReadDel);
        // Unlike sendImage and sendVideo, the dimensions are read on the calling thread. The item
        // is also shown before sendMessage runs, so for a blacklisted friend it appears and is
        // then removed again.
        mChatMessages.add(sendMessage);
        mChatView.updateContent(true);
        sendMessage(sendMessage);
    }

    public void sendText(String text, ChatMessage replayMessage) {
        // Null or empty text is dropped before any message is built.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isAuthenticated()) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(text);
        // A reply becomes type 94 and stores the replied-to message as JSON in objectId;
        // clickReplay later rebuilds that message from this JSON. The view is told that the reply
        // target was used.
        if (replayMessage != null) {
            message.setType(94);
            message.setObjectId(replayMessage.toJsonString());
            mChatView.onSendMessageReplay();
        }
        //是否阅读删除
        message.setIsReadDel(isReadDel);
        // The message is appended and displayed before sendMessage fills in its packet id, time
        // and recipient, so those fields change on an object that is already on screen.
        mChatMessages.add(message);
        mChatView.updateContent(true);
        message.setMySend(true);
        sendMessage(message);
        // 发送的文字与对方未领取红包的口令相同时，弹出领取红包弹窗
        for (ChatMessage chatMessage : this.mChatMessages) {
            // After the send, every list entry is checked. A match is a type 28 message whose
            // filePath is the string 3, whose fileSize is still 1, whose sender is not the current
            // user, and whose content equals the typed text ignoring case. openRedPacket sets
            // fileSize to 2 after a claim, so a claimed packet stops matching. Each match opens
            // its own dialog.
            if (chatMessage.getType() == 28
                    && StringUtil.strEquals(chatMessage.getFilePath(), "3")) {
                if (text.equalsIgnoreCase(chatMessage.getContent())) {
                    if (chatMessage.getFileSize() == 1 && !TextUtils.equals(mLoginUserId, chatMessage.getFromUserId())) {
                        mChatView.showRedDialog(chatMessage);
                    }
                }
            }
        }
    }

    /**
     * Same steps as sendText, except the message goes through sendFastMessage, which leaves out
     * the isAllowSend friend check that sendMessage performs.
     */
    public void sendFastText(String text, ChatMessage replayMessage) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isAuthenticated()) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(text);
        if (replayMessage != null) {
            message.setType(94);
            message.setObjectId(replayMessage.toJsonString());
            mChatView.onSendMessageReplay();
        }
        message.setIsReadDel(isReadDel);
        mChatMessages.add(message);
        mChatView.updateContent(true);
        message.setMySend(true);
        sendFastMessage(message);
        // 发送的文字与对方未领取红包的口令相同时，弹出领取红包弹窗
        for (ChatMessage chatMessage : mChatMessages) {
            if (chatMessage.getType() == 28
                    && StringUtil.strEquals(chatMessage.getFilePath(), "3")) {
                if (text.equalsIgnoreCase(chatMessage.getContent())) {
                    if (chatMessage.getFileSize() == 1 && !TextUtils.equals(mLoginUserId, chatMessage.getFromUserId())) {
                        mChatView.showRedDialog(chatMessage);
                    }
                }
            }
        }
    }

    public void sendGif(String body) {
        // The body itself is sent as the content of a type 5 message. That type is outside the
        // media group in sendMessage, so nothing is uploaded and it goes straight to sendMsg.
        if (TextUtils.isEmpty(body)) {
            return;
        }
        if (isAuthenticated()) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setType(5);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(body);
        message.setIsReadDel(isReadDel);
        message.setMySend(true);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    /**
     * There is no empty check, so a null or empty body still produces a message.
     */
    public void sendCollection(String body) {
        if (isAuthenticated()) {
            return;
        }

        ChatMessage message = new ChatMessage();
        // It is sent as type 2, the type sendImage uses, so sendMessage's state 3 marking and
        // sendMsg's not-yet-replied block apply to it like any image. The upload flag below makes
        // sendMessage pass the body along as it is.
        message.setType(2);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(body);
        message.setUpload(true);//收藏的表情，不用去上传
        message.setIsReadDel(isReadDel);
        message.setMySend(true);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    /**
     * 发送震动消息
     */
    public void clickShake() {
        // There is no empty or authentication check: every call builds a message from the
        // localized shake text, hands it to sendMessage and then asks the view to shake with
        // argument 0.
        ChatMessage message = new ChatMessage();
        message.setType(84);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(mContext.getString(R.string.msg_shake));
        message.setIsReadDel(isReadDel);
        message.setMySend(true);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
        mChatView.onShake(0);
    }

    public void sendVoice(String path, int second) {
        // Null or empty paths are dropped, but a path that names no file still builds a message,
        // since File.length returns 0 for a missing file.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (isAuthenticated()) {
            return;
        }
        File file = new File(path);
        long fileSize = file.length();
        ChatMessage message = new ChatMessage();
        message.setType(3);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setMessageState(0);
        message.setContent("");
        message.setFilePath(path);
        message.setFileSize((int) fileSize);
        // second is stored as timeLen, and state 0 is set before sendMessage decides between
        // uploading and sending.
        message.setTimeLen(second);
        //是否阅读删除
        message.setIsReadDel(isReadDel);
        message.setMySend(true);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    public void sendImage(final File file) {
        // Missing files return before any thread work is started.
        if (!file.exists()) {
            return;
        }
        if (isAuthenticated()) {
            return;
        }
        // Reading the image dimensions runs on an io thread. The list append, sendMessage and
        // refresh happen in the main-thread consumer, so the shared list is only changed on the
        // main thread here. An error while building the message reaches the empty error consumer,
        // so nothing is sent or shown.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @SuppressLint("CheckResult")
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                long fileSize = file.length();
                ChatMessage sendMessage = new ChatMessage();
                sendMessage.setType(2);
                sendMessage.setFromUserId(mLoginUserId);
                sendMessage.setFromUserName(mLoginNickName);
                sendMessage.setContent("");
                String path = file.getAbsolutePath();
                sendMessage.setFilePath(path);
                sendMessage.setFileSize((int) fileSize);
                int[] p = FileDataUtil.getImageParamByIntsFile(path);
                sendMessage.setLocation_x(String.valueOf(p[0]));
                sendMessage.setLocation_y(String.valueOf(p[1]));
                sendMessage.setIsReadDel(isReadDel);
                // The message is built here. The callback adds it to the list, sends it and
                // refreshes the view on the main thread.
                emitter.onNext(sendMessage);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ChatMessage sendMessage = (ChatMessage) o;
                mChatMessages.add(sendMessage);
                sendMessage(sendMessage);
                // 刷新结果
                mChatView.updateContent(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Same threading as sendImage, with video dimensions from VideoUtil. There is no
     * isAuthenticated check, and sendMessage later routes type 6 to UploadVideoHelper rather than
     * uploadImFile.
     */
    public void sendVideo(final File file) {
        if (!file.exists()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<ChatMessage>() {
            @SuppressLint("CheckResult")
            @Override
            public void subscribe(ObservableEmitter<ChatMessage> emitter) throws Exception {
                long fileSize = file.length();
                ChatMessage message = new ChatMessage();
                message.setType(6);
                message.setFromUserId(mLoginUserId);
                message.setFromUserName(mLoginNickName);
                message.setContent("");
                String path = file.getAbsolutePath();
                message.setFilePath(path);
                message.setFileSize((int) fileSize);
                message.setIsReadDel(isReadDel);
                int[] size = VideoUtil.getVideoSize(path);
                message.setLocation_x(String.valueOf(size[0]));
                message.setLocation_y(String.valueOf(size[1]));
                // The message joins the list and is then sent when the emitted value arrives in
                // the callback below.
                emitter.onNext(message);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChatMessage>() {
            @Override
            public void accept(ChatMessage chatMessage) throws Exception {
                mChatMessages.add(chatMessage);
                sendMessage(chatMessage);
                mChatView.updateContent(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    public void sendContacts(List<ContactsBean> list, ChatMessage replayMessage) {
        // Each contact becomes its own text message made of the name, a newline and the telephone
        // number; for example, name A and number 123 give A then 123 on the next line. Each
        // message goes through sendText, so every one carries the same reply target and each is
        // checked against red packet passwords.
        for (ContactsBean contactsBean : list) {
            sendText(contactsBean.getName() + "\n" + contactsBean.getTelephone(), replayMessage);
        }
    }

    /**
     * Latitude goes to location_x and longitude to location_y as decimal strings, the snapshot
     * travels in filePath and the address in objectId. Type 4 is in sendMessage's media group, so
     * the snapshot path is uploaded unless the upload flag is already true.
     */
    public void sendLocate(double latitude, double longitude, String address, String snapshot) {
        if (isAuthenticated()) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setType(4);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent("");
        message.setFilePath(snapshot);
        message.setLocation_x("" + latitude);
        message.setLocation_y("" + longitude);
        message.setObjectId(address);
        //是否阅读删除
        message.setIsReadDel(isReadDel);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    /**
     * Rebuilds a saved message from its parts and marks it uploaded, so sendMessage never uploads
     * it and url is sent as the content. A stored MessageExtra for msgId takes precedence; only
     * when none exists are tUrl, mUrl and oUrl used. Both an empty url and a null moment return
     * early; a moment alone is enough to go on.
     */
    public void clickCollectionSend(String msgId, int type, String url, int time, String fileOtherName, long fileSize, String tUrl, String mUrl, String oUrl, int width, int height, DynamicBean dynamicBean) {
        if (TextUtils.isEmpty(url) && dynamicBean == null) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(url);
        message.setTimeLen(time);
        message.setFileSize((int) fileSize);
        message.setUpload(true);

        // For type 13 the whole moment is serialized into objectId, and the content becomes a
        // preview text starting with [动态]. Any exception, such as a moment without a body, is only
        // logged, and the message is still sent with whatever content had been set by then.
        if(message.getType() == 13){
            try {
                message.setObjectId(gson.toJson(dynamicBean));
                // Body type 7 holds a JSON array of forwarded entries. The first entry contributes
                // only its text; each later one adds @, its user name, a space and its text. For
                // example, entries with texts hi and yo, the second from user B, give [动态]hi@B yo.
                if(dynamicBean.getBody().getType() == 7){
                    String text = "";
                    if(!TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        List<ForwardDynamicTextBean> l = JSONArray.parseArray(dynamicBean.getBody().getText(), ForwardDynamicTextBean.class);
                        for (int i = 0; i < l.size(); i++) {
                            if(i == 0){
                                text = text + l.get(i).getFromText();
                            }else{
                                text = text + "@" + l.get(i).getFromUserName() + " " + l.get(i).getFromText();
                            }
                        }
                    }
                    message.setContent("[动态]" + text);
                }else{
                    // With no text, the preview names the media kind through getShareTypeText;
                    // body type 2, for example, gives [动态]分享图片, and an unknown type leaves just
                    // [动态]分享.
                    if(TextUtils.isEmpty(dynamicBean.getBody().getText())){
                        message.setContent("[动态]分享" + getShareTypeText(dynamicBean.getBody().getType()));
                    }else{
                        message.setContent("[动态]" + dynamicBean.getBody().getText());
                    }
                    LogUtil.i("setContent:" + message.getContent());
                }
            }catch (Exception e){
                LogUtil.i("e:" + e.getMessage());
            }
        }
        // The extra is looked up by the collected message's id, so a message sent from a
        // collection reuses the thumbnail and other URLs stored for that id.
        MessageExtra extra = MessageExtraDao.getInstance().queryByPacketId(msgId);
        if (extra == null) {
            extra = new MessageExtra();
            extra.settUrl(tUrl);
            extra.setmUrl(mUrl);
            extra.setoUrl(oUrl);
        }
        message.setExtra(extra);
        if (!TextUtils.isEmpty(fileOtherName)) {
            message.setFilePath(fileOtherName);
        }
        // Width and height are always written as strings, so non-media collections get "0" in both
        // fields from the callers that pass 0.
        message.setLocation_x(String.valueOf(width));
        message.setLocation_y(String.valueOf(height));
        //是否阅读删除
        message.setIsReadDel(isReadDel);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    public void clickCollectionSend(CollectionEveryBean collectionEveryBean,ChatMessage replayMessage){
        // Routing uses the xmpp type of the collected message, while the separate getType check
        // below decides whether collected text is sent first.
        int type = collectionEveryBean.getXmppType();
        if (type == 82) {// 链接消息
            // A link message goes through sendMessage at once, and no view refresh is requested on
            // this path. The packet id and time set in getLinkMessage are replaced inside
            // sendMessage.
            ChatMessage chatMessage = getLinkMessage(collectionEveryBean.getCollectContent());
            mChatMessages.add(chatMessage);
            sendMessage(chatMessage);
            return;
        }
        // When getType is not 3 and the entry has text, the text is sent first as its own text
        // message carrying the reply target; for type 1 nothing else follows.
        if (collectionEveryBean.getType() != 3) {
            if (!TextUtils.isEmpty(collectionEveryBean.getCollectContent())) {
                sendText(collectionEveryBean.getCollectContent(), replayMessage);
            }
        }
        if (type == 1) {// 发送文本
            return;
        }
        if (type == 2) {// 多张图片拆分成单张发送
            // Several images saved as one entry are split on commas; for example, a.jpg,b.jpg
            // sends two messages, and each reuses the entry's msgId, length, size, extra URLs and
            // dimensions.
            String[] fileUrl = collectionEveryBean.getUrl().split(",");
            for (String url : fileUrl) {
                clickCollectionSend(collectionEveryBean.getMsgId(), type, url, collectionEveryBean.getFileLength(),
                        collectionEveryBean.getFileName(), collectionEveryBean.getFileSize(), collectionEveryBean.gettUrl(),
                        collectionEveryBean.getmUrl(), collectionEveryBean.getoUrl(), collectionEveryBean.getWidth(),
                        collectionEveryBean.getHeight(),collectionEveryBean.getDynamic());
            }
            return;
        }
        String fileType = "";
        try {
            // A null url throws here and is caught, leaving the extension empty, so the entry is
            // sent through the else branch with no dimensions and no extra URLs.
            fileType = collectionEveryBean.getUrl().substring(collectionEveryBean.getUrl().lastIndexOf(".") + 1);
        } catch (Exception e) {

        }
        if (fileType.equalsIgnoreCase("jpg")
                || fileType.equalsIgnoreCase("jpeg")
                || fileType.equalsIgnoreCase("png")
                || fileType.equalsIgnoreCase("gif")
                || fileType.equalsIgnoreCase("mp4")
                || fileType.equalsIgnoreCase("avi")) {
            int width = 0;
            int height = 0;
            try {
                // Dimensions are stored as text and parsed here. If the width fails to parse, both
                // stay 0; if only the height fails, the width is kept; for example, 640 and null
                // give 640 by 0.
                width = Integer.valueOf(collectionEveryBean.getLocation_x());
                height = Integer.valueOf(collectionEveryBean.getLocation_y());
            } catch (Exception e) {
            }
            clickCollectionSend(collectionEveryBean.getMsgId(), type, collectionEveryBean.getUrl(), collectionEveryBean.getFileLength(),
                    collectionEveryBean.getFileName(), collectionEveryBean.getFileSize(), collectionEveryBean.gettUrl(),
                    collectionEveryBean.getmUrl(), collectionEveryBean.getoUrl(), width, height,collectionEveryBean.getDynamic());
        } else {
            // Files that are neither images nor videos lose their thumbnail, medium and large URLs
            // and get 0 by 0 dimensions.
            clickCollectionSend(collectionEveryBean.getMsgId(), type, collectionEveryBean.getUrl(), collectionEveryBean.getFileLength(),
                    collectionEveryBean.getFileName(), collectionEveryBean.getFileSize(), "", "", "", 0, 0,collectionEveryBean.getDynamic());
        }

    }


    // 获取链接消息
    private ChatMessage getLinkMessage(String msgContent) {
        // Builds a type 82 message holding the collected content, with its own packet id and
        // current time; sendMessage overwrites both when it sends the message.
        ChatMessage message = new ChatMessage();
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setType(82);
        message.setContent(msgContent);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }

    public void sendCard(Friend friend) {
        // The content is the friend's nickname and objectId their user id; friend is read without
        // a null check, so callers must pass a real Friend.
        ChatMessage message = new ChatMessage();
        message.setType(8);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(friend.getNickName());
        message.setObjectId(friend.getUserId());
        //是否阅读删除
        message.setIsReadDel(isReadDel);
        mChatMessages.add(message);
        sendMessage(message);
        mChatView.updateContent(true);
    }

    /**
     * Null data returns at once. The video_list extra is parsed with fastjson as a VideoFile
     * array, and each listed file that exists is sent through sendVideo, each on its own
     * background pass.
     */
    public void clickVideo(Intent data) {
        if (data == null) {
            return;
        }
        String strVideoList = data.getStringExtra("video_list");
        List<VideoFile> list = com.alibaba.fastjson.JSON.parseArray(strVideoList, VideoFile.class);
        // A null or empty list, an entry without a path, or a file that is missing is reported
        // through ReportUtil.unreachable; a bad entry is skipped and the rest are still sent.
        if (list == null || list.size() == 0) {
            ReportUtil.unreachable();
            return;
        }
        for (VideoFile file : list) {
            String path = file.getFilePath();
            if (TextUtils.isEmpty(path)) {
                ReportUtil.unreachable();
                continue;
            }
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                ReportUtil.unreachable();
                continue;
            }
            sendVideo(videoFile);
        }
    }

    public void clickLocate(Intent data) {
        // Reads the latitude, longitude, address and snapshot extras from the picker result; a
        // missing coordinate defaults to 0.
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longitude", 0);
        String address = data.getStringExtra("address");
        String snapshot = data.getStringExtra("snapshot");
        // A coordinate of exactly 0 counts as missing, just like an empty address or snapshot, and
        // shows the localized notice instead of sending.
        if (latitude == 0 || longitude == 0 || TextUtils.isEmpty(address) || TextUtils.isEmpty(snapshot)) {
            mChatView.showToastMsg(InternationalizationHelper.getString("JXLoc_StartLocNotice"));
            return;
        }
        sendLocate(latitude, longitude, address, snapshot);
    }

    /**
     * Resends a message that keeps its existing packet id: only a new time is stamped and saved,
     * whereas sendMessage would assign a new id.
     */
    public void sendAgain(ChatMessage chatMessage) {// 文本消息也走这里
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        ChatMessageDao.getInstance().update(chatMessage);
        // Media that are already uploaded go straight to XChatHelper, without passing through
        // sendMsg's reply rule. Media that are not uploaded are reset to state 0 and uploaded
        // again: video through uploadVideo, everything else through uploadImFile, whose success
        // then passes through sendMsg.
        if (chatMessage.getType() == 3
                || chatMessage.getType() == 2
                || chatMessage.getType() == 6
                || chatMessage.getType() == 9
                || chatMessage.getType() == 4) {
            if (chatMessage.isUpload()) {// 已上传则直接发送
                XChatHelper.getInstance().sendChatMessage(chatMessage);
            } else {
                chatMessage.setMessageState(0);
                if (chatMessage.getType() != 6) {
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken, CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                            mChatView.getFriend().getUserId(), chatMessage, mUploadResponse);
                }else {
                    uploadVideo(chatMessage);
                }
            }
        } else {
            XChatHelper.getInstance().sendChatMessage(chatMessage);
        }
    }

    public void sendTipMessage(String hint) {
        // Adds a local type 10 note from the current user, already in state 1. It is saved and
        // appended to the list but not passed to XChatHelper, and no refresh is requested here, so
        // callers call updateContent themselves.
        ChatMessage message = new ChatMessage();
        message.setType(10);
        message.setFromUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        message.setContent(hint);
        message.setMessageState(1);
        message.setMySend(true);
        message.setPacketId(getUuid());
        // The send time is the current time plus 100, so it is later than the refused message that
        // sendMessage or isAllowSend saves just before calling this.
        message.setTimeSend(TimeUtil.sk_time_current_time() + 100);
        Friend friend = mChatView.getFriend();
        message.setToUserId(friend.getUserId());
        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message);
        mChatMessages.add(message);
    }




    public String getUuid() {
        // A random UUID with its dashes removed, giving 32 hexadecimal characters; other methods
        // build packet ids the same way inline.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Same pipeline as sendMessage without the isAllowSend refusal, so a message to a non-friend
     * is saved and passed on rather than turned into a failed message with a tip.
     */
    public void sendFastMessage(ChatMessage message) {
        if(isInBlackList()){
            mChatView.showToastMsg("对方已被你拉黑，不能发消息给Ta");
            mChatMessages.remove(message);
            mChatView.updateContent(true);
            return;
        }
        message.setMySend(true);
        message.setFromUserId(mLoginUserId);
        PrivacySettingBean privacySettingBean = PrivacySettingUtil.getPrivacySettings(mContext);
        boolean isMultipleDevices = privacySettingBean.getMultipleDevices() == 1;
        if (isMultipleDevices) {
            message.setFromId("youjob");
        } else {
            message.setFromId("youjob");
        }
        Friend friend = mChatView.getFriend();
        message.setToUserId(friend.getUserId());
        // 检测设置聊天记录超时时长
        if (friend.getChatRecordTimeOut() != -1 && friend.getChatRecordTimeOut() != 0) {
            if (friend.getChatRecordTimeOut() == -2) {
                // -2 时保留一周
                message.setDeleteTime(TimeUtil.sk_time_current_time() + 7 * 24 * 60 * 60);
            } else {
                message.setDeleteTime(TimeUtil.sk_time_current_time() + friend.getChatRecordTimeOut() * 24 * 60 * 60);
            }
        } else {
            message.setDeleteTime(-1);
        }

        // 是否需要走加密通道
        boolean isEncrypt = privacySettingBean.getIsEncrypt() == 1;
        if (isEncrypt) {
            message.setIsEncrypt(1);
        } else {
            message.setIsEncrypt(0);
        }
        message.setReSendCount(ChatMessageDao.fillReCount(message.getType()));
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        message.setTimeSend(TimeUtil.sk_time_current_time());

        //设置消息发送状态
        if(friend.getReplyStatus()==0){
            if(message.getType() == 2 || message.getType() == 6 || message.getType() == 9){
                message.setMessageState(3);
            }
        }

        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message);

        if (message.getType() == 3
                || message.getType() == 2
                || message.getType() == 6
                || message.getType() == 9
                || message.getType() == 4) {
            String fileType = "";
            try {
                fileType = message.getFilePath().substring(message.getFilePath().lastIndexOf(".") + 1);
            } catch (Exception e) {
            }
            if (message.isUpload()) {// 已上传则直接发送
                    sendMsg(message, null);
            } else {
                if (message.getType() != 6&&!fileType.equalsIgnoreCase("mp4") && !fileType.equalsIgnoreCase("avi")) {
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken, CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                            friend.getUserId(), message, mUploadResponse);
                }else{
                    UploadVideoHelper.getInstance().uploadVideo(message, mChatView.getFriend().getUserId(), mUploadResponse);
                }
            }
        } else {
            sendMsg(message, null);
        }
    }

    /**
     * Final step for every message that callers have already appended and shown, so each field set
     * here changes a message that is already visible. It refuses blacklisted friends, stamps the
     * sender, recipient, expiry, encryption flag, retry count, a new packet id and time, turns a
     * non-friend send into a failed message with a tip, saves the message, then uploads media or
     * passes it to sendMsg.
     */
    public void sendMessage(ChatMessage message) {
        // A blacklisted friend causes the already appended message to be removed and the view
        // refreshed; nothing is saved or sent.
        if(isInBlackList()){
            mChatView.showToastMsg("对方已被你拉黑，不能发消息给Ta");
            mChatMessages.remove(message);
            mChatView.updateContent(true);
            return;
        }
        message.setMySend(true);
        message.setFromUserId(mLoginUserId);
        PrivacySettingBean privacySettingBean = PrivacySettingUtil.getPrivacySettings(mContext);
        boolean isMultipleDevices = privacySettingBean.getMultipleDevices() == 1;
        if (isMultipleDevices) {
            message.setFromId("youjob");
        } else {
            message.setFromId("youjob");
        }
        Friend friend = mChatView.getFriend();
        message.setToUserId(friend.getUserId());
        // 检测设置聊天记录超时时长
        if (friend.getChatRecordTimeOut() != -1 && friend.getChatRecordTimeOut() != 0) {
            if (friend.getChatRecordTimeOut() == -2) {
                // -2 时保留一周
                message.setDeleteTime(TimeUtil.sk_time_current_time() + 7 * 24 * 60 * 60);
            } else {
                // The timeout counts days, converted to seconds and added to the current time; for
                // example, a timeout of 3 gives now plus 259200, -2 gives one week, and both -1
                // and 0 store -1 as the delete time.
                message.setDeleteTime(TimeUtil.sk_time_current_time() + friend.getChatRecordTimeOut() * 24 * 60 * 60);
            }
        } else {
            message.setDeleteTime(-1);
        }

        // 是否需要走加密通道
        boolean isEncrypt = privacySettingBean.getIsEncrypt() == 1;
        if (isEncrypt) {
            message.setIsEncrypt(1);
        } else {
            message.setIsEncrypt(0);
        }
        message.setReSendCount(ChatMessageDao.fillReCount(message.getType()));
        // A new packet id is assigned on every call, so a message that already had one loses it;
        // sendAgain does not go through here for that reason.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        message.setTimeSend(TimeUtil.sk_time_current_time());

        //设置消息发送状态
        if(friend.getReplyStatus()==0){
            if(message.getType() == 2 || message.getType() == 6 || message.getType() == 9){
                message.setMessageState(3);
            }
        }

        // A non-friend, as decided by isAllowSend, gets the message saved as failed in state 2
        // with another fresh packet id and time, and a tip asking to add the friend is added;
        // nothing is uploaded or sent.
        boolean isAllow = isAllowSend();
        if (!isAllow){
            message.setMessageState(2);
            message.setPacketId(getUuid());
            message.setTimeSend(TimeUtil.sk_time_current_time());
            ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message);
            sendTipMessage("发送失败,请先添加对方为好友");
            mChatView.updateContent(true);
            return;
        }
        // The row is saved before any upload starts, so mUploadResponse.onFailure can later update
        // it by packet id.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message);

        // Voice, image, video, file and location types need a file on the server unless they are
        // already uploaded. Type 6, or any path ending in mp4 or avi, goes to UploadVideoHelper
        // and everything else to uploadImFile, both reporting through mUploadResponse; so a video
        // sent by sendFile as type 9 with an .mp4 path still takes the video uploader.
        if (message.getType() == 3
                || message.getType() == 2
                || message.getType() == 6
                || message.getType() == 9
                || message.getType() == 4) {
            String fileType = "";
            try {
                fileType = message.getFilePath().substring(message.getFilePath().lastIndexOf(".") + 1);
            } catch (Exception e) {
            }
            if (message.isUpload()) {// 已上传则直接发送
                    sendMsg(message, null);
            } else {
                if (message.getType() != 6&&!fileType.equalsIgnoreCase("mp4") && !fileType.equalsIgnoreCase("avi")) {
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken, CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                            friend.getUserId(), message, mUploadResponse);
                }else{
                    UploadVideoHelper.getInstance().uploadVideo(message, mChatView.getFriend().getUserId(), mUploadResponse);
                }
            }
        } else {
            sendMsg(message,null);
        }
    }

    /**
     * Same refusal handling as inside sendMessage, for callers that build their own messages. It
     * returns false after saving the message as failed and adding the tip, and returns true with
     * the message untouched otherwise.
     */
    public boolean isAllowSend(ChatMessage message) {
        if (!isAllowSend()) {
            message.setMessageState(2);
            message.setPacketId(getUuid());
            message.setTimeSend(TimeUtil.sk_time_current_time());
            ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getFriend().getUserId(), message);
            sendTipMessage("发送失败,请先添加对方为好友");
            mChatView.updateContent(true);
            return false;
        }
        return true;
    }


    /**
     * Reached from sendAgain for type 6 messages. It saves a thumbnail jpg named by the current
     * milliseconds into the cache directory, records an uploading entry keyed by packet id, and
     * watches the video file so that deleting it reports a failure. It then uploads the thumbnail
     * followed by the video, using the same parameter map for both.
     */
    private void uploadVideo(ChatMessage msg) {
        String videoPath = msg.getFilePath();
        final File videoThumb = AudioFileUtil.saveFileByBitmap(VideoUtil.getVideoThumbnail(videoPath), mContext.getCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
        Friend mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mChatView.getFriend().getUserId());
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        param.put("userId", CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        // validTime falls back to 7 when the friend is not in the local database; otherwise the
        // stored chat record timeout is sent as it is, including -1 or -2.
        param.put("validTime", mFriend != null ? String.valueOf(mFriend.getChatRecordTimeOut()) : "7");
        param.put("createMImg", String.valueOf(1));
        UploadingFile mUploadingFile = new UploadingFile();
        mUploadingFile.setUserId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        mUploadingFile.setToUserId(msg.getToUserId());
        mUploadingFile.setMsgId(msg.getPacketId());
        UploadingFileDao.getInstance().createUploadingFile(mUploadingFile);
        AudioFileUtil.observerFile(msg.getFilePath(), new AudioFileUtil.OnObserverFileListener() {
            @Override
            public void onFileDelete(String path) {
                UploadingFileDao.getInstance().deleteUploadingFile(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), msg.getPacketId());
                mUploadResponse.onFailure(mChatView.getFriend().getUserId(), msg);
            }
        });
        MessageExtra extra = new MessageExtra();
        // 先上传缩略图，再上传视频
        UploadEngine.getUploadFileObservable(CoreManager.requireConfig(ModuleIM.getContext()).UPLOAD_URL, "file1", videoThumb.getAbsolutePath(), param, new UploadEngine.ProgressListener() {
            @Override
            public void onProgressUpdate(float fraction) {

            }
        }).onErrorResumeNext(Observable.create(new ObservableOnSubscribe<UploadFileResult>() {
            @Override
            public void subscribe(ObservableEmitter<UploadFileResult> emitter) throws Exception {
                // An error from the thumbnail upload is replaced by an empty UploadFileResult,
                // which fails the success check below, so the extra gets no thumbnail URL but the
                // video upload still runs.
                emitter.onNext(new UploadFileResult());
            }
        })).flatMap(new Function<UploadFileResult, ObservableSource<UploadFileResult>>() {
            @Override
            public ObservableSource<UploadFileResult> apply(UploadFileResult uploadFileResult) throws Exception {
                if (uploadFileResult != null && uploadFileResult.getResultCode() == Result.CODE_SUCCESS) {
                    if (uploadFileResult.getData() != null) {
                        List<UploadFileResult.Sources> images = uploadFileResult.getData().getImages();
                        if (images != null && images.size() > 0) {
                            UploadFileResult.Sources source = images.get(0);
                            // Only the first returned image is used; its URL becomes the extra's
                            // thumbnail URL that sendMsg later attaches to the message.
                            extra.settUrl(source.getOriginalUrl());
                        }
                    }
                }
                return UploadEngine.getUploadFileObservable(CoreManager.requireConfig(ModuleIM.getContext()).UPLOAD_URL, "file1", msg.getFilePath(), param, new UploadEngine.ProgressListener() {
                    float last;

                    @Override
                    public void onProgressUpdate(float fraction) {
                        // Progress is reported once it has risen at least 7 points since the last
                        // report, at exactly 50, or at 100. For example, fractions 0.03, 0.08 and
                        // 0.15 give rates 3, 8 and 15: 3 is skipped, 8 is reported because 8 minus
                        // 0 is at least 7, and 15 is reported because 15 minus 8 is 7.
                        int curRate = (int) (fraction * 100);
                        if (curRate - last >= 7 || curRate == 50) {// 至少7%再去告诉UI
                            last = curRate;
                            if (!new File(msg.getFilePath()).exists()) {// 应该是取消了
                                return;
                            }
                        } else if (curRate != 100) {
                            return;
                        }
                        // 通知进度更新
                        EventBus.getDefault().post(new EventMessageObj.EventUploadFileRate(msg.getPacketId(), curRate));
                        // 刷新数据库的进度
                        ChatMessageDao.getInstance().updateMessageUploadSchedule(msg.get_id(), curRate);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadFileResult>() {

            @Override
            public void accept(UploadFileResult uploadFileResult) throws Exception {

                // The uploading record is removed whatever the result. On success the first
                // video's server URL is cached against the local path, saved to the row, set as
                // the content, and the message goes through sendMsg with the thumbnail extra. If
                // no videos are listed, the URL stays empty and the message is still marked
                // uploaded.
                UploadingFileDao.getInstance().deleteUploadingFile(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), msg.getPacketId());
                String url = "";
                if (uploadFileResult.getResultCode() == Result.CODE_SUCCESS) {
                    if (uploadFileResult.getData().getVideos() != null && uploadFileResult.getData().getVideos().size() > 0) {
                        url = uploadFileResult.getData().getVideos().get(0).getOriginalUrl();
                    }
                    UploadCacheUtils.save(ModuleIM.getContext(), url, msg.getFilePath());
                    // 修改为已上传以及服务器地址
                    ChatMessageDao.getInstance().updateMessageUploadState(msg.get_id(), true, url);
                    msg.setContent(url);
                    msg.setUpload(true);
                    sendMsg(msg, extra);
                } else {
                    // A failed result code and a thrown error both end in the shared failure
                    // callback, which marks the list entry and its row as failed.
                    mUploadResponse.onFailure(mChatView.getFriend().getUserId(), msg);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mUploadResponse.onFailure(mChatView.getFriend().getUserId(), msg);
            }
        });
    }


    /**
     * 对方不是好友且尚未回复时，图片、视频、文件消息不发出，只在本地插入提示
     */
    private void sendMsg(ChatMessage msg, MessageExtra extra) {
        Friend friend = mChatView.getFriend();
        // Only friends whose getStatus is neither 2 nor 8 are affected. With replyStatus 0, image,
        // video and file messages stop here and become a local tip; every other message to such a
        // friend, whether they have replied or not, is marked msgType 11 before sending.
        boolean isNeedReply = (friend.getStatus()!= 2 && friend.getStatus()!= 8 && friend.getReplyStatus()==0); //对方尚未回复
        boolean isReplyAndNotFriend = ( friend.getStatus()!= 2 && friend.getStatus()!= 8 && friend.getReplyStatus()==1 );

        if(isNeedReply){
            if((msg.getType() == 2 || msg.getType() == 6 || msg.getType() == 9)){
                String str = "";
                switch (msg.getType()){
                    case 6:
                        str = "视频发送失败，对方回复后才能使用视频功能";
                        break;
                    case 2:
                        str = "图片发送失败，对方回复后才能使用图片功能";
                        break;
                    case 9:
                        str ="文件发送失败，对方回复后才能使用文件功能";
                        break;
                    case 13:
                        str ="动态发送失败，对方回复后才能使用动态功能";
                        break;
                }
                // 更新会话
                BaseHttpManager.getDBDao(ChatMessageDao.class).addUnReplayInMsgTable(mLoginUserId,msg.getToUserId(),str);
                // The tip goes into the list only, with mySend false and state 3, and is not saved
                // through saveNewSingleChatMessage; the session text was updated through
                // addUnReplayInMsgTable just before. When an extra is given, it is re-keyed to the
                // tip's packet id and attached to the tip instead of the blocked message.
                ChatMessage message = new ChatMessage();
                message.setType(10);
                message.setFromUserId(mLoginUserId);
                message.setContent(str);
                message.setMessageState(3);
                message.setMySend(false);
                String packetId = UUID.randomUUID().toString().replaceAll("-", "");
                if (extra != null) {
                    extra.set_packetId(packetId);
                }
                message.setExtra(extra);
                message.setPacketId(packetId);
                message.setTimeSend(TimeUtil.sk_time_current_time());
                mChatMessages.add(message);
                mChatView.updateContent(true);
                return;
            }
            msg.setMsgType(11);
        }else if (isReplyAndNotFriend){
            msg.setMsgType(11);
        }
        // 设置消息的extra
        if (extra != null) {
            // The extra takes the message's current packet id, which for a new send is the one
            // sendMessage assigned.
            extra.set_packetId(msg.getPacketId());
            msg.setExtra(extra);
        }
        XChatHelper.getInstance().sendChatMessage(msg);
    }

    /**
     * The claim dialog is closed whatever the outcome. Non-null data means the claim worked:
     * fileSize becomes 2, which stops sendText from offering this packet again, the receipt is
     * saved, the details screen opens for a single chat, the balance is refreshed, and a local
     * received note is added. Null data shows the server's message as a toast.
     */
    @SuppressLint("CheckResult")
    public void openRedPacket(ChatMessage redMessage) {
        PayManager.getInstance().openRedPacket(redMessage)
                .subscribe(result -> {
                    mChatView.closeRedDialog();
                    if (result.getData() != null) {
                        redMessage.setFileSize(2);
                        ChatMessageDao.getInstance().updateChatMessageReceiptStatus(redMessage.getPacketId());
                        mChatView.updateContent(false);

                        OpenRedpacketBean openRedpacketBean = result.getData();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(mContext, MucRedPacketDetailsActivity.class);
                        bundle.putSerializable("openRedpacket", openRedpacketBean);
                        bundle.putInt("redAction", 1);
                        bundle.putInt("timeOut", 0);
                        bundle.putBoolean("isGroup", false);
                        bundle.putString("mToUserId", mChatView.getFriend().getUserId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        CoreManager.updateMyBalance();
                        showReceiverRedLocal(openRedpacketBean);
                    } else {
                        Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    mChatView.closeRedDialog();
                    ToastUtil.showNetError(mContext);
                });
    }

    /**
     * Rebuilds the replied-to message from the JSON in the reply's objectId and runs
     * queryBehindMessages off the main thread; failures are posted through ReportUtil with that
     * JSON. A null result only logs, and a result without the message is reported as unreachable.
     */
    public void clickReplay(ChatMessage replayMessage) {
        ChatMessage chatMessage = new ChatMessage(replayMessage.getObjectId());
        AsyncUtils.doAsync(this, e -> ReportUtil.post("查询被回复的消息出错<" + replayMessage.getObjectId() + ">", e), context -> {
            List<ChatMessage> beans = ChatMessageDao.getInstance().queryBehindMessages(mChatView.getFriend().getUserId(), chatMessage);
            if (beans == null) {
                LogUtil.i("Replay=====本地没有查到被回复的消息<" + replayMessage.getObjectId() + ">");
                return;
            }
            int pos = -1;
            // The loop does not stop at the first match, so if the packet id occurs more than
            // once, the last index found is the scroll target.
            for (int i = 0; i < beans.size(); i++) {
                if (TextUtils.equals(beans.get(i).getPacketId(), chatMessage.getPacketId())) {
                    pos = i;
                }
            }
            if (pos == -1) {// 查询结果中没有被回复的消息
                ReportUtil.unreachable();
                return;
            }
            int finalPos = pos;
            // The shared list is cleared and refilled only on the UI thread, so the view shows
            // exactly the queried window and is scrolled to the replied-to message.
            context.uiThread(cp -> {
                mChatMessages.clear();
                mChatMessages.addAll(beans);
                mChatView.updateContent(finalPos);
            });
        });
    }

    @SuppressLint("CheckResult")
    public void messageBack(ChatMessage pendingBackMessage, int position) {
        // The server delete runs first; stopping playback, notifying the other side and rewriting
        // the local item happen only on success, while a failure shows only the network toast.
        BaseHttpManager.deleteChatMessage(pendingBackMessage.getPacketId(), "", "2", "1").subscribe(objectResult -> {
            // If the withdrawn message is the voice currently playing, playback stops; for a
            // video, all video players are released.
            if (pendingBackMessage.getType() == 3) {
                if (VoicePlayer.instance().getVoiceMsgId() != null && VoicePlayer.instance().getVoiceMsgId().equals(pendingBackMessage.getPacketId())) {
                    VoicePlayer.instance().stop();
                }
            }else if(pendingBackMessage.getType() == 6){
                JCVideoPlayer.releaseAllVideos();
            }
            // The other side is notified with a type 202 message whose content is the withdrawn
            // packet id.
            ChatMessage message = new ChatMessage();
            message.setType(202);
            message.setFromUserId(mLoginUserId);
            message.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
            message.setToUserId(mChatView.getFriend().getUserId());
            message.setContent(pendingBackMessage.getPacketId());
            message.setTimeSend(TimeUtil.sk_time_current_time());
            message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            XChatHelper.getInstance().sendChatMessage(message);

            // The item is read by index when the response arrives, so position must still point at
            // the same message by then; it is changed in place to a type 10 withdrawal note.
            ChatMessage item = mChatMessages.get(position);
            ChatMessageDao.getInstance().updateMessageBack(item.getPacketId(), mContext.getString(R.string.you));
            // 将本地的item改为撤回提示
            item.setType(10);
            if (item.getIsReadDel()) {
                item.setSendRead(true);
            }
            item.setContent(mContext.getString(R.string.you_withdrew_a_message));
            mChatView.updateContent(position);
        }, e -> ToastUtil.showErrorNet(mContext));
    }

    /**
     * Stores the draft for this chat. Non-blank text goes to the friend's draft and to the session
     * content with the &8824 prefix. Blank text puts the session back to the last message when
     * there is more than one message, or otherwise clears a session whose content carries that
     * prefix.
     */
    public void saveContent(String content) {
        Session mSession = BaseHttpManager.getDBDao(SessionDao.class).getSession(mChatView.getFriend().getUserId());
        Friend friend = mChatView.getFriend();
        // Removes all whitespace before deciding, so a draft of spaces and line breaks counts as
        // empty. The original text is what gets stored.
        String message = content.replaceAll("\\s", "").replaceAll("\\n", "");
        if (TextUtils.isEmpty(message)) {
            // 内容为空，这里只清除草稿:如果有会话，没有草稿，则不需要管，如果有草稿，则还原成上一次的内容
            if (XfileUtil.isNotEmpty(mChatMessages) && mChatMessages.size() > 1) {
                // 先获取最后一条消息
                ChatMessage chatMessage = mChatMessages.get(mChatMessages.size() - 1);
                // A read-delete message shows the localized delete-after-read label in square
                // brackets instead of its content, and ChatMessageDao.convertContent then formats
                // that text for the session.
                String text = chatMessage.getIsReadDel() ? "[" + ModuleIM.getContext().getString(R.string.delete_after_read) + "]" : chatMessage.getContent();
                if (mSession != null) {// 有会话，更新消息
                    text = ChatMessageDao.convertContent(chatMessage, text);
                    BaseHttpManager.getDBDao(SessionDao.class).updateContent(0, friend.getUserId(), text, chatMessage.getPacketId(), chatMessage.getTimeSend());
                    // 修改数据库后更新好友草稿
                    BaseHttpManager.getDBDao(FriendDao.class).updateDraftContent(friend.getUserId(), "", 0);
                } else if (friend.getStatus() != -1) {// 没有会话时新建
                    BaseHttpManager.getDBDao(SessionDao.class).createNewSession(chatMessage, text);
                }
            } else if (mSession != null && !TextUtils.isEmpty(mSession.getContent()) && mSession.getContent().contains("&8824")) {
                // 还原草稿
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(0, friend.getUserId(), message, "", 0L);
                // 修改数据库后更新好友草稿
                BaseHttpManager.getDBDao(FriendDao.class).updateDraftContent(friend.getUserId(), message, 0);
            }
        } else {
            // 更新草稿，先更新好友草稿，再更新会话
            String packetId = "";
            // With one message or none, the draft session gets an empty packet id, matching the
            // more-than-one check in the blank branch.
            if (mChatMessages.size() > 1) {
                packetId = mChatMessages.get(mChatMessages.size() - 1).getPacketId();
            }
            BaseHttpManager.getDBDao(FriendDao.class).updateDraftContent(friend.getUserId(), content, System.currentTimeMillis());
            // The &8824 prefix is what the blank branch looks for when deciding whether the
            // session currently shows a draft that needs clearing.
            BaseHttpManager.getDBDao(SessionDao.class).updateContent(0, friend.getUserId(), "&8824" + content, packetId, System.currentTimeMillis());
        }
        // Blank input stores the stripped empty string, and non-blank input stores the unstripped
        // text; for example, two spaces store an empty value, while a space, hi and a space are
        // stored with their spaces.
        SPUtils.putString(mContext, "WAIT_SEND" + friend.getUserId() + mLoginUserId, TextUtils.isEmpty(message) ? message : content);
    }

    /**
     * Adds a local type 10 note saying the packet from its sender was received, with fileSize 83
     * and the packet id in filePath. It is shown only when saving to the database succeeds, and it
     * is not passed to XChatHelper.
     */
    public void showReceiverRedLocal(OpenRedpacketBean bean) {
        ChatMessage receiverRedMessage = new ChatMessage();
        receiverRedMessage.setFileSize(83);
        receiverRedMessage.setFilePath(bean.getPacket().getId());
        receiverRedMessage.setFromUserId(mLoginUserId);
        receiverRedMessage.setFromUserName(mLoginNickName);
        receiverRedMessage.setToUserId(mChatView.getFriend().getUserId());
        receiverRedMessage.setType(10);
        receiverRedMessage.setContent(mContext.getString(R.string.red_received_self, bean.getPacket().getUserName()));
        receiverRedMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        receiverRedMessage.setTimeSend(TimeUtil.sk_time_current_time());
        //是否阅读删除
        receiverRedMessage.setIsReadDel(isReadDel);
        receiverRedMessage.setSendRead(true);
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getFriend().getUserId(), receiverRedMessage)) {
            mChatMessages.add(receiverRedMessage);
            mChatView.updateContent(true);
        }
    }

    @SuppressLint("CheckResult")
    public void photograph(File file) {
        // Logs the size before compression in KB using integer division; for example, 1500 bytes
        // log as 1KB.
        LogUtil.i("压缩前图片路径:" + file.getPath() + "压缩前图片大小:" + file.length() / 1024 + "KB");
        // If compression fails, the uncompressed file is sent instead, so the photo still reaches
        // sendImage either way.
        ChatManager.getInstance().compressPhoto(file).subscribe(f -> sendImage(f), e -> sendImage(file));
    }

    /**
     * Builds one message per path on an io thread, choosing type 6 when MediaFileUtil reports a
     * video and type 2 otherwise. Unlike sendImage, the list append and sendMessage run on that
     * background thread; only the view refresh is moved to the main thread, once per file.
     */
    public void sendPhoneAndVidio(List<String> list) {
        if (isAuthenticated()) {
            return;
        }
        Observable.fromIterable(list).flatMap(new Function<String, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(String path) throws Exception {
                return Observable.create(new ObservableOnSubscribe<File>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        LogUtil.i("发送图片或者视频消息:" + path);
                        // A path without a file still produces a message, since File.length
                        // returns 0 for a missing file; any error during building reaches the
                        // empty error consumer.
                        File file = new File(path);
                        long fileSize = file.length();
                        ChatMessage message = new ChatMessage();
                        message.setFromUserId(mLoginUserId);
                        message.setFromUserName(mLoginNickName);
                        message.setContent("");
                        message.setFilePath(path);
                        message.setFileSize((int) fileSize);
                        message.setIsReadDel(isReadDel);
                        if (MediaFileUtil.isVideoFileType(path)) {
                            message.setType(6);
                            int[] size = VideoUtil.getVideoSize(path);
                            message.setLocation_x(String.valueOf(size[0]));
                            message.setLocation_y(String.valueOf(size[1]));
                        } else {
                            message.setType(2);
                            int[] p = FileDataUtil.getImageParamByIntsFile(path);
                            message.setLocation_x(String.valueOf(p[0]));
                            message.setLocation_y(String.valueOf(p[1]));
                        }
                        mChatMessages.add(message);
                        sendMessage(message);
                        emitter.onNext(file);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                mChatView.updateContent(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    @SuppressLint("CheckResult")
    public void initFriendState() {
        // Fetches the friend's profile from the server; a network error shows the network toast,
        // while a failed result code or null data changes nothing.
        BaseHttpManager.getOtherUserInfo(mChatView.getFriend().getUserId())
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        User user = result.getData();
                        // Profiles with userType 2 are left untouched: no online state, messaging
                        // flag or stored friend data are updated.
                        if (user.getUserType() == 2) {
                            return;
                        }
                        // Online state 0 and 1 update the header; any other value leaves it as it
                        // was.
                        switch (user.getOnlinestate()) {
                            case 0:// 离线
                                mChatView.changeOnLineState(false);
                                break;
                            case 1:// 在线
                                mChatView.changeOnLineState(true);
                                break;
                        }
                        // 检测是否仅允许好友聊天
                        if (user.getSettings().getOnlyAllowAttentionSendMsg() == 1) {
                            mChatView.onlyAllowAttentionSendMsg(true);
                        } else {
                            mChatView.onlyAllowAttentionSendMsg(false);
                        }

                        // When friendship data is present, the stored friend's screenshot notice,
                        // read-destroy and messaging flags are updated if the friend exists
                        // locally, and the avatar, do-not-disturb setting and record timeout are
                        // saved for this chat. A relationship change reported by FriendUtil
                        // triggers the UI broadcast.
                        if (user.getFriends() != null) {
                            AttentionUser attentionUser = user.getFriends();
                            // 更新朋友关系
                            Friend friend1 = BaseHttpManager.getDBDao(FriendDao.class).getFriend(user.getUserId());
                            if (friend1 != null) {
                                // 设置 是否截屏通知
                                friend1.setScreenShotNotice(attentionUser.getScreenShotNotice());
                                // 设置 是否阅读后删除
                                friend1.setIsReadDestroy(attentionUser.getIsReadDestroy());
                                // 设置 是否仅允许好友发起聊天
                                friend1.setOnlyAllowAttentionSendMsg(user.getSettings().getOnlyAllowAttentionSendMsg());
                                BaseHttpManager.getDBDao(FriendDao.class).createOrUpdateFriend(friend1);
                            }
                            UserHeadImageDao.getInstance().saveUserAvatar(user.getUserId(), user.getHeadImgUrl(), user.gettHeadImgUrl());
                            // 更新消息免打扰
                            FriendDao.getInstance().updateOfflineNoPushMsgStatus(mChatView.getFriend().getUserId(), user.getFriends().getOfflineNoPushMsg());
                            // 更新聊天记录超时时长
                            FriendDao.getInstance().updateChatRecordTimeOut(mChatView.getFriend().getUserId(), user.getFriends().getChatRecordTimeOut());
                            if (FriendUtil.updateFriendRelationship(attentionUser.getUserId(), user)) {// 如果好友关系发生了改变，则通知一下联系人界面刷新数据
                                AppBroadcast.broadcastUpdateUi(ModuleIM.getContext());
                            }
                        }
                    }
                }, e -> ToastUtil.showNetError(mContext));
    }

    /**
     * Loads the whole blacklist from the database on every send and compares user ids, skipping
     * entries that have no id.
     */
    private boolean isInBlackList() {
        List<Friend> friends = FriendDao.getInstance().getAllBlackList();
        for (Friend f : friends) {
            if (f.getUserId() != null && f.getUserId().equals(mChatView.getFriend().getUserId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when a friend is known, is not user 10000, and has a getStatusFriend
     * value of 0; a null friend is allowed to send.
     */
    private boolean isAllowSend() {
        Friend mFriend = mChatView.getFriend();
        // 系统账号允许发送
        if (mFriend!=null && ("10000".equals(mFriend.getUserId()))) {
            return true;
        }
        if (mFriend == null || mFriend.getStatusFriend() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets the bottom panel and opens the recorder with startActivity, so no request code is
     * attached to this launch.
     */
    public void toVideoActivity() {
        mChatView.onBottomReset();
        Intent intent = new Intent(mContext, VideoRecorderActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Maps body types 1 to 4 to the label appended after 分享 in a moment preview; any other type
     * gives an empty string.
     */
    private String getShareTypeText(int type){
        String str = "";
        switch (type){
            case 1:
                str += "内容";
                break;
            case 2:
                str += "图片";
                break;
            case 3:
                str += "语音";
                break;
            case 4:
                str += "视频";
                break;
        }
        return str;
    }

    /**
     * Returns false, so every send method guarded by it carries on.
     */
    private boolean isAuthenticated() {
        return false;
    }
}

/*
 * Handles the group chat input bar. Each tap or send request from the bottom view either opens a
 * picker activity for a result or builds a ChatMessage. A built message carries the logged-in
 * user's id and nickname, is appended to the view's message list, the view is refreshed, and the
 * message is passed to sendMessage. sendMessage is the shared last step: it drops the message if
 * the sender is muted, fills the group fields, saves it to the database, then uploads its file
 * first or hands it to the group chat helper. Uploads report back through one shared callback,
 * which sends on success and marks the message failed on failure. start must run before any send,
 * because the user id, nickname and list are only loaded there.
 */
package com.evrinia.yueliao.module_im.chat.groupchat.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadVideoHelper;
import com.evrinia.yueliao.module_base.base.util.file.FileDataUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.media.MediaFileUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.map.MapPickerActivity;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayUtils;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.video.utils.VideoUtil;
import com.evrinia.yueliao.module_base.funtion.video.view.VideoRecorderActivity;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.collect.SelectCollectionActivity;
import com.evrinia.yueliao.module_im.chat.file.AddMucFileActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupSendAtListActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatContract;
import com.evrinia.yueliao.module_im.chat.redpacket.MucSendRedPacketActivity;
import com.evrinia.yueliao.module_im.chat.view.ChatBottomView;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;
import com.zhihu.matisse.MimeType;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Serves both as the presenter the chat screen calls and as the listener of the bottom input view.
 * Most onBottom methods forward to a matching send method or start an activity with a
 * MucChatActivity request code. The view passed in is cast to Context and to Activity, so it must
 * be an Activity.
 */
public class MulChatBottomPresenter implements MucChatContract.BottomPresenter, ChatBottomView.ChatBottomListener {
    private final Context mContext;
    private final MucChatContract.ChatView mChatView;
    /**
     * Set by start from the current self record and null until then; every message built here
     * copies it as the sender id.
     */
    private String mLoginUserId;
    private String mLoginNickName;
    /**
     * The list returned by the view's getChatMessagesList in start. Sends append to it and the
     * mute check in sendMessage removes from it, each followed by onUpdateContent so the view
     * redraws.
     */
    private List<ChatMessage> mChatMessageList;
    /**
     * Used by the private sendCollection to serialize a dynamic into a type 13 message's object
     * id.
     */
    private Gson gson = new Gson();
    /**
     * 消息上传响应
     */
    private UploadEngine.ImFileUploadResponse mUploadResponse = new UploadEngine.ImFileUploadResponse() {
        // Runs once a message's file is uploaded and sends it to the group directly, without
        // sendMessage. The caller already saved or updated the message before the upload started,
        // so it is not saved again.
        @Override
        public void onSuccess(String url, ChatMessage chatMessage) {
            send(chatMessage);
        }

        @Override
        public void onFailure(String url, ChatMessage chatMessage) {
            // Finds the message by packet id, marks it failed (state 2) both in memory and in the
            // database, and refreshes without scrolling. The scan covers every entry, starting at
            // index 0.
            for (int position = 0; position < mChatMessageList.size(); position++) {
                ChatMessage msg = mChatMessageList.get(position);

                if (chatMessage.getPacketId().equals(msg.getPacketId())) {
                    msg.setMessageState(2);
                    ChatMessageDao.getInstance().updateMessageSendState(chatMessage.getPacketId(), 2);
                    mChatView.onUpdateContent(false);
                    break;
                }
            }
        }
    };

    /**
     * No login data is read here; start does that, and it must run before any send method.
     */
    public MulChatBottomPresenter(MucChatContract.ChatView chatView) {
        this.mChatView = chatView;
        this.mContext = (Context) chatView;
    }

    @Override
    public void start() {
        // Both values use requireSelf, so start needs a logged-in user; they become the sender
        // fields of every message built here.
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mLoginNickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
        mChatMessageList = mChatView.getChatMessagesList();
    }

    @Override
    public void stop() {

    }

    @Override
    public void onBottomInputState() {

    }

    @Override
    public void onBottomSendAt() {
        // The member picker needs the room jid, the room id and the caller's own role, so both the
        // group and the caller's membership must be known; otherwise only a log line is written.
        if (mChatView.getGroup() != null && mChatView.getRoomMember() != null) {
            Intent intent = new Intent(mContext, GroupSendAtListActivity.class);
            intent.putExtra("roomJid",
                    mChatView.getGroup().getjId());

            intent.putExtra("roomId",
                    mChatView.getRoomMember().getRoomId());
            intent.putExtra("role",
                    mChatView.getRoomMember().getRole());
            ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SEND_AT);// 进入选择列表页面
        } else {
            LogUtil.i("sendAt   group or mRoomMember is null");
        }
    }

    @Override
    public void onBottomSendAtMessage(String msg) {
        sendAtMessage(msg);
    }

    @Override
    public void onBottomSendText(String text) {
        sendText(text);
    }

    @Override
    public void onBottomSendGif(String toJid) {
        sendGif(toJid);
    }

    @Override
    public void onBottomSendCollection(String msgCollection) {
        sendCollection(msgCollection);
    }

    @Override
    public void onBottomSendVoice(String voicePath, int timeLen) {
        sendVoice(voicePath, timeLen);
    }

    @Override
    public void onBottomStopVoicePlay() {
        // Stops whatever the shared voice player instance is playing.
        VoicePlayer.instance().stop();
    }

    @Override
    public void onBottomEditFocusChange(boolean hasFocus) {

    }

    @Override
    public void onBottomClickPhoto() {
        // Opens the media picker for all mime types, then resets the bottom panel.
        MatisseUtil.getInstance().takePhoto((Activity) mContext, MimeType.ofAll());
        mChatView.onBottomReset();
    }

    @Override
    public void onBottomClickCamera() {
        // Without camera permission, only the request (request code 2) is made and the recorder is
        // not opened. With permission, the panel is reset and VideoRecorderActivity starts without
        // a request code.
        if (PermissionUtil.checkSelfPermissions((Activity) mContext, Manifest.permission.CAMERA)) {
            mChatView.onBottomReset();
            Intent intent = new Intent(mContext, VideoRecorderActivity.class);
            mContext.startActivity(intent);
        } else {
            PermissionUtil.requestPermissions((Activity) mContext, 2, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onBottomClickShake() {

    }

    @Override
    public void onBottomClickVoice() {

    }

    @Override
    public void onBottomClickRedpacket() {
        // The binding check answers through the onBind callback. A bound account opens the red
        // packet screen for a result with the room id and group jid; an unbound one opens the
        // identity authentication screen instead.
        AlipayUtils.getInstance().isBindAlipay(new AlipayUtils.BindAlipayResult() {
            @Override
            public void onBind(boolean isBind) {
                if (isBind) {
                    Intent intent = new Intent(mContext, MucSendRedPacketActivity.class)
                            .putExtra("roomId", mChatView.getGroup().getRoomId())
                            .putExtra("toUserId", mChatView.getGroup().getjId());
                    //群发红包
                    ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SEND_RED);
                } else {
                    IdentifyAuthenticationActivity.start(mContext, "", null, false, true);
                }
            }
        });
    }

    @Override
    public void onBottomClearWaitSend() {

    }

    @Override
    public void onBottomClickLocation() {
        // 进入地图选择位置页面
        Intent intent = new Intent(mContext, MapPickerActivity.class);
        ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SELECT_Locate);
    }

    @Override
    public void onBottomClickCard() {
        //获取本地的群发名片开关配置
        if (SPUtils.getBoolean(mContext, "is_send_card" + mChatView.getGroup().getjId(), true) || mChatView.isGroupManager()) {
            //如果本地配置 或者 是群主或管理员 都可以群发名片
            Intent intent = new Intent(mContext, TabSelectContactsActivity.class);
            // 进入选择联系人页面
            intent.putExtra("SendCard", true);
            intent.putExtra("isRoom", true);
            ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SEND_CARD);
        } else {
            //如果本地配置为禁用且非群主和管理员，直接提示不可用
            mChatView.showTipDialog(mContext.getString(R.string.tip_card_disable_privately_chat));
        }
    }

    @Override
    public void onBottomClickFile() {
        //获取本地的群发文件开关配置
        if (SPUtils.getBoolean(mContext, "is_allow_normal_send_upload" + mChatView.getGroup().getjId(), true) || mChatView.isGroupManager()) {
            Intent intent = new Intent(mContext, AddMucFileActivity.class);
            // 进入选择文件页面
            intent.putExtra("AddMucFileActivity2_SELECT_FILES", true);
            ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SELECT_FILE);
        } else {
            //如果本地配置为禁用且非群主和管理员，直接提示不可用
            mChatView.showTipDialog(mContext.getString(R.string.tip_owner_disable_upload));
        }
    }

    @Override
    public void onBottomClickCollection() {
        Intent intent = new Intent(mContext, SelectCollectionActivity.class);
        // 进入选择收藏列表页面
        ((Activity) mContext).startActivityForResult(intent, MucChatActivity.REQUEST_CODE_SEND_COLLECTION);
    }

    @Override
    public void onBottomCancelReplay() {
        // With the reply message cleared, the next sendText goes out as a plain type 1 message
        // instead of type 94.
        mChatView.setReplayMessage(null);
    }

    /**
     * Sends a type 1 message like plain text but also stores who is mentioned in the object id.
     * The mentions are read from the image spans in the edit box, not from msg.
     */
    private void sendAtMessage(String msg) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(1);
        chatMessage.setContent(msg);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());

        // Each mention is an image span carrying a user id, and the ids are joined with single
        // spaces, e.g. spans u1, u2, u3 give "u1 u2 u3". A span with id "alt_all" replaces
        // everything gathered so far with the group jid and ends the loop, so mentioning all plus
        // others yields only the jid. With no spans the object id stays empty.
        String at = "";
        // Copies the editable into a SpannableString so spans can be queried over the text length
        // taken on the next line.
        Spannable spannables = new SpannableString(mChatView.getChatEditable());
        int length = mChatView.getChatEditable().toString().length();
        MsgEditText.MyImageSpan[] imageSpans = spannables.getSpans(0, length, MsgEditText.MyImageSpan.class);
        for (int index = 0; index < imageSpans.length; index++) {
            if (TextUtils.equals(imageSpans[index].getUserid(), "alt_all")) {
                at = mChatView.getGroup().getjId();
                break;
            }
            if (index == imageSpans.length - 1) {
                at += imageSpans[index].getUserid();
            } else {
                at += imageSpans[index].getUserid() + " ";
            }
        }
        chatMessage.setObjectId(at);
        mChatMessageList.add(chatMessage);
        // 加上自己发的消息 ，就滚动到底部
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);
    }

    /**
     * 发送图片
     */
    @SuppressLint("CheckResult")
    public void sendImage(final File file) {
        // A kicked or disbanded group shows a tip and stops here, before any file work.
        if (getGroupStatus()) {
            return;
        }
        // 判断文件是否存在
        if (!file.exists()) {
            return;
        }
        // The message is built inside the subscription. It is added to the list, sent and the view
        // refreshed only by the success consumer.
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // File length and image width and height are read on an io thread; the built
                // message is delivered on the main thread, where the list and view are touched. An
                // exception thrown here reaches the empty error consumer, so nothing is added or
                // sent.
                long fileSize = file.length();
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(2);
                chatMessage.setContent("");
                chatMessage.setFromUserName(mLoginNickName);
                chatMessage.setFromUserId(mLoginUserId);
                chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
                String filePath = file.getAbsolutePath();
                chatMessage.setFilePath(filePath);
                chatMessage.setFileSize((int) fileSize);
                // Width and height are stored as strings in location_x and location_y, e.g. a 1080
                // by 1920 image stores "1080" and "1920".
                int w_h[] = FileDataUtil.getImageParamByIntsFile(filePath);
                chatMessage.setLocation_x(String.valueOf(w_h[0]));
                chatMessage.setLocation_y(String.valueOf(w_h[1]));

                emitter.onNext(chatMessage);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ChatMessage chatMessage = (ChatMessage) o;
                        // Here sendMessage runs before the refresh. If the mute check removes the
                        // message, the refresh that follows still redraws the list without it.
                        mChatMessageList.add(chatMessage);
                        sendMessage(chatMessage);
                        mChatView.onUpdateContent(true);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 发送小视频
     */
    @SuppressLint("CheckResult")
    public void sendVideo(final File file) {
        if (getGroupStatus()) {
            return;
        }
        // 判断文件是否存在
        if (!file.exists()) {
            return;
        }
        // Same flow as sendImage, but type 6 with dimensions from VideoUtil. Type 6 makes
        // sendMessage take the video upload path.
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                long fileSize = file.length();
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(6);
                chatMessage.setContent("");
                chatMessage.setFromUserName(mLoginNickName);
                chatMessage.setFromUserId(mLoginUserId);
                chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
                String filePath = file.getAbsolutePath();
                chatMessage.setFilePath(filePath);
                chatMessage.setFileSize((int) fileSize);
                // 获取视频大小
                int w_h[] = VideoUtil.getVideoSize(filePath);
                chatMessage.setLocation_x(String.valueOf(w_h[0]));
                chatMessage.setLocation_y(String.valueOf(w_h[1]));

                emitter.onNext(chatMessage);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ChatMessage chatMessage = (ChatMessage) o;
                        mChatMessageList.add(chatMessage);
                        sendMessage(chatMessage);
                        mChatView.onUpdateContent(true);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 更多面板分享的文件
     *
     * @param file
     */
    public void sendFile(File file) {
        if (getGroupStatus()) {
            return;
        }
        // 判断文件是否存在
        if (!file.exists()) {
            return;
        }

        // Unlike the image and video sends, everything here runs on the caller's thread.
        long fileSize = file.length();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(9);
        chatMessage.setContent("");
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        String filePath = file.getAbsolutePath();
        chatMessage.setFilePath(filePath);
        chatMessage.setFileSize((int) fileSize);

        String fileType = "";
        try {
            // The extension is the text after the last dot, e.g. "/sdcard/doc/a.PNG" gives "PNG",
            // which matches below because case is ignored. A path without a dot yields the whole
            // path and matches nothing.
            fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        } catch (Exception e) {

        }
        if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")
                || fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("gif")) {
            int w_h[] = FileDataUtil.getImageParamByIntsFile(filePath);
            chatMessage.setLocation_x(String.valueOf(w_h[0]));
            chatMessage.setLocation_y(String.valueOf(w_h[1]));
        }
        // Pictures and videos sent as files still get their width and height; other extensions
        // leave the location fields unset. In sendMessage, a type 9 message ending in mp4 or avi
        // is also uploaded through the video helper.
        if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")) {
            int w_h[] = VideoUtil.getVideoSize(filePath);
            chatMessage.setLocation_x(String.valueOf(w_h[0]));
            chatMessage.setLocation_y(String.valueOf(w_h[1]));
        }
        mChatMessageList.add(chatMessage);
        // 加上自己发的消息 ，就滚动到底部
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);
    }

    //重发 消息
    public void sendAgain(ChatMessage chatMessage) {
        //重发时也需要更新时间
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        // The new time is written to the database before any branch, so even a retry blocked by
        // the group switches below keeps it.
        ChatMessageDao.getInstance().update(chatMessage);

        String fileType = "";
        try {
            // A null file path, as on text or card messages, throws inside this line and leaves
            // the extension empty, so such messages match no video extension.
            fileType = chatMessage.getFilePath().substring(chatMessage.getFilePath().lastIndexOf(".") + 1);
        } catch (Exception e) {

        }
        // Retries do not go through sendMessage: there is no mute check, no new packet id and no
        // second insert. The existing packet id is reused, which is how onFailure finds the same
        // list entry.
        if (chatMessage.getType() == 3
                || chatMessage.getType() == 2
                || chatMessage.getType() == 6
                || chatMessage.getType() == 4) {
            // 音频、图片、视频、地址未上传成功
            if (!chatMessage.isUpload()) {
                // State 0 marks the message as sending again before the upload restarts.
                BaseHttpManager.getDBDao(ChatMessageDao.class).updateMessageSendState(chatMessage.getPacketId(), 0);

                // Type 6, or any of these types whose path ends in mp4 or avi, goes through the
                // video helper. The others use the generic IM upload with the user's access token,
                // user id and group jid.
                if (chatMessage.getType() == 6
                        || fileType.equalsIgnoreCase("mp4")
                        || fileType.equalsIgnoreCase("avi")) {
                    UploadVideoHelper.getInstance().uploadVideo(chatMessage, mChatView.getGroup().getjId(),
                            mUploadResponse);
                } else {
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken,
                            CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                            mChatView.getGroup().getjId(), chatMessage, mUploadResponse);
                }
            } else {
                // 上传成功发送api
                send(chatMessage);
            }
        } else if (chatMessage.getType() == 9) {
            //文件上传前需要判断本地开关 且 非群主和管理员 会显示失败
            if (SPUtils.getBoolean(mContext, "is_allow_normal_send_upload" + mChatView.getGroup().getjId(), true) || mChatView.isGroupManager()) {
                //文件未上传成功
                if (!chatMessage.isUpload()) {
                    //发送文件时改为正在发送状态
                    ChatMessageDao.getInstance().updateMessageSendState(chatMessage.getPacketId(), 0);

                    if (chatMessage.getType() == 6
                            || fileType.equalsIgnoreCase("mp4")
                            || fileType.equalsIgnoreCase("avi")) {
                        UploadVideoHelper.getInstance().uploadVideo(chatMessage, mChatView.getGroup().getjId(),
                                mUploadResponse);
                    } else {
                        UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken,
                                CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                                mChatView.getGroup().getjId(), chatMessage, mUploadResponse);
                    }
                } else {
                    // 上传成功发送api
                    send(chatMessage);
                }
            } else {
                //如果本地配置为禁用且非群主和管理员，直接改为发送失败状态
                chatMessage.setMessageState(2);
                mChatView.onUpdateContent(false);
                mChatView.showTipDialog(mContext.getString(R.string.tip_owner_disable_upload));
            }
        } else if (chatMessage.getType() == 8) {
            //群发名片需要首先判断本地开关是否打开  或者 是否是管理员 另一个条件满足时才能直接发送
            if (SPUtils.getBoolean(mContext, "is_send_card" + mChatView.getGroup().getjId(), true) || mChatView.isGroupManager()) {
                //如果本地配置 或者 是群主或管理员 都可以群发名片
                send(chatMessage);
            } else {
                //如果本地配置为禁用且非群主和管理员，直接改为发送失败状态
                chatMessage.setMessageState(2);
                mChatView.onUpdateContent(false);
                mChatView.showTipDialog(mContext.getString(R.string.tip_card_disable_privately_chat));
            }
        } else {
            // Every other type, such as text, gif or reply messages, is sent again unchanged.
            send(chatMessage);
        }
    }

    /**
     * 通过群聊发送消息
     *
     * @param chatMessage
     */
    private void send(ChatMessage chatMessage) {

        // Final hand-off to the multi-user chat helper. The message must already carry its packet
        // id and group target, which sendMessage filled in earlier.
        XMultiChatHelper.getInstance().sendMultiChatMessage(chatMessage);
    }

    /**
     * Shared path for every new message, and the order matters. The mute check runs before
     * anything is saved. Name, expiry and packet id are set before the database insert. Upload or
     * send comes last, so a finished upload can update the saved row by packet id.
     */
    public void sendMessage(ChatMessage chatMessage) {

        // 判断群禁言情况
        RoomMember mMember = RoomMemberDao.getInstance()
                .getSingleRoomMember(mChatView.getGroup().getRoomId(), mLoginUserId);
        // Role 3 members, and callers with no membership row, are blocked while the room talk
        // time, compared in seconds, is still ahead, e.g. talk time 1000 against a current 900. A
        // blocked message is removed from the list and never saved; other roles skip this check.
        if (mMember != null && mMember.getRole() == 3) {
            if (mChatView.getGroup() != null && mChatView.getGroup().getRoomTalkTime()
                    > System.currentTimeMillis() / 1000) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.tip_forward_ban));
                mChatMessageList.remove(chatMessage);
                // 每次滚到底部
                mChatView.onUpdateContent(true);
                return;
            }
        } else if (mMember == null && mChatView.getGroup() != null && mChatView.getGroup().getRoomTalkTime()
                > System.currentTimeMillis() / 1000) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.tip_forward_ban));
            mChatMessageList.remove(chatMessage);
            // 每次滚到底部
            mChatView.onUpdateContent(true);
            return;
        }

        // Every group message is addressed to the group jid, the same key used for the database
        // insert and uploads.
        chatMessage.setToUserId(mChatView.getGroup().getjId());

        // The shown sender name prefers the caller's card name in this room, then the group-level
        // nickname, and otherwise keeps the login nickname set by the builder.
        if (mMember != null && !TextUtils.isEmpty(mMember.getCardName())) {
            chatMessage.setFromUserName(mMember.getCardName());// 修改自己发送到页面上的姓名
        } else if (!TextUtils.isEmpty(mChatView.getGroup().getRoomMyNickName())) {
            chatMessage.setFromUserName(mChatView.getGroup().getRoomMyNickName());
        }

        //设置消息过期时间
        if (mChatView.getGroup().getChatRecordTimeOut() != -1 && mChatView.getGroup().getChatRecordTimeOut() != 0) {
            if (mChatView.getGroup().getChatRecordTimeOut() == -2) {
                //过期时间为一周后
                chatMessage.setDeleteTime(TimeUtil.sk_time_current_time() + (7 * 24 * 60 * 60));
            } else {
                chatMessage.setDeleteTime(TimeUtil.sk_time_current_time() + (
                        mChatView.getGroup().getChatRecordTimeOut() * 24 * 60 * 60));
            }
        } else {
            chatMessage.setDeleteTime(-1);
        }
        // 是否加密 默认0：不加密，1：加密
        chatMessage.setIsEncrypt(PrivacySettingUtil.getPrivacySettings(mContext).getIsEncrypt() == 1 ? 1 : 0);
        chatMessage.setReSendCount(ChatMessageDao.fillReCount(chatMessage.getType()));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        // Messages from the private sendCollection and from getLinkMessage arrive with a packet
        // id. Others get a random UUID with its dashes removed, leaving 32 hex characters.
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {// 当前消息为新发的消息
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }

        chatMessage.setGroup(true);
        chatMessage.setMySend(true);
        // 消息加入数据库
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getGroup().getjId(), chatMessage);

        // These five types go through the upload step. Messages already marked uploaded, as
        // collection messages are, are sent at once.
        if (chatMessage.getType() == 3
                || chatMessage.getType() == 2
                || chatMessage.getType() == 6
                || chatMessage.getType() == 4
                || chatMessage.getType() == 9) {
            String fileType = "";
            try {
                fileType = chatMessage.getFilePath().substring(chatMessage.getFilePath().lastIndexOf(".") + 1);
            } catch (Exception e) {

            }
            // For a message not yet uploaded, the shared mUploadResponse sends it or marks it
            // failed when the upload ends.
            if (!chatMessage.isUpload()) { // 文件未上传成功
                if (chatMessage.getType() == 6
                        || fileType.equalsIgnoreCase("mp4")
                        || fileType.equalsIgnoreCase("avi")) {
                    UploadVideoHelper.getInstance().uploadVideo(chatMessage, mChatView.getGroup().getjId(), mUploadResponse);
                } else {
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken,
                            CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                            mChatView.getGroup().getjId(), chatMessage, mUploadResponse);
                }
            } else {
                // 上传成功发送api
                send(chatMessage);
            }

        } else {
            // 发送api
            send(chatMessage);
        }
    }

    /**
     * Returns true when the group can't be used and shows a tip: status 1 shows the kicked tip,
     * status 2 the disbanded tip. Any other status returns false with no tip, and callers return
     * at once on true.
     */
    private boolean getGroupStatus() {
        if (mChatView.getGroup().getStatus() == 1) {
            mChatView.showTipDialog(mContext.getString(R.string.tip_been_kick));
            return true;
        }

        if (mChatView.getGroup().getStatus() == 2) {
            mChatView.showTipDialog(mContext.getString(R.string.tip_disbanded));
            return true;
        }

        return false;
    }

    /**
     * 消息添加到list  并且发送
     *
     * @param packetId   收藏消息的 PacketId
     * @param type       消息类型
     * @param content    消息内容
     * @param timeLength 时长
     * @param filePath   文件路径
     * @param fileSize   文件大小
     * @param tUrl       缩略图地址
     * @param mUrl       中等图地址
     * @param oUrl       原图文件地址
     * @param width      图片宽（或视频宽）
     * @param height     图片高（或视频高）
     * @param dynamic    动态
     */
    private void sendCollection(String packetId, int type, String content,
                                int timeLength, String filePath, long fileSize,
                                String tUrl, String mUrl, String oUrl,
                                int width, int height, DynamicBean dynamic) {
        // Builds a message from collected data with a fresh packet id and isUpload set, so
        // sendMessage sends it without uploading. Content is required unless a dynamic is given.
        if (getGroupStatus()) {
            return;
        }
        // 内容为空且不是动态时不发送
        if (TextUtils.isEmpty(content) && dynamic == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setType(type);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setContent(content);
        chatMessage.setTimeLen(timeLength);
        chatMessage.setFileSize((int) fileSize);
        chatMessage.setUpload(true);

        // Type 13 carries a dynamic: the whole bean becomes JSON in the object id and the content
        // becomes a text preview. Any exception here is only logged, and the message is still sent
        // with the content it had.
        if (chatMessage.getType() == 13) {
            try {
                chatMessage.setObjectId(gson.toJson(dynamic));

                if (dynamic.getBody().getType() == 7) {// 转发的消息
                    // For forwarded dynamics, the text is a JSON array of entries. The first
                    // contributes only its text and each later one "@name text", joined without
                    // separators. Example: entries "hi" and Ann/"ok" give "hi@Ann ok", so content
                    // is "[动态]hi@Ann ok".
                    String dynamicContent = "";
                    if (!TextUtils.isEmpty(dynamic.getBody().getText())) {
                        List<ForwardDynamicTextBean> forwardDynamicTextBeans = JSONArray.parseArray(dynamic.getBody().getText(), ForwardDynamicTextBean.class);
                        for (int index = 0; index < forwardDynamicTextBeans.size(); index++) {
                            dynamicContent = dynamicContent + (
                                    index == 0 ? forwardDynamicTextBeans.get(index).getFromText() :
                                            "@" + forwardDynamicTextBeans.get(index).getFromUserName() + " " + forwardDynamicTextBeans.get(index).getFromText()
                            );
                        }
                    }
                    chatMessage.setContent("[动态]" + dynamicContent);
                } else {
                    // Without text, the preview names the share type, e.g. type 2 gives
                    // "[动态]分享图片"; an unknown type gives just "[动态]分享".
                    chatMessage.setContent(TextUtils.isEmpty(dynamic.getBody().getText()) ?
                            "[动态]" + "分享" + getShareTypeText(dynamic.getBody().getType()) :
                            "[动态]" + dynamic.getBody().getText());
                    LogUtil.i("setContent:" + chatMessage.getContent());
                }
            } catch (Exception e) {
                LogUtil.i("e:" + e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(filePath)) {// 文件路径
            chatMessage.setFilePath(filePath);
        }
        // 设置个人收藏的thumb、middle 图片地址
        MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(packetId);
        if (messageExtra == null) {
            messageExtra = new MessageExtra();
            messageExtra.settUrl(tUrl);
            messageExtra.setmUrl(mUrl);
            messageExtra.setoUrl(oUrl);
            MessageExtraDao.getInstance().insertMessageExtra(messageExtra);
        }
        // The extra is then pointed at the new message's packet id before being attached to it.
        messageExtra.set_packetId(chatMessage.getPacketId());
        // 设置extra
        chatMessage.setExtra(messageExtra);

        if (!TextUtils.isEmpty(filePath)) {// 文件路径
            chatMessage.setFilePath(filePath);
        }
        chatMessage.setLocation_x(String.valueOf(width));
        chatMessage.setLocation_y(String.valueOf(height));
        chatMessage.setIsReadDel(0);
        mChatMessageList.add(chatMessage);
        sendMessage(chatMessage);
        // The refresh runs after sendMessage here, so a message removed by the mute check is
        // already gone when the view redraws.
        mChatView.onUpdateContent(true);
    }

    /**
     * 收藏消息
     *
     * @param msgCollection
     */
    public void sendCollection(String msgCollection) {
        if (getGroupStatus()) {
            return;
        }
        // The collected address goes into the content of a type 2 message; no file path or size is
        // set.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(2);
        chatMessage.setContent(msgCollection);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        // 收藏地址，上传文件无意义，标记为true
        chatMessage.setUpload(true);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);
    }

    /**
     * 发送语音消息
     *
     * @param voicePath  语音文件路径
     * @param timeLength 语音长度
     */
    public void sendVoice(String voicePath, int timeLength) {
        if (getGroupStatus()) {
            return;
        }
        if (TextUtils.isEmpty(voicePath)) {
            return;
        }
        // 获取文件大小
        File file = new File(voicePath);
        // File.length returns 0 for a missing file, so a bad path still yields a type 3 message of
        // size 0 rather than stopping here.
        long fileSize = file.length();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(3);
        chatMessage.setContent("");
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setFilePath(voicePath);
        chatMessage.setFileSize((int) fileSize);
        chatMessage.setTimeLen(timeLength);
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);
    }

    /**
     * 发送文本消息
     *
     * @param content 文本内容
     */
    public void sendText(String content) {
        if (getGroupStatus()) {
            return;
        }
        // Null or empty text sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(1);
        chatMessage.setContent(content);
        // 附带回复内容信息
        if (mChatView.getReplayMessage() != null) {
            chatMessage.setType(94);
            chatMessage.setObjectId(mChatView.getReplayMessage().toJsonString());
            mChatView.onSendMessageReplay();
        }
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);

        // 发送内容与红包消息内容匹配时弹出红包对话框
        for (ChatMessage msg : mChatMessageList) {
            if (msg != null && msg.getType() == 28 && StringUtil.strEquals(msg.getFilePath(), "3")
                    && content.equalsIgnoreCase(msg.getContent()) && msg.getFileSize() == 1) {
                mChatView.showRedDialog(msg);
            }
        }
    }

    /**
     * 生成一个链接类型的消息
     *
     * @param url
     * @return
     */
    private ChatMessage getLinkMessage(String url) {
        // Type 82 with the url as content and a packet id already set. Type 82 is not an upload
        // type, so sendMessage sends it directly.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setType(82);
        chatMessage.setContent(url);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        return chatMessage;
    }

    /**
     * 以文本形式发送联系人的名字和电话
     */
    public void sendContacts(List<ContactsBean> contactsBeans) {
        // One text message per contact in "name\ntelephone" form. Each goes through sendText's own
        // checks, and an empty list sends nothing.
        for (ContactsBean contactsBean : contactsBeans) {
            sendText(contactsBean.getName() + "\n" + contactsBean.getTelephone());
        }
    }

    /**
     * 发送gif表情
     */
    public void sendGif(String toJid) {
        if (getGroupStatus()) {
            return;
        }
        if (TextUtils.isEmpty(toJid)) {
            return;
        }
        // Type 5 with the value passed in as toJid stored as content.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(5);
        chatMessage.setContent(toJid);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId); // 这里存当前登陆者的id
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);

    }

    /**
     * 发送名片
     */
    public void sendCard(Friend friend) {
        if (getGroupStatus()) {
            return;
        }
        // The friend's user id goes into the object id and the nickname into the content. The
        // per-group card switch is checked in onBottomClickCard before the picker opens and in
        // sendAgain, not here.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(8);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId); // 这里存当前登陆者的id
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setObjectId(friend.getUserId());// 要转发的好友
        chatMessage.setContent(friend.getNickName());// 要转发好友的昵称，显示在界面
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);

    }

    /**
     * 发送本地地址
     *
     * @param latitude    纬度
     * @param longitude   经度
     * @param snapshotUrl 缩略图url
     * @param address     详细地址
     */
    public void sendLocate(double latitude, double longitude, String snapshotUrl, String address) {
        if (getGroupStatus()) {
            return;
        }
        // Latitude and longitude are stored as decimal strings in location_x and location_y. The
        // address goes into the file path and the snapshot url into the object id.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(4);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId); // 这里存当前登陆者的id
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setLocation_x("" + latitude);
        chatMessage.setLocation_y("" + longitude);
        chatMessage.setContent("");
        chatMessage.setFilePath(address);
        chatMessage.setObjectId(snapshotUrl);
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(true);
        sendMessage(chatMessage);
    }

    /**
     * 发送收藏内容
     * 创建不同类型的chatMessage去发送不同类型的收藏数据
     *
     * @param collectEvery 收藏内容
     */
    public void sendCollection(CollectionEveryBean collectEvery) {
        // Dispatches on the collected xmpp type, and type 82 goes straight out as a link message.
        int messageType = collectEvery.getXmppType();

        if (messageType == 82) {
            // 链接类型
            new Gson();
            ChatMessage chatMessage = getLinkMessage(collectEvery.getCollectContent());
            mChatMessageList.add(chatMessage);
            //内容有变化 滚动到底部
            mChatView.onUpdateContent(true);
            sendMessage(chatMessage);
            return;
        }

        // For any type but 3, non-empty collected content is first sent as its own text message,
        // so an image with a caption arrives as text followed by the image.
        if (messageType != 3 && !TextUtils.isEmpty(collectEvery.getCollectContent())) {
            sendText(collectEvery.getCollectContent()); // 非语音消息时发送文字
        }

        // A text-only collection ends after that text.
        if (messageType == 1) {// 文字
            return;
        }

        if (messageType == 2) {// 图片
            // 多个地址以逗号分隔，逐个发送
            String oUrl = collectEvery.getUrl();
            // The url may list several addresses separated by commas, and each becomes its own
            // message with that address as content. For example, "a.jpg,b.jpg" sends two messages,
            // both reading the extra keyed by the same msgId.
            String[] oUrls = oUrl.split(",");

            for (String aoUrl : oUrls) {
                sendCollection(collectEvery.getMsgId(), messageType, aoUrl, collectEvery.getFileLength(),
                        collectEvery.getFileName(), collectEvery.getFileSize(),
                        collectEvery.gettUrl(),
                        collectEvery.getmUrl(),
                        collectEvery.getoUrl(),
                        collectEvery.getWidth(), collectEvery.getHeight(),
                        collectEvery.getDynamic());
            }
        } else {
            // 根据文件后缀判断是否为图片或视频
            String fileType = "";
            try {
                fileType = collectEvery.getUrl().substring(collectEvery.getUrl().lastIndexOf(".") + 1);
            } catch (Exception e) {

            }

            // Other types are chosen by extension. Pictures and videos keep the thumbnail urls and
            // dimensions parsed from the location strings; anything else gets empty urls and 0 by
            // 0.
            if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")
                    || fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("gif")
                    || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")) {
                int w = 0;
                int h = 0;
                // On a parse failure, w and h each keep whatever was set before it: if x parses as
                // 640 but y fails, w is 640 and h stays 0.
                try {
                    w = Integer.valueOf(collectEvery.getLocation_x());
                    h = Integer.valueOf(collectEvery.getLocation_y());
                } catch (Exception e) {
                }
                sendCollection(collectEvery.getMsgId(), messageType, collectEvery.getUrl(),
                        collectEvery.getFileLength(), collectEvery.getFileName(), collectEvery.getFileSize(),
                        collectEvery.gettUrl(),
                        collectEvery.getmUrl(),
                        collectEvery.getoUrl(),
                        w, h, collectEvery.getDynamic());
            } else {
                sendCollection(collectEvery.getMsgId(), messageType,
                        collectEvery.getUrl(),
                        collectEvery.getFileLength(),
                        collectEvery.getFileName(),
                        collectEvery.getFileSize(),
                        "",
                        "",
                        "",
                        0, 0, collectEvery.getDynamic());
            }
        }

    }

    /**
     * 发送本地照片和拍照内容
     */
    public void sendPhoneAndVidio(List<String> localPhotoList) {
        // Each path becomes a video or image message by file type. Every send runs in its own
        // background subscription, so messages may enter the list in completion order rather than
        // list order.
        for (String localPhoto : localPhotoList) {
            File file = new File(localPhoto);
            if (MediaFileUtil.isVideoFileType(localPhoto)) {
                sendVideo(file);
            } else {
                sendImage(file);
            }
        }
    }

    /**
     * 不同类型的分享需要使用不同的格式
     * 分享类型：1是内容，2是图片，3是语音，4是视频
     *
     * @param type
     * @return
     */
    private String getShareTypeText(int type) {
        // Maps share types 1 to 4 to their labels; any other type returns an empty string.
        String shareText = "";
        switch (type) {
            case 1: {
                shareText += "内容";
                break;
            }
            case 2: {
                shareText += "图片";
                break;
            }
            case 3: {
                shareText += "语音";
                break;
            }
            case 4: {
                shareText += "视频";
                break;
            }
        }
        return shareText;
    }


}

/*
 * Drives a group chat screen by keeping the view's own message list up to date and asking the view
 * to redraw after each change. Input arrives from local broadcasts, EventBus events, local DAO
 * reads and server calls. start must run before anything else, since it registers for both event
 * sources and fetches the shared list and the login user id; stop undoes the registrations. Index
 * 0 of the list may hold a type-0 tip message, so most scans begin at 1. Older pages come from the
 * local database first, and otherwise from server roaming history, which is saved locally and then
 * reread. Red packets, room member sync, multi-select delete and forward, and draft save and
 * restore are handled here too.
 */
package com.evrinia.yueliao.module_im.chat.groupchat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.dao.VideoFileDao;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayUtils;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatContract;
import com.evrinia.yueliao.module_im.chat.redpacket.MucRedPacketDetailsActivity;
import com.evrinia.yueliao.module_im.chat.redpacket.MucSendRedPacketActivity;
import com.evrinia.yueliao.module_im.chat.redpacket.RedpacketRouter;
import com.evrinia.yueliao.module_im.chat.util.ChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MulChatPresenter implements MucChatContract.Presenter {

    /**
     * Cast from the view passed to the constructor, so the view must also be a Context. It is used
     * for toasts, string resources, SPUtils storage and starting screens.
     */
    final Context mContext;
    /**
     * Every UI update goes through this contract interface. It also supplies the current Group,
     * the unread count, search state and the editor text that the presenter reads.
     */
    private MucChatContract.ChatView mChatView;
    /**
     * 上一次发消息的时间
     */
    private long mLastSendTime = 0;
    /**
     * Number of rows requested per local page. loadData also uses the same value, 20, as its
     * unread threshold.
     */
    private int mPageSize = 20;
    /**
     * The view's own list, obtained in start rather than copied. Each add or remove here changes
     * what the view shows once onUpdateContent is called. New messages go to the end, and older
     * pages are inserted at the front.
     */
    private List<ChatMessage> mChatMessageList;
    // 是否有更多数据
    private boolean mHasMoreData = true;
    /**
     * Set in start. It marks fetched messages as sent by the user, excludes the user from member
     * pickers and forms part of draft storage keys.
     */
    private String mLoginUserId;
    /**
     * Set by loadData on every call. It is true only when that call added the tip message. It
     * decides whether loaded rows go in after the tip at index 1 or at the front, both in loadData
     * and later in notifyChatAdapter.
     */
    private boolean isFirstEnter;

    /**
     * Only stores the view. No list, user id or registration exists until start runs.
     */
    public MulChatPresenter(MucChatContract.ChatView chatView) {
        mChatView = chatView;
        mContext = (Context) mChatView;
    }

    /**
     * Registration comes before the list is fetched. An EventBus event delivered between the two
     * calls would reach handlers while mChatMessageList is still null.
     */
    @Override
    public void start() {
        EventBus.getDefault().register(this);
        mChatMessageList = mChatView.getChatMessagesList();
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        registerReceiver(mContext);
    }

    /**
     * Undoes both registrations done in start, so start and stop must be called in pairs on the
     * same presenter.
     */
    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
        unRegisterReceiver(mContext);
    }


    /**
     * 注册监听消息广播
     */
    public void registerReceiver(Context mContext) {
        // Collects every action the receiver below dispatches on. An action missing here never
        // reaches onReceive, even if it has a case in the switch.
        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.CHANGE_MESSAGE_STATE");
        chatFilter.addAction("com.evrinia.yueliao.module_baseMSG_BACK");
        chatFilter.addAction("com.evrinia.yueliao.module_basechat_message_delete");
        chatFilter.addAction("com.evrinia.yueliao.module_baseshow_more_select_menu");
        chatFilter.addAction("com.evrinia.yueliao.module_basechat_history_empty");
        chatFilter.addAction("com.evrinia.yueliao.module_basechat_time_out_action");
        chatFilter.addAction("com.evrinia.yueliao.module_baseSHARE_NEW_MSG");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.msg_room_update");
        chatFilter.addAction("com.evrinia.yueliao.module_baseREFRESH_MANAGER");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.ROLE_CHANGED");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.msg_room_update_get_room_status");

        chatFilter.addAction("com.evrinia.yueliao.module_base.action.SEND_SUCCESS");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_update");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_redpacket_update");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_redpacket_bind");

        chatFilter.addAction("com.evrinia.yueliao.module_base.action.ACTION_SET_OPEN_GROUP");
        chatFilter.addAction("com.evrinia.yueliao.module_base.action.ACTION_GROUP_TRANSFER");
        chatFilter.addAction("com.evrinia.yueliao.module_base.intent.action.msg_num_update");
        // From Android 13, the three-argument overload with RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of this receiver. Older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, chatFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, chatFilter);
        }
    }

    /**
     * Must follow a matching registerReceiver on the same context. Unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private void unRegisterReceiver(Context mContext) {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Routes each registered action to a handler or straight to a view refresh. Actions without a
     * case fall into default and are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.evrinia.yueliao.module_base.action.CHANGE_MESSAGE_STATE":
                    onReceiveMessageReadChange(intent);
                    break;
                case "com.evrinia.yueliao.module_baseMSG_BACK":
                    onReceiveMessageBack(intent);
                    break;
                case "com.evrinia.yueliao.module_basechat_message_delete":
                    onReceiveMessageDelete(intent);
                    break;
                case "com.evrinia.yueliao.module_baseshow_more_select_menu":
                    onReceiveMoreSelect(intent);
                    break;
                case "com.evrinia.yueliao.module_basechat_time_out_action":
                    onReceiveChatRecordTime(intent);
                    break;
                case "com.evrinia.yueliao.module_basechat_history_empty":
                    onReceiveHistoryClear();
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_room_update":
                    mChatView.onUpdateContent(false);
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_room_update_get_room_status":
                    // Asks the server for fresh room data. The raw result goes to the view through
                    // getRoomInfo.
                    getRoomInfo(mChatView.getGroup().getRoomId());
                    break;
                // Both actions fall through to the same branch, which refetches room info and
                // redraws without scrolling.
                case "com.evrinia.yueliao.module_baseREFRESH_MANAGER":
                case "com.evrinia.yueliao.module_base.action.ROLE_CHANGED":
                    getRoomInfo(mChatView.getGroup().getRoomId());
                    mChatView.onUpdateContent(false);
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_ui_redpacket_bind":
                    onReceiveAlipayBindSuccess(intent);
                    break;
                case "com.evrinia.yueliao.module_base.action.msg_ui_redpacket_update":
                    onReceiveRedPacketState(intent);
                    break;
                case "com.evrinia.yueliao.module_base.action.ACTION_SET_OPEN_GROUP":
                    onReceiveSetGroupOpenSuccess(intent);
                    break;
                case "com.evrinia.yueliao.module_base.action.ACTION_GROUP_TRANSFER":
                    onReceiveGroupTransfer(intent);
                    break;
                case "com.evrinia.yueliao.module_base.intent.action.msg_num_update":
                    mChatView.onShowUnReadView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends an incoming message only when it is addressed to this group's jid. A stored tip
     * message with the same packet id follows it directly, so the two show up next to each other
     * after a redraw that scrolls to the bottom.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventInstantResult(EventMessageObj.EventInstantResult mEventInstantResult) {
        ChatMessage mChatMessage = mEventInstantResult.getChatMessage();
        if (mChatMessage.getToUserId().equals(mChatView.getGroup().getjId())) {
            // 显示消息
            mChatMessageList.add(mChatMessage);
            ChatMessage mTipChatMessage = ChatMessageDao.getInstance().getTipChatMessage(mChatMessage
                    .getPacketId());
            if (mTipChatMessage != null) {
                mChatMessageList.add(mTipChatMessage);
            }
            mChatView.onUpdateContent(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String msg) {
        // Opens the send-red-packet screen. Its result returns to the hosting Activity, so
        // mContext must be an Activity here.
        if (TextUtils.equals(msg, "bind_success")) { // 发红包
            Intent mIntent = new Intent(ModuleIM.getContext(), MucSendRedPacketActivity.class);
            mIntent.putExtra("roomId", mChatView.getGroup().getRoomId());
            mIntent.putExtra("toUserId", mChatView.getGroup().getjId());
            ((Activity) mContext).startActivityForResult(mIntent, MucChatActivity.REQUEST_CODE_SEND_RED);
        }
    }

    /**
     * The event's packet id is compared with the room id, not a message id. The local member row
     * is only reread when the room already has cached members.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGroupRole(EventMessageObj.EventGroupRole mEventGroupRole) {// 普通群身份改变
        if (TextUtils.equals(mEventGroupRole.getPacketId(), mChatView.getGroup().getRoomId())) {
            if (RoomMemberDao.getInstance().getRoomMember(mChatView.getGroup().getRoomId()).size() > 0) {
                // Even a null result is passed to setRoomMember. Role and banned-state updates
                // only run when the user's own row exists.
                RoomMember mRoomMember = RoomMemberDao.getInstance().getSingleRoomMember(mChatView.getGroup().getRoomId(),
                        mLoginUserId);
                mChatView.setRoomMember(mRoomMember);
                if (mRoomMember != null) {
                    mChatView.onContentRoleChange(mRoomMember.getRole());
                    mChatView.onUpdateBannedStatus();
                }
            }
        }
    }

    /**
     * Shows the new notice text only when the event's room jid matches this group.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventNewNotice(EventMessageObj.EventNewNotice mEventNewNotice) {
        if (TextUtils.equals(mChatView.getGroup().getjId(), mEventNewNotice.getRoomJid())) {
            mChatView.onGroupNoticeChange(mEventNewNotice.getText());
        }
    }

    /**
     * Only warning events of type 934 for this group reach the view. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventWarnNotice mEventWarnNotice) {
        if (TextUtils.equals(mChatView.getGroup().getjId(), mEventWarnNotice.getRoomJid())) {
            if (mEventWarnNotice.getType() == 934) {
                mChatView.onWarnNoticeChange(mEventWarnNotice.getText());
            }
        }
    }

    /**
     * Writes the red packet status to the database first, so it is stored even when the message is
     * not on screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventRedReceivedStatus(EventMessageObj.EventRedReceivedStatus mEventRedReceivedStatus) {
        ChatMessageDao.getInstance().updateChatRedPacketMessageRStatus(mEventRedReceivedStatus.getMessgae_id(),
                mEventRedReceivedStatus.getStatus());
        // In memory, the status is kept in the message's file-size field. Only the first matching
        // message is changed, and the redraw runs 500 ms later on a fresh Handler.
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage mChatMessage = mChatMessageList.get(i);
            if (TextUtils.equals(mEventRedReceivedStatus.getMessgae_id(), mChatMessage.getPacketId())) {
                mChatMessage.setFileSize(mEventRedReceivedStatus.getStatus());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChatView.onUpdateContent(false);
                    }
                }, 500);
                break;
            }
        }
    }

    /**
     * Reloads the forwarded message by packet id from the database and appends it unless an equal
     * object is already listed. No redraw is requested here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGroupForwardMessage(EventMessageObj.EventGroupForwardMessage
                                                 mEventGroupForwardMessage) {// 转发合并消息
        if (TextUtils.equals(mEventGroupForwardMessage.getToUserIdId(), mChatView.getGroup().getjId())) {
            ChatMessage mChatMessage = ChatMessageDao.getInstance().getSingleMessage
                    (mEventGroupForwardMessage.getPacketId());
            if (!mChatMessageList.contains(mChatMessage)) {
                mChatMessageList.add(mChatMessage);
            }
        }
    }

    /**
     * Upload progress lives on the matching message. A rate of exactly 100 also sets the upload
     * flag, so 99 leaves it false. Each match posts its own redraw 200 ms later through a
     * WeakRefHandler tied to the context.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUploadFileRate(EventMessageObj.EventUploadFileRate mEventUploadFileRate) {
        for (int i = 1; i < mChatMessageList.size(); i++) {
            if (TextUtils.equals(mChatMessageList.get(i).getPacketId(), mEventUploadFileRate.getPacketId())) {
                // 更新上传进度，进度到100即上传完成
                mChatMessageList.get(i).setUploadSchedule(mEventUploadFileRate.getRate());
                mChatMessageList.get(i).setUpload(mEventUploadFileRate.getRate() == 100);
                new WeakRefHandler(mContext).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChatView.onUpdateContent(false);
                    }
                }, 200);
            }
        }
    }

    /**
     * A VideoFile row, stamped with the current time and owner id, is written before the path is
     * checked. An empty path therefore still leaves a database row but sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventVideoFile(EventMessageObj.EventVideoFile mEventVideoFile) {
        VideoFile videoFile = new VideoFile();
        videoFile.setCreateTime(TimeUtil.f_long_2_str(System.currentTimeMillis()));
        videoFile.setFileLength(mEventVideoFile.timelen);
        videoFile.setFileSize(mEventVideoFile.length);
        videoFile.setFilePath(mEventVideoFile.path);
        videoFile.setOwnerId(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        VideoFileDao.getInstance().addVideoFile(videoFile);
        String path = mEventVideoFile.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File videoFile2 = new File(path);
        // A path that does not exist on disk produces a record-failed toast instead of a send.
        if (!videoFile2.exists()) {
            mChatView.showToastMsg(mContext.getString(R.string.record_failed));
            return;
        }
        mChatView.sendVideo(videoFile2);
    }

    /**
     * A locally picked video is passed straight to the view with no existence check, unlike
     * recorded videos above.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventLocalVideoFile mEventLocalVideoFile) {
        mChatView.sendVideo(mEventLocalVideoFile.file);
    }

    /**
     * Removes the first message whose packet id matches from the list and the database, redrawing
     * in between.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUploadCancel(EventMessageObj.EventUploadCancel mEventUploadCancel) {
        for (int i = 1; i < mChatMessageList.size(); i++) {
            if (TextUtils.equals(mChatMessageList.get(i).getPacketId(), mEventUploadCancel.getPacketId())) {
                mChatMessageList.remove(i);
                mChatView.onUpdateContent(false);
                ChatMessageDao.getInstance().deleteSingleChatMessage(mEventUploadCancel.getPacketId());
                break;
            }
        }
    }

    /**
     * The event's user id is compared with the group jid, so only events for this group tell the
     * view the user was removed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGroupDeleteMember(EventMessageObj.EventGroupDeleteMember mEventGroupDeleteMember) {
        if (TextUtils.equals(mEventGroupDeleteMember.getUserId(), mChatView.getGroup().getjId())) {
            mChatView.onGroupMemberBeRemove();
        }
    }

    /**
     * Treats the event string as a file path and sends it as a photo after compression.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGPU(EventMessageObj.EventGPU mEventGPU) {
        photograph(new File(mEventGPU.event));
    }

    /**
     * The event's toUserId is either a marker string (MoreSelectedCollection, MoreSelectedEmail or
     * MoreSelectedDelete) or a real target jid for forwarding. Every branch except an aborted
     * single-chat merge ends by leaving multi-select mode through onMoreSelect(false, 0).
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventMoreSelected(EventMessageObj.EventMoreSelected mEventMoreSelected) {
        List<ChatMessage> mSelectOradlyChatMessageList = new ArrayList<>();
        if (TextUtils.equals(mEventMoreSelected.getToUserId(), "MoreSelectedCollection")) {
            mChatView.onMoreSelect(false, 0);
        } else if (TextUtils.equals(mEventMoreSelected.getToUserId(), "MoreSelectedEmail")) {
            mChatView.onMoreSelect(false, 0);
        } else if (TextUtils.equals(mEventMoreSelected.getToUserId(), "MoreSelectedDelete")) {
            // Each selected message is deleted from the database. The outcome is only logged, and
            // the message is gathered for removal either way.
            for (int i = 1; i < mChatMessageList.size(); i++) {
                if (mChatMessageList.get(i).isMoreSelected) {
                    if
                            (ChatMessageDao.getInstance().deleteSingleChatMessage(mChatMessageList.get(i))) {
                        // 删除成功
                        LogUtil.i("删除成功");
                    } else {
                        // 删除失败
                        LogUtil.i("删除失败");
                    }
                    mSelectOradlyChatMessageList.add(mChatMessageList.get(i));
                }
            }
            // Builds a comma-separated id list with no trailing comma. For selected ids a, b and c
            // the string is "a,b,c"; with nothing selected it stays "".
            String mPackedIds = "";
            for (int i = 0; i < mSelectOradlyChatMessageList.size(); i++) {
                if (i == mSelectOradlyChatMessageList.size() - 1) {
                    mPackedIds = mPackedIds + mSelectOradlyChatMessageList.get(i).getPacketId();
                } else {
                    mPackedIds = mPackedIds + mSelectOradlyChatMessageList.get(i).getPacketId() + ",";
                }
            }
            // The server delete is requested before the messages are removed from the shared list,
            // and its outcome is not awaited.
            deleteMessage(mPackedIds);
            mChatMessageList.removeAll(mSelectOradlyChatMessageList);
            mChatView.onMoreSelect(false, 0);
        } else {
            // When true, all selected messages are bundled into one merged message. When false,
            // each one is forwarded separately.
            if (mEventMoreSelected.isSingleOrMerge()) {
                /**
                 * 生成聊天合并消息
                 */
                List<Object> historyContents = new ArrayList<>();
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i).isMoreSelected) {
                        // Stored MessageExtra data is attached before the history content is
                        // built, so the merged payload carries it.
                        MessageExtra mMessageExtra = MessageExtraDao.getInstance().queryByPacketId(mChatMessageList.get(i).getPacketId());
                        if (mMessageExtra != null) {
                            mChatMessageList.get(i).setExtra(mMessageExtra);
                        }
                        historyContents.add(ChatHelper.getInstance().getHistoryChatContent(ModuleIM.getContext(), mChatMessageList.get(i)));
                    }
                }
                // The merged message's content is the JSON array of the per-message history
                // objects, in list order.
                String content = JSON.toJSONString(historyContents);//转发的消息 设为合并消息type
                ChatMessage mMergeForwardMsg = new ChatMessage();
                mMergeForwardMsg.setType(85);// 合并消息类型
                mMergeForwardMsg.setFromUserId(mLoginUserId);
                mMergeForwardMsg.setToUserId(mEventMoreSelected.getToUserId());
                mMergeForwardMsg.setContent(content);
                mMergeForwardMsg.setMySend(true);
                mMergeForwardMsg.setGroup(mEventMoreSelected.isGroupMsg());
                mMergeForwardMsg.setReSendCount(0);
                mMergeForwardMsg.setReadPersons(0);
                mMergeForwardMsg.setSendRead(false);
                mMergeForwardMsg.setIsEncrypt(0);
                mMergeForwardMsg.setIsReadDel(0);
                // The object id carries the localized group-chat-history label.
                mMergeForwardMsg.setObjectId(mContext.getString(R.string.group_chat_history));
                mMergeForwardMsg.setTimeSend(TimeUtil.sk_time_current_time());
                // A random UUID with the dashes removed gives a 32-character packet id.
                mMergeForwardMsg.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                // The merged message only appears in this screen when it is forwarded back into
                // this same group.
                if (TextUtils.equals(mEventMoreSelected.getToUserId(), mChatView.getGroup().getjId())) {
                    mChatMessageList.add(mMergeForwardMsg);
                }
                // For a group target, the sender name falls back in order: the user's card name in
                // that room, then the room nickname, then the account nickname. A group missing
                // from the local database skips straight to the nickname.
                if (mEventMoreSelected.isGroupMsg()) {
                    Group mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mEventMoreSelected.getToUserId());
                    RoomMember mRoomMember = mGroup != null
                            ? RoomMemberDao.getInstance().getSingleRoomMember(mGroup.getRoomId(), mLoginUserId) : null;
                    if (mRoomMember != null && !TextUtils.isEmpty(mRoomMember.getCardName())) {
                        mMergeForwardMsg.setFromUserName(mRoomMember.getCardName());
                    } else {
                        if (mGroup != null && !TextUtils.isEmpty(mGroup.getRoomMyNickName())) {
                            mMergeForwardMsg.setFromUserName(mGroup.getRoomMyNickName());
                        } else {
                            mMergeForwardMsg.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
                        }
                    }
                    XMultiChatHelper.getInstance().sendMultiChatMessage(mMergeForwardMsg);
                } else {
                    // For a single chat, a message the helper rejects ends the whole merge.
                    // Multi-select closes and nothing is saved or sent.
                    Friend mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mEventMoreSelected.getToUserId());
                    /**
                     * 校验消息类型是否需要提示
                     */
                    if (!ChatMessageHelper.checkMessageMergeInstantable(mEventMoreSelected.getToUserId(), mMergeForwardMsg)) {
                        mChatView.onMoreSelect(false, 0);
                        return;
                    }
                    // The merged message takes the friend's read-and-destroy setting before it is
                    // sent.
                    mMergeForwardMsg.setIsReadDel(mFriend.getIsReadDestroy());
                    XChatHelper.getInstance().sendChatMessage(mMergeForwardMsg);
                }
                // 保存到对方的会话列表
                ChatMessageDao.getInstance().saveNewSingleChatMessage(mEventMoreSelected.getToUserId(),
                        mMergeForwardMsg);
                // Runs after saving the merged message under the target's id, for both group and
                // single targets.
                mChatView.onMoreSelect(false, 0);
            } else { // 多选执行逻辑
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i).isMoreSelected) {
                        /***
                         * 封装消息类型
                         */
                        ChatMessage mManyForwardMsg = ChatMessageHelper.getMoreSelectSingleMessage
                                (mChatMessageList.get(i), mEventMoreSelected);
                        // Single-chat targets are checked per message. A rejected message is
                        // skipped with continue, so it is neither saved nor sent, while the rest
                        // still go out.
                        if (!mEventMoreSelected.isGroupMsg()) {
                            Friend mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mEventMoreSelected.getToUserId());/**
                             * 校验消息类型是否需要提示
                             */
                            if (!ChatMessageHelper.checkMessageInstantable(mManyForwardMsg.getToUserId(), mManyForwardMsg)) {
                                continue;
                            }
                            // Friends whose reply status is anything but 2 get msgType 11 on each
                            // forwarded copy.
                            if (mFriend.getReplyStatus() != 2) {
                                mManyForwardMsg.setMsgType(11);
                            }
                        }
                        // Each copy is saved locally before it is sent, for group and single
                        // targets alike.
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(mEventMoreSelected.getToUserId(), mManyForwardMsg);
                        if (mEventMoreSelected.isGroupMsg()) {
                            XMultiChatHelper.getInstance().sendMultiChatMessage(mManyForwardMsg);
                        } else {
                            XChatHelper.getInstance().sendChatMessage(mManyForwardMsg);
                        }
                        // Copies are appended here only when the target is this group, so
                        // forwarding into the open chat shows them at once.
                        if (mEventMoreSelected.getToUserId().equals(mChatView.getGroup().getjId())) {
                            if
                                    (mManyForwardMsg != null) {
                                mChatMessageList.add(mManyForwardMsg);
                            }
                        }
                    }
                }
                // 多选转发隐藏对话
                mChatView.onMoreSelect(false, 0);
            }
        }
    }

    /**
     * Refetches room info only when the transferred room's jid matches this group.
     */
    private void onReceiveGroupTransfer(Intent data) {// 群主转让
        if (TextUtils.equals(data.getStringExtra("RoomJid"), mChatView.getGroup().getjId())) {
            getRoomInfo(mChatView.getGroup().getRoomId());
        }
    }

    /**
     * The room name in the database is updated for whichever room the broadcast names. The view is
     * only told when that room is this group.
     */
    private void onReceiveSetGroupOpenSuccess(Intent data) {
        String mRoomJid = data.getStringExtra("RoomJid");
        String mRemark = data.getStringExtra("remark");
        boolean isLook = data.getBooleanExtra("isLook", false);
        BaseHttpManager.getDBDao(GroupDao.class).updateRoomName(mRoomJid, mRemark);
        if (TextUtils.equals(mRoomJid, mChatView.getGroup().getjId())) {
            mChatView.onSetGroupOpenSuccess(isLook, mRemark);
        }
    }

    /**
     * Marks the first message whose packet id matches with state 1, then redraws positioned at the
     * list's last index.
     */
    private void onReceiveRedPacketState(Intent data) {
        String packetId = data.getStringExtra("PacketId");
        for (int i = 1; i < mChatMessageList.size(); i++) {
            ChatMessage chatMessage = mChatMessageList.get(i);
            if (TextUtils.equals(packetId, chatMessage.getPacketId())) {
                chatMessage.setMessageState(1);
                mChatView.onUpdateContent(mChatMessageList.size() - 1);
                break;
            }
        }
    }

    /**
     * Asks the server for the red packet's current status. It then routes the user to open it or
     * to identity verification, depending on status and payment-account binding.
     */
    @SuppressLint("CheckResult")
    private void onReceiveAlipayBindSuccess(Intent data) {
        ChatMessage chatMessage = data.getParcelableExtra("ChatMessage");
        PayManager.getInstance().checkRedPacketState(chatMessage).subscribe(new Consumer<ObjectResult<RedpacketDetailBean>>() {
            @Override
            public void accept(ObjectResult<RedpacketDetailBean> result) throws Exception {
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    if (result.getData() != null) {
                        final RedpacketDetailBean detailBean = result.getData();
                        // Posting this event also reaches EventRedReceivedStatus in this presenter
                        // while it is registered, which stores the status and refreshes the
                        // message.
                        EventBus.getDefault().post(new EventMessageObj.EventRedReceivedStatus(chatMessage.getPacketId(),
                                detailBean.getStatus()));
                        // Status 0 first checks whether the account is bound: bound users go to
                        // the red packet route, unbound users to identity verification. Any other
                        // status routes straight away. Errors are swallowed by the empty handler.
                        if (detailBean.getStatus() == 0) {
                            AlipayUtils.getInstance().isBindAlipay(new AlipayUtils.BindAlipayResult() {
                                @Override
                                public void onBind(boolean isBind) {
                                    if (isBind) {
                                        RedpacketRouter.route(mContext, CoreManager.getSelf(mContext)
                                                .getUserId(), chatMessage.getPacketId(), detailBean);
                                    } else {
                                        IdentifyAuthenticationActivity.start(mContext, "", chatMessage, true, false);
                                    }
                                }
                            });
                        } else {
                            RedpacketRouter.route(mContext, CoreManager.getSelf(mContext).getUserId(),
                                    chatMessage.getPacketId(), detailBean);
                        }
                    }
                } else {
                    Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {

            }
        });

    }

    /**
     * Leaves the list holding only a fresh type-0 tip message, the same structure loadData builds
     * on first entry, so later loads and index-1 scans still hold.
     */
    private void onReceiveHistoryClear() {
        mChatMessageList.clear();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(0);
        chatMessage.setFromUserId(CoreManager.getSelf(ModuleIM.getContext()).getUserId());
        chatMessage.setContent(mContext.getResources().getString(R.string.chat_encrypt_tips));
        chatMessage.setMySend(false);
        mChatMessageList.add(chatMessage);
        mChatView.onUpdateContent(false);
    }

    /**
     * A missing extra gives -1, which is stored on the Group object only, not in the database.
     */
    private void onReceiveChatRecordTime(Intent data) {
        long mTimeOut = data.getLongExtra("time_out", -1);
        mChatView.getGroup().setChatRecordTimeOut(mTimeOut);
    }

    /**
     * Enters multi-select only for this group, starting from the given position or 0 when absent.
     */
    private void onReceiveMoreSelect(Intent data) {
        if (data.getStringExtra("toUserId").equals(mChatView.getGroup().getjId())) {
            int mSelectPosition = data.getIntExtra("CHAT_SHOW_MESSAGE_POSITION", 0);
            mChatView.onMoreSelect(true, mSelectPosition);
        }
    }

    private void onReceiveMessageDelete(Intent data) {
        // 10000 is the default when the extra is missing. That value, or any position past the end
        // of the list, aborts with a delete-failed toast.
        int position = data.getIntExtra("CHAT_REMOVE_MESSAGE_POSITION", 10000);
        if (position == 10000 || mChatMessageList.size() <= position) {
            Toast.makeText(mContext, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ChatMessage message = mChatMessageList.get(position);
        // 删除消息 服务端也需要删除
        deleteMessage(message.getPacketId());
        if (ChatMessageDao.getInstance().deleteSingleChatMessage(message)) {
            // Deleting the last entry of a list with more than one item means the newest message
            // is gone. The session summary is then rebuilt from whatever the database now holds as
            // the last message.
            if (mChatMessageList.size() > 1 && mChatMessageList.size() - 1 == position) {
                // 刷新会话界面
                ChatMessage preMessage = ChatMessageDao.getInstance().getLastChatMessage
                        (mChatView.getGroup().getjId());
                // No earlier message is left, so the session content is blanked. The removed
                // message object itself is also reset to type 1 with empty content.
                if (preMessage == null) {
                    message.setType(1);
                    message.setContent("");
                    BaseHttpManager.getDBDao(SessionDao.class).updateContent(1, message.getToUserId(), "", "", 0L);
                } else {
                    String content = ChatMessageDao.convertContent(preMessage, preMessage.getContent());
                    BaseHttpManager.getDBDao(SessionDao.class).updateContent(preMessage, content);
                }
            }
            // Removal from the list happens only after a successful database delete. A failed
            // delete keeps the message on screen and shows a toast.
            mChatMessageList.remove(position);
            mChatView.onUpdateContent(false);
        } else {
            Toast.makeText(mContext, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a recalled message by copying the database's current content and type into the
     * matching list entry. The view redraws even when no entry matched.
     */
    private void onReceiveMessageBack(Intent data) {
        String packetId = data.getStringExtra("packetId");
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        for (ChatMessage chatMessage : mChatMessageList) {
            if (TextUtils.equals(packetId, chatMessage.getPacketId())) {
                // 判断当前撤回的消息是否正在播放
                if (chatMessage.getType() == 3 && !TextUtils.isEmpty(VoicePlayer
                        .instance().getVoiceMsgId()) && TextUtils.equals(packetId, VoicePlayer.instance().getVoiceMsgId())) {
                    VoicePlayer.instance().stop();
                }
                ChatMessage msg = ChatMessageDao.getInstance().getSingleMessage(packetId);
                if (msg != null) {
                    chatMessage.setContent(msg.getContent());
                    chatMessage.setType(msg.getType());
                }
                break;
            }
        }
        mChatView.onUpdateContent(false);
    }

    /**
     * Returns true when the broadcast belongs to another room. Otherwise it forwards the packet id
     * to the view and returns false.
     */
    private boolean onReceiveMessageReadChange(Intent data) {
        // 只处理当前群的消息状态变化
        if (!TextUtils.equals(data.getStringExtra("roomJid"), mChatView.getGroup().getjId())) {
            return true;
        }
        String packetId = data.getStringExtra("packetId");
        mChatView.onReceiveMessageReadChange(packetId);
        return false;
    }

    /**
     * Compression failure does not block sending. The error branch sends the original file passed
     * in, while success sends the compressed one.
     */
    @SuppressLint("CheckResult")
    private void photograph(final File file) {
        ChatManager.getInstance().compressPhoto(file).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                //处理结果
                mChatView.sendImage(file);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                mChatView.sendImage(file);
            }
        });
    }

    /**
     * Fetches up to 50 roaming records for this group from the server, saves them locally and then
     * shows them through notifyChatAdapter.
     */
    @SuppressLint("CheckResult")
    private void getNetSingle() {
        long mCurrentTime = 0;
        // The upper bound is the send time of the first real message, skipping a tip at index 0.
        // With no real messages it is the current time.
        if (mChatMessageList != null && mChatMessageList.size() > 1) {
            if (mChatMessageList.get(0).getType() == 0) {
                mCurrentTime = mChatMessageList.get(1).getTimeSend();// 时间倒序排列，0就是最新时间
            } else {
                mCurrentTime = mChatMessageList.get(0).getTimeSend();// 时间倒序排列，0就是最新时间
            }
        } else {
            mCurrentTime = System.currentTimeMillis();
        }
        // The sync length is read as a number of days, turned into a string, then parsed back as a
        // double for each comparison below.
        String chatSyncTimeLen = String.valueOf(PrivacySettingUtil.getPrivacySettings(mContext).getChatSyncTimeLen());
        // 漫游时间设置为-2，不拉取漫游消息
        if (Double.parseDouble(chatSyncTimeLen) == -2) {
            mChatView.onRefreshCompleted(false);
            return;
        }
        long mTimeSend = 0;
        // 漫游时间设置为-1或0，查询全部
        if (Double.parseDouble(chatSyncTimeLen) == -1 || Double.parseDouble(chatSyncTimeLen) == 0) {
            mTimeSend = 1262275200000L;
        } else {
            // For a sync length of 7 the window is 7 × 86,400,000 = 604,800,000 ms, so fetching
            // starts one week before now. A value of 0.5 gives 43,200,000 ms.
            long time = (long) (Double.parseDouble(chatSyncTimeLen) * 24 * 60 * 60 * 1000);
            mTimeSend = System.currentTimeMillis() - time;
        }
        // 起始时间取清空聊天记录时间与漫游起始时间中较晚的一个
        long deleteTime = SPUtils.getDeleteChatHistoryTime(mContext, mChatView.getGroup().getjId());
        long deleteAllTime = SPUtils.getDeleteAllChatHistoryTime(mContext);
        // Takes the later of the per-group and global history-clear times, then the later of that
        // and the sync start. With deleteTime 1000, deleteAllTime 5000 and mTimeSend 3000, the
        // lower bound is 5000.
        if (deleteTime <= deleteAllTime) {
            deleteTime = deleteAllTime;
        }
        if (mTimeSend > deleteTime) {
            deleteTime = mTimeSend;
        }
        BaseHttpManager.getMucChatMessage(mChatView.getGroup().getjId(), deleteTime, mCurrentTime, 50)
                .subscribe(new Consumer<ArrayResult<ChatRecordBean>>() {
                    @Override
                    public void accept(ArrayResult<ChatRecordBean> result) throws Exception {
                        // A null list or a failing result code shows an error-data toast instead.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            List<ChatRecordBean> body = result.getData();
                            long currentTime = TimeUtil.sk_time_current_time();
                            if (body != null && body.size() > 0) {
                                for (int i = 0; i < body.size(); i++) {
                                    ChatRecordBean chatRecordBean = body.get(i);
                                    // &quot; entities are turned back into quotes before the body
                                    // is parsed.
                                    String mBody = chatRecordBean.getBody().replaceAll("&quot;", "\"");
                                    // The constructor parses the unescaped body string into a
                                    // message.
                                    ChatMessage message = new ChatMessage(mBody);
                                    // 插入表情包的信息
                                    if (message.getExtra() != null) {
                                        MessageExtraDao.getInstance().insertMessageExtra(message.getExtra());
                                    }
                                    // Messages with a delete time above 1 that has already passed
                                    // are not saved.
                                    if (message.getDeleteTime() > 1 && message.getDeleteTime() < currentTime) {
                                        // 已经删除的消息或是阅读时长已经到期的消息，则不保存
                                    } else {
                                        // Messages sent by the logged-in user are flagged as own,
                                        // so they render on the user's side.
                                        if (!TextUtils.isEmpty(message.getFromUserId()) && TextUtils.equals(message
                                                .getFromUserId(), mLoginUserId)) {
                                            message.setMySend(true);
                                        }
                                        // Roamed messages are marked as already read, fully
                                        // uploaded at 100 and in state 1, so they never show
                                        // pending upload or send state.
                                        message.setSendRead(true);
                                        message.setUpload(true);
                                        message.setUploadSchedule(100);
                                        message.setMessageState(1);
                                        // A message without a packet id takes the server record's
                                        // message id, or a fresh dashless UUID when that is empty
                                        // too, because later lookups and dedup key on packet id.
                                        if (TextUtils.isEmpty(message.getPacketId())) {
                                            if (!TextUtils.isEmpty(chatRecordBean.getMessageId())) {
                                                // 无效的packetId
                                                message.setPacketId(chatRecordBean.getMessageId());
                                            } else {
                                                message.setPacketId(UUID.randomUUID().toString().replaceAll
                                                        ("-", ""));
                                            }
                                        }

                                        // Only types accepted by roamingMessageFilter are stored.
                                        if (ChatMessageDao.getInstance().roamingMessageFilter(message.getType())) {
                                            ChatMessageDao.getInstance().saveRoamingChatMessage(mChatView.getGroup()
                                                    .getjId(), message);
                                        }
                                    }
                                }
                                // More data is assumed whenever the server returned any record,
                                // even if every record was filtered out or expired.
                                mHasMoreData = true;
                            } else {
                                mHasMoreData = false;
                            }
                            // The messages just saved are shown by rereading the local database,
                            // not from the response body.
                            notifyChatAdapter();
                        } else {
                            ToastUtil.showErrorData(mContext);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Loads one page from the local database older than the first real message and inserts it at
     * the front of the list.
     */
    private void notifyChatAdapter() {
        long startTime = 0;
        if (mChatMessageList.size() > 1) {
            if (mChatMessageList.get(0).getType() == 0) {
                startTime = mChatMessageList.get(1).getTimeSend();
            } else {
                startTime = mChatMessageList.get(0).getTimeSend();
            }
        } else {
            ChatMessage chatMessage = ChatMessageDao.getInstance().getLastChatMessage(mChatView.getGroup
                    ().getjId());
            // With only the tip or nothing listed, the bound becomes 2 ms after the newest stored
            // message's send time, or the current time when no message or a zero time is stored.
            if (chatMessage == null || chatMessage.getTimeSend() == 0) {
                startTime = TimeUtil.sk_time_current_time();
            } else {
                startTime = chatMessage.getTimeSend() + 2;
            }
        }
        List<ChatMessage> chatMessages = ChatMessageDao.getInstance().getSingleChatMessages(mChatView
                .getGroup().getjId(), startTime, mPageSize);
        // An empty page ends paging, so mHasMoreData becomes false and the refresh completes with
        // no more to load.
        if (chatMessages == null || chatMessages.size() == 0) {
            // 本地没有下一页数据
            mHasMoreData = false;
            mChatView.onRefreshCompleted(false);
        } else {
            for (int i = 0; i < chatMessages.size(); i++) {
                ChatMessage mChatMessage = chatMessages.get(i);
                // Inserting each row at index 1 reverses the page. Rows A, B, C give tip, C, B, A.
                if (isFirstEnter) {
                    mChatMessageList.add(1, mChatMessage);
                } else {
                    // When index 0 holds the tip, the first row replaces it. Later rows then land
                    // at index 0 because the tip is already gone.
                    if (mChatMessageList.get(0).getType() == 0) {
                        mChatMessageList.remove(0);// 先删除消息加密提示，再加入新的消息记录
                        mChatMessageList.add(0, mChatMessage);
                    } else {
                        mChatMessageList.add(0, mChatMessage);
                    }
                }
            }
            // Passing the number added lets the view keep the scroll position steady while rows
            // appear above.
            mChatView.onUpdateContent(chatMessages.size());
            mChatView.onRefreshCompleted(mHasMoreData);
        }
    }

    /**
     * Adds a local notice that the user opened a red packet, made from the open result. It is
     * appended and shown only if saving it to the database succeeds.
     */
    private void showReceiverRedLocal(OpenRedpacketBean mOpenRedpacket) {
        // 领取红包后在本地添加提示消息
        final ChatMessage mRedPacketMessage = new ChatMessage();
        // Uses file size 83 and type 10 for this notice. The packet's id goes into the file path
        // field.
        mRedPacketMessage.setFileSize(83);
        mRedPacketMessage.setFilePath(mOpenRedpacket.getPacket().getId()); // 暂时使用这个字段存
        mRedPacketMessage.setFromUserId(mLoginUserId);
        mRedPacketMessage.setFromUserName(CoreManager.requireSelf(ModuleIM.getContext()).getNickName());
        mRedPacketMessage.setToUserId(mChatView.getGroup().getjId());
        mRedPacketMessage.setType(10);
        // When the packet's count equals the number of grabs listed, the has-been-received suffix
        // is added. For count 5 with 5 grabs the text gets both strings; with 3 grabs it gets only
        // the first.
        if (mOpenRedpacket.getList() != null && mOpenRedpacket.getPacket().getCount() == mOpenRedpacket.getList()
                .size()) {
            mRedPacketMessage.setContent(mContext.getString(R.string.red_received_self, mOpenRedpacket.getPacket()
                    .getUserName()) + mContext.getString(R.string.red_packet_has_received));
        } else {
            mRedPacketMessage.setContent(mContext.getString(R.string.red_received_self, mOpenRedpacket.getPacket()
                    .getUserName()));
        }
        mRedPacketMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        mRedPacketMessage.setTimeSend(TimeUtil.sk_time_current_time());
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mChatView.getGroup().getjId(), mRedPacketMessage)) {
            mChatMessageList.add(mRedPacketMessage);
            mChatView.onUpdateContent(true);
        }
    }


    /**
     * 删除消息 服务端也需要删除
     *
     * @param packetIds
     */
    @SuppressLint("CheckResult")
    public void deleteMessage(String packetIds) {
        // Sends the comma-separated packet ids to the server with fixed arguments. Both the result
        // and any error are ignored, so local state never depends on the outcome.
        BaseHttpManager.deleteChatMessage(packetIds, "", "1", "2").subscribe(new Consumer<ObjectResult<Void>>() {
            @Override
            public void accept(ObjectResult<Void> result) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @SuppressLint("CheckResult")
    public void getRoomInfo(String roomId) {
        // The raw result, whatever its code, goes to onUpdateRoomInfo. Only a transport error is
        // handled here, with a network toast.
        BaseHttpManager.loadRoomMembers(roomId).subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
            @Override
            public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                mChatView.onUpdateRoomInfo(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                ToastUtil.showNetError(mContext);
            }
        });
    }


    @SuppressLint("CheckResult")
    public void loadMembers(String roomId, final boolean showDialog) {
        // A successful result with data is stored through updateRoomMember. Two specific error
        // codes show a banned bottom bar with different tip strings, and any other code shows the
        // server's message.
        BaseHttpManager.loadRoomMembers(roomId)
                .subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
                    @Override
                    public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            updateRoomMember(result.getData(), showDialog);
                        } else if (result.getResultCode() == 1040328) {
                            mChatView.onUpdateBannedStatus();
                            mChatView.onBottomBanned(true, R.string
                                    .tips_for_dismiss_group);
                        } else if (result.getResultCode() == 104333) {
                            mChatView.onBottomBanned(true, R.string
                                    .tips_for_group_be_locked);
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    public List<RoomMember> updateRoomMember(@NonNull MucRoomBean roomBean, final boolean showDialog) {
        // Stores the group's avatar URLs, then its feature switches, under keys built as prefix
        // plus jid.
        UserHeadImageDao.getInstance().saveUserAvatar(roomBean.getJid(), roomBean.getoGroupHeads(), roomBean.gettGroupHeads());
        // 设置群操作
        ModuleIM.saveGroupPartStatus(roomBean.getJid(), roomBean.getShowRead(),
                roomBean.getAllowSendCard(), roomBean.getAllowConference(), roomBean.getAllowSpeakCourse(),
                roomBean.getTalkTime());
        // 是否允许普通群成员发出邀请
        SPUtils.putBoolean(ModuleIM.getContext(), "is_need_owner_allow_normal_invite_friend" + roomBean
                .getJid(), roomBean.getIsNeedVerify() == 1 ? true : false);
        // A field value of 1 stores true, and any other value false. The shield-message key below
        // also appends the user id, so it is per account.
        SPUtils.putBoolean(ModuleIM.getContext(), "is_allow_normal_send_upload" + roomBean.getJid(),
                roomBean.getAllowUploadFile() == 1 ? true : false);
        if (roomBean.getMember() != null) {
            SPUtils.putBoolean(ModuleIM.getContext(), "shield_group_msg" + roomBean.getJid() +
                            CoreManager.requireSelf(ModuleIM.getContext()).getUserId(),
                    roomBean.getMember().getShieldMsg() == 0 ? false : true);
        }
        mChatView.onGroupNoticeChange(roomBean.getLastNotice());
        // With no member list the count is stored as 0. The count then goes both to the Group
        // object and to the view.
        mChatView.getGroup().setGroupMemberNum(roomBean.getMembers() != null ? roomBean.getMembers().size() : 0);
        mChatView.onUpdateMemberCount(mChatView.getGroup().getGroupMemberNum());
        mChatView.getGroup().setChatRecordTimeOut(roomBean.getChatRecordTimeOut());
        FriendDao.getInstance().updateChatRecordTimeOut(mChatView.getGroup().getjId(), roomBean
                .getChatRecordTimeOut());
        // Each server member becomes a RoomMember whose card name is the remark name, or the
        // nickname when the remark is empty.
        final List<RoomMember> roomMembers = new ArrayList<>();
        if (roomBean.getMembers() != null) {
            for (int i = 0; i < roomBean.getMembers().size(); i++) {
                RoomMember mRoomMember = new RoomMember();
                mRoomMember.setRoomId(roomBean.getId());
                mRoomMember.setUserId(roomBean.getMembers().get(i).getUserId());
                mRoomMember.setUserName(roomBean.getMembers().get(i).getNickName());
                if (TextUtils.isEmpty(roomBean.getMembers().get(i).getRemarkName())) {
                    mRoomMember.setCardName(roomBean.getMembers().get(i).getNickName());
                } else {
                    mRoomMember.setCardName(roomBean.getMembers().get(i).getRemarkName());
                }
                mRoomMember.setRole(roomBean.getMembers().get(i).getRole());
                mRoomMember.setCreateTime(roomBean.getMembers().get(i).getCreateTime());
                // 更新界面显示的自身数据
                if (TextUtils.equals(mRoomMember.getUserId(), mLoginUserId)) {
                    // The user's own entry also updates the view's member, role display and banned
                    // state.
                    mChatView.setRoomMember(mRoomMember);
                    mChatView.onContentRoleChange(mRoomMember.getRole());
                    mChatView.onUpdateBannedStatus();
                }
                UserHeadImageDao.getInstance().saveUserAvatar(roomBean.getMembers().get(i).getUserId(),
                        roomBean.getMembers().get(i).getHeadImgUrl(), roomBean.getMembers().get(i).gettHeadImgUrl());
                roomMembers.add(mRoomMember);
            }
        }
        // The members are written to the database on a background thread, so callers cannot assume
        // the rows exist when this method returns.
        AsyncUtils.doAsync(this, ankoAsyncContext -> {
            for (int i = 0; i < roomMembers.size(); i++) {
                RoomMemberDao.getInstance().saveSingleRoomMember(roomBean.getId(), roomMembers.get(i));
            }
        });
        // When showDialog is set, the user's own entry is removed before the member picker opens.
        if (showDialog) {
            // 选择成员时去掉自己
            for (int i = 0; i < roomMembers.size(); i++) {
                if (TextUtils.equals(roomMembers.get(i).getUserId(), mLoginUserId)) {
                    roomMembers.remove(roomMembers.get(i));
                }
            }
            mChatView.onSelectRoomMemberDialog(roomMembers);
        }
        return roomMembers;
    }

    /**
     * Main page loader, used both for first entry and for pull-to-refresh. It prepends locally
     * stored messages and falls back to getNetSingle when the local page is empty.
     */
    public void loadData(boolean first) {
        // The tip is added only when first is true and the list is still empty. A second
        // first-entry call on a filled list sets isFirstEnter false.
        if (first && mChatMessageList.size() == 0) {
            // 首次进入时先加入消息加密提示
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(0);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setContent(mContext.getResources().getString(R.string.chat_encrypt_tips));
            chatMessage.setMySend(false);
            mChatMessageList.add(chatMessage);
            isFirstEnter = true;
        } else {
            isFirstEnter = false;
        }
        // With at most the tip listed, the time bound is 1 ms past the newest stored message, or
        // now when none is stored. A database error is only logged and leaves the previous value.
        if (mChatMessageList.size() <= 1) {
            try {
                ChatMessage chatMessage = ChatMessageDao.getInstance().getLastChatMessage(mChatView
                        .getGroup().getjId());
                if (chatMessage == null || chatMessage.getTimeSend() == 0) {
                    mLastSendTime = TimeUtil.sk_time_current_time();
                } else {
                    mLastSendTime = chatMessage.getTimeSend() + 1;
                }
            } catch (Exception e) {
                LogUtil.e("MuchatActivity========" + e.getMessage());
            }
        } else {
            // Otherwise the bound is the first real message's send time, skipping a tip at index
            // 0.
            if (mChatMessageList.get(0).getType() == 0) {
                mLastSendTime = mChatMessageList.get(1).getTimeSend();// 时间倒序排列，0就是最新时间
            } else {
                mLastSendTime = mChatMessageList.get(0).getTimeSend();// 时间倒序排列，0就是最新时间
            }
        }
        List<ChatMessage> chatMessages = null;
        // A search jump loads by the searched time instead of paging.
        if (mChatView.isSearch()) {
            // 拿到查询消息列表
            chatMessages = ChatMessageDao.getInstance().searchMessagesByTime(mChatView.getGroup()
                    .getjId(), mChatView.getSearchTime());
        } else {
            // On first entry with more than 20 unread, exactly the unread count is loaded so all
            // unread messages appear. With 35 unread, 35 rows are requested instead of 20.
            if (isFirstEnter && mChatView.getUnReadMsgNum() > 20) {
                // 初次获取显示未读数量之前的所有数据 不需要更新
                chatMessages = ChatMessageDao.getInstance().getNewChatMessages(mLoginUserId, mChatView
                                .getGroup().getjId(), mLastSendTime,
                        mChatView.getUnReadMsgNum());
            } else {
                chatMessages = ChatMessageDao.getInstance().getNewChatMessages(mLoginUserId, mChatView
                        .getGroup().getjId(), mLastSendTime, mPageSize);
            }
        }
        if (chatMessages == null || chatMessages.size() <= 0) {
            // 如果本地数据为空，就从网络上获取
            if (!first || isFirstEnter) {
                getNetSingle();
            }
        } else {
            long currentTime = TimeUtil.sk_time_current_time();
            for (int i = 0; i < chatMessages.size(); i++) {
                ChatMessage mChatMessage = chatMessages.get(i);
                // 已经删除的消息或是阅读时长已经到期的消息，则不显示
                if (mChatMessage.getDeleteTime() > 0 && mChatMessage.getDeleteTime() < currentTime) {
                    continue;
                }
                // 由于在加载下一组消息时由于这组消息本身是降序排列，所以要在List中本身降序
                if (isFirstEnter) {
                    mChatMessageList.add(1, mChatMessage);
                } else {
                    // When index i is the tip, it is removed and the row goes to the front.
                    // Otherwise the row is simply prepended.
                    if (mChatMessageList.size() >= i + 1) {
                        if (mChatMessageList.get(i).getType() == 0) {
                            mChatMessageList.remove(i);// 先删除消息加密的提示，再加入新的消息记录
                            mChatMessageList.add(0, mChatMessage);
                        } else {
                            mChatMessageList.add(0, mChatMessage);
                        }
                    } else {
                        // 不需要判断是否消息加密提示
                        mChatMessageList.add(0, mChatMessage);
                    }
                }
            }
            int messagePosition = 0;
            // 点击搜索跳转过来的
            if (mChatView.isSearch()) {
                // The search flag is cleared at once, so the next load pages normally.
                mChatView.setIsSearch(false);
                // Finds the searched message's index to scroll to. When it is not found, position
                // 0 is used.
                for (int i = 1; i < mChatMessageList.size(); i++) {
                    if (mChatMessageList.get(i).getPacketId().equals(mChatView
                            .getSearchMessagePacketId())) {
                        messagePosition = i;
                        break;
                    }
                }
                mChatView.onUpdateContent(messagePosition);
            } else {
                // first 为true时保持最后一条消息位置
                if (first) {
                    // On first load the view keeps the last message in view. Later pages pass the
                    // count added, so the view keeps its place.
                    mChatView.onUpdateContent(first);
                } else {
                    mChatView.onUpdateContent(chatMessages.size());
                }
            }
        }
        // Called on every path, including the one that started an asynchronous server fetch.
        mChatView.onRefreshCompleted(mHasMoreData);
    }

    @SuppressLint("CheckResult")
    public void queryOutwardRoomCount() {
        // The result data is parsed as an integer. Below 3 the open-group tips show and from 3
        // they hide, so 2 shows them and 3 does not.
        BaseHttpManager.queryOutwardRoomCount().subscribe(new Consumer<ObjectResult<String>>() {
            @Override
            public void accept(ObjectResult<String> result) throws Exception {
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    if (Integer.parseInt(result.getData()) < 3) {
                        mChatView.onOpenGroupTips(true);
                    } else {
                        mChatView.onOpenGroupTips(false);
                    }
                } else {
                    ToastUtil.showErrorData(mContext);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                ToastUtil.showNetError(mContext);
            }
        });
    }

    /**
     * 开启红包
     *
     * @param chatMessage
     */
    @SuppressLint("CheckResult")
    public void openRedPacket(final ChatMessage chatMessage) {
        // Success is judged by non-null data, not by result code. The message gets file size 2 and
        // its receipt status is updated, the details screen opens forced to the receive view, the
        // balance is refreshed and a local received notice is added.
        PayManager.getInstance().openRedPacket(chatMessage).subscribe(new Consumer<ObjectResult<OpenRedpacketBean>>() {
            @Override
            public void accept(ObjectResult<OpenRedpacketBean> result) throws Exception {
                if (result.getData() != null) {
                    chatMessage.setFileSize(2);
                    ChatMessageDao.getInstance().updateChatMessageReceiptStatus(chatMessage.getPacketId());
                    // 发出红包被打开的消息刷新动画（强制刷新）
                    mChatView.onUpdateContent(false);
                    // 发送领取单人红包
                    OpenRedpacketBean openRedpacket = result.getData();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext, MucRedPacketDetailsActivity.class);
                    bundle.putSerializable("openRedpacket", openRedpacket);
                    bundle.putInt("redAction", 1); // 强制领该红包,进红包详情(重要)
                    bundle.putInt("timeOut", 0);
                    bundle.putBoolean("isGroup", true);
                    bundle.putString("mToUserId", mChatView.getGroup().getjId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    CoreManager.updateMyBalance();
                    showReceiverRedLocal(openRedpacket);
                } else {
                    Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                ToastUtil.showNetError(mContext);
            }
        });
    }

    /**
     * The draft is saved first, while the editor text is still readable, then a UI-update
     * broadcast is sent and the screen finishes.
     */
    public void doBack() {
        saveDraftContent();
        AppBroadcast.broadcastMsgUiUpdate(mContext);
        mChatView.finishActivity();
    }

    /**
     * Restores a saved draft for this group and user, then clears the stored draft and mention
     * list so it is restored only once.
     */
    public void loadDraftContent() {
        if (mChatView.getGroup() == null) {
            return;
        }
        String draftKey = "WAIT_SEND" + mChatView.getGroup().getjId() + mLoginUserId;
        String mLastSaveContent = SPUtils.getString(mContext, draftKey, "");
        if (!TextUtils.isEmpty(mLastSaveContent)) {
            CharSequence content = HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(mLastSaveContent)
                    .replaceAll("\n", "\r\n"), true);
            // 、处理区分消息中的@和草稿中的@ 用@隔开
            if (mLastSaveContent.startsWith("@") && mLastSaveContent.endsWith("@")) {
                // A draft that both starts and ends with @ is set as plain text, with no mention
                // user ids attached.
                mChatView.setChatEditContent("" + content);
            } else {
                // Stored mention user ids are applied 200 ms later through a weak-reference
                // handler together with the text. Without ids, the text is set at once.
                final List<String> mUserIdDatas = SPUtils.getDataList(mContext, "WAIT_ALT_SEND" +
                        mChatView.getGroup().getjId());
                if (mUserIdDatas != null) {
                    new WeakRefHandler(mContext).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mChatView.setChatEditContent(content.toString(), mChatView.getGroup
                                    ().getjId(), mUserIdDatas);
                        }
                    }, 200);
                } else {
                    mChatView.setChatEditContent("" + content);
                }
            }
            // Opens the soft keyboard with a 200 ms delay so the restored draft can be edited
            // right away.
            mChatView.onSoftKeyboardControl(true, 200);
            SPUtils.putListData(mContext, "WAIT_ALT_SEND" + mChatView.getGroup().getjId(), null);
            SPUtils.putString(mContext, draftKey, "");
        }
    }

    /**
     * Writes the editor's trimmed text as the group's draft and updates the session summary to
     * match. It also stores the user ids of @ mentions in the text.
     */
    private void saveDraftContent() {
        String mLastSaveContent = TextUtils.isEmpty(mChatView.getChatEditable().toString().trim()) ?
                "" : mChatView.getChatEditable().toString().trim();
        if (TextUtils.isEmpty(mLastSaveContent)) {
            // With no draft and real messages listed, the session shows the last message's
            // converted content. The group's draft is cleared.
            if (XfileUtil.isNotEmpty(mChatMessageList) && mChatMessageList.size() > 1) {
                ChatMessage mLastMessage = mChatMessageList.get(mChatMessageList.size() - 1);
                // The message is flagged as a group message before convertContent builds the
                // summary.
                mLastMessage.setGroup(true);
                String desc = ChatMessageDao.convertContent(mLastMessage, mLastMessage.getContent());
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(mLastMessage, desc);
                if (!TextUtils.isEmpty(mChatView.getGroup().getjId())) {
                    BaseHttpManager.getDBDao(GroupDao.class).updateDraftContent(mChatView.getGroup().getjId(),
                            "");
                }
            } else {
                // With no draft and only the tip listed, a session still holding a draft, marked
                // by the &8824 prefix, is rewritten with empty content, and the group draft is
                // cleared.
                if (mChatView.getGroup() != null) {
                    Session mSession = BaseHttpManager.getDBDao(SessionDao.class).getSession(mChatView
                            .getGroup().getjId());
                    if (mSession != null && mSession.getContent() != null && mSession.getContent().contains
                            ("&8824")) {
                        BaseHttpManager.getDBDao(SessionDao.class).updateContent(1, mChatView.getGroup()
                                .getjId(), mLastSaveContent, "", 0L);
                        BaseHttpManager.getDBDao(GroupDao.class).updateDraftContent(mChatView.getGroup()
                                .getjId(), mLastSaveContent);
                    }
                }
            }
        } else {
            // The last message's packet id goes with the draft summary, or "" when only the tip is
            // listed.
            String mPacketId = mChatMessageList.size() > 1 ? mChatMessageList.get(mChatMessageList.size() -
                    1).getPacketId() : "";
            // The session content is the &8824 marker plus the text. For "hi" it stores "&8824hi",
            // which the empty-text branch above later detects.
            BaseHttpManager.getDBDao(SessionDao.class).updateContent(1, mChatView.getGroup().getjId(),
                    "&8824" + mLastSaveContent, mPacketId, System.currentTimeMillis());
            BaseHttpManager.getDBDao(GroupDao.class).updateDraftContent(mChatView.getGroup()
                    .getjId(), mLastSaveContent);
        }
        // 保存草稿中@的用户id
        SpannableString spannable = new SpannableString(mChatView.getChatEditable());
        // Gathers the user id of every mention span in the editor text, so loadDraftContent can
        // rebuild the mentions.
        MsgEditText.MyImageSpan[] spans = spannable.getSpans(0, mChatView.getChatEditable()
                .toString().length(), MsgEditText.MyImageSpan.class);
        List<String> mDatas = new ArrayList<>();
        for (int i = 0; i < spans.length; i++) {
            mDatas.add(spans[i].getUserid());
        }
        if (mChatView.getGroup() == null) {
            return;
        }
        // Both keys include the group jid, and the text key also the user id. loadDraftContent
        // reads these exact keys.
        SPUtils.putListData(mContext, "WAIT_ALT_SEND" + mChatView.getGroup().getjId(), mDatas);
        SPUtils.putString(mContext, "WAIT_SEND" + mChatView.getGroup().getjId() + mLoginUserId,
                mLastSaveContent);
    }

    /**
     * Appends a shared message only when it exists and is addressed to this group, then redraws
     * without scrolling.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventShareMessage(EventMessageObj.EventShareMessage mEventShareMessage) {
        if (mEventShareMessage != null && mEventShareMessage.chatMessage != null && mEventShareMessage
                .toUserID.equals(mChatView.getGroup().getjId())) {
            mChatMessageList.add(mEventShareMessage.chatMessage);
            mChatView.onUpdateContent(false);
        }
    }
}

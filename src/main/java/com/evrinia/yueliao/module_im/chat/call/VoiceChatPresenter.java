/*
 * Presenter for the voice call screen. It writes the local record of how a call ended and, for
 * calls ended before connecting, also sends that record to the peer. start registers with EventBus
 * and with a telephony call-state listener, and stop undoes both, so the two calls must be paired
 * with the screen's lifecycle. Every end record uses type 11012 and is built by createMessage;
 * saveMessage then stores it in the one-to-one chat table and refreshes the message UI. Two event
 * handlers close the screen: a phone off-hook event first records an end that matches the current
 * view state, and a peer's end event closes the screen only when it comes from the friend shown on
 * it.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.UUID;

/**
 * 语音通话界面的 Presenter：通话结束类消息(11012)的发送与保存，来电或对方挂断时结束界面
 */
public class VoiceChatPresenter implements VoiceChatContract.Presenter {
    private static final int TYPE_VOICE_CALL_END = 11012;

    // 界面状态，见两个通话界面的 getVoiceState
    private static final int STATE_SEND_WAIT = 10;
    private static final int STATE_ACCEPT_WAIT = 11;
    private static final int STATE_SEND_CONNECT = 12;
    private static final int STATE_ACCEPT_CONNECT = 13;

    private final VoiceChatContract.UIView mView;
    /**
     * Both fields are set in start and used in stop to turn call-state listening off again.
     */
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener mPhoneStateListener;

    public VoiceChatPresenter(VoiceChatContract.UIView view) {
        mView = view;
    }

    @Override
    public void start() {
        // The guard keeps a repeated start from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 监听电话，接起电话时挂断语音通话
        try {
            mTelephonyManager = (TelephonyManager) ModuleIM.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneStateListener = new MyPhoneStateListener();
            // Any failure here, such as a missing telephony service, is only logged. The screen
            // then runs without call-state listening.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            LogUtil.e("VoiceChatPresenter listen call state", e);
        }
    }

    @Override
    public void stop() {
        // After unregistering, neither event handler fires for this presenter.
        EventBus.getDefault().unregister(this);
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            try {
                // LISTEN_NONE detaches the listener from the telephony service.
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                LogUtil.e("VoiceChatPresenter stop listening", e);
            }
        }
        mPhoneStateListener = null;
    }

    /**
     * 发起方：等待超时，对方无应答
     */
    public void sendVoiceNoResponse() {
        sendVoiceEnd(ModuleIM.getContext().getString(R.string.tips_voice_no_response));
    }

    /**
     * 发起方：接通前取消
     */
    public void sendVoiceCancel() {
        sendVoiceEnd(ModuleIM.getContext().getString(R.string.tips_voice_send_cancel));
    }

    /**
     * 接收方：接通前拒绝
     */
    public void sendVoiceRefuse() {
        sendVoiceEnd(ModuleIM.getContext().getString(R.string.tips_voice_accept_refuse));
    }

    /**
     * 接通后挂断：本地保存一条通话时长记录
     *
     * @param callTime 通话时长
     * @param type     0 我是发起方 1 我是接收方（对方发起）
     */
    public void saveVoiceCallEnd(String callTime, int type) {
        Friend friend = mView.getFriend();
        if (friend == null) {
            return;
        }
        // With type 0 the record reads as sent by me. With type 1 the sender and receiver are
        // swapped. For example, saveVoiceCallEnd("01:23", 1) stores a message from the friend to
        // me that is not marked as mine.
        ChatMessage message = createMessage(friend, type == 0);
        // callTime is the format argument of the localized tip. This record is saved locally and
        // never sent.
        message.setContent(ModuleIM.getContext().getString(R.string.tips_voice_call_time, callTime));
        saveMessage(friend, message);
    }

    /**
     * 未接通时结束：发给对方并本地保存
     */
    private void sendVoiceEnd(String content) {
        Friend friend = mView.getFriend();
        if (friend == null) {
            return;
        }
        // Ends before connecting are always recorded as sent from me to the friend.
        ChatMessage message = createMessage(friend, true);
        message.setContent(content);
        // The record is saved locally first, and then the same object is passed to XChatHelper for
        // sending.
        saveMessage(friend, message);
        XChatHelper.getInstance().sendChatMessage(message);
    }

    private ChatMessage createMessage(Friend friend, boolean fromSelf) {
        User self = CoreManager.requireSelf(ModuleIM.getContext());
        ChatMessage message = new ChatMessage();
        message.setType(TYPE_VOICE_CALL_END);
        if (fromSelf) {
            message.setFromUserId(self.getUserId());
            message.setFromUserName(self.getNickName());
            message.setToUserId(friend.getUserId());
            message.setToUserName(friend.getNickName());
        } else {
            message.setFromUserId(friend.getUserId());
            message.setFromUserName(friend.getNickName());
            message.setToUserId(self.getUserId());
            message.setToUserName(self.getNickName());
        }
        message.setMySend(fromSelf);
        message.setUpload(true);
        message.setMessageState(1);
        // The packet id is a fresh random UUID with its hyphens removed, so every record gets its
        // own id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        return message;
    }

    private void saveMessage(Friend friend, ChatMessage message) {
        // Listeners are told about the message only when the DAO reports it saved. The UI refresh
        // broadcast goes out either way.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), message)) {
            IMListenerManager.getInstance().notifyNewMesssage(friend.getUserId(), message, false);
        }
        AppBroadcast.broadcastMsgUiUpdate(ModuleIM.getContext());
    }

    /**
     * 接起电话（或账号异常退出）时挂断语音通话
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPhoneOffHook(EventMessageObj.EventViocePhoneOffHook event) {
        // The view state chooses the record. Waiting as caller sends a cancel, waiting as callee
        // sends a refusal, and connected writes a local call-time record with type 0 or 1. Any
        // other state writes nothing, but the screen still finishes.
        switch (mView.getVoiceState()) {
            case STATE_SEND_WAIT:
                sendVoiceCancel();
                break;
            case STATE_ACCEPT_WAIT:
                sendVoiceRefuse();
                break;
            case STATE_SEND_CONNECT:
                saveVoiceCallEnd(mView.getCallTime(), 0);
                break;
            case STATE_ACCEPT_CONNECT:
                saveVoiceCallEnd(mView.getCallTime(), 1);
                break;
        }
        mView.finishActivity();
    }

    /**
     * 对方发来通话结束消息（取消、拒绝、无应答、正在通话中）时结束界面
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVoiceEnd(EventMessageObj.EventVioceNoResponse event) {
        Friend friend = mView.getFriend();
        // Checking the event's user id against the friend on screen keeps an end message from
        // another chat from closing this call. TextUtils.equals also copes with null ids.
        if (friend != null && TextUtils.equals(friend.getUserId(), event.getUserId())) {
            mView.finishActivity();
        }
    }
}

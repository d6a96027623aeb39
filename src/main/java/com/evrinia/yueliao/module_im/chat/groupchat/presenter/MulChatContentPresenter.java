/*
 * Handles the group chat screen's message-list events and drives the screen through
 * MucChatContract.ChatView. The view object is also cast to Context and, for the invite screen, to
 * Activity, so the view must be an Activity. start() must run before any handler: it caches the
 * logged-in user's id and nickname and fetches the message list that later handlers edit by
 * position. Handlers read group state from the view, per-group preferences in SPUtils and the
 * group table before they show a toast, move the cursor into the input box, navigate or call the
 * server.
 */
package com.evrinia.yueliao.module_im.chat.groupchat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.InviteVerifyOldActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatContract;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatContract;
import com.evrinia.yueliao.module_im.chat.view.ChatContentView;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MulChatContentPresenter implements ChatContract.Presenter,ChatContentView.MessageEventListener {
    private final MucChatContract.ChatView mChatView;
    private final Context mContext;
    private String mLoginUserId;
    private String mLoginNickName;
    /**
     * Set in start(). Recall and voice-to-text write into this list at a given index. Recall then
     * asks the view to redraw; voice-to-text does not.
     */
    private List<ChatMessage> mChatMessageList;
    /**
     * Request code for the invite-verify screen. The result goes back to the hosting Activity's
     * onActivityResult, and this class does not handle it.
     */
    private static final int REQUEST_CODE_INVITE = 0x37f;

    public MulChatContentPresenter(MucChatContract.ChatView mChatView) {
        this.mChatView = mChatView;
        // The cast throws ClassCastException at construction if the view implementation is not a
        // Context.
        this.mContext = (Context) mChatView;
    }

    @Override
    public void start() {
        // If start() has not run, mLoginUserId and mChatMessageList are still null. The avatar and
        // recall handlers compare against the id, and recall indexes into the list.
        mLoginUserId = CoreManager.getSelf(ModuleIM.getContext()).getUserId();
        mLoginNickName = CoreManager.requireSelf(ModuleIM.getContext()).getNickName();
        mChatMessageList = mChatView.getChatMessagesList();
    }

    @Override
    public void onContentTouchEmpty() {
        mChatView.onBottomReset();
    }

    @Override
    public void onContentTipMessageClick(ChatMessage message) {
        // A tip whose file size is exactly 83 is dropped before the invite check.
        if (message != null && message.getFileSize() == 83)
            return;

        // This is a plain substring test on the objectId text. It passes only when all three keys
        // appear: "userIds", "userNames" and "isInvite". An objectId that lacks "isInvite" does
        // nothing on click.
        if (message != null
                && !TextUtils.isEmpty(message.getObjectId())
                && message.getObjectId().contains("userIds")
                && message.getObjectId().contains("userNames")
                && message.getObjectId().contains("isInvite")) {
            Intent intent = new Intent(mContext, InviteVerifyOldActivity.class);
            intent.putExtra("VERIFY_MESSAGE_FRIEND_ID", mChatView.getGroup().getjId());
            intent.putExtra("VERIFY_MESSAGE_PACKET", message.getPacketId());
            intent.putExtra("VERIFY_MESSAGE_ROOM_ID", mChatView.getGroup().getRoomId());
            intent.putExtra("VERIFY_MESSAGE_INVITE_ID", message.getFromUserId());
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_INVITE);

        }
    }

    @Override
    public void onContentFriendAvatarClick(String friendUserId) {
        // 是否允许群成员私聊
        boolean isSendCard = SPUtils.getBoolean(mContext, "is_send_card" + mChatView.getGroup().getjId(), true);
        // The per-group key is "is_send_card" plus the group jid, and it defaults to true when
        // never written. A group manager passes even when it is false.
        if (isSendCard || mChatView.isGroupManager()) {
            mChatView.onBottomReset();
            new WeakRefHandler(mContext).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_TYPE", "3").withString("KEY_FROM_ADD_NEW_TYPE", "1")
                            .withString("groupName",mChatView.getGroup().getRoomName()).withString("groupJid", mChatView.getGroup().getjId())
                           .withString("userId", friendUserId).withString("KEY_FROM_ADD_TYPE", "3").navigation();
                }
            }, 100);
        } else {
            mChatView.showTipDialog(  mContext.getString(R.string.tip_member_disable_privately_chat));
        }
    }

    @Override
    public void onContentLongAvatarClick(ChatMessage message) {
        // A long press on another member's avatar inserts an @mention into the input box. A long
        // press on your own avatar, or with no group loaded, does nothing.
        if (!TextUtils.equals(message.getFromUserId(), mLoginUserId) && mChatView.getGroup() != null) {

            // The group is reloaded from the database by jid, so status and talk time come from
            // the stored row rather than the view's copy.
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mChatView.getGroup().getjId());
            RoomMember roomMember = mChatView.getRoomMember();

            if (group == null ) {
                LogUtil.i("group or mRoomMember is null");
                return;
            }
            // Only status 0 goes on to the mention. Status 1 shows the removed toast, status 2
            // shows the dismissed toast, and any other non-zero value shows the locked toast.
            boolean isInvalidGroup = group.getStatus() != 0;
            if (group == null | isInvalidGroup) {
                if (group.getStatus() == 1) {
                    ToastUtil.showToast(mContext, R.string.tips_for_remove_from_group);
                } else if (group.getStatus() == 2) {
                    ToastUtil.showToast(mContext, R.string.tips_for_dismiss_group);
                } else {
                    ToastUtil.showToast(mContext, R.string.tips_for_group_be_locked);
                }
                return;
            }
            boolean canSendMsg;
            // Role 3 is blocked only when the group-wide mute preference is set and the member
            // record is known. If roomMember is null, the mention is always allowed.
            if (SPUtils.getBoolean(mContext, "group_all_shut_up" + group.getjId(), false)
                    && roomMember != null) {
                if (roomMember.getRole() == 3) {
                    canSendMsg = false;
                } else {
                    canSendMsg = true;
                }
            } else {
                canSendMsg = true;
            }
            if (!canSendMsg) {
                ToastUtil.showToast(mContext, R.string.hint_all_ban);
                return;
            }
            // 是否存在禁言
            long disableTime = group.getRoomTalkTime();
                // 禁用时间大于当前时间，还在禁言
                if (System.currentTimeMillis() / 1000 < disableTime) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.tips_for_menber_forbidden_words, new SimpleDateFormat("MM-dd HH:mm").format(new Date(disableTime * 1000))));
                    return;
                }
            boolean isAtPerson = false;
                // Mentions sit in the editor as MyImageSpan objects that carry a user id. If the
                // editor already holds a span for this sender, a second long press adds nothing.
                SpannableString ss = new SpannableString(mChatView.getChatEditable());

                MsgEditText.MyImageSpan[] spans = ss.getSpans(0, mChatView.getChatEditable().toString().length(),
                        MsgEditText.MyImageSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    if (TextUtils.equals(spans[i].getUserid(), message.getFromUserId())) {
                        isAtPerson = true;
                        break;
                    }
                }
                if (!isAtPerson) {
                    // The trailing space keeps the mention apart from whatever is typed next.
                    String atText = "@" + message.getFromUserName() + " ";
                    mChatView.setChatEditContent(atText, message.getFromUserId());
                }
        }
    }

    @Override
    public void onContentSendAgain(ChatMessage message) {
        mChatView.sendAgain(message);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onContentMessageBack(final ChatMessage message, final int position) {
        // 调用接口
        BaseHttpManager.deleteChatMessage(message.getPacketId(), mChatView.getGroup().getjId(), "2", "2").subscribe(result -> {
            // 先判断类型，假如当前正在撤回声音图片等多媒体
            if (message.getType() == 3) {
                // 假如当前正在播放，这里应该给他停掉
                if (TextUtils.equals(VoicePlayer.instance().getVoiceMsgId(), message.getPacketId())) {
                    VoicePlayer.instance().stop();
                }
            } else if (message.getType() == 6) {
                JCVideoPlayer.releaseAllVideos();
            }
            // The notice carries the recalled packet id as its content. It gets a fresh
            // 32-character id, which is a UUID with its four dashes removed. It is sent to the
            // group jid after the local row is rewritten.
            ChatMessage backMessage = new ChatMessage();
            backMessage.setType(202);
            backMessage.setFromUserId(mLoginUserId);
            backMessage.setToUserId(mChatView.getGroup().getjId());
            backMessage.setContent(message.getPacketId());
            backMessage.setTimeSend(TimeUtil.sk_time_current_time());
            backMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            // Recalling your own message: the sender name is the room nickname when set, else the
            // login nickname. The stored and shown text is "you" followed by the withdrew string.
            if (TextUtils.equals(message.getFromUserId(), mLoginUserId)) {
                backMessage.setFromUserName(mLoginNickName);
                if (!TextUtils.isEmpty(mChatView.getGroup().getRoomMyNickName())) {
                    backMessage.setFromUserName(mChatView.getGroup().getRoomMyNickName());
                }
                String string = ModuleIM.getContext().getString(R.string.you) + " " + mContext.getString(R.string.withdrew_a_message);
                mChatMessageList.get(position).setContent(string);
                ChatMessageDao.getInstance().updateMuMessageBack(message.getPacketId(), string);
            } else {
                // Recalling someone else's message: only roles 1 and 2 get role and sender name
                // set on the notice. Both the row and the list entry are rewritten using the
                // original sender's name.
                String nickName;
                if (TextUtils.isEmpty(mChatView.getGroup().getRoomMyNickName())) {
                    nickName = mLoginNickName;
                } else {
                    nickName = mChatView.getGroup().getRoomMyNickName();
                }
                RoomMember roomMember = mChatView.getRoomMember();
                if (roomMember != null && roomMember.getRole() == 1) {
                    backMessage.setRole(1);
                    backMessage.setFromUserName(nickName);
                } else if (roomMember != null && roomMember.getRole() == 2) {
                    backMessage.setRole(2);
                    backMessage.setFromUserName(nickName);
                }
                ChatMessageDao.getInstance().updateMuMessageBack(message.getPacketId(), ModuleIM.getContext().getString(R.string.message_cancel_self, message.getFromUserName()));
                mChatMessageList.get(position).setContent(ModuleIM.getContext().getString(R.string.message_cancel_self, message.getFromUserName()));
            }
            XMultiChatHelper.getInstance().sendMultiChatMessage(backMessage);
            // Position is the index captured at click time, and it is used when the server
            // replies. The entry's type is changed after its content, and then the view redraws
            // without scrolling.
            mChatMessageList.get(position).setType(10);
            mChatView.onUpdateContent(false);
        }, e -> ToastUtil.showErrorNet(mContext));

    }

    @Override
    public void onContentMessageReplay(ChatMessage message) {
        mChatView.setReplayMessage(message);
    }

    @Override
    public void onSpeakphoneonClick() {
        // This flips the stored flag, but the view receives the value from before the flip. For
        // example, if false is stored, true is written and false is passed.
        boolean speakerOff = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        if (speakerOff) {
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", false);
        } else {
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", true);
        }
        mChatView.onSpeakphoneon(speakerOff, true);
    }

    @Override
    public void onChatVoiceReplay() {

    }

    @Override
    public void onVoiceToText(int position, ChatMessage chatMessage) {

        // The converted message replaces the entry at this index. No redraw is requested here.
        mChatMessageList.set(position, chatMessage);
    }

    @Override
    public void stop() {

    }

    @Override
    public void onGameAgainClick(ChatMessage chatMessage) {

    }
}

/*
 * Shows a picker of recent chat sessions and forwards or shares one message to the session the
 * user picks, or returns that session to the caller. onCreate reads the launch extras, builds the
 * title, filters the stored sessions and binds them to a list. Tapping a row opens a confirm
 * dialog; its send button goes through InstantSendHelper, and then either returnResultToCaller or
 * sendMessage runs, depending on isMoreSelected. The contact and group buttons hand the same
 * extras to other picker screens and close this one when those report back. A broadcast with the
 * finish action also closes the screen.
 */
package com.sk.weichat.instantandshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatMessageEvent;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.EventGroupForwardMessage;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.Session;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.message.ForwardSuccessEvent;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.xmpp2.message.GroupMessageSender;
import com.sk.weichat.xmpp2.message.MessageManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.SessionDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;

import java.util.List;

public class InstantMessageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TO_USERID_EXTRA_KEY = "TO_USERID_KEY";
    /**
     * Used both as the request code for the contact and group pickers and as the result code that
     * onActivityResult accepts from them.
     */
    public static final int REQUEST_CODE_SELECT = 1012;
    private RecyclerView recyclerView;
    /**
     * When true, the picked session is handed back to the caller and no message is built here.
     * startForResult sets it to true and startWithMessage sets it to false.
     */
    private boolean isMoreSelected;
    private boolean isSingleOrMerge, isContainHistory;
    /**
     * selectedSessionId is set by the row click before the dialog opens, and sendMessage later
     * saves under it. msgFromUserId comes from the "toUserId" extra and marks the chat the message
     * came from.
     */
    private String selectedSessionId, messageId, msgFromUserId;
    private RecentSessionAdapter adapter;
    /**
     * The adapter and the row click listener share this list, so a click position indexes directly
     * into it.
     */
    private List<Session> sessions;
    private InstantMessageConfirm confirmDialog;
    private boolean isWebGame = false;
    private String voiceToText;     // 如果发送语音转发 转发的文本内容
    private DynamicBean dynamicData;
    private boolean isDynamicShare = false;


    /**
     * Closes this screen when any broadcast with the finish action arrives. Any other action, or
     * an empty one, is ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                if (action.equals("com.evrinia.yueliao.action.finish_activity")) {
                    InstantMessageActivity.this.finish();

                }
            }

        }
    };


    /**
     * The order of steps matters: extras must be read before the titles and the session query,
     * because both branch on those flags. The sessions must be loaded before the adapter is built
     * from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageinstant);
        readIntentExtras();
        initTitleViews();
        loadSessions();
        initRecyclerView();
        // Registered here and unregistered in onDestroy, so the receiver only lives as long as the
        // activity.
        registerReceiver(finishReceiver, new IntentFilter("com.evrinia.yueliao.action.finish_activity"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            // Hands every forwarding flag and payload on to the contact picker, so that screen can
            // do the send itself.
            case R.id.tv_select_friend:
                Intent select_new_contact = new Intent(this, SelectNewContactsActivity.class);
                select_new_contact.putExtra("IS_MORE_SELECTED_INSTANT", isMoreSelected);
                select_new_contact.putExtra("IS_SINGLE_OR_MERGE", isSingleOrMerge);
                select_new_contact.putExtra("isWebGame", isWebGame);
                select_new_contact.putExtra("messageId", messageId);
                // Both pickers receive the same extras under the same keys. Adding a new payload
                // means updating both branches.
                select_new_contact.putExtra("MsgFromUserId", msgFromUserId);
                select_new_contact.putExtra("dynamicShare", isDynamicShare);
                select_new_contact.putExtra("dynamicData", dynamicData);
                select_new_contact.putExtra("voiceToText", voiceToText);
                startActivityForResult(select_new_contact, REQUEST_CODE_SELECT);
                break;
            case R.id.tv_select_group:
                Intent select_new_group = new Intent(this, SelectNewGroupInstantActivity.class);
                select_new_group.putExtra("IS_MORE_SELECTED_INSTANT", isMoreSelected);
                select_new_group.putExtra("IS_SINGLE_OR_MERGE", isSingleOrMerge);
                select_new_group.putExtra("isWebGame", isWebGame);
                select_new_group.putExtra("messageId", messageId);
                select_new_group.putExtra("dynamicShare", isDynamicShare);
                select_new_group.putExtra("dynamicData", dynamicData);
                select_new_group.putExtra("MsgFromUserId", msgFromUserId);
                select_new_group.putExtra("voiceToText", voiceToText);
                startActivityForResult(select_new_group, REQUEST_CODE_SELECT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A result equal to 1012 shows the
        // success toast, passes the picker's data through as RESULT_OK and closes this screen as
        // well.
        if (resultCode == REQUEST_CODE_SELECT) {
            ToastUtils.show(getApplicationContext(), getString(R.string.send_success));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is initialised inline, so this check is always true here.
        // unregisterReceiver matches the registration made in onCreate.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }

    }

    private void readIntentExtras() {
        isMoreSelected = getIntent().getBooleanExtra("IS_MORE_SELECTED_INSTANT", false);
        isSingleOrMerge = getIntent().getBooleanExtra("IS_SINGLE_OR_MERGE", false);
        isContainHistory = getIntent().getBooleanExtra("IS_CONTAIN_HISTORY", false);
        msgFromUserId = getIntent().getStringExtra("toUserId");
        messageId = getIntent().getStringExtra("messageId");
        isWebGame = getIntent().getBooleanExtra("isWebGame", false);
        isDynamicShare = getIntent().getBooleanExtra("dynamicShare", false);
        // The dynamic payload is read only for a dynamic share, so dynamicData stays null in every
        // other mode.
        if (isDynamicShare) {
            dynamicData = getIntent().getParcelableExtra("dynamicData");
        }
        voiceToText = getIntent().getStringExtra("voiceToText");
    }

    private void initTitleViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        if (isDynamicShare) {
            title.setText(R.string.share);
        } else {
            title.setText(R.string.select);
        }
        TextView nearFriend = (TextView) findViewById(R.id.tv_near_friend);
        // Multi-select and history modes use a different heading. loadSessions uses the same
        // condition to choose its query.
        if (isMoreSelected || isContainHistory) {
            nearFriend.setText(R.string.most_recent_contact_friend);
        } else {
            nearFriend.setText(R.string.most_recent_contact);
        }
    }

    private void loadSessions() {
        List<Session> allMsgSession;
        // The same flags choose between two session queries: getSessionMsgList in multi-select or
        // history mode, and getAllSessionMsgList otherwise.
        if (isMoreSelected || isContainHistory) {
            allMsgSession = YuewanSDK.getDBDao(SessionDao.class).getSessionMsgList();
        } else {
            allMsgSession = YuewanSDK.getDBDao(SessionDao.class).getAllSessionMsgList();
        }
        // The loop runs from the end, so removing index i never shifts an element that is still to
        // be visited. For example, with three sessions, dropping index 2 leaves indices 0 and 1
        // unchanged for the next steps.
        for (int i = allMsgSession.size() - 1; i >= 0; i--) {
            if (allMsgSession.get(i).getSessionType() == 0) {
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(allMsgSession.get(i).getSessionId());
                //判断是否开启对方关注后可以发消息
                if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1) {
                    if (friend.getStatus() != 5 && friend.getStatus() != 2) {
                        allMsgSession.remove(i);
                        continue;
                    }
                }
                // A session is also dropped when the friend's isBeBlack flag is 1. A session whose
                // friend record is missing stays in the list.
                if (friend != null && friend.getIsBeBlack() == 1) {
                    allMsgSession.remove(i);
                }
            }
        }
        //将不在群组中显示
        sessions = RoomMemberDao.getInstance().filtrationRoomMember(allMsgSession, LoginUserHelper.getLoginUser(context).getUserId());
    }

    private void initRecyclerView() {
        findViewById(R.id.tv_select_friend).setOnClickListener(this);
        findViewById(R.id.tv_select_group).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.lv_recently_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(10);
        adapter = new RecentSessionAdapter(sessions);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Stable ids and disabled change animations keep rows from flickering when an item is
        // rebound.
        adapter.setHasStableIds(true);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes sessions, the same list the adapter was built from, so the
                // two stay in step only while neither is replaced separately.
                Session session = sessions.get(position);
                selectedSessionId = session.getSessionId();
                showConfirmDialog(session);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    private void showConfirmDialog(Session session) {
        // Session type 0 is looked up as a friend and any other type as a group. If the matching
        // record is missing, a failure toast shows and no dialog opens.
        if (session.getSessionType() == 0) {
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            if (friend == null) {
                ToastUtils.show(this, R.string.instant_fail);
                return;
            }
            confirmDialog = new InstantMessageConfirm(this, new SessionClickListener(session), friend, false);
        } else {
            Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            if (group == null) {
                ToastUtils.show(this, R.string.instant_fail);
                return;
            }
            confirmDialog = new InstantMessageConfirm(this, new SessionClickListener(session), group, true, false);
        }
        confirmDialog.show();
    }

    @SuppressLint("CheckResult")
    private void checkAndSend(Session session) {
        if (session == null) {
            return;
        }
        Context context = MyApplication.getAppContext();
        // Whichever path runs, it runs inside the callback, after InstantSendHelper reports back.
        // The success flag is not read here.
        InstantSendHelper.send(context, session.getSessionType(), session.getSessionId(), new InstantSendHelper.SendCallback() {
            @Override
            public void onResult(boolean success) {
                if (isMoreSelected) {
                    returnResultToCaller(session);
                } else {
                    sendMessage(session);
                }
            }
        });

    }

    private void returnResultToCaller(Session session) {
        // Posts ForwardSuccessEvent with the session id, the single-or-merge flag and whether the
        // session is not type 0. It then returns the id under TO_USERID_EXTRA_KEY and closes.
        EventBus.getDefault().post(new ForwardSuccessEvent(session.getSessionId(), isSingleOrMerge, session.getSessionType() != 0));
        ToastUtils.show(this, getString(R.string.send_success));
        Intent intent = new Intent();
        intent.putExtra(TO_USERID_EXTRA_KEY, session.getSessionId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 发送聊天消息
     */
    private void sendMessage(Session session) {
        try {
            ChatMessage chatMessage;
            if (isDynamicShare) {
                // The message comes from the dynamic payload for a share, or otherwise from a
                // stored message looked up by messageId. A null result ends the method silently,
                // with no toast and the screen left open.
                chatMessage = ChatMessageBuilder.buildDynamic(dynamicData, session);
            } else {
                chatMessage = ChatMessageBuilder.buildFromMessageId(messageId, session);
            }
            if (chatMessage == null) {
                return;
            }
            // When a voice transcript is being forwarded, it replaces the content and the type
            // becomes 1.
            if (voiceToText != null) {
                chatMessage.setType(1);
                chatMessage.setContent(voiceToText);
            }
            if (session.getSessionType() == 0) {

                // The friend is used without a null check. If it is missing, the exception goes to
                // the catch below, which shows the failure toast.
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(session.getSessionId());
                // In web game mode the message is saved and sent only when checkWebGame passes for
                // this friend. It is then also posted as a ChatMessageEvent before the screen
                // closes.
                if (isWebGame) {
                    if (ChatMessageBuilder.checkWebGame(friend.getUserId(), chatMessage)) {
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getToUserId(), chatMessage);
                        MessageManager.getInstance().sendMessage(chatMessage);
                        EventBus.getDefault().post(new ChatMessageEvent(chatMessage));
                        finishWithSuccess();
                    } else {
                        // Nothing was sent: the failure toast shows and the screen stays open.
                        ToastUtils.show(this, R.string.instant_fail);
                    }
                    return;
                }

                if (isDynamicShare) {
                    // A dynamic share closes with the success toast whether or not checkDynamic
                    // passed. The message is saved and sent only when it passed.
                    if (ChatMessageBuilder.checkDynamic(friend.getUserId(), chatMessage)) {
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getToUserId(), chatMessage);
                        MessageManager.getInstance().sendMessage(chatMessage);
                    }
                    finishWithSuccess();
                    return;
                }

                // When checkSingle passes, the message goes on to the shared save-and-send code
                // below. Its msgType becomes 11 unless the friend's reply status is 2.
                if (ChatMessageBuilder.checkSingle(session.getSessionId(), chatMessage)) {
                    if (friend.getReplyStatus() != 2) {
                        chatMessage.setMsgType(11);
                    }
                } else {
                    // When checkSingle fails, nothing is saved or sent. The event is posted only
                    // if the target is the chat the message came from, and the screen still closes
                    // as a success.
                    if (!TextUtils.isEmpty(msgFromUserId) && msgFromUserId.equals(selectedSessionId)) {
                        EventBus.getDefault().post(new ChatMessageEvent(chatMessage));
                    }
                    finishWithSuccess();
                    return;
                }
            }
            // Unlike the web game and dynamic branches, this save is keyed by selectedSessionId
            // rather than by the message's toUserId.
            ChatMessageDao.getInstance().saveNewSingleChatMessage(selectedSessionId, chatMessage);
            if (session.getSessionType() == 1) {
                // In a group, a message forwarded back into its own source chat is posted as a
                // plain ChatMessageEvent. Any other group gets an EventGroupForwardMessage
                // carrying the packet id.
                if (!TextUtils.isEmpty(msgFromUserId) && msgFromUserId.equals(selectedSessionId)) {
                    EventBus.getDefault().post(new ChatMessageEvent(chatMessage));
                } else {
                    EventBus.getDefault().post(new EventGroupForwardMessage(selectedSessionId, chatMessage.getPacketId()));
                }
                GroupMessageSender.getInstance().sendMessage(chatMessage);
            } else {
                if (!TextUtils.isEmpty(msgFromUserId) && msgFromUserId.equals(selectedSessionId)) {
                    EventBus.getDefault().post(new ChatMessageEvent(chatMessage));
                }
                MessageManager.getInstance().sendMessage(chatMessage);
            }
            finishWithSuccess();

        } catch (Exception e) {
            // Any failure is logged and a failure toast is shown. The activity stays open.
            LogUtils.info("InstantMessageErr:", e.getMessage());
            ToastUtils.show(this, R.string.instant_fail);
        }


    }

    /**
     * Shared exit for every successful send path. It sets RESULT_OK with no data, unlike
     * returnResultToCaller, which attaches the session id.
     */
    public void finishWithSuccess() {
        ToastUtils.show(getApplicationContext(), getString(R.string.send_success));
        setResult(RESULT_OK);
        finish();
    }

    class RecentSessionAdapter extends BaseQuickAdapter<Session, BaseViewHolder> {

        public RecentSessionAdapter(@Nullable List<Session> data) {
            super(R.layout.item_recently_contacts, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Session item) {
            convertSession(helper, item);

        }

        protected void convertSession(BaseViewHolder helper, Session item) {
            helper.a(new int[]{R.id.rt_recently_contacts});
            RoundedImageView headIv = helper.getView(R.id.iv_recently_contacts_head);
            TextView nameTv = helper.getView(R.id.tv_recently_contacts_name);
            // Type 0 rows show the friend's avatar and name, preferring the remark name and
            // falling back to the nickname. Other rows show the group avatar and room name. The
            // name is left unset when the record is missing.
            if (item.getSessionType() == 0) {
                AvatarLoader.getInstance().loadUserAvatar(item.getSessionId(), headIv, false);
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(item.getSessionId());
                if (friend != null) {
                    nameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                }
            } else {
                AvatarLoader.getInstance().loadGroupAvatar(item.getSessionId(), headIv, false);
                Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(item.getSessionId());
                if (group != null) {
                    nameTv.setText(group.getRoomName());
                }
            }
        }
    }

    /**
     * Each dialog gets its own listener holding the session that was tapped, so the send action
     * does not rely on any other field to know its target.
     */
    class SessionClickListener implements View.OnClickListener {
        private Session session;

        public SessionClickListener(Session session) {
            this.session = session;
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed first for any button. Cancel then does nothing more, and
            // send runs checkAndSend.
            confirmDialog.dismiss();
            switch (view.getId()) {
                case R.id.btn_send:
                    checkAndSend(session);
                    break;
                case R.id.btn_cancle:
                    break;
            }
        }
    }

    /**
     * Opens the picker in multi-select mode with no message, so a choice is returned to the caller
     * through onActivityResult instead of being sent.
     */
    public final static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InstantMessageActivity.class);
        intent.putExtra("IS_MORE_SELECTED_INSTANT", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards the stored message with this id. The user id is stored under "toUserId" and later
     * read as msgFromUserId, the source chat that gets a direct ChatMessageEvent when the same
     * session is picked.
     */
    public final static void startWithMessage(Activity activity, final String messageId, final String userId) {
        Intent intent = new Intent(activity, InstantMessageActivity.class);
        intent.putExtra("toUserId", userId);
        intent.putExtra("messageId", messageId);
        intent.putExtra("IS_MORE_SELECTED_INSTANT", false);
        activity.startActivity(intent);

    }

}

/*
 * Lets the user pick a recent private or group session and send a message to it, or pick a target
 * from the friend or group selector pages instead. onCreate reads the launch extras into fields,
 * titles the page from them, loads and filters the session list, then binds it to the list view;
 * each step reads what the one before it set. Tapping a row opens a confirmation dialog, and its
 * send button runs NearChatHelper's permission check. That check's callback either posts a
 * multi-select event and returns the chosen id, or builds, stores and announces a ChatMessage.
 * Every successful path shows a toast, sets RESULT_OK and finishes, and a broadcast with the
 * finish action also closes the page.
 */
package com.evrinia.yueliao.module_base.funtion.share;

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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 即时通知和两种分享的页面
 */
public class InstantMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra under which sendMoreSelectedMessage returns the chosen session id to the
     * caller.
     */
    public static final String TO_USERID_KEY = "TO_USERID_KEY";


    /**
     * Used both as the request code for the selector pages and as the result code they must
     * return; onActivityResult tests only the result code, so a selector returning anything else
     * leaves this page open.
     */
    public static final int RESULT_SELECT_SUCCESS = 1012;






    private boolean isMoreSelected ; // 是否是（多选页面）进入的即时通知页面
    private boolean isSingleOrMerge; // 标记是单发还是多选

    /**
     * Holds the dialog for the most recently tapped row; DialogClickListener dismisses whatever
     * this field refers to when its onClick runs.
     */
    private InstantMessageDialog mInstantDialog;
    private MessageRecentlyAdapter mMainAdapter;
    /**
     * Filtered in loadData and indexed by adapter position in the row click handler, so it must
     * stay the same list the adapter shows.
     */
    private List<Session> mSessionList;
    /**
     * Message to forward, passed on to the selector pages and to
     * ChatMessageHelper.getInstantMessage.
     */
    private String messageId;
    private String mMsgFromUserId;//进入本页面前所在会话的对方userId
    /**
     * Set only when a row is tapped; compared with mMsgFromUserId to tell whether the user is
     * sending back into the chat they came from.
     */
    private String mMsgToUserId;//即时通知的目标会话Id

    /**
     * Web-game mode: a private send must pass checkGameMessageSendable and also posts
     * EventInstantResult.
     */
    private boolean isWebGame = false;
    private boolean isDynamicShare = false;//是否是动态分享

    private DynamicBean mDynamicBean;//动态实体
    private RecyclerView mMainRecyclerView;
    private String voiceToText;//音频转为文本的消息
    /**
     * Read with a false default, so it is never null when sendMessageSuccess unboxes it; true
     * makes a successful send also post EventAddShare.
     */
    private Boolean type;
    private boolean isContainHistory;//即时通知的 最近联系人是否包含历史即时通知过的用户
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageinstant);
        // Order matters: initActionBar and loadData read the flags set here, and initView hands
        // the list built by loadData to the adapter.
        initIntent();
        initActionBar();
        loadData();
        initView();
        // Registered here and unregistered in onDestroy, so another screen can close this page by
        // broadcasting this action.
        registerReceiver(mShareBroadCast, new IntentFilter("com.evrinia.yueliao.module_base.action.finish_activity"));
    }

    @Override
    public void onClick(View v) {
        // Both selector pages receive the same mode flags and payload so they can send on this
        // page's behalf; the two branches differ only in the target class.
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_select_friend) {
            Intent intentFriend = new Intent(this, SelectNewContactsActivity.class);
            intentFriend.putExtra("IS_MORE_SELECTED_INSTANT", isMoreSelected);
            intentFriend.putExtra("IS_SINGLE_OR_MERGE", isSingleOrMerge);
            intentFriend.putExtra("isWebGame", isWebGame);
            intentFriend.putExtra("messageId", messageId);
            intentFriend.putExtra("MsgFromUserId", mMsgFromUserId);
            intentFriend.putExtra("dynamicShare", isDynamicShare);
            intentFriend.putExtra("dynamicData", mDynamicBean);
            intentFriend.putExtra("voiceToText", voiceToText);
            startActivityForResult(intentFriend, RESULT_SELECT_SUCCESS);
        } else if (id == R.id.tv_select_group) {
            Intent intentGroup = new Intent(this, SelectNewGroupInstantActivity.class);
            intentGroup.putExtra("IS_MORE_SELECTED_INSTANT", isMoreSelected);
            intentGroup.putExtra("IS_SINGLE_OR_MERGE", isSingleOrMerge);
            intentGroup.putExtra("isWebGame", isWebGame);
            intentGroup.putExtra("messageId", messageId);
            intentGroup.putExtra("dynamicShare", isDynamicShare);
            intentGroup.putExtra("dynamicData", mDynamicBean);
            intentGroup.putExtra("MsgFromUserId", mMsgFromUserId);
            intentGroup.putExtra("voiceToText", voiceToText);
            startActivityForResult(intentGroup, RESULT_SELECT_SUCCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the selector's data intent up unchanged as this page's RESULT_OK result, so the
        // caller gets the same extras whichever page did the sending.
        if (resultCode == RESULT_SELECT_SUCCESS) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.send_success));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareBroadCast != null) {
            unregisterReceiver(mShareBroadCast);
        }
    }

    /**
     * Reads every launch extra once; missing booleans default to false and missing strings stay
     * null, which later code treats as not being in that mode or having no value.
     */
    private void initIntent() {
        isMoreSelected = getIntent().getBooleanExtra("IS_MORE_SELECTED_INSTANT", false);
        isSingleOrMerge = getIntent().getBooleanExtra("IS_SINGLE_OR_MERGE", false);
        isContainHistory = getIntent().getBooleanExtra("IS_CONTAIN_HISTORY", false);
        // The launch extra toUserId names the chat the user came from, not the target; the target
        // is known only when a row is tapped.
        mMsgFromUserId = getIntent().getStringExtra("toUserId");
        messageId = getIntent().getStringExtra("messageId");
        isWebGame = getIntent().getBooleanExtra("isWebGame", false);
        url = getIntent().getStringExtra("url");
        isDynamicShare = getIntent().getBooleanExtra("dynamicShare", false);
        type = getIntent().getBooleanExtra("type", false);

        if (isDynamicShare) {
            // dynamicData is read only in share mode, so it is null otherwise and is still
            // forwarded as null to the selector pages.
            mDynamicBean = getIntent().getParcelableExtra("dynamicData");
        }
        voiceToText = getIntent().getStringExtra("voiceToText");
    }

    private void initActionBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title_center);
        if (isDynamicShare) {//区分动态分享和即时通知的标题
            titleTv.setText(R.string.share);
        } else {
            titleTv.setText(R.string.select);
        }

        TextView tvFriend = (TextView) findViewById(R.id.tv_near_friend);
        // The same condition picks the narrower session query in loadData, so the label and the
        // list change together.
        if (isMoreSelected || isContainHistory) {
            tvFriend.setText(R.string.most_recent_contact_friend);//即时通知时区分最近联系人和最近联系好友
        } else {
            tvFriend.setText(R.string.most_recent_contact);
        }
    }

    private void loadData() {
        if (isMoreSelected || isContainHistory) {
            mSessionList = BaseHttpManager.getDBDao(SessionDao.class).getSessionMsgList();// 获取最近联系人列表
        } else {
            mSessionList = BaseHttpManager.getDBDao(SessionDao.class).getAllSessionMsgList();// 获取最近联系人列表
        }

        // Walks backwards so removing index i never shifts the entries still to be visited: with
        // three sessions, removing index 2 leaves indices 0 and 1 where they were.
        for (int i = mSessionList.size() - 1; i >= 0; i--) {
            // Only private sessions are filtered here; group sessions pass through to the member
            // filter below.
            if (mSessionList.get(i).getSessionType() == 0) {
                // Mirrors NearChatHelper.checkSendMessageAble: an attention-only friend is dropped
                // unless their status is 5 or 2, a friend who blacklisted the user is dropped, and
                // a session with no friend record is kept.
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mSessionList.get(i).getSessionId());
                //过滤掉不能发送即时通知的的用户
                if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1 && friend.getStatus() != 5 && friend.getStatus() != 2) {
                    mSessionList.remove(i);
                } else if (friend != null && friend.getIsBeBlack() == 1) {
                    mSessionList.remove(i);
                }
            }
        }

        // 过滤被移除群组的会话消息
        mSessionList = RoomMemberDao.getInstance().filtrationRoomMember(mSessionList, CoreManager
                .getSelf(mContext).getUserId());
    }

    private void initView() {
        findViewById(R.id.tv_select_friend).setOnClickListener(this);
        findViewById(R.id.tv_select_group).setOnClickListener(this);

        mMainRecyclerView = (RecyclerView) findViewById(R.id.lv_recently_message);
        mMainRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMainRecyclerView.setItemViewCacheSize(10);
        // The adapter is built only after filtering, so positions in the click handler match the
        // rows shown.
        mMainAdapter = new MessageRecentlyAdapter( mSessionList);

        ((SimpleItemAnimator) mMainRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mMainAdapter.setHasStableIds(true);
        // Fires only for child views registered in convert, that is the rt_recently_contacts row
        // container; it records the target id that sendOrdinaryMessage later reads, then opens the
        // dialog.
        mMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Session session = mSessionList.get(position);
                mMsgToUserId = session.getSessionId();
                sendInstantMessageDialog(session);
            }
        });
        mMainRecyclerView.setAdapter(mMainAdapter);
    }


    class MessageRecentlyAdapter extends BaseQuickAdapter<Session, BaseViewHolder> {


        public MessageRecentlyAdapter( @Nullable List<Session> data) {
            super(R.layout.item_recently_contacts, data);
        }

        @Override
        protected void convert( BaseViewHolder holder, Session session) {

            // Registers the row container for onItemChildClick; without this the listener set in
            // initView never fires.
            holder.addOnClickListener( new int[]{R.id.rt_recently_contacts});


            RoundedImageView headIv = holder.getView(R.id.iv_recently_contacts_head);
            TextView nameTv = holder.getView(R.id.tv_recently_contacts_name);

            // Type 0 is a private session shown with the friend's remark name, or the nickname
            // when the remark is empty; any other type is treated as a group.
            if (session.getSessionType() == 0) {
                AvatarHelper.getInstance().displayPersonalAvatar(session.getSessionId(), headIv, false);
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
                if (friend != null) {
                    nameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend
                            .getNickName() : friend.getRemarkName());
                }
            } else {
                AvatarHelper.getInstance().displayGroupAvatar(session.getSessionId(), headIv, false);
                Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
                if (group != null) {
                    nameTv.setText(group.getRoomName());
                }
            }



        }
    }

    @SuppressLint("CheckResult")
    private void sendInstantMessageDialog(Session session) {
        // The dialog is shown only when the local friend or group record exists; otherwise the
        // failure toast appears and no dialog is created.
        if (session.getSessionType() == 0) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            if (friend != null) {
                mInstantDialog = new InstantMessageDialog(this, new DialogClickListener(session), friend, false);
            } else {
                ToastUtil.showToast(this, R.string.instant_fail);
                return;
            }
        } else {//群即时通知
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            if (group != null) {
                mInstantDialog = new InstantMessageDialog(this, new DialogClickListener(session), group, true, false);
            } else {
                ToastUtil.showToast(this, R.string.instant_fail);
                return;
            }
        }

        mInstantDialog.show();
    }

    class DialogClickListener implements View.OnClickListener {

        private Session session;

        public DialogClickListener(Session session) {
            this.session = session;
        }

        @Override
        public void onClick(View v) {
            // Any click that reaches this listener closes the dialog; only btn_send goes on to
            // send, using the session captured when the dialog was built.
            mInstantDialog.dismiss();
            if (v.getId() == R.id.btn_send) {
                sendInstantMessage(session);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void sendInstantMessage(Session session) {
        if (session == null) {
            return;
        }
        // The callback runs only if every permission check passes; a refusal shows its own toast
        // inside NearChatHelper and leaves this page open.
        NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), session.getSessionType(), session
                .getSessionId(), new NearChatHelper.OnSendAbleListenr() {
            @Override
            public void onSendAble(boolean sendAble) {
                if (isMoreSelected) {
                    sendMoreSelectedMessage(session);
                } else {
                    sendOrdinaryMessage(session);
                }
            }
        });

    }

    private void sendMoreSelectedMessage(Session session) {
        // No message is built or saved here; the event carries the session id, the single-or-merge
        // flag and whether the target is a group (any type other than 0). Unlike
        // sendMessageSuccess, this path never posts EventAddShare.
        EventBus.getDefault().post(new EventMessageObj.EventMoreSelected(session.getSessionId(), isSingleOrMerge, session.getSessionType() != 0));
        ToastUtil.showToast(this, getString(R.string.send_success));
        Intent intent = new Intent();
        // Returned under TO_USERID_KEY for callers that used startInstantMessageActivityForResult.
        intent.putExtra(TO_USERID_KEY, session.getSessionId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a share message in dynamic-share mode or a forward of messageId otherwise, then
     * stores it under the tapped session and posts the events that describe the send.
     */
    private void sendOrdinaryMessage(Session session) {
        // Any exception ends the attempt with a log entry and a failure toast: no result, and the page stays open.
        try {
            ChatMessage message;
            if (isDynamicShare) {//动态分享
                message = ChatMessageHelper.getShareDynamicMessage(mDynamicBean, session);
            } else {// 即时通知 或 web游戏
                message = ChatMessageHelper.getInstantMessage(messageId, session);
            }

            // A null message ends the attempt silently: no toast, no result, and the page stays
            // open.
            if (message == null) {
                return;
            }

            //转为文本的语音消息
            if (voiceToText != null) {
                // The converted text replaces the content and the type becomes 1; the rest of the
                // built message is kept.
                message.setType(1);
                message.setContent(voiceToText);
            }


            if (session.getSessionType() == 0) {
                // friend is used without a null check; the dialog opened only because this lookup
                // succeeded, and a record missing by now throws into the catch below.
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
                // For web games and dynamic shares, the save and the events happen only when the
                // check passes. A dynamic share reports success either way; a web game that the
                // check refuses shows the failure toast and the page stays open. Only the web-game
                // branch also posts EventInstantResult.
                if (isWebGame) {
                    if (ChatMessageHelper.checkGameMessageSendable(friend.getUserId(), message)) {
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getToUserId(), message);
                        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(message));
                        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(message));
                        sendMessageSuccess();
                    } else {
                        ToastUtil.showToast(this, R.string.instant_fail);
                    }
                    return;
                }
                if (isDynamicShare) {//动态分享
                    if (ChatMessageHelper.checkDynamicMessageSendable(friend.getUserId(), message)) {
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getToUserId(), message);
                        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(message));
                    }
                    sendMessageSuccess();
                    return;
                }
                // An instantable message gets msgType 11 unless the friend's reply status is 2,
                // then falls through to the common save below.
                if (ChatMessageHelper.checkMessageInstantable(session.getSessionId(), message)) {
                    if (friend.getReplyStatus() != 2) {
                        message.setMsgType(11);
                    }
                } else {
                    //该消息不能即时通知
                    if (!TextUtils.isEmpty(mMsgFromUserId) && mMsgFromUserId.equals(mMsgToUserId)) {
                        // Example: opened from the chat with user A (mMsgFromUserId A) and tapping
                        // A's row (mMsgToUserId A) posts the result event; tapping any other row
                        // posts nothing. In both cases nothing is saved.
                        EventBus.getDefault().post(new EventMessageObj.EventInstantResult(message));
                    }
                    sendMessageSuccess();
                    return;
                }
            }

            // Reached by every session whose type is not 0 and by type-0 messages that passed
            // checkMessageInstantable; the message is saved under the tapped session id.
            ChatMessageDao.getInstance().saveNewSingleChatMessage(mMsgToUserId, message);
            if (session.getSessionType() == 1) {//发送群聊消息
                if (!TextUtils.isEmpty(mMsgFromUserId) && mMsgFromUserId.equals(mMsgToUserId)) {//从同一会话页面进入即时通知页面
                    EventBus.getDefault().post(new EventMessageObj.EventInstantResult(message));
                } else {
                    // Sending into another group posts a forward event with the group id and
                    // packet id instead of the result event.
                    EventBus.getDefault().post(new EventMessageObj.EventGroupForwardMessage(mMsgToUserId, message.getPacketId()));
                }
                // Posted for every group send, whichever branch ran above.
                EventBus.getDefault().post(new EventMessageObj.EventSendGroupChatMessage(message));
            } else { //发送单聊消息
                if (!TextUtils.isEmpty(mMsgFromUserId) && mMsgFromUserId.equals(mMsgToUserId)) {//从同一会话页面进入即时通知页面
                    EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(message));
                }
                // Unlike the group branch, the result event is posted for every single-chat send,
                // while the chat-message event is posted only when returning to the chat the user
                // came from.
                EventBus.getDefault().post(new EventMessageObj.EventInstantResult(message));
            }


            sendMessageSuccess();
        } catch (Exception e) {
            Log.e("InstantMessageActivity", "sendOrdinaryMessage failed", e);
            ToastUtil.showToast(this, R.string.instant_fail);
        }
    }

    public void sendMessageSuccess() {
        // type is true only when the launcher set the extra, and EventAddShare is posted only
        // then.
        if (type) {
            EventBus.getDefault().post(new EventMessageObj.EventAddShare(true, "2"));
        }
        ToastUtil.showToast(getApplicationContext(), getString(R.string.send_success));
        // Sets RESULT_OK with no data, unlike sendMoreSelectedMessage and onActivityResult, which
        // both return an intent.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Closes this page when the finish action is broadcast; kept in a field so onDestroy can
     * unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mShareBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.evrinia.yueliao.module_base.action.finish_activity")) {
                    finish();
                }
            }
        }
    };

    /**
     * 以多选方式打开本页面并等待结果
     */
    public static final  void startInstantMessageActivityForResult(Activity activity, int requestCode) {
        // Multi-select mode: a send from this page posts EventMoreSelected and returns the session
        // id under TO_USERID_KEY, and a send from a selector page returns that page's data.
        Intent intent = new Intent(activity, InstantMessageActivity.class);
        intent.putExtra("IS_MORE_SELECTED_INSTANT", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 转发 即时通知
     */
    public static final  void startInstantMessageActivity(Activity activity, String messageId, String toUserId) {
        // Forward mode, started without a result: toUserId becomes mMsgFromUserId so a send back
        // into the same chat can be recognised, and messageId is the message forwarded.
        Intent intent = new Intent(activity, InstantMessageActivity.class);
        intent.putExtra("toUserId", toUserId);
        intent.putExtra("messageId", messageId);
        intent.putExtra("IS_MORE_SELECTED_INSTANT", false);
        activity.startActivity(intent);
    }

}

/*
 * Receives content shared into the app and lets the user send it to a recent chat, or open the
 * friend or group pickers with the same intent. onCreate registers a receiver that finishes the
 * screen on a finish action and sends users in other login states to SplashActivity. It then loads
 * and filters the recent sessions before binding them. Tapping a session opens a confirm dialog;
 * sending runs InstantSendHelper.prepare, turns the shared message into one for that session, and
 * either saves and sends it or uploads it first. The message field carries the shared content from
 * loadSessions through to sendMessage.
 */
package com.sk.weichat.instantandshare;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.ErrorLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.Session;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.helper.MessageUploader;
import com.sk.weichat.login.LoginTypeHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.SplashActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.ui.message.upload.UploadManager;
import com.sk.weichat.ui.systemshare.ShareGuard;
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

import java.util.List;

public class ShareNearChatFriendActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private List<Session> sessions;
    private SessionAdapter adapter;
    /**
     * Filled from the share intent in loadSessions and replaced in sendMessage by the version
     * built for the chosen session.
     */
    private ChatMessage message;
    private InstantMessageConfirm confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("dev", "ShareNearChatFriendActivity onCreate");
        setContentView(R.layout.activity_messageinstant);
        // The receiver is registered before the login check, so even the early-finish path has a
        // registration for onDestroy to remove.
        registerReceiver(finishReceiver, new IntentFilter("com.evrinia.yueliao.action.finish_activity"));
        // checkRole accepts only login states 6 and 5; any other state opens SplashActivity and
        // stops setup before sessions or views are loaded.
        if (!checkRole()) {
            startActivity(new Intent(mContext, SplashActivity.class));
            finish();
            return;
        }
        initToolbar();
        loadSessions();
        initViews();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked for emptiness before it is compared, so a broadcast without an
            // action is ignored.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.evrinia.yueliao.action.finish_activity")) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_friend: {// 选择好友
                // The activity's own launch intent, with its share extras, is retargeted and
                // reused, so the picker screens receive the same shared content; this screen stays
                // open behind them.
                Intent intent = getIntent();
                intent.setClass(this, ShareNewFriendActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_select_group: {// 选择群
                Intent intent = getIntent();
                intent.setClass(this, ShareNewGroupActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    private boolean checkRole() {
        int type = LoginTypeHelper.getLoginState(mContext);
        return type == 6 || type == 5;
    }

    private void initToolbar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.select));
    }

    private void loadSessions() {
        message = new ChatMessage();
        // A true result from ShareGuard.parseShareIntent, which is handed the new message, ends
        // loading here before sessions is assigned.
        if (ShareGuard.parseShareIntent(this, message)) {
            return;
        }
        List<Session> list = YuewanSDK.getDBDao(SessionDao.class).getSessionMsgList();
        // Walking backwards lets list.remove(i) drop an entry without shifting any index still to
        // be visited. Only single chats (type 0) with a stored friend are filtered; sessions whose
        // friend is not found are kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getSessionType() == 0) {
                // 只能选择互为好友聊天
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(list.get(i).getSessionId());
                if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1) {
                    if (friend.getStatus() != 5 && friend.getStatus() != 2) {
                        // 只有相互关注才可以发送消息
                        list.remove(i);
                        // Skips the blacklist check for the entry just removed; without it, a
                        // second remove at the same index would drop the neighbour that shifted
                        // into that slot.
                        continue;
                    }
                }
                // A friend flagged with isBeBlack 1 is removed whatever its attention settings
                // are.
                if (friend != null && friend.getIsBeBlack() == 1) {
                    list.remove(i);
                }
            }
        }
        // The remaining sessions are filtered by RoomMemberDao against the current user id, and
        // the result is the list that the adapter and the click handler index.
        sessions = RoomMemberDao.getInstance().filtrationRoomMember(list, LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId());
    }

    private void initViews() {
        // 选择好友
        findViewById(R.id.tv_select_friend).setOnClickListener(this);
        // 选择群聊
        findViewById(R.id.tv_select_group).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.lv_recently_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置缓存数量
        recyclerView.setItemViewCacheSize(10);
        adapter = new SessionAdapter(sessions);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes sessions, the same list given to SessionAdapter.
                Session session = sessions.get(position);
                onSessionClick(session);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void onSessionClick(Session session) {
        // The confirm dialog is built from the friend record for single chats and from the group
        // record otherwise; a missing record shows instant_fail and opens no dialog.
        if (session.getSessionType() == 0) {// 单聊
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            if (friend == null) {
                ToastUtils.showToast(this, R.string.instant_fail);
                return;
            }
            confirmDialog = new InstantMessageConfirm(this, new ConfirmClickListener(session), friend, false);
        } else {
            Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            if (group == null) {
                ToastUtils.showToast(this, R.string.instant_fail);
                return;
            }
            confirmDialog = new InstantMessageConfirm(this, new ConfirmClickListener(session), group, true, false);
        }
        confirmDialog.show();
    }

    class ConfirmClickListener implements View.OnClickListener {
        private Session session;

        ConfirmClickListener(Session session) {
            this.session = session;
        }

        @Override
        public void onClick(View v) {
            // Dismissed for any clicked view; only btn_send goes on to share.
            confirmDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_cancle: {
                    break;
                }
                case R.id.btn_send: {
                    shareToSession(session);
                    break;
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void shareToSession(final Session session) {
        if (session == null) {
            return;
        }
        // The session type and id are passed straight to prepare, and the message is sent once
        // prepare reports back.
        InstantSendHelper.prepare(MyApplication.getInstance(), session.getSessionType(), session.getSessionId(), new InstantSendHelper.InstantShareCallback() {
            @Override
            public void onPrepared(boolean success) {
                sendMessage(session);
            }
        });
    }

    private void sendMessage(Session session) {
        // 转化消息
        message = ChatMessageBuilder.buildShareMessage(message, session);
        // Single chats check canSendTo first; when it refuses, the flow still ends through
        // finishAfterSend, with nothing saved or sent. A friend whose reply status is not 2 gets
        // message type 11.
        if (session.getSessionType() == 0) {
            Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            if (!ChatMessageBuilder.canSendTo(session.getSessionId(), message)) {
                finishAfterSend();
                return;
            }
            if (friend.getReplyStatus() != 2) {
                message.setMsgType(11);
            }
        }
        // Type 1 is saved and sent at once, and types 2 and 9 go out at once only if already
        // uploaded. Type 6 always uploads through UploadManager. In the upload branches,
        // finishAfterSend runs as soon as the upload is started, not when its callback arrives, so
        // saveAndSend or the failure toast comes later from the callback.
        switch (message.getType()) {
            case 1: {
                saveAndSend(session, message);
                finishAfterSend();
                break;
            }
            case 2:
            case 9: {
                if (message.isUpload()) {
                    saveAndSend(session, message);
                    finishAfterSend();
                } else {
                    MessageUploader.upload(LoginUserHelper.getSelfStatus(mContext).accessToken, LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId(), session.getSessionId(), message,
                            new MessageUploader.UploadCallback() {
                                @Override
                                public void onSuccess(String id, ChatMessage message) {
                                    saveAndSend(session, message);
                                }

                                @Override
                                public void onFailure(String id, ChatMessage message) {
                                    ToastUtils.showToast(ShareNearChatFriendActivity.this, getString(R.string.upload_failed));
                                }
                            });
                    finishAfterSend();
                }
                break;
            }
            case 6: {
                UploadManager.getInstance().upload(message, LoginUserHelper.getConfig(mContext), new MessageUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String id, ChatMessage message) {
                        saveAndSend(session, message);
                    }

                    @Override
                    public void onFailure(String id, ChatMessage message) {
                        ToastUtils.showToast(ShareNearChatFriendActivity.this, getString(R.string.upload_failed));
                    }
                });
                finishAfterSend();
                break;
            }
            default: {
                // Any other type is reported and the method returns without finishing, so the
                // screen stays open.
                ErrorLogger.reportUnexpected();
                return;
            }
        }
    }

    private void saveAndSend(Session session, ChatMessage chatMessage) {
        // Saved under the session id first; type 1 sessions go out through GroupMessageSender and
        // every other type through MessageManager.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(session.getSessionId(), chatMessage);
        if (session.getSessionType() == 1) {// 群聊
            GroupMessageSender.getInstance().sendMessage(chatMessage);
        } else {// 单聊
            MessageManager.getInstance().sendMessage(chatMessage);
        }
    }

    /**
     * Reached on each handled type and on a canSendTo refusal; it shows the success toast, opens
     * MainActivity and closes this screen.
     */
    private void finishAfterSend() {
        ToastUtils.showToast(this, getString(R.string.send_success));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Raw BaseQuickAdapter over the session list; convert casts each item to Session and delegates
     * to convertSession.
     */
    class SessionAdapter extends BaseQuickAdapter {
        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            convertSession(helper, (Session) item);
        }

        public SessionAdapter(@Nullable List<Session> data) {
            super(R.layout.item_recently_contacts, data);
        }

        protected void convertSession(BaseViewHolder helper, Session session) {
            // 需要做item按钮点击，所以加入子控件id
            helper.a(new int[]{R.id.rt_recently_contacts});
            RoundedImageView headView = (RoundedImageView) helper.getView(R.id.iv_recently_contacts_head);
            TextView nameView = (TextView) helper.getView(R.id.tv_recently_contacts_name);

            // Single chats show the friend's remark name when it is non-empty and the nickname
            // otherwise, with the user avatar; other sessions show the group's room name and room
            // avatar. When the record is missing, the row's name and avatar are left unset.
            if (session.getSessionType() == 0) {
                Friend friend = YuewanSDK.getDBDao(FriendDao.class).getFriend(session.getSessionId());
                if (friend != null) {
                    nameView.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                    AvatarLoader.getInstance().displayAvatar(friend.getUserId(), headView, false);
                }
            } else {
                Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(session.getSessionId());
                if (group != null) {
                    nameView.setText(group.getRoomName());
                    AvatarLoader.getInstance().displayRoomAvatar(group.getjId(), headView, false);
                }
            }
        }
    }

}

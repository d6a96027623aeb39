/*
 * Shows the user's recent chat sessions as share targets and sends a prepared share message to the
 * one they pick. onCreate checks the login status, builds the share message and a filtered session
 * list, then binds that list to a RecyclerView. Tapping a row opens a confirmation dialog.
 * Confirming runs an asynchronous send-ability check, then either sends the message directly or
 * uploads its file first. Each send is saved locally and announced on EventBus. The screen also
 * closes itself when a finish-action broadcast arrives, and it hands the same launching Intent to
 * the friend and group pickers.
 */
package com.evrinia.yueliao.module_base.funtion.share;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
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
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadVideoHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * mShareChatMessage is built in loadData and replaced with a session-specific copy in
 * sendShareMessage. mSessionList is the same list the adapter shows, so adapter positions index
 * straight into it.
 */
public class ShareNearChatFriendActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mMainRecyclerView;
    private MessageRecentlyAdapter mMainAdapter;
    private List<Session> mSessionList;
    private ChatMessage mShareChatMessage;
    private InstantMessageDialog mInstantDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("ShareNearChatFriendActivity onCreate");
        setContentView(R.layout.activity_messageinstant);
        // 关闭Share界面
        registerReceiver(mShareReceiver, new IntentFilter("com.evrinia.yueliao.module_base.action.finish_activity"));

        // Only the two status values accepted by checkUserStatus continue. Any other status goes
        // to the splash route, and the method returns before any views are bound.
        if (!checkUserStatus()) {
            ARouter.getInstance()
                    .build("/main/SplashActivity")
                    .navigation();
            finish();
            return;
        }
        initActionBar();
        loadData();
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_friend) {
            // Retargets the launching Intent itself with setClass, so whatever extras it carries
            // reach the picker screen unchanged.
            Intent intent1 = getIntent();
            intent1.setClass(this, ShareNewFriendActivity.class);
            startActivity(intent1);
        } else if (id == R.id.tv_select_group) {
            Intent intent2 = getIntent();
            intent2.setClass(this, ShareNewGroupActivity.class);
            startActivity(intent2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the unconditional registerReceiver in onCreate. The field is set at
        // construction, so this check always passes.
        if (mShareReceiver != null) {
            unregisterReceiver(mShareReceiver);
        }
    }

    private boolean checkUserStatus() {
        int status = UserSP.getInstance(this).getUserStatus();
        // 检测用户是否登录
        return status == 5 || status == 6;
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.select));
    }

    /**
     * ShareUtil.shareInit fills mShareChatMessage. A true result stops loading before mSessionList
     * is assigned.
     */
    private void loadData() {
        mShareChatMessage = new ChatMessage();
        if (ShareUtil.shareInit(this, mShareChatMessage)) {
            return;
        }

        List<Session> sessionList = BaseHttpManager.getDBDao(SessionDao.class).getSessionMsgList();
        // Iterates backwards so remove(i) never shifts an element that is still to be visited. For
        // example, with three sessions, removing index 2 leaves indices 1 and 0 untouched.
        for (int i = sessionList.size() - 1; i >= 0; i--) {
            // Only type-0 sessions are checked against the friend table. Sessions without a
            // matching Friend row are kept.
            if (sessionList.get(i).getSessionType() == 0) {
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(sessionList.get(i).getSessionId());
                // 过滤掉对方仅允许关注者发消息、或已将自己拉黑的好友会话
                if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1
                        && friend.getStatus() != 5 && friend.getStatus() != 2) {
                    sessionList.remove(i);
                } else if (friend != null && friend.getIsBeBlack() == 1) {
                    sessionList.remove(i);
                }
            }
        }
        // The result of the room-member filter, not sessionList, becomes the adapter's data. That
        // filter is given the current user's id.
        mSessionList = RoomMemberDao.getInstance().filtrationRoomMember(sessionList,
                CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
    }

    private void initView() {
        findViewById(R.id.tv_select_friend).setOnClickListener(this);
        findViewById(R.id.tv_select_group).setOnClickListener(this);
        mMainRecyclerView = (RecyclerView) findViewById(R.id.lv_recently_message);
        mMainRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to ten off-screen rows bound, so scrolling back does not rerun convert and its
        // database lookups for them.
        mMainRecyclerView.setItemViewCacheSize(10);
        mMainAdapter = new MessageRecentlyAdapter(mSessionList);
        mMainRecyclerView.setAdapter(mMainAdapter);
        mMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position comes from the adapter, which shares mSessionList, so the index is
                // the same in both.
                Session data = mSessionList.get(position);
                // 弹框，显示发送相关操作
                showInstantDialog(data);
            }
        });
    }

    /**
     * Holds the session the dialog was opened for. Every button dismisses the dialog, but only
     * btn_send goes on to send.
     */
    class DialogClickListener implements View.OnClickListener {
        private Session session;

        DialogClickListener(Session session) {
            this.session = session;
        }

        @Override
        public void onClick(View v) {
            mInstantDialog.dismiss();
            if (v.getId() == R.id.btn_send) {
                sendInstantMessage(session);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void showInstantDialog(Session session) {
        // Type 0 opens a friend dialog. Every other type is treated as a group. A missing database
        // row shows the failure toast and opens no dialog.
        if (session.getSessionType() == 0) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            if (friend == null) {
                ToastUtil.showToast(this, R.string.instant_fail);
                return;
            }
            mInstantDialog = new InstantMessageDialog(this, new DialogClickListener(session), friend, false);
        } else {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
            if (group == null) {
                ToastUtil.showToast(this, R.string.instant_fail);
                return;
            }

            mInstantDialog = new InstantMessageDialog(this, new DialogClickListener(session), group, true, false);
        }
        mInstantDialog.show();
    }

    @SuppressLint("CheckResult")
    private void sendInstantMessage(Session session) {
        if (session == null) {
            return;
        }

        // The check reports back through a callback. Sending starts only when the callback gets
        // true; false ends the flow silently.
        NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), session.getSessionType(), session.getSessionId(),
                new NearChatHelper.OnSendAbleListenr() {
                    @Override
                    public void onSendAble(boolean isAble) {
                        if (isAble) {
                            sendShareMessage(session);
                        }
                    }
                });
    }

    private BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again inside onReceive, so only that exact action string
            // finishes the screen.
            if (!TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals("com.evrinia.yueliao.module_base.action.finish_activity")) {
                ShareNearChatFriendActivity.this.finish();
            }
        }
    };

    private void sendShareMessage(Session session) {
        // Replaces the field with a message built for this session, so any later send starts from
        // the adapted message.
        mShareChatMessage = ChatMessageHelper.getShareMessage(mShareChatMessage, session);
        if (session.getSessionType() == 0) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
            // For single chats, a failed instantable check still ends with the success toast and
            // navigation, but nothing is saved or posted.
            if (!ChatMessageHelper.checkMessageInstantable(session.getSessionId(), mShareChatMessage)) {
                toastAndFinish();
                return;
            }

            // When the friend's reply status is anything other than 2, the message type is forced
            // to 11 before dispatch.
            if (friend.getReplyStatus() != 2) {
                mShareChatMessage.setMsgType(11);
            }
        }
        // The switch dispatches on content type. Type 1 sends immediately. Types 2 and 9 upload
        // the file unless isUpload() is already true. Type 6 always goes through the video
        // uploader. Any other type is reported as unreachable.
        switch (mShareChatMessage.getType()) {
            case 1:
                sendChatMessage(session, mShareChatMessage);
                toastAndFinish();
                break;

            case 2:
            case 9:
                if (!mShareChatMessage.isUpload()) {
                    // Needs the access token, the user id and the target session id. The upload
                    // runs in the background, and the message is saved and posted only in
                    // onSuccess.
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken,
                            CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), session.getSessionId(),
                            mShareChatMessage, new UploadEngine.ImFileUploadResponse() {
                                @Override
                                public void onSuccess(String fileLocalPath, ChatMessage chatMessage) {
                                    sendChatMessage(session, chatMessage);
                                }

                                @Override
                                public void onFailure(String fileLocalPath, ChatMessage chatMessage) {
                                    ToastUtil.showToast(ShareNearChatFriendActivity.this,
                                            getString(R.string.upload_failed));
                                }
                            });
                    // Runs right after the upload is started, not after it finishes, so the screen
                    // closes while the upload is still in flight.
                    toastAndFinish();
                } else {
                    sendChatMessage(session, mShareChatMessage);
                    toastAndFinish();
                }
                break;

            case 6:
                // Unlike the image path, there is no isUpload() shortcut, and the target session
                // id is not passed to the uploader.
                UploadVideoHelper.getInstance().uploadVideo(mShareChatMessage, CoreManager.getUserID(mContext),
                        new UploadEngine.ImFileUploadResponse() {
                            @Override
                            public void onSuccess(String fileLocalPath, ChatMessage chatMessage) {
                                sendChatMessage(session, chatMessage);
                            }

                            @Override
                            public void onFailure(String fileLocalPath, ChatMessage chatMessage) {
                                ToastUtil.showToast(ShareNearChatFriendActivity.this,
                                        getString(R.string.upload_failed));
                            }
                        });
                // As with file uploads, navigation and finish happen before the video upload
                // reports back.
                toastAndFinish();
                break;

            default:
                ReportUtil.unreachable();
                break;
        }
    }

    private void sendChatMessage(Session session, ChatMessage chatMessage) {
        // Saves under the session id before posting the event, so the message is stored by the
        // time subscribers hear of it.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(session.getSessionId(), chatMessage);
        // Type 1 posts the group-chat event. Every other type, including 0, posts the single-chat
        // event.
        if (session.getSessionType() == 1) {
            EventBus.getDefault().post(new EventMessageObj.EventSendGroupChatMessage(chatMessage));
        } else {
            EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(chatMessage));
        }
    }

    private void toastAndFinish() {
        ToastUtil.showToast(this, getString(R.string.send_success));
        // Navigates to the main route before finishing, so the user lands on the main screen
        // instead of whatever screen launched the share.
        ARouter.getInstance().build("/main/MainActivity").navigation();
        finish();
    }

    class MessageRecentlyAdapter extends BaseQuickAdapter<Session, BaseViewHolder> {

        public MessageRecentlyAdapter(@Nullable List<Session> data) {
            super(R.layout.item_recently_contacts, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Session session) {
            // Registering the row container as a child view is what makes taps on it reach
            // onItemChildClick with the row's position.
            helper.addOnClickListener(new int[] { R.id.rt_recently_contacts });
            RoundedImageView avatar = (RoundedImageView) helper.getView(R.id.iv_recently_contacts_head);
            TextView content = (TextView) helper.getView(R.id.tv_recently_contacts_name);
            if (session.getSessionType() == 0) {
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(session.getSessionId());
                if (friend != null) {
                    // Shows the remark name when it is non-empty, otherwise the nickname. If no
                    // Friend or Group row is found, the text and avatar are left as they are.
                    content.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                    AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar, false);
                }
            } else {
                Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(session.getSessionId());
                if (group != null) {
                    content.setText(group.getRoomName());
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), avatar, false);
                }
            }
        }
    }

}

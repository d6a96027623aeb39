/*
 * Lets the user pick a friend or group from a locally stored, letter-sorted list and send shared
 * content to it as a chat message. The share payload arrives as a JSON intent extra, is kept raw
 * as the message body and parsed for the app name shown on the progress frame. Friends load
 * through AsyncLoader and are applied on the activity after at least 200 ms. Sending stores the
 * message in pendingMessage, and onMessageAck, registered with XmppManager while the activity
 * lives, completes the progress frame once the matching packet id is acknowledged.
 */
package com.sk.weichat.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendListAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.SKShareBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.Logger;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.sortlist.FriendSortList;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.view.LoadFrame;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareNewGroup extends BaseActivity implements XmppMessageListener {

    private PullToRefreshListView listView;
    private FriendListAdapter adapter;
    private List<SortItem<Friend>> friends;
    private Handler handler = new Handler();
    private TextView dialogText;
    private FriendSortList<Friend> sortList;
    private SideBar sideBar;
    private String userId;
    /**
     * The last message sent from this screen; onMessageAck compares incoming packet ids against
     * it.
     */
    private ChatMessage pendingMessage;
    private String shareContent;
    private SKShareBean shareBean;
    /**
     * Replaced on every list tap; SendClickListener dismisses whichever dialog this field
     * currently holds.
     */
    private InstantMessageConfirm confirmDialog;
    /**
     * Created only when Send passes the group checks, so it stays null until the first send.
     */
    private LoadFrame loadFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);

        friends = new ArrayList<>();
        sortList = new FriendSortList<>();
        userId = coreManager.getSelf().getUserId();

        // Raw JSON kept as-is: it becomes the outgoing message's object id, while the parsed bean
        // supplies only the app name.
        shareContent = getIntent().getStringExtra("extra_share_content");
        Log.e("zq", this.shareContent);
        shareBean = JSON.parseObject(shareContent, SKShareBean.class);

        initTitleBar();
        initListView();
        loadFriends();

        // Paired with removeListener in onDestroy so acks stop reaching a finished activity.
        XmppManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppManager.getInstance().removeListener(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.select_group_chat_instant));
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new FriendListAdapter(this, friends);
        // Only pulling down from the top triggers loadFriends again.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFriends();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id, cast to int, indexes into friends, which applyFriends replaces on
                // every load, so the lookup reads the most recent list.
                Friend friend = friends.get((int) id).getBean();
                showConfirmDialog(view, friend);
            }

        });

        dialogText = (TextView) findViewById(R.id.text_dialog);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Maps the touched letter's first character to the adapter's first row for it; -1
                // leaves the scroll position unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.getRefreshableView().setSelection(position);
                }
            }
        });
    }

    private void showConfirmDialog(View view, Friend friend) {
        confirmDialog = new InstantMessageConfirm(this, new SendClickListener(friend), friend);
        confirmDialog.show();
    }

    private void loadFriends() {
        // loadFriendData runs as the AsyncLoader task, with onLoadFailed as its error handler.
        AsyncLoader.load(this, e -> onLoadFailed(e), callback -> loadFriendData(callback));
    }

    private void onLoadFailed(Throwable e) throws Exception {
        Logger.error("加载数据失败，", e);
        // The toast is posted back through AsyncLoader as an action on this activity instead of
        // being shown directly from the failure handler.
        AsyncLoader.load(this, (AsyncLoader.FragmentAction<ShareNewGroup>) activity -> showDataError(activity));
    }

    private static void showDataError(ShareNewGroup activity) throws Exception {
        ToastUtil.show(activity, R.string.data_exception);
    }

    private void loadFriendData(AsyncLoader.TaskCallback taskCallback) throws Exception {
        long startTime = System.currentTimeMillis();

        List<Friend> friendList = FriendDao.getInstance().queryFriends(userId);
        // Starts empty and is handed to SortHelper.sort with the friends; the same map later goes
        // to the side bar.
        Map existMap = new HashMap<>();
        List<SortItem<Friend>> sort = SortHelper.sort(friendList, existMap, Friend::getShowName);

        // 保证加载总时长不少于200毫秒
        long deltaTime = 200 - (System.currentTimeMillis() - startTime);
        // If the query and sort took 50 ms the result is posted 150 ms later; if they took 350 ms,
        // the negative 150 becomes 0 and it is posted at once.
        if (deltaTime < 0) {
            deltaTime = 0;
        }
        taskCallback.post((AsyncLoader.FragmentAction<ShareNewGroup>) activity -> applyFriends(existMap, sort, activity), deltaTime/*延迟执行*/);
    }

    /**
     * Works on this instance's fields; the activity argument is not read.
     */
    private void applyFriends(Map existMap,
                              List<SortItem<Friend>> friendList,
                              ShareNewGroup activity) throws Exception {
        sideBar.setExistMap(existMap);
        // Reassigning the field keeps item clicks indexing the same list the adapter now shows.
        friends = friendList;
        adapter.setData(friendList);
        // Ends the pull-to-refresh spinner for both the first load and pulled reloads.
        listView.onRefreshComplete();
    }

    @Override
    public void onMessageAck(int messageId, String packet) {
        // Empty packets are dropped before any broadcast is sent.
        if (TextUtils.isEmpty(packet)) {
            return;
        }

        // Every non-empty ack is broadcast, whether or not it belongs to this screen's message.
        BroadcastHelper.sendMessageAck(context);
        // The frame completes only when the ack's packet id matches the pending message and
        // messageId is 1.
        if (pendingMessage != null && pendingMessage.getPacketId().equals(packet)) {
            if (messageId == 1 && loadFrame != null) {
                loadFrame.complete();
            }
        }
    }

    @Override
    public boolean onMessageIntercept(String toUserId, ChatMessage message, boolean isMyMessage) {
        // Returns false for every message.
        return false;
    }

    /**
     * Bound to one friend per dialog so the Send branch knows the recipient.
     */
    class SendClickListener implements View.OnClickListener {
        private Friend friend;

        public SendClickListener(Friend friend) {
            this.friend = friend;
        }

        @Override
        public void onClick(View v) {
            // Dismissed first so both Cancel and Send close the dialog before anything else
            // happens.
            confirmDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_cancle:
                    // 取消
                    break;
                case R.id.btn_send:
                    // Checks apply only when roomFlag is non-zero; for other entries the message
                    // is sent directly.
                    if (friend.getRoomFlag() != 0) {
                        // roomTalkTime is compared in seconds: if it lies 100 seconds after now
                        // the send is refused with a tip and nothing is saved.
                        if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                            ProgressDialogUtil.showTip(context, getString(R.string.tip_forward_ban));
                            return;
                        } else if (friend.getGroupStatus() == 1) {
                            ProgressDialogUtil.showTip(context, getString(R.string.tip_forward_kick));
                            return;
                        } else if (friend.getGroupStatus() == 2) {
                            ProgressDialogUtil.showTip(context, getString(R.string.tip_forward_disbanded));
                            return;
                        } else if (friend.getGroupStatus() == 3) {
                            ProgressDialogUtil.showTip(context, getString(R.string.tip_group_disable_by_service));
                            return;
                        }
                    }

                    // Built before the message goes out so a fast ack can already complete it.
                    loadFrame = new LoadFrame(ShareNewGroup.this);
                    loadFrame.setActions(getString(R.string.back_app, shareBean.getAppName()), new LoadFrame.FrameActionListener() {
                        @Override
                        public void onClose() {
                            // Both frame actions clear the pending share through ShareHelper
                            // before leaving, so it is not offered again.
                            com.sk.weichat.ui.share.ShareHelper.clearShare(ShareNewGroup.this);
                            finish();
                        }

                        @Override
                        public void onOpenMain() {
                            com.sk.weichat.ui.share.ShareHelper.clearShare(ShareNewGroup.this);
                            startActivity(new Intent(ShareNewGroup.this, MainActivity.class));
                            finish();
                        }
                    });
                    loadFrame.show();

                    // Kept in a field rather than a local so onMessageAck can match its packet id
                    // later.
                    pendingMessage = new ChatMessage();
                    pendingMessage.setType(87);
                    pendingMessage.setFromUserId(userId);
                    pendingMessage.setFromUserName(coreManager.getSelf().getNickName());
                    pendingMessage.setToUserId(friend.getUserId());
                    pendingMessage.setObjectId(shareContent);
                    // A random UUID with its dashes removed gives a 32-character packet id.
                    pendingMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                    pendingMessage.setTimeSend(TimeUtil.now());

                    // Stored in the local chat history under this user and the recipient before it
                    // is sent.
                    ChatMessageDao.getInstance().saveMessage(userId, friend.getUserId(), pendingMessage);
                    // msgType 11 is set only when status is neither 2 nor 8 and replyStatus is 0,
                    // and this happens after the local save.
                    if (friend.getStatus() != 2
                            && friend.getStatus() != 8
                            && friend.getReplyStatus() == 0) {
                        pendingMessage.setMsgType(11);
                    }

                    // Sending is asynchronous; the result comes back only through onMessageAck.
                    coreManager.sendChatMessage(friend.getUserId(), pendingMessage);
                    break;
            }
        }
    }

}

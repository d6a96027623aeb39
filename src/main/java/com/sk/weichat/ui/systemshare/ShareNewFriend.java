package com.sk.weichat.ui.systemshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendListAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.MessageUploader;
import com.sk.weichat.sortlist.FriendSortList;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareNewFriend extends BaseActivity {
    private TextView letterDialog;
    private PullToRefreshListView refreshListView;
    private SideBar sideBar;
    private FriendListAdapter friendAdapter;
    private FriendSortList<Friend> sortedFriends;
    private List<SortItem<Friend>> friendItems;
    private String userId;

    private InstantMessageConfirm confirmDialog;

    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        friendItems = new ArrayList<>();
        sortedFriends = new FriendSortList<>();
        userId = coreManager.getSelf().getUserId();
        message = new ChatMessage();
        // When the check returns true, onCreate stops here: the title bar, list, friend load and
        // finish receiver are never set up, so nothing below may assume they exist in that case.
        if (ShareChecker.check(this, message)) {
            return;
        }
        initTitleBar();
        initListView();
        loadFriends();
        registerReceiver(finishReceiver, new IntentFilter("com.evrinia.yueliao.action.finish_activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        getSupportActionBar().n();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("选择好友");
    }

    private void initListView() {
        refreshListView = findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        friendAdapter = new FriendListAdapter(this, friendItems);
        friendAdapter.setSelectable(true);
        refreshListView.getRefreshableView().setAdapter(friendAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFriends();
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This indexes friendItems by id, not position. A ListView click position counts
                // header rows, such as the pull-to-refresh header, so this relies on the adapter's
                // item id matching the list index.
                Friend friend = friendItems.get((int) id).getValue();
                showConfirmDialog(view, friend);
            }
        });

        letterDialog = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(letterDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // -1 means no entry starts with that letter, so the list is left where it is.
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    refreshListView.getRefreshableView().setSelection(position);
                }
            }
        });
    }

    private void showConfirmDialog(View view, Friend friend) {
        confirmDialog = new InstantMessageConfirm(this, new ConfirmSendListener(friend), friend);
        confirmDialog.show();
    }

    private void loadFriends() {
        // Used both for the first load and for each pull-to-refresh.
        AsyncLoader.load(this, e -> onLoadError(e), a -> queryFriends(a));
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.error("加载数据失败，", e);
        // The error toast goes through another AsyncLoader callback instead of being shown
        // directly from the error handler.
        AsyncLoader.load(this, a -> showDataError(a));
    }

    private static void showDataError(ShareNewFriend ctx) throws Exception {
        ToastUtil.show(ctx, R.string.data_exception);
    }

    private void queryFriends(AsyncLoader.TaskCallback a) throws Exception {
        long start = System.currentTimeMillis();
        // 从本地数据库中读取好友数据
        List<Friend> friends = FriendDao.getInstance().getFriendList(userId);
        // 排序
        Map<String, Integer> existMap = new HashMap<>();
        List<SortItem<Friend>> sortedList = SortHelper.sort(friends, existMap, Friend::getShowName);

        // 延时更新界面，凑满 200 毫秒
        long consume = System.currentTimeMillis() - start; // 执行这一次耗时
        // The UI update waits until at least 200 ms have passed since the query started. For
        // example, a 50 ms query waits 150 ms, and a 350 ms query gives -150, which is clamped to
        // 0.
        long delay = 200L - consume;
        if (delay < 0) {
            delay = 0;
        }
        a.postDelayed(ctx -> onFriendsLoaded(existMap, sortedList, ctx), delay);
    }

    private void onFriendsLoaded(Map<String, Integer> existMap, List<SortItem<Friend>> sortedList, ShareNewFriend ctx) throws Exception {
        sideBar.setExistMap(existMap);
        // 重设好友数据
        friendItems = sortedList;
        friendAdapter.setData(friendItems);
        // This stops the pull-to-refresh indicator once new data is in the adapter.
        refreshListView.onRefreshComplete();
    }

    class ConfirmSendListener implements View.OnClickListener {
        private Friend friend;

        public ConfirmSendListener(Friend friend) {
            this.friend = friend;
        }

        @Override
        public void onClick(View view) {
            // The dialog closes whichever button was pressed, including cancel.
            confirmDialog.dismiss();
            switch (view.getId()) {
                case R.id.btn_cancle:
                    break;
                case R.id.btn_send:
                    message.setFromUserId(coreManager.getSelf().getUserId());
                    message.setFromUserName(coreManager.getSelf().getNickName());
                    message.setToUserId(friend.getUserId());
                    // Rooms always get 0 here. Single chats take the friend's read-destroy
                    // setting.
                    message.setIsReadDel(friend.getRoomFlag() == 1 ? 0 : friend.getIsReadDestroy());
                    // This is a random UUID with dashes removed, so 32 hex characters.
                    message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                    message.setTimeSend(TimeUtil.now());
                    // 类型 2 图片，6 视频，9 文件；状态 3 发送失败
                    if (friend.getReplyStatus() == 0) {
                        if (message.getType() == 2 ||
                                message.getType() == 6 ||
                                message.getType() == 9) {
                            message.setMessageState(3);
                        }
                    }
                    // 互为朋友才能发语音
                    if (friend.getStatus() != 2 && friend.getStatus() != 8) {
                        if (message.getType() == 3) {
                            message.setMessageState(3);
                        }
                    }

                    // The message is stored locally before the non-friend checks below, so an
                    // attempt that is refused still stays in the chat history, with state 3 if set
                    // above.
                    ChatMessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), friend.getUserId(), message);

                    // For a contact whose status is neither 2 nor 8: with reply status 0, image,
                    // video or file messages get a tip and return to the main screen without being
                    // sent, and other types get msgType 11. Reply status 1 also gets msgType 11.
                    if (friend.getStatus() != 2 && friend.getStatus() != 8) {
                        if (friend.getReplyStatus() == 0) {
                            if (message.getType() == 2 || message.getType() == 6 || message.getType() == 9) {
                                String tip = "";
                                switch (message.getType()) {
                                    case 2:
                                        tip = "图片发送失败，对方回复后才能使用图片功能";
                                        break;
                                    case 6:
                                        tip = "视频发送失败，对方回复后才能使用视频功能";
                                        break;
                                    case 9:
                                        tip = "文件发送失败，对方回复后才能使用文件功能";
                                        break;
                                }

                                FriendDao.getInstance().addTipMessage(coreManager.getSelf().getUserId(), message.getToUserId(), tip);
                                ShareSessionHelper.reset(ShareNewFriend.this);
                                ShareNewFriend.this.startActivity(new Intent(ShareNewFriend.this, MainActivity.class));
                                finish();
                                return;
                            } else {
                                message.setMsgType(11);
                            }
                        } else if (friend.getReplyStatus() == 1) {
                            message.setMsgType(11);
                        }


                    }
                    // A voice message (type 3) to a contact whose status is neither 2 nor 8 is
                    // never sent. A tip is added and the flow leaves like the media case.
                    if (friend.getStatus() != 2 && friend.getStatus() != 8) {
                        if (message.getType() == 3) {
                            // 加一条系统提示消息
                            FriendDao.getInstance().addTipMessage(coreManager.getSelf().getUserId(), message.getToUserId(), "互为好友才能发送语音");
                            ShareSessionHelper.reset(ShareNewFriend.this);
                            ShareNewFriend.this.startActivity(new Intent(ShareNewFriend.this, MainActivity.class));
                            finish();
                            return;
                        }

                    }
                    // Only types 1, 2, 6 and 9 are sent. Any other type is reported and the
                    // activity stays open.
                    switch (message.getType()) {
                        case 1:
                            coreManager.saveMessage(friend.getUserId(), message);
                            finishAfterSend();
                            break;
                        case 2:
                        case 6:
                        case 9:
                            // Media already uploaded skips straight to saving and sending.
                            if (message.isUpload()) {
                                coreManager.saveMessage(friend.getUserId(), message);
                                finishAfterSend();
                            } else {
                                MessageUploader.upload(coreManager.getConfig().accessToken, coreManager.getSelf().getUserId(),
                                        friend.getUserId(), message, new MessageUploader.UploadCallback() {
                                            @Override
                                            public void onSuccess(String url, ChatMessage message) {
                                                // This saves the activity's message field, not the
                                                // callback parameter that shadows it.
                                                coreManager.saveMessage(friend.getUserId(), ShareNewFriend.this.message);
                                                finishAfterSend();
                                            }

                                            @Override
                                            public void onFailure(String url, ChatMessage message) {
                                                // After an upload failure the activity stays open,
                                                // and the dialog is already gone, so the user can
                                                // pick a friend again.
                                                ToastUtil.show(ShareNewFriend.this, getString(R.string.upload_failed));
                                            }
                                        });
                            }
                            break;
                        default:
                            Logger.reportUnknown();
                    }
                    break;
            }
        }
    }

    private void finishAfterSend() {
        // The update broadcast goes out before this screen leaves for the main screen.
        BroadcastHelper.sendUpdate(mContext);
        ToastUtil.show(this, "发送成功");
        ShareSessionHelper.reset(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a missing action before equals is called on it.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            // 直接把当前的Activity给finish了
            if (intent.getAction().equals("com.evrinia.yueliao.action.finish_activity")) {
                finish();
            }
        }
    };
}

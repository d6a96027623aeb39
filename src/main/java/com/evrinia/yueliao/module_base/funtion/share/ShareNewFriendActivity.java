/*
 * Lets the user choose a friend to receive a message prepared from a share, then saves and sends
 * it. onCreate registers a finish receiver and lets ShareUtil fill a blank ChatMessage. It then
 * builds the title bar and a letter-sectioned friend list, loaded from the local database off the
 * UI thread. Tapping a friend opens a confirm dialog, and confirming runs a send-ability check.
 * After that, share completes the message and either sends it directly or uploads its media first.
 * The message field is state built up across these steps, and toastAndFinish ends the flow by
 * opening the main screen.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadVideoHelper;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.InstantMessageDialog;
import com.evrinia.yueliao.module_base.funtion.message.ChatMessageHelper;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Picks the friend that content shared from another app is forwarded to.
 */
public class ShareNewFriendActivity extends BaseActivity {
    private TextView letterDialog;
    private RecyclerView friendListView;
    private SmartRefreshLayout refreshLayout;
    private SideBar sideBar;
    /**
     * The adapter, the click handler and the side bar all index into friendItems, so the list must
     * only be changed in place, never reassigned.
     */
    private BaseQuickAdapter<BaseSortModel<Friend>, BaseViewHolder> friendAdapter;
    private List<BaseSortModel<Friend>> friendItems;
    private String userId;

    /**
     * Kept as a field so ConfirmSendListener can dismiss the dialog that was shown for it.
     */
    private InstantMessageDialog confirmDialog;

    /**
     * One message per activity, filled by ShareUtil in onCreate and completed in share with the
     * chosen friend's details.
     */
    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        // Registered before the early return below, so onDestroy always has a matching
        // registration to undo.
        registerReceiver(finishReceiver, new IntentFilter("com.evrinia.yueliao.module_base.action.finish_activity"));
        friendItems = new ArrayList<>();
        // userId is read once here and is later used as the sender id and upload owner in share.
        userId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        message = new ChatMessage();
        // When the check returns true, onCreate stops here: the title bar, list and friend load
        // are never set up, so nothing below may assume they exist in that case.
        if (ShareUtil.shareInit(this, message)) {
            return;
        }
        initTitleBar();
        initListView();
        loadFriends();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("选择好友");
    }

    private void initListView() {
        friendListView = findViewById(R.id.pull_refresh_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        friendListView.setLayoutManager(manager);

        // The adapter holds friendItems itself, so later loads change this list in place.
        friendAdapter = new BaseQuickAdapter<BaseSortModel<Friend>, BaseViewHolder>(R.layout.row_sort_friend, friendItems) {
            @Override
            protected void convert(BaseViewHolder helper, BaseSortModel<Friend> item) {
                int position = helper.getAdapterPosition();
                TextView categoryTitle = helper.getView(R.id.catagory_title);
                ImageView avatar = helper.getView(R.id.avatar_img);
                TextView nickName = helper.getView(R.id.nick_name_tv);
                // A row shows its letter header only when it is the first position of its section;
                // if section B starts at position 2, row 2 shows "B" and row 3 hides its header.
                int section = ListUtil.getSectionForPosition(friendItems, position);
                if (position == ListUtil.getPositionForSection(friendItems, section)) {
                    categoryTitle.setVisibility(View.VISIBLE);
                    categoryTitle.setText(item.getFirstLetter());
                } else {
                    categoryTitle.setVisibility(View.GONE);
                }
                Friend friend = item.getBean();
                AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar, false);
                nickName.setText(friend.getShowName());
            }
        };
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position maps straight into friendItems, the same list the adapter
                // displays.
                Friend friend = friendItems.get(position).getBean();
                showConfirmDialog(view, friend);
            }
        });
        ((SimpleItemAnimator) friendListView.getItemAnimator()).setSupportsChangeAnimations(false);
        friendListView.setAdapter(friendAdapter);

        refreshLayout = findViewById(R.id.refresh_friend_layout);
        // Only pull-to-refresh is used; all friends come in one query, so there is nothing to
        // page.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFriends();
            }
        });

        letterDialog = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(letterDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no entry starts with that letter, so the list is left where it is.
                int position = ListUtil.getPositionForSection(friendItems, s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    /**
     * A new dialog is built for each tap, and confirmDialog is pointed at the newest one.
     */
    private void showConfirmDialog(View view, Friend friend) {
        confirmDialog = new InstantMessageDialog(this, new ConfirmSendListener(friend), friend, false);
        confirmDialog.show();
    }

    private void loadFriends() {
        // Used both for the first load and for each pull-to-refresh.
        AsyncUtils.doAsync(this, e -> {
            ReportUtil.post("加载数据失败，", e);
            AsyncUtils.runOnUiThread(ShareNewFriendActivity.this, ctx -> {
                refreshLayout.finishRefresh();
                ToastUtil.showToast(ctx, R.string.data_exception);
            });
        }, ctx -> {
            // start is taken before the database read, so the delay below counts both the query
            // and the sort.
            long start = System.currentTimeMillis();
            // 从本地数据库中读取好友数据
            List<Friend> friends = BaseHttpManager.getDBDao(FriendDao.class).getAllFriends();
            // 排序
            Map<String, Integer> existMap = new HashMap<>();
            // existMap starts empty and goes to SortHelper with the friends; the same map is later
            // given to the side bar together with the sorted list.
            List<BaseSortModel<Friend>> sortedList = SortHelper.toSortedModelList(friends, existMap, Friend::getShowName);

            // 延时更新界面，凑满 200 毫秒
            long consume = System.currentTimeMillis() - start; // 执行这一次耗时
            // The UI update waits until at least 200 ms have passed since the query started. For
            // example, a 50 ms query waits 150 ms, and a 350 ms query gives -150, which is clamped
            // to 0.
            long delay = 200L - consume;
            if (delay < 0) {
                delay = 0;
            }
            // The sorted list and map are handed over through ctx.postDelayed after the computed
            // delay; no view is touched on this background path.
            ctx.postDelayed(activity -> onFriendsLoaded(existMap, sortedList), delay);
        });
    }

    private void onFriendsLoaded(Map<String, Integer> existMap, List<BaseSortModel<Friend>> sortedList) {
        // The side bar learns which letters exist before the list changes, and then jumps to the
        // first entry's letter when there is one.
        sideBar.setExistMap(existMap);
        if (!ListUtil.isListEmpty(sortedList)) {
            sideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
        }
        // 重设好友数据
        friendItems.clear();
        // clear followed by addAll keeps the list object the adapter holds, so
        // notifyDataSetChanged sees the new rows.
        friendItems.addAll(sortedList);
        friendAdapter.notifyDataSetChanged();
        // This stops the pull-to-refresh indicator once new data is in the adapter.
        refreshLayout.finishRefresh();
    }

    class ConfirmSendListener implements View.OnClickListener {
        /**
         * Each dialog gets its own listener bound to the friend tapped for it.
         */
        private Friend friend;

        public ConfirmSendListener(Friend friend) {
            this.friend = friend;
        }

        @Override
        public void onClick(View view) {
            // The dialog closes whichever button was pressed, including cancel.
            confirmDialog.dismiss();
            if (view.getId() == R.id.btn_send) {
                // The 0 and the friend's id go to the send check as given; share runs only from
                // its callback.
                NearChatHelper.checkSendMessageAble(ModuleBase.getContext(), 0, friend.getUserId(),
                        new NearChatHelper.OnSendAbleListenr() {
                            @Override
                            public void onSendAble(boolean ok) {
                                // Nothing is shared unless the send check reports ok.
                                if (ok) {
                                    share(friend);
                                }
                            }
                        });
            }
        }
    }

    private void share(Friend friend) {
        // Sender, receiver, time and packet id are set after ShareUtil has filled the content, so
        // any value it put in these fields is replaced.
        message.setFromUserId(userId);
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(friend.getUserId());
        // Rooms always get 0 here. Single chats take the friend's read-destroy setting.
        message.setIsReadDel(friend.getRoomFlag() == 1 ? 0 : friend.getIsReadDestroy());
        // This is a random UUID with dashes removed, so 32 hex characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setMySend(true);
        // A message the friend may not receive yet is stored with a tip and never sent.
        if (!ChatMessageHelper.checkMessageInstantable(friend.getUserId(), message)) {
            toastAndFinish();
            return;
        }
        // The message type is changed to 11 unless the friend's reply status is 2.
        if (friend.getReplyStatus() != 2) {
            message.setMsgType(11);
        }
        // Only types 1, 2, 6 and 9 are sent. Any other type is reported and the activity stays
        // open.
        switch (message.getType()) {
            case 1:
                sendChatMessage(friend, message);
                // Saving, the send event and the UI broadcast all happen before the success toast
                // and the finish.
                toastAndFinish();
                break;
            case 2:
            case 9:
                // Media already uploaded skips straight to sending.
                if (!message.isUpload()) {
                    // The upload uses the current access token and names both sender and friend;
                    // only onSuccess sends, using the message the uploader returns.
                    UploadEngine.uploadImFile(CoreManager.getSelfStatus(mContext).accessToken, userId,
                            friend.getUserId(), message, new UploadEngine.ImFileUploadResponse() {
                                @Override
                                public void onSuccess(String url, ChatMessage chatMessage) {
                                    sendChatMessage(friend, chatMessage);
                                }

                                @Override
                                public void onFailure(String url, ChatMessage chatMessage) {
                                    // A failed upload only shows a toast; the message is neither
                                    // saved nor sent.
                                    ToastUtil.showToast(ShareNewFriendActivity.this, getString(R.string.upload_failed));
                                }
                            });
                } else {
                    sendChatMessage(friend, message);
                }
                // toastAndFinish runs as soon as the upload starts, without waiting for either
                // callback, so the success toast appears before the upload ends.
                toastAndFinish();
                break;
            case 6:
                // Video is uploaded every time, with no isUpload check, and the returned message
                // is sent on success.
                UploadVideoHelper.getInstance().uploadVideo(message, CoreManager.getUserID(mContext),
                        new UploadEngine.ImFileUploadResponse() {
                            @Override
                            public void onSuccess(String url, ChatMessage chatMessage) {
                                sendChatMessage(friend, chatMessage);
                            }

                            @Override
                            public void onFailure(String url, ChatMessage chatMessage) {
                                ToastUtil.showToast(ShareNewFriendActivity.this, getString(R.string.upload_failed));
                            }
                        });
                toastAndFinish();
                break;
            default:
                ReportUtil.unreachable();
        }
    }

    /**
     * The message is saved locally before the send event and the UI broadcast.
     */
    private void sendChatMessage(Friend friend, ChatMessage chatMessage) {
        // Saving first means the message is already in the local chat store when the send event
        // and the UI broadcast reach their listeners.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage);
        EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(chatMessage));
        AppBroadcast.broadcastMsgUiUpdate(mContext);
    }

    private void toastAndFinish() {
        ToastUtil.showToast(this, getString(R.string.send_success));
        // The finish broadcast goes out, the main screen is opened through its router path, and
        // this activity then finishes itself as well.
        AppBroadcast.broadcastFinishActivity(this);
        ARouter.getInstance().build("/main/MainActivity").navigation();
        finish();
    }

    /**
     * Created together with the activity object, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a missing action before equals is called on it.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            // 直接把当前的Activity给finish了
            if (intent.getAction().equals("com.evrinia.yueliao.module_base.action.finish_activity")) {
                finish();
            }
        }
    };
}

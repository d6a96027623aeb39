/*
 * Lets the user pick one of their groups as the target of an instant share, then sends the shared
 * message there. onCreate hands a fresh ChatMessage to ShareGuard.checkShare and stops if that
 * returns true. Otherwise it builds the list and starts loadGroups, which reads rooms in a
 * TaskRunner task, sorts them by first letter and posts updateList to refill the shared groups
 * list. Tapping a row opens a confirm dialog. Confirming runs InstantSendHelper, after which
 * sendToGroup fills in the message and saves, sends or uploads it by type before opening
 * MainActivity.
 */
package com.sk.weichat.instantandshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.handlerlib.WeakHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.sk.weichat.ErrorLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.GroupListAdapter;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.upload.MessageSender;
import com.sk.weichat.sortlist.GroupSorter;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortedItem;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.ui.message.upload.UploadManager;
import com.sk.weichat.ui.systemshare.ShareGuard;
import com.sk.weichat.ui.systemshare.ShareNavigator;
import com.sk.weichat.util.ListUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.TaskRunner;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.xmpp2.message.GroupMessageSender;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 秒转时选择一个群发送
 */
public class ShareNewGroupActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyTipsLayout;//空的

    private SideBar sideBar;// 侧滑条
    private TextView dialogText;// 弹出的字母提示
    /**
     * Only message 0 is handled: it fades out and hides the letter hint. showLetterHint cancels
     * any pending 0 before posting a new one, so the hint hides 100 ms after the last letter
     * shown.
     */
    private Handler handler;

    /**
     * Holds the index just above the first visible row from the previous scroll event. Comparing
     * it with the new value gives the scroll direction.
     */
    private int lastPosition;// 上次展示的首字母位置

    private String currentUserId;// 登录用户的id
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled in place,
     * never reassigned. Click positions from the adapter index straight into it.
     */
    private List<SortedItem<Group>> groups;
    private GroupListAdapter adapter;
    private InstantMessageConfirm confirmDialog;
    /**
     * Created in onCreate and reused by sendToGroup, which only adds sender, target and send
     * fields. It branches on the type the object already holds.
     */
    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);

        groups = new ArrayList<>();
        currentUserId = LoginUserHelper.getUser(MyApplication.getInstance()).getUserId();
        message = new ChatMessage();
        // When checkShare returns true, onCreate returns before the title bar, views or load are
        // set up. Only groups, currentUserId and message are initialised then.
        if (ShareGuard.checkShare(this, message)) {
            return;
        }
        initTitleBar();
        initViews();
        loadGroups();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        tvTitle.setText("选择群聊");
    }

    /**
     * 绑定视图 和生成适配器
     **/
    private void initViews() {
        handler = new WeakHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        AlphaAnimation aaDown = new AlphaAnimation(1, 0); // 动画淡出
                        aaDown.setDuration(1000);
                        aaDown.setFillAfter(true);
                        dialogText.startAnimation(aaDown);
                        dialogText.setVisibility(View.GONE);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        emptyTipsLayout = findViewById(R.id.linear_empty_tips);
        recyclerView = findViewById(R.id.pull_refresh_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
        refreshLayout = findViewById(R.id.refresh_friend_layout);
        refreshLayout.h(1);
        refreshLayout.g(false);
        refreshLayout.b(false);
        // The listener registered here calls loadGroups again, which rebuilds the whole list from
        // the database.
        refreshLayout.a(new d() {
            @Override
            public void b(@NonNull j layout) {
                loadGroups();
            }
        });
        dialogText = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(dialogText);
        // 右侧首字母滚动设置
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // indexOfLetter gives -1 when no group starts with the touched letter. In that
                // case the list neither scrolls nor shows the hint.
                int position = ListUtils.indexOfLetter(groups, s.charAt(0));
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    showLetterHint(s);
                }
            }
        });
        recyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount(); // 当前能看见的item的个数
                int totalItemCount = layoutManager.getItemCount(); // 总共的item的个数
                // 第一个可见的item（从0开始）
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Despite its name, lastVisibleItem is the first visible position. The block runs
                // only past the second row and while rows remain below the visible ones. For
                // example, with 4 rows visible out of 20, it runs for first positions 2 to 15.
                if (lastVisibleItem > 1 && visibleItemCount + lastVisibleItem < totalItemCount) {

                    // The row just above the first visible one decides which letter the side bar
                    // highlights. For first position 5 that is row 4.
                    int nextPosition = lastVisibleItem - 1;
                    String letter = ListUtils.getLetterAt(groups, nextPosition);
                    sideBar.highlightLetter(letter);

                    String topLastLetter = ListUtils.getLetterAt(groups, lastVisibleItem - 2);
                    String topFirstLetter = ListUtils.getLetterAt(groups, lastVisibleItem);
                    // Scrolling down (lastPosition 3, next 4): the hint shows when row 4 starts a
                    // different letter than row 3. Scrolling up, it shows when row 4 differs from
                    // row 5. No hint appears if the position did not change.
                    if (lastPosition < nextPosition) {
                        if (!letter.equals(topLastLetter)) {
                            showLetterHint(letter);
                        }
                    } else if (lastPosition > nextPosition) {
                        if (!letter.equals(topFirstLetter)) {
                            showLetterHint(letter);
                        }
                    }
                }
                // This is updated on every scroll event, including those where the block above was
                // skipped, so the next direction check compares against the latest position.
                lastPosition = lastVisibleItem - 1;
            }
        });
    }

    /**
     * 初始化适配器
     **/
    private void initAdapter() {
        adapter = new GroupListAdapter(groups, false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                // pos indexes groups directly. That holds because the adapter and the activity
                // share one list.
                Group group = groups.get(pos).getData();

                showConfirmDialog(view, group);
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Stable ids together with disabled change animations keep rows from flashing when
        // notifyDataSetChanged rebinds the whole list.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示字母提示
     **/
    private void showLetterHint(String letter) {
        dialogText.setText(letter);
        dialogText.setVisibility(View.VISIBLE);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    private void showConfirmDialog(View itemView, Group group) {
        // A new dialog is built for every tap and stored in confirmDialog, because
        // SendConfirmListener dismisses it through that field.
        confirmDialog = new InstantMessageConfirm(ShareNewGroupActivity.this,
                new SendConfirmListener(group), group, true, true);
        confirmDialog.show();
    }


    class SendConfirmListener implements View.OnClickListener {
        private Group group;

        public SendConfirmListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed on any button, so cancel simply closes it.
            confirmDialog.dismiss();
            int i = v.getId();
            // Only the send button continues. Any other id, cancel included, just leaves the
            // dialog dismissed.
            if (i != R.id.btn_cancle && i == R.id.btn_send) {
                // 点击发送
                InstantSendHelper.send(MyApplication.getInstance(), 1, group.getjId(),
                        new InstantSendHelper.SendCallback() {

                            @Override
                            public void onResult(boolean result) {
                                // sendToGroup runs whatever result the callback reports.
                                sendToGroup(group);
                            }
                        });
            }
        }
    }

    /**
     * 获取sdk群组
     **/
    private void loadGroups() {
        // Data is loaded through loadData inside the TaskRunner. Any throwable is routed to
        // onLoadError.
        TaskRunner.execute(
                ShareNewGroupActivity.this,
                this::onLoadError,
                callback -> loadData(callback)
        );
    }

    private void onLoadError(final Throwable throwable) throws Exception {
        ErrorLogger.log("加载数据失败，", throwable);
        // The error toast runs as a second TaskRunner task, which receives the activity as its
        // context.
        TaskRunner.execute(ShareNewGroupActivity.this, context -> {
            showDataError(context);
        });
    }

    private static void showDataError(ShareNewGroupActivity context) throws Exception {
        ToastUtils.show(context, R.string.data_exception);
    }

    private void loadData(TaskRunner.Callback callback) throws Exception {
        /**加载群组数据**/
        long startTime = System.currentTimeMillis();
        // Rooms are read from the database, then passed through filtrationGroup with the logged-in
        // user's id before sorting.
        List<Group> roomList = YuewanSDK.getDBDao(GroupDao.class).getAllRooms();
        //过滤生成新的 roomList
        roomList = RoomMemberDao.getInstance().filtrationGroup(roomList, LoginUserHelper.getUser(MyApplication.getInstance()).getUserId());

        // 已有分组集合（按首字母）
        final Map<String, Integer> existMap = new HashMap<>();
        // sort fills existMap with the letter groups it creates and keys each room by its name.
        // The map later tells the side bar which letters exist.
        final List<SortedItem<Group>> sorted = GroupSorter.sort(roomList, existMap, Group::getRoomName);

        // With no rooms, updateList is posted at once so the list and side bar are emptied.
        if (sorted.size() == 0) {
            callback.postDelayed((TaskRunner.UiTask<ShareNewGroupActivity>) activity -> updateList(existMap, sorted, activity), 0);
        } else {

            // The result is shown no sooner than 200 ms after loading began. A 50 ms load waits
            // 150 ms more. A 250 ms load gives -50, which is clamped to 0 below.
            long time = 200 - (System.currentTimeMillis() - startTime);
            // 至少在开始加载200毫秒后才显示
            if (time < 0) {
                time = 0;
            }
            callback.postDelayed((TaskRunner.UiTask<ShareNewGroupActivity>) activity -> updateList(existMap, sorted, activity), time);
        }

    }

    private void updateList(final Map<String, Integer> existMap, final List<SortedItem<Group>> sorted,
                            ShareNewGroupActivity activity) throws Exception {
        /**数据操作完毕，绑定数据，更新UI**/
        emptyTipsLayout.setVisibility(ListUtils.isEmpty(sorted) ? View.VISIBLE : View.GONE);
        // 设置已有分组集合
        sideBar.setExistMap(existMap);
        // The side bar starts on the first group's letter. An empty list leaves the highlight
        // unchanged.
        if (!ListUtils.isEmpty(sorted)) {
            String firstLetter = sorted.get(0).getLetter();
            sideBar.highlightLetter(firstLetter);
        }
        // The list is refilled in place so the adapter, which holds the same instance, sees the
        // new rows.
        groups.clear();
        groups.addAll(sorted);
        adapter.notifyDataSetChanged();

        refreshLayout.c();
    }

    /**
     * 发群消息
     *
     * @param group group
     */
    private void sendToGroup(Group group) {
        message.setFromUserId(currentUserId);
        message.setFromUserName(LoginUserHelper.getUser(MyApplication.getInstance()).getNickName());
        message.setToUserId(group.getjId());
        // The packet id is a random UUID with its dashes removed, leaving 32 hex characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.getCurrentTime());
        message.setDeleteTime(-1);
        message.setReSendCount(5);
        message.setGroup(true);
        message.setMySend(true);
        message.setSendRead(false);
        // Type 1, and types 2 and 9 that are already uploaded, are saved and sent at once. Types
        // 2, 9 and 6 that still need a transfer start it and leave the screen without waiting for
        // the callback. Any other type is reported and the screen stays open.
        switch (message.getType()) {
            case 1:
                saveAndBroadcast(group, message);
                finishSend();
                break;
            case 2:
            case 9:
                if (message.isUpload()) {
                    saveAndBroadcast(group, message);
                    finishSend();
                } else {
                    // The message is handed over with the login account's access token and the
                    // group id. On success the returned chatMessage, not the local one, is stored
                    // and sent.
                    MessageSender.send(LoginUserHelper.getAccount(context).accessToken, LoginUserHelper.getUser(MyApplication.getInstance()).getUserId(), group.getjId(),
                            message, new MessageSender.SendCallback() {
                                @Override
                                public void onSuccess(String accessToken, ChatMessage chatMessage) {
                                    saveAndBroadcast(group, chatMessage);
                                }

                                @Override
                                public void onFailure(String accessToken, ChatMessage chatMessage) {
                                    ToastUtils.show(ShareNewGroupActivity.this, getString(R.string.upload_failed));
                                }
                            });
                    // This runs right after the transfer is started, so the success toast and
                    // navigation come before the upload result. A failure toast may then appear
                    // over the next screen.
                    finishSend();
                }
                break;
            case 6:
                // The upload uses the login info and, on success, stores and sends the message the
                // callback returns.
                UploadManager.getInstance().upload(message, LoginUserHelper.getLoginInfo(context),
                        new MessageSender.SendCallback() {
                            @Override
                            public void onSuccess(String accessToken, ChatMessage chatMessage) {
                                saveAndBroadcast(group, chatMessage);
                            }

                            @Override
                            public void onFailure(String accessToken, ChatMessage chatMessage) {
                                LogUtils.log("ShareNewGroup", "上传失败");
                                ToastUtils.show(ShareNewGroupActivity.this, getString(R.string.upload_failed));
                            }
                        });
                finishSend();
                break;
            default:
                // Unsupported types only reach this report. finishSend is not called, so the user
                // stays on the picker.
                ErrorLogger.reportUnsupported();
                break;
        }
    }

    /**
     * The message is saved under the group id before it is sent, and the broadcast comes last so
     * listeners see the saved record.
     */
    private void saveAndBroadcast(Group group, ChatMessage message) {
        // 保存消息
        ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), message);
        // 发送消息
        GroupMessageSender.getInstance().send(message);
        // 广播消息
        BroadcastHelper.sendMessageBroadcast(context);
    }

    /**
     * Each successful branch ends here: toast, let ShareNavigator close the share flow, open
     * MainActivity, then finish this picker.
     */
    private void finishSend() {
        ToastUtils.show(this, getString(R.string.send_success));
        ShareNavigator.finishShare(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

/*
 * Lists the signed-in user's group chats under letter headings and sends a forwarded chat message
 * or a shared dynamic to the group the user confirms. onCreate reads the launch extras and builds
 * the views, then loadGroups hands queryGroups to TaskRunner. The query result is posted back and
 * written into the shared groups list, which the adapter, the side bar lookup and the scroll
 * listener all read by position. A tapped group opens an InstantMessageConfirm dialog whose send
 * button runs InstantSendHelper.prepare. After that the screen either returns the group to its
 * caller in multi-select mode, or builds, saves and sends the message itself and finishes.
 */
package com.sk.weichat.instantandshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.handlerlib.WeakHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.d;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.GroupListAdapter;
import com.sk.weichat.adapter.ChatMessageEvent;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.ErrorLogger;
import com.sk.weichat.sortlist.PinyinGrouper;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortedItem;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.message.ForwardSuccessEvent;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.util.ListUtils;
import com.sk.weichat.util.TaskRunner;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.xmpp2.message.GroupMessageSender;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectNewGroupInstantActivity extends BaseActivity {
    private SideBar sideBar;
    private RecyclerView recyclerView;
    private LinearLayout emptyTips;
    private SmartRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * Read from IS_MORE_SELECTED_INSTANT; when true, a confirmed group is returned through
     * finishWithResult instead of the message being sent from this screen.
     */
    private boolean isMoreSelected;
    private boolean isSingleOrMerge;
    private boolean isWeb;
    private String messageId;
    private String currentUserId;
    private String msgFromUserId;
    /**
     * jId of the last tapped group, set in the item click handler and read later by
     * finishWithResult and sendAndExit.
     */
    private String toUserId;
    /**
     * Optional text from the launch intent; when it is non-null, sendMessage sends a copy of the
     * built message carrying this text as its content.
     */
    private String voiceToText;
    private InstantMessageConfirm confirmDialog;
    /**
     * Created once in onCreate and handed to the adapter by reference, so updateList changes it in
     * place rather than assigning a new list.
     */
    private List<SortedItem<Group>> groups;
    private GroupListAdapter adapter;
    /**
     * Index of the item just above the first visible row at the previous scroll callback, used to
     * tell the scroll direction.
     */
    private int lastPosition;
    private TextView dialogText;

    private boolean isDynamicShare = false;
    private DynamicBean dynamicBean;
    private ChatMessage sentMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);

        initHandler();
        getIntentValue();

        // Must exist before initView, because initAdapter passes this same list object to
        // GroupListAdapter.
        groups = new ArrayList<>();
        currentUserId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();

        initTitleBar();
        initView();
        loadGroups();
    }


    private void getIntentValue() {
        isMoreSelected = getIntent().getBooleanExtra("IS_MORE_SELECTED_INSTANT", false);
        isSingleOrMerge = getIntent().getBooleanExtra("IS_SINGLE_OR_MERGE", false);
        messageId = getIntent().getStringExtra("messageId");

        msgFromUserId = getIntent().getStringExtra("MsgFromUserId");
        isWeb = getIntent().getBooleanExtra("isWeb", false);

        isDynamicShare = getIntent().getBooleanExtra("dynamicShare", false);
        if (isDynamicShare) {
            dynamicBean = getIntent().getParcelableExtra("dynamicData");
        }
        voiceToText = getIntent().getStringExtra("voiceToText");
    }

    private void initHandler() {
        handler = new WeakHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // What 0 is posted only by showLetter; it fades the letter overlay from full to
                // zero opacity over one second, keeps the faded state, and sets the view to GONE
                // (8).
                if (msg.what == 0) {
                    AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                    localAlphaAnimation.setDuration(1000L);
                    localAlphaAnimation.setFillAfter(true);
                    dialogText.startAnimation(localAlphaAnimation);
                    dialogText.setVisibility(8);
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("选择群聊");
    }

    private void initView() {
        recyclerView = findViewById(R.id.pull_refresh_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();

        refreshLayout = findViewById(R.id.refresh_friend_layout);
        refreshLayout.h(1.0F);
        refreshLayout.g(false);
        refreshLayout.b(false);
        refreshLayout.a(new d() {
            @Override
            public void b(@NonNull RefreshLayout refreshLayout) {
                loadGroups();
            }
        });
        emptyTips = findViewById(R.id.linear_empty_tips);

        dialogText = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // ListUtils.positionOfLetter returns -1 when no group falls under the touched
                // letter; in that case the list does not scroll and no overlay is shown.
                int position = ListUtils.positionOfLetter(groups, letter.charAt(0));
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);

                    showLetter(letter);
                }
            }
        });
        // 在recyclerView每次滑动的时候对其进行监听
        recyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The letter is tracked only when the first visible index is above 1 and visible
                // plus first is below total, and the item just above the first visible row gives
                // the current letter. Example: first visible 5 makes index 4 current, with 3 as
                // previous and 5 as next; scrolling up from lastPosition 3, the overlay shows only
                // when the letters at 4 and 3 differ.
                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem > 1 && visibleCount + firstVisibleItem < totalCount) {
                    int currentPostion = firstVisibleItem - 1;
                    String currentName = ListUtils.letterAt(groups, currentPostion);
                    sideBar.setSelectedLetter(currentName);
                    String lastName = ListUtils.letterAt(groups, firstVisibleItem - 2);
                    String nextName = ListUtils.letterAt(groups, firstVisibleItem);
                    if (lastPosition < currentPostion) {// 上滑
                        if (!currentName.equals(lastName)) {
                            showLetter(currentName);
                        }
                    } else if (lastPosition > currentPostion) {// 下滑
                        if (!currentName.equals(nextName)) {
                            showLetter(currentName);
                        }
                    }
                }
                // Updated on every callback, including ones that fail the guard, so the next
                // comparison always uses the latest position.
                lastPosition = firstVisibleItem - 1;
            }
        });
    }

    private void initAdapter() {
        adapter = new GroupListAdapter(groups, false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the shared groups list, which matches the adapter's rows
                // because both refer to the same list object.
                Group group = groups.get(position).getBean();
                toUserId = group.getjId();
                showConfirm(view, group);
            }
        });

        // 修复动画
        ao itemAnimator = (ao) recyclerView.getItemAnimator();
        itemAnimator.a(false);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private void showLetter(String currentName) {
        dialogText.setText(currentName);
        dialogText.setVisibility(View.VISIBLE);
        // Removing any pending hide before reposting it keeps the overlay visible during rapid
        // letter changes until 100 ms after the last one; only then does the one-second fade
        // start.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    private void showConfirm(View v, Group group) {
        confirmDialog = new InstantMessageConfirm(this, new ConfirmClickListener(group), group, true, true);
        confirmDialog.show();
    }

    private void loadGroups() {
        // onLoadError receives any throwable from queryGroups; on success, queryGroups itself
        // posts the UI update through its callback.
        TaskRunner.executeAsync(this, this::onLoadError, this::queryGroups);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        ErrorLogger.logError("加载数据失败，", throwable);
        // Logging happens where the error arrives, while the toast is posted through
        // TaskRunner.runOnUiThread using the static showDataError, which is handed the activity.
        TaskRunner.runOnUiThread(this, SelectNewGroupInstantActivity::showDataError);
    }

    private static void showDataError(SelectNewGroupInstantActivity activity) throws Exception {
        ToastUtils.showToast(activity, R.string.data_exception);
    }

    private void queryGroups(TaskRunner.ThreadCallback<SelectNewGroupInstantActivity> callback) throws Exception {
        long startTime = System.currentTimeMillis();
        // Rooms come from GroupDao and are narrowed by RoomMemberDao.filtrationGroup against the
        // current user id before grouping.
        List<Group> datas = YuewanSDK.getDBDao(GroupDao.class).getAllRooms();
        String currentUserId = LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId();
        datas = RoomMemberDao.getInstance().filtrationGroup(datas, currentUserId);

        Map<String, Boolean> exitMap = new HashMap<>();
        // PinyinGrouper sorts and groups the rooms by room name and fills exitMap, which
        // updateList later gives to the side bar.
        List<SortedItem<Group>> sorted = PinyinGrouper.groupByLetter(datas, exitMap, Group::getRoomName);
        // With no groups, updateList is still posted, so the list is emptied and the refresh ends.
        if (sorted.size() == 0) {
            callback.postToUi((TaskRunner.ThreadConsumer<SelectNewGroupInstantActivity>) target -> {
                emptyTips.setVisibility(View.VISIBLE);
                updateList(exitMap, sorted, target);
            }, 0);
        } else {
            long endTime = System.currentTimeMillis();
            // The non-empty update is held back until about 200 ms after the query began. A 50 ms
            // query gives a 150 ms delay, while a 300 ms query gives -100, which is clamped to 0
            // so the update posts at once.
            long left = (200 - (endTime - startTime));
            callback.postToUi((TaskRunner.ThreadConsumer<SelectNewGroupInstantActivity>) target -> {
                emptyTips.setVisibility(View.GONE);
                updateList(exitMap, sorted, target);
            }, left >= 0 ? left : 0);
        }
    }

    private void updateList(Map<String, Boolean> exitMap, List<SortedItem<Group>> sorted, SelectNewGroupInstantActivity target) throws Exception {
        sideBar.setExistMap(exitMap);
        if (!ListUtils.isEmpty(sorted)) {
            // Highlights the first section's letter in the side bar; skipped when the result is
            // empty.
            sideBar.setSelectedLetter(sorted.get(0).getFirstLetter());
        }
        // Empties the list in place and then refills it, so the adapter sees the new rows on
        // notifyDataSetChanged without being given a new list.
        groups.removeAll(groups);
        groups.addAll(sorted);
        adapter.notifyDataSetChanged();

        refreshLayout.c();
    }

    class ConfirmClickListener implements View.OnClickListener {
        private Group group;

        public ConfirmClickListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed for any clicked view; only btn_send goes on to send, while
            // btn_cancle or any other id just closes it.
            confirmDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_cancle: {
                    break;
                }
                case R.id.btn_send: {
                    sendToGroup(group);
                    break;
                }
            }
        }
    }

    private void sendToGroup(Group group) {
        // Once prepare reports back, multi-select mode hands the group to the caller; otherwise
        // the message is built and sent from this screen.
        InstantSendHelper.prepare(MyApplication.getInstance(), 1, group.getjId(), new InstantSendHelper.InstantShareCallback() {
            @Override
            public void onPrepared(boolean success) {
                if (isMoreSelected) {
                    finishWithResult(group);
                } else {
                    sendMessage(group);
                }
            }
        });
    }

    private void finishWithResult(Group group) {
        EventBus.getDefault().post(new ForwardSuccessEvent(group.getjId(), isSingleOrMerge, true));

        Intent data = new Intent();
        // TO_USERID_KEY carries toUserId, the jId stored by the latest item click, and the
        // ForwardSuccessEvent is posted before the result is set.
        data.putExtra("TO_USERID_KEY", toUserId);
        setResult(1012, data);

        finish();
    }

    private void sendMessage(Group group) {

        // The work is posted with zero delay on a WeakHandler bound to this activity rather than
        // run inline.
        new WeakHandler(this).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isDynamicShare) {
                    // isDynamicShare picks the source: the parcelled dynamicBean, or the chat
                    // message referenced by messageId.
                    sentMessage = ChatMessageBuilder.buildDynamicMessage(dynamicBean, group);
                } else {
                    sentMessage = ChatMessageBuilder.buildForwardMessage(messageId, group);
                }

                // The built message is stored under the group's jId before sending; when
                // voiceToText is set, the stored copy is the original, while the clone is what
                // goes out.
                ChatMessageDao.getInstance().saveNewSingleChatMessage(group.getjId(), sentMessage);

                if (SelectNewGroupInstantActivity.this.voiceToText == null) {
                    sendAndExit(sentMessage);
                } else {
                    try {
                        // The clone gets type 1 and the voice text as its content; if cloning
                        // throws, the trace is printed and nothing is sent, so the activity stays
                        // open.
                        ChatMessage clone = sentMessage.clone();
                        clone.setType(1);
                        clone.setContent(SelectNewGroupInstantActivity.this.voiceToText);
                        sendAndExit(clone);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);
    }

    private void sendAndExit(ChatMessage message) {
        // A ChatMessageEvent is posted only when the message is sent back into the chat it came
        // from, that is when msgFromUserId is non-empty and equals toUserId.
        if (!TextUtils.isEmpty(msgFromUserId) && msgFromUserId.equals(toUserId)) {
            ChatMessageEvent event = new ChatMessageEvent(message);
            EventBus.getDefault().post(event);
        }
        GroupMessageSender.getInstance().sendMessage(message);
        BroadcastHelper.broadcastMessageUpdate(mContext);
        // Each send from this screen ends with result 1012 and finishes, matching the result code
        // used by finishWithResult.
        setResult(1012, new Intent(this, InstantMessageActivity.class));
        finish();
    }

}

/*
 * Lists the signed-in user's group notices in a pull-to-refresh RecyclerView and lets the user
 * delete one, clear all, or open a detail screen. messages holds the raw notices and items holds
 * one adapter row per notice at the same index. Every removal or clear therefore changes both
 * lists together. loadMessages reads the database on a worker thread and rebuilds both lists on
 * the main thread; it runs on each onResume and on pull-to-refresh. Taps on a row or avatar are
 * routed by notice state to GroupManagerSetActivity, the invite, join or refusal screens, or a
 * profile or group page.
 */
package com.sk.weichat.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.sk.weichat.R;
import com.sk.weichat.adapter.GroupMessageAdapter;
import com.sk.weichat.adapter.GroupMessageItem;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.GroupMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.JoinGroupApplyActivity;
import com.sk.weichat.ui.groupchat.OpenGroupInfoActivity;
import com.sk.weichat.ui.groupchat.RefuseGroupApplyActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.multi.InviteVerifyActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.ui.nearby.UserListGatherActivity;
import com.sk.weichat.view.SelectionFrame;
import com.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知界面
 */
public class GroupMessageActivity extends BaseActivity {
    private String userId;
    /**
     * Notices in the order GroupMessageDao returned them; adapter positions index this list
     * directly.
     */
    private List<GroupMessage> messages;
    /**
     * Parallel to messages: items.get(i) wraps messages.get(i), so both must always be changed at
     * the same index.
     */
    private List<GroupMessageItem> items;
    private RecyclerView recyclerView;
    private GroupMessageAdapter adapter;
    /**
     * Built during activity construction on the main thread, so runnables posted to it update
     * views there.
     */
    private Handler uiHandler = new Handler();
    private LinearLayout emptyTips;
    private TextView emptyText;
    private ImageView clearButton;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pullrefresh_list);
        // Read once; it keys every GroupMessageDao and FriendDao call in this screen.
        userId = coreManager.getSelf().getUserId();
        messages = new ArrayList<>();
        items = new ArrayList<>();
        initTitleBar();
        initViews();
    }

    /**
     * ActionBar
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.message_group_notification));

        clearButton = (ImageView) findViewById(R.id.iv_title_right);
        clearButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_clear_big));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
    }

    /**
     * 显示清空群通知弹窗
     */
    private void showClearDialog() {
        // Confirming deletes all of this user's notices in the database, empties both lists and
        // switches to the empty state. It then sends BroadcastHelper's update broadcast. Cancel
        // does nothing.
        SelectionFrame mSF = new SelectionFrame(this);
        mSF.setContent(getString(R.string.dialog_title), getString(R.string.msg_clear_group), new SelectionFrame.OnSelectionActionListener() {
            @Override
            public void onConfirm() {
                GroupMessageDao.getInstance().deleteAllGroupMessages(userId);
                messages.clear();
                items.clear();
                // The adapter holds the same items list, so clearing it and then notifying is
                // enough to blank the view.
                adapter.notifyDataSetChanged();
                emptyTips.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);

                BroadcastHelper.sendUpdateBroadcast(getApplicationContext());
            }

            @Override
            public void onCancel() {

            }
        });
        mSF.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        emptyTips = (LinearLayout) findViewById(R.id.linear_empty_tips);
        emptyText = (TextView) findViewById(R.id.tv_search_friend);
        emptyText.setText("暂无群通知");
        // The empty-state text doubles as a link to UserListGatherActivity.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GroupMessageActivity.this, UserListGatherActivity.class));
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        adapter = new GroupMessageAdapter(this, items);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        ao animator = (ao) recyclerView.getItemAnimator();
        animator.a(false);

        // The listener receives the tapped child view and its adapter position, which is also the
        // index into messages.
        adapter.a(new BaseQuickAdapter.a_2() {

            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete_tv) {
                    // The database row goes first, then the same index in both lists. For example,
                    // deleting position 2 of 5 leaves 4 rows, and the range update covers 4 - 2 =
                    // 2 rows, so rows below redraw with their new positions.
                    GroupMessageDao.getInstance().deleteGroupMessage(userId, messages.get(position).getPacketId());
                    messages.remove(position);
                    items.remove(position);
                    if (messages.size() == 0) {
                        emptyTips.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    }
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, items.size() - position);
                    // 关闭菜单
                    ((SwipeMenuLayout) view.getParent()).f();
                    // Sent after every single delete as well as after a full clear.
                    BroadcastHelper.sendUpdateBroadcast(getApplicationContext());
                } else if (view.getId() == R.id.layout_group_message_item) {
                    // A tap on the row body opens the state-specific screen, while a tap on the
                    // avatar opens the sender or group page.
                    onItemClick(messages.get(position));
                } else if (view.getId() == R.id.avatar_img) {
                    openSenderPage(messages.get(position));
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_search_layout);
        refreshLayout.h(0.4f);
        refreshLayout.g(false);
        refreshLayout.b(false);
        // Pulling down runs the same reload as onResume.
        refreshLayout.a(new d() {
            @Override
            public void onRefresh(@NonNull j refreshLayout) {
                loadMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front, so notices handled or removed in a
        // detail screen show their new state.
        loadMessages();
    }

    /**
     * 加载群通知数据
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // This local list shadows the field items, which is why the field is written as
                // GroupMessageActivity.this.items below.
                final List<GroupMessage> items = GroupMessageDao.getInstance().getGroupMessages(userId);
                // 至少加载0.2s
                long delay = 200 - (System.currentTimeMillis() - time);
                if (delay < 0) {
                    delay = 0;
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are rebuilt from scratch on the main thread, keeping their
                        // indices aligned.
                        messages.clear();
                        GroupMessageActivity.this.items.clear();
                        if (items != null && items.size() > 0) {
                            messages.addAll(items);
                        }
                        if (messages == null || messages.size() <= 0) {
                            emptyTips.setVisibility(View.VISIBLE);
                            clearButton.setVisibility(View.GONE);
                        } else {
                            emptyTips.setVisibility(View.GONE);
                            clearButton.setVisibility(View.VISIBLE);
                        }
                        // The first GroupMessageItem argument is 4 when the notice has both a
                        // non-empty handler and a non-empty reason, and 3 otherwise.
                        for (int i = 0; i < items.size(); i++) {
                            if (!TextUtils.isEmpty(items.get(i).getHandler()) && !TextUtils.isEmpty(items.get(i).getReason())) {
                                GroupMessageActivity.this.items.add(new GroupMessageItem(4, items.get(i)));
                            } else {
                                GroupMessageActivity.this.items.add(new GroupMessageItem(3, items.get(i)));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.c();
                    }
                }, delay);
            }
        }).start();
    }

    /**
     * Avatar taps: group-related states open the group through openRoomOrFriend, and 14 opens the
     * target user's profile. States 16, 17 and 22 open the sender's profile by fromUserId, and any
     * other state does nothing.
     */
    private void openSenderPage(GroupMessage message) {
        switch (message.getState()) {
            case 10:
            case 11:
            case 15:
            case 18:
            case 19:
            case 20:
                openRoomOrFriend(message);
                break;
            case 12:
            case 13:
            case 21:
                openRoomOrFriend(message);
                break;
            case 14:
                Intent intent1 = new Intent(context, PersonalCenterActivity.class);
                intent1.putExtra("userId", message.getToUserId());
                context.startActivity(intent1);
                break;
            case 16:
            case 17:
            case 22:
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("userId", message.getFromUserId());
                context.startActivity(intent);
                break;
        }
    }

    private void openRoomOrFriend(GroupMessage message) {
        // Unlike GroupManagerSetActivity.openTargetPage, the friend entry is looked up under the
        // signed-in user's id. The packet id comes from the tapped notice.
        Friend friend = FriendDao.getInstance().getFriend(userId, message.getUserId());
        if (friend != null && friend.getGroupStatus() == 0) {
            Intent intent = new Intent(context, RoomInfoActivity.class);
            intent.putExtra("userId", message.getUserId());
            intent.putExtra("isGroupChat", true);
            context.startActivity(intent);
        } else {
            // 进入群聊详细界面
            Intent intent2 = new Intent(context, OpenGroupInfoActivity.class);
            intent2.putExtra("RoomId", message.getRoomId());
            intent2.putExtra("packetId", message.getPacketId());
            startActivity(intent2);
        }
    }

    private void onItemClick(GroupMessage message) {
        // States 10–15, 18 and 19 open GroupManagerSetActivity, 20 and 21 the refusal screen, 17
        // the join-request screen, and 16 and 22 the invite check. Any other state ignores the
        // tap.
        switch (message.getState()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
                openGroupManage(message);
                break;
            case 20:
            case 21:
                openRefuseApply(message);
                break;
            case 17:
                openJoinApply(message);
                break;
            case 16:
            case 22:
                openInviteVerify(message);
                break;
        }
    }

    //跳转设置管理员权限界面
    private void openGroupManage(GroupMessage message) {
        Intent intent = new Intent(context, GroupManagerSetActivity.class);
        // GroupManagerSetActivity reads this key in onCreate to reload the notice from the
        // database.
        intent.putExtra("VERIFY_MESSAGE_PACKET", message.getPacketId());
        context.startActivity(intent);
    }

    //入群/邀请邀请同意/拒绝页面
    private void openInviteVerify(GroupMessage message) {
        Intent intent = new Intent(context, InviteVerifyActivity.class);
        // The invite screen gets the group's userId, the packet id, the room id and the inviter's
        // id taken from fromUserId.
        intent.putExtra("VERIFY_MESSAGE_FRIEND_ID", message.getUserId());
        intent.putExtra("VERIFY_MESSAGE_PACKET", message.getPacketId());
        intent.putExtra("VERIFY_MESSAGE_ROOM_ID", message.getRoomId());
        intent.putExtra("VERIFY_MESSAGE_INVITE_ID", message.getFromUserId());
        context.startActivity(intent);
    }

    //加群同意/拒绝页面
    private void openJoinApply(GroupMessage message) {
        Intent intent = new Intent(context, JoinGroupApplyActivity.class);
        // The join screen receives only the packet id, under the key "msgId".
        intent.putExtra("msgId", message.getPacketId());
        context.startActivity(intent);
    }

    //群主/管理员拒绝页面
    private void openRefuseApply(GroupMessage message) {
        Intent intent = new Intent(context, RefuseGroupApplyActivity.class);
        // Like openJoinApply, this passes only the packet id as "msgId".
        intent.putExtra("msgId", message.getPacketId());
        context.startActivity(intent);
    }
}

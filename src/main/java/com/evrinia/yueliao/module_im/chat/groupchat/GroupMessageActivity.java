/*
 * Shows the signed-in user's group notifications from GroupMessageDao in a pull-to-refresh list.
 * Taps on a row delete it, open a screen chosen by the message state, or send an accept-invite
 * request. loadData queries the DAO on a worker thread and posts the result back through mHandler,
 * which rebuilds two parallel lists. mGroupMessageList holds the raw messages, and mItemList wraps
 * the same messages, in the same order, with a row-layout type for the adapter. Click handlers
 * index both lists by adapter position, so the two lists must stay aligned. The list reloads on
 * every onResume, on pull-to-refresh and whenever the registered broadcast action arrives.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.other.slidelistview.SwipeMenuLayout;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.adapter.GroupMessageAdapter;
import com.evrinia.yueliao.module_im.bean.MultipleGroupMessageItemBean;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for group notifications. mLoginUserId, set in onCreate, scopes every DAO read, single
 * removal and bulk removal to the current user.
 */
public class GroupMessageActivity extends BaseActivity {
    /**
     * Created while the activity is constructed, which happens on the main thread, so runnables
     * that loadData posts here touch the views and lists on that thread.
     */
    private Handler mHandler = new Handler();
    private RecyclerView mPullToRefreshListView;
    private LinearLayout linearEmpty;
    private TextView tvSearchFriend;
    private String mLoginUserId;
    /**
     * Raw messages in display order. It is kept aligned index for index with mItemList by the
     * clear dialog, the delete handler and loadData.
     */
    private List<GroupMessage> mGroupMessageList;
    private GroupMessageAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter's backing list. The same instance is handed to GroupMessageAdapter in initView
     * and is only mutated in place, never reassigned, so the adapter keeps seeing its contents.
     */
    private List<MultipleGroupMessageItemBean> mItemList;
    private ImageView iv_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mLoginUserId and both lists are set before initView runs, because initView passes
        // mItemList to the adapter and registers handlers that read mLoginUserId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pullrefresh_list);
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mGroupMessageList = new ArrayList<>();
        mItemList = new ArrayList<>();
        initActionBar();
        initView();
    }

    /**
     * Wires the title bar: the left icon closes the screen, and the right icon, shown as a clear
     * icon, asks before wiping all notifications.
     */
    private void initActionBar() {
        ((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.message_group_notification));
        iv_title_right = findViewById(R.id.iv_title_right);
        iv_title_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_clear_big));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearUnReadDialog();
            }
        });
    }

    /**
     * Cancel does nothing. Confirm deletes every group message of the user from the database and
     * then empties both in-memory lists so the adapter matches the database. It also shows the
     * empty tip, hides the clear icon because nothing remains, and sends the AppBroadcast message
     * UI update.
     */
    private void showClearUnReadDialog() {
        final SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(this);
        selectionFrameDialog.setSomething(getString(R.string.dialog_title), getString(R.string.msg_clear_group), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
            }

            @Override
            public void confirmClick() {
                GroupMessageDao.getInstance().removeAllGroupMsg(mLoginUserId);
                mGroupMessageList.clear();
                mItemList.clear();
                mAdapter.notifyDataSetChanged();
                linearEmpty.setVisibility(View.VISIBLE);
                iv_title_right.setVisibility(View.GONE);
                AppBroadcast.broadcastMsgUiUpdate(getApplicationContext());
            }
        });
        selectionFrameDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initView so the receiver is released together
        // with the activity.
        super.onDestroy();
        //注销聊天消息刷新广播
        if (mUpdateReceiver != null)
            unregisterReceiver(mUpdateReceiver);
    }

    private void initView() {
        linearEmpty = findViewById(R.id.linear_empty_tips);
        tvSearchFriend = findViewById(R.id.tv_search_friend);
        // The empty-state view shows a "no group notifications" label, but tapping it still routes
        // to the add-friend screen.
        tvSearchFriend.setText("暂无群通知");
        tvSearchFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
     ARouter.getInstance().build("/im/AddFriendActivity").navigation();
            }
        });

        mPullToRefreshListView = findViewById(R.id.pull_refresh_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullToRefreshListView.setLayoutManager(mLayoutManager);

        mAdapter = new GroupMessageAdapter(this, mItemList);
        // Stable ids plus disabled change animations on the next line make rebound rows redraw in
        // place instead of cross-fading after each notify.
        mAdapter.setHasStableIds(true);
        mPullToRefreshListView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mPullToRefreshListView.getItemAnimator()).setSupportsChangeAnimations(false);
        //item点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Swipe-menu delete removes the row from the database by packet id, then from both
                // lists at the same position so their indexes stay paired.
                if (view.getId() == R.id.delete_tv) {
                    GroupMessageDao.getInstance().removeGroupMsg(mLoginUserId, mGroupMessageList.get(position).getPacketId());
                    mGroupMessageList.remove(position);
                    mItemList.remove(position);
                    // When the last row goes, the screen shows the empty tip and hides the clear
                    // icon, matching what loadData does for an empty result.
                    if(mGroupMessageList.size() == 0){
                        linearEmpty.setVisibility(View.VISIBLE);
                        iv_title_right.setVisibility(View.GONE);
                    }
                    // notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds
                    // the rows that shifted up so their positions match the lists. For example,
                    // deleting position 2 of 5 leaves 4 items and rebinds 4 - 2 = 2 rows,
                    // positions 2 and 3.
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mItemList.size() - position);
                    ((SwipeMenuLayout) view.getParent()).quickClose();
                    // The cast on the line above requires the delete view to sit directly inside a
                    // SwipeMenuLayout in the item layout.
                    AppBroadcast.broadcastMsgUiUpdate(getApplicationContext());
                } else if (view.getId() == R.id.layout_group_message_item) {
                    clickItemForGroupMessageState(mGroupMessageList.get(position));
                } else if (view.getId() == R.id.avatar_img) {
                    clickItemForAvatar(mGroupMessageList.get(position));
                } else if (view.getId() == R.id.tv_status) {
                    // The accept action fires only while msgState is 0. agreeRoomInvite moves the
                    // state to 1, 3, 4 or 5 for its recognised result codes, after which further
                    // taps do nothing.
                    if(mItemList.get(position).getData().getMsgState() == 0){
                        agreeRoomInvite(mItemList.get(position).getData());
                    }
                }
            }
        });

        // Only refresh is enabled, not load-more. Pulling down reruns loadData, whose posted
        // runnable calls finishRefresh once the list is rebuilt.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_search_layout);
        refreshLayout.setDragRate(1f);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        //注册聊天消息刷新广播
        IntentFilter filter = new IntentFilter();
        // This action string must match the one compared in mUpdateReceiver, or received
        // broadcasts would be ignored.
        filter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_update");
        registerReceiver(mUpdateReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, including after any of the
        // screens started by the click handlers finish.
        loadData();
    }

    /**
     * Reads all messages of the user off the main thread. It then posts one runnable that replaces
     * the list contents, updates the empty state and ends the refresh animation.
     */
    private void loadData() {
        new Thread(new Runnable() {
            public void run() {
                // 刷新至少持续200毫秒
                long start = System.currentTimeMillis();
                final List<GroupMessage> groupMessageList =
                        GroupMessageDao.getInstance().getAllGroupMsg(mLoginUserId);
                long cost = System.currentTimeMillis() - start;
                // For example, a 60 ms query gives a delay of 140 ms, while a 250 ms query gives
                // -50, which is clamped to 0 so the result posts immediately.
                long delay = 200 - cost;
                if (delay < 0) {
                    delay = 0;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared and refilled inside the posted runnable, not on
                        // the worker thread, so they only change on the thread the adapter reads
                        // them from.
                        mGroupMessageList.clear();
                        mItemList.clear();
                        if (groupMessageList != null && groupMessageList.size() > 0) {
                            mGroupMessageList.addAll(groupMessageList);
                        }
                        // A null or empty result shows the empty tip and hides the clear icon. Any
                        // rows reverse both.
                        if (mGroupMessageList == null || mGroupMessageList.size() <= 0) {
                            linearEmpty.setVisibility(View.VISIBLE);
                            iv_title_right.setVisibility(View.GONE);
                        } else {
                            linearEmpty.setVisibility(View.GONE);
                            iv_title_right.setVisibility(View.VISIBLE);
                        }
                        // Builds one wrapper per message in query order, so mItemList index i
                        // wraps mGroupMessageList index i.
                        for(int i = 0; i < groupMessageList.size(); i++){
                            // An entry that carries both a handler and a reason gets the four-row
                            // item type. Everything else gets the three-row type, including an
                            // entry where only one of the two is set.
                            if(!TextUtils.isEmpty(groupMessageList.get(i).getHandler()) && !TextUtils.isEmpty(groupMessageList.get(i).getReason())) {
                                mItemList.add(new MultipleGroupMessageItemBean(MultipleGroupMessageItemBean.ITEM_ROW_FOUR, groupMessageList.get(i)));
                            }else{
                                mItemList.add(new MultipleGroupMessageItemBean(MultipleGroupMessageItemBean.ITEM_ROW_THREE, groupMessageList.get(i)));
                            }
                        }
                        // Adapter notification and finishRefresh run only after both lists are
                        // complete, so a pull-to-refresh spinner stops on the rebuilt data.
                        mAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                    }
                }, delay);
            }
        }).start();
    }

    /**
     * Avatar taps branch on the message state. States 10, 11, 12, 13, 15, 18, 19, 20 and 21 open
     * the group through jumpGroupInfo. State 14 opens the profile of toUserId, states 16, 17 and
     * 22 open the profile of fromUserId, and any other state does nothing.
     */
    private void clickItemForAvatar(GroupMessage groupMessage) {
        // state至关重要
        switch (groupMessage.getState()) {
            case 10:
            case 11:
            case 15:
            case 18:
            case 19:
            case 20:
                // 跳转群聊详情
                jumpGroupInfo(groupMessage);
                break;
            case 12:
            case 13:
            case 21:
                jumpGroupInfo(groupMessage);
                break;
            case 14:
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", groupMessage.getToUserId())
                        .withString("KEY_FROM_ADD_TYPE", "3")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "14")
                        .navigation();
                break;
            case 16:
            case 17:
            case 22:
                // Same route and the same two extra strings as the state 14 branch, but the
                // profile shown is the sender's, not the recipient's.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_TYPE", "3")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "14")
                        .withString("userId", groupMessage.getFromUserId())
                        .navigation();
                break;
            default:
                break;
        }
    }

    // 跳转群聊详情
    private void jumpGroupInfo(GroupMessage groupMessage) {
        // Looks the group up in the local database by the message's userId. A stored group with
        // status 0 opens GroupInfoActivity flagged as a group chat reached from a group message. A
        // missing group or any other status opens OpenGroupInfoActivity with the room id and
        // packet id instead.
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(groupMessage.getUserId());
        if (group != null && group.getStatus() == 0) {
            Intent intent = new Intent(mContext, GroupInfoActivity.class);
            intent.putExtra("userId", groupMessage.getUserId());
            intent.putExtra("isGroupChat", true);
            intent.putExtra("group_message", true);
            mContext.startActivity(intent);
        } else {
            startActivity(new Intent(mContext, OpenGroupInfoActivity.class)
                    .putExtra("RoomId", groupMessage.getRoomId()).putExtra("packetId", groupMessage.getPacketId()));
        }
    }

    /**
     * Row taps branch on the message state. States 10 to 15, 18 and 19 open the manager-set
     * screen, 16 and 22 open invite verification, 17 opens the join application, and 20 and 21
     * open the refused-application screen. Other states do nothing.
     */
    private void clickItemForGroupMessageState(GroupMessage groupMessage) {
        switch (groupMessage.getState()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
                clickManagerSetItem(groupMessage);
                break;
            case 16:
            case 22:
                clickInviteItem(groupMessage);
                break;
            case 17:
                clickApplyItem(groupMessage);
                break;
            case 20:
            case 21:
                clickRefuseApplyItem(groupMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Passes only the packet id, which GroupManagerSetActivity receives under the
     * VERIFY_MESSAGE_PACKET key.
     */
    private void clickManagerSetItem(GroupMessage groupMessage) {
        Intent intent = new Intent(mContext, GroupManagerSetActivity.class);
        intent.putExtra("VERIFY_MESSAGE_PACKET", groupMessage.getPacketId());
        mContext.startActivity(intent);
    }

    /**
     * Passes only the packet id, as msgId.
     */
    private void clickApplyItem(GroupMessage groupMessage) {
        Intent intent = new Intent(mContext, JoinGroupApplyActivity.class);
        intent.putExtra("msgId", groupMessage.getPacketId());
        mContext.startActivity(intent);
    }

    /**
     * Invite verification gets the message's userId, packet id, room id and inviter id as separate
     * extras.
     */
    private void clickInviteItem(GroupMessage groupMessage) {
        Intent intent = new Intent(mContext, InviteVerifyActivity.class);
        intent.putExtra("VERIFY_MESSAGE_FRIEND_ID", groupMessage.getUserId());
        intent.putExtra("VERIFY_MESSAGE_PACKET", groupMessage.getPacketId());
        intent.putExtra("VERIFY_MESSAGE_ROOM_ID", groupMessage.getRoomId());
        intent.putExtra("VERIFY_MESSAGE_INVITE_ID", groupMessage.getFromUserId());
        mContext.startActivity(intent);
    }

    /**
     * The refused-application screen gets the packet id as msgId along with the room id.
     */
    private void clickRefuseApplyItem(GroupMessage groupMessage) {
        Intent intent = new Intent(mContext, RefuseGroupApplyActivity.class);
        intent.putExtra("msgId", groupMessage.getPacketId());
        intent.putExtra("roomId", groupMessage.getRoomId());
        mContext.startActivity(intent);
    }



    /**
     * Sends the acceptance for this message's packet id. A progress dialog shows on subscribe and
     * is dismissed in both the result and error callbacks. Each recognised result code writes a
     * msgState to the database and sets it on the same GroupMessage object the row wraps, then
     * redraws all rows. Codes 1040324 and 1040319 also show the server message. Any other code
     * only shows the message and leaves msgState at 0, so the accept action stays tappable.
     */
    @SuppressLint("CheckResult")
    private void agreeRoomInvite(GroupMessage groupMessage) {
        BaseHttpManager.agreeRoomInvite(groupMessage.getPacketId())
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(GroupMessageActivity.this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // Success stores msgState 1 in the database first and then on the
                        // in-memory object, so a later reload through loadData shows the same
                        // state.
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", 1);
                        groupMessage.setMsgState(1);
                        mAdapter.notifyDataSetChanged();
                    } else if (result.getResultCode() == 1040321) {
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", 3);
                        groupMessage.setMsgState(3);
                        mAdapter.notifyDataSetChanged();
                    } else if (result.getResultCode() == 1040322) {
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", 5);
                        groupMessage.setMsgState(5);
                        mAdapter.notifyDataSetChanged();
                    } else if (result.getResultCode() == 1040324) {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", 1);
                        groupMessage.setMsgState(1);
                        mAdapter.notifyDataSetChanged();
                    } else if (result.getResultCode() == 1040319) {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                        GroupMessageDao.getInstance().updateColumnValue(groupMessage.getPacketId(), "msgState", 4);
                        groupMessage.setMsgState(4);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, e -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showErrorNet(mContext);
                });
    }

    // 聊天消息刷新广播
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        // Any intent with no action is dropped. Only the action registered in initView triggers a
        // full reload through loadData.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.evrinia.yueliao.module_base.action.msg_ui_update")) {
                loadData();
            }
        }
    };

}

/*
 * Shows the logged-in user's relationship notifications, which are read from the local
 * NewFriendDao store, and lets the user delete one or all of them, open a detail or apply screen
 * chosen by each row's state, and add or accept a friend from the row's button. Every list refresh
 * goes through loadData: it queries the DAO on a worker thread, then refills the shared
 * mNewFriends list on the main thread through mHandler and notifies the adapter. Reloads happen on
 * resume, on pull-to-refresh, on incoming new-friend events, when a launched screen returns
 * RESULT_OK, and after an add request resolves. The IM listener registered in onCreate is removed
 * in onDestroy.
 */
package com.evrinia.yueliao.module_im.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.search.user.AddFriendActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;


import java.util.ArrayList;
import java.util.List;

/**
 * 关系通知
 */
public class NewFriendActivity extends BaseActivity implements NewFriendListener {

    /**
     * The adapter is built over this same list instance, so it is only ever cleared and refilled
     * in place; assigning a new list would leave the adapter showing stale rows.
     */
    private List<NewFriendMessage> mNewFriends;
    private NewFriendAdapter mAdapter;
    private RecyclerView mPullToRefreshListView;
    private LinearLayout linearEmpty;
    /**
     * Clear-all button in the title bar; it is hidden whenever the list is empty and shown again
     * by loadData when rows exist.
     */
    private ImageView mImgRight;
    /**
     * Cached once in onCreate and used as the owner key for every NewFriendDao query, delete and
     * reset in this screen.
     */
    private String mLoginUserId;

    private SmartRefreshLayout refreshLayout;
    private TextView tvSearchFriend;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * loadData's worker thread run on the UI thread, where touching views and the adapter list is
     * allowed.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pullrefresh_list);

        // mNewFriends must exist before initView, because initView hands this exact list to the
        // adapter.
        mLoginUserId = CoreManager.requireSelf(ModuleIM.getContext()).getUserId();
        mNewFriends = new ArrayList<>();
        initActionBar();
        initView();
        // Registers for incoming new-friend events; onNewFriend reloads the list, and onDestroy
        // removes this registration.
        IMListenerManager.getInstance().addNewFriendListener(this);
        // Opening the screen marks the stored notifications as read and zeroes their unread counts
        // for this user.
        NewFriendDao.getInstance().markNewFriendRead(mLoginUserId);
        NewFriendDao.getInstance().resetAllNewFriendUnRead(mLoginUserId);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText("关系通知");
        // The right title icon is reused as the clear-all button.
        mImgRight = (ImageView) findViewById(R.id.iv_title_right);
        mImgRight.setImageResource(R.drawable.icon_clear_big);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearUnReadDialog();
            }
        });
    }

    /**
     * Asks for confirmation before wiping every stored notification; cancel leaves everything
     * unchanged.
     */
    private void showClearUnReadDialog() {
        SelectionFrameDialog mStatusDialog = new SelectionFrameDialog(NewFriendActivity.this);
        mStatusDialog.setSomething(getString(R.string.dialog_title), getString(R.string.msg_clear_relation),
                new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {

                    }

                    @Override
                    public void confirmClick() {
                        // The rows are deleted from storage first and then the in-memory list is
                        // cleared, so the next loadData cannot bring them back.
                        NewFriendDao.getInstance().removeAllNewFriendMsg(mLoginUserId);
                        mNewFriends.clear();
                        mAdapter.notifyDataSetChanged();
                        // Switches straight to the empty state instead of waiting for a reload.
                        linearEmpty.setVisibility(View.VISIBLE);
                        mImgRight.setVisibility(View.GONE);
                        // 通知更新消息界面
                        AppBroadcast.broadcastMsgUiUpdate(getApplicationContext());

                    }
                });
        mStatusDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the listener manager stops calling back into
        // a destroyed activity.
        IMListenerManager.getInstance().removeNewFriendListener(this);
    }

    private void initView() {
        linearEmpty = (LinearLayout) findViewById(R.id.linear_empty_tips);
        // The empty-state text doubles as a link: tapping it opens AddFriendActivity.
        tvSearchFriend = findViewById(R.id.tv_search_friend);
        tvSearchFriend.setText("暂无关系通知");
        tvSearchFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendActivity.this, AddFriendActivity.class));
            }
        });
        mPullToRefreshListView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullToRefreshListView.setLayoutManager(manager);
        // The adapter receives the same user id that is cached in mLoginUserId, along with the
        // shared list.
        mAdapter = new NewFriendAdapter(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), mNewFriends);

        mPullToRefreshListView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mPullToRefreshListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Each child view of a row is handled by its id: the delete button, the whole row, or the
        // handle button.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete_tv) {
                    // The stored row is removed by the sender's user id before the list entry at
                    // this position is removed, so storage and list stay in step.
                    NewFriendDao.getInstance().removeNewFriendMsg(mLoginUserId, mNewFriends.get(position).getUserId());
                    mNewFriends.remove(position);
                    // Removing the last row switches to the empty state and hides the clear-all
                    // button.
                    if (mNewFriends.size() == 0) {
                        linearEmpty.setVisibility(View.VISIBLE);
                        mImgRight.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    // 通知更新消息界面
                    AppBroadcast.broadcastMsgUiUpdate(getApplicationContext());
                } else if (view.getId() == R.id.layout_new_friend_item) {
                    // Guards against a tap arriving after the list has been emptied by a reload.
                    if (mNewFriends == null || mNewFriends.size() == 0) {
                        return;
                    }
                    // The stored state picks the target screen; 3 falls through to 4, and both
                    // branch on addFriendStatus.
                    switch (mNewFriends.get(position).getState()) {
                        case 3:
                            // 已添加
                        case 4:
                            // With addFriendStatus 2 or 4 the apply screen opens with isAdd 1 for
                            // state 3 and 2 for state 4; otherwise the identify screen opens with
                            // isAdd true only for state 3.
                            if (mNewFriends.get(position).getAddFriendStatus() == 2
                                    || mNewFriends.get(position).getAddFriendStatus() == 4) {
                                intoAddFriendApply(mNewFriends.get(position).getUserId(),
                                        mNewFriends.get(position).getState() != 3 ? 2 : 1, position);
                            } else {
                                intoAddFriendIdentify(mNewFriends.get(position).getUserId(),
                                        mNewFriends.get(position).getState() == 3, position);
                            }

                            break;
                        case 6:
                            intoAddFriendApply(mNewFriends.get(position).getUserId(), 0, position);
                            break;
                        case 8:
                            intoPersonal(mNewFriends.get(position).getUserId());
                            break;
                        // Inside this case the state is 32, so the check for 3 fails and isAdd is
                        // 2.
                        case 32:
                            intoAddFriendApply(mNewFriends.get(position).getUserId(),
                                    mNewFriends.get(position).getState() == 3 ? 1 : 2, position);
                            break;
                        case 10:
                            // 验证已过期
                            intoAddFriendApply(mNewFriends.get(position).getUserId(), 3, position);
                            break;
                        // Any state not listed, including 8, opens the personal page.
                        default:
                            intoPersonal(mNewFriends.get(position).getUserId());
                            break;
                    }
                } else if (view.getId() == R.id.handle_tv) {
                    // The button's current label decides what addFriend does, so the label text is
                    // part of the contract with addFriend.
                    String text = ((TextView) view).getText().toString();
                    addFriend(text, "6", mNewFriends.get(position).getUserId(), "15", mNewFriends.get(position).getAddFriendStatus(), mNewFriends.get(position).getTimeSend());
                }
            }
        });

        refreshLayout =  findViewById(R.id.refresh_search_layout);
        // Pull-to-refresh only: load-more is disabled, and pulling calls loadData, which ends the
        // refresh with finishRefresh.
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }

        });
    }


    /**
     * Opens the apply screen with request code 2, copying the row's source, room, question and
     * answer triples, voice data and status as extras; the title is the row's text if it is
     * non-empty, otherwise its title.
     */
    private void intoAddFriendApply(String userId, int isAdd, int position) {
        ARouter.getInstance().build("/user/AddFriendApplyActivity").withString("userId", userId)
                .withString("source", mAdapter.getResource(mNewFriends.get(position).getFromAddTypeNew()))
                .withString("roomname", mNewFriends.get(position).getRoomName())
                .withString("title",
                        !TextUtils.isEmpty(mNewFriends.get(position).getText()) ? mNewFriends.get(position).getText() : mNewFriends.get(position).getTitle())
                .withString("question1", mNewFriends.get(position).getQuestion1())
                .withString("question2", mNewFriends.get(position).getQuestion2())
                .withString("question3", mNewFriends.get(position).getQuestion3())
                .withString("answer1", mNewFriends.get(position).getAnswer1())
                .withString("answer2", mNewFriends.get(position).getAnswer2())
                .withString("answer3", mNewFriends.get(position).getAnswer3())
                .withLong("sendTime", mNewFriends.get(position).getTimeSend())
                .withInt("length", mNewFriends.get(position).getVoiceSize())
                .withString("oUrl", mNewFriends.get(position).getVoice())
                .withInt("size", mNewFriends.get(position).getSize())
                .withInt("isAdd", isAdd)
                .withInt("addFriendStatus", mNewFriends.get(position).getAddFriendStatus())
                .withInt("fromAddTypeNew", mNewFriends.get(position).getFromAddTypeNew())
                .navigation(NewFriendActivity.this, 2);
    }

    /**
     * Opens the personal page, tagging the visit with the same source codes "6" and "15" that the
     * handle button passes to addFriend.
     */
    private void intoPersonal(String userId) {
        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                .withString("KEY_FROM_ADD_TYPE", "6").withString("KEY_FROM_ADD_NEW_TYPE", "15")
                .withString("userId", userId).navigation();
    }

    /**
     * Opens the identify screen with request code 1 and a smaller set of extras than the apply
     * screen, including roomId; the title uses the same text-then-title fallback.
     */
    private void intoAddFriendIdentify(String userId, boolean isAdd, int position) {
        ARouter.getInstance().build("/user/AddFriendIdentifyActivity").withString("userId", userId)
                .withString("source", mAdapter.getResource(mNewFriends.get(position).getFromAddTypeNew()))
                .withString("roomname", mNewFriends.get(position).getRoomName())
                .withString("roomId", mNewFriends.get(position).getRoomId())
                .withLong("sendTime", mNewFriends.get(position).getTimeSend())
                .withString("title", !TextUtils.isEmpty(mNewFriends.get(position).getText())? mNewFriends.get(position).getText() : mNewFriends.get(position).getTitle())
                .withBoolean("isAdd", isAdd)
                .withInt("addFriendStatus", mNewFriends.get(position).getAddFriendStatus())
                .withInt("fromAddTypeNew", mNewFriends.get(position).getFromAddTypeNew())
                .navigation(NewFriendActivity.this, 1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on screens launched from here, even when
        // they return no result.
        loadData();
    }

    /**
     * 添加好友
     */
    @SuppressLint("CheckResult")
    public void addFriend(String text, String fromAddType, String mToUserId, String fromAddTypeNew, int addFriendStatus, Long sendTime) {

        // "同意" sends the request at once with the row's own addFriendStatus; "添加" first fetches
        // the other user's profile; any other label does nothing.
        if ("同意".equals(text)) {
            addFriendNet(fromAddType, mToUserId, fromAddTypeNew, addFriendStatus, sendTime);
        } else if ("添加".equals(text)) {

              Context context = ModuleBase.getContext();
              DialogUtil.showDefaulteMessageProgressDialog(this);
             // On the fetch path the row's addFriendStatus is replaced by the value from the
             // fetched profile.
             BaseHttpManager.getOtherUserInfo(mToUserId).subscribe(result -> {
                  if (Result.checkSuccess(context, result)) {
                      User userInfo = result.getData();
                      // A successful response without user data gets its own toast and closes the
                      // progress dialog before returning.
                      if (userInfo == null) {
                          DialogUtil.dismissProgressDialog(NewFriendActivity.this);
                          ToastUtils.showShort("获取用户信息失败!");
                          return;
                      }
                      addFriend(fromAddType, mToUserId, userInfo, fromAddTypeNew, userInfo.getAddFriendStatus(), sendTime);
                  }
                  // Closes the progress dialog both after a successful hand-off and when
                  // checkSuccess rejects the result; the error callback closes it separately.
                  DialogUtil.dismissProgressDialog(NewFriendActivity.this);
              }, e -> {
                  DialogUtil.dismissProgressDialog(NewFriendActivity.this);
                  ToastUtils.showShort(R.string.net_exception);
              });
        }
    }

    /**
     * Decides whether to send the request directly or route through the identify screen. For
     * example, with statusFriend 0 and addFriendStatus 1 the second check matches and the request
     * is sent directly.
     */
    public void addFriend(String fromAddType, String mToUserId, final User friend, String fromAddTypeNew, int addFriendStatus, Long sendTime) {
        User meUser = CoreManager.getSelf(this);
        // These are limit checks against 2000 and 50. When one is reached, the method
        // returns before any request is made.
        if (meUser.getFansCount() >= 2000) {
            ToastUtils.showShort("你添加的好友已达上限，请移除再添加");
            return;
        }
        if (meUser.getFriendsCount() >= 50) {
            ToastUtils.showShort("当天添加好友已达上限");
            return;
        }

        // friend.getFriends() is dereferenced without a null check, so the fetched profile must
        // include its friends record.
        if (friend.getFriends().getStatusFriend() == 1) {
            addFriendNet(fromAddType, mToUserId, fromAddTypeNew, addFriendStatus, sendTime);
        } else if (friend.getAddFriendStatus() == 1) {
            addFriendNet(fromAddType, mToUserId, fromAddTypeNew, addFriendStatus, sendTime);
        } else {
            // Neither flag is 1, so the user is sent to the identify screen with the source codes
            // instead of sending a request here.
            ARouter.getInstance().build("/user/IdentifyActivity")
                    .withString("userid", mToUserId)
                    .withString("fromAddType", fromAddType)
                    .withString("fromAddTypeNew", fromAddTypeNew)
                    .navigation();
        }
    }

    /**
     * Sends the add request and applies its result to both local tables. The local Friend record
     * is read before the request so the result handlers can update and save it.
     */
    public void addFriendNet(String fromAddType, String mToUserId, String fromAddTypeNew, int addFriendStatus, Long sendTime) {
        final Friend friend1 = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mToUserId);
        // doOnSubscribe shows the progress dialog when the subscription starts; both the result
        // and the error callback dismiss it.
        BaseHttpManager.addFriend(mToUserId, fromAddType, "", "", fromAddTypeNew, "", addFriendStatus, 1, sendTime)
                .doOnSubscribe(disposable ->
                        showDefaultMessageProgressDialog()
                )
                .subscribe(result -> {
                    dismissProgressDialog();
                    // CODE_SUCCESS and 104341 run the same steps: a toast, a new-friend message of
                    // type 513 posted on EventBus, statusFriend set to 3 and saved, the
                    // notification state set to 3, the friend table status set to 2, and then a
                    // reload.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mContext, "添加好友成功");
                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(
                                CoreManager.requireSelf(ModuleBase.getContext()), 513, null, friend1);
                        EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));
                        friend1.setStatusFriend(3);
                        FriendDao.getInstance().createOrUpdateFriend(friend1);
                        // 更新本地
                        NewFriendDao.getInstance().changeNewFriendState(mToUserId, 3);
                        // Two status fields are written here: the notification row gets 3 and the
                        // friend table's status gets 2; they are separate columns with separate
                        // values.
                        BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mToUserId, 2);
                        loadData();
                    } else if (result.getResultCode() == 104342) {
                        // 过期
                        ToastUtil.showToast(mContext, "添加好友失败已过期");
                        // Result 104342 stores state 10 in both the Friend record and the
                        // notification row, so the row then takes the case 10 branch in the click
                        // handler.
                        friend1.setStatusFriend(10);
                        FriendDao.getInstance().createOrUpdateFriend(friend1);
                        // 更新本地
                        NewFriendDao.getInstance().changeNewFriendState(mToUserId, 10);
                        loadData();
                    } else if (result.getResultCode() == 104341) {
                        ToastUtil.showToast(mContext, "添加好友成功");
                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(
                                CoreManager.requireSelf(ModuleBase.getContext()), 513, null, friend1);
                        EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));
                        friend1.setStatusFriend(3);
                        FriendDao.getInstance().createOrUpdateFriend(friend1);
                        // 更新本地
                        NewFriendDao.getInstance().changeNewFriendState(mToUserId,
                                3);
                        BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mToUserId,
                                2);
                        loadData();
                    } else {
                        // Any other result code shows the server's message if it has one,
                        // otherwise a generic server-error string.
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    dismissProgressDialog();
                    Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Reloads the list. Example: a query that takes 50 ms gives a delay of 150 ms, so the swap
     * happens about 200 ms after the start; a 300 ms query gives -100, which is clamped to 0.
     */
    private void loadData() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                // Runs on a worker thread, so the database read does not block the UI.
                final List<NewFriendMessage>  friends = NewFriendDao.getInstance().getAllNewFriendMsg(mLoginUserId);
                // 刷新至少持续200毫秒
                long time = 200 - (System.currentTimeMillis() - beginTime);
                if (time < 0) time = 0;
                // Only the posted runnable touches mNewFriends and the views, so every change to
                // the adapter's list happens on the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNewFriends.clear();
                        // A null or empty result leaves the list cleared and shows the empty
                        // state.
                        if (friends != null && friends.size() > 0) {
                            mNewFriends.addAll(friends);
                        }
                        if (mNewFriends != null && mNewFriends.size() > 0) {
                            linearEmpty.setVisibility(View.GONE);
                            mImgRight.setVisibility(View.VISIBLE);
                        } else {
                            linearEmpty.setVisibility(View.VISIBLE);
                            mImgRight.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();

                        // Also called for reloads that were not started by a pull; it ends any
                        // refresh animation that is running.
                        refreshLayout.finishRefresh();
                    }
                }, time);

            }

        }).start();
    }

    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int newState) {

    }

    /**
     * Any incoming new-friend event reloads the whole list from storage instead of inserting the
     * single message; returning true reports the event as handled to the listener manager.
     */
    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        loadData();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from either the apply screen (2) or the
        // identify screen (1) triggers a reload.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }
}

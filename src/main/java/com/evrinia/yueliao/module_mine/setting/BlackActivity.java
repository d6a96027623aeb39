/*
 * Shows the logged-in user's blacklist and lets each entry be removed. initView connects
 * BlackAdapter to mSortFriends, loads the list with getBlackList and registers mUpdateReceiver, so
 * an update-UI broadcast reloads the list. A removal calls the server; on success it posts a
 * new-friend message over EventBus, sets the friend's status in FriendDao, drops the user from the
 * list and broadcasts UI updates. Every request's disposable is collected in mDisposers and
 * disposed in onDestroy, where the receiver is also unregistered.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_mine.ModuleUser;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BaseActivity {
    private RecyclerView mPullToRefreshListView;
    private BlackAdapter mAdapter;
    private String mLoginUserId;

    /**
     * The adapter is built with this list, and the code changes it in place (clear, addAll,
     * remove) and then notifies the adapter, rather than assigning a new list.
     */
    private List<AttentionUser> mSortFriends = new ArrayList<>();

    /** Disposes the requests started by this screen; run in onDestroy. */
    private final List<Runnable> mDisposers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);

        // The user id is kept for the EventNotifyNewFriend event posted after a removal.
        mLoginUserId = CoreManager.requireSelf(ModuleUser.getContext()).getUserId();


        initActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing each subscription stops callbacks from in-flight requests from reaching this
        // destroyed activity.
        for (Runnable disposer : mDisposers) {
            disposer.run();
        }
        mDisposers.clear();
        // Pairs with registerReceiver in initView; onDestroy expects initView to have registered
        // the receiver.
        unregisterReceiver(mUpdateReceiver);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.black_list);
    }

    private void initView() {
        mPullToRefreshListView = (RecyclerView) findViewById(R.id.pull_refresh_list);

        mPullToRefreshListView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new BlackAdapter(mSortFriends, new BlackAdapter.removeBlackFriendListener() {
            @Override
            public void removeBlackFriend(int pos) {
                // pos is the adapter position at click time, and it indexes the same list the
                // adapter shows.
                removeBlacklist(mSortFriends.get(pos));
            }
        });
        mPullToRefreshListView.setAdapter(mAdapter);

        getBlackList();

        IntentFilter mFilter = AppBroadcast.getUpdateActionFilter();
        registerReceiver(mUpdateReceiver, mFilter);
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a reload; any other action delivered by the filter is
            // ignored.
            if (intent.getAction().equals("com.evrinia.yueliao.module_base.action.cardcast.update_ui")) {
                getBlackList();
            }
        }
    };

    @SuppressLint("CheckResult")
    private void getBlackList(){
        UserHttpManager.getInstance().getBlackList()
                .doOnSubscribe(disposable -> {
                    mDisposers.add(disposable::dispose);
                    DialogUtil.showDefaulteMessageProgressDialog(BlackActivity.this);
                }).subscribe(r -> {
            dismissProgressDialog();
            // A non-success code dismisses the progress dialog but leaves the list and views as
            // they were.
            if(r.getResultCode() == Result.CODE_SUCCESS){
                List<AttentionUser> data = r.getData();
                if(data != null && data.size() > 0){
                    findViewById(R.id.ll_black_empty).setVisibility(View.GONE);
                    findViewById(R.id.fl_black_content).setVisibility(View.VISIBLE);
                    // Clearing before addAll replaces the contents instead of appending duplicates
                    // on each reload.
                    if (mSortFriends.size() > 0) {
                        mSortFriends.clear();
                    }
                    mSortFriends.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }else{
                    findViewById(R.id.ll_black_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.fl_black_content).setVisibility(View.GONE);
                }
            }

        },e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(mContext);
        });
    }

    @SuppressLint("CheckResult")
    private void removeBlacklist(AttentionUser user) {
        // 移出黑名单
        BaseHttpManager.getInstance(this)
                .removeBlacklist(user.getUserId())
                .doOnSubscribe(disposable -> {
                    mDisposers.add(disposable::dispose);
                    showDefaultMessageProgressDialog();
                }).subscribe(r -> {
            dismissProgressDialog();
            ToastUtil.showToast(this, "移出黑名单成功");
            // Builds an outgoing message from the current user to the removed user's id and
            // nickname, which is then posted for sending over EventBus.
            NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleUser.getContext()),509,
                    null,
                    user.getUserId(),
                    user.getNickname());
            EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));

            // The friend's local status is set to 0, then listeners are notified for the logged-in
            // user.
            FriendDao.getInstance().updateFriendStatus(user.getUserId(), 0);
            EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, message, true));
            AppBroadcast.broadcastUpdateUi(mContext);

            // user is the same object taken from mSortFriends by position, so remove finds it even
            // without an equals override.
            mSortFriends.remove(user);
            mAdapter.notifyDataSetChanged();

            AppBroadcast.broadcastUpdateUi(BlackActivity.this);
            AppBroadcast.broadcastMsgUiUpdate(BlackActivity.this);
        }, e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(BlackActivity.this);
        });
    }
}

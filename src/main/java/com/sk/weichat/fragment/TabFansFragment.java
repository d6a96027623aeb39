/*
 * Lists the users who follow the current account (status 5), fetched page by page into users,
 * which the adapter reads directly. In normal mode a row tap opens a chat with that user as loaded
 * from the local database, an avatar tap opens the personal page, and each page is saved through
 * FriendDao on a worker thread. In edit mode, chosen by the isEdit argument, row taps toggle
 * checkboxes up to MAX_SELECT_COUNT, fans with toUserType 2 are left out and counted, and the host
 * TabFansEditActivity is told the counts. A name-change broadcast, registered in initView and
 * unregistered in onDestroy, refetches from page 0.
 */
package com.sk.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.BaseFriendAdapter;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.FriendDaoListener;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.TabFansEditActivity;
import com.sk.weichat.ui.message.TabFriendActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 粉丝Fragment
 */
public class TabFansFragment extends BaseFragment {
    /**
     * Cap on fans selected at once in edit mode; with 20 selected, tapping a further row only
     * shows a toast.
     */
    private static final int MAX_SELECT_COUNT = 20;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Read from the isEdit argument in initView; stays false when no arguments were passed.
     */
    private boolean editMode;

    private int pageIndex = 0;
    /**
     * Fifty users per request, compared with each returned page's size in onResponse.
     */
    private int pageSize = 50;

    /**
     * The adapter's backing list and the one getUsers returns; a page-0 success clears it and
     * later pages append to it.
     */
    private List<User> users = new ArrayList<>();
    private BaseFriendAdapter adapter;
    private NameChangeReceiver receiver;
    private String userId;

    /**
     * Number of users entries marked selected; reset to 0 together with users on a page-0 success.
     */
    private int selectedCount = 0;
    /**
     * Fans left out of users in edit mode because their toUserType is 2; reset on page 0.
     */
    private int skippedCount = 0;

    /**
     * Returns the live list rather than a copy, so callers see selection flags and later pages as
     * they change.
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     * The arguments are read in initView, where a true isEdit boolean turns on edit mode.
     */
    public static TabFansFragment newInstance(Bundle args) {
        TabFansFragment fragment = new TabFansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.h();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initView, the only place receiver is set.
        mActivity.unregisterReceiver(receiver);
    }


    @Override
    protected void initView() {
        userId = accountSession.getSelf().getUserId();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing key leave the fragment in normal mode.
            editMode = bundle.getBoolean("isEdit", false);
        }

        // 初始化 Recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        //          设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
        refreshLayout.h(0.4f);
//          初始化下拉刷新
        refreshLayout.g(false);
        refreshLayout.b(false);
        if (editMode) {
            refreshLayout.c(false);
        }
        // Pull-to-refresh restarts at page 0, which makes onResponse clear users before adding.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 0;
                loadFans();
            }
        });

        // 设置上拉加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                pageIndex++;
                loadFans();
            }
        });

        receiver = new NameChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        mActivity.registerReceiver(receiver, filter);

    }

    /**
     * No header here, so adapter positions index users directly.
     */
    private void initAdapter() {
        adapter = new BaseFriendAdapter(R.layout.row_sort_friend, users) {
            @Override
            public void bindItem(BaseViewHolder helper, final int position) {
                ImageView avatarImg = helper.getView(R.id.avatar_img);
                TextView nickname = helper.getView(R.id.nick_name_tv);
                TextView roles = helper.getView(R.id.roles);

                TextView name = helper.getView(R.id.catagory_title);
                // Fan rows never show the section title that the shared row layout carries.
                name.setVisibility(View.GONE);

                final LinearLayout layoutRowSort = helper.getView(R.id.layout_row_sort);

                // Each User carries its AttentionUser record; the avatar is loaded by the record's
                // toUserId, and the name falls back from the record's remark name to the User's
                // nickname when the remark is null or empty.
                final AttentionUser user = users.get(position).getFriends();
                if (user.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarLoader.getInstance().displayAvatar(user.getToUserId(), avatarImg, true);
                }
                nickname.setText(!TextUtils.isEmpty(user.getRemarkName()) ? user.getRemarkName() : users.get(position).getNickName());

                // Status 2 rows show the friend badge; any other status hides it, which also
                // clears it from a recycled row.
                if (user.getStatus() == 2)
                {
                    roles.setVisibility(View.VISIBLE);
                    roles.setBackgroundResource(R.drawable.bg_role_friend);
                    roles.setText(getString(R.string.friend));
                }else{
                    roles.setVisibility(View.GONE);
                }

                // Edit mode shows the checkbox from the User's selected flag and makes the avatar
                // unclickable; otherwise the avatar opens the personal page for the User's userId.
                if (editMode) {
                    avatarImg.setClickable(false);
                    helper.getView(R.id.chat_msc).setVisibility(View.VISIBLE);
                    CheckBox checkBox = helper.getView(R.id.chat_msc);
                    checkBox.setChecked(users.get(position).isSelected());
                } else {
                    avatarImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(requireActivity(), PersonalCenterActivity.class);
                            intent.putExtra("userId", users.get(position).getUserId());
                            requireActivity().startActivity(intent);
                        }
                    });
                }

                // position is captured at bind time, so the click acts on the users entry this row
                // was last bound to.
                layoutRowSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (editMode) {
                            // 编辑模式下切换选中状态，并限制一次最多选中的数量
                            if (users.get(position).isSelected()) {
                                users.get(position).setSelected(false);
                                CheckBox checkBox = (CheckBox) helper.getView(R.id.chat_msc);
                                checkBox.setChecked(false);
                                selectedCount--;
                                ((TabFansEditActivity) getActivity()).updateRemoveCount(selectedCount);
                            } else {
                                if(selectedCount >= MAX_SELECT_COUNT){
                                    ToastUtil.showToast(getActivity(), getString(R.string.tips_max_count_remove_fans_one_time));
                                    return;
                                }
                                users.get(position).setSelected(true);
                                CheckBox checkBox = (CheckBox) helper.getView(R.id.chat_msc);
                                checkBox.setChecked(true);
                                selectedCount++;
                                ((TabFansEditActivity) getActivity()).updateRemoveCount(selectedCount);
                            }
                        } else {
                            // Outside edit mode the chat partner is looked up in the local
                            // database by the account id and the record's toUserId.
                            AttentionUser user = users.get(position).getFriends();
                            Friend friend = FriendDao.getInstance().getFriend(userId, user.getToUserId());

                            Intent intent = new Intent(requireActivity(), ChatActivity.class);
                            intent.putExtra("friend", friend);
                            intent.putExtra("new_msg_number", friend.getUnReadNum());
                            requireActivity().startActivity(intent);
                        }
                    }
                });
            }

        };
        // 防止Item闪烁
        ((ao) recyclerView.getItemAnimator()).a(false);
        // Stable ids let RecyclerView match rows across the full notifyDataSetChanged after each
        // page.
        adapter.setHasStableIds(true);

        // 设置RecyclerView的适配器
        recyclerView.setAdapter(adapter);

    }

    /**
     * Restarts at page 0; refreshLayout is checked for null because this public method can run
     * before initView has set it.
     */
    public void reload() {
        pageIndex = 0;
        if (refreshLayout != null) {
            refreshLayout.b();
            refreshLayout.b(true);
        }
        loadFans();
    }

    /**
     * Requests one page of fans (status 5) at the current pageIndex and applies it straight to
     * users in the response callback.
     */
    private void loadFans() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accountSession.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("status", "5");
        // status 1关注的人 5我的粉丝
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get()
                .url(accountSession.getConfig().attentionListUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // A page-0 success clears users and both counters before adding, so a
                        // refresh keeps no old selections; later pages append.
                        if (result.getResultCode() == 1) {
                            if (pageIndex == 0) {
                                refreshLayout.c();
                                users.clear();
                                selectedCount = 0;
                                skippedCount = 0;
                            } else {
                                refreshLayout.d();
                            }
                            // Edit mode drops fans whose toUserType is 2 and counts them; e.g. a
                            // page of 50 with 3 such fans adds 47 rows. The host, cast to
                            // TabFansEditActivity, then refreshes its title and removal count.
                            if (editMode) {
                                for (int i = 0; i < result.getData().size(); i++) {
                                    if (result.getData().get(i).getFriends().getToUserType() != 2) {
                                        users.add(result.getData().get(i));
                                    } else {
                                        skippedCount++;
                                    }
                                }
                                ((TabFansEditActivity) getActivity()).updateTitleCount();
                                ((TabFansEditActivity) getActivity()).updateRemoveCount(selectedCount);
                            } else {
                                users.addAll(result.getData());
                            }
                            adapter.notifyDataSetChanged();
                            // A page of exactly pageSize (50) takes the first branch; a shorter
                            // one, e.g. 12 users, takes the second, which also runs for a
                            // non-success code below.
                            if (result.getData().size() == pageSize) {
                                refreshLayout.b(true);
                                refreshLayout.f(true);
                            } else {
                                refreshLayout.f();
                                refreshLayout.n(true);
                            }
                            // 编辑模式不保存到本地数据库
                            if (!editMode) {
                                // Only normal-mode pages are written to the database, on a worker
                                // thread.
                                saveFansAsync(result);
                            }
                        } else {
                            refreshLayout.f();
                            refreshLayout.n(true);
                            ToastUtil.showToast(mActivity, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more steps pageIndex back so the next attempt requests the
                        // same page; a failed refresh leaves it at 0.
                        if (pageIndex == 0) {
                            refreshLayout.c();
                        } else {
                            pageIndex--;
                            refreshLayout.d();
                        }
                        ToastUtil.showNetError(getActivity());
                    }
                });
    }

    /**
     * Saves one page on a worker thread; a failure is logged and shown as a data-error toast on
     * the UI thread.
     */
    private void saveFansAsync(ArrayResult<User> result) {
        AsyncLoader.doInBackground(TabFansFragment.this, e -> {
            onSaveError(e);
        }, callback -> {
            saveFansToDb(result, callback);
        });
    }

    private void onSaveError(Throwable throwable) throws Exception {
        Logger.error("保存好友失败，", throwable);
        // requireContext throws once the fragment is detached, so the toast needs the fragment
        // still attached.
        AsyncLoader.runOnUiThread(requireContext(), context -> showDataError(context));
    }

    private static void showDataError(Context context) throws Exception {
        ToastUtil.showToast(context, R.string.data_exception);
    }

    // 工作线程
    private void saveFansToDb(ArrayResult result, AsyncLoader.TaskCallback callback) throws Exception {
        // On completion the host, cast to TabFriendActivity, reloads user info if the fragment
        // still has an activity; users is not reread here.
        FriendDao.getInstance().saveAttentionUsers(accountSession.getSelf().getUserId(), result.getData(), new FriendDaoListener() {
            @Override
            public void onCompleted() {
                if (getActivity() != null) {
                    ((TabFriendActivity) getActivity()).loadUserInfo();
                }
            }

            @Override
            public void onProgress(int result, int errCode) {
            }

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_fans;
    }


    @Override
    public void onClick(View v) {

    }


    private class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrinia.yueliaoNAME_CHANGE")) {
                // Refetches from page 0, which replaces users.
                pageIndex = 0;
                loadFans();
            }
        }
    }
}

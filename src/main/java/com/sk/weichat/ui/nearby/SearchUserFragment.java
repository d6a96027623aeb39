/*
 * Searches users page by page by nickname and filters, shows them in a refreshable list, and lets
 * the user follow or unfollow each one. The host sets the filters with setSearchFilter and then
 * calls loadUsers. After that, pull-down and load-more call loadUsers again with pageIndex reset
 * or advanced. Each response either replaces or extends the users list that backs the adapter. A
 * tap on a row's follow button goes to addAttention, or through a confirm dialog to
 * cancelAttention, depending on the row's relation status.
 */
package com.sk.weichat.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.sk.weichat.R;
import com.sk.weichat.adapter.UserSearchAdapter;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.helper.FriendCache;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.xmpp.XmppManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class SearchUserFragment extends EasyFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserSearchAdapter userAdapter;

    /**
     * Backing list held by userAdapter by reference; every change to it is followed by
     * notifyDataSetChanged, and row clicks index into it by adapter position.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * Set in initRefreshLayout from the logged-in account, then used as the owner id for every
     * local DAO write and as the sender of follow messages.
     */
    private String myUserId;
    private String keyword;
    /**
     * Filters stored by setSearchFilter; a value of 0 for sex, minAge or maxAge leaves that
     * parameter out of the request, while active is always sent, even as 0.
     */
    private int sex;
    private int minAge;
    private int maxAge;
    private int active;
    /**
     * Zero-based page sent to the server; the callbacks also read it to decide whether a response
     * replaces the list (page 0) or is appended.
     */
    private int pageIndex = 0;
    /**
     * A page that comes back with exactly this many users takes a different branch from a shorter
     * page.
     */
    private int pageSize = 20;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        // Only wires the list and listeners; no request is made here, so nothing loads until the
        // host calls loadUsers.
        initRefreshLayout();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_search_friend;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initRefreshLayout() {
        // Read before the listeners exist, so the follow and unfollow callbacks always have the
        // owner id.
        myUserId = coreManager.getSelf().getUserId();
        initRecyclerView();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_search_layout);
        refreshLayout.h(0.4f);
        refreshLayout.g(false);
        refreshLayout.b(true);
        // Pull-down resets to page 0 and reloads; loadUsers also resets pageIndex when isRefresh
        // is true, so the two resets agree.
        refreshLayout.a(new d() {
            @Override
            public void onRefresh(@NonNull j refreshlayout) {
                refreshlayout.t(false);
                pageIndex = 0;
                loadUsers(true, false);
            }
        });
        // Load-more advances pageIndex before requesting; onError steps it back, so a failed page
        // is asked for again on the next load-more.
        refreshLayout.a(new b_2() {
            @Override
            public void a(@NonNull j refreshlayout) {
                pageIndex++;
                loadUsers(false, false);
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_search_friend);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        userAdapter = new UserSearchAdapter(users);
        // Set before setAdapter because RecyclerView refuses to change stable-id mode once the
        // adapter has observers.
        userAdapter.setHasStableIds(true);
        recyclerView.setAdapter(userAdapter);
        ((ao) recyclerView.getItemAnimator()).a(false);
        // The row body opens the tapped user's profile, and the follow button toggles the
        // relation.
        userAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_search_friend_item: {
                        Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                        intent.putExtra("userId", users.get(position).getUserId());
                        startActivity(intent);
                        break;
                    }
                    case R.id.layout_search_attention_btn: {
                        AttentionUser attentionUser = users.get(position).getFriends();
                        // Status 1 or 2 on the relation record counts as already followed, so the
                        // tap asks to unfollow; a null record or any other status follows instead.
                        // For example status 2 leads to confirmCancelAttention and status 0 to
                        // addAttention.
                        if (attentionUser != null && (attentionUser.getStatus() == 2 || attentionUser.getStatus() == 1)) {
                            confirmCancelAttention(users.get(position));
                        } else {
                            addAttention(users.get(position));
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Only stores the filters; no request is made, so the caller must call loadUsers afterwards. A
     * null or empty keyword means no nickname filter.
     */
    public void setSearchFilter(String keyword, int sex, int minAge, int maxAge, int active) {
        this.keyword = keyword;
        this.sex = sex;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.active = active;
    }

    /**
     * Builds the request from the stored filters and pageIndex and posts it to USER_SEARCH. Both
     * callbacks dismiss the progress dialog, so one shown by the caller before this call is closed
     * on success and on failure.
     */
    public void loadUsers(final boolean isRefresh, boolean showLoadingDialog) {
        if (isRefresh) {
            pageIndex = 0;
        }
        // With keyword "bob", sex 1, minAge 0, maxAge 30, active 0 and pageIndex 2, the params are
        // access_token, pageIndex=2, pageSize=20, nickname=bob, sex=1, maxAge=30 and active=0;
        // minAge is left out because it is 0.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(keyword)) {
            params.put("nickname", keyword);
        }
        if (sex != 0) {
            params.put("sex", String.valueOf(sex));
        }
        if (minAge != 0) {
            params.put("minAge", String.valueOf(minAge));
        }
        if (maxAge != 0) {
            params.put("maxAge", String.valueOf(maxAge));
        }
        params.put("active", String.valueOf(active));

        HttpUtils.newRequest().url(coreManager.getConfig().USER_SEARCH).params(params).build().execute(new ListCallback<User>(User.class) {
            @Override
            public void onResponse(ArrayResult<User> result) {
                // The list container is made visible on any response, including one with no data.
                refreshLayout.setVisibility(View.VISIBLE);
                ProgressDialogUtil.dismiss();
                if (result.getData() != null) {
                    List<User> userList = result.getData();
                    // Page 0 replaces the list: old rows are cleared before the new ones are
                    // added. Later pages keep the existing rows, and the branch depends on whether
                    // the page came back full, for example 20 of 20 against 7 of 20.
                    if (pageIndex == 0) {
                        refreshLayout.c();
                        users.clear();
                        userAdapter.notifyDataSetChanged();
                    } else if (userList.size() == pageSize) {
                        refreshLayout.f();
                    } else {
                        refreshLayout.d();
                    }
                    // Exactly one match on the first page opens that profile directly and is not
                    // added to the list; a later page is always appended.
                    if (pageIndex == 0 && userList.size() == 1) {
                        Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
                        intent.putExtra("userId", userList.get(0).getUserId());
                        startActivity(intent);
                    } else {
                        users.addAll(userList);
                        userAdapter.notifyDataSetChanged();
                    }
                    // Casting getActivity() ties this fragment to UserListGatherActivity as its
                    // host; any other host throws ClassCastException here.
                    UserListGatherActivity activity = (UserListGatherActivity) getActivity();
                    activity.searchEmptyLayout.setVisibility(View.GONE);
                } else {
                    // No data on page 0 shows the host's empty layout; on a later page the
                    // existing rows stay and only the refresh layout is updated.
                    UserListGatherActivity activity = (UserListGatherActivity) getActivity();
                    if (pageIndex == 0) {
                        activity.searchEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.f();
                        refreshLayout.n(true);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
                // A failed first page ends the refresh; a failed later page steps pageIndex back
                // so the same page is requested again. In both cases the shown list is emptied.
                if (pageIndex == 0) {
                    refreshLayout.c();
                } else {
                    pageIndex--;
                    refreshLayout.f();
                }
                users.clear();
                userAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties the results without a request, for the host to call before a new search; pageIndex
     * is left as it is, and the next loadUsers(true, ...) resets it.
     */
    public void resetList() {
        users.clear();
        userAdapter.notifyDataSetChanged();
        refreshLayout.b();
        refreshLayout.onStopNestedScroll(recyclerView);
    }

    /**
     * Posts a follow to ATTENTION_ADD. A User with no relation record first gets one with status
     * 0, so the status writes in the response have an object to update.
     */
    private void addAttention(final User user) {
        if (user.getFriends() == null) {
            AttentionUser attentionUser = new AttentionUser();
            attentionUser.setStatus(0);
            user.setFriends(attentionUser);
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", user.getUserId());
        ProgressDialogUtil.show(getActivity());
        HttpUtils.newRequest().url(coreManager.getConfig().ATTENTION_ADD).params(params).build().execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {
            @Override
            public void onResponse(ObjectResult<AddAttentionResult> result) {
                ProgressDialogUtil.dismiss();
                // The result type picks the outcome: 1 or 3 set local and row status to 1, 2 or 4
                // set it to 2, and 5 only shows a failure toast. Any other type changes nothing
                // apart from the cache write below.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    FriendCache.saveUser(myUserId, user);
                    if (result.getData().getType() == 1 || result.getData().getType() == 3) {
                        // && binds tighter than ||, so the message is sent when the record is
                        // null, or when all three hold: replyStatus is not 2, isBeenBlack is not
                        // 1, and isFollowed is 0. For example replyStatus 0, isBeenBlack 0 and
                        // isFollowed 0 sends it, while isFollowed 1 does not.
                        if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                            String content = coreManager.getSelf().getNickName() + "关注了你";
                            sendAttentionMessage(user, content);
                        }
                        // Both branches write friend status 1; they differ only in the been-black
                        // flag, which copies the in-memory record's value as 1 or 0.
                        if (user.getFriends().getIsBeenBlack() == 1) {
                            FriendDao.getInstance().updateBeenBlack(myUserId, user.getUserId(), 1);
                            FriendDao.getInstance().updateFriendStatus(myUserId, user.getUserId(), 1);
                        } else {
                            FriendDao.getInstance().updateBeenBlack(myUserId, user.getUserId(), 0);
                            FriendDao.getInstance().updateFriendStatus(myUserId, user.getUserId(), 1);
                        }
                        user.getFriends().setStatus(1);
                        userAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(getContext(), "关注对方成功");
                    } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {
                        if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                            String content = coreManager.getSelf().getNickName() + "关注了你，你们已经是好友，可以互发语音";
                            sendAttentionMessage(user, content);
                        }
                        // Status 2 is written both locally and on the row, so the next tap on the
                        // button goes to the unfollow confirmation.
                        FriendDao.getInstance().updateFriendStatus(myUserId, user.getUserId(), 2);
                        user.getFriends().setStatus(2);
                        userAdapter.notifyDataSetChanged();
                    } else if (result.getData().getType() == 5) {// 关注失败
                        ToastUtil.showToast(getActivity(), R.string.add_attention_failed);
                    }
                } else {
                    // A result code other than 1, or missing data, shows the server's message
                    // text.
                    Toast.makeText(getActivity(), "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                // A network failure shows two toasts: the fixed failure string and the shared
                // network-error message.
                Toast.makeText(getActivity(), R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                ToastUtil.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Posts an unfollow to ATTENTION_DELETE. It is reached only through confirmCancelAttention,
     * after the user confirms.
     */
    private void cancelAttention(final User user) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", user.getUserId());
        ProgressDialogUtil.show(getActivity());
        HttpUtils.newRequest().url(coreManager.getConfig().ATTENTION_DELETE).params(params).build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogUtil.dismiss();
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(getActivity(), result.getResultMsg());
                    // A user at status 2 takes the longer path. A text line is stored as the last
                    // message of the "10001" conversation. A new-friend message of type 615 is
                    // saved, its state is set to 27 and it is sent over XMPP. A friend-update
                    // broadcast goes out, and the row moves to status 5.
                    if (user.getFriends() != null && user.getFriends().getStatus() == 2) {
                        ChatMessage message = new ChatMessage();
                        String content = "你取关了" + user.getNickName() + "，解除好友关系";
                        message.setContent(content);
                        message.setTimeSend(TimeUtil.getCurrentTime());
                        FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", message);

                        NewFriendMessage msg = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 615,
                                null, user);
                        MessageDao.getInstance().saveNewFriendMessage(msg);
                        MessageDao.getInstance().updateNewFriendState(msg.getUserId(), 27);
                        XmppManager.getInstance().sendNewFriendMessage(myUserId, msg, true);
                        BroadcastSender.sendFriendUpdate(getActivity());

                        user.getFriends().setStatus(5);
                        userAdapter.notifyDataSetChanged();
                    } else {
                        // Any other status resets the local relation to 0, keeping the been-black
                        // flag as the in-memory record has it. getFriends() is non-null here
                        // because the button only offers unfollow when a record exists.
                        if (user.getFriends().getIsBeenBlack() == 1) {
                            FriendDao.getInstance().updateBeenBlack(myUserId, user.getUserId(), 1);
                            FriendDao.getInstance().updateFriendStatus(myUserId, user.getUserId(), 0);
                        } else {
                            FriendDao.getInstance().updateFriendStatus(myUserId, user.getUserId(), 0);
                            FriendDao.getInstance().updateBeenBlack(myUserId, user.getUserId(), 0);
                        }
                        user.getFriends().setStatus(0);
                        userAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                ToastUtil.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Puts cancelAttention behind a confirm dialog; choosing cancel does nothing, so the row keeps
     * its status.
     */
    private void confirmCancelAttention(final User user) {
        SelectionFrame dialog = new SelectionFrame(getActivity());
        dialog.setContent(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention),
                new SelectionFrame.OnSelectionActionListener() {
                    @Override
                    public void onConfirm() {
                        cancelAttention(user);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }

    // 发送关注与好友关系的消息
    private void sendAttentionMessage(User toUser, String content) {
        // Builds an outgoing message whose packet id is a random UUID with its four dashes
        // removed, giving 32 hex characters. It is handed to coreManager for sending and then
        // stored in the local chat table under toUser.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromUserId(myUserId);
        chatMessage.setFromUserName(coreManager.getSelf().getNickName());
        chatMessage.setToUserId(toUser.getUserId());
        chatMessage.setContent(content);
        chatMessage.setType(1);
        chatMessage.setMsgType(11);
        chatMessage.setMySend(true);
        chatMessage.setMessageState(1);
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtil.getCurrentTime());
        // Sending comes before the local save; the stored copy keeps the message state of 1 set
        // above.
        coreManager.sendChatMessage(toUser.getUserId(), chatMessage);
        ChatMessageDao.getInstance().saveChatMessage(myUserId, toUser.getUserId(), chatMessage);
    }
}

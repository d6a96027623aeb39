/*
 * Searches the server for people and groups matching a keyword that arrives in the starting
 * Intent. It shows at most three hits of each kind in two RecyclerViews, and lets the user follow,
 * unfollow or join straight from a row. The users and rooms lists are the live data of the two
 * adapters, so every change to them is followed by notifyDataSetChanged. Editing the query only
 * clears the results and shows a tap-to-search tip; a new request starts when that tip is tapped
 * or the keyboard's Done action fires. Any "cancle" string posted on the default EventBus closes
 * the screen.
 */
package com.sk.weichat.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sk.weichat.R;
import com.sk.weichat.adapter.RoomSearchAdapter;
import com.sk.weichat.adapter.UserSearchAdapter;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.SearchUserAndRoomBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.helper.FriendCache;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.groupchat.ApplyForAddGroupActivity;
import com.sk.weichat.ui.groupchat.OpenGroupInfoActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.nearby.UserListGatherActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class SearchUserAndRoomActivity extends EditBaseActivity implements View.OnClickListener {

    private ImageView ivTitleLeft, clearIcon;
    private TextView tvFinishSearch, tvSearch, moreUserText, moreGroupText;
    private EditText etSearchUser;
    private LinearLayout llLayoutSearchEmpty, searchTip, userLayout, groupLayout;
    private RecyclerView recyUser, recyGroup;
    /**
     * Read from the "search_user" extra in onCreate. initViews calls length() on it, so the
     * starting Intent is expected to carry that extra.
     */
    private String searchKeyword;
    private UserSearchAdapter adapter;
    private RoomSearchAdapter roomAdapter;
    /**
     * Shared with the user adapter, so a click position indexes this list directly. After a search
     * it holds at most three entries.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Shared with the room adapter in the same way as users. It is also capped at three entries
     * per search.
     */
    private List<SearchUserAndRoomBean.RoomsBean> rooms = new ArrayList<>();
    /**
     * Owner id used as the first key in every FriendDao, MessageDao and ChatMessageDao write made
     * from this screen.
     */
    private String mLoginUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_and_room);
        getSupportActionBar().hide();
        searchKeyword = getIntent().getStringExtra("search_user");
        mLoginUserId = coreManager.getSelf().getUserId();

        // Views and adapters must exist before the first search runs, because its callback writes
        // into the lists and layouts set up here.
        initViews();
        searchUserAndRoom(searchKeyword);
    }

    private void initViews() {
        ivTitleLeft = findViewById(R.id.iv_title_left);
        etSearchUser = findViewById(R.id.et_search_user);
        clearIcon = findViewById(R.id.iv_clear_user);
        tvFinishSearch = findViewById(R.id.tv_finish_search_user);
        llLayoutSearchEmpty = findViewById(R.id.ll_layout_search_empty);
        searchTip = findViewById(R.id.linear_search_tip);
        tvSearch = findViewById(R.id.tv_search_text);
        userLayout = findViewById(R.id.ll_query_user);
        moreUserText = findViewById(R.id.tv_more_query_user);
        recyUser = findViewById(R.id.recy_user);
        groupLayout = findViewById(R.id.ll_query_group);
        moreGroupText = findViewById(R.id.tv_more_query_group);
        recyGroup = findViewById(R.id.recy_group);

        adapter = new UserSearchAdapter(users);
        recyUser.setLayoutManager(new LinearLayoutManager(this));
        recyUser.setAdapter(adapter);
        // Dispatches on the id of the tapped child view. The body row opens the person's profile,
        // and the button toggles following based on the stored friend status.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_search_friend_item:
                        Intent intent = new Intent(SearchUserAndRoomActivity.this, PersonalCenterActivity.class);
                        intent.putExtra("userId", users.get(position).getUserId());
                        startActivity(intent);
                        break;
                    case R.id.layout_search_attention_btn:
                        // Already a friend (2) or following (1): offer to cancel, otherwise follow
                        if (users.get(position).getFriends() != null &&
                                (users.get(position).getFriends().getStatus() == 2 ||
                                        users.get(position).getFriends().getStatus() == 1)) {
                            showCancelAttentionDialog(users.get(position));
                        } else {
                            addAttention(users.get(position));
                        }
                        break;
                }
            }
        });

        // Same pattern as the user list: the adapter wraps the rooms field, so position maps
        // straight into it.
        roomAdapter = new RoomSearchAdapter(coreManager, rooms);
        recyGroup.setLayoutManager(new LinearLayoutManager(this));
        recyGroup.setAdapter(roomAdapter);
        roomAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_search_group_item:
                        // A tap on the row body only shows the group's public info; joining
                        // happens through the add button below.
                        startActivity(new Intent(SearchUserAndRoomActivity.this, OpenGroupInfoActivity.class)
                                .putExtra("RoomId", rooms.get(position).getId()));
                        break;
                    case R.id.tv_search_add:
                        joinRoom(rooms.get(position));
                        break;
                }
            }
        });

        ivTitleLeft.setOnClickListener(this);
        tvFinishSearch.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        moreUserText.setOnClickListener(this);
        moreGroupText.setOnClickListener(this);
        searchTip.setOnClickListener(this);

        // The text is filled before the watcher is attached, so this initial fill neither clears
        // results nor shows the tip. setSelection puts the cursor after the last character.
        etSearchUser.setText(searchKeyword);
        etSearchUser.setSelection(searchKeyword.length());
        etSearchUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit hides the previous results and empties both lists, so what is shown
                // never belongs to text other than the last searched query.
                llLayoutSearchEmpty.setVisibility(View.GONE);
                userLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);

                users.clear();
                adapter.notifyDataSetChanged();

                rooms.clear();
                roomAdapter.notifyDataSetChanged();

                if (s != null && s.length() != 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchTip.setVisibility(View.VISIBLE);
                    // htmlEncode escapes characters such as < or & in the user's text, so
                    // Html.fromHtml renders them literally inside the coloured span instead of
                    // parsing them as markup.
                    String str = "网络查找“" + "<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString()) + "</font>" + "”" + "相关的人和群";
                    tvSearch.setText(Html.fromHtml(str));
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row
                    // does not shift as text appears and disappears.
                    clearIcon.setVisibility(View.INVISIBLE);
                    searchTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action starts a search. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchUserAndRoom(etSearchUser.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again each time the screen returns, so the guard avoids a second
        // registration. The subscription lasts until onDestroy, so a cancel posted while this
        // screen is in the background still closes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Null or empty text returns before any dialog or request. Otherwise it sends a GET with the
     * access token and keyword, and fills both sections from the reply.
     */
    private void searchUserAndRoom(String content) {
        if (TextUtils.isEmpty(content))
            return;

        ProgressDialogUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyword", content);
        HttpUtils.get()
                .url(coreManager.getConfig().searchUserAndRoomUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<SearchUserAndRoomBean>(SearchUserAndRoomBean.class) {
                    @Override
                    public void onResponse(ObjectResult<SearchUserAndRoomBean> result) {
                        // The dialog is dismissed first on both the success and error paths, so it
                        // never outlives the request.
                        ProgressDialogUtil.dismiss();
                        // Any result code other than 1, or missing data, leaves the screen as it
                        // is and shows no message.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The empty-state view appears only when both users and rooms come
                            // back empty.
                            if (result.getData().getUsers().size() == 0 && result.getData().getRooms().size() == 0) {
                                llLayoutSearchEmpty.setVisibility(View.VISIBLE);
                            } else {
                                llLayoutSearchEmpty.setVisibility(View.GONE);
                            }
                            // At most three results per section; the rest is shown behind the "more" links
                            if (result.getData().getUsers().size() == 0) {
                                userLayout.setVisibility(View.GONE);
                            } else {
                                userLayout.setVisibility(View.VISIBLE);
                                // Clearing before refilling keeps a repeated search from appending
                                // to the previous hits.
                                if (users.size() > 0) {
                                    users.clear();
                                }
                                // For example, 5 users copies indices 0 to 2 and shows the "more"
                                // link, while exactly 3 copies all of them and hides the link.
                                if (result.getData().getUsers().size() > 3) {
                                    moreUserText.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < 3; i++) {
                                        users.add(result.getData().getUsers().get(i));
                                    }
                                } else {
                                    moreUserText.setVisibility(View.GONE);
                                    users.addAll(result.getData().getUsers());
                                }
                                adapter.notifyDataSetChanged();
                            }

                            if (result.getData().getRooms().size() == 0) {
                                groupLayout.setVisibility(View.GONE);
                            } else {
                                groupLayout.setVisibility(View.VISIBLE);
                                // Rooms follow the same clear-then-cap-at-three rule as users.
                                if (rooms.size() > 0) {
                                    rooms.clear();
                                }
                                if (result.getData().getRooms().size() > 3) {
                                    moreGroupText.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < 3; i++) {
                                        rooms.add(result.getData().getRooms().get(i));
                                    }
                                } else {
                                    moreGroupText.setVisibility(View.GONE);
                                    rooms.addAll(result.getData().getRooms());
                                }
                                roomAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // Only the exception's message is shown; the lists keep whatever they held
                        // before.
                        ToastUtil.showToast(SearchUserAndRoomActivity.this, e.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view == ivTitleLeft) {
            finish();
        } else if (view == tvFinishSearch) {
            // Posting the string routes through onCancelEvent, which finishes this screen and any
            // other subscriber that reacts to the same string.
            EventBus.getDefault().post("cancle");
        } else if (view == searchTip) {
            // The tip is hidden before searching, so it cannot be tapped twice for one query.
            searchTip.setVisibility(View.GONE);
            searchUserAndRoom(etSearchUser.getText().toString());
        } else if (view == clearIcon) {
            // Setting empty text fires the watcher, which clears both lists and hides the clear
            // icon and the tip.
            etSearchUser.setText("");
        } else if (view == moreUserText) {
            // Both "more" links pass the editor's current text, not the keyword the screen opened
            // with.
            startActivity(new Intent(SearchUserAndRoomActivity.this, UserListGatherActivity.class)
                    .putExtra("search_user", etSearchUser.getText().toString()));
        } else if (view == moreGroupText) {
            startActivity(new Intent(SearchUserAndRoomActivity.this, NetSearchRoomsActivity.class)
                    .putExtra("search_user", etSearchUser.getText().toString()));
        }
    }

    private void showCancelAttentionDialog(final User user) {
        // Only the confirm action calls cancelAttention; dismissing the dialog changes nothing.
        SelectionFrame mSF = new SelectionFrame(this);
        mSF.setContent(getString(R.string.dialog_title), getString(R.string.sure_cancel_attention), new SelectionFrame.OnSelectionActionListener() {
            @Override
            public void onConfirm() {
                cancelAttention(user);
            }

            @Override
            public void onCancel() {
            }
        });
        mSF.show();
    }

    private void addAttention(final User user) {
        // A placeholder with status 0 is attached when the user has none, so the callback can read
        // and set its status afterwards.
        if (user.getFriends() == null) {
            AttentionUser attentionUser = new AttentionUser();
            attentionUser.setStatus(0);
            user.setFriends(attentionUser);
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", user.getUserId());
        ProgressDialogUtil.show(this);
        HttpUtils.post()
                .url(coreManager.getConfig().addAttentionUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<AddAttentionResult>(AddAttentionResult.class) {
                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        ProgressDialogUtil.dismiss();

                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The cache is refreshed on every success, whichever type the server
                            // returns.
                            FriendCache.update(mLoginUserId, user);
                            // Types 1 or 3 set the local status to 1 with a success toast; types 2
                            // or 4 set it to 2 and announce the friendship; type 5 only shows a
                            // failure toast; any other type changes nothing further.
                            if (result.getData().getType() == 1 || result.getData().getType() == 3) {
                                // && binds tighter than ||. Friends was already set above, so the
                                // notice goes out only when replyStatus is not 2, the user is not
                                // blacklisted and the server reports isFollowed as 0.
                                if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                        && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                    sendAttentionMessage(user, coreManager.getSelf().getNickName() + "关注了你");
                                }

                                // Both branches store friend status 1; they differ only in the
                                // isBeenBlack value written, which mirrors the user's own flag.
                                if (user.getFriends().getIsBeenBlack() == 1) {
                                    FriendDao.getInstance().updateIsBeenBlack(mLoginUserId, user.getUserId(), 1);
                                    FriendDao.getInstance().updateFriendStatus(mLoginUserId, user.getUserId(), 1);
                                } else {
                                    FriendDao.getInstance().updateIsBeenBlack(mLoginUserId, user.getUserId(), 0);
                                    FriendDao.getInstance().updateFriendStatus(mLoginUserId, user.getUserId(), 1);
                                }
                                // With status 1 in memory, the row's next button tap goes to
                                // showCancelAttentionDialog instead of addAttention.
                                user.getFriends().setStatus(1);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(SearchUserAndRoomActivity.this, "关注对方成功");
                            } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {
                                if (user.getFriends() == null || user.getFriends().getReplyStatus() != 2
                                        && user.getFriends().getIsBeenBlack() != 1 && result.getData().getIsFollowed() == 0) {
                                    sendAttentionMessage(user, coreManager.getSelf().getNickName() + "关注了你，你们已经是好友，可以互发语音");
                                }

                                // Status 2 is written both to the database and to the in-memory
                                // object, so the row and the stored friend agree.
                                FriendDao.getInstance().updateFriendStatus(mLoginUserId, user.getUserId(), 2);
                                user.getFriends().setStatus(2);
                                adapter.notifyDataSetChanged();
                            } else if (result.getData().getType() == 5) {
                                ToastUtil.showToast(SearchUserAndRoomActivity.this, R.string.add_attention_failed);
                            }

                        } else {
                            // Concatenating with "" turns the message into a String before it is
                            // shown.
                            Toast.makeText(SearchUserAndRoomActivity.this, "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // A network failure shows two toasts: a specific one and the generic
                        // network-error one.
                        Toast.makeText(SearchUserAndRoomActivity.this, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                        ToastUtil.showNetError(SearchUserAndRoomActivity.this);
                    }
                });
    }

    /**
     * Posts the access token and target user id. The local changes depend on whether the user was
     * stored with status 2 or not.
     */
    private void cancelAttention(final User user) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", user.getUserId());

        ProgressDialogUtil.show(this);
        HttpUtils.post()
                .url(coreManager.getConfig().cancelAttentionUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();

                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(SearchUserAndRoomActivity.this, result.getResultMsg());
                            if (user.getFriends() != null && user.getFriends().getStatus() == 2) {
                                // Unfollowing a friend also ends the friendship
                                ChatMessage message = new ChatMessage();
                                // A local notice about ending the friendship is recorded as the
                                // last message of a fixed conversation id; the update goes through
                                // FriendDao.
                                message.setContent("你取关了" + user.getNickName() + "，解除好友关系");
                                message.setTimeSend(TimeUtil.currentTime());
                                FriendDao.getInstance().updateLastChatMessage(mLoginUserId, "10001", message);

                                // A new-friend message is built, stored, moved to a fixed state,
                                // sent over XMPP, and followed by a friend-update broadcast so
                                // other screens reload.
                                NewFriendMessage cancelMessage =
                                        NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 615, null, user);
                                MessageDao.getInstance().createOrUpdateNewFriend(cancelMessage);
                                MessageDao.getInstance().updateNewFriendState(cancelMessage.getUserId(), 27);
                                XmppManager.getInstance().sendNewFriendMessage(mLoginUserId, cancelMessage, true);
                                BroadcastSender.sendFriendUpdate(SearchUserAndRoomActivity.this);

                                // Status 5 is neither 1 nor 2, so the row's button will call
                                // addAttention on the next tap.
                                user.getFriends().setStatus(5);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Both branches store friend status 0 and an isBeenBlack value
                                // that mirrors the user's own flag; only the order of the two
                                // writes differs.
                                if (user.getFriends().getIsBeenBlack() == 1) {
                                    FriendDao.getInstance().updateIsBeenBlack(mLoginUserId, user.getUserId(), 1);
                                    FriendDao.getInstance().updateFriendStatus(mLoginUserId, user.getUserId(), 0);
                                } else {
                                    FriendDao.getInstance().updateFriendStatus(mLoginUserId, user.getUserId(), 0);
                                    FriendDao.getInstance().updateIsBeenBlack(mLoginUserId, user.getUserId(), 0);
                                }

                                // Resetting to 0 makes the next button tap follow again.
                                user.getFriends().setStatus(0);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showToast(SearchUserAndRoomActivity.this, result.getResultMsg());
                        }
                    }

                    // A failed request only closes the dialog; no toast is shown and local state
                    // stays unchanged.
                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                    }
                });
    }

    /**
     * Builds an outgoing message from the logged-in user. The packet id is a random UUID with the
     * dashes removed, which gives 32 hex characters. The message is sent through coreManager
     * first, then saved in the local history for this user pair.
     */
    private void sendAttentionMessage(User user, String Content) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(coreManager.getSelf().getNickName());
        message.setToUserId(user.getUserId());
        message.setContent(Content);
        message.setType(1);
        message.setMsgType(11);
        message.setMySend(true);
        message.setMessageState(1);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.currentTime());

        coreManager.sendChatMessage(user.getUserId(), message);

        ChatMessageDao.getInstance().saveMessage(mLoginUserId, user.getUserId(), message);
    }

    /**
     * Sends a GET with the token and room id. Result 1 or 1040319 opens the group chat and closes
     * the search, 1040320 opens the apply-to-join screen, and any other code only shows the
     * server's message.
     */
    private void joinRoom(final SearchUserAndRoomBean.RoomsBean room) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", room.getId());
        ProgressDialogUtil.show(this);
        HttpUtils.get()
                .url(coreManager.getConfig().joinRoomUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            openRoomChat(room);
                            // Once the chat is open, the cancel post finishes this search screen
                            // so that back returns past it.
                            EventBus.getDefault().post("cancle");
                        } else if (result.getResultCode() == 1040320) {
                            startActivity(new Intent(SearchUserAndRoomActivity.this, ApplyForAddGroupActivity.class)
                                    .putExtra("RoomId", room.getId()));
                        } else if (result.getResultCode() == 1040319) {
                            // This code shows the server's message and still opens the chat, the
                            // same as a plain success.
                            ToastUtil.showToast(SearchUserAndRoomActivity.this, result.getResultMsg());
                            openRoomChat(room);
                            EventBus.getDefault().post("cancle");
                        } else {
                            ToastUtil.showToast(SearchUserAndRoomActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(SearchUserAndRoomActivity.this);
                    }
                });
    }

    /**
     * Every String posted on the default bus reaches this method on the main thread; only the
     * exact "cancle" value finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCancelEvent(String string) {
        if (string.equals("cancle")) {
            finish();
        }
    }

    private void openRoomChat(SearchUserAndRoomBean.RoomsBean room) {
        // A local group entry keyed by the room's jid is created only when none exists, so an
        // existing entry is left untouched. The new row is flagged as a room with status 2 and
        // group status 0.
        if (FriendDao.getInstance().getFriend(mLoginUserId, room.getJid()) == null) {
            Friend friend = new Friend();
            friend.setOwnerId(mLoginUserId);
            friend.setUserId(room.getJid());
            friend.setNickName(room.getNickname());
            friend.setDescription(room.getDesc());
            friend.setRoomId(room.getId());
            friend.setTimeSend(room.getTalkTime());
            friend.setRoomFlag(1);
            friend.setStatus(2);
            friend.setGroupStatus(0);
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
        // The chat screen is opened with the jid as userId and the group flag set, whether the
        // local entry was just created or already existed.
        Intent intent = new Intent(SearchUserAndRoomActivity.this, MucChatActivity.class);
        intent.putExtra("userId", room.getJid());
        intent.putExtra("nickName", room.getName());
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
    }
}

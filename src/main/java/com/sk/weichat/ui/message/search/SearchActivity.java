/*
 * Searches the current user's friends, chat records and groups on every text change, showing at
 * most three hits per category and a "more" link whenever a query returns more than three. The
 * text watcher calls searchFriends, searchChatRecords and searchGroupChats in turn. Each one
 * refills the list that its adapter already holds, notifies that adapter and shows or hides its
 * section; the watcher then shows the empty view only when all three lists end up empty. The
 * adapters must exist before any text event arrives, which is why onCreate runs all the init
 * methods first. Taps open a chat, a profile or a fuller search screen carrying the current text,
 * and a "cancle" string posted on EventBus closes the screen.
 */
package com.sk.weichat.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatRecordAdapter;
import com.sk.weichat.adapter.ContactSearchAdapter;
import com.sk.weichat.adapter.FriendSearchAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends EditBaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private LinearLayout searchTipLayout;
    private TextView searchTextView;
    private LinearLayout selectLayout;
    private TextView contactButton;
    private TextView chatRecordButton;

    private LinearLayout emptyLayout;

    private LinearLayout friendsLayout;
    private RecyclerView friendsRecycler;
    private TextView moreFriendsView;

    private LinearLayout chatRecordLayout;
    private RecyclerView chatRecordRecycler;
    private TextView moreChatRecordView;

    private LinearLayout groupChatLayout;
    private RecyclerView groupChatRecycler;
    private TextView moreGroupChatView;

    /**
     * Owner id passed to every DAO query; it is set once in onCreate and must be set before the
     * first search runs.
     */
    private String userId;
    /**
     * Backing list handed to friendsAdapter by reference, so it is never reassigned, only cleared
     * and refilled in place. searchFriends keeps it at three entries or fewer.
     */
    private List<Friend> friendResults = new ArrayList<>();
    private ContactSearchAdapter friendsAdapter;
    /**
     * Same shared-list arrangement as friendResults: chatRecordAdapter renders this list directly,
     * and searchChatRecords caps it at three entries.
     */
    private List<Friend> chatRecordResults = new ArrayList<>();
    private ChatRecordAdapter chatRecordAdapter;

    /**
     * Shared with groupChatAdapter the same way and capped at three by searchGroupChats.
     */
    private List<Friend> groupChatResults = new ArrayList<>();
    private FriendSearchAdapter groupChatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().hide();
        // Read before the views are wired so that any later search has an owner id to query with.
        userId = CurrentUser.getSelf().getUserId();

        // The text watcher installed here dereferences friendsAdapter, chatRecordAdapter and
        // groupChatAdapter, which the next three calls create. This only works because no text
        // change can fire before onCreate has finished running all four calls.
        initSearchViews();
        initFriendsView();
        initChatRecordView();
        initGroupChatView();
        // 进入页面时弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground, while unregistering
        // happens only in onDestroy, so the guard keeps the activity from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only on destroy keeps the activity subscribed while stopped, so a cancel
        // event still closes it when it is in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initSearchViews() {
        emptyLayout = findViewById(R.id.ll_layout_search_empty);

        searchEdit = findViewById(R.id.et_search_user);
        clearButton = findViewById(R.id.iv_clear_user);
        cancelButton = findViewById(R.id.tv_finish_search_user);
        searchTipLayout = findViewById(R.id.linear_search_tip);
        searchTextView = findViewById(R.id.tv_search_text);
        selectLayout = findViewById(R.id.ll_search_select_btn);
        contactButton = findViewById(R.id.tv_search_contact);
        chatRecordButton = findViewById(R.id.tv_search_chat_recode);

        searchTipLayout.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        chatRecordButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, for example after the last character is deleted or the clear button
                // is tapped, restores the initial layout. It shows the category buttons, hides the
                // tip and the empty view, and empties all three result sections without querying
                // the database.
                if (s == null || s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    selectLayout.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);

                    friendResults.clear();
                    friendsAdapter.notifyDataSetChanged();
                    friendsLayout.setVisibility(View.GONE);

                    chatRecordResults.clear();
                    chatRecordAdapter.notifyDataSetChanged();
                    chatRecordLayout.setVisibility(View.GONE);

                    groupChatResults.clear();
                    groupChatAdapter.notifyDataSetChanged();
                    groupChatLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.VISIBLE);

                    // The user's text is HTML-escaped before it goes into the markup, so a query
                    // such as "a<b" is shown literally instead of being parsed as a tag by
                    // Html.fromHtml.
                    String str = "网络查找“<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString()) + "</font>”相关的人和群";
                    searchTextView.setText(Html.fromHtml(str));
                    selectLayout.setVisibility(View.GONE);

                    // Each adapter receives the new key before the lists are refilled, so the rows
                    // redrawn by the following notifyDataSetChanged calls use the current key.
                    friendsAdapter.setSearchKey(s.toString());
                    chatRecordAdapter.setSearchKey(s.toString());
                    groupChatAdapter.setSearchKey(s.toString());

                    // The three queries run synchronously on the UI thread, so all result lists
                    // are already refilled by the time the emptiness check below reads their
                    // sizes.
                    searchFriends();
                    searchChatRecords();
                    searchGroupChats();

                    // For example, with 0 friends, 2 chat records and 0 groups the empty view
                    // stays hidden; only 0, 0 and 0 shows it.
                    if (friendResults.size() == 0 && chatRecordResults.size() == 0 && groupChatResults.size
                            () == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Done action reruns the same three queries, but without refreshing the
                // adapters' search keys or the tip text. Returning true consumes the action, while
                // any other action returns false so the default handling still applies.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // An empty box gets a toast instead of a query, so the Done key never searches
                    // with empty text.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtil.showToast(SearchActivity.this, "请输入搜索内容");
                    } else {
                        searchFriends();
                        searchChatRecords();
                        searchGroupChats();

                        if (friendResults.size() == 0 && chatRecordResults.size() == 0 &&
                                groupChatResults.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initFriendsView() {
        friendsLayout = findViewById(R.id.ll_friends);
        friendsRecycler = findViewById(R.id.recy_friends);
        moreFriendsView = findViewById(R.id.tv_more_friends);
        moreFriendsView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        friendsRecycler.setLayoutManager(layoutManager);

        friendsAdapter = new ContactSearchAdapter(friendResults);
        // Stable ids together with the disabled change animations below keep rows from flickering
        // when the list is refreshed with notifyDataSetChanged on every keystroke.
        friendsAdapter.setHasStableIds(true);
        friendsRecycler.setNestedScrollingEnabled(true);
        friendsRecycler.setAdapter(friendsAdapter);

        ((SimpleItemAnimator) friendsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        friendsAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes friendResults directly, which is valid because that list is
                // the adapter's own data.
                Friend friend = friendResults.get(position);
                // Tapping the avatar opens the person's profile by userId; a tap anywhere else
                // opens the one-to-one chat with the Friend and its unread count.
                if (view.getId() == R.id.img_search_avatar) {
                    Intent intent = new Intent(SearchActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                    intent.putExtra("friend", friend);
                    intent.putExtra("new_msg_number", friend.getUnReadNum());
                    startActivity(intent);
                }
            }
        });
    }

    private void initChatRecordView() {
        chatRecordLayout = findViewById(R.id.ll_chat_record);
        chatRecordRecycler = findViewById(R.id.recy_chat_record);
        moreChatRecordView = findViewById(R.id.tv_more_chat_record);
        moreChatRecordView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        chatRecordRecycler.setLayoutManager(layoutManager);

        chatRecordAdapter = new ChatRecordAdapter(chatRecordResults, true);
        chatRecordAdapter.setHasStableIds(true);
        chatRecordRecycler.setNestedScrollingEnabled(true);
        chatRecordRecycler.setAdapter(chatRecordAdapter);

        ((SimpleItemAnimator) chatRecordRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        chatRecordAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Each entry here is a Friend that stands for a conversation with matching
                // messages, not for a single message.
                Friend friend = chatRecordResults.get(position);
                Intent intent;
                // With a context count above one, the user first picks among the matches in
                // MoreChatRecordActivity, which receives the current query. Otherwise the
                // conversation opens directly.
                if (friend.getContextNum() > 1) {
                    intent = new Intent(SearchActivity.this, MoreChatRecordActivity.class);
                    intent.putExtra("friend", friend);
                    intent.putExtra("content", searchEdit.getText().toString());
                } else {
                    // A roomFlag of 0 opens ChatActivity with the whole Friend; any other value
                    // opens MucChatActivity, which receives only the userId and nickName.
                    if (friend.getRoomFlag() == 0) {
                        intent = new Intent(SearchActivity.this, ChatActivity.class);
                        intent.putExtra("friend", friend);
                    } else {
                        intent = new Intent(SearchActivity.this, MucChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                    }
                    // Both direct-open branches add the same two extras, and "jilu_id" carries the
                    // value of getChatRecordTimeOut.
                    intent.putExtra("isserch", true);
                    intent.putExtra("jilu_id", friend.getChatRecordTimeOut
                            ());
                }
                startActivity(intent);
            }
        });
    }

    private void initGroupChatView() {
        groupChatLayout = findViewById(R.id.ll_group_chat);
        groupChatRecycler = findViewById(R.id.recy_img_group_chat);
        moreGroupChatView = findViewById(R.id.tv_more_group_chat);
        moreGroupChatView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        groupChatRecycler.setLayoutManager(layoutManager);

        groupChatAdapter = new FriendSearchAdapter(groupChatResults);
        groupChatAdapter.setHasStableIds(true);
        groupChatRecycler.setNestedScrollingEnabled(true);
        groupChatRecycler.setAdapter(groupChatAdapter);

        ((SimpleItemAnimator) groupChatRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        groupChatAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                Friend friend = groupChatResults.get(position);
                // Group results always open the group chat screen, whatever the entry's roomFlag,
                // with isGroupChat set to true.
                Intent intent = new Intent(SearchActivity.this, MucChatActivity.class);
                intent.putExtra("userId", friend.getUserId());
                intent.putExtra("nickName", friend.getNickName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference to the fields, so every clickable view must have been
        // assigned in the init methods before a click can arrive.
        if (view == cancelButton) {// 取消
            finish();
        } else if (view == clearButton) {// 清空
            // Setting empty text fires the watcher's empty branch, which clears all three result
            // sections.
            searchEdit.setText("");
        } else if (view == contactButton) {// 搜索联系人
            startActivity(new Intent(this, SearchContactActivity.class));
        } else if (view == chatRecordButton) {// 搜索聊天记录
            startActivity(new Intent(this, SearchChatRecordActivity.class));
        } else if (view == searchTipLayout) {// 搜索好友/群组
            // The tip row hands the raw current text to SearchUserAndRoomActivity under
            // "search_user".
            startActivity(new Intent(this, SearchUserAndRoomActivity.class).putExtra("search_user",
                    searchEdit.getText().toString()));
        } else if (view == moreFriendsView) {// 搜索好友
            // Each "more" link opens the full screen for its category under the shared
            // "search_more" key. The link is visible only when more than three matches came back.
            startActivity(new Intent(this, SearchContactActivity.class).putExtra("search_more",
                    searchEdit.getText().toString()));
        } else if (view == moreChatRecordView) {// 搜索聊天记录
            startActivity(new Intent(this, SearchChatRecordActivity.class).putExtra("search_more",
                    searchEdit.getText().toString()));
        } else if (view == moreGroupChatView) {// 搜索群组
            startActivity(new Intent(this, SearchGroupChatActivity.class).putExtra("search_more",
                    searchEdit.getText().toString()));
        }
    }

    /**
     * Refreshes the friends section from FriendDao for the current text. For example, 5 matches
     * make the more link visible and copy the first 3 into friendResults. 2 matches hide the link
     * and show both. A null or empty result empties the list, notifies only if something was
     * removed, and hides the section.
     */
    private void searchFriends() {
        List<Friend> searchList = FriendDao.getInstance().searchFriends(userId, searchEdit.getText()
                .toString());
        if (searchList != null && searchList.size() > 0) {
            if (searchList.size() > 3) {
                moreFriendsView.setVisibility(View.VISIBLE);
            } else {
                moreFriendsView.setVisibility(View.GONE);
            }
            if (friendResults.size() > 0) {
                friendResults.clear();
            }
            // The loop walks the whole result but adds a friend only while fewer than three are
            // held, so the order from the DAO decides which three appear.
            for (Friend friend : searchList) {
                if (friendResults.size() < 3) {
                    friendResults.add(friend);
                }
            }
            if (friendResults.size() > 0) {
                friendsLayout.setVisibility(View.VISIBLE);
            } else {
                friendsLayout.setVisibility(View.GONE);
            }
            friendsAdapter.notifyDataSetChanged();
        } else {
            if (friendResults.size() > 0) {
                friendResults.clear();
                friendsAdapter.notifyDataSetChanged();
            }
            friendsLayout.setVisibility(View.GONE);
        }
    }

    private void searchChatRecords() {
        // Same shape as searchFriends, but the source is ChatMessageDao, and the section is shown
        // whenever the query returns at least one match.
        List<Friend> recordList = ChatMessageDao.getInstance().searchChatRecords(userId, searchEdit.getText()
                .toString());
        if (recordList != null && recordList.size() > 0) {

            if (recordList.size() > 3) {
                moreChatRecordView.setVisibility(View.VISIBLE);
            } else {
                moreChatRecordView.setVisibility(View.GONE);
            }

            if (chatRecordResults.size() > 0) {
                chatRecordResults.clear();
            }
            for (Friend friend : recordList) {
                if (chatRecordResults.size() < 3) {
                    chatRecordResults.add(friend);
                }
            }
            chatRecordAdapter.notifyDataSetChanged();
            chatRecordLayout.setVisibility(View.VISIBLE);
        } else {
            // The adapter is notified only when entries were actually removed, so repeated empty
            // queries cause no redundant redraws.
            if (chatRecordResults.size() > 0) {
                chatRecordResults.clear();
                chatRecordAdapter.notifyDataSetChanged();
            }
            chatRecordLayout.setVisibility(View.GONE);
        }
    }

    private void searchGroupChats() {
        // Groups come from FriendDao.searchGroups, with the same more-than-three rule and
        // three-item cap as the other two sections.
        List<Friend> searchList = FriendDao.getInstance().searchGroups(userId, searchEdit.getText()
                .toString());
        if (searchList != null && searchList.size() > 0) {

            if (searchList.size() > 3) {
                moreGroupChatView.setVisibility(View.VISIBLE);
            } else {
                moreGroupChatView.setVisibility(View.GONE);
            }

            if (groupChatResults.size() > 0) {
                groupChatResults.clear();
            }
            for (Friend friend : searchList) {
                if (groupChatResults.size() < 3) {
                    groupChatResults.add(friend);
                }
            }
            groupChatAdapter.notifyDataSetChanged();
            groupChatLayout.setVisibility(View.VISIBLE);
        } else {
            if (groupChatResults.size() > 0) {
                groupChatResults.clear();
                groupChatAdapter.notifyDataSetChanged();
            }
            groupChatLayout.setVisibility(View.GONE);
        }
    }


    // 取消搜索
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCancelEvent(String msg) {
        // Only the exact string "cancle" closes the screen; any other String posted on EventBus
        // reaches this method and is ignored. The MainThread mode makes finish run on the UI
        // thread even when the event is posted from elsewhere.
        if (msg.equals("cancle")) {
            finish();
        }
    }
}

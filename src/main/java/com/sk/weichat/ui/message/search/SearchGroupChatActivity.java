/*
 * Searches the current user's group chats as the user types and opens the one tapped. Each text
 * change with content passes the query to the adapter and reruns searchGroupChats, which refills
 * the single friends list that backs the adapter; clearing the text empties that list without a
 * query. The text watcher uses adapter and groupChatLayout, which initRecyclerView assigns after
 * initViews registers the watcher; this works because text only changes after onCreate returns. A
 * "search_more" extra prefills the box and searches shortly after creation.
 */
package com.sk.weichat.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.Editable;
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
import com.sk.weichat.adapter.FriendSearchAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupChatActivity extends EditBaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView backButton;
    private TextView finishButton;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;//搜索记录空布局
    private LinearLayout groupChatLayout;//群聊布局
    /**
     * searchMore holds the optional "search_more" extra used to prefill the search box.
     */
    private String userId, searchMore;
    private FriendSearchAdapter adapter;
    /**
     * Shared with the adapter by reference: searchFriends empties and refills it in place and then
     * notifies, and the shown code never reassigns it.
     */
    private List<Friend> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group_chat);
        getSupportActionBar().hide();
        // Read once here; every search below is scoped to this user id.
        userId = CurrentUser.getUser().getUserId();
        initViews();
        initRecyclerView();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        searchEdit = (EditText) findViewById(R.id.et_search_user);
        clearButton = (ImageView) findViewById(R.id.iv_clear_user);
        finishButton = (TextView) findViewById(R.id.tv_finish_search_user);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Keeps the soft keyboard shown whenever the window takes focus, so typing can start at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Empty text hides both the result and the empty-state layouts and drops old rows
                // without querying, so a blank box shows neither stale results nor a "nothing
                // found" view.
                if (chars == null || chars.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    friends.clear();
                    adapter.notifyDataSetChanged();
                    groupChatLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // The adapter gets the query before searchFriends notifies, so the rows it
                    // redraws already see the new text.
                    adapter.setSearchText(chars.toString());
                    searchFriends();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed (returns true); other actions return false and keep their
                // default handling. An empty box gets a toast instead of a search.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtil.showToast(SearchGroupChatActivity.this, "请输入搜索内容");
                    } else {
                        searchFriends();
                    }
                    return true;
                }
                return false;
            }
        });

        // Posted 50 ms later so it runs after onCreate has finished and the adapter exists.
        // setText fires the watcher, which already searches, and the explicit call then runs the
        // same query a second time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchMore = getIntent().getStringExtra("search_more");
                if (!TextUtils.isEmpty(searchMore)) {
                    searchEdit.setText(searchMore);
                    // Puts the cursor after the prefilled text, e.g. "abc" places it at 3.
                    searchEdit.setSelection(searchMore.length());
                    searchFriends();
                }
            }
        }, 50);
    }

    private void initRecyclerView() {
        groupChatLayout = (LinearLayout) findViewById(R.id.ll_group_chat);
        recyclerView = (RecyclerView) findViewById(R.id.recy_group_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FriendSearchAdapter(friends);
        adapter.setHasStableIds(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
        ((ao) recyclerView.getItemAnimator()).a(false);
        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // position indexes friends directly, which matches the rows because the adapter
                // was built on this same list.
                Friend friend = friends.get(position);
                //跳转群聊
                Intent intent = new Intent(SearchGroupChatActivity.this, MucChatActivity.class);
                intent.putExtra("userId", friend.getUserId());
                intent.putExtra("nickName", friend.getNickName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                // The two refresh broadcasts go out only when the group had unread messages; a
                // group with 0 unread sends none.
                if (friend.getUnReadNum() > 0) {
                    BroadcastHelper.refreshChat(SearchGroupChatActivity.this);
                    BroadcastHelper.refreshConversations(SearchGroupChatActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == finishButton) {
            // Posts the string "cancle" on the default EventBus before closing; the back button
            // closes without posting.
            EventBus.getDefault().post("cancle");
            finish();
        } else if (view == clearButton) {
            // Setting "" triggers the watcher's empty branch, which hides this button and clears
            // the results.
            searchEdit.setText("");
        }
    }

    private void searchFriends() {
        // Reads the box's current text rather than the watcher's CharSequence, so the Done action
        // and the prefill use the same path.
        List<Friend> friendList = FriendDao.getInstance().searchGroupChats(userId, searchEdit.getText().toString());
        if (friendList != null && friendList.size() > 0) {
            // Refilled in place rather than replaced so the adapter keeps pointing at the same
            // list.
            if (friends.size() > 0) {
                friends.clear();
            }
            for (Friend friend : friendList) {
                friends.add(friend);
            }
            adapter.notifyDataSetChanged();
            groupChatLayout.setVisibility(View.VISIBLE);
        } else {
            // Notifies only when rows were actually removed.
            if (friends.size() > 0) {
                friends.clear();
                adapter.notifyDataSetChanged();
            }
            groupChatLayout.setVisibility(View.GONE);
        }
        // Example: a query matching nothing leaves friends at size 0, so the empty layout shows
        // and the group layout stays gone.
        if (friends.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

}

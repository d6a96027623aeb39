/*
 * Searches the current user's contacts by keyword and splits the hits into two lists with separate
 * adapters and sections. Friends with status 1 go to the attention section, and every other status
 * goes to the friends section. Each text change updates the clear icon, a tip row echoing the
 * keyword, and both adapters' keywords, then reruns search(). An emptied field clears both
 * sections through clearResults(). The tip row opens UserListGatherActivity with the keyword. The
 * activity stays subscribed to EventBus from onStart until onDestroy, and finishes whenever the
 * string "cancle" is posted. Both its own finish text and SearchChatRecordActivity post that
 * string.
 */
package com.sk.weichat.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.sk.weichat.adapter.ContactSearchAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.nearby.UserListGatherActivity;
import com.sk.weichat.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人界面
 */
public class SearchContactActivity extends EditBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private EditText searchEdit;
    private ImageView clearIcon;
    private TextView finishText;
    private LinearLayout emptyLayout;

    private LinearLayout searchTipLayout;//搜索小贴士
    private TextView searchTipText;

    private LinearLayout friendsLayout;
    private RecyclerView friendsList;
    private ContactSearchAdapter friendsAdapter;
    /**
     * Backing list for friendsAdapter. search() and clearResults() only clear and refill it, so
     * the adapter keeps seeing the same instance.
     */
    private List<Friend> friends = new ArrayList<>();

    private LinearLayout attentionLayout;
    private RecyclerView attentionList;
    private ContactSearchAdapter attentionAdapter;
    /**
     * Backing list for attentionAdapter, holding hits whose status is 1. Like friends, it is
     * mutated in place.
     */
    private List<Friend> attentionFriends = new ArrayList<>();

    private String moreKeyword;
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        getSupportActionBar().hide();
        // The id is read once and reused by every contact query.
        currentUserId = CurrentUser.d().getUserId();
        initViews();
        initRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, and EventBus rejects
        // registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onStop keeps the screen subscribed while covered.
        // A "cancle" posted from a screen opened on top still finishes it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        backIcon = (ImageView) findViewById(R.id.iv_title_left);
        searchEdit = (EditText) findViewById(R.id.et_search_user);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_user);
        finishText = (TextView) findViewById(R.id.tv_finish_search_user);
        searchTipLayout = (LinearLayout) findViewById(R.id.linear_search_tip);
        searchTipText = (TextView) findViewById(R.id.tv_search_text);

        backIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        finishText.setOnClickListener(this);
        searchTipLayout.setOnClickListener(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // For non-empty text, the tip row is shown and rebuilt from the keyword.
                if (charSequence != null && charSequence.length() != 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.VISIBLE);
                    // 输入内容转义后再拼入 HTML
                    String s = "搜索用户：<font color='#8d76fe'>" + TextUtils.htmlEncode(charSequence.toString()) + "</font>";
                    // Escaping keeps markup typed by the user as literal text. For example, input
                    // a<b is shown as a&lt;b inside the colored font tag.
                    searchTipText.setText(Html.fromHtml(s));
                    // Both adapters get the keyword before search() notifies them, so the
                    // refreshed rows use it.
                    friendsAdapter.setKeyword(charSequence.toString());
                    attentionAdapter.setKeyword(charSequence.toString());
                    search();
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    searchTipLayout.setVisibility(View.GONE);
                    // Empty text hides the empty view and the tip row before clearResults() hides
                    // both sections.
                    clearResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the Done action is handled. An empty field shows a toast, and both outcomes
                // consume the event. Any other action returns false.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtil.showToast(SearchContactActivity.this, "请输入搜索内容");
                        return true;
                    }
                    search();
                    return true;
                }
                return false;
            }
        });

        // Runs 50 ms later, after onCreate has assigned both adapters. setText also fires the text
        // watcher.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                moreKeyword = getIntent().getStringExtra("search_more");
                if (!TextUtils.isEmpty(moreKeyword)) {
                    searchEdit.setText(moreKeyword);
                    searchEdit.setSelection(moreKeyword.length());
                    search();
                }
            }
        }, 50);

    }

    private void initRecyclerView() {
        friendsLayout = (LinearLayout) findViewById(R.id.ll_friends);
        friendsList = (RecyclerView) findViewById(R.id.recy_friends);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(manager);
        friendsAdapter = new ContactSearchAdapter(friends);
        friendsAdapter.setHasStableIds(true);
        friendsList.setNestedScrollingEnabled(true);
        friendsList.setAdapter(friendsAdapter);
        ((SimpleItemAnimator) friendsList.getItemAnimator()).setSupportsChangeAnimations(false);

        friendsAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Clicks on the avatar view open the profile screen. Clicks anywhere else in the
                // row open ChatActivity with the row's unread count.
                Friend friend = friends.get(position);
                if (view.getId() == R.id.img_search_avatar) {
                    Intent intent = new Intent(SearchContactActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchContactActivity.this, ChatActivity.class);
                    intent.putExtra("friend", friend);
                    intent.putExtra("new_msg_number", friend.getUnReadNum());
                    startActivity(intent);
                }
            }
        });

        attentionLayout = (LinearLayout) findViewById(R.id.ll_attention);
        attentionList = (RecyclerView) findViewById(R.id.recy_attention);
        // The attention list gets its own layout manager, because a RecyclerView needs a separate
        // manager instance.
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        attentionList.setLayoutManager(manager2);
        attentionAdapter = new ContactSearchAdapter(attentionFriends);
        attentionAdapter.setHasStableIds(true);
        attentionList.setNestedScrollingEnabled(true);
        attentionList.setAdapter(attentionAdapter);
        ((SimpleItemAnimator) attentionList.getItemAnimator()).setSupportsChangeAnimations(false);

        attentionAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Attention rows open the profile screen no matter which view in the row was
                // tapped.
                Friend friend = attentionFriends.get(position);
                Intent intent = new Intent(SearchContactActivity.this, PersonalCenterActivity.class);
                intent.putExtra("userId", friend.getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backIcon) {
            finish();
        } else if (view == finishText) {
            // No direct finish() here. This activity is subscribed, so onCancelEvent receives the
            // post and finishes it.
            EventBus.getDefault().post("cancle");
        } else if (view == clearIcon) {
            searchEdit.setText("");
        } else if (view == searchTipLayout) {
            //点击搜索小贴士，进入用户搜索界面
            startActivity(new Intent(this, UserListGatherActivity.class).putExtra("search_user", searchEdit.getText().toString()));
        }
    }

    private void search() {
        // Queries with the field's current text.
        List<Friend> list = FriendDao.getInstance().searchFriends(currentUserId, searchEdit.getText().toString());
        if (list != null && list.size() > 0) {
            // Both lists are emptied before redistribution, so each search replaces the results
            // rather than appending to them.
            friends.clear();
            attentionFriends.clear();
            for (Friend friend : list) {
                // Split by status. For example, hits with statuses 2, 1, 0 give 2 friends and 1
                // attention row, and both sections are shown.
                if (friend.getStatus() == 1) {
                    attentionFriends.add(friend);
                } else {
                    friends.add(friend);
                }
            }
            if (friends.size() > 0) {
                friendsLayout.setVisibility(View.VISIBLE);
            } else {
                friendsLayout.setVisibility(View.GONE);
            }
            if (attentionFriends.size() > 0) {
                attentionLayout.setVisibility(View.VISIBLE);
            } else {
                attentionLayout.setVisibility(View.GONE);
            }
            // Notifies after the lists are filled and the section visibility is set.
            friendsAdapter.notifyDataSetChanged();
            attentionAdapter.notifyDataSetChanged();
        } else {
            // No hits, or a null result, clears both sections.
            clearResults();
        }

        // The empty view only shows when both sections are empty.
        if (friends.size() == 0 && attentionFriends.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empties and hides both sections. It leaves emptyLayout alone, so each caller sets that
     * itself.
     */
    private void clearResults() {
        friends.clear();
        attentionFriends.clear();
        friendsAdapter.notifyDataSetChanged();
        attentionAdapter.notifyDataSetChanged();
        friendsLayout.setVisibility(View.GONE);
        attentionLayout.setVisibility(View.GONE);
    }

    /**
     * Because the parameter type is String, EventBus delivers every String posted on the default
     * bus. Strings other than "cancle" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCancelEvent(String event) {
        if (event.equals("cancle")) {
            finish();
        }
    }
}

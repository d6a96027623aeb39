/*
 * Searches the current user's stored chat messages for a keyword and lists the matching
 * conversations, one Friend per row. Every text change in the search field reruns the database
 * query. Each run refills the shared friends list in place and notifies the adapter, then switches
 * between the result layout and the empty layout. Tapping a row opens MoreChatRecordActivity when
 * that row has more than one matching context. Otherwise it opens ChatActivity or MucChatActivity,
 * chosen by getRoomFlag. A keyword passed in the "search_more" extra is filled in and searched 50
 * ms after creation.
 */
package com.sk.weichat.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.sk.weichat.adapter.ChatRecordAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天记录
 * 搜索结果
 */
public class SearchChatRecordActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Header controls. Back and finish both close the screen, and the clear icon only shows while
     * the field has text.
     */
    private ImageView backIcon;
    private EditText searchEdit;
    private ImageView clearIcon;
    private TextView finishText;
    private LinearLayout emptyLayout;

    private LinearLayout chatRecordLayout;
    private RecyclerView chatRecordList;
    private ChatRecordAdapter adapter;
    /**
     * This list is the adapter's backing list and is only ever mutated, never reassigned, so the
     * adapter always sees the current results.
     */
    private List<Friend> friends = new ArrayList<>();

    private String moreKeyword;
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record);
        getSupportActionBar().hide();
        // The id is read once and reused by every search() call.
        currentUserId = CurrentUser.d().getUserId();
        // The text watcher set up here uses adapter and chatRecordLayout, which are assigned in
        // initRecyclerView. That is fine because text only changes after onCreate returns,
        // including the delayed prefill.
        initViews();
        initRecyclerView();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        backIcon = (ImageView) findViewById(R.id.iv_title_left);
        searchEdit = (EditText) findViewById(R.id.et_search_user);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_user);
        finishText = (TextView) findViewById(R.id.tv_finish_search_user);

        backIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        finishText.setOnClickListener(this);

        // Keeps the soft keyboard open while this screen has focus, so the user can type straight
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // With text, the adapter gets the keyword before the query so rebuilt rows use it.
                // With empty text, both the results and the empty view are hidden, so a blank
                // field shows neither.
                if (charSequence != null && charSequence.length() != 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    adapter.setKeyword(charSequence.toString());
                    search();
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    friends.clear();
                    adapter.notifyDataSetChanged();
                    chatRecordLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the Done action is handled. An empty field shows a toast instead of
                // searching, and both cases consume the event. Other actions return false and keep
                // their default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtil.showToast(SearchChatRecordActivity.this, "请输入搜索内容");
                        return true;
                    }
                    search();
                    return true;
                }
                return false;
            }
        });

        // Runs after onCreate finishes, when the views and adapter exist. setText fires the text
        // watcher just like typing does.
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

        chatRecordLayout = (LinearLayout) findViewById(R.id.ll_chat_record);
        chatRecordList = (RecyclerView) findViewById(R.id.recy_chat_record);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        chatRecordList.setLayoutManager(manager);
        adapter = new ChatRecordAdapter(friends, true);
        // setSupportsChangeAnimations(false) below stops the item animator from cross-fading rows
        // on each change notification while typing.
        adapter.setHasStableIds(true);
        chatRecordList.setNestedScrollingEnabled(true);
        chatRecordList.setAdapter(adapter);
        ((SimpleItemAnimator) chatRecordList.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes friends directly, because that same list backs the adapter.
                Friend friend = friends.get(position);
                // A room flag of 0 takes the single-chat branch. Any other value takes the group
                // branch, which opens MucChatActivity.
                if (friend.getRoomFlag() == 0) {
                    Intent intent;
                    if (friend.getContextNum() > 1) {
                        intent = new Intent(SearchChatRecordActivity.this, MoreChatRecordActivity.class);
                        intent.putExtra("friend", friend);
                        // Forwards the current field text as "content", so the next screen works
                        // with the same keyword.
                        intent.putExtra("content", searchEdit.getText().toString());
                    } else {
                        intent = new Intent(SearchChatRecordActivity.this, ChatActivity.class);
                        intent.putExtra("friend", friend);
                        intent.putExtra("isserch", true);
                        // A single match opens the chat directly, with the search flag and the
                        // row's getChatRecordTimeOut value under "jilu_id".
                        intent.putExtra("jilu_id", friend.getChatRecordTimeOut());
                    }
                    startActivity(intent);
                } else {
                    Intent intent;
                    if (friend.getContextNum() > 1) {
                        intent = new Intent(SearchChatRecordActivity.this, MoreChatRecordActivity.class);
                        intent.putExtra("friend", friend);
                        intent.putExtra("content", searchEdit.getText().toString());
                    } else {
                        intent = new Intent(SearchChatRecordActivity.this, MucChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                        intent.putExtra("isGroupChat", true);
                        // Unread rows first send the unread-reset and UI-update broadcasts, then
                        // the group chat is opened.
                        if (friend.getUnReadNum() > 0) {
                            BroadcastHelper.sendUnreadResetBroadcast(SearchChatRecordActivity.this);
                            BroadcastHelper.sendUiUpdateBroadcast(SearchChatRecordActivity.this);
                        }
                    }
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backIcon) {
            finish();
        } else if (view == finishText) {
            // Posts "cancle" on the default EventBus, so a subscribed SearchContactActivity
            // finishes too, then closes this screen.
            EventBus.getDefault().post("cancle");
            finish();
        } else if (view == clearIcon) {
            // Clearing the text goes through the watcher's empty branch, which empties the list
            // and hides both layouts.
            searchEdit.setText("");
        }
    }

    private void search() {
        // Reads the field rather than a passed value. Inside onTextChanged, getText already
        // returns the new text.
        List<Friend> list = ChatMessageDao.getInstance().searchChatRecords(currentUserId, searchEdit.getText().toString());
        // A null or empty result takes the else branch. That branch only notifies when there were
        // rows to remove.
        if (list != null && list.size() > 0) {
            if (friends.size() > 0) {
                friends.clear();
            }
            for (Friend friend : list) {
                friends.add(friend);
            }
            adapter.notifyDataSetChanged();
            chatRecordLayout.setVisibility(View.VISIBLE);
        } else {
            if (friends.size() > 0) {
                friends.clear();
                adapter.notifyDataSetChanged();
            }
            chatRecordLayout.setVisibility(View.GONE);
        }

        // The empty view follows the final list size. For example, a query with 3 hits shows 3
        // rows and hides it, while 0 hits shows it.
        if (friends.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}

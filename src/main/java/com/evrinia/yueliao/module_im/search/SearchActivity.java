/*
 * Implements a search screen that runs a local search over contacts, chat records and group chats
 * as the user types, and links out to fuller search screens. Each text change passes the keyword
 * to the three adapters and asks SearchLocalPresenter to search. The presenter reaches this
 * screen's text, lists, adapters and section visibility through the SearchContract.LocalSearchView
 * methods at the bottom. Clearing the text empties the three lists and hides their sections. The
 * presenter is created and started in initView and stopped in onDestroy.
 */
package com.evrinia.yueliao.module_im.search;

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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.contact.SearchContactAdapter;
import com.evrinia.yueliao.module_im.search.group.SearchGroupActivity;
import com.evrinia.yueliao.module_im.search.group.SearchGroupRecodeAdapter;
import com.evrinia.yueliao.module_im.search.record.SearchChatRecordActivity;
import com.evrinia.yueliao.module_im.search.record.SearchLocalPresenter;
import com.evrinia.yueliao.module_im.search.record.SearchRecordAdapter;
import com.evrinia.yueliao.module_im.search.user.SearchContactActivity;
import com.evrinia.yueliao.module_im.search.user.SearchContract;
import com.evrinia.yueliao.module_im.search.user.SearchUserAndRoomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this route path so other modules can open the screen through ARouter instead of
 * by class.
 */
@Route(path = "/im/SearchActivity")
public class SearchActivity extends EditBaseActivity implements View.OnClickListener, SearchContract.LocalSearchView {

    /**
     * Shown only when the text is non-empty and all three result lists are empty right after the
     * searches are requested.
     */
    private LinearLayout mLlayoutSearchEmpty;

    //搜索条相关
    private TextView mTvFinishSearchUser;
    private EditText mEditSearchUser;
    private ImageView mImgClearUser;
    /**
     * Besides showing the tip, this row is clickable and opens the network search with the current
     * text under the "search_user" extra.
     */
    private LinearLayout mLayoutSearchTip;//网络搜索提示条
    private TextView mTvSearchText;
    /**
     * Visible only while the search text is empty; any typed text hides it.
     */
    private LinearLayout mLayoutSearchSelectBtn;//搜索类型
    private TextView mTvSearchContact;//搜索联系人
    private TextView mTvSearchChatRecode;//搜索聊天记录

    //联系人
    private LinearLayout mLayoutFriends;
    private RecyclerView mRecyFriends;
    private TextView mTvMoreFriends;
    /**
     * Backs the contacts adapter. The click handler looks up items here by adapter position, so it
     * has to stay in step with what the adapter shows.
     */
    private List<Friend> mFriendList = new ArrayList<>();
    private SearchContactAdapter mAdapter;

    //聊天记录
    private LinearLayout mLayoutChatRecord;
    private RecyclerView mRecyChatRecord;
    private TextView mTvMoreChatRecord;
    private List<Session> mSessionRecordList = new ArrayList<>();
    private SearchRecordAdapter mSearchRecordAdapter;

    //群聊
    private LinearLayout mLayoutGroupChat;
    private RecyclerView mRecyGroupChat;
    private TextView mTvMoreGroupChat;
    private List<Group> mRoomsChatList = new ArrayList<>();
    private SearchGroupRecodeAdapter mRoomsChatAdapter;

    //-----------------------------------------------
    //代理人
    private SearchLocalPresenter mSearchLocalPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the init methods below look up their views.
        setContentView(R.layout.activity_search);

        //隐藏标题栏
        getSupportActionBar().hide();

        // initView registers a text watcher that uses adapters built by the three later init
        // methods. This only works because the watcher runs on later edits, never during onCreate.
        initView();

        initFriendsView();

        initChatRecodeView();

        initRoomsChatRecodeView();

        // Opens the soft keyboard on entry so the user can type straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start() call made in initView.
        mSearchLocalPresenter.stop();
    }

    private void initView() {
        mLlayoutSearchEmpty = (LinearLayout) findViewById(R.id.ll_layout_search_empty);

        mEditSearchUser = (EditText) findViewById(R.id.et_search_user);
        mImgClearUser = (ImageView) findViewById(R.id.iv_clear_user);
        mTvFinishSearchUser = (TextView) findViewById(R.id.tv_finish_search_user);

        mLayoutSearchTip = (LinearLayout) findViewById(R.id.linear_search_tip);
        mTvSearchText = (TextView) findViewById(R.id.tv_search_text);

        mLayoutSearchSelectBtn = (LinearLayout) findViewById(R.id.ll_search_select_btn);
        mTvSearchContact = (TextView) findViewById(R.id.tv_search_contact);
        mTvSearchChatRecode = (TextView) findViewById(R.id.tv_search_chat_recode);

        //设置点击事件
        mLayoutSearchTip.setOnClickListener(this);
        mTvSearchContact.setOnClickListener(this);
        mTvSearchChatRecode.setOnClickListener(this);
        mImgClearUser.setOnClickListener(this);
        mTvFinishSearchUser.setOnClickListener(this);

        mEditSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null or zero-length text goes to the reset branch. Any other text refreshes
                // the tip and starts the searches.
                if (s != null && s.length() != 0) {
                    mImgClearUser.setVisibility(View.VISIBLE);
                    mLayoutSearchTip.setVisibility(View.VISIBLE);
                    // htmlEncode escapes the typed text before it is placed inside the markup for
                    // Html.fromHtml. Typing "a<b" then shows a<b in the highlight colour instead
                    // of being read as a tag.
                    String tipStr = "网络查找“<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString()) + "</font>”相关的人和群";
                    mTvSearchText.setText(Html.fromHtml(tipStr));
                    mLayoutSearchSelectBtn.setVisibility(View.GONE);

                    // Each adapter gets the new keyword before the presenter is asked to search,
                    // so rows rebuilt from the search use the current text.
                    mAdapter.setKeyword(s.toString());
                    mRoomsChatAdapter.setKeyword(s.toString());
                    mSearchRecordAdapter.setKeyword(s.toString());

                    //动态搜索
                    mSearchLocalPresenter.searchContact();
                    mSearchLocalPresenter.searchChatRecode();
                    mSearchLocalPresenter.searchRoomsChatRecode();

                    //判断内容是否都为空
                    if (mFriendList.size() == 0 && mSessionRecordList.size() == 0 && mRoomsChatList.size() == 0) {
                        //展示无效搜索画面
                        mLlayoutSearchEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mLlayoutSearchEmpty.setVisibility(View.GONE);
                    }

                } else {
                    // INVISIBLE, unlike GONE, keeps the clear icon's space, so the text field does
                    // not change width as text appears or disappears.
                    mImgClearUser.setVisibility(View.INVISIBLE);
                    mLayoutSearchSelectBtn.setVisibility(View.VISIBLE);
                    mLayoutSearchTip.setVisibility(View.GONE);
                    mLlayoutSearchEmpty.setVisibility(View.GONE);

                    // Each section is reset the same way: clear its list, notify its adapter so no
                    // rows reference removed items, then hide the section.
                    mFriendList.clear();

                    mAdapter.notifyDataSetChanged();
                    //返回默认的隐藏状态
                    mLayoutFriends.setVisibility(View.GONE);
                    mSessionRecordList.clear();

                    mSearchRecordAdapter.notifyDataSetChanged();
                    //返回默认的隐藏状态
                    mLayoutChatRecord.setVisibility(View.GONE);
                    mRoomsChatList.clear();

                    mRoomsChatAdapter.notifyDataSetChanged();
                    //返回默认的隐藏状态
                    mLayoutGroupChat.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Returning true consumes it, and any other
                // action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(getSearchEditContext())) {
                        ToastUtil.showToast(SearchActivity.this, "请输入搜索内容");
                    } else {
                        // Uses the same "search_user" extra as a tap on the tip row, so the
                        // keyboard Done action and the tip row lead to the same result.
                        startActivity(new Intent(SearchActivity.this, SearchUserAndRoomActivity.class)
                                .putExtra("search_user", getSearchEditContext()));
                    }
                    return true;
                }
                return false;
            }
        });

        // The activity passes itself as the view, which is how the presenter reaches the getters
        // and visibility methods below.
        mSearchLocalPresenter = new SearchLocalPresenter(SearchActivity.this);
        mSearchLocalPresenter.start();
    }

    //联系人
    private void initFriendsView() {
        mLayoutFriends = (LinearLayout) findViewById(R.id.ll_friends);
        mRecyFriends = (RecyclerView) findViewById(R.id.recy_friends);
        mTvMoreFriends = (TextView) findViewById(R.id.tv_more_friends);
        mTvMoreFriends.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyFriends.setLayoutManager(layoutManager);

        // The adapter is built on mFriendList, which is the same list getFriendList returns.
        mAdapter = new SearchContactAdapter(mFriendList);
        mAdapter.setHasStableIds(true);//设置固定ID，防止刷新闪烁

        mRecyFriends.setNestedScrollingEnabled(true);
        mRecyFriends.setAdapter(mAdapter);//注入Adapter

        //解决RecyclerView频繁刷新闪烁
        ((SimpleItemAnimator) mRecyFriends.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is used directly as an index into mFriendList. The tapped view goes
                // along so the presenter can tell which child was clicked.
                Friend friend = mFriendList.get(position);
                mSearchLocalPresenter.onItemChildClickContact(view, friend);
            }
        });
    }

    //聊天记录
    private void initChatRecodeView() {
        mLayoutChatRecord = (LinearLayout) findViewById(R.id.ll_chat_record);
        mRecyChatRecord = (RecyclerView) findViewById(R.id.recy_chat_record);
        mTvMoreChatRecord = (TextView) findViewById(R.id.tv_more_chat_record);
        mTvMoreChatRecord.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyChatRecord.setLayoutManager(layoutManager);

        mSearchRecordAdapter = new SearchRecordAdapter(mSessionRecordList, true);
        mSearchRecordAdapter.setHasStableIds(true);//设置固定ID，防止刷新闪烁

        mRecyChatRecord.setNestedScrollingEnabled(true);
        mRecyChatRecord.setAdapter(mSearchRecordAdapter);//注入Adapter

        //解决RecyclerView频繁刷新闪烁
        ((SimpleItemAnimator) mRecyChatRecord.getItemAnimator()).setSupportsChangeAnimations(false);

        mSearchRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Unlike the contact and group handlers, only the Session is passed on, not the
                // tapped view.
                Session session = mSessionRecordList.get(position);
                mSearchLocalPresenter.onItemChildClickSessionRecode(session);
            }
        });
    }

    //群聊
    private void initRoomsChatRecodeView() {
        mLayoutGroupChat = (LinearLayout) findViewById(R.id.ll_group_chat);
        mRecyGroupChat = (RecyclerView) findViewById(R.id.recy_img_group_chat);
        mTvMoreGroupChat = (TextView) findViewById(R.id.tv_more_group_chat);
        mTvMoreGroupChat.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyGroupChat.setLayoutManager(layoutManager);

        mRoomsChatAdapter = new SearchGroupRecodeAdapter(mRoomsChatList);
        mRoomsChatAdapter.setHasStableIds(true);//设置固定ID，防止刷新闪烁

        mRecyGroupChat.setNestedScrollingEnabled(true);
        mRecyGroupChat.setAdapter(mRoomsChatAdapter);//注入Adapter

        //解决RecyclerView频繁刷新闪烁
        ((SimpleItemAnimator) mRecyGroupChat.getItemAnimator()).setSupportsChangeAnimations(false);

        mRoomsChatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Like the contact handler, it indexes the list by adapter position and passes the
                // tapped view on.
                Group roomsChat = mRoomsChatList.get(position);
                mSearchLocalPresenter.onItemChildClickRoomsChat(view, roomsChat);
            }
        });
    }

    /**
     * Views are matched by reference against the bound fields. The "more" links pass the text
     * under "search_more", the tip row passes it under "search_user", and the contact and
     * chat-record buttons pass no text.
     */
    @Override
    public void onClick(View view) {
        if (view == mTvFinishSearchUser) {
            finish();
        } else if (view == mImgClearUser) {
            // Setting empty text fires the watcher's reset branch, which clears and hides all
            // three result sections.
            mEditSearchUser.setText("");
        } else if (view == mTvSearchContact) {
            startActivity(new Intent(this, SearchContactActivity.class));
        } else if (view == mTvSearchChatRecode) {
            startActivity(new Intent(this, SearchChatRecordActivity.class));
        } else if (view == mLayoutSearchTip) {
            startActivity(new Intent(this, SearchUserAndRoomActivity.class)
                    .putExtra("search_user", getSearchEditContext()));
        } else if (view == mTvMoreFriends) {
            startActivity(new Intent(this, SearchContactActivity.class)
                    .putExtra("search_more", getSearchEditContext()));
        } else if (view == mTvMoreChatRecord) {
            startActivity(new Intent(this, SearchChatRecordActivity.class)
                    .putExtra("search_more", getSearchEditContext()));
        } else if (view == mTvMoreGroupChat) {
            startActivity(new Intent(this, SearchGroupActivity.class)
                    .putExtra("search_more", getSearchEditContext()));
        }
    }

    /**
     * Returns "" while the field is still unbound, so callers never get null.
     */
    @Override
    public String getSearchEditContext() {
        if (mEditSearchUser != null) {
            return mEditSearchUser.getText().toString();
        }
        return "";
    }

    /**
     * Lets the presenter show the "more" link only when it decides there are more contacts to
     * show.
     */
    @Override
    public void visibleFriendsText(boolean isVisible) {
        if (isVisible) {
            mTvMoreFriends.setVisibility(View.VISIBLE);
        } else {
            mTvMoreFriends.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's own backing list, not a copy, so changes the presenter makes here are
     * what the contacts section shows after notifying the adapter.
     */
    @Override
    public List<Friend> getFriendList() {
        return mFriendList;
    }

    /**
     * The presenter uses this to show or hide the whole contacts section depending on its results.
     */
    @Override
    public void visibleFriendsLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutFriends.setVisibility(View.VISIBLE);
        } else {
            mLayoutFriends.setVisibility(View.GONE);
        }
    }

    @Override
    public SearchContactAdapter getSearchContactAdapter() {
        return mAdapter;
    }

    /**
     * Works like visibleFriendsText, for the chat-record section.
     */
    @Override
    public void visibleMoreChatRecordText(boolean isVisible) {
        if (isVisible) {
            mTvMoreChatRecord.setVisibility(View.VISIBLE);
        } else {
            mTvMoreChatRecord.setVisibility(View.GONE);
        }
    }

    @Override
    public void visibleChatRecordLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutChatRecord.setVisibility(View.VISIBLE);
        } else {
            mLayoutChatRecord.setVisibility(View.GONE);
        }
    }

    /**
     * The same live list the record click handler indexes by position.
     */
    @Override
    public List<Session> getSessionRecordList() {
        return mSessionRecordList;
    }

    @Override
    public SearchRecordAdapter getSearchSessionRecodeAdapter() {
        return mSearchRecordAdapter;
    }

    /**
     * Works like visibleFriendsText, for the group-chat section.
     */
    @Override
    public void visibleMoreGroupChatText(boolean isVisible) {
        if (isVisible) {
            mTvMoreGroupChat.setVisibility(View.VISIBLE);
        } else {
            mTvMoreGroupChat.setVisibility(View.GONE);
        }
    }

    @Override
    public void visibleGroupChatLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutGroupChat.setVisibility(View.VISIBLE);
        } else {
            mLayoutGroupChat.setVisibility(View.GONE);
        }
    }

    /**
     * The same live list backing mRoomsChatAdapter and indexed by the group click handler.
     */
    @Override
    public List<Group> getRoomsChatList() {
        return mRoomsChatList;
    }

    @Override
    public SearchGroupRecodeAdapter getRoomsChatAdapter() {
        return mRoomsChatAdapter;
    }

    /**
     * Lets the presenter close this screen, for example after an item click leads elsewhere.
     */
    @Override
    public void finishActivity() {
        finish();
    }
}

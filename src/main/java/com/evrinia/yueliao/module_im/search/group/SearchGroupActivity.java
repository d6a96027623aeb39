/*
 * Lets the user find groups already stored locally by room name and open one. A change of the
 * search field, the keyboard's done action, or a "search_more" extra applied shortly after start
 * each run SearchRoomsChatRecode. It reloads mRoomsChatList from GroupDao and toggles the result
 * block and the empty view. The adapter shares that list and receives the keyword; tapping a row's
 * avatar opens group info, and any other tapped child opens the group chat.
 */
package com.evrinia.yueliao.module_im.search.group;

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
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupInfoActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends EditBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyGroupChat;
    /**
     * Container around the result list, visible only when the last search found groups.
     */
    private LinearLayout mGroupChat;

    private SearchGroupRecodeAdapter mRoomsChatAdapter;
    /**
     * Shared with mRoomsChatAdapter and only changed in place, so each change must be followed by
     * notifyDataSetChanged.
     */
    private List<Group> mRoomsChatList = new ArrayList<Group>();


    private EditText mEditSearchConten;
    private ImageView mClearContent;
    /**
     * Empty-result view, shown when a search leaves the list empty and hidden when the field is
     * cleared.
     */
    private LinearLayout mSearchEmpty;
    private TextView mFinishSearch;

    private ImageView mTitleLeft;
    /**
     * Search term passed in by the caller and applied 50 ms after setup.
     */
    private String search_more;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group_chat);
        // 隐藏原来的标题
        getSupportActionBar().hide();
        initView();
        initRoomsChatRecodeView();

    }

    private void initView() {

        mSearchEmpty = (LinearLayout) findViewById(R.id.ll_layout_search_empty);

        mTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mEditSearchConten = (EditText) findViewById(R.id.et_search_user);
        mClearContent = (ImageView) findViewById(R.id.iv_clear_user);
        mFinishSearch = (TextView) findViewById(R.id.tv_finish_search_user);
        mTitleLeft.setOnClickListener(this);
        mClearContent.setOnClickListener(this);
        mFinishSearch.setOnClickListener(this);

        // Keeps the soft keyboard shown when this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEditSearchConten.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field resets everything without a query: the clear icon, the empty
                // view and the result block are hidden and the list is emptied. This listener uses
                // mRoomsChatAdapter and mGroupChat, which are only set in initRoomsChatRecodeView,
                // so the text must not change before onCreate finishes both setup calls.
                if (s == null || s.length() == 0) {
                    mClearContent.setVisibility(View.INVISIBLE);
                    mSearchEmpty.setVisibility(View.GONE);
                    mRoomsChatList.clear();
                    mRoomsChatAdapter.notifyDataSetChanged();
                    mGroupChat.setVisibility(View.GONE);


                } else {
                    mClearContent.setVisibility(View.VISIBLE);
                    // The keyword is set on the adapter before the query, so rows drawn for the
                    // new results use the current text.
                    mRoomsChatAdapter.setKeyword(s.toString());
                    SearchRoomsChatRecode();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditSearchConten.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on an empty field only shows a toast and consumes the action; any other
                // action returns false so the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(mEditSearchConten.getText().toString())) {
                        ToastUtil.showToast(SearchGroupActivity.this, "请输入搜索内容");
                        return true;
                    }
                    SearchRoomsChatRecode();
                    return true;
                }
                return false;
            }
        });
        // The extra is applied 50 ms later through a handler created on the main thread. setText
        // fires the watcher's search, and the explicit call below runs it once more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search_more = getIntent().getStringExtra("search_more");
                if (!TextUtils.isEmpty(search_more)) {
                    mEditSearchConten.setText(search_more);
                    mEditSearchConten.setSelection(search_more.length());
                    SearchRoomsChatRecode();
                }
            }
        }, 50);

    }

    private void initRoomsChatRecodeView() {
        mGroupChat = (LinearLayout) findViewById(R.id.ll_group_chat);
        mRecyGroupChat = (RecyclerView) findViewById(R.id.recy_group_chat);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyGroupChat.setLayoutManager(mLayoutManager);

        mRoomsChatAdapter = new SearchGroupRecodeAdapter(mRoomsChatList);

        // Stable ids are turned on and change animations are turned off, so refreshed rows are
        // redrawn in place after each search.
        mRoomsChatAdapter.setHasStableIds(true);
        mRecyGroupChat.setNestedScrollingEnabled(true);
        mRecyGroupChat.setAdapter(mRoomsChatAdapter);
        ((SimpleItemAnimator) mRecyGroupChat.getItemAnimator()).setSupportsChangeAnimations(false);

        mRoomsChatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Position indexes mRoomsChatList directly, which holds because the adapter was
                // built on this same list.
                Group group = mRoomsChatList.get(position);

                // The avatar_imgS child opens GroupInfoActivity; any other child click opens
                // MucChatActivity. Both are keyed by the group's jid with "isGroupChat" set to
                // true.
                if (view.getId() == R.id.avatar_imgS) {

                    // 点击头像，查看群资料
                    Intent groupInfo = new Intent(mContext, GroupInfoActivity.class);
                    groupInfo.putExtra("userId", group.getjId());
                    groupInfo.putExtra("isGroupChat", true);
                    startActivity(groupInfo);

                } else {

                    Intent chatIntent = new Intent(SearchGroupActivity.this, MucChatActivity.class);
                    chatIntent.putExtra("userId", group.getjId());
                    chatIntent.putExtra("isGroupChat", true);
                    startActivity(chatIntent);
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        // Back only closes. Finish posts "cancle" on EventBus first. Clear empties the field,
        // which the watcher turns into a full reset.
        if (v == mTitleLeft) {
            finish();
        } else if (v == mFinishSearch) {
            EventBus.getDefault().post("cancle");
            finish();
        } else if (v == mClearContent) {
            mEditSearchConten.setText("");
        }
    }

    /**
     * Queries GroupDao by the field's text and replaces the list contents. Example: typing "ab"
     * with two matching rooms clears the old rows, adds both, shows the block and hides the empty
     * view. A null or empty result empties the list, hides the block and shows the empty view.
     */
    private void SearchRoomsChatRecode() {
        // 根据群名称进行搜索
        List<Group> groups = BaseHttpManager.getDBDao(GroupDao.class).getRoomsByRoomName(mEditSearchConten.getText().toString());
        if (groups != null && groups.size() > 0) {
            if (mRoomsChatList.size() > 0) {
                mRoomsChatList.clear();
            }
            for (Group info : groups) {
                mRoomsChatList.add(info);
            }
            mRoomsChatAdapter.notifyDataSetChanged();
            mGroupChat.setVisibility(View.VISIBLE);
        } else {
            if (mRoomsChatList.size() > 0) {
                mRoomsChatList.clear();
                mRoomsChatAdapter.notifyDataSetChanged();
            }
            mGroupChat.setVisibility(View.GONE);
        }
        if (mRoomsChatList.size() == 0) {
            mSearchEmpty.setVisibility(View.VISIBLE);
        } else {
            mSearchEmpty.setVisibility(View.GONE);
        }
    }

}

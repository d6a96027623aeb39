/*
 * Searches locally stored chat sessions for the text typed into a search box, and sends a tap on a
 * result either into the conversation or to a list of all its matches. Text changes, the keyboard
 * done action and an optional "search_more" intent extra all lead to SearchChatRecode. That method
 * refills mSessionRecordList, which the adapter displays, and switches between the results layout
 * and the empty-state layout. The text watcher uses mSearchRecordAdapter and mChatRecord, which
 * only exist once initChatRecodeView has run after initView in onCreate. A tap counts the matching
 * messages in that session to pick the target screen.
 */
package com.evrinia.yueliao.module_im.search.record;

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
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the back icon, the clear icon and the cancel text,
 * and onClick tells them apart by view identity.
 */
public class SearchChatRecordActivity extends EditBaseActivity implements View.OnClickListener {

    private ImageView mTitleLeft;
    private EditText mEditSearchContent;                    // 搜索内容
    private ImageView mImgClearContent;                     // 清楚搜索内容图标
    private TextView mTvFinishSearchContent;                // 取消搜索按钮
    private RecyclerView recy_chat_record;                  // 聊天记录
    /**
     * The one list instance handed to the adapter. Searches clear it and refill it in place
     * instead of replacing it, so every change must be followed by notifyDataSetChanged.
     */
    private List<Session> mSessionRecordList = new ArrayList<>();
    private SearchRecordAdapter mSearchRecordAdapter;
    /**
     * mChatRecord wraps the result list and ll_layout_search_empty is the no-result hint. At most
     * one of the two is visible after a search.
     */
    private LinearLayout mChatRecord,ll_layout_search_empty;
    /**
     * Keyword the caller may pass in as the "search_more" extra. It is read once, in the delayed
     * runnable of initView.
     */
    private String search_more;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record);
        // The layout supplies its own title row, so the support action bar is hidden.
        getSupportActionBar().hide(); //隐藏头部
        initView();
        initChatRecodeView();
    }

    private void initView() {
        ll_layout_search_empty= (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        mTitleLeft = (ImageView) findViewById(R.id.iv_title_left);

        mEditSearchContent = (EditText) findViewById(R.id.et_search_user);
        mImgClearContent = (ImageView) findViewById(R.id.iv_clear_user);
        mTvFinishSearchContent = (TextView) findViewById(R.id.tv_finish_search_user);

        mTitleLeft.setOnClickListener(this);
        mImgClearContent.setOnClickListener(this);
        mTvFinishSearchContent.setOnClickListener(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // 打开软键盘

        mEditSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For non-empty text, the keyword goes to the adapter before the search, so the
                // rows rebound by the following notify see the new text.
                if (s != null && s.length() != 0) {
                    mImgClearContent.setVisibility(View.VISIBLE);
                    mSearchRecordAdapter.setKeyword(s.toString());
                    SearchChatRecode();
                } else {
                    // Empty text clears the results and hides both the results layout and the
                    // empty hint, so a blank box shows neither stale rows nor "no results".
                    mImgClearContent.setVisibility(View.INVISIBLE);
                    ll_layout_search_empty.setVisibility(View.GONE);
                    mSessionRecordList.clear();
                    mSearchRecordAdapter.notifyDataSetChanged();
                    mChatRecord.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed. Returning false for other actions leaves them
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty box shows a toast and still returns true, so the done action does
                    // not fall through.
                    if (TextUtils.isEmpty(mEditSearchContent.getText().toString())) {
                        ToastUtil.showToast(SearchChatRecordActivity.this, "请输入搜索内容");
                        return true;
                    }
                    SearchChatRecode();
                    return true;
                }
                return false;
            }
        });

        // Runs 50 ms later on a Handler of the thread running onCreate. Setting the text also
        // fires the text watcher, which sets the keyword and searches, and the explicit call below
        // then runs the same query again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search_more = getIntent().getStringExtra("search_more");
                if (!TextUtils.isEmpty(search_more)) {
                    mEditSearchContent.setText(search_more);
                    // Puts the cursor after the prefilled keyword so further typing appends to it.
                    mEditSearchContent.setSelection(search_more.length());
                    SearchChatRecode();
                }
            }
        },50);
    }

    /**
     * 聊天记录
     */
    private void initChatRecodeView() {
        mChatRecord = (LinearLayout) findViewById(R.id.ll_chat_record);
        recy_chat_record = (RecyclerView) findViewById(R.id.recy_chat_record);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置为滚动方向为垂直
        recy_chat_record.setLayoutManager(linearLayoutManager);
        // The adapter is built over mSessionRecordList itself. Later searches refill that list and
        // the adapter reflects them after notify.
        mSearchRecordAdapter = new SearchRecordAdapter(mSessionRecordList, true);
        mSearchRecordAdapter.setHasStableIds(true);
        recy_chat_record.setNestedScrollingEnabled(true);
        recy_chat_record.setAdapter(mSearchRecordAdapter);
        ((SimpleItemAnimator) recy_chat_record.getItemAnimator()).setSupportsChangeAnimations(false);
        mSearchRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // The position indexes mSessionRecordList directly, which is valid because the
                // adapter shows that same list.
                final Session session = mSessionRecordList.get(position);
                // Counts the messages in this session that match the current box text. The result
                // decides between the list of all matches and a direct jump.
                int content_num =
                        BaseHttpManager.getDBDao(ChatMessageDao.class)
                                .getContentNum(session.getSessionId(), mEditSearchContent.getText().toString(),false);
                // More than one match opens SearchMoreChatRecordActivity with the session id, the
                // keyword and a group flag that is true only for session type 1.
                if (content_num > 1) {  // 匹配的聊天记录不止一条时
                    intent = new Intent(SearchChatRecordActivity.this, SearchMoreChatRecordActivity.class);
                    intent.putExtra("userId", session.getSessionId());
                    intent.putExtra("content", mEditSearchContent.getText().toString());
                    intent.putExtra("isGroupChat", session.getSessionType() == 1); // 0是单聊  1是群聊
                } else {
                    // With zero or one match, the single matching message supplies its send time
                    // as "jilu_id" and its packetId, so the chat screen can open positioned at it.
                    ChatMessage chatMessage = BaseHttpManager.getDBDao(ChatMessageDao.class).getSingerChatMessageContent(session.getSessionId(), mEditSearchContent.getText().toString());
                    // Session type 1 goes to the group chat screen and any other type to the
                    // single chat screen. Both receive the same four extras.
                    if (session.getSessionType() == 1) {
                        intent = new Intent(SearchChatRecordActivity.this, MucChatActivity.class);
                        intent.putExtra("jilu_id", chatMessage.getTimeSend());
                        intent.putExtra("packetId", chatMessage.getPacketId());
                        intent.putExtra("userId", session.getSessionId());
                        intent.putExtra("isserch", true);
                    } else {
                        intent = new Intent(SearchChatRecordActivity.this, ChatActivity.class);
                        intent.putExtra("userId", session.getSessionId());
                        intent.putExtra("jilu_id", chatMessage.getTimeSend());
                        intent.putExtra("packetId", chatMessage.getPacketId());
                        intent.putExtra("isserch", true);
                    }
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleLeft) {
            finish();
        } else if (v == mTvFinishSearchContent) {
            // Posts the string "cancle" on EventBus before finishing. A registered
            // SearchLocalPresenter matches that exact string and finishes its own search view as
            // well.
            EventBus.getDefault().post("cancle");
            finish();
        } else if (v == mImgClearContent) {
            // Clearing the text runs the text watcher's empty branch, which resets the results and
            // both layouts.
            mEditSearchContent.setText("");
        }
    }


    /**
     * Unlike the presenter's preview, this search shows every matching session. For example, with
     * 5 matches all 5 rows appear.
     */
    private void SearchChatRecode() {
        List<Session> sessionList =
                BaseHttpManager.getDBDao(SessionDao.class)
                        .getAllSessionByContent(mEditSearchContent.getText().toString());
        if (sessionList != null && sessionList.size() > 0) {
            // Clear and copy instead of reassigning, so the adapter keeps the same list instance.
            if (mSessionRecordList.size() > 0) mSessionRecordList.clear();
            for (Session s : sessionList) {
                mSessionRecordList.add(s);
            }
            mSearchRecordAdapter.notifyDataSetChanged();
            mChatRecord.setVisibility(View.VISIBLE);

        } else {
            // With no matches, the adapter is notified only if there were old rows to remove.
            if (mSessionRecordList.size() > 0) {
                mSessionRecordList.clear();
                mSearchRecordAdapter.notifyDataSetChanged();
            }
            mChatRecord.setVisibility(View.GONE);
        }

        // The empty hint is shown exactly when the list ends up empty, which is also when
        // mChatRecord is hidden.
        if(mSessionRecordList.size()==0){
          ll_layout_search_empty.setVisibility(View.VISIBLE);
        }else{
            ll_layout_search_empty.setVisibility(View.GONE);
        }
    }

}

/*
 * Searches locally stored friends for the typed text and shows the matches in two lists: entries
 * whose status is 1 go to the attention list and all others go to the friends list. Each text
 * change updates the tip line, gives the new keyword to both adapters and runs the query again.
 * The query rebuilds the two lists in place, and the adapters hold those same lists. EventBus
 * registration starts in onStart and ends only in onDestroy. The finish button posts a String
 * event that this activity's own subscriber answers by finishing.
 */
package com.evrinia.yueliao.module_im.search.user;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.contact.SearchContactAdapter;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends EditBaseActivity implements View.OnClickListener {

    private ImageView ivTitleLeft;
    private EditText etSearchUser;
    private TextView tvFinishSearchUser;
    private ImageView ivClearUser;
    private LinearLayout layoutSsearchEmpty;
    private LinearLayout layoutSearchTip;
    private TextView tvSearchText;
    /**
     * Text passed in from another search screen under "search_more"; it is read in the delayed
     * runnable started by initView.
     */
    private String search_more;
    private LinearLayout layoutFriends;
    private RecyclerView recyFriends;
    private SearchContactAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so SearchContact and clearData must clear and
     * refill it in place; a new list object would not reach the adapter.
     */
    private List<Friend> mFriendList = new ArrayList<Friend>();

    private LinearLayout layoutAttention;
    private RecyclerView recyAttention;
    private SearchContactAdapter mAttentionAdapter;
    /**
     * Shared with mAttentionAdapter in the same way as mFriendList; it holds only entries whose
     * status is 1.
     */
    private List<Friend> mAttentionList = new ArrayList<Friend>();


    /**
     * initView runs before initRecycerView, yet the text watcher uses both adapters. This works
     * because the watcher only fires on later text changes, and the runnable that sets the prefill
     * text runs after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        getSupportActionBar().hide();
        initView();
        initRecycerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onDestroy, so onStart can run again after onStop while still
        // registered; EventBus throws if the same subscriber registers twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView() {
        layoutSsearchEmpty = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        etSearchUser = (EditText) findViewById(R.id.et_search_user);
        ivClearUser = (ImageView) findViewById(R.id.iv_clear_user);
        tvFinishSearchUser = (TextView) findViewById(R.id.tv_finish_search_user);
        layoutSearchTip = (LinearLayout) findViewById(R.id.linear_search_tip);
        tvSearchText = (TextView) findViewById(R.id.tv_search_text);

        ivTitleLeft.setOnClickListener(this);
        ivClearUser.setOnClickListener(this);
        tvFinishSearchUser.setOnClickListener(this);
        layoutSearchTip.setOnClickListener(this);

        // Asks for the soft keyboard to be shown when this window gets focus, so typing can start
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input hides the clear button, the empty-state view and the tip, and clears
                // both lists without querying, so no "no results" view appears for a blank field.
                if (s == null || s.length() == 0) {
                    ivClearUser.setVisibility(View.INVISIBLE);
                    layoutSsearchEmpty.setVisibility(View.GONE);
                    layoutSearchTip.setVisibility(View.GONE);
                    clearData();
                } else {
                    ivClearUser.setVisibility(View.VISIBLE);
                    layoutSearchTip.setVisibility(View.VISIBLE);
                    // htmlEncode escapes the typed text before Html.fromHtml parses it, so input
                    // such as "a<b" shows literally in the colored span instead of being read as a
                    // tag.
                    String text = "搜索用户：<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString()) + "</font>";
                    tvSearchText.setText(Html.fromHtml(text));
                    // Keywords are set before SearchContact, whose notifyDataSetChanged calls then
                    // rebind rows with the new highlight.
                    mAdapter.setKeyword(s.toString());
                    mAttentionAdapter.setKeyword(s.toString());
                    SearchContact();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is handled. With an empty field it shows a toast and still
                // consumes the event; otherwise it runs the search again. Any other action returns
                // false so the default handling applies.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if(TextUtils.isEmpty(etSearchUser.getText().toString())){
                        ToastUtil.showToast(SearchContactActivity.this, "请输入搜索内容");
                        return  true;
                    }
                    SearchContact();
                    return true;
                }
                return false;
            }
        });

        // Runs on the main thread 50 ms later. setText fires the text watcher, which sets the
        // keywords and searches; setSelection then puts the cursor after the last character, and
        // the explicit SearchContact call runs the query once more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //更多搜索界面过来
                search_more = getIntent().getStringExtra("search_more");
                if (!TextUtils.isEmpty(search_more)) {
                    etSearchUser.setText(search_more);
                    etSearchUser.setSelection(search_more.length());
                    SearchContact();
                }
            }
        }, 50);
    }


    /**
     * Builds the two lists the same way, each with a vertical LinearLayoutManager and a
     * SearchContactAdapter over its backing list.
     */
    private void initRecycerView() {
        layoutFriends = (LinearLayout) findViewById(R.id.ll_friends);
        recyFriends = (RecyclerView) findViewById(R.id.recy_friends);
        /* 设置管理器 */
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyFriends.setLayoutManager(manager);

        mAdapter = new SearchContactAdapter(mFriendList);
        mAdapter.setHasStableIds(true);
        recyFriends.setNestedScrollingEnabled(true);
        recyFriends.setAdapter(mAdapter);

        ((SimpleItemAnimator) recyFriends.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mFriendList directly because it is the adapter's data. A
                // tap on the avatar opens the personal-center route; a tap on any other registered
                // child opens ChatActivity with the same userId.
                Friend user = mFriendList.get(position);
                if (view.getId() == R.id.img_search_avatar) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "5")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "2")
                            .withString("userId", user.getUserId()).navigation();
                } else {
                    Intent intent = new Intent(SearchContactActivity.this, ChatActivity.class);//打开聊天
                    intent.putExtra("userId", user.getUserId());
                    startActivity(intent);
                }
            }
        });

        layoutAttention = (LinearLayout) findViewById(R.id.ll_attention);
        recyAttention = (RecyclerView) findViewById(R.id.recy_attention);
        /* 设置管理器 */
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyAttention.setLayoutManager(manager1);

        mAttentionAdapter = new SearchContactAdapter(mAttentionList);
        mAttentionAdapter.setHasStableIds(true);
        recyAttention.setNestedScrollingEnabled(true);
        recyAttention.setAdapter(mAttentionAdapter);

        ((SimpleItemAnimator) recyAttention.getItemAnimator()).setSupportsChangeAnimations(false);

        mAttentionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // In the attention list every registered child tap opens the personal-center
                // route; unlike the friends list, it never opens a chat.
                Friend user = mAttentionList.get(position);
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_TYPE", "5")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "2")
                        .withString("userId", user.getUserId()).navigation();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields filled in initView.
        if (v == ivTitleLeft) {
            finish();
        } else if (v == tvFinishSearchUser) {
            // The String event also reaches this activity's own helloEventBus on the main thread,
            // which finishes it; any other registered String subscriber receives it too.
            EventBus.getDefault().post("cancle");
        } else if (v == ivClearUser) {
            // Clearing the text fires the watcher's empty branch, which hides the views and clears
            // the lists.
            etSearchUser.setText("");
        } else if (v == layoutSearchTip) {
            //点击跳转到搜索人界面
            startActivity(new Intent(this, AddFriendActivity.class)
                    .putExtra("search_user", etSearchUser.getText().toString()));
        }
    }

    /**
     * 搜索用户
     */
    private void SearchContact() {

        // Reads the query from the field rather than from the watcher's argument, so the Done
        // action and the prefill path use the same text.
        List<Friend> friendList = BaseHttpManager.getDBDao(FriendDao.class).QuearyFriends(etSearchUser.getText().toString());
        if(friendList!=null && friendList.size()>0){
            mFriendList.clear();
            mAttentionList.clear();
            // Example: matches with statuses 1, 2 and 1 give two attention entries and one friend
            // entry; any status other than 1 counts as a friend.
            for (Friend f : friendList) {
                if(f.getStatus()==1){
                    mAttentionList.add(f);
                }else{
                    mFriendList.add(f);
                }
            }
            // Each section is shown only if its list got at least one entry, so a search that
            // matches only attention entries hides the friends header.
            if(mFriendList.size()>0){
                layoutFriends.setVisibility(View.VISIBLE);
            }else{
                layoutFriends.setVisibility(View.GONE);
            }

            if(mAttentionList.size()>0){
                layoutAttention.setVisibility(View.VISIBLE);
            }else {
                layoutAttention.setVisibility(View.GONE);
            }

            mAdapter.notifyDataSetChanged();
            mAttentionAdapter.notifyDataSetChanged();
        }else {
            // A null or empty result goes through clearData, which empties both lists, so the
            // check below then shows the empty-state view.
            clearData();
        }

        // Reached only for non-empty text, so "no results" means the query found nothing.
        if (mFriendList.size() == 0 && mAttentionList.size() == 0) {
            layoutSsearchEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutSsearchEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * Hides both sections but leaves the empty-state view alone; each caller sets that view
     * itself.
     */
    private void clearData() {
        mFriendList.clear();
        mAttentionList.clear();
        mAdapter.notifyDataSetChanged();
        mAttentionAdapter.notifyDataSetChanged();
        layoutFriends.setVisibility(View.GONE);
        layoutAttention.setVisibility(View.GONE);
    }

    /**
     * Receives every String posted on the default bus, on the main thread; only "cancle" finishes
     * the activity and all other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String stringEvent) {
        if(stringEvent.equals("cancle")){
            finish();
        }
    }
}

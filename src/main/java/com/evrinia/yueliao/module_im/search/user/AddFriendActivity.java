/*
 * Searches for users by nickname and lets the user open a profile or send a friend request from
 * each result. Typing only updates a tip line and clears earlier results. A search runs when the
 * keyboard's search action or the tip is pressed, or shortly after start if the intent carries
 * "search_user". SearchUserPresenter gets the list, adapter and refresh layout back through the
 * SearchUserView methods and decides when the empty and screen-out layouts show. Pull-to-refresh
 * and load-more move pageIndex between requests.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_im.adapter.AddFriendPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索（添加朋友）
 */
@Route(path = "/im/AddFriendActivity")
public class AddFriendActivity extends EditBaseActivity implements SearchContract.SearchUserView {
    public EditText searchEditText;
    private TextView finishSearchText;
    public LinearLayout searchEmptyLayout;
    /*搜索提示语*/
    public LinearLayout searchTipLayout;
    private TextView searchResultText;
    private ImageView clearIcon;
    private String initialSearchKeyword;

    /*搜索结果*/
    private LinearLayout screenOutLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The presenter fills this list in place through getFriendList and then notifies the adapter
     * built on it, so the field must keep the same list instance.
     */
    private List<User> users = new ArrayList<>();
    private SearchFriendAdapter userAdapter;
    private SearchUserPresenter mSearchUserPresenter;

    private String keyword;
    /**
     * Zero-based. The presenter treats page 0 as "replace the list" and any other value as
     * "append".
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list_gather);
        getSupportActionBar().hide();

        // Created before the views are wired, since every search path goes through loadUsers and
        // this presenter.
        mSearchUserPresenter = new SearchUserPresenter(this);
        // Builds the recycler, adapter and refresh layout first, because resetList in the text
        // watcher of initViews needs userAdapter and refreshLayout.
        initRefreshLayout();
        initViews();
    }

    private void initRefreshLayout() {
        screenOutLayout = findViewById(R.id.ll_screen_out);
        initRecyclerView();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_search_layout);
        refreshLayout.setDragRate(0.4f);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clears a "no more data" state left by an earlier last page, so load-more works
                // again after a refresh.
                refreshlayout.setNoMoreData(false);
                pageIndex = 0;
                loadUsers(true, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Advances before requesting and passes isRefresh false so the index is kept.
                // After page 0 has shown 20 users, the next request asks for page 1, which is
                // appended.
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
        userAdapter = new SearchFriendAdapter(users);
        userAdapter.setHasStableIds(true);
        recyclerView.setAdapter(userAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        userAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Tapping the row opens the profile screen with the tapped user's id and two fixed
                // source extras.
                if (id == R.id.layout_search_friend_item) {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", 5 + "")
                            .withString("KEY_FROM_ADD_NEW_TYPE", 2 + "")
                            .withString("userId", users.get(position).getUserId()).navigation();
                } else if (id == R.id.layout_search_attention_btn) {
                    AttentionUser friend = users.get(position).getFriends();
                    // Status 3 sends no request. Otherwise addFriend runs, and its callback loads
                    // the first page again so the button shows the new state.
                    if (friend != null && friend.getStatusFriend() == 3) {
                        return;
                    }
                    // A result with no friends record is sent as status 0.
                    int status = friend == null ? 0 : friend.getStatusFriend();
                    new AddFriendPresenter().addFriend(AddFriendActivity.this, status, users.get(position).getUserId(), true,
                            new AddFriendPresenter.AddFriendCallback() {
                                @Override
                                public void isSucessed(boolean sucessed) {
                                    // Reloads from page 0 without a dialog. Rows that load-more
                                    // had appended are replaced by the first page only.
                                    loadUsers(true, false);
                                }
                            });
                }
            }
        });
    }

    private void initViews() {
        searchEditText = findViewById(R.id.et_search_user);
        finishSearchText = findViewById(R.id.tv_finish_search_user);
        searchResultText = findViewById(R.id.tv_search_text);
        searchEmptyLayout = findViewById(R.id.ll_layout_search_empty);
        searchTipLayout = findViewById(R.id.linear_search_tip);
        clearIcon = findViewById(R.id.iv_clear_user);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the empty layout and clears the results, so results shown never
                // belong to a keyword other than the current text.
                searchEmptyLayout.setVisibility(View.GONE);
                resetList();
                if (s == null || s.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                    searchTipLayout.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.VISIBLE);
                    // Builds the tip as HTML with the typed text in colour. htmlEncode makes a
                    // typed '<' or '&' show as text instead of being read as markup.
                    String stringBuilder = "\u7f51\u7edc\u67e5\u627e\u201c<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString())
                            + "</font>\u201d\u76f8\u5173\u7684\u4eba";
                    searchResultText.setText(Html.fromHtml(stringBuilder));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard action uses the text as typed, while a tap on the tip trims it
                    // first, so leading or trailing spaces reach the search only here.
                    keyword = searchEditText.getText().toString();
                    // Searches started by the user show the loading dialog. Refresh, load-more and
                    // the reload after a friend request do not.
                    loadUsers(true, true);
                    searchTipLayout.setVisibility(View.GONE);
                    // Returning true consumes the search action so the keyboard's default handling
                    // does not run as well.
                    return true;
                }
                return false;
            }
        });
        searchTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEditText.getText().toString().trim();
                loadUsers(true, true);
                searchTipLayout.setVisibility(View.GONE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        finishSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the "cancle" event before closing, while the back arrow below closes
                // without posting anything.
                EventBus.getDefault().post("cancle");
                finish();
            }
        });
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs 50 ms after setup. The setText below fires the text watcher, which clears the list
        // and shows the tip, so the tip is hidden again after the search starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initialSearchKeyword = getIntent().getStringExtra("search_user");
                if (!TextUtils.isEmpty(initialSearchKeyword)) {
                    searchEditText.setText(initialSearchKeyword);
                    searchEditText.setSelection(initialSearchKeyword.length());
                    keyword = initialSearchKeyword;
                    loadUsers(true, true);
                    searchTipLayout.setVisibility(View.GONE);
                }
            }
        }, 50);
    }

    /**
     * Searches by nickname only: sex and minimum age are left out (-1), the maximum age is 200.
     */
    private void loadUsers(final boolean isRefresh, boolean showLoadingDialog) {
        // Every refresh starts again at page 0, whatever load-more had reached.
        if (isRefresh) {
            pageIndex = 0;
        }
        mSearchUserPresenter.searchUser(keyword, pageIndex, pageSize, 200, -1, -1, 0, showLoadingDialog);
    }

    private void resetList() {
        // Empties the list the adapter was built on instead of replacing it, then notifies the
        // adapter. Assigning a new list would leave the adapter on the old one.
        users.clear();
        userAdapter.notifyDataSetChanged();
        // Lets load-more run again for the next keyword after the previous one reached its last
        // page.
        refreshLayout.resetNoMoreData();
    }

    /**
     * Called by the presenter once it knows whether the search found anyone.
     */
    @Override
    public void isVisibleLayoutSearchEmpty(boolean isVisible) {
        searchEmptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void isVisibleScreenOutLayout(boolean isVisible) {
        screenOutLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public List<User> getFriendList() {
        // The presenter reads and changes this instance directly, so whatever it puts here is what
        // the adapter shows after a notify.
        return users;
    }

    @Override
    public SmartRefreshLayout getReRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public SearchFriendAdapter getSearchFriendAdapter() {
        return userAdapter;
    }

    @Override
    public void showDefaultMessageProgressDialog(boolean isShow) {
        if (isShow) {
            // Maps the presenter's flag onto the base activity's show and dismiss methods.
            showDefaultMessageProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

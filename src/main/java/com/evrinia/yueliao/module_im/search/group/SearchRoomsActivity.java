/*
 * Runs a paged network search for public groups; the keyword comes from the launching intent or
 * the text box. Each search goes through the pull-to-refresh control, whose refresh and load-more
 * callbacks ask the presenter for a page. The presenter writes results into the shared roomList,
 * the adapter and the layouts exposed through the view getters, so the list object handed to the
 * adapter must never be replaced. Editing the text clears results and shows a tip row; tapping the
 * tip or pressing done starts a search, and row clicks either join a room or open its info screen.
 */
package com.evrinia.yueliao.module_im.search.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_im.chat.groupchat.OpenGroupInfoActivity;
import com.evrinia.yueliao.module_im.search.user.SearchContract;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/im/SearchRoomsActivity")
public class SearchRoomsActivity extends EditBaseActivity implements View.OnClickListener, SearchContract.SearchRoomsView {
    private SmartRefreshLayout refreshLayout;
    private ImageView ivTitleLeft;
    private EditText etSearchUser;
    private ImageView ivClear;
    private TextView tvFinishSearchUser;
    private LinearLayout layoutSearchEmpty;
    private LinearLayout linearTip;
    private TextView tvSearchText;
    private RelativeLayout rlSearchRoom;
    private RecyclerView recyGroup;
    private SearchRoomAdapter mSearchRoomAdapter;
    private List<SearchUserAndRoomBean.RoomsBean> roomList = new ArrayList<>();
    private SearchRoomsPresenter mSearchRoomsPresenter;

    /**
     * Page size sent with each request. The presenter also compares a later page's result count
     * with it to decide whether more pages exist.
     */
    private static final int pageSize = 10;
    /**
     * Index of the page last requested, starting at 0. Refresh resets it and load more increments
     * it before calling the presenter.
     */
    private int pageIndex = 0;
    /**
     * Current search keyword. It is filled by the router injector and read again from the intent
     * in onCreate, then replaced from the text box whenever a search is started.
     */
    @Autowired(name = "search_user")
    public String search_user;
    private JoinRoomPresenter mJoinRoomPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_search_rooms);
        getSupportActionBar().hide();
        search_user = getIntent().getStringExtra("search_user");
        initView();
        // With a keyword supplied, the first page is loaded at once through autoRefresh, which
        // fires onRefresh below. Without one, the keyboard is requested so the user can type.
        if (!TextUtils.isEmpty(search_user)) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.autoRefresh();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void initView() {
        mSearchRoomsPresenter = new SearchRoomsPresenter(this);
        mJoinRoomPresenter = new JoinRoomPresenter(this);
        refreshLayout = findViewById(R.id.refresh_layout);
        ivTitleLeft = findViewById(R.id.iv_title_left);
        etSearchUser = findViewById(R.id.et_search_user);
        rlSearchRoom = findViewById(R.id.rl_search_room);
        ivClear = findViewById(R.id.iv_clear_user);
        ivClear.setVisibility(View.VISIBLE);
        tvFinishSearchUser = findViewById(R.id.tv_finish_search_user);
        layoutSearchEmpty = findViewById(R.id.ll_layout_search_empty);
        linearTip = findViewById(R.id.linear_search_tip);
        tvSearchText = findViewById(R.id.tv_search_text);
        recyGroup = findViewById(R.id.recy_group);
        recyGroup.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always starts over from page 0 and re-enables load more before asking
                // for the first page.
                pageIndex = 0;
                refreshLayout.setEnableLoadMore(true);
                mSearchRoomsPresenter.searchRoom(search_user, pageIndex, pageSize);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The index is increased before the request, so after a refresh the first load
                // more asks for page 1.
                pageIndex++;
                mSearchRoomsPresenter.searchRoom(search_user, pageIndex, pageSize);
            }
        });
        mSearchRoomAdapter = new SearchRoomAdapter(roomList);
        // The adapter needs the keyword for highlighting. The presenter sets it again after each
        // successful page.
        mSearchRoomAdapter.setKeyword(search_user);
        recyGroup.setAdapter(mSearchRoomAdapter);
        mSearchRoomAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            private String question;
            private String answer;

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.tv_search_add) {
                    // Joining is refused locally when the status is "0", or when the member count
                    // has reached the maximum, for example 500 members with a maximum of 500. Only
                    // otherwise is the join request sent, tagged "search".
                    if (roomList.get(position).getAddRoomStatus().equals("0")) {
                        Toast.makeText(SearchRoomsActivity.this, "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                    } else if (roomList.get(position).getUserSize() >= roomList.get(position).getMaxUserSize()) {
                        Toast.makeText(SearchRoomsActivity.this, "群人数已达上限，不能继续加入", Toast.LENGTH_SHORT).show();
                    } else {
                        mJoinRoomPresenter.roomAutoJoin(roomList.get(position), "search");
                    }
                } else if (id == R.id.layout_search_group_item) {
                    // Both fields are cleared on every row click, so a question from a previously
                    // opened room never carries over to a room without one.
                    question = null;
                    answer = null;
                    // Status "3" takes the question and answer from getRoomQuestionDTOByMe and
                    // status "4" from getRoomQuestionDTO. Any other status passes null for both.
                    if (roomList.get(position).getAddRoomStatus().equals("3")) {
                        question = roomList.get(position).getRoomQuestionDTOByMe().getQuestion();
                        answer = roomList.get(position).getRoomQuestionDTOByMe().getAnswer();
                    } else if (roomList.get(position).getAddRoomStatus().equals("4")) {
                        question = roomList.get(position).getRoomQuestionDTO().getQuestion();
                        answer = roomList.get(position).getRoomQuestionDTO().getAnswer();
                    }
                    startActivity(new Intent(SearchRoomsActivity.this, OpenGroupInfoActivity.class)
                            .putExtra("RoomId", roomList.get(position).getId())
                            .putExtra("room", (Serializable) roomList.get(position))
                            .putExtra("status", roomList.get(position).getAddRoomStatus())
                            .putExtra("type", "search")
                            .putExtra("answer", answer)
                            .putExtra("question", question));
                }
            }
        });

        ivTitleLeft.setOnClickListener(this);
        tvFinishSearchUser.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        linearTip.setOnClickListener(this);

        // The text is set before the watcher is attached, so filling in the injected keyword does
        // not clear results or show the tip.
        etSearchUser.setText(search_user);
        etSearchUser.setSelection(etSearchUser.getText().length());
        etSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit discards the current results and hides the result views. A new search
                // must then be started explicitly through the tip row or the done key.
                layoutSearchEmpty.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                rlSearchRoom.setVisibility(View.GONE);
                roomList.clear();
                mSearchRoomAdapter.setKeyword(charSequence.toString());
                mSearchRoomAdapter.notifyDataSetChanged();
                // With text present, the tip row offers a network search for it. The typed text is
                // HTML-encoded before going into the markup, so characters such as < or & show
                // literally.
                if (charSequence == null || charSequence.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                    linearTip.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                    linearTip.setVisibility(View.VISIBLE);
                    String s = "网络查找“<font color='#8d76fe'>" + TextUtils.htmlEncode(charSequence.toString()) + "</font>”相关的群";
                    tvSearchText.setText(Html.fromHtml(s));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done action starts a search, and returning true consumes it. Other
                // actions are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pageIndex = 0;
                    search_user = etSearchUser.getText().toString();
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.autoRefresh();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The finish button posts a plain string event on the default EventBus before closing, so
        // any subscriber for that string can react. The back arrow closes without posting.
        if (view == ivTitleLeft) {
            finish();
        } else if (view == tvFinishSearchUser) {
            EventBus.getDefault().post("cancle");
            finish();
        } else if (view == linearTip) {
            // The tip row commits the typed text as the keyword and searches from page 0.
            search_user = etSearchUser.getText().toString();
            pageIndex = 0;
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.autoRefresh();
        } else if (view == ivClear) {
            // Clearing the text fires the watcher, which hides the results and the tip.
            etSearchUser.setText("");
        }
    }

    /**
     * These getters let the presenter change this screen's views and data directly by returning
     * the fields themselves.
     */
    @Override
    public SmartRefreshLayout getReRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public List<SearchUserAndRoomBean.RoomsBean> getRoomList() {
        return roomList;
    }

    @Override
    public SearchRoomAdapter getSearchRoomAdapter() {
        return mSearchRoomAdapter;
    }

    @Override
    public LinearLayout getLayoutSearchEmpty() {
        return layoutSearchEmpty;
    }

    @Override
    public LinearLayout getLayoutTip() {
        return linearTip;
    }

    @Override
    public RelativeLayout getLayoutSearchRoom() {
        return rlSearchRoom;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}

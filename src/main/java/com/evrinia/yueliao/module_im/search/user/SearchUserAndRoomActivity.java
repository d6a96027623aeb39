/*
 * Shows one search screen for users and chat rooms. The keyword comes in the "search_user" extra
 * and is searched through SearchUserAndRoomPresenter, which lists up to three of each kind. The
 * activity owns userList and roomList and lends them to the presenter through getUserList and
 * getRoomsList. The presenter refills those same list objects and then asks the adapters to
 * redraw. Editing the text only clears the results and shows a tip row. A new request goes out
 * when the tip is tapped, when the keyboard's done action fires, or when the screen resumes with
 * non-empty text.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_im.adapter.AddFriendPresenter;
import com.evrinia.yueliao.module_im.adapter.AttentionPresenter;
import com.evrinia.yueliao.module_im.chat.groupchat.OpenGroupInfoActivity;
import com.evrinia.yueliao.module_im.search.group.JoinRoomPresenter;
import com.evrinia.yueliao.module_im.search.group.SearchRoomAdapter;
import com.evrinia.yueliao.module_im.search.group.SearchRoomsActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * --------------SearchUserAndRoomActivity   查询朋友 和聊天室页面-----------------------------
 */
public class SearchUserAndRoomActivity extends EditBaseActivity implements View.OnClickListener, SearchContract.AttentionView, SearchContract.SearchUserAndRoomView {

    private ImageView mImgTitleLeft;
    private EditText mEditSearchUser;
    private ImageView mImgClear;
    private TextView mTvFinishSearchUser, mTvSearchText;
    private LinearLayout mLayoutSearchEmpty, mLinearTip, mLayoutQueryUser, mLayoutQueryGroup;
    private TextView mTvMoreQueryUser, mTvMoreQueryGroup;
    private RecyclerView mRecyUser, mRecyGroup;

    /**
     * Created near the end of initView; the listeners that use it only run on later user events,
     * so the earlier registration order is fine.
     */
    private SearchUserAndRoomPresenter mSearchUserAndRoomPresenter;
    private String mSearchUser;
    /**
     * Shared by reference with mSearchFriendAdapter and the presenter, so it must be cleared and
     * refilled in place, never reassigned, or the adapter would keep showing the old list.
     */
    private List<User> userList = new ArrayList<>();
    private SearchFriendAdapter mSearchFriendAdapter;
    private List<SearchUserAndRoomBean.RoomsBean> roomList = new ArrayList<>();
    private SearchRoomAdapter mSearchRoomAdapter;
    private AttentionPresenter mAttentionPresenter;
    private JoinRoomPresenter mJoinRoomPresenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_user_and_room);

        getSupportActionBar().hide();
        // initView calls length() on this value, so callers must always supply the "search_user"
        // extra.
        mSearchUser = getIntent().getStringExtra("search_user");
        initView();
    }

    private void initView() {
        mImgTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mEditSearchUser = (EditText) findViewById(R.id.et_search_user);
        mImgClear = (ImageView) findViewById(R.id.iv_clear_user);
        mTvFinishSearchUser = (TextView) findViewById(R.id.tv_finish_search_user);
        mLayoutSearchEmpty = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        mLinearTip = (LinearLayout) findViewById(R.id.linear_search_tip);
        mTvSearchText = (TextView) findViewById(R.id.tv_search_text);
        mLayoutQueryUser = (LinearLayout) findViewById(R.id.ll_query_user);
        mTvMoreQueryUser = (TextView) findViewById(R.id.tv_more_query_user);
        mRecyUser = (RecyclerView) findViewById(R.id.recy_user);
        mLayoutQueryGroup = (LinearLayout) findViewById(R.id.ll_query_group);
        mTvMoreQueryGroup = (TextView) findViewById(R.id.tv_more_query_group);
        mRecyGroup = (RecyclerView) findViewById(R.id.recy_group);

        mSearchFriendAdapter =new SearchFriendAdapter(userList);
        mRecyUser.setLayoutManager(new LinearLayoutManager(this));
        mRecyUser.setAdapter(mSearchFriendAdapter);

        mSearchFriendAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Position indexes userList, which holds at most the three users the presenter
                // copied in. A row tap opens the person's page through ARouter with the two type
                // values passed as strings.
                if (id == R.id.layout_search_friend_item) {
                    ARouter.getInstance()
                            .build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", 5 + "")
                            .withString("KEY_FROM_ADD_NEW_TYPE", 2 + "")
                            .withString("userId", userList.get(position).getUserId()).navigation();
                } else if (id == R.id.layout_search_attention_btn) {
                    AttentionUser mFriend = userList.get(position).getFriends();
                    String userId = userList.get(position).getUserId();
                    // When a friend record exists with any status other than 3, that status goes
                    // to addFriend; rows with status 3 do nothing here. Whatever the success flag,
                    // the callback reruns the search with a progress dialog, so the list reflects
                    // the new relation.
                    if (mFriend != null && mFriend.getStatusFriend() != 3) {
                        AddFriendPresenter mAddFriendPresenter = new AddFriendPresenter();
                        mAddFriendPresenter.addFriend(SearchUserAndRoomActivity.this, mFriend.getStatusFriend(), userId, true, new AddFriendPresenter.AddFriendCallback() {
                            @Override
                            public void isSucessed(boolean sucessed) {
                                if (!TextUtils.isEmpty(getEditSearchConent())) {
                                    mSearchUserAndRoomPresenter.searchUserAndRoom(getEditSearchConent());
                                }
                            }
                        });
                    }
                    // A user with no friend record is sent to addFriend with status 0.
                    if (mFriend == null) {
                        AddFriendPresenter mAddFriendPresenter = new AddFriendPresenter();
                        mAddFriendPresenter.addFriend(SearchUserAndRoomActivity.this, 0, userId, true, new AddFriendPresenter.AddFriendCallback() {
                            @Override
                            public void isSucessed(boolean sucessed) {
                                if (!TextUtils.isEmpty(getEditSearchConent())) {
                                    mSearchUserAndRoomPresenter.searchUserAndRoom(getEditSearchConent());
                                }
                            }
                        });
                    }
                }
            }
        });

        mSearchRoomAdapter =new SearchRoomAdapter(roomList);
        //搜索关键字
        mSearchRoomAdapter.setKeyword(mSearchUser);
        mRecyGroup.setLayoutManager(new LinearLayoutManager(this));
        mRecyGroup.setAdapter(mSearchRoomAdapter);

        mSearchRoomAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.layout_search_group_item) {
                    //点击进入聊天室
                    Intent mIntentChat = new Intent(SearchUserAndRoomActivity.this, OpenGroupInfoActivity.class);
                    // The room is passed both field by field and whole as a Serializable, tagged
                    // with type "search".
                    mIntentChat.putExtra("RoomId", roomList.get(position).getId());
                    mIntentChat.putExtra("status", roomList.get(position).getAddRoomStatus());
                    mIntentChat.putExtra("room", (Serializable) roomList.get(position));
                    mIntentChat.putExtra("type", "search");

                    // Status "3" takes the question and answer from getRoomQuestionDTOByMe and
                    // status "4" from getRoomQuestionDTO. Any other status sends no question or
                    // answer.
                    if (roomList.get(position).getAddRoomStatus().equals("3")) {
                        mIntentChat.putExtra("question", roomList.get(position).getRoomQuestionDTOByMe().getQuestion());
                        mIntentChat.putExtra("answer", roomList.get(position).getRoomQuestionDTOByMe().getAnswer());
                    }
                    if (roomList.get(position).getAddRoomStatus().equals("4")) {
                        mIntentChat.putExtra("question", roomList.get(position).getRoomQuestionDTO().getQuestion());
                        mIntentChat.putExtra("answer", roomList.get(position).getRoomQuestionDTO().getAnswer());
                    }
                    SearchUserAndRoomActivity.this.startActivity(mIntentChat);
                } else if (id == R.id.tv_search_add) {
                    //从搜索的列表,点击进入群聊
                    if (roomList.get(position).getUserSize() >= roomList.get(position).getMaxUserSize()) {
                        Toast.makeText(SearchUserAndRoomActivity.this, "群人数已达上限，不能继续加入", Toast.LENGTH_SHORT).show();
                    } else {
                        mJoinRoomPresenter.roomAutoJoin(roomList.get(position), "search");
                    }
                }
            }
        });

        mImgTitleLeft.setOnClickListener(this);
        mTvFinishSearchUser.setOnClickListener(this);
        mImgClear.setOnClickListener(this);
        mTvMoreQueryUser.setOnClickListener(this);
        mTvMoreQueryGroup.setOnClickListener(this);
        mLinearTip.setOnClickListener(this);

        // The text is prefilled before the TextWatcher is attached, so this setText does not wipe
        // the lists or show the tip. That is why the clear icon is made visible by hand.
        mEditSearchUser.setText(mSearchUser);
        mEditSearchUser.setSelection(mSearchUser.length());
        mImgClear.setVisibility(View.VISIBLE);
        mEditSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit hides all result sections and empties both lists and adapters, so
                // results never sit under text they were not searched for.
                mLayoutSearchEmpty.setVisibility(View.GONE);
                mLayoutQueryUser.setVisibility(View.GONE);
                mLayoutQueryGroup.setVisibility(View.GONE);

                userList.clear();
                mSearchFriendAdapter.setNotifyDataSetChanged(s.toString());

                roomList.clear();
                mSearchRoomAdapter.setKeyword(s.toString());
                mSearchRoomAdapter.notifyDataSetChanged();

                // Empty text hides the clear icon and the tip. Otherwise the tip offers a network
                // search for the text, HTML-escaped so that characters such as < or & show as
                // typed instead of being parsed by Html.fromHtml.
                if (s == null || s.length() == 0) {
                    mImgClear.setVisibility(View.INVISIBLE);
                    mLinearTip.setVisibility(View.GONE);
                } else {
                    mImgClear.setVisibility(View.VISIBLE);
                    mLinearTip.setVisibility(View.VISIBLE);
                    String mContent = "网络查找“" + "<font color='#8d76fe'>" + TextUtils.htmlEncode(s.toString()) + "</font>" + "”相关的人和群";
                    mTvSearchText.setText(Html.fromHtml(mContent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is consumed; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mLinearTip.setVisibility(View.GONE);
                    mSearchUserAndRoomPresenter.searchUserAndRoom(getEditSearchConent());
                    return true;
                }
                return false;
            }
        });

        // start registers the presenter on EventBus. The first search then runs on the extra's
        // keyword with the progress dialog.
        mSearchUserAndRoomPresenter = new SearchUserAndRoomPresenter(this);
        mSearchUserAndRoomPresenter.start();
        mSearchUserAndRoomPresenter.searchUserAndRoom(mSearchUser);

        // mContext comes from the base activity and is cast to Activity here.
        mAttentionPresenter = new AttentionPresenter((Activity) mContext, this);
        mJoinRoomPresenter = new JoinRoomPresenter(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes silently, without a dialog, whenever the screen comes back with text. On first
        // launch this runs right after the search started in initView, so a second request goes
        // out.
        if (!TextUtils.isEmpty(getEditSearchConent())) {
            mSearchUserAndRoomPresenter.searchUserAndRoom(getEditSearchConent(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and disposes pending search requests, so no response reaches
        // this destroyed activity.
        mSearchUserAndRoomPresenter.stop();
    }

    @Override
    public void onClick(View view) {
        if (view == mImgTitleLeft) {
            finish();
        } else if (view == mTvFinishSearchUser) {
            // The presenter receives this "cancle" string through EventBus and calls
            // finishActivity.
            EventBus.getDefault().post("cancle");
        } else if (view == mLinearTip) {
            mLinearTip.setVisibility(View.GONE);
            mSearchUserAndRoomPresenter.searchUserAndRoom(getEditSearchConent());
        } else if (view == mImgClear) {
            // Clearing goes through the TextWatcher, which empties both lists and hides the tip
            // and clear icon.
            mEditSearchUser.setText("");
        } else if (view == mTvMoreQueryUser) {
            // 更多查询 - 查询朋友(添加朋友)
            startActivity(new Intent(SearchUserAndRoomActivity.this, AddFriendActivity.class).putExtra("search_user", getEditSearchConent()));
        } else if (view == mTvMoreQueryGroup) {
            //更多查询  - 查询群（跳转搜索群的聊天室）
            startActivity(new Intent(SearchUserAndRoomActivity.this, SearchRoomsActivity.class).putExtra("search_user", getEditSearchConent()));
        }
    }

    /**
     * Read live each time, so searches and "more" links always use the current box text rather
     * than the original extra.
     */
    @Override
    public String getEditSearchConent() {
        return mEditSearchUser.getText().toString();
    }

    /**
     * These show methods switch sections between VISIBLE and GONE; GONE also frees the section's
     * layout space.
     */
    @Override
    public void showUserLayout(boolean show) {
        if (show) {
            mLayoutQueryUser.setVisibility(View.VISIBLE);
        } else {
            mLayoutQueryUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreQueryUser(boolean show) {
        if (show) {
            mTvMoreQueryUser.setVisibility(View.VISIBLE);
        } else {
            mTvMoreQueryUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRoomLayout(boolean show) {
        if (show) {
            mLayoutQueryGroup.setVisibility(View.VISIBLE);
        } else {
            mLayoutQueryGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreQueryGroup(boolean show) {
        if (show) {
            mTvMoreQueryGroup.setVisibility(View.VISIBLE);
        } else {
            mTvMoreQueryGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutEmpty(boolean show) {
        if (show) {
            mLayoutSearchEmpty.setVisibility(View.VISIBLE);
        } else {
            mLayoutSearchEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToastMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * The presenter calls this spelling; showDefaultMessageProgressDialog(boolean) below behaves
     * the same way.
     */
    @Override
    public void showDefaulteMessageProgressDialog(boolean isShow) {
        if (isShow) {
            this.showDefaultMessageProgressDialog();
        } else {
            this.dismissProgressDialog();
        }
    }

    /**
     * Returns the activity's own list, not a copy, so the presenter's clear and add calls change
     * what the adapter shows.
     */
    @Override
    public List<User> getUserList() {
        return userList;
    }

    @Override
    public List<SearchUserAndRoomBean.RoomsBean> getRoomsList() {
        return roomList;
    }

    @Override
    public SearchFriendAdapter getSearchFriendAdapter() {
        return mSearchFriendAdapter;
    }

    @Override
    public void showDefaultMessageProgressDialog(boolean isShow) {
        if (isShow)
            this.showDefaultMessageProgressDialog();
        else
            this.dismissProgressDialog();
    }

    @Override
    public SearchRoomAdapter getSearchRoomAdapter() {
        return mSearchRoomAdapter;
    }

}

/*
 * Searches the server for group rooms by keyword and lets the user open a room's info page or join
 * it. The starting keyword arrives as the "search_user" extra, is placed in the edit box, and is
 * searched right away from onCreate. Editing the text clears the results and shows a tip row. A
 * new request runs only when the tip row is clicked or the keyboard's Done action fires.
 * searchRooms refills the shared rooms list shown by RoomSearchAdapter. joinRoom calls the join
 * endpoint and, depending on the result code, opens the room chat through openRoomChat, opens the
 * apply page, or shows the server message.
 */
package com.sk.weichat.ui.message.search;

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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sk.weichat.R;
import com.sk.weichat.adapter.RoomSearchAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.SearchUserAndRoomBean;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.groupchat.ApplyForAddGroupActivity;
import com.sk.weichat.ui.groupchat.OpenGroupInfoActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NetSearchRoomsActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * Holds the current keyword. The Intent must supply it, because initViews calls length() on
     * it. It is overwritten when the tip row is clicked.
     */
    private String searchUser;

    private ImageView backButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView finishSearchButton;
    private LinearLayout emptyLayout;
    private LinearLayout searchTipLayout;
    private TextView searchTextView;

    private LinearLayout queryGroupLayout;
    private RecyclerView recyclerView;
    private RoomSearchAdapter adapter;
    /**
     * Only changed in place with clear and addAll, never reassigned. Positions passed to the
     * adapter callback index into it.
     */
    private List<SearchUserAndRoomBean.RoomsBean> rooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_net_search_rooms);
        getSupportActionBar().hide();
        searchUser = getIntent().getStringExtra("search_user");
        initViews();
        searchRooms(searchUser);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        searchEdit = (EditText) findViewById(R.id.et_search_user);
        clearButton = (ImageView) findViewById(R.id.iv_clear_user);
        finishSearchButton = (TextView) findViewById(R.id.tv_finish_search_user);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_layout_search_empty);
        searchTipLayout = (LinearLayout) findViewById(R.id.linear_search_tip);
        searchTextView = (TextView) findViewById(R.id.tv_search_text);

        queryGroupLayout = (LinearLayout) findViewById(R.id.ll_query_group);
        recyclerView = (RecyclerView) findViewById(R.id.recy_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomSearchAdapter(coreManager, rooms);
        recyclerView.setAdapter(adapter);

        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The callback branches on the id of the view it receives. The row layout opens
                // OpenGroupInfoActivity with the room's id and jid, tv_search_add goes to
                // joinRoom, and any other id does nothing.
                switch (view.getId()) {
                    case R.id.layout_search_group_item:
                        Intent mIntent = new Intent(NetSearchRoomsActivity.this, OpenGroupInfoActivity.class);
                        mIntent.putExtra("RoomId", rooms.get(position).getId());
                        mIntent.putExtra("RoomJid", rooms.get(position).getJid());
                        startActivity(mIntent);
                        break;
                    case R.id.tv_search_add:
                        // 进入 群 或 申请入群
                        joinRoom(rooms.get(position));
                        break;
                }
            }
        });

        backButton.setOnClickListener(this);
        finishSearchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchTipLayout.setOnClickListener(this);
        // The text is set before the TextWatcher is attached, so the initial keyword neither
        // clears the list nor shows the tip row. The selection call puts the cursor at the end of
        // the text.
        searchEdit.setText(searchUser);
        searchEdit.setSelection(searchUser.length());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 每次重新检索的时候，这两个布局都为Gone
                emptyLayout.setVisibility(View.GONE);
                // Any edit throws away the current results. They return only after a new search is
                // run.
                queryGroupLayout.setVisibility(View.GONE);
                rooms.clear();
                adapter.notifyDataSetChanged();

                if (charSequence != null && charSequence.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.VISIBLE);

                    // The typed text is HTML-escaped before going into the font markup, so
                    // Html.fromHtml shows it literally. For example, "a<b" is embedded as
                    // "a&lt;b".
                    String str = "网络查找“<font color=" + "'" + "#8d76fe" + "'" + ">" + TextUtils.htmlEncode(charSequence.toString()) + "</font>”相关的群";
                    searchTextView.setText(Html.fromHtml(str));

                } else {
                    // INVISIBLE keeps the clear button's space in the layout, while GONE collapses
                    // the tip row.
                    clearButton.setVisibility(View.INVISIBLE);
                    searchTipLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search and is consumed. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchRooms(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    //查询返回
    private void searchRooms(String roomName) {
        // An empty or null keyword sends no request. It forces the soft keyboard visible and hides
        // the results area. Returning before the progress dialog is shown means no dialog is left
        // open.
        if (TextUtils.isEmpty(roomName)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            queryGroupLayout.setVisibility(View.GONE);
            return;
        }
        // This dialog is dismissed in both onResponse and onError.
        ProgressDialogUtil.showProgressDialog(this);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyword", roomName);

        HttpUtils.get().url(coreManager.getConfig().ROOM_SEARCH)
                .params(params)
                .build()
                .execute(new ListCallback<SearchUserAndRoomBean.RoomsBean>(SearchUserAndRoomBean.RoomsBean.class) {
                    @Override
                    public void onResponse(ArrayResult<SearchUserAndRoomBean.RoomsBean> result) {
                        ProgressDialogUtil.dismissProgressDialog();
                        // Only result code 1 updates the screen. Any other code just dismisses the
                        // dialog and leaves the list as it was.
                        if (result.getResultCode() == 1) {
                            // With zero rooms, the empty layout is shown alongside the now-visible
                            // but empty results area.
                            if (result.getData().size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }

                            // The list's contents are replaced rather than appended to, so
                            // repeated searches do not pile up rows.
                            if (rooms.size() > 0) {
                                rooms.clear();
                            }
                            queryGroupLayout.setVisibility(View.VISIBLE);
                            rooms.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismissProgressDialog();
                        // The exception's own message is shown, unlike joinRoom, which shows a
                        // generic network-error toast.
                        ToastUtil.showToast(NetSearchRoomsActivity.this, e.getMessage());
                    }
                });
    }

    /**
     * bean is final so the anonymous callback can use it after the request returns.
     */
    private void joinRoom(final SearchUserAndRoomBean.RoomsBean bean) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", bean.getId());
        ProgressDialogUtil.showProgressDialog(this);

        HttpUtils.get().url(coreManager.getConfig().ROOM_JOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismissProgressDialog();
                        // On success it posts the "cancle" string on EventBus, opens the room
                        // chat, then finishes this screen.
                        if (result.getResultCode() == 1) {
                            // 加群成功 1.去掉此页面 2.打开该群聊天界面
                            EventBus.getDefault().post("cancle");
                            openRoomChat(bean);
                            finish();
                        } else if (result.getResultCode() == 1040320)// 跳转到申请入群页面
                        {
                            // Only the room id is passed here. No local Friend is created on this
                            // path.
                            Intent mIntent = new Intent(NetSearchRoomsActivity.this, ApplyForAddGroupActivity.class);
                            mIntent.putExtra("RoomId", bean.getId());
                            startActivity(mIntent);
                        } else if (result.getResultCode() == 1040319) // [1040319已经是群成员]
                        {
                            // The server message is shown first. The same open, post and finish
                            // steps as the success branch follow, with the post coming after the
                            // chat is opened.
                            ToastUtil.showToast(NetSearchRoomsActivity.this, result.getResultMsg());
                            openRoomChat(bean);
                            EventBus.getDefault().post("cancle");
                            finish();
                        } else {
                            ToastUtil.showToast(NetSearchRoomsActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismissProgressDialog();
                        ToastUtil.showNetError(NetSearchRoomsActivity.this);
                    }
                });
    }

    private void openRoomChat(SearchUserAndRoomBean.RoomsBean bean) {
        // The lookup uses the signed-in user's id and the room jid. A new Friend is built and
        // saved only when none exists, so an existing local record is reused unchanged.
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), bean.getJid());
        if (friend == null) {// 本地没有，新建一个朋友关系
            friend = new Friend();
            friend.setOwnerId(coreManager.getSelf().getUserId());
            friend.setUserId(bean.getJid());
            friend.setNickName(bean.getNickname());
            friend.setDescription(bean.getDesc());
            friend.setRoomId(bean.getId());
            friend.setTimeSend(bean.getTalkTime());
            friend.setRoomFlag(1);// 1代表群
            // Fixed status and group-status values are stored for every newly created room entry.
            friend.setStatus(2);
            friend.setGroupStatus(0);
            FriendDao.getInstance().saveFriend(friend);
        }
        // 打开群聊界面
        Intent chatIntent = new Intent(this, MucChatActivity.class);
        // The room is addressed by its jid, the same value saved as the Friend's userId above.
        chatIntent.putExtra("userId", bean.getJid());
        chatIntent.putExtra("nickName", bean.getName());
        chatIntent.putExtra("isGroupChat", true);
        startActivity(chatIntent);
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view reference, not by id. Back simply finishes, while the finish
        // button also posts "cancle" before finishing.
        if (view == backButton) {// 返回
            finish();
        } else if (view == finishSearchButton) {
            EventBus.getDefault().post("cancle");
            finish();
        } else if (view == searchTipLayout) {
            // The tip row hides itself, stores the current text as the keyword, and runs the
            // search with it.
            searchTipLayout.setVisibility(View.GONE);
            searchUser = searchEdit.getText().toString();
            searchRooms(searchUser);
        } else if (view == clearButton) {
            // Setting empty text fires the TextWatcher, which clears the results and hides both
            // the clear button and the tip row.
            searchEdit.setText("");
        }
    }
}

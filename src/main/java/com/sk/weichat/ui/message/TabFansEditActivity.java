/*
 * Lets the user pick up to 20 fans from a list and remove them from the server in one request. The
 * list arrives as a parcelable extra through start, is copied into fansList, and is shown by a
 * RecyclerView adapter that toggles each row's selection and keeps selectedCount in step with it.
 * The title-bar remove button joins the selected ids and posts them. On success, each selected fan
 * is dropped from fansList and the adapter, and fans who were also friends get the friend relation
 * undone locally and over XMPP. Closing returns the current list with RESULT_OK.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.xmpp.XmppManager;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 粉丝编辑页面
 */
public class TabFansEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String FANS_LIST_KEY = "TabFansEditActivity_fansListKey";
    /**
     * Cap on how many rows can be selected at once; the row click handler refuses a new selection
     * once selectedCount reaches it.
     */
    private static final int MAX_SELECT_COUNT = 20;
    private TextView tvTitleCenter;
    private TextView tvTitleRight;
    private ImageView ivTitleLeft;
    private BaseQuickAdapter<User, BaseViewHolder> adapter;
    /**
     * Must equal the number of users in fansList with isSelected true; the click handler and
     * removeFans both update it alongside setSelected.
     */
    private int selectedCount = 0;
    List<User> fansList = new ArrayList<>();

    /**
     * The caller gets the result in onActivityResult under requestCode. The list travels as
     * parcels, so this screen edits its own copy, not the caller's objects.
     */
    public static final void start(Activity activity, ArrayList<User> fansList, int requestCode) {
        Intent intent = new Intent(activity, TabFansEditActivity.class);
        intent.putParcelableArrayListExtra(FANS_LIST_KEY, fansList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fans_edit_layout);

        initViews();

        // This local shadows the field; only its contents are copied into this.fansList, which the
        // adapter is bound to. A missing extra leaves the field empty.
        ArrayList<User> fansList = null;
        if (getIntent() != null) {
            fansList = getIntent().getParcelableArrayListExtra(FANS_LIST_KEY);
        }
        if (fansList != null) {
            this.fansList.addAll(fansList);
        }

        adapter = new BaseQuickAdapter<User, BaseViewHolder>(R.layout.row_sort_friend, this.fansList) {

            @Override
            protected void convert(BaseViewHolder holder, final User user) {
                // Every visibility and checked state is set on each bind because RecyclerView
                // reuses row views. A value left unset would carry over from another user.
                LinearLayout layoutRowSort = holder.getView(R.id.layout_row_sort);
                // A row whose user id is "10000" is bound but collapsed, so it takes up no space
                // and cannot be tapped.
                if (user.getUserId().equals("10000")) {
                    layoutRowSort.setVisibility(View.GONE);
                } else {
                    layoutRowSort.setVisibility(View.VISIBLE);
                }

                ImageView avatarImg = holder.getView(R.id.avatar_img);
                TextView nickNameTv = holder.getView(R.id.nick_name_tv);
                TextView roleTv = holder.getView(R.id.roles);
                View catagoryTitle = holder.getView(R.id.catagory_title);
                catagoryTitle.setVisibility(View.GONE);

                AttentionUser friend = user.getFriends();
                if (friend.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarLoader.getInstance().displayAvatar(friend.getToUserId(), avatarImg, true);
                }
                // Shows the remark name when one is set; otherwise shows the user's nickname.
                nickNameTv.setText(!TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() : user.getNickName());

                // The role tag only appears for status 2. All other statuses hide it, so a
                // recycled view never keeps an old tag.
                if (friend.getStatus() == 2) {// 好友
                    roleTv.setVisibility(View.VISIBLE);
                    roleTv.setBackgroundResource(R.drawable.bg_role_friend);
                    roleTv.setText(getString(R.string.friend));
                } else {
                    roleTv.setVisibility(View.GONE);
                }

                avatarImg.setClickable(false);

                holder.getView(R.id.chat_msc).setVisibility(View.VISIBLE);
                ((CheckBox) holder.getView(R.id.chat_msc)).setChecked(user.isSelected());

                layoutRowSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf finds the row by User.equals, so the position stays correct
                        // after earlier rows have been removed.
                        int position = TabFansEditActivity.this.fansList.indexOf(user);
                        // Deselecting is always allowed. Selecting is blocked at the cap: with 20
                        // already selected, a tap on an unselected row only shows a toast, and
                        // nothing changes.
                        if (user.isSelected()) {
                            selectedCount--;
                            user.setSelected(false);
                        } else {
                            if (selectedCount >= MAX_SELECT_COUNT) {
                                ToastUtil.showToast(mContext, getString(R.string.tips_max_count_remove_fans_one_time));
                                return;
                            }
                            selectedCount++;
                            user.setSelected(true);
                        }
                        // Rebinding the row redraws its checkbox from user.isSelected().
                        adapter.notifyItemChanged(position);
                        updateRemoveCount(selectedCount);
                    }
                });
            }
        };
        ((RecyclerView) findViewById(R.id.recyclerview)).setAdapter(adapter);

        // Both calls read fansList after it has been filled, so the header and empty state match
        // the list that was passed in.
        updateTitleCount();
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                Intent intent = new Intent();
                // The cast relies on fansList being an ArrayList, which it is from its
                // initializer. RESULT_OK is sent even when nothing was removed, so the caller
                // always reloads.
                intent.putParcelableArrayListExtra(FANS_LIST_KEY, (ArrayList<? extends Parcelable>) fansList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_title_right:
                // An empty string means no row is selected. The tap is then ignored and no request
                // is made.
                String selectedIds = getSelectedUserIds();
                if (TextUtils.isEmpty(selectedIds)) {
                    return;
                }
                removeFans(selectedIds);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(FANS_LIST_KEY, (ArrayList<? extends Parcelable>) fansList);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Builds the ids of all selected users, each followed by a comma. For example, selected ids a
     * and b give "a,b,".
     */
    private String getSelectedUserIds() {
        String ids = "";
        for (int i = 0; i < fansList.size(); i++) {
            if (fansList.get(i).isSelected()) {
                ids += fansList.get(i).getUserId() + ",";
            }
        }
        return ids;
    }

    private void initViews() {
        getSupportActionBar().hide();
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTitleRight.setText("移除");
        tvTitleRight.setTextColor(ContextCompat.getColor(this, R.color.color_8873FE));
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        ivTitleLeft.setImageResource(R.mipmap.icon_closed);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
    }

    public void updateTitleCount() {
        // One entry is left out of the count, so a list of 5 shows 4. This matches
        // updateEmptyView, which treats a list of one as empty.
        tvTitleCenter.setText("粉丝(" + (fansList.size() - 1) + ")");
    }

    /**
     * Shows a plain label at zero. Otherwise the count goes in parentheses, for example a count of
     * 3 gives the label followed by "(3)".
     */
    public void updateRemoveCount(int count) {
        if (count == 0) {
            tvTitleRight.setText("移除");
        } else {
            tvTitleRight.setText("移除" + "(" + count + ")");
        }
    }

    /**
     * The ids go to the server as one comma-joined string. Only the result code and message of the
     * response are read.
     */
    private void removeFans(String userIds) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userIds);

        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post().url(coreManager.getConfig().removeFansUrl)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // On any other result code, nothing changes locally, so the user's
                        // selection stays in place for a retry.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(context, result.getResultMsg());

                            // An explicit iterator is used so that rows can be removed while
                            // looping without a ConcurrentModificationException.
                            Iterator<User> iterator = fansList.iterator();
                            while (iterator.hasNext()) {
                                User user = iterator.next();
                                if (user.isSelected()) {
                                    // A fan with status 2 was also a friend. For them, a local
                                    // chat message is saved, a new-friend message is stored and
                                    // sent over XMPP, and the local friend status is set to 1
                                    // before other screens are notified.
                                    if (user.getFriends().getStatus() == 2) {
                                        //保存一条消息
                                        ChatMessage message = new ChatMessage();
                                        message.setContent("你移除" + user.getNickName() + "粉丝，解除好友关系");
                                        message.setTimeSend(TimeUtil.getCurrentTime());
                                        FriendDao.getInstance().saveChatMessage(coreManager.getSelf().getUserId(), "10001", message);
                                        // 向对方发送一条消息
                                        NewFriendMessage friendMessage = NewFriendMessage.createWillSendMessage(coreManager.getSelf(),
                                                617, null, user);
                                        // 新朋友表里更新
                                        MessageDao.getInstance().createOrUpdate(friendMessage);
                                        MessageDao.getInstance().updateState(friendMessage.getUserId(), 31);
                                        XmppManager.getInstance()
                                                .sendNewFriendMessage(coreManager.getSelf().getUserId(), friendMessage, true);

                                        // 更新好友关系状态
                                        FriendDao.getInstance()
                                                .updateFriendStatus(coreManager.getSelf().getUserId(), friendMessage.getUserId(), 1);
                                        BroadcastSender.sendFriendUpdate(context);
                                    }
                                    // The index is taken before iterator.remove(), while the user
                                    // is still in the list. After removal, indexOf would return
                                    // -1.
                                    adapter.notifyItemRemoved(fansList.indexOf(user));
                                    iterator.remove();
                                    updateTitleCount();
                                    // Each removed user was a selected one, so the counter drops
                                    // by one per removal and ends at zero once all are gone.
                                    selectedCount--;
                                    updateRemoveCount(selectedCount);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(context);
                    }
                });
    }

    private void updateEmptyView() {
        // A list of one counts as empty, in line with the count in updateTitleCount.
        if (fansList.size() == 1) {
            findViewById(R.id.image_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.image_empty).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }
}

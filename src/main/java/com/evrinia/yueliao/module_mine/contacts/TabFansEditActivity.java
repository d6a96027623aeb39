/*
 * Shows a list of fans handed in through the launching intent and lets the user pick up to 20 of
 * them to remove in one request. The static starter puts the list into the intent as a
 * serializable extra, and onCreate copies it into fansList. Row clicks flip each friend's selected
 * flag and keep selectCount and the right title label in step. Tapping the right label joins the
 * selected IDs and calls removeFans. On success, each selected friend's local database status is
 * updated and the friend is dropped from the list. The close icon and the back key both return the
 * remaining list as the activity result.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_mine.R;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabFansEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The same key is used for the incoming extra and for the list returned in the result intent.
     */
    public static final String fansListKey = "TabFansEditActivity_fansListKey";
    /**
     * The most rows that can be selected at once, 20. A click that would select a 21st row is
     * refused with a toast.
     */
    private static final int maxCount = 20;
    private TextView mTvTitle;
    private ImageView mImgLeft;
    private TextView mTvRight;
    private BaseQuickAdapter<Friend,BaseViewHolder> adapter;
    /**
     * Backs the adapter directly, so any change to it needs a matching notify call. It is also the
     * list handed back as the result, minus any rows removed on the server.
     */
    List<Friend> fansList = new ArrayList<>();
    /**
     * Counts friends whose selected flag is set. Row clicks raise or lower it, and removeFans
     * lowers it once for each removed row.
     */
    private int selectCount = 0;

    /**
     * Wraps the list as a Serializable extra under fansListKey so that onCreate can read it back
     * with getSerializableExtra.
     */
    public static final void startTabFansEditActivity(Activity context, ArrayList<Friend> friends){
        Intent intent = new Intent(context, TabFansEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(fansListKey, friends);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fans_edit_layout);
        // Must run before updateTitle and updateRightTitle, because it assigns mTvTitle and
        // mTvRight.
        initActionBar();
        ArrayList<Friend> friends = null;
        if (getIntent() != null){
            friends = (ArrayList<Friend>) getIntent().getSerializableExtra(fansListKey);
        }
        // Copies every entry except user id "10000" into fansList, so that entry is never shown or
        // counted in the title.
        for (int index =0;index < friends.size();index ++){
            if (!friends.get(index).getUserId().equals("10000")){
                fansList.add(friends.get(index));
            }
        }
        // Binds row_sort_friend rows over fansList. The category header is hidden and the
        // selection checkbox is always shown.
        adapter =new BaseQuickAdapter<Friend, BaseViewHolder>(R.layout.row_sort_friend,fansList) {
            @Override
            protected void convert(BaseViewHolder helper, Friend item) {
                convertItem(helper,item);
            }

            protected void convertItem(BaseViewHolder helper, final Friend friend) {
                LinearLayout rowLayout = (LinearLayout) helper.getView(R.id.layout_row_sort);
                if (friend.getUserId().equals("10000")) {
                    rowLayout.setVisibility(View.GONE);
                } else {
                    rowLayout.setVisibility(View.VISIBLE);
                }
                ImageView avatarImg = (ImageView)helper.getView(R.id.avatar_img);
                TextView nickNameTv = (TextView)helper.getView(R.id.nick_name_tv);
                TextView txeRole = (TextView)helper.getView(R.id.roles);
                helper.getView(R.id.catagory_title).setVisibility(View.GONE);

                if (friend.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarHelper.getInstance().displayUrlAvatar(mContext, friend.getUserId(), avatarImg, true);
                }
                // The remark name wins when it is non-empty. Otherwise the nickname is shown.
                nickNameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend
                        .getRemarkName());

                // The badge is hidden explicitly in the else branch because row views are recycled
                // and could still show a badge from an earlier binding.
                if (friend.getStatus() == 2) {
                    txeRole.setVisibility(View.VISIBLE);
                    txeRole.setBackgroundResource(R.drawable.bg_role_friend);
                    txeRole.setText(getString(R.string.friend));
                    txeRole.setTextColor(getResources().getColor(R.color.color_67A9FF));
                } else {
                    txeRole.setVisibility(View.GONE);
                }

                avatarImg.setClickable(false);
                helper.getView(R.id.chat_msc).setVisibility(View.VISIBLE);
                CheckBox checkBox = helper.getView(R.id.chat_msc);
                // The checkbox state is set again on every bind from friend.isSelected, so
                // recycled rows never keep another friend's tick.
                checkBox.setChecked(friend.isSelected());
                // Deselecting is always allowed. Selecting is refused while selectCount is at
                // maxCount. For example, with 20 rows ticked, tapping an unticked row only shows
                // the toast and changes nothing.
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is looked up from the friend object captured at bind
                        // time, because the holder may since have moved in the list.
                        int index = fansList.indexOf(friend);
                        if (friend.isSelected()){
                            selectCount--;
                            friend.setSelected(false);
                        }else{
                            if (selectCount >= maxCount){
                                ToastUtil.showToast(mContext, getString(R.string.tips_max_count_remove_fans_one_time));
                                return;
                            }else{
                                selectCount++;
                                friend.setSelected(true);
                            }
                        }
                        // Rebinds just this row so its checkbox picks up the new flag.
                        adapter.notifyItemChanged(index);
                        updateRightTitle(selectCount);
                    }
                });
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setAdapter(adapter);
        updateTitle();
        adjustEmpty();
    }

    @Override
    public void onClick(View v) {
        // The close icon returns the list and finishes. The right label starts a removal of the
        // selected rows.
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(fansListKey, (Serializable)fansList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.tv_title_right) {
            String code = getSelectUserIDs();
            // An empty string means no row is selected, so no request is sent.
            if (TextUtils.isEmpty(code)){
                return;
            }
            removeFans(code);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the close icon before the default back handling finishes the
        // activity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(fansListKey, (Serializable)fansList);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Joins selected user IDs, each followed by a comma. For example, with IDs 5 and 8 selected
     * the result is "5,8,". It is "" when nothing is selected.
     */
    private String getSelectUserIDs(){
        String userIds = "";
        for (int i = 0;i < fansList.size();i ++){
            if (fansList.get(i).isSelected()){
                userIds = userIds + fansList.get(i).getUserId()+",";
            }
        }
        return userIds;
    }


    private void initActionBar() {
        getSupportActionBar().hide();

        mTvTitle = (TextView)findViewById(R.id.tv_title_center);
        mTvRight = (TextView) findViewById(R.id.tv_title_right);
        mTvRight.setText("移除");
        // The label starts grey with no count, matching what updateRightTitle shows for zero.
        mTvRight.setTextColor(ContextCompat.getColor(this, R.color.color_9f9f9f));

        mImgLeft = (ImageView) findViewById(R.id.iv_title_left);
        mImgLeft.setImageResource(R.mipmap.icon_closed);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
    }

    public void updateTitle(){
        // The count comes from fansList, so it drops as rows are removed.
        mTvTitle.setText("粉丝("+fansList.size()+")");
    }

    public void updateRightTitle(int count){
        // For zero the label is bare and grey. Otherwise the count is appended in brackets, for
        // example count 3 gives the label followed by "(3)", in color_8873FE.
        if (count == 0){
            mTvRight.setText("移除");
            mTvRight.setTextColor(ContextCompat.getColor(this, R.color.color_9f9f9f));
        }else{
            mTvRight.setText("移除("+count+")");
            mTvRight.setTextColor(ContextCompat.getColor(this, R.color.color_8873FE));
        }

    }


    @SuppressLint("CheckResult")
    private void removeFans(String userIds){
        // On success, only the selected rows are processed. An error code shows the server message
        // and leaves the list unchanged. A request error shows the network toast.
        UserHttpManager.getInstance().removeFans(userIds).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(mContext, result.getResultMsg());
                // An Iterator is used so entries can be removed while walking fansList.
                Iterator<Friend> iterator =  fansList.iterator();
                while (iterator.hasNext()){
                    Friend friend = iterator.next();
                    if (friend.isSelected()){
                        // Friends with status 2 get a new-friend message stored with state 31, an
                        // EventBus notification, and their friend status set to 1. They also
                        // trigger a contacts-refresh broadcast that TabFansFragment listens for.
                        // Others get status 0.
                        if (friend.getStatus() == 2){
                            NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 617,
                                    null, friend);
                            NewFriendDao.getInstance().createOrUpdateNewFriend(message);
                            NewFriendDao.getInstance().changeNewFriendState(message.getUserId(), 31);
                            EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), message, true));

                            BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(message.getUserId(), 1);
                            AppBroadcast.broadcastUpdateUi(mContext);
                            sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
                        }else {
                            BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(friend.getUserId(), 0);
                            AppBroadcast.broadcastUpdateUi(mContext);
                        }
                        // Must run before iterator.remove, because indexOf returns -1 once the
                        // friend is gone from fansList.
                        adapter.notifyItemRemoved(fansList.indexOf(friend));
                        iterator.remove();
                        updateTitle();
                        // Lowered once per removed row, so after all selected rows are removed the
                        // label is back to its zero state.
                        selectCount--;
                        updateRightTitle(selectCount);
                        adjustEmpty();
                    }
                }

            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, e -> ToastUtil.showErrorNet(mContext));
    }

    private void adjustEmpty(){
        // Shows the empty image and text only while fansList has no entries. onCreate calls it
        // once, and so does each row removal.
        if (fansList.size() == 0){
            findViewById(R.id.image_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.image_empty).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

}

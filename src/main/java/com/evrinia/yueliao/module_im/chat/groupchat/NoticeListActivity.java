/*
 * Shows a group's notices in a list and lets members with role 1 or 2 publish or delete one.
 * onCreate reads the role and room id from the launching intent, builds the list, and then loads
 * the room, copying its notices into mNoticeList, the same list the adapter holds. Publishing
 * opens RoomChangeContentActivity for a result, and the returned text is posted through
 * updateNotice. A successful publish or delete sets isNeedUpdate, reloads, and broadcasts a group
 * update. Both back paths return that flag with RESULT_OK.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity {
    private RecyclerView mListView;
    private TextView empty;

    private NoticeAdapter mNoticeAdapter;
    /**
     * NoticeAdapter is built on this very list, so loadData clears and refills it in place and
     * never replaces it. Replacing it would leave the adapter showing a stale list.
     */
    private List<MucRoomBean.Notice> mNoticeList = new ArrayList<>();

    /**
     * Defaults to 3 when the extra is absent. Since 3 fails the role 1 or 2 check, publishing and
     * deleting are then refused.
     */
    private int mRole;
    /**
     * Becomes true after any successful publish or delete and is never reset. It goes back as the
     * isNeedUpdate extra from both the system back press and the title back button.
     */
    private boolean isNeedUpdate;
    /**
     * Read once from the launching intent and passed unchanged to every load, update and delete
     * request.
     */
    private String mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        mRole = getIntent().getIntExtra("mRole", 3);
        mRoomId = getIntent().getStringExtra("mRoomId");

        initActionBar();

        // initView must run before loadData, because the load result handler uses mListView, empty
        // and mNoticeAdapter, which initView assigns.
        initView();

        loadData();
    }

    /**
     * Does not call super. It sets RESULT_OK with the isNeedUpdate flag and finishes, the same
     * steps as the title back button, so the caller gets the flag either way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isNeedUpdate", isNeedUpdate);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("isNeedUpdate", isNeedUpdate);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText(R.string.group_bulletin);

        ImageView mRightBtn = findViewById(R.id.iv_title_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(R.mipmap.icon_edit_black);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only roles 1 and 2 may publish a notice
                if (mRole == 1 || mRole == 2) {
                    Intent intent = new Intent(NoticeListActivity.this, RoomChangeContentActivity.class);
                    intent.putExtra("mRole", mRole);
                    intent.putExtra("mRoomId", mRoomId);

                    // change_type is read back in onActivityResult and must match the case
                    // there. Request code 0 must match as well.
                    intent.putExtra("change_type", RoomChangeContentActivity.NOTICE);
                    // Starts the editor with an empty draft. Whatever text comes back is read from
                    // the "content" extra in onActivityResult.
                    intent.putExtra("content", "");
                    startActivityForResult(intent, 0);
                } else {
                    ToastUtil.showToast(NoticeListActivity.this, R.string.tip_cannot_public_bulletin);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Only request code 0 and a non-null intent decide whether the
        // returned data is handled.
        if (requestCode == 0 && data != null) {
            String content = data.getStringExtra("content");
            // A missing change_type reads as 0. Any value other than NOTICE matches no case, so
            // nothing happens.
            switch (data.getIntExtra("change_type", 0)) {
                case RoomChangeContentActivity.NOTICE:
                    // TextUtils.isEmpty is true for both null and "", so a missing content extra
                    // also shows the toast. Text of only spaces, such as "  ", is not empty and is
                    // posted.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(mContext, "请不要发布没有内容的公告");
                    } else {
                        updateNotice(content);
                    }
                    break;
            }
        }
    }

    private void initView() {
        empty = (TextView) findViewById(R.id.empty);
        mListView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        // The adapter wraps the still-empty mNoticeList here, so it shows zero rows until loadData
        // fills the list.
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mNoticeAdapter = new NoticeAdapter(mNoticeList);
        mListView.setAdapter(mNoticeAdapter);
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        BaseHttpManager.loadRoomMembers(mRoomId).subscribe(result -> {
            // Only CODE_SUCCESS with non-null data touches the list. Any other outcome shows an
            // error toast and leaves the current rows as they were.
            if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                List<MucRoomBean.Notice> list = result.getData().getNotices();
                // Clearing first keeps a reload after a publish or delete from appending the same
                // notices again. The size check only skips clearing a list that is already empty.
                if (mNoticeList.size() > 0) {
                    mNoticeList.clear();
                }

                // With zero notices, the list view is hidden and the empty text is shown. Because
                // the list was already cleared, notifyDataSetChanged still drops any old rows.
                if (list.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    mNoticeList.addAll(list);
                }
                mNoticeAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showErrorData(NoticeListActivity.this);
            }
        }, e -> ToastUtil.showNetError(mContext));
    }

    @SuppressLint("CheckResult")
    private void updateNotice(String content) {
        // doOnSubscribe shows the progress dialog when the request starts. Both the success and
        // error handlers dismiss it first, so it closes on every outcome.
        BaseHttpManager.updateRoomNotice(mRoomId, content).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(NoticeListActivity.this, "发布成功");
                // Set before the reload, so the caller is told to refresh even if that reload
                // later fails.
                isNeedUpdate = true;
                loadData();
                // Besides the result flag, this broadcast tells other screens that group info
                // changed.
                MucgroupUpdateUtil.broadcastUpdatGroupInfoeUi(NoticeListActivity.this);
            } else {
                ToastUtil.showToast(NoticeListActivity.this, result.getResultMsg());
            }
        }, e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(mContext);
        });
    }

    @SuppressLint("CheckResult")
    private void deleteRoomNotice(MucRoomBean.Notice mNotice){
        // Only the room id and the notice id are sent. The row's other fields play no part in the
        // delete.
        BaseHttpManager.deleteRoomNotice(mRoomId, mNotice.getId()).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            // Only a result code of 1 reloads and broadcasts. Other codes close the dialog and
            // show the server message.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(NoticeListActivity.this, "删除成功");
                isNeedUpdate = true;
                loadData();
                MucgroupUpdateUtil.broadcastUpdatGroupInfoeUi(NoticeListActivity.this);
            } else {
                ToastUtil.showToast(NoticeListActivity.this, result.getResultMsg());
            }
        }, e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(mContext);
        });
    }

    /**
     * Binds each notice to R.layout.row_notice. Its data is mNoticeList itself, so a
     * notifyDataSetChanged after loadData is enough to refresh the rows.
     */
    class NoticeAdapter extends BaseQuickAdapter<MucRoomBean.Notice, BaseViewHolder> {

        public NoticeAdapter(@Nullable List<MucRoomBean.Notice> data) {
            super(R.layout.row_notice, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, MucRoomBean.Notice mNotice) {
            ImageView avatarView = holder.getView(R.id.avatar_iv);
            TextView nameTv = holder.getView(R.id.name_tv);
            TextView timeTv = holder.getView(R.id.time_tv);
            TextView contentTv = holder.getView(R.id.content_tv);
            LinearLayout deleteLayout = holder.getView(R.id.item_delete_style1);

            AvatarHelper.getInstance().displayUrlAvatar(mContext, mNotice.getUserId(), avatarView, false);
            // Runs a local database lookup for each bound row. A non-empty remark name wins over
            // the notice's nickname. For example, remark "A" with nickname "B" shows "A", while
            // remark "" shows "B".
            FriendDao friendDao = BaseHttpManager.getDBDao(FriendDao.class);
            Friend friend = friendDao.getFriend(mNotice.getUserId());
            if (friend != null) {
                nameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? mNotice.getNickname() : friend.getRemarkName());
            } else {
                nameTv.setText(mNotice.getNickname());
            }

            // getTime() is treated as seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 90 becomes 90000 and large values cannot overflow an int.
            timeTv.setText(TimeUtil.getFriendlyTimeDesc(NoticeListActivity.this, mNotice.getTime() * 1000L));
            contentTv.setText(mNotice.getText());

            // A fresh listener is set on each bind, capturing this row's notice, so a recycled row
            // always deletes the notice it currently shows.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Roles 1 and 2 delete at once. Other roles get a TipDialog, rather than the
                    // toast that the publish button uses for the same refusal.
                    if (mRole == 1 || mRole == 2) {
                        deleteRoomNotice(mNotice);
                    } else {
                        TipDialog dialog = new TipDialog(NoticeListActivity.this);
                        dialog.setTip(getString(R.string.tip_cannot_remove_bulletin));
                        dialog.show();
                    }
                }
            });
        }
    }
}

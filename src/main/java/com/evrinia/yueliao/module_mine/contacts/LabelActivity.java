/*
 * Shows the signed-in user's friend labels in a list, with each label's member names looked up in
 * the local friend database. The labels are loaded from the server. One shared list backs the
 * adapter and is also handed to the create/edit screen. Deleting a label calls the server first;
 * only on a success code does it update the list, the adapter and the local label table. When the
 * create/edit screen returns RESULT_OK, the whole list is fetched again from the server.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_mine.UserHttpManager;

import java.util.ArrayList;
import java.util.List;

public class LabelActivity extends BaseActivity {

    /**
     * The two request codes tell create apart from edit, but onActivityResult does not read
     * requestCode. Any RESULT_OK triggers a reload.
     */
    private static final int request_create_label = 3452;
    private static final int request_edit_label = 6723;
    /**
     * The adapter backs onto this list, which is only changed in place (clear, addAll, remove) and
     * never reassigned. Its ArrayList runtime type is what makes the casts when launching the
     * create screen succeed.
     */
    private List<Label> labelList = new ArrayList<>();
    private BaseQuickAdapter<Label, BaseViewHolder> adapter;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label2);
        // The action bar is hidden; the title, back button and menu button come from the layout's
        // own title views.
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title_center);

        tvTitle.setText("标签");
        ImageView rightImage = findViewById(R.id.iv_title_right);
        rightImage.setImageResource(R.mipmap.icon_more_black);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label count is capped at 20. With 20 or more labels, a toast is shown
                // instead of opening the create screen.
                if (labelList.size() >= 20){
                    ToastUtil.showToast(mContext,getString(R.string.tips_max_label_size));
                }else{
                    // A null label opens the screen in create mode, and the current labels are
                    // passed along with it.
                    CreateLableActivity.startCreateLabelActivityForResult(LabelActivity.this, request_create_label, null,(ArrayList<Label>)labelList);
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_label_edit, labelList) {
            @Override
            protected void convert(BaseViewHolder helper, Label item) {
                // Registering the delete and content views routes their taps to onItemChildClick
                // with the row position.
                helper.addOnClickListener(R.id.tv_delete, R.id.content);

                // userIdList holds the members as a JSON array string. If it parses to null, the
                // label is shown with no members.
                List<String> toUserIds = JSON.parseArray(item.getUserIdList(), String.class);
                if (toUserIds == null) {
                    toUserIds = new ArrayList<>();
                }
                String groupName = item.getGroupName();
                // Names longer than 12 characters are cut. For example, a 15-character name shows
                // its first 12 characters plus "...". The count in brackets is the size of the
                // parsed id list.
                if (groupName.length() > 12){
                    groupName = groupName.substring(0,12) + "...";
                }
                helper.setText(R.id.tv_label, groupName + "(" + toUserIds.size() + ")");
                String friendName = "";
                if (toUserIds != null && toUserIds.size() > 0) {
                    for (int i = 0; i < toUserIds.size(); i++) {
                        // Each member id is looked up in the local friend table, and ids with no
                        // local friend are skipped. So the bracketed count can be larger than the
                        // number of names shown.
                        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserIds.get(i));
                        if (friend != null) {
                            // The "、" separator goes between the shown names.
                            if (friendName.isEmpty()){
                                // A non-empty remark name is shown in preference to the nickname.
                                friendName = friendName + (TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                            }else{
                                friendName = friendName + "、" + (TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                            }
                        }
                    }
                    helper.setText(R.id.tv_users, friendName);
                } else {
                    helper.setText(R.id.tv_users,"");
                }

            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_delete){
                    // The position comes from the adapter and indexes the same labelList that
                    // backs it.
                    deleteLabel(labelList.get(position));
                }if (view.getId() == R.id.content){
                    Label label = labelList.get(position);
                    if (label != null){
                        CreateLableActivity.startCreateLabelActivityForResult(LabelActivity.this, request_edit_label, label,(ArrayList<Label>)labelList);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        getLabels();
    }

    @SuppressLint("CheckResult")
    private void deleteLabel(Label item){
        // The server delete runs first. The local state is left untouched unless the result code
        // is CODE_SUCCESS.
        UserHttpManager.getInstance().deleteLabel(item.getGroupId()).subscribe((ObjectResult<Label> result) -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // The index is read before remove so that notifyItemRemoved gets the row's old
                // position.
                int position = labelList.indexOf(item);
                labelList.remove(item);
                adapter.notifyItemRemoved(position);
                // The label is also removed from the local label table, keyed by the current
                // user's id and the group id.
                LabelDao.getInstance().deleteLabel(CoreManager.getSelf(mContext).getUserId(), item.getGroupId());
                adjustEmpty(labelList.size() == 0);
                if (labelList != null && labelList.size() != 0){
                    // The title carries the remaining count; for example, three labels left gives
                    // "标签(3)".
                    tvTitle.setText("标签(" + labelList.size() + ")");
                }else {
                    adjustEmpty(true);
                    tvTitle.setText("标签");
                }
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        },(Throwable throwable) -> {

        });
    }

    @SuppressLint("CheckResult")
    private void getLabels() {
        // Fetches the full label list from the server. A non-empty result replaces labelList
        // wholesale, and the title shows the number of labels returned.
        BaseHttpManager.loadUserLabelList().subscribe((ArrayResult<Label> result) -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (result.getData()!=null && result.getData().size() != 0){
                    tvTitle.setText("标签(" + result.getData().size() + ")");
                    adjustEmpty(false);
                    labelList.clear();
                    labelList.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }else{
                    // A null or empty result shows the empty-state views and resets the title
                    // without a count.
                    adjustEmpty(true);
                    tvTitle.setText("标签");
                }

            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        },(Throwable throwable) -> {

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // The list is reloaded from the server rather than patched from the returned Intent,
            // so both creates and edits show up.
            getLabels();
        }
    }

    /**
     * The three empty-state views are always shown or hidden together.
     */
    private void adjustEmpty(boolean isEmpty){
        if (isEmpty){
            findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv1).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.iv_empty).setVisibility(View.GONE);
            findViewById(R.id.tv1).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }
}

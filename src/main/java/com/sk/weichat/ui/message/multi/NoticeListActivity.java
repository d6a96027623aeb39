/*
 * Shows a group's notice list fetched from the server, and lets members whose role is 1 or 2
 * publish or delete notices. onCreate reads the role and room id from the launching intent, then
 * loadNotices fills the notices list that NoticeAdapter renders. Publishing goes through
 * RoomChangeContentActivity, whose result arrives in onActivityResult and is sent by
 * publishNotice. A successful publish or delete sets needUpdate, reloads the whole list from the
 * server and broadcasts an update. Leaving by the back key or the title button returns that flag
 * to the caller as "isNeedUpdate".
 */
package com.sk.weichat.ui.message.multi;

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
import com.sk.weichat.R;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.broadcast.BroadcastActions;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.RoomChangeContentActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.Constants;
import com.sk.weichat.view.TipDialog;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NoticeListActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter: loadNotices clears and refills this same instance
     * rather than replacing it, so the adapter keeps pointing at live data.
     */
    private List<MucRoom.Notice> notices = new ArrayList<>();

    private NoticeAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private String roomId;
    /**
     * Compared against 1 and 2 to decide whether the publish and delete actions go ahead.
     */
    private int role;
    /**
     * Set to true after any successful publish or delete and never reset, so once set the returned
     * result always reports true.
     */
    private boolean needUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_list);

        // Falls back to 3 when the extra is missing, which fails both the publish and the delete
        // checks.
        role = getIntent().getIntExtra("mRole", 3);
        roomId = getIntent().getStringExtra("mRoomId");

        initTitleBar();
        initRecyclerView();

        loadNotices();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; whether anything changed travels only in the isNeedUpdate
        // extra, exactly as the title-bar back button does.
        Intent intent = new Intent();
        intent.putExtra("isNeedUpdate", needUpdate);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        // The action bar is hidden because the layout supplies its own title bar views used below.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isNeedUpdate", needUpdate);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.group_bulletin);
        ImageView ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.icon_edit_black);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only roles 1 and 2 may publish notices
                if (role != 1 && role != 2) {
                    ToastUtil.showToast(NoticeListActivity.this, R.string.tip_cannot_public_bulletin);
                } else {
                    Intent intent = new Intent(NoticeListActivity.this, RoomChangeContentActivity.class);
                    intent.putExtra("mRole", role);
                    intent.putExtra("mRoomId", roomId);
                    // change_type 4 marks a notice edit, and onActivityResult switches on the same
                    // value when the editor returns; the empty content starts the editor blank.
                    intent.putExtra("change_type", 4);
                    intent.putExtra("content", "");
                    // Request code 0 is the value onActivityResult checks before handling the
                    // returned content.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent means the editor returned nothing, so nothing is published.
        if (requestCode == 0 && data != null) {
            String newContent = data.getStringExtra("content");
            int change_type = data.getIntExtra("change_type", 0);
            switch (change_type) {
                case 4:// 公告
                    // Empty or null content only shows a toast asking not to publish an empty
                    // notice; no request is sent.
                    if (TextUtils.isEmpty(newContent)) {
                        ToastUtil.showToast(mContext, "请不要发布没有内容的公告");
                    } else {
                        publishNotice(newContent);
                    }
                    break;
            }
        }
    }

    private void initRecyclerView() {
        emptyView = (TextView) findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter(notices);
        recyclerView.setAdapter(adapter);
    }

    private void loadNotices() {
        // Only one page is requested: pageSize is sent but no page index, and this screen never
        // loads more.
        String url = coreManager.getConfig().NOTICE_LIST;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("pageSize", Constants.PAGE_SIZE);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(url)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        // A result code other than 1, or missing data, shows a generic error toast
                        // and leaves the current rows unchanged.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            List<MucRoom.Notice> data = result.getData().getNotices();
                            // Clearing the shared list, rather than assigning a new one, keeps the
                            // adapter's reference valid and also wipes stale rows when the server
                            // returns an empty list.
                            if (notices.size() > 0) {
                                notices.clear();
                            }
                            if (data.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                notices.addAll(data);
                            }
                            // Runs in both branches so that an emptied list is also redrawn.
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showErrorData(NoticeListActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(NoticeListActivity.this);
                    }
                });
    }

    private void publishNotice(final String newContent) {
        String url = coreManager.getConfig().NOTICE_ADD;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("notice", newContent);

        // The progress dialog is dismissed in both callbacks so it does not stay on screen after
        // the request ends.
        ProgressDialogUtil.show(NoticeListActivity.this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().
                url(url).params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogUtil.dismiss();
                // A result code other than 1 only closes the dialog here, while deleteNotice
                // toasts the server's message.
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(NoticeListActivity.this, "发布成功");
                    // Success marks the change for the caller, reloads the list from the server
                    // instead of inserting the notice locally, and broadcasts an update.
                    needUpdate = true;
                    loadNotices();
                    BroadcastActions.broadcastUpdate(NoticeListActivity.this);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                ToastUtil.showNetError(mContext);
            }
        });
    }

    private void deleteNotice(final MucRoom.Notice notice) {
        String url = coreManager.getConfig().NOTICE_DELETE;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        // The server identifies the notice by its id together with the room id.
        params.put("noticeId", notice.getId());

        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(url)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(NoticeListActivity.this, "删除成功");
                            needUpdate = true;
                            loadNotices();
                            BroadcastActions.broadcastUpdate(NoticeListActivity.this);
                        } else {
                            // On rejection the server's own message is shown to the user.
                            ToastUtil.showToast(NoticeListActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Inner class because it reads the activity's role and calls deleteNotice; it binds each
     * notice to R.layout.row_notice.
     */
    class NoticeAdapter extends BaseQuickAdapter<MucRoom.Notice, BaseViewHolder> {
        public NoticeAdapter(@Nullable List<MucRoom.Notice> data) {
            super(R.layout.row_notice, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MucRoom.Notice item) {
            ImageView avatarIv = helper.getView(R.id.avatar_iv);
            TextView nameTv = helper.getView(R.id.name_tv);
            TextView timeTv = helper.getView(R.id.time_tv);
            TextView contentTv = helper.getView(R.id.content_tv);
            LinearLayout deleteLayout = helper.getView(R.id.item_delete_style1);

            AvatarLoader.getInstance().displayAvatar(item.getUserId(), avatarIv);
            nameTv.setText(item.getNickname());
            // The notice time is shown in a relative, friendly form.
            timeTv.setText(TimeUtil.getFriendlyTime(NoticeListActivity.this, item.getTime()));
            contentTv.setText(item.getText());
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The role is checked at click time; other roles get an explanatory dialog,
                    // while roles 1 and 2 delete immediately with no confirmation step.
                    if (role != 1 && role != 2) {
                        TipDialog tipDialog = new TipDialog(NoticeListActivity.this);
                        tipDialog.setTip(getString(R.string.tip_cannot_remove_bulletin));
                        tipDialog.show();
                    } else {
                        deleteNotice(item);
                    }
                }
            });
        }
    }
}

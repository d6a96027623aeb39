/*
 * Shows the room members returned by RoomMemberDao for a transfer, lets the user pick one, asks
 * for confirmation, then calls the server to hand the group to that member. onCreate reads the
 * room id and jid from the intent and the logged-in user id, loads the members into mMembers and
 * binds them to the list. A tap goes through confirmTransfer to transfer. Only after the server
 * reports success are the local member roles and the group creator updated, a broadcast and an
 * EventBus event sent, and the screen closed.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;


import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 转让群主：从群成员中选一人成为新群主
 */
public class GroupTransferActivity extends BaseActivity {
    /**
     * Room id from the intent, used for the member query, the server call and the role updates;
     * mRoomJid is used instead for the group table and the broadcast.
     */
    private String mRoomId;
    private String mRoomJid;
    private String mLoginUserId;
    /**
     * Filled once in onCreate before the adapter is built and not changed afterwards, so adapter
     * positions index it directly.
     */
    private final List<RoomMember> mMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_transfer);
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomJid = getIntent().getStringExtra("roomJid");
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.transfer_group);

        try {
            // If the query throws, the error is only logged and the list stays empty, which makes
            // the empty view visible below.
            mMembers.addAll(RoomMemberDao.getInstance().getRoomMemberForTransfer(mRoomId, mLoginUserId));
        } catch (SQLException e) {
            LogUtil.e("GroupTransferActivity load members", e);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseQuickAdapter<RoomMember, BaseViewHolder> adapter = new BaseQuickAdapter<RoomMember, BaseViewHolder>(R.layout.row_sort_friend, mMembers) {
            @Override
            protected void convert(BaseViewHolder helper, RoomMember item) {
                // The row layout has a category title that this list does not use, so it is always
                // hidden.
                helper.getView(R.id.catagory_title).setVisibility(View.GONE);
                AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), (ImageView) helper.getView(R.id.avatar_img), false);
                helper.setText(R.id.nick_name_tv, item.getShowName());
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> confirmTransfer(mMembers.get(position)));
        recyclerView.setAdapter(adapter);
        // The empty view shows whenever there are no candidates, including when loading failed.
        findViewById(R.id.tv_empty).setVisibility(mMembers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmTransfer(RoomMember member) {
        // Falls back to the user name when the display name is null or empty; e.g. show name ""
        // and user name "u1" puts "u1" in the prompt.
        String name = TextUtils.isEmpty(member.getShowName()) ? member.getUserName() : member.getShowName();
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(null, getString(R.string.tip_confirm_transfer_group, name), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                // Only confirm starts the request; the cancel handler is empty.
                transfer(member);
            }

            @Override
            public void cancelClick() {
            }
        });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void transfer(RoomMember member) {
        // The progress dialog appears on subscribe and is dismissed first in both the result and
        // the error callback, so it does not stay up after the request ends.
        BaseHttpManager.transferGroup(mRoomId, member.getUserId())
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // Local rows change only on success, so the database follows the server:
                        // the current user gets role 3 and the chosen member role 1 for this room,
                        // and the group's creator id becomes the member's id.
                        RoomMemberDao.getInstance().updateRoomMemberRole(mRoomId, mLoginUserId, 3);
                        RoomMemberDao.getInstance().updateRoomMemberRole(mRoomId, member.getUserId(), 1);
                        BaseHttpManager.getDBDao(GroupDao.class).updateRoomCreateUserId(mRoomJid, member.getUserId());
                        AppBroadcast.broadcastMsgGroupTransfer(mContext, mRoomJid);
                        // 10002：我已不是群主，关闭群管理界面
                        EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(10002, 0));
                        ToastUtil.showToast(mContext, R.string.transfer_group_success);
                        finish();
                    } else {
                        // On a server error the activity stays open so the user can pick again;
                        // the server message is shown, or a generic error text when it is empty.
                        ToastUtil.showToast(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.tip_server_error) : result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }
}

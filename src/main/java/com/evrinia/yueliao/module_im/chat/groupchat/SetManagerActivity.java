/*
 * Lets the user grant or revoke one role for members of a room: manager, invisible or guardian,
 * chosen by the role extra. start packs the room id, jid and role into the Intent, and onCreate
 * reads them back and builds the list. loadMembers then fills mMembers in place from the local
 * member table. Tapping a row calls changeRole, which sends the matching server request. On
 * success it updates the member object and the local table, notifies other screens by broadcast
 * and EventBus, and refreshes the list.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置群成员角色：管理员(2)、隐身人(4)、监护员(5)。点击成员在设置与取消之间切换
 */
public class SetManagerActivity extends BaseActivity {
    /**
     * Role codes as stored on RoomMember; loadMembers also skips role 1, the owner.
     */
    private static final int ROLE_MEMBER = 3;
    private static final int ROLE_MANAGER = 2;
    private static final int ROLE_INVISIBLE = 4;
    private static final int ROLE_GUARDIAN = 5;

    private String mRoomId;
    private String mRoomJid;
    private int mRole;
    private String mLoginUserId;
    /**
     * The adapter holds this exact list, so it is cleared and refilled, never replaced.
     */
    private final List<RoomMember> mMembers = new ArrayList<>();
    private BaseQuickAdapter<RoomMember, BaseViewHolder> mAdapter;

    public static void start(Context context, String roomId, String roomJid, int role) {
        Intent intent = new Intent(context, SetManagerActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomJid", roomJid);
        intent.putExtra("role", role);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_manager);
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomJid = getIntent().getStringExtra("roomJid");
        // If the extra is missing, the screen defaults to manager mode, which affects both the
        // title and which request changeRole sends.
        mRole = getIntent().getIntExtra("role", ROLE_MANAGER);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title_center);
        if (mRole == ROLE_INVISIBLE) {
            title.setText(R.string.set_invisible);
        } else if (mRole == ROLE_GUARDIAN) {
            title.setText(R.string.set_guardian);
        } else {
            title.setText(R.string.set_manager);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The check icon is on when a member's role equals the role being edited, so it tracks
        // every setRole made in changeRole after a refresh.
        mAdapter = new BaseQuickAdapter<RoomMember, BaseViewHolder>(R.layout.item_room_member_role, mMembers) {
            @Override
            protected void convert(BaseViewHolder helper, RoomMember item) {
                AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), (ImageView) helper.getView(R.id.avatar_img), false);
                helper.setText(R.id.nick_name_tv, item.getShowName());
                helper.setImageResource(R.id.iv_check, item.getRole() == mRole ? R.mipmap.icon_checked : R.mipmap.icon_checkedbox_normal);
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> changeRole(mMembers.get(position)));
        recyclerView.setAdapter(mAdapter);
        // Must run after mAdapter is assigned, because loadMembers calls notifyDataSetChanged on
        // it.
        loadMembers();
    }

    /**
     * 群主不可设置；其它成员中，已是本角色或普通成员的可以切换
     */
    private void loadMembers() {
        mMembers.clear();
        for (RoomMember member : RoomMemberDao.getInstance().getRoomMember(mRoomId)) {
            // The logged-in user and the owner (role 1) never appear, whatever mode is chosen.
            if (TextUtils.equals(member.getUserId(), mLoginUserId) || member.getRole() == 1) {
                continue;
            }
            // Only members who already hold mRole or are plain members (3) are listed. For
            // example, in guardian mode a manager (2) is left out, so one tap can never move a
            // member between two special roles.
            if (member.getRole() == mRole || member.getRole() == ROLE_MEMBER) {
                mMembers.add(member);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty view is shown when filtering leaves no one, for example in a room holding only
        // the owner and the user.
        findViewById(R.id.tv_empty).setVisibility(mMembers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("CheckResult")
    private void changeRole(RoomMember member) {
        // true means grant and false means revoke, since a listed member holds either mRole or 3.
        // Example: in invisible mode (4), a member with role 3 gives set true, so type "1" is
        // sent.
        final boolean set = member.getRole() != mRole;
        Observable<ObjectResult<Void>> request;
        if (mRole == ROLE_MANAGER) {
            // Manager changes go through their own endpoint with "1" to set and "0" to cancel,
            // while the other roles share setRoomRole.
            request = BaseHttpManager.setRoomManager(mRoomId, member.getUserId(), set ? "1" : "0");
        } else {
            // 隐身人 1，监护员 2，取消 -1
            String type = !set ? "-1" : (mRole == ROLE_INVISIBLE ? "1" : "2");
            request = BaseHttpManager.setRoomRole(mRoomId, member.getUserId(), type);
        }
        // The progress dialog appears when the request is subscribed, and both the result path and
        // the error path dismiss it.
        request.doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // Revoking returns the member to 3 rather than to an earlier role, which
                        // matches the filter in loadMembers.
                        int newRole = set ? mRole : ROLE_MEMBER;
                        member.setRole(newRole);
                        // The local table is written before the broadcast and event go out, so
                        // listeners that read the database see the new role.
                        RoomMemberDao.getInstance().updateRoomMemberRole(mRoomId, member.getUserId(), newRole);
                        AppBroadcast.broadcastMsgRoleChanged(mContext);
                        EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(0, 0));
                        mAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(mContext, set ? R.string.set_role_success : R.string.tips_voice_send_cancel);
                    } else {
                        // Falls back to the generic server-error text when the server gives no
                        // message.
                        ToastUtil.showToast(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.tip_server_error) : result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }
}

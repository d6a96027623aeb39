/*
 * Shows one group-chat invitation and lets the logged-in user accept it. onCreate parses the
 * invitation JSON passed in the intent and builds the views. It then calls getInviteInfo, which
 * loads the invitation's current state from the server and decides the tip text and whether the
 * join row appears. The join button sends the acceptance and opens the group chat on the codes
 * that allow it. Tapping the room name or avatar opens one of two group-info screens, chosen by
 * the local database. Every request registers a dispose callback in mPendingDisposals, and
 * onDestroy runs them all.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.InviteInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.InviteVerifyUserDetailsBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteVerifyUserDetailsMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the raw JSON string from the "objectId" extra, not an id; it is parsed once in
     * onCreate.
     */
    private String objectId;
    /**
     * The invitation as passed in. It supplies the ids for the info request, the fallback room
     * name and avatar, and the room target when the name or avatar is tapped.
     */
    private InviteVerifyUserDetailsBean mInviteVerifyUserDetailsBean;
    private ImageView mImgBack;
    private LinearLayout mLayoutFail;
    private RoundedImageView mImgRoomAvatar;
    private TextView mTvRoomName;
    private TextView mTvRoomNumber;
    private TextView mTvInviteTips;
    private RelativeLayout mLayoutAddRoom;
    private Button mBtnJoinRoom;
    /**
     * Set only when getInviteInfo succeeds; the join button reads roomId, roomJid and roomName
     * from it.
     */
    private InviteInfoBean mInviteInfoBean;
    /**
     * Gets one entry per subscription and is never trimmed when a request completes; onDestroy
     * runs every entry so results stop reaching the views of a destroyed activity.
     */
    private final List<Runnable> mPendingDisposals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviteverify_user_details_more);
        // Slides this screen in from above while the previous one stays still; finish plays the
        // mirror pair.
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_not_change);
        objectId = getIntent().getStringExtra("objectId");
        // The next line dereferences the parsed bean, so the extra must hold a JSON object of this
        // shape.
        mInviteVerifyUserDetailsBean = JSONObject.parseObject(objectId, InviteVerifyUserDetailsBean.class);
        initView();
        getInviteInfo(mInviteVerifyUserDetailsBean.getMessageId(), mInviteVerifyUserDetailsBean.getToUserId(), mInviteVerifyUserDetailsBean.getType());
    }

    private void initView() {
        // The layout's own back image replaces the hidden action bar.
        getSupportActionBar().hide();
        mImgBack = findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mLayoutFail = findViewById(R.id.layout_fail);
        // The failure layout starts hidden; only getInviteInfo reveals it, on result codes it does
        // not handle.
        mLayoutFail.setVisibility(View.GONE);
        mImgRoomAvatar = findViewById(R.id.img_room_avatar);
        mTvRoomName = findViewById(R.id.tv_room_name);
        mTvRoomNumber = findViewById(R.id.tv_room_number);
        mTvInviteTips = findViewById(R.id.tv_invite_tips);
        mLayoutAddRoom = findViewById(R.id.layout_add_room);
        mBtnJoinRoom = findViewById(R.id.btn_join_room);
        mBtnJoinRoom.setOnClickListener(this);
        // The avatar and the room name share one click branch in onClick.
        mImgRoomAvatar.setOnClickListener(this);
        mTvRoomName.setOnClickListener(this);
    }

    /**
     * Fetches the invitation state and renders it. Server data is used on success, the intent bean
     * on code 1040328, and the failure layout on any other code. A thrown error gives a network
     * toast. onClick calls it again after code 1040321 to refresh the screen.
     */
    private void getInviteInfo(String messageId, String userId, int type) {
        BaseHttpManager.getRoomInviteInfo(messageId, userId, type)
                .doOnSubscribe(disposable -> {
                    // Capturing dispose here lets onDestroy cancel this request if it is still in
                    // flight.
                    mPendingDisposals.add(disposable::dispose);
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        mInviteInfoBean = result.getData();
                        AvatarHelper.getInstance().displayGroupAvatar(mInviteInfoBean.getRoomJid(), mImgRoomAvatar, false);
                        mTvRoomName.setText(mInviteInfoBean.getRoomName());
                        // Appends the suffix "人" to the count from getUserIdNumber.
                        mTvRoomNumber.setText(mInviteInfoBean.getUserIdNumber() + "人");
                        // Only status 0 with a non-applicant user shows the join row. Any status
                        // without a case, such as 2, leaves the views as the layout defines them.
                        switch (mInviteInfoBean.getStatus()) {
                            case 0:
                                // If the applicant is the logged-in user, the join row is hidden
                                // and the sent tip shown. Otherwise the row is shown with the
                                // inviter's nickname in the tip.
                                if (TextUtils.equals(mInviteInfoBean.getApplicantId(), CoreManager.getSelf(mContext).getUserId())) {
                                    mLayoutAddRoom.setVisibility(View.GONE);
                                    mTvInviteTips.setText("该邀请已发送");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                } else {
                                    mLayoutAddRoom.setVisibility(View.VISIBLE);
                                    mTvInviteTips.setText(mInviteInfoBean.getNickname() + "邀请你加入群聊");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.text_color_tip));
                                }
                                break;
                            // Statuses 1 and 4 render identically: the row is hidden in both
                            // branches and only the tip text depends on the applicant check.
                            case 1:
                                if (TextUtils.equals(mInviteInfoBean.getApplicantId(), CoreManager.getSelf(mContext).getUserId())) {
                                    mLayoutAddRoom.setVisibility(View.GONE);
                                    mTvInviteTips.setText("已加入");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                } else {
                                    mLayoutAddRoom.setVisibility(View.GONE);
                                    mTvInviteTips.setText("你已接受邀请");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                }
                                break;
                            // Statuses 3 and 5 hide the join row for every user and differ only in
                            // tip text.
                            case 3:
                                mLayoutAddRoom.setVisibility(View.GONE);
                                mTvInviteTips.setText("该邀请已过期");
                                mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                break;
                            case 4:
                                if (TextUtils.equals(mInviteInfoBean.getApplicantId(), CoreManager.getSelf(mContext).getUserId())) {
                                    mLayoutAddRoom.setVisibility(View.GONE);
                                    mTvInviteTips.setText("已加入");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                } else {
                                    mLayoutAddRoom.setVisibility(View.GONE);
                                    mTvInviteTips.setText("你已接受邀请");
                                    mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                }
                                break;
                            case 5:
                                mLayoutAddRoom.setVisibility(View.GONE);
                                mTvInviteTips.setText("该邀请已失效");
                                mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                                break;
                            default:
                                break;
                        }
                    } else if (result.getResultCode() == 1040328) {
                        // The applicant match is tested before the recipient (toUserId) match; a
                        // user matching neither, or a null bean, sees the failure layout.
                        if (mInviteVerifyUserDetailsBean != null && TextUtils.equals(mInviteVerifyUserDetailsBean.getApplicantId(), CoreManager.getSelf(mContext).getUserId())) {
                            AvatarHelper.getInstance().displayGroupAvatar(mInviteVerifyUserDetailsBean.getRoomJid(), mImgRoomAvatar, false);
                            mTvRoomName.setText(mInviteVerifyUserDetailsBean.getRoomName());
                            mTvRoomNumber.setVisibility(View.GONE);
                            mLayoutAddRoom.setVisibility(View.GONE);
                            mTvInviteTips.setText("该邀请已发送");
                            mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                        } else if (mInviteVerifyUserDetailsBean != null && TextUtils.equals(mInviteVerifyUserDetailsBean.getToUserId(), CoreManager.getSelf(mContext).getUserId())) {
                            AvatarHelper.getInstance().displayGroupAvatar(mInviteVerifyUserDetailsBean.getRoomJid(), mImgRoomAvatar, false);
                            mTvRoomName.setText(mInviteVerifyUserDetailsBean.getRoomName());
                            mTvRoomNumber.setVisibility(View.GONE);
                            mLayoutAddRoom.setVisibility(View.GONE);
                            mTvInviteTips.setText("该邀请已失效");
                            mTvInviteTips.setTextColor(getResources().getColor(R.color.color_8873FE));
                        } else {
                            mLayoutFail.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLayoutFail.setVisibility(View.VISIBLE);
                    }
                }, throwable -> {
                    // The dialog is dismissed on errors too, so it never stays up after a failed
                    // request.
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(this);
                });
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because one listener serves all four clickable views.
        if (v == mImgBack) {
            finish();
        } else if (v == mBtnJoinRoom) {
            // Sends the logged-in user's id with the roomId from the loaded server data.
            BaseHttpManager.userAgreeRoomInvite(CoreManager.getSelf(mContext).getUserId(), mInviteInfoBean.getRoomId())
                    .doOnSubscribe(disposable -> {
                        mPendingDisposals.add(disposable::dispose);
                        showDefaultMessageProgressDialog();
                    })
                    .subscribe(result -> {
                        dismissProgressDialog();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // On success the chat is opened through the router and this screen
                            // finishes, so Back skips the invitation.
                            ARouter.getInstance()
                                    .build("/im/MucChatActivity")
                                    .withString("userId", mInviteInfoBean.getRoomJid())
                                    .withString("nickName", mInviteInfoBean.getRoomName())
                                    .withBoolean("isGroupChat", true)
                                    .navigation();
                            finish();
                        } else if (result.getResultCode() == 1040319) {
                            // Code 1040319 opens the same chat with the same extras, but through
                            // an explicit intent.
                            Intent intent = new Intent(mContext, MucChatActivity.class);
                            intent.putExtra("userId", mInviteInfoBean.getRoomJid());
                            intent.putExtra("nickName", mInviteInfoBean.getRoomName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();
                        } else if (result.getResultCode() == 1040321) {
                            // Code 1040321 reloads the invitation state so the tip and join row
                            // update, then shows the server message.
                            getInviteInfo(mInviteVerifyUserDetailsBean.getMessageId(), mInviteVerifyUserDetailsBean.getToUserId(), mInviteVerifyUserDetailsBean.getType());
                            ToastUtil.showToast(this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(this, result.getResultMsg());
                        }
                    }, throwable -> {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(this);
                    });

        } else if (v == mTvRoomName || v == mImgRoomAvatar) {
            // The local group record decides the destination. A stored group with status 0 opens
            // GroupInfoActivity through the router. A missing record or any other status opens
            // OpenGroupInfoActivity with RoomId and RoomJid from the intent bean.
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mInviteVerifyUserDetailsBean.getRoomJid());
            // Only the else branch uses this intent; the router path builds its own.
            Intent intent = new Intent();
            if (group != null && group.getStatus() == 0) {
                ARouter.getInstance()
                        .build("/im/GroupInfoActivity")
                        .withString("userId", mInviteVerifyUserDetailsBean.getRoomJid())
                        .withBoolean("isGroupChat", true)
                        .withBoolean("group_message", true)
                        .navigation();
            } else {
                intent.setClass(mContext, OpenGroupInfoActivity.class);
                intent.putExtra("RoomId", mInviteVerifyUserDetailsBean.getRoomId());
                intent.putExtra("RoomJid", mInviteVerifyUserDetailsBean.getRoomJid());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Running each stored dispose callback cancels whatever subscriptions are still active;
        // clearing drops the references to them.
        for (Runnable disposal : mPendingDisposals) {
            disposal.run();
        }
        mPendingDisposals.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation, the reverse of the one set in onCreate,
        // applies to this close.
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_down_out);
    }
}

/*
 * Shows the details of a group chat invitation passed as JSON in the "objectId" extra, loads its
 * current state from the server and lets the invitee join. onCreate parses the JSON into
 * inviteDetails, then loadInviteInfo fetches an InviteInfoBean whose status decides the tip text
 * and whether the join layout is visible. The join button sends the acceptance and opens the group
 * chat on success, while tapping the room name or avatar opens a room screen chosen from the local
 * group record. Both requests are held in one CompositeDisposable that is cleared in onDestroy.
 */
package com.sk.weichat.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.thridsdk.net.http.api.response.ApiResponse;
import com.sk.weichat.R;
import com.sk.weichat.bean.Group;
import com.sk.weichat.bean.InviteInfoBean;
import com.sk.weichat.bean.InviteVerifyUserDetailsBean;
import com.sk.weichat.chat.groupchat.MucChatActivity;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.groupchat.OpenGroupInfoActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 群聊邀请详情
 */
public class InviteVerifyUserDetailsMoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView roomNumberText, roomNameText, tipsText;
    private Button joinButton;
    private RoundedImageView roomAvatar;
    private LinearLayout failLayout;//查询失败布局
    private RelativeLayout addRoomLayout;
    /**
     * Raw JSON from the launching intent; inviteDetails is parsed from it and supplies the ids for
     * every request and the fallback display.
     */
    private String inviteJson;

    private InviteVerifyUserDetailsBean inviteDetails;
    /**
     * Server-side invite state; null until handleInviteInfo gets code 1, and the join click reads
     * its room id and the join result reads its jid and name.
     */
    private InviteInfoBean inviteInfo;
    /**
     * Holds both kinds of request so clearing it in onDestroy stops their callbacks once the
     * activity is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviteverify_user_details_more);
        // Slides in from below; finish plays the matching slide-out.
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_not_change);

        inviteJson = getIntent().getStringExtra("objectId");
        // inviteDetails must be set here because loadInviteInfo below reads its message id, target
        // user id and type.
        inviteDetails = JSONObject.parseObject(inviteJson, InviteVerifyUserDetailsBean.class);

        initViews();

        loadInviteInfo(inviteDetails.getMessageId(), inviteDetails.getToUserId(), inviteDetails.getType());
    }

    private void initViews() {
        getSupportActionBar().hide();
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        // The failure layout starts hidden and is shown only when a load fails or the response
        // cannot be displayed.
        failLayout.setVisibility(View.GONE);
        roomAvatar = findViewById(R.id.img_room_avatar);
        roomNameText = findViewById(R.id.tv_room_name);
        roomNumberText = findViewById(R.id.tv_room_number);
        tipsText = findViewById(R.id.tv_invite_tips);
        addRoomLayout = (RelativeLayout) findViewById(R.id.layout_add_room);
        joinButton = findViewById(R.id.btn_join_room);

        joinButton.setOnClickListener(this);
        roomAvatar.setOnClickListener(this);
        roomNameText.setOnClickListener(this);

    }

    private void loadInviteInfo(String messageId, String toUserId, int type) {
        // doOnSubscribe shows the loading dialog before the request runs, and both the success and
        // the error handler dismiss it, so every outcome closes the dialog.
        disposables.add(YuewanSDK.getRoomInviteInfo(messageId, toUserId, type)
                .doOnSubscribe(disposable -> onInviteRequestStart(disposable
        )).subscribe(ApiResponse->handleInviteInfo(ApiResponse),e -> handleInviteError(e)));
    }

    private void onInviteRequestStart(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void handleInviteInfo(ApiResponse response) throws Exception {
        dismissLoadingDialog();
        // Code 1: fill the room avatar, name and member count, then choose the tip text and join
        // layout from the invite status.
        if (response.getCode() == 1) {
            inviteInfo = (InviteInfoBean) response.getData();
            // 群头像
            AvatarLoader.getInstance().displayRoomAvatar(inviteInfo.getRoomJid(), roomAvatar, false);
            // 群名称
            roomNameText.setText(inviteInfo.getRoomName());
            // Member count with a unit suffix, e.g. 12 becomes "12人".
            roomNumberText.setText(inviteInfo.getUserIdNumber() + "人");
            // 邀请人名字，邀请信息
            switch (inviteInfo.getStatus()) {
                // Status 0: if the current user is the applicant, only a sent notice is shown;
                // anyone else sees the join layout and the inviter's name.
                case 0:
                    if (TextUtils.equals(inviteInfo.getApplicantId(), LoginUserHelper.getUser(context).getUserId())) {
                        addRoomLayout.setVisibility(View.GONE);
                        tipsText.setText("该邀请已发送");
                        tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    } else {
                        addRoomLayout.setVisibility(View.VISIBLE);
                        tipsText.setText(inviteInfo.getNickname() + "邀请你加入群聊");
                        tipsText.setTextColor(getResources().getColor(R.color.text_color_tip));
                    }

                    break;
                // Status 1 hides the join layout on both sides; the applicant sees the sent
                // notice, the other user the accepted notice.
                case 1:
                    if (TextUtils.equals(inviteInfo.getApplicantId(), LoginUserHelper.getUser(context).getUserId())) {
                        addRoomLayout.setVisibility(View.GONE);
                        tipsText.setText("该邀请已发送");
                        tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    } else {
                        addRoomLayout.setVisibility(View.GONE);
                        tipsText.setText("你已接受邀请");
                        tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    }
                    break;
                // Statuses 3 and 5 hide the join layout for everyone with a fixed notice; status 2
                // and any unlisted value match no case, so the tip text and layout stay as they
                // were.
                case 3:
                    addRoomLayout.setVisibility(View.GONE);
                    tipsText.setText("该邀请已过期");
                    tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    break;
                // Status 4: the applicant sees the joined notice, the other user the accepted
                // notice.
                case 4:
                    if (TextUtils.equals(inviteInfo.getApplicantId(), LoginUserHelper.getUser(context).getUserId())) {
                        addRoomLayout.setVisibility(View.GONE);
                        tipsText.setText("已加入");
                        tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    } else {
                        addRoomLayout.setVisibility(View.GONE);
                        tipsText.setText("你已接受邀请");
                        tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    }
                    break;
                case 5:
                    addRoomLayout.setVisibility(View.GONE);
                    tipsText.setText("该邀请已失效");
                    tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
                    break;
            }
        } else if (response.getCode() == 1040328) {// 邀请信息已销毁
            // With the server record gone, the display falls back to the data in inviteDetails:
            // the applicant sees the sent notice, the recipient the invalid notice, and any other
            // user the failure layout.
            if (inviteDetails != null && TextUtils.equals(inviteDetails.getApplicantId(), LoginUserHelper.getUser(context).getUserId())) {
                AvatarLoader.getInstance().displayRoomAvatar(inviteDetails.getRoomJid(), roomAvatar, false);
                // 群名称
                roomNameText.setText(inviteDetails.getRoomName());
                roomNumberText.setVisibility(View.GONE);
                addRoomLayout.setVisibility(View.GONE);
                tipsText.setText("该邀请已发送");
                tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
            } else if (inviteDetails != null && TextUtils.equals(inviteDetails.getToUserId(), LoginUserHelper.getUser(context).getUserId())) {
                AvatarLoader.getInstance().displayRoomAvatar(inviteDetails.getRoomJid(), roomAvatar, false);
                // 群名称
                roomNameText.setText(inviteDetails.getRoomName());
                roomNumberText.setVisibility(View.GONE);
                addRoomLayout.setVisibility(View.GONE);
                tipsText.setText("该邀请已失效");
                tipsText.setTextColor(getResources().getColor(R.color.color_8873FE));
            } else {
                failLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other code shows the failure layout without a message.
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleInviteError(Throwable e) throws Exception {
        dismissLoadingDialog();
        failLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        if (view == backImage) {
            finish();
        } else if (view == joinButton) { //点击添加群按钮
          // Sends the current user's id and the room id from inviteInfo; the loading dialog opens
          // on subscribe and both handlers close it.
          disposables.add(YuewanSDK.userAgreeRoomInvite(LoginUserHelper.getUser(context).getUserId(), inviteInfo.getRoomId())
                  .doOnSubscribe(disposable -> onJoinRequestStart(disposable
                  )).subscribe(ApiResponse->handleJoinResult(ApiResponse),e -> handleJoinError(e)));

        } else if (view == roomNameText || view == roomAvatar) {//点击群名字或群头像
            // 本地群组状态为0时进入群信息界面，否则进入群详情界面
            Group group = YuewanSDK.getDBDao(GroupDao.class).getGroup(inviteDetails.getRoomJid());
            // The local group record picks the target: status 0 opens RoomInfoActivity for the
            // room jid as a group chat, while no record or any other status opens
            // OpenGroupInfoActivity with the room id and jid.
            Intent intent = new Intent();
            if (group != null && group.getStatus() == 0) {
                intent.setClass(context, RoomInfoActivity.class);
                intent.putExtra("userId", inviteDetails.getRoomJid());
                intent.putExtra("isGroupChat", true);
                intent.putExtra("group_message", true);
            } else {
                intent.setClass(context, OpenGroupInfoActivity.class);
                intent.putExtra("RoomId", inviteDetails.getRoomId());
                intent.putExtra("RoomJid", inviteDetails.getRoomJid());
            }
            startActivity(intent);
        }
    }

    private void onJoinRequestStart(Disposable disposable) {
        showLoadingDialog();
    }

    private void handleJoinResult(ApiResponse response) throws Exception{
        dismissLoadingDialog();
        // Codes 1 and 1040319 both open the group chat and close this screen, since a user already
        // in the group can go straight to the room.
        if (response.getCode() == 1) {
            // 跳到该群聊天界面
            Intent intent = new Intent(context, MucChatActivity.class);
            intent.putExtra("userId", inviteInfo.getRoomJid());
            intent.putExtra("nickName", inviteInfo.getRoomName());
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            finish();
        } else if (response.getCode() == 1040319) {//重复加入群组
            Intent intent = new Intent(context, MucChatActivity.class);
            intent.putExtra("userId", inviteInfo.getRoomJid());
            intent.putExtra("nickName", inviteInfo.getRoomName());
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            finish();
        } else if (response.getCode() == 1040321) {//该邀请已过期
            // For an expired invite the state is reloaded so the tips reflect the new status, and
            // the server message is shown.
            loadInviteInfo(inviteDetails.getMessageId(), inviteDetails.getToUserId(), inviteDetails.getType());
            ToastUtils.showToast(this, response.getMessage());
        } else {
            ToastUtils.showToast(this, response.getMessage());
        }
    }

    private void handleJoinError( Throwable e) throws Exception{
        dismissLoadingDialog();
        // Any transport error shows a generic network error toast rather than a server message.
        ToastUtils.showNetError(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing before super disposes pending requests, so no handler touches views after
        // destruction.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Overriding finish plays the slide-down exit on every close, including the back button
        // and after a successful join.
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_down_out);
    }
}

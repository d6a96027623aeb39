/*
 * Shows one join-group request, found by the "msgId" intent extra, and lets the current user
 * accept it or open a screen to refuse it. onCreate reads the id, then initViews wires the click
 * handlers and calls loadApplyInfo, which fetches the request from the server, fills the views and
 * keeps the result in applyInfo for later clicks to read. Each server status is shown in the
 * buttons and also written to the locally stored GroupMessage through
 * GroupMessageDao.updateStatus. A successful accept in acceptApply, and a RESULT_OK return from
 * the refusal screen, both end in another loadApplyInfo call, so the screen redraws from the
 * server's current state.
 */
package com.sk.weichat.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.ApplyInfoBean;
import com.sk.weichat.bean.message.GroupMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.dao.GroupMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CommonPopupWindow;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JoinGroupApplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView userHeadImage;
    private ImageView invitationImage;
    private TextView userNameText;
    private TextView groupNameText;
    private RelativeLayout applyLayout;
    private TextView applyTimeText;
    private TextView applyContentText;
    private LinearLayout disposeLayout;
    private TextView disposeNameText;
    private TextView refuseText;
    private TextView sureText;
    /**
     * Id of the request message taken from the "msgId" extra. It is the key for both server calls
     * and for every local GroupMessageDao lookup or status update on this screen.
     */
    private String messageId;
    /**
     * Null until loadApplyInfo gets a success response; it stays null if the fetch fails or
     * returns a non-1 result code. Click handlers that read it must allow for that.
     */
    private ApplyInfoBean applyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_apply);
        // Read before initViews, because initViews ends by calling loadApplyInfo with this id.
        messageId = getIntent().getStringExtra("msgId");
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        // The stock action bar is hidden so that only the layout's own title bar shows, with its
        // back arrow and centre title set below.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("加群申请");
    }

    private void initViews() {
        userHeadImage = (ImageView) findViewById(R.id.img_user_head);
        invitationImage = (ImageView) findViewById(R.id.img_invitation);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        applyLayout = (RelativeLayout) findViewById(R.id.rl_apply);
        applyTimeText = (TextView) findViewById(R.id.tv_apply_time);
        applyContentText = (TextView) findViewById(R.id.tv_apply_content);
        disposeLayout = (LinearLayout) findViewById(R.id.ll_dispose);
        disposeNameText = (TextView) findViewById(R.id.tv_dispose_name);
        refuseText = (TextView) findViewById(R.id.tv_refuse);
        sureText = (TextView) findViewById(R.id.tv_sure);

        // The row, the avatar, the handler row, the invitation icon and both buttons all route to
        // the single onClick below, which dispatches on the view id.
        invitationImage.setOnClickListener(this);
        refuseText.setOnClickListener(this);
        sureText.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        userHeadImage.setOnClickListener(this);
        disposeLayout.setOnClickListener(this);
        // Starts the first fetch only after every view field is assigned, because the response
        // callback writes into those views.
        loadApplyInfo(messageId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_invitation:
                // Opens a small popup under the invitation icon that shows applyInfo's alert
                // message on one or two lines.
                new CommonPopupWindow.Builder(this)
                        .setView(R.layout.popwindow_invitation)
                        .setWidthAndHeight(-2, -2)
                        .setAnimationStyle(R.style.pop_anim)
                        .setViewInitCallback(new CommonPopupWindow.PopWindowInitCallback() {
                            @Override
                            public void initView(View view, int layoutResId) {
                                TextView tvOne = (TextView) view.findViewById(R.id.tv_one);
                                TextView tvTwo = (TextView) view.findViewById(R.id.tv_two);
                                tvTwo.setVisibility(View.VISIBLE);
                                // With a ';' the text is split into two lines. The -1 limit keeps
                                // trailing empty parts, so "a;" gives lines "a" and "". For
                                // "a;b;c" only "a" and "b" are shown and "c" is dropped. With no
                                // ';' the whole text goes on the first line and the second is
                                // hidden.
                                if (applyInfo.getAlertMsg().contains(";")) {
                                    String[] arrays = applyInfo.getAlertMsg().split(";", -1);
                                    tvOne.setText(arrays[0]);
                                    tvTwo.setText(arrays[1]);
                                    tvTwo.setVisibility(View.VISIBLE);
                                } else {
                                    tvOne.setText(applyInfo.getAlertMsg());
                                    tvTwo.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setOutsideTouchable(true)
                        .create()
                        .showAsDropDown(v);
                break;
            case R.id.img_user_head:
                // The avatar opens the applicant's personal page, but only once the request has
                // loaded.
                if (applyInfo == null) {
                    break;
                }
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", applyInfo.getUserId());
                mContext.startActivity(intent);
                break;
            case R.id.ll_dispose:
                // The handler row opens the page of the user who handled the request. It does
                // nothing until a request with a non-empty operator name is loaded. The operator
                // value is turned into a String for the "userId" extra.
                if (applyInfo != null && !TextUtils.isEmpty(applyInfo.getOperatorName())) {
                    Intent disposePersonalIntent = new Intent(mContext, PersonalCenterActivity.class);
                    disposePersonalIntent.putExtra("userId", String.valueOf(applyInfo.getOperator()));
                    mContext.startActivity(disposePersonalIntent);
                }
                break;
            case R.id.rl_apply:
                // Looks up the locally stored message by the current user's id and messageId to
                // decide which group screen to open.
                GroupMessage message = GroupMessageDao.getInstance().findMessage(coreManager.getSelf().getUserId(),messageId);
                // When the stored message has isGroup 0, RoomInfoActivity opens with the message's
                // userId and isGroupChat true. The applyInfo null check below guards only the
                // other branch.
                if(message.getIsGroup()==0){
                    startActivity(new Intent(this,RoomInfoActivity.class)
                            .putExtra("userId", message.getUserId())
                            .putExtra("isGroupChat", true));
                    break;
                }
                if (applyInfo == null) {
                    break;
                }
                // Otherwise the public group info screen opens with the request's room id, and the
                // message id passed as "packetId".
                startActivity(new Intent(this, OpenGroupInfoActivity.class)
                        .putExtra("RoomId", applyInfo.getRoomId())
                        .putExtra("packetId", messageId));
                break;
            case R.id.tv_refuse:
                // Request code 1000 is the one onActivityResult checks, so a confirmed refusal
                // makes this screen reload the request.
                startActivityForResult(new Intent(this, RefuseInviteActivity.class)
                        .putExtra("VERIFY_MESSAGE_PACKET", messageId)
                        .putExtra("isPersonalInvite", true), 1000);
                break;
            case R.id.tv_sure:
                acceptApply(messageId);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and GETs the request details with the access token and msgId. Both
     * callbacks dismiss the dialog. On result code 1 the views are filled and the local message
     * status is synced; any other code only shows the server's message as a toast.
     */
    private void loadApplyInfo(String messageId) {
        ProgressDialogUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", messageId);
        HttpUtils.get()
                .url(coreManager.getConfig().joinGroupApplyInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<ApplyInfoBean>(ApplyInfoBean.class) {
                    @Override
                    public void onResponse(ObjectResult<ApplyInfoBean> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            applyInfo = result.getData();
                            // applyInfo is assigned first because the status branches and later
                            // clicks read it rather than result.getData().
                            AvatarLoader.getInstance().displayAvatar(applyInfo.getUserId(), userHeadImage);
                            // The invitation icon shows only when the request carries a non-empty
                            // alert message, which the popup in onClick displays.
                            if (TextUtils.isEmpty(result.getData().getAlertMsg())) {
                                invitationImage.setVisibility(View.GONE);
                            } else {
                                invitationImage.setVisibility(View.VISIBLE);
                            }
                            userNameText.setText(applyInfo.getNickname());
                            // The room name is passed through AppInstallUtil.limitLength with 24
                            // as the limit before it is shown.
                            groupNameText.setText(AppInstallUtil.limitLength(applyInfo.getRoomName(),24));
                            applyTimeText.setText(TimeUtil.formatTime(JoinGroupApplyActivity.this, applyInfo.getCreateTime()));
                            applyContentText.setText(applyInfo.getReason());
                            // A roomIsExist value of 1 means the group is still there and the
                            // per-status layout applies. Any other value takes the dissolved-group
                            // branch below.
                            if (applyInfo.getRoomIsExist() == 1) {
                                // Statuses 0 to 5 each set the handler row, the refuse button and
                                // the confirm button, and store the same number as the local
                                // message status. An unknown status leaves the views as they
                                // already are.
                                switch (applyInfo.getStatus()) {
                                    // Status 0 is the only case that keeps refuse visible and
                                    // leaves the confirm button blue and enabled. Every other case
                                    // greys it out and disables it, so no further action can be
                                    // taken.
                                    case 0:
                                        // 未处理
                                        disposeLayout.setVisibility(View.GONE);
                                        refuseText.setVisibility(View.VISIBLE);
                                        sureText.setText("同意");
                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,0);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_blue);
                                        sureText.setEnabled(true);
                                        break;
                                    case 1:
                                        // 已同意
                                        disposeLayout.setVisibility(View.VISIBLE);
                                        // For statuses 1 and 2 the handler row shows the
                                        // operator's name, and tapping it opens that user's page
                                        // through onClick.
                                        disposeNameText.setText(applyInfo.getOperatorName());
                                        refuseText.setVisibility(View.GONE);
                                        sureText.setText("该申请已同意");
                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,1);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        sureText.setEnabled(false);
                                        break;
                                    case 2:
                                        // 已拒绝
                                        disposeLayout.setVisibility(View.VISIBLE);
                                        disposeNameText.setText(applyInfo.getOperatorName());
                                        refuseText.setVisibility(View.GONE);
                                        sureText.setText("该申请已拒绝");
                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,2);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        sureText.setEnabled(false);
                                        break;
                                    case 3:
                                        // 已过期
                                        disposeLayout.setVisibility(View.GONE);
                                        refuseText.setVisibility(View.GONE);
                                        sureText.setText("该申请已过期");
                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,3);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        sureText.setEnabled(false);
                                        break;
                                    case 4:
                                        // 已加入
                                        disposeLayout.setVisibility(View.GONE);
                                        refuseText.setVisibility(View.GONE);
                                        sureText.setText("已加入");
                                        // For status 4 the operator is optional. The handler row
                                        // shows only when a name was returned, which also decides
                                        // whether tapping it does anything in onClick.
                                        if (TextUtils.isEmpty(applyInfo.getOperatorName())) {
                                            disposeLayout.setVisibility(View.GONE);
                                        } else {
                                            disposeLayout.setVisibility(View.VISIBLE);
                                            disposeNameText.setText(applyInfo.getOperatorName());
                                        }
                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,4);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        sureText.setEnabled(false);
                                        break;
                                    case 5:
                                        // 已失效
                                        disposeLayout.setVisibility(View.GONE);
                                        refuseText.setVisibility(View.GONE);
                                        sureText.setText("该申请已失效");

                                        GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,5);
                                        sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        sureText.setEnabled(false);
                                        break;
                                    default:
                                }
                            } else {
                                // Turns off the avatar and the row taps because the group no
                                // longer exists. The local message is stored with status 5, the
                                // same value used for the invalid case.
                                userHeadImage.setEnabled(false);
                                applyLayout.setEnabled(false);
                                // 该群聊已被解散
                                disposeLayout.setVisibility(View.GONE);
                                refuseText.setVisibility(View.GONE);
                                sureText.setText("该群聊已被解散");

                                GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,5);
                                sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                sureText.setEnabled(false);
                            }
                        } else {
                            ToastUtil.showToast(JoinGroupApplyActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(JoinGroupApplyActivity.this);
                    }
                });
    }

    /**
     * GETs the join endpoint with the access token and msgId. Only result code 1 counts as
     * success. A few codes update the view in place, others trigger a reload, and every
     * non-success response ends in a toast of the server's message.
     */
    private void acceptApply(final String messageId) {
        ProgressDialogUtil.show(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", messageId);
        HttpUtils.get()
                .url(coreManager.getConfig().joinGroupUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            ProgressDialogUtil.dismiss();
                            // On success the request is reloaded so the handler and the status
                            // come from the server. The local status is also set to 1 at once, and
                            // the early return skips the generic toast below.
                            loadApplyInfo(messageId);
                            GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,1);
                            ToastUtil.showToast(JoinGroupApplyActivity.this, "该申请已同意");
                            return;
                        } else if (result.getResultCode() == 1040321) {
                            // 该申请已过期
                            disposeLayout.setVisibility(View.GONE);
                            refuseText.setVisibility(View.GONE);
                            sureText.setText("该申请已过期");
                            sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            sureText.setEnabled(false);
                            GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,3);
                        } else if (result.getResultCode() == 1040322) {
                            // 该申请已失效
                            disposeLayout.setVisibility(View.GONE);
                            refuseText.setVisibility(View.GONE);
                            sureText.setText("该申请已失效");
                            sureText.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            sureText.setEnabled(false);
                            GroupMessageDao.getInstance().updateStatus(coreManager.getSelf().getUserId(),messageId,5);
                        } else if (result.getResultCode() == 1040324 || result.getResultCode() == 1040325
                                || result.getResultCode() == 1040319 || result.getResultCode() == 1040328) {
                            // For these four codes the screen does not change the views itself and
                            // instead refetches the request so the shown status matches the
                            // server.
                            loadApplyInfo(messageId);
                        }

                        // Reached on every non-success code, including the handled ones above, so
                        // the user always sees the server's message.
                        ToastUtil.showToast(JoinGroupApplyActivity.this, result.getResultMsg());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(JoinGroupApplyActivity.this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 1000, which is the refusal screen started in
        // onClick, triggers a reload. Any other result leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            loadApplyInfo(messageId);
        }
    }
}

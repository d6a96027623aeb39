/*
 * Shows one group-join invitation and lets the current user accept or refuse it. onCreate reads
 * the invite message id (packet) from the intent, then initViews wires the click handlers and
 * calls loadInviteInfo. loadInviteInfo fetches the invite by that id, fills the header, sets the
 * buttons for the invite status, copies the status into GroupMessageDao and refills the list
 * behind the grid of invited users. Accepting posts to the agree endpoint and then reloads or
 * locks the buttons depending on the result code; refusing opens RefuseInviteActivity, and its
 * RESULT_OK return triggers a reload.
 */
package com.sk.weichat.ui.message.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.InviteInfoBean;
import com.sk.weichat.db.dao.GroupMessageDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.groupchat.RefuseInviteActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.util.BaseListAdapter;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.ViewHolder;
import com.sk.weichat.view.CircleImageView;
import com.sk.weichat.view.CommonPopupWindow;
import com.sk.weichat.view.MyGridView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class InviteVerifyActivity extends BaseActivity {

    private CircleImageView inviteAvatar;
    private TextView inviteName;
    private TextView inviteReason;
    private TextView inviteNumber;
    private MyGridView verifyGrid;
    private LinearLayout disposeLayout;
    private TextView disposeName;
    private TextView sureButton;
    private TextView refuseButton;
    private TextView roomName;

    private String myUserId;
    /**
     * Invite message id. It is sent as msgId to both endpoints, forwarded to RefuseInviteActivity,
     * and used as the key when the local invite status is updated.
     */
    private String packet;
    private String friendId;
    /**
     * One list instance is shared with the adapter for the activity's whole life; loadInviteInfo
     * clears and refills it in place, so the adapter never needs a new list.
     */
    private List<InviteInfoBean.UserListBean> userList = new ArrayList<>();
    private InviteUserAdapter userAdapter;
    /**
     * Stays null until the first successful load and is replaced on each reload; the avatar and
     * room-name handlers return early while it is null.
     */
    private InviteInfoBean inviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_verify);
        myUserId = coreManager.getSelf().getUserId();
        // The extras must be read before initViews, because initViews ends by calling
        // loadInviteInfo(packet).
        if (getIntent() != null) {
            friendId = getIntent().getStringExtra("VERIFY_MESSAGE_FRIEND_ID");
            packet = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        }
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        // The system action bar is hidden because the layout supplies its own title bar; its left
        // icon simply finishes the activity.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(R.string.invite_detail);
    }

    private void initViews() {
        inviteAvatar = (CircleImageView) findViewById(R.id.invite_iv);
        inviteName = (TextView) findViewById(R.id.invite_name);
        inviteNumber = findViewById(R.id.invite_number);
        roomName = findViewById(R.id.invite_room_name);
        inviteReason = (TextView) findViewById(R.id.invite_reasonr);
        verifyGrid = (MyGridView) findViewById(R.id.verify_gd);
        // The adapter is bound before any data arrives, so the grid starts empty and fills when
        // the load callback adds users.
        userAdapter = new InviteUserAdapter(this, userList);
        verifyGrid.setAdapter(userAdapter);
        disposeLayout = findViewById(R.id.ll_dispose);
        disposeName = (TextView) findViewById(R.id.tv_dispose_name);
        refuseButton = (TextView) findViewById(R.id.tv_refuse);

        inviteAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteInfo == null) {
                    return;
                }
                // Opens the profile of the user who sent the invitation.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", inviteInfo.getApplicantId());
                mContext.startActivity(intent);
            }
        });
        roomName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteInfo == null) {
                    return;
                }
                // RoomInfoActivity receives the room jid under the "userId" key, with isGroupChat
                // set to true.
                startActivity(new Intent(InviteVerifyActivity.this, RoomInfoActivity.class)
                        .putExtra("userId", inviteInfo.getRoomJid())
                        .putExtra("isGroupChat", true));
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(InviteVerifyActivity.this, RefuseInviteActivity.class)
                        .putExtra("VERIFY_MESSAGE_PACKET", packet), 1000);
            }
        });
        sureButton = (TextView) findViewById(R.id.sure_tv);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvite(packet);
            }
        });
        disposeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the operator's profile only when the server sent an operator name.
                // String.valueOf turns the operator id into the string passed under "userId".
                if (!TextUtils.isEmpty(inviteInfo.getOperatorName())) {
                    Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                    intent.putExtra("userId", String.valueOf(inviteInfo.getOperator()));
                    mContext.startActivity(intent);
                }
            }
        });
        // The load starts only after every view is found, because the response callback writes
        // into those fields.
        loadInviteInfo(packet);
    }

    /**
     * Shows a progress dialog and posts the access token and msgId to inviteInfoUrl. On resultCode
     * 1 it stores the returned invite and redraws the whole screen from it; any other code shows
     * the server message and keeps the previous inviteInfo.
     */
    private void loadInviteInfo(String packet) {
        ProgressDialogUtil.show(this);
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", packet);
        HttpUtils.newRequest()
                .url(coreManager.getConfig().inviteInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<InviteInfoBean>(InviteInfoBean.class) {

                    @Override
                    public void onResponse(ObjectResult<InviteInfoBean> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            inviteInfo = result.getData();

                            AvatarLoader.getInstance().displayAvatar(inviteInfo.getApplicantId(), inviteAvatar);
                            inviteName.setText(inviteInfo.getNickname());
                            // The reason is shown inside literal double quotes; for example, a
                            // reason of hello is displayed as "hello".
                            inviteReason.setText("\"" + inviteInfo.getReason() + "\"");
                            // The placeholder is filled with the number of invited users; for
                            // example, a list of 3 users formats the string with 3.
                            inviteNumber.setText(getString(R.string.tip_invite_count_place_holder, inviteInfo.getUserList().size()));
                            roomName.setText(inviteInfo.getRoomName());
                            // The status selects the button state: 0 pending, 1 agreed, 2 refused,
                            // 3 expired, 4 joined, 5 invalid. Each case also writes the same value
                            // to GroupMessageDao so the local chat record matches the server. Only
                            // status 0 leaves the accept button enabled and the refuse button
                            // visible. A value outside 0–5 matches no case and leaves the buttons
                            // as they were.
                            switch (inviteInfo.getStatus()) {
                                case 0:
                                    //正在协商(等待同意)
                                    disposeLayout.setVisibility(View.GONE);
                                    refuseButton.setVisibility(View.VISIBLE);
                                    sureButton.setText("同意");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 0);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_blue);
                                    sureButton.setEnabled(true);
                                    break;
                                case 1:
                                    //已同意
                                    disposeLayout.setVisibility(View.VISIBLE);
                                    disposeName.setText(inviteInfo.getOperatorName());
                                    refuseButton.setVisibility(View.GONE);
                                    sureButton.setText("该邀请已同意");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 1);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    sureButton.setEnabled(false);
                                    break;
                                case 2:
                                    //已拒绝
                                    disposeLayout.setVisibility(View.VISIBLE);
                                    disposeName.setText(inviteInfo.getOperatorName());
                                    refuseButton.setVisibility(View.GONE);
                                    sureButton.setText("该邀请已拒绝");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 2);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    sureButton.setEnabled(false);
                                    break;
                                case 3:
                                    //已过期
                                    disposeLayout.setVisibility(View.GONE);
                                    refuseButton.setVisibility(View.GONE);
                                    sureButton.setText("该邀请已过期");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 3);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    sureButton.setEnabled(false);
                                    break;
                                case 4:
                                    //已加入
                                    disposeLayout.setVisibility(View.GONE);
                                    refuseButton.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(inviteInfo.getOperatorName())) {
                                        disposeLayout.setVisibility(View.GONE);
                                    } else {
                                        disposeLayout.setVisibility(View.VISIBLE);
                                        disposeName.setText(inviteInfo.getOperatorName());
                                    }
                                    sureButton.setText("已加入");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 4);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    sureButton.setEnabled(false);
                                    break;
                                case 5:
                                    //已失效
                                    disposeLayout.setVisibility(View.GONE);
                                    refuseButton.setVisibility(View.GONE);
                                    sureButton.setText("已失效");
                                    GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 5);
                                    sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    sureButton.setEnabled(false);
                                    break;
                            }

                            // The shared list is refilled in place, and the adapter is told to
                            // redraw every cell.
                            userList.clear();
                            userList.addAll(inviteInfo.getUserList());
                            userAdapter.notifyDataSetInvalidated();
                        } else {
                            ToastUtil.showToast(InviteVerifyActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only dismisses the dialog and shows a generic error;
                        // the screen keeps its last state.
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(InviteVerifyActivity.this);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the refuse screen for request 1000 ends with RESULT_OK; a cancelled
        // refusal leaves the screen unchanged.
        if (RESULT_OK == resultCode && 1000 == requestCode) {
            loadInviteInfo(packet);
        }
    }

    /**
     * Posts the access token and msgId to inviteAgreeUrl and expects a plain String payload. The
     * parameter has the same name as the field; the only caller passes the field, so both hold the
     * same id.
     */
    private void acceptInvite(final String packet) {
        ProgressDialogUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("msgId", packet);
        HttpUtils.newRequest()
                .url(coreManager.getConfig().inviteAgreeUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        // On success it reloads the invite, which shows its own progress dialog,
                        // and sets the local status to 1 at once. It returns early, so the generic
                        // server-message toast at the end does not run.
                        if (result.getResultCode() == 1) {
                            //重新查询以刷新邀请状态
                            ProgressDialogUtil.dismiss();
                            loadInviteInfo(InviteVerifyActivity.this.packet);
                            //更新本地记录的邀请状态
                            GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 1);
                            ToastUtil.showToast(InviteVerifyActivity.this, "该邀请已同意");
                            return;
                        }
                        // This code is handled on the spot, without a reload: the buttons lock in
                        // the expired presentation and the local status becomes 3.
                        if (result.getResultCode() == 1040321) {
                            //该邀请已过期
                            disposeLayout.setVisibility(View.GONE);
                            refuseButton.setVisibility(View.GONE);
                            sureButton.setText("该邀请已过期");
                            sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            sureButton.setEnabled(false);
                            GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 3);
                        } else if (result.getResultCode() == 1040322) {
                            // Same locked presentation, but labelled invalid and stored locally as
                            // status 5.
                            disposeLayout.setVisibility(View.GONE);
                            refuseButton.setVisibility(View.GONE);
                            sureButton.setText("该邀请已失效");
                            sureButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            sureButton.setEnabled(false);
                            GroupMessageDao.getInstance().updateInviteStatus(coreManager.getSelf().getUserId(), packet, 5);
                        } else if (result.getResultCode() == 1040324 || result.getResultCode() == 1040325 ||
                                result.getResultCode() == 1040319 || result.getResultCode() == 1040328) {
                            //重新查询最新状态
                            loadInviteInfo(packet);
                        }
                        // Every non-success code, including the ones that trigger a reload, ends
                        // by showing the server's message.
                        ToastUtil.showToast(InviteVerifyActivity.this, result.getResultMsg());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(InviteVerifyActivity.this);
                    }

                });
    }

    /**
     * An inner class rather than a static one, so the popup can use InviteVerifyActivity.this as
     * its context. It draws one grid cell per invited user, from the items list it shares with the
     * activity.
     */
    class InviteUserAdapter extends BaseListAdapter<InviteInfoBean.UserListBean> {

        InviteUserAdapter(Context context, List<InviteInfoBean.UserListBean> groupMembers) {
            super(context, groupMembers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder.get receives the recycled convertView, so cells are reused as the grid
            // scrolls.
            ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_verify, position);
            CircleImageView imageView = viewHolder.getView(R.id.verify_iv);
            TextView textView = viewHolder.getView(R.id.verify_tv);
            AvatarLoader.getInstance().displayAvatar(items.get(position).getUserId(), imageView);
            textView.setText(items.get(position).getNickname());
            ImageView img_invitation = viewHolder.getView(R.id.img_invitation);
            // The warning icon appears only when the user has a non-empty alertMsg.
            if (TextUtils.isEmpty(items.get(position).getAlertMsg())) {
                img_invitation.setVisibility(View.GONE);
            } else {
                img_invitation.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every getView call, because a recycled cell may last have
            // been drawn for another position. Each listener captures the current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("userId", items.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
            img_invitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a wrap-content popup anchored below the tapped icon; touching outside
                    // it dismisses it.
                    new CommonPopupWindow.Builder(InviteVerifyActivity.this)
                            .setView(R.layout.popwindow_invitation)
                            .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setAnimationStyle(R.style.pop_anim)
                            .setInitCallback(new CommonPopupWindow.PopWindowInitCallback() {
                                @Override
                                public void onInitView(View view, int popLayoutId) {
                                    TextView tv_one = view.findViewById(R.id.tv_one);
                                    TextView tv_two = view.findViewById(R.id.tv_two);
                                    // When alertMsg contains a semicolon, the first two parts go
                                    // into two lines. The -1 limit keeps trailing empty parts, so
                                    // "a;" gives "a" and an empty second line. "a;b;c" shows only
                                    // "a" and "b". Without a semicolon, the whole message goes in
                                    // the first line and the second is hidden.
                                    if (items.get(position).getAlertMsg().contains(";")) {
                                        String[] oldStrs = items.get(position).getAlertMsg().split(";", -1);
                                        tv_one.setText(oldStrs[0]);
                                        tv_two.setText(oldStrs[1]);
                                        tv_two.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_one.setText(items.get(position).getAlertMsg());
                                        tv_two.setVisibility(View.GONE);
                                    }
                                }
                            })
                            .setOutsideTouchable(true)
                            .create()
                            .showAsDropDown(v);
                }
            });
            // Returns the cell that ViewHolder holds, which is either the reused convertView or a
            // newly inflated one.
            return viewHolder.getConvertView();
        }
    }
}

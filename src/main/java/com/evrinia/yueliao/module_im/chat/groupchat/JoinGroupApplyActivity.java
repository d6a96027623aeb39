/*
 * Shows one group-join application, identified by the "msgId" intent extra, and lets the user
 * agree to it or refuse it. onCreate reads the id and sets up the title bar and the views, and
 * initView then asks the server for the application details. The response callback fills in the
 * screen and sets the action button for the application's status. It also writes that status into
 * the local GroupMessage record's msgState column. Agreeing goes through agreeInvite, which either
 * reloads the details or marks the application expired or invalid on the spot. Refusing opens
 * RefuseInviteActivity, and a RESULT_OK from it triggers a reload.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.ApplyInfoBean;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.pop.CustomPopupWindow;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.ModuleIM;


import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 加群申请
 */
public class JoinGroupApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the msgId request parameter, as the key for GroupMessageDao updates and lookups, and
     * as the extra passed to RefuseInviteActivity.
     */
    private String msgId;
    private ImageView imgUserHead;
    private ImageView imgInvitation;
    private TextView tvUserName;
    private TextView tvGroupName;
    private RelativeLayout rlApply;
    private TextView tvApplyTime;
    private TextView tvApplyContent;
    private TextView tvRefuse;
    private TextView tvSure;
    private LinearLayout ll_dispose;
    private TextView tv_dispose_name;
    private LinearLayout ll_show_question;
    private TextView circle_question;
    private LinearLayout ll_source;
    private TextView join_source;
    //申请信息
    private ApplyInfoBean mApplyInfoBean;

    /**
     * msgId must be read before initView, because initView ends by sending the request that uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_apply);
        msgId = getIntent().getStringExtra("msgId");
        //初始化引导栏信息
        initAction();
        //初始化界面信息
        initView();
    }

    /**
     * 初始化引导栏信息
     */
    private void initAction() {
        // The layout supplies its own title bar: iv_title_left closes the screen and
        // tv_title_center holds the title.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("加群申请");
    }

    /**
     * 初始化界面信息
     */
    private void initView() {
        // Binds every view before the request is sent, because the response callback writes into
        // these fields.
        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        imgInvitation = (ImageView) findViewById(R.id.img_invitation);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        rlApply = (RelativeLayout) findViewById(R.id.rl_apply);
        tvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        tvApplyContent = (TextView) findViewById(R.id.tv_apply_content);
        ll_dispose = findViewById(R.id.ll_dispose);
        tv_dispose_name = findViewById(R.id.tv_dispose_name);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        ll_show_question = findViewById(R.id.ll_show_question);
        circle_question = findViewById(R.id.circle_question);
        ll_source=findViewById(R.id.ll_source);
        join_source=findViewById(R.id.join_source);

        // Listeners are live before any data arrives, so the profile branches in onClick check
        // mApplyInfoBean for null.
        imgInvitation.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        rlApply.setOnClickListener(this);
        imgUserHead.setOnClickListener(this);
        ll_dispose.setOnClickListener(this);
    // Sent last so that all views exist by the time the asynchronous response is handled.
    getRoomApplyInfo(msgId);
    }

    //界面点击监听
    @Override
    public void onClick(View v) {
        // A single dispatcher for all six registered views, which are told apart by id.
        int id = v.getId();
        if (id == R.id.img_invitation) {
            CustomPopupWindow customPopupWindow = new CustomPopupWindow.Builder(JoinGroupApplyActivity.this)
                    .setView(R.layout.popwindow_invitation)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.pop_anim)
                    .setViewOnclickListener(new CustomPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View view, int layoutResId) {
                            TextView textView = (TextView) view.findViewById(R.id.tv_one);
                            TextView textView2 = (TextView) view.findViewById(R.id.tv_two);
                            textView2.setVisibility(View.VISIBLE);
                            // The alert text is split on ";" with limit -1, which keeps trailing
                            // empty parts. For example "a;" gives ["a", ""], so spilt[1] exists
                            // whenever a ";" is present. Only the first two parts are shown, so
                            // "a;b;c" shows a and b.
                            if (mApplyInfoBean.getAlertMsg().contains(";")) {
                                String[] spilt = mApplyInfoBean.getAlertMsg().split(";", -1);
                                textView.setText(spilt[0]);
                                textView2.setText(spilt[1]);
                                textView2.setVisibility(View.VISIBLE);
                            } else {
                                textView.setText(mApplyInfoBean.getAlertMsg());
                                textView2.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setOutsideTouchable(true)
                    .create();
            customPopupWindow.showAsDropDown(v);
        } else if (id == R.id.tv_refuse) {
            // Request code 1000 is the one onActivityResult checks, so a RESULT_OK from this
            // screen reloads the application info. The msgId travels under the key
            // "VERIFY_MESSAGE_PACKET".
            startActivityForResult(new Intent(JoinGroupApplyActivity.this, RefuseInviteActivity.class)
                    .putExtra("VERIFY_MESSAGE_PACKET", msgId)
                    .putExtra("isPersonalInvite", true), 1000);
        } else if (id == R.id.tv_sure) {
            // The button is disabled for every status except 0, so agreeing is only possible while
            // the application is unprocessed.
            agreeInvite(msgId);
        } else if (id == R.id.rl_apply) {
            // Looks up the local message record by the current user's id and msgId.
            GroupMessage groupMessage = GroupMessageDao.getInstance().getGroupMessage(CoreManager.requireSelf(ModuleIM.getContext()).getUserId(), msgId);
            // Goes ahead only if the record exists and either isGroup is 0 or the server data has
            // loaded, since only the other branch reads the room id from mApplyInfoBean.
            if (groupMessage != null && (groupMessage.getIsGroup() == 0 || mApplyInfoBean != null)) {
                // isGroup 0 opens GroupInfoActivity with the record's own userId. Any other value
                // opens OpenGroupInfoActivity with the server's room id and this msgId.
                if (groupMessage.getIsGroup() == 0) {
                    startActivity(new Intent(JoinGroupApplyActivity.this, GroupInfoActivity.class)
                            .putExtra("userId", groupMessage.getUserId())
                            .putExtra("isGroupChat", true)
                            .putExtra("group_message", true));
                } else {
                    startActivity(new Intent(JoinGroupApplyActivity.this, OpenGroupInfoActivity.class)
                            .putExtra("RoomId", mApplyInfoBean.getRoomId())
                            .putExtra("packetId", msgId));
                }
            }
        } else if (id == R.id.img_user_head && mApplyInfoBean != null) {
            // Opens the applicant's profile through the router. The two KEY_FROM_ADD extras are
            // fixed values passed on to that screen.
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("KEY_FROM_ADD_TYPE", "3")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                    .withString("userId", mApplyInfoBean.getUserId())
                    .navigation();
        } else if (id == R.id.ll_dispose && mApplyInfoBean != null) {
            // Opens the operator's profile only when an operator name is present. The operator id
            // is converted with String.valueOf to fit withString.
            if (!TextUtils.isEmpty(mApplyInfoBean.getOperatorName())) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_TYPE", "3")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                        .withString("userId", String.valueOf(mApplyInfoBean.getOperator()))
                        .navigation();
            }
        }
    }

    /**
     * 获取申请信息
     *
     * @param msgId 该条信息的Id
     */
    @SuppressLint("CheckResult")
    private void getRoomApplyInfo(String msgId) {
        // Posts the access token and msgId to the ROOM_PERSONAL_INVITE_INFO endpoint. Called from
        // initView, after a successful agree, for some agree error codes, and after a refusal.
        LogUtil.i("开始网络请求：getRoomApplyInfo()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("msgId", msgId);
        HttpUtil.post().url(CoreManager.getConfig().ROOM_PERSONAL_INVITE_INFO)
                .params(params)
                .build()
                .execute(new BaseCallback<ApplyInfoBean>(ApplyInfoBean.class) {
                    @Override
                    public void onResponse(ObjectResult<ApplyInfoBean> result) {
                        // Views are updated only on CODE_SUCCESS. Any other code shows the server
                        // message and leaves the screen and mApplyInfoBean as they were.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Stored for the click handlers; a later reload replaces it.
                            mApplyInfoBean = result.getData();
//                取申请人头像的地址，并设置头像
                            AvatarHelper.getInstance().displayUrlAvatar(mContext, mApplyInfoBean.getUserId(), imgUserHead, false);
                            // When addRoomStatus is "3" or "4", the group's question is shown and
                            // the content view holds the applicant's answer. For any other value
                            // the question row is hidden and the content view shows the reason
                            // instead.
                            if (mApplyInfoBean.getAddRoomStatus().equals("3") || mApplyInfoBean.getAddRoomStatus().equals("4")) {
                                ll_show_question.setVisibility(View.VISIBLE);
                                circle_question.setText(mApplyInfoBean.getRoomQuestion());
                                tvApplyContent.setText(mApplyInfoBean.getRoomAnswer());
                            } else {
                                ll_show_question.setVisibility(View.GONE);
                                // 设置消息内容
                                tvApplyContent.setText(mApplyInfoBean.getReason());
                            }
                            // Maps source codes 1 to 5 to string resources, with 3 and 4 sharing
                            // the same text. Any other non-empty value is shown as it is. An empty
                            // source leaves join_source untouched.
                            if(!TextUtils.isEmpty(mApplyInfoBean.getSource())){
                                if(mApplyInfoBean.getSource().equals("1")){
                                    join_source.setText(getResources().getString(R.string.select_group));
                                }else if(mApplyInfoBean.getSource().equals("2")){
                                    join_source.setText(getResources().getString(R.string.qrcode));
                                }else if(mApplyInfoBean.getSource().equals("3")){
                                    join_source.setText(getResources().getString(R.string.message_group_notification));
                                }else if(mApplyInfoBean.getSource().equals("4")){
                                    join_source.setText(getResources().getString(R.string.message_group_notification));
                                }else if(mApplyInfoBean.getSource().equals("5")){
                                    join_source.setText(getResources().getString(R.string.friend_request));
                                }else{
                                    join_source.setText(mApplyInfoBean.getSource());
                                }
                            }
//                    设置信件邀请按钮的显隐
                            if (TextUtils.isEmpty(result.getData().getAlertMsg())) {
                                imgInvitation.setVisibility(View.GONE);
                            } else {
                                imgInvitation.setVisibility(View.VISIBLE);
                            }
                            tvUserName.setText(mApplyInfoBean.getNickname());
                            tvGroupName.setText(AppUtil.handleText(mApplyInfoBean.getRoomName(), 24));
                            // Multiplies createTime by 1000L to turn seconds into milliseconds.
                            // The long literal makes the product long, so for example 2000000
                            // becomes 2000000000 without int overflow.
                            tvApplyTime.setText(TimeUtil.getFriendlyTimeDesc(JoinGroupApplyActivity.this, mApplyInfoBean.getCreateTime() * 1000L));
                            // Only an existing room gets the status switch. A dissolved room gets
                            // its own disabled state instead.
                            if (mApplyInfoBean.getRoomIsExist() == 1) {
                                // Each case sets the operator row, the refuse button, and the sure
                                // button's text, background and enabled flag. It also stores the
                                // same status number as msgState so the local list matches the
                                // server. A status outside 0–5 changes none of these views.
                                switch (mApplyInfoBean.getStatus()) {  //0未处理，1同意，2拒绝，3已过期，4已加入，5已失效
                                    case 0:
                                        // Case 0 is the only state with both buttons active and
                                        // the blue background.
                                        ll_dispose.setVisibility(View.GONE);
                                        tvRefuse.setVisibility(View.VISIBLE);
                                        tvSure.setText("同意");
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 0);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_blue);
                                        tvSure.setEnabled(true);
                                        break;
                                    case 1:
                                        // Agreed or refused applications show who handled them in
                                        // the operator row.
                                        ll_dispose.setVisibility(View.VISIBLE);
                                        tv_dispose_name.setText(mApplyInfoBean.getOperatorName());
                                        tvRefuse.setVisibility(View.GONE);
                                        tvSure.setText("该申请已同意");
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 1);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        tvSure.setEnabled(false);
                                        break;
                                    case 2:
                                        ll_dispose.setVisibility(View.VISIBLE);
                                        tv_dispose_name.setText(mApplyInfoBean.getOperatorName());
                                        tvRefuse.setVisibility(View.GONE);
                                        tvSure.setText("该申请已拒绝");
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 2);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        tvSure.setEnabled(false);
                                        break;
                                    case 3:
                                        ll_dispose.setVisibility(View.GONE);
                                        tvRefuse.setVisibility(View.GONE);
                                        tvSure.setText("该申请已过期");
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 3);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        tvSure.setEnabled(false);
                                        break;
                                    case 4:
                                        // Case 4 hides the row first, then shows it again only
                                        // when an operator name exists.
                                        ll_dispose.setVisibility(View.GONE);
                                        tvRefuse.setVisibility(View.GONE);
                                        tvSure.setText("已加入");
                                        if (TextUtils.isEmpty(mApplyInfoBean.getOperatorName())) {
                                            ll_dispose.setVisibility(View.GONE);
                                        } else {
                                            ll_dispose.setVisibility(View.VISIBLE);
                                            tv_dispose_name.setText(mApplyInfoBean.getOperatorName());
                                        }
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 4);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        tvSure.setEnabled(false);
                                        break;
                                    case 5:
                                        ll_dispose.setVisibility(View.GONE);
                                        tvRefuse.setVisibility(View.GONE);
                                        tvSure.setText("该申请已失效");
                                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 5);
                                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                        tvSure.setEnabled(false);
                                        break;
                                }
                            } else {
                                // Disables the profile and group-row clicks, and records the
                                // dissolved group as msgState 5, the same value used for an
                                // invalid application.
                                imgUserHead.setEnabled(false);
                                rlApply.setEnabled(false);
                                ll_dispose.setVisibility(View.GONE);
                                tvRefuse.setVisibility(View.GONE);
                                tvSure.setText("该群聊已被解散");
                                GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 5);
                                tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                tvSure.setEnabled(false);
                            }
                        } else {
                            // Shows the server's failure message.
                            ToastUtil.showToast(JoinGroupApplyActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Covers transport failures; no view or stored state changes.
                        ToastUtil.showErrorNet(JoinGroupApplyActivity.this);
                    }
                });
    }

    /**
     * 网络请求:同意加群申请
     */
    @SuppressLint("CheckResult")
    private void agreeInvite(String msgId) {
        // The progress dialog opens on subscription and is dismissed in both the result and the
        // error handler.
        BaseHttpManager.agreeRoomInvite(msgId)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    dismissProgressDialog();
                    // On success the screen is reloaded from the server, and msgState is set to 1
                    // right away. The return skips the generic toast below, so only the "agreed"
                    // toast appears.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        getRoomApplyInfo(msgId);
                        //改变存储的状体
                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 1);
                        ToastUtil.showToast(JoinGroupApplyActivity.this, "该申请已同意");
                        return;
                    } else if (result.getResultCode() == 1040321) {      //该申请已过期
                        ll_dispose.setVisibility(View.GONE);
                        tvRefuse.setVisibility(View.GONE);
                        tvSure.setText("该申请已过期");
                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                        tvSure.setEnabled(false);
                        //改变存储的状体
                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 3);
                    } else if (result.getResultCode() == 1040322) {
                        ll_dispose.setVisibility(View.GONE);
                        tvRefuse.setVisibility(View.GONE);
                        tvSure.setText("该申请已失效");
                        tvSure.setBackgroundResource(R.drawable.bg_border_btn_gray);
                        tvSure.setEnabled(false);
//                        改变存储的转态
                        GroupMessageDao.getInstance().updateColumnValue(msgId, "msgState", 5);
                    } else if (result.getResultCode() == 1040324 || result.getResultCode() == 1040325 ||
                            result.getResultCode() == 1040319 || result.getResultCode() == 1040328) {
                        getRoomApplyInfo(msgId);
                    }
                    // Reached for every non-success code, including unlisted ones, so the server's
                    // message is always shown.
                    ToastUtil.showToast(JoinGroupApplyActivity.this, result.getResultMsg());
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the refuse screen (request code 1000) returns RESULT_OK; a cancel
        // leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                getRoomApplyInfo(msgId);
            }
        }
    }
}

/*
 * Shows the detail of a group message whose state is 20 (someone turned down an invitation) or 21
 * (a join application was turned down), and lets the user try again. onCreate reads msgId and
 * roomId from the intent and loads the GroupMessage for the current user from the local database.
 * It then sets up the title bar, fills the views according to the message state, and
 * asynchronously loads the room info to show how the user would join. Taps on the action button,
 * the handler row and the avatar are all routed through onClick, which again branches on the
 * message state. mGroupMessage, roomBean and mInviteList are shared between the view setup, the
 * network callbacks and the grid adapter.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonAdapter;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.holder.CommonViewHolder;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_base.base.view.define.DefineGridView;
import com.evrinia.yueliao.module_base.base.view.define.LCardView;
import com.evrinia.yueliao.module_base.base.view.pop.CustomPopupWindow;
import com.evrinia.yueliao.module_base.funtion.group.InviteInfoBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import de.greenrobot.event.EventBus;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 拒绝群的页面
 *
 */
public class RefuseGroupApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initAction and retitled in initView for each state, so initAction has to run
     * first.
     */
    private TextView mTvTitle;
    private ImageView imgUserHead;
    private TextView tvUserName;
    private TextView tvApplyContent;
    private TextView tvApplyOpinion;
    private TextView tvApplyTime;
    /**
     * Doubles as the retry button: its label and enabled flag come from the message state, and
     * later from the server reply in inviteFriend.
     */
    private TextView tvState;
    private TextView tv_dispose_name;
    private LinearLayout ll_dispose;

    /**
     * The card and grid below are looked up and given an adapter only in state 20; in every other
     * state these three fields stay null.
     */
    private LCardView lcardview_user_list;
    private DefineGridView mVerifyGridView;
    private VerifyAdapter mVerifyAdapter;
    /**
     * Loaded once in onCreate and read again from the database when an invitation turns out to
     * have expired (code 1040329).
     */
    private GroupMessage mGroupMessage;
    private InviteInfoBean mInviteInfoBean;

    /**
     * The same list instance is handed to VerifyAdapter, so getRoomInviteInfo clears and refills
     * it in place rather than replacing it.
     */
    private List<InviteInfoBean.UserListBean> mInviteList = new ArrayList<>();
    private LinearLayout ll_source;
    private TextView join_source;
    /**
     * Stays null until loadRoomMembers succeeds; roomAutoJoin checks for null before it reads the
     * join rules.
     */
    private MucRoomBean roomBean;
    /**
     * Used as the key for the local message lookup, as the request parameter for the invite info,
     * and as the packetId extra for OpenGroupInfoActivity.
     */
    private String msgId;
    private String roomId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_group_apply);
        msgId = getIntent().getStringExtra("msgId");
        roomId = getIntent().getStringExtra("roomId");
        //这里的消息id，是去查找页面上所需要展示的数据
        mGroupMessage = GroupMessageDao.getInstance().getGroupMessage(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), msgId);
        // The order matters: initView needs mTvTitle, which initAction assigns, and both need
        // mGroupMessage already loaded.
        initAction();
        initView();
        // Asynchronous; the source row is filled in whenever the reply arrives, after the screen
        // has been shown.
        initDate(roomId);

    }


    private void initAction() {
        // The support action bar is hidden because the layout supplies its own title bar with a
        // back button and a centre title.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        // Default title; initView overwrites it for states 20 and 21.
        mTvTitle.setText("拒绝申请");
    }

    private void initView() {
        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        tvApplyContent = (TextView) findViewById(R.id.tv_apply_content);
        tvApplyOpinion = (TextView) findViewById(R.id.tv_apply_opinion);
        ll_dispose = (LinearLayout) findViewById(R.id.ll_apply);
        tv_dispose_name = (TextView) findViewById(R.id.tv_dispose_name);
        tvState = (TextView) findViewById(R.id.tv_state);
        join_source = (TextView) findViewById(R.id.join_source);
        ll_source = (LinearLayout) findViewById(R.id.ll_source);
        // Shows timeSend as a relative, human-readable time.
        tvApplyTime.setText(TimeUtil.getFriendlyTimeDesc(this, mGroupMessage.getTimeSend()));
        tvState.setOnClickListener(this);
        ll_dispose.setOnClickListener(this);
        imgUserHead.setOnClickListener(this);


        // Only states 20 and 21 fill in the content; for any other state the layout placeholders
        // stay and the button and avatar taps do nothing.
        switch (mGroupMessage.getState()) {

            case 20:
                mTvTitle.setText("拒绝邀请");
                // An isGroup value of 1 turns the button into a grey, disabled "invitation
                // expired" label; any other value leaves it active as "invite again".
                if (mGroupMessage.getIsGroup() == 1) {
                    tvState.setText("该邀请已失效");
                    tvState.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    tvState.setEnabled(false);
                } else {
                    tvState.setText("再次邀请");
                }

                // The room name is passed through handleText with a limit of 24 before it is
                // shown.
                tvUserName.setText(AppUtil.handleText(mGroupMessage.getRoomName(), 24));
                tvApplyContent.setText("拒绝你的邀请");
                tvApplyOpinion.setText(TextUtils.isEmpty(mGroupMessage.getOpinion()) ? "" : mGroupMessage.getOpinion());
                // The message's userId is used as the key into the local group table; when that
                // group exists its avatar is shown by jId, otherwise the owner's avatar is drawn
                // from the message.
                Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group.getjId(), imgUserHead, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, imgUserHead);
                }

                tv_dispose_name.setText((mGroupMessage.getHandler()));

                // Grid setup happens only in this branch, which is why mVerifyAdapter is null for
                // state 21.
                lcardview_user_list = (LCardView) findViewById(R.id.lcardview_user_list);
                lcardview_user_list.setVisibility(View.VISIBLE);
                mVerifyGridView = (DefineGridView) findViewById(R.id.verify_gd);
                mVerifyAdapter = new VerifyAdapter(this, mInviteList);
                mVerifyGridView.setAdapter(mVerifyAdapter);
                // Fills mInviteList from the server using the message id.
                getRoomInviteInfo(msgId);
                break;
            // Same header as state 20 but with no invitee grid; the button offers to apply again.
            case 21:
                mTvTitle.setText("拒绝申请");
                tvState.setText("再次申请");

                tvUserName.setText(AppUtil.handleText(mGroupMessage.getRoomName(), 24));
                tvApplyContent.setText("拒绝让你入群");
                tvApplyOpinion.setText(TextUtils.isEmpty(mGroupMessage.getOpinion()) ? "" : mGroupMessage.getOpinion());

                Group group1 = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mGroupMessage.getUserId());
                if (group1 != null) {
                    AvatarHelper.getInstance().displayGroupAvatar(group1.getjId(), imgUserHead, false);
                } else {
                    AvatarHelper.getInstance().displayAvatar(mGroupMessage.getOwnerId(), mGroupMessage, imgUserHead);
                }

                tv_dispose_name.setText((mGroupMessage.getHandler()));
                break;
            default:
                break;
        }


    }

    private void initDate(String roomId) {
        // 获取群信息和群成员
        BaseHttpManager.loadRoomMembers(roomId)
                .subscribe(result -> {
                    // Both a success code and non-null data are required; otherwise an error-data
                    // toast is shown and roomBean stays null.
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        roomBean = result.getData();
                        // Source codes "1" to "5" each map to a string resource; any other
                        // non-empty value still shows the row, with the label left as the layout
                        // defines it.
                        if (!TextUtils.isEmpty(roomBean.getSource())) {
                            ll_source.setVisibility(View.VISIBLE);
                            if (roomBean.getSource().equals("1")) {
                                join_source.setText(getResources().getString(R.string.search_group));
                            } else if (roomBean.getSource().equals("2")) {
                                join_source.setText(getResources().getString(R.string.qrcode));
                            } else if (roomBean.getSource().equals("3")) {
                                join_source.setText(getResources().getString(R.string.message_group_notification));
                            } else if (roomBean.getSource().equals("4")) {
                                join_source.setText(getResources().getString(R.string.small_program));
                            } else if (roomBean.getSource().equals("5")) {
                                join_source.setText(getResources().getString(R.string.friend_request));
                            }
                        } else {
                            ll_source.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showErrorData(this);
                    }
                }, e -> {
                    // Covers request failures, as opposed to a server reply with an error code.
                    ToastUtil.showNetError(mContext);
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button's action depends on the message state: 20 re-invites the target user, 21
        // re-applies to join.
        if (id == R.id.tv_state) {
            switch (mGroupMessage.getState()) {
                case 20:
                    // The single recipient id toUserId is sent as the userIds parameter.
                    inviteFriend(mGroupMessage.getToUserId());
                    break;
                case 21:
                    // The literal "群通知" is passed through as the join type.
                    roomAutoJoin("群通知");
                    break;
                default:
                    break;
            }
        } else if (id == R.id.ll_apply) {
            // Opens the profile of whoever handled the request; both flag extras are fixed
            // strings.
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").
                    withString("userId", mGroupMessage.getHandlerId()).
                    withString("KEY_FROM_ADD_TYPE", "3").
                    withString("KEY_FROM_ADD_NEW_TYPE", "1").
                    navigation();
        } else if (id == R.id.img_user_head) {
            clickAvatar();
        }
    }

    /**
     * 头像的点击事件处理
     */
    private void clickAvatar() {
        // Both states open the group detail page; other states ignore the tap.
        switch (mGroupMessage.getState()) {
            case 20:
                //被邀请的人进去群界面
                jumpGroupInfo(mGroupMessage);
                break;
            case 21:
                jumpGroupInfo(mGroupMessage);
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void getRoomInviteInfo(String msgId) {
        // The progress dialog is shown on subscription and dismissed in both the success and error
        // callbacks.
        BaseHttpManager.getRoomInviteInfo(msgId).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                mInviteInfoBean = result.getData();
                mInviteList.clear();
                mInviteList.addAll(mInviteInfoBean.getUserList());
                // Redraws the grid from the refilled shared list.
                mVerifyAdapter.notifyDataSetInvalidated();
            } else {
                ToastUtil.showToast(this, result.getResultMsg());
            }
        }, e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(this);
        });
    }

    /**
     * 跳到群组的详情页面
     */
    private void jumpGroupInfo(GroupMessage message) {
        // The group must exist locally with status 0 to open the member-side detail page;
        // otherwise the public room page is opened with the room id and this message id.
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(message.getUserId());
        //判断群是否存在
        if (group != null && group.getStatus() == 0) {
            Intent intent = new Intent(mContext, GroupInfoActivity.class);
            intent.putExtra("userId", message.getUserId());
            intent.putExtra("isGroupChat", true);
            intent.putExtra("group_message", true);
            mContext.startActivity(intent);
        } else {
            startActivity(new Intent(mContext, OpenGroupInfoActivity.class)
                    .putExtra("RoomId", message.getRoomId())
                    .putExtra("packetId", msgId)
            );
        }
    }

    /**
     * 再次邀请好友
     */
    private void inviteFriend(String userIds) {
        // Request parameters are the access token, the room from the message, and the ids to
        // invite.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        map.put("roomId", mGroupMessage.getRoomId());
        map.put("userIds", userIds);
        // Dismissed at the start of both onResponse and onError, so every reply path closes it.
        DialogUtil.showDefaulteMessageProgressDialog(this);
        HttpUtil.get().url(CoreManager.getConfig().ROOM_INVITE_AUTO_JINO)
                .params(map)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        dismissProgressDialog();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showToast(mContext, getString(R.string.invite_success));
                            // Success notifies EventBus listeners, returns RESULT_OK to the caller
                            // and closes this screen.
                            EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.getResultCode() == 1040320) {
                            // Code 1040320 opens InviteJoinRoomActivity for the same room and user
                            // with request code 100; onActivityResult here only delegates to
                            // super.
                            startActivityForResult(new Intent(RefuseGroupApplyActivity.this, InviteJoinRoomActivity.class)
                                    .putExtra("roomId", mGroupMessage.getRoomId())
                                    .putExtra("type", "invitation")
                                    .putExtra("userIds", mGroupMessage.getToUserId()), 100);
                        } else if (result.getResultCode() == 1040319) {
                            // Code 1040319 shows the server message, posts the "cancle" string
                            // event and jumps straight into the group chat, using the message's
                            // userId as the chat id.
                            ToastUtil.showToast(RefuseGroupApplyActivity.this, result.getResultMsg());
                            EventBus.getDefault().post("cancle");
                            Intent intent = new Intent(RefuseGroupApplyActivity.this, MucChatActivity.class);
                            intent.putExtra("userId", mGroupMessage.getUserId());
                            intent.putExtra("nickName", mGroupMessage.getRoomName());
                            intent.putExtra("isGroupChat", true);
                            startActivity(intent);
                            finish();
                        } else if (result.getResultCode() == 1040329) {
                            // Code 1040329 disables the button the same way initView does when
                            // isGroup is 1, then reloads the message so later state checks use the
                            // stored copy.
                            tvState.setText("该邀请已失效");
                            tvState.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            tvState.setEnabled(false);
                            //从数据库重新读取这条消息
                            mGroupMessage = GroupMessageDao.getInstance().getGroupMessage(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), msgId);
                            ToastUtil.showToast(RefuseGroupApplyActivity.this, result.getResultMsg());
                        } else {
                            // Any other code only shows the server's message and leaves the screen
                            // as it is.
                            ToastUtil.showToast(RefuseGroupApplyActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgressDialog();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * 被拒绝申请的后再次申请
     */
    @SuppressLint("CheckResult")
    private void roomAutoJoin(String type) {
        // Asks the server to join the room again with the given type; the progress dialog follows
        // the same show and dismiss pattern as getRoomInviteInfo.
        BaseHttpManager.roomAutoJoin(mGroupMessage.getRoomId(), type).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // On success the "cancle" event is posted before the chat screen opens, and this
                // activity finishes.
                EventBus.getDefault().post("cancle");
                Intent intent = new Intent(this, MucChatActivity.class);
                intent.putExtra("userId", mGroupMessage.getUserId());
                intent.putExtra("nickName", mGroupMessage.getRoomName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                finish();
            } else if (result.getResultCode() == 1040320) {
                // Code 1040320 needs the join rules from roomBean; if initDate has not finished or
                // failed, only an error toast appears and nothing opens.
                if (roomBean == null) {
                    ToastUtil.showErrorData(this);
                    return;
                }
                Intent intent = new Intent(this, ApplyForAddGroupActivity.class);
                // Passes the roomId from the intent, not the room id stored in the message.
                intent.putExtra("RoomId", roomId);
                intent.putExtra("status", roomBean.getAddRoomStatus());
                // The question and answer extras are added only when the room has a question for
                // this user.
                if (roomBean.getRoomQuestionDTOByMe() != null) {
                    intent.putExtra("question", roomBean.getRoomQuestionDTOByMe().getQuestion());
                    intent.putExtra("answer", roomBean.getRoomQuestionDTOByMe().getAnswer());
                }
                intent.putExtra("type", "notice");
                startActivity(intent);
            } else if (result.getResultCode() == 1040319) {
                // Code 1040319 behaves like success but first shows the server message.
                ToastUtil.showToast(this, result.getResultMsg());
                EventBus.getDefault().post("cancle");
                Intent intent = new Intent(this, MucChatActivity.class);
                intent.putExtra("userId", mGroupMessage.getUserId());
                intent.putExtra("nickName", mGroupMessage.getRoomName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                finish();
            } else {
                ToastUtil.showToast(this, result.getResultMsg());
            }
        }, e -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(this);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // No request code is handled here; the result from InviteJoinRoomActivity goes only to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Inner adapter that draws each invited user in the grid; it reads the list held by
     * CommonAdapter in data, which is mInviteList.
     */
    class VerifyAdapter extends CommonAdapter<InviteInfoBean.UserListBean> {

        VerifyAdapter(Context context, List<InviteInfoBean.UserListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View inConvertView, ViewGroup arg2) {
            // CommonViewHolder.get either reuses inConvertView or inflates item_verify for this
            // position.
            CommonViewHolder holder = CommonViewHolder.get(mContext, inConvertView, arg2, R.layout.item_verify, position);
            CircleImageView verify_iv = (CircleImageView) holder.getView(R.id.verify_iv);
            TextView verify_tv = (TextView) holder.getView(R.id.verify_tv);

            // Saves the user's avatar URLs under the user id before displayUrlAvatar is called
            // with that same id.
            UserHeadImageDao.getInstance().saveUserAvatar(data.get(position).getUserId(), data.get(position).getHeadImgUrl(), data.get(position).gettHeadImgUrl());
            AvatarHelper.getInstance().displayUrlAvatar(mContext, data.get(position).getUserId(), verify_iv, false);
            verify_tv.setText(data.get(position).getNickname());

            ImageView img_message_r = (ImageView) holder.getView(R.id.img_invitation);

            // The alert icon appears only when the user has a non-empty alertMsg, so the popup
            // below opens only when there is text to show.
            if (TextUtils.isEmpty(data.get(position).getAlertMsg())) {
                img_message_r.setVisibility(View.GONE);
            } else {
                img_message_r.setVisibility(View.VISIBLE);
            }
            // Tapping an invitee's avatar opens that user's profile with the same fixed flags as
            // the handler row.
            verify_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").
                            withString("userId", data.get(position).getUserId())
                            .withString("KEY_FROM_ADD_TYPE", "3").
                            withString("KEY_FROM_ADD_NEW_TYPE", "1").
                            navigation();
                }
            });

            img_message_r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a wrap-content popup under the tapped icon; it closes when the user
                    // touches outside it.
                    new CustomPopupWindow.Builder(RefuseGroupApplyActivity.this)
                            .setView(R.layout.popwindow_invitation)
                            .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                            .setAnimationStyle(R.style.pop_anim)
                            .setViewOnclickListener(new CustomPopupWindow.ViewInterface() {
                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
                                    TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
                                    // Text containing ";" is split across two lines, e.g. "a;b"
                                    // shows "a" and "b". The -1 limit keeps a trailing empty part,
                                    // so "a;" still gives two elements with an empty second line,
                                    // and only the first two parts are ever shown.
                                    if (data.get(position).getAlertMsg().contains(";")) {
                                        String str = data.get(position).getAlertMsg();
                                        String[] split = str.split(";", -1);
                                        tv_one.setText(split[0]);
                                        tv_two.setText(split[1]);
                                        tv_two.setVisibility(View.VISIBLE);

                                    } else {
                                        // Without a separator the whole message goes on the first
                                        // line and the second line is hidden.
                                        tv_one.setText(data.get(position).getAlertMsg());
                                        tv_two.setVisibility(View.GONE);
                                    }

                                }
                            })
                            .setOutsideTouchable(true)
                            .create()
                            .showAsDropDown(v);
                }

            });

            // Returns the reused or newly inflated row view.
            return holder.getConvertView();

        }
    }

}

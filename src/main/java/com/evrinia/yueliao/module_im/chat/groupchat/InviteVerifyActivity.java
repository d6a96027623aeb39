/*
 * Shows one group-join invitation, identified by the packet string passed in the launching intent,
 * and lets the current user approve or reject it. onCreate reads the intent extras, and initView
 * wires the clicks and then calls getInviteInfo. getInviteInfo fetches the invitation, fills the
 * header, question and invitee grid, and picks the action button's state from the returned status.
 * It also writes that status into GroupMessageDao under "msgState", keyed by the packet. Approving
 * goes through agreeInvite, which re-fetches on success; rejecting opens RefuseInviteActivity and
 * re-fetches when it returns RESULT_OK.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonAdapter;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.holder.CommonViewHolder;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_base.base.view.define.DefineGridView;
import com.evrinia.yueliao.module_base.base.view.pop.CustomPopupWindow;
import com.evrinia.yueliao.module_base.funtion.group.InviteInfoBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable state is shared across callbacks: mInviteInfoBean is null until the first successful
 * fetch, and mInviteList is the row source for the grid.
 */
public class InviteVerifyActivity extends BaseActivity {

    private CircleImageView mInviteAvatarIv;
    private TextView mInveiteNameTv;
    private TextView mInveiteCountTv;
    private TextView mInviteRoomNameTv;
    private DefineGridView mVerifyGridView;
    private LinearLayout ll_dispose;
    private LinearLayout ll_question;
    private TextView tv_dispose_name;
    private TextView mInveitReasonTv;
    private TextView tv_show_question;
    private TextView tv_refuse;
    private TextView mSureTv;
    private VerifyAdapter mVerifyAdapter;
    /**
     * The same list instance is handed to VerifyAdapter in initView, so later updates must refill
     * it in place rather than assign a new list.
     */
    private List<InviteInfoBean.UserListBean> mInviteList = new ArrayList<>();
    private String mLoginUserId;
    private String friendId;
    private String packet;
    private InviteInfoBean mInviteInfoBean;
    /**
     * Holds the fetch subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_verify);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        // Both extras may come back null if the launcher omitted them; packet is then passed as is
        // to every request and DAO update.
        if (getIntent() != null) {
            friendId = getIntent().getStringExtra("VERIFY_MESSAGE_FRIEND_ID");
            packet = getIntent().getStringExtra("VERIFY_MESSAGE_PACKET");
        }
        // initAction only touches the title bar, so it does not depend on initView's fields.
        initAction();
        initView();
    }

    private void initAction() {
        // The stock action bar is hidden because the layout supplies its own title bar with a back
        // arrow and a centre title.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.tv_title_center);
        textView.setText(R.string.invite_detail);
    }

    /**
     * Must run after setContentView, because every findViewById here reads the layout set in
     * onCreate.
     */
    private void initView() {
        mInviteAvatarIv = findViewById(R.id.invite_iv);
        mInveiteNameTv = findViewById(R.id.invite_name);
        mInveiteCountTv = findViewById(R.id.invite_number);
        mInviteRoomNameTv = findViewById(R.id.invite_room_name);
        mInveitReasonTv = findViewById(R.id.invite_reasonr);
        tv_show_question = findViewById(R.id.tv_show_question);
        ll_question = findViewById(R.id.ll_question);
        mVerifyGridView = findViewById(R.id.verify_gd);
        // The adapter starts over the empty mInviteList, so the grid shows no rows until
        // getInviteInfo succeeds and refills the list.
        mVerifyAdapter = new VerifyAdapter(this, mInviteList);
        mVerifyGridView.setAdapter(mVerifyAdapter);
        ll_dispose = findViewById(R.id.ll_dispose);
        tv_dispose_name = findViewById(R.id.tv_dispose_name);
        tv_refuse = findViewById(R.id.tv_refuse);
        mInviteAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps before the first successful fetch are ignored, because the applicant id
                // only exists once mInviteInfoBean is set.
                if (mInviteInfoBean == null) {
                    return;
                }
                // Opens the applicant's profile through the ARouter path; the same path and the
                // same two type extras are used for the operator and for each invitee.
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId", mInviteInfoBean.getApplicantId()).withString("KEY_FROM_ADD_TYPE", "3").withString("KEY_FROM_ADD_NEW_TYPE", "1").navigation();

            }
        });
        mInviteRoomNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteInfoBean == null) {
                    return;
                }
                // The room's JID goes under the "userId" extra, together with flags marking the
                // screen as a group chat opened from a group message.
                startActivity(new Intent(InviteVerifyActivity.this, GroupInfoActivity.class)
                        .putExtra("userId", mInviteInfoBean.getRoomJid())
                        .putExtra("group_message", true)
                        .putExtra("isGroupChat", true));
            }
        });
        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is the one onActivityResult checks before re-fetching, so the
                // two must change together.
                startActivityForResult(new Intent(InviteVerifyActivity.this, RefuseInviteActivity.class)
                        .putExtra("VERIFY_MESSAGE_PACKET", packet), 1000);
            }
        });
        mSureTv = findViewById(R.id.sure_tv);
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field packet; agreeInvite's parameter shadows the field but carries
                // the same string.
                agreeInvite(packet);
            }
        });
        ll_dispose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mInviteInfoBean.getOperatorName())) {
                    // 查看操作用户
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId", String.valueOf(mInviteInfoBean.getOperator())).withString("KEY_FROM_ADD_TYPE", "3").withString("KEY_FROM_ADD_NEW_TYPE", "1").navigation();
                }
            }
        });
        // The fetch is started last, after every view field has been assigned, since the success
        // callback writes to all of them, including mSureTv.
        getInviteInfo(packet);
    }

    @SuppressLint("CheckResult")
    private void getInviteInfo(String packet) {
        // doOnSubscribe raises the progress dialog when the request is subscribed, and both the
        // success and the error consumer dismiss it.
        mDisposables.add(BaseHttpManager.getRoomInviteInfo(packet)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable Disposable) throws Exception {
                        showDefaultMessageProgressDialog();
                    }
                })
                .subscribe(new Consumer<ObjectResult<InviteInfoBean>>() {
                    @Override
                    public void accept(ObjectResult<InviteInfoBean> result) throws Exception {
                        dismissProgressDialog();
                        // Any non-success result code leaves the views as they were and only shows
                        // the server's message in a toast.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            mInviteInfoBean = result.getData();
                            AvatarHelper.getInstance().displayUrlAvatar(InviteVerifyActivity.this, mInviteInfoBean.getApplicantId(), mInviteAvatarIv, false);
                            mInveiteNameTv.setText(mInviteInfoBean.getNickname());
                            tv_show_question.setText(mInviteInfoBean.getQuestion());
                            // The reason is shown wrapped in literal double quotes; for example, a
                            // reason of hi displays as "hi".
                            mInveitReasonTv.setText("\"" + mInviteInfoBean.getReason() + "\"");
                            // The count is the size of the invitee list; for three users the
                            // placeholder string receives 3.
                            mInveiteCountTv.setText(getString(R.string.tip_invite_count_place_holder, mInviteInfoBean.getUserList().size()));
                            mInviteRoomNameTv.setText(mInviteInfoBean.getRoomName());
                            // Each case sets the dispose row, the refuse button and the main
                            // button together, and mirrors the status into the local message row.
                            // A status outside 0 to 5 matches no case, so the buttons keep their
                            // previous state and nothing is written to the DAO.
                            switch (mInviteInfoBean.getStatus()) {
                                // Only the pending state keeps the main button enabled and the
                                // refuse option visible.
                                case 0:
                                    //邀请等待中
                                    ll_dispose.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.VISIBLE);
                                    mSureTv.setText("同意");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 0);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_blue);
                                    mSureTv.setEnabled(true);
                                    break;
                                case 1:
                                    //已同意
                                    ll_dispose.setVisibility(View.VISIBLE);
                                    tv_dispose_name.setText(mInviteInfoBean.getOperatorName());
                                    tv_refuse.setVisibility(View.GONE);
                                    mSureTv.setText("该邀请已同意");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 1);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    mSureTv.setEnabled(false);
                                    break;
                                case 2:
                                    //已拒绝
                                    ll_dispose.setVisibility(View.VISIBLE);
                                    tv_dispose_name.setText(mInviteInfoBean.getOperatorName());
                                    tv_refuse.setVisibility(View.GONE);
                                    mSureTv.setText("该邀请已拒绝");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 2);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    mSureTv.setEnabled(false);
                                    break;
                                case 3:
                                    //已过期
                                    ll_dispose.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.GONE);
                                    mSureTv.setText("该邀请已过期");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 3);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    mSureTv.setEnabled(false);
                                    break;
                                // In the joined state the dispose row is shown only when an
                                // operator name exists; for an empty or null name it stays hidden.
                                case 4:
                                    //已加入
                                    ll_dispose.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(mInviteInfoBean.getOperatorName())) {
                                        ll_dispose.setVisibility(View.GONE);
                                    } else {
                                        ll_dispose.setVisibility(View.VISIBLE);
                                        tv_dispose_name.setText(mInviteInfoBean.getOperatorName());
                                    }
                                    mSureTv.setText("已加入");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 4);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    mSureTv.setEnabled(false);
                                    break;
                                case 5:
                                    //已失效
                                    ll_dispose.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.GONE);
                                    mSureTv.setText("已失效");
                                    GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 5);
                                    mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                    mSureTv.setEnabled(false);
                                    break;
                            }

                            // For addRoomStatus "3" or "4", the question and the reason text set
                            // above are overwritten with the room's question and answer, and the
                            // answer gets no quotes. Any other value besides "2" leaves
                            // ll_question's visibility as it already was.
                            if (mInviteInfoBean.getAddRoomStatus().equals("2")) {
                                //无需验证问题，隐藏
                                ll_question.setVisibility(View.GONE);
                            } else if (mInviteInfoBean.getAddRoomStatus().equals("3")||mInviteInfoBean.getAddRoomStatus().equals("4")) {
                                //显示进群问题及回答
                                ll_question.setVisibility(View.VISIBLE);
                                tv_show_question.setText(mInviteInfoBean.getRoomQuestion());
                                mInveitReasonTv.setText(mInviteInfoBean.getRoomAnswer());
                            }

                            // The shared list is cleared and refilled in place instead of being
                            // reassigned, so the adapter keeps reading the same instance.
                            mInviteList.clear();
                            mInviteList.addAll(mInviteInfoBean.getUserList());
                            // Tells the grid to rebuild its rows from the refilled list.
                            mVerifyAdapter.notifyDataSetInvalidated();
                        } else {
                            ToastUtil.showToast(InviteVerifyActivity.this, result.getResultMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a transport error the screen keeps whatever it showed before and only
                        // the network error toast appears.
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(InviteVerifyActivity.this);
                    }
                }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal that was cancelled or came back with another request code does not trigger a
        // reload; only RESULT_OK for request 1000 re-reads the status.
        if (resultCode == RESULT_OK && requestCode == 1000) getInviteInfo(packet);
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes every held fetch subscription, so its callbacks cannot touch this
        // screen's views after it is destroyed.
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * The returned subscription is not added to mDisposables, so this request's callbacks are not
     * disposed by onDestroy.
     */
    @SuppressLint("CheckResult")
    private void agreeInvite(final String packet) {
        BaseHttpManager.agreeRoomInvite(packet)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable Disposable) throws Exception {
                        showDefaultMessageProgressDialog();
                    }
                })
                .subscribe(new Consumer<ObjectResult<String>>() {
                    @Override
                    public void accept(ObjectResult<String> result) throws Exception {
                        dismissProgressDialog();
                        // On success the status is re-read from the server rather than set
                        // locally, so the dispose row and the operator name come from the fresh
                        // response.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            dismissProgressDialog();

                            getInviteInfo(InviteVerifyActivity.this.packet);
                            //将同意邀请改为已同意
                            GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 1);
                            ToastUtil.showToast(InviteVerifyActivity.this, "该邀请已同意");
                        } else {
                            // Three failure groups are handled. 1040321 is treated as expired and
                            // mirrors status 3; 1040322 is treated as invalid and mirrors status
                            // 5; 1040324, 1040325, 1040319 and 1040328 trigger a fresh fetch. Any
                            // other failure code only gets the toast below.
                            if (result.getResultCode() == 1040321) {
                                //已过期
                                ll_dispose.setVisibility(View.GONE);
                                tv_refuse.setVisibility(View.GONE);
                                // The button text here is set directly instead of through
                                // getInviteInfo, so it can differ from the wording used in the
                                // fetch's status 3 case.
                                mSureTv.setText("该邀请已过期");
                                mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                mSureTv.setEnabled(false);
                                GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 3);
                            } else if (result.getResultCode() == 1040322) {
                                //已失效
                                ll_dispose.setVisibility(View.GONE);
                                tv_refuse.setVisibility(View.GONE);
                                // This text differs from the fetch's status 5 label, because this
                                // branch sets the views itself.
                                mSureTv.setText("该邀请已失效");
                                mSureTv.setBackgroundResource(R.drawable.bg_border_btn_gray);
                                mSureTv.setEnabled(false);
                                GroupMessageDao.getInstance().updateColumnValue(packet, "msgState", 5);
                            }else if (result.getResultCode() == 1040324||result.getResultCode() == 1040325||result.getResultCode() == 1040319||result.getResultCode() == 1040328){
                                //重新获取邀请状态
                                getInviteInfo(packet);
                            }
                            // The server's message is shown for every failure code, including
                            // those handled above.
                            ToastUtil.showToast(InviteVerifyActivity.this, result.getResultMsg());

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * An inner, non-static class, so the popup builder can use the enclosing activity as its
     * context.
     */
    class VerifyAdapter extends CommonAdapter<InviteInfoBean.UserListBean> {

        VerifyAdapter(Context ctx, List<InviteInfoBean.UserListBean> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is built from convertView, so a recycled row view can be reused instead
            // of inflated again.
            CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, R.layout.item_verify, position);
            final CircleImageView verifyIv = (CircleImageView) holder.getView(R.id.verify_iv);
            TextView verifyTv = (TextView) holder.getView(R.id.verify_tv);
            // Each bind stores this user's avatar URLs in UserHeadImageDao before the avatar is
            // displayed, so the store is rewritten every time the row is redrawn.
            UserHeadImageDao.getInstance().saveUserAvatar(data.get(position).getUserId(), data.get(position).getHeadImgUrl(), data.get(position).gettHeadImgUrl());
            AvatarHelper.getInstance().displayUrlAvatar(mContext, data.get(position).getUserId(), verifyIv, false);
            verifyTv.setText(data.get(position).getNickname());
            final ImageView img_invitation = (ImageView) holder.getView(R.id.img_invitation);

            //提示信息为空时隐藏提示图标
            if (TextUtils.isEmpty(data.get(position).getAlertMsg())) {
                img_invitation.setVisibility(View.GONE);

            } else {
                img_invitation.setVisibility(View.VISIBLE);

            }

            // The listeners are reattached on every bind and capture the final position, so a
            // recycled view always opens the user currently bound to it.
            verifyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId", data.get(position).getUserId()).withString("KEY_FROM_ADD_TYPE", "3").withString("KEY_FROM_ADD_NEW_TYPE", "1").navigation();

                }
            });


            img_invitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored below the tapped hint icon, sized to its content, and
                    // allows outside touches.
                    new CustomPopupWindow.Builder(
                            InviteVerifyActivity.this)
                            .setView(R.layout.popwindow_invitation)
                            .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setAnimationStyle(R.style.pop_anim)
                            .setViewOnclickListener(new CustomPopupWindow.ViewInterface() {
                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    final TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
                                    final TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
                                    //提示信息以分号分为一段或两段
                                    if (data.get(position).getAlertMsg().contains(";")) {
                                        String[] strings = data.get(position).getAlertMsg().split(";", -1);
                                        tv_one.setText(strings[0]);
                                        tv_two.setText(strings[1]);
                                        tv_two.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_one.setText(data.get(position).getAlertMsg());
                                        // Without a semicolon the whole message goes into the
                                        // first line and the second line is hidden.
                                        tv_two.setVisibility(View.GONE);
                                    }

                                }
                            })
                            .setOutsideTouchable(true)
                            .create()
                            .showAsDropDown(view);
                }
            });


            // The holder's view is returned so the grid can recycle it on later calls.
            return holder.getConvertView();
        }
    }
}

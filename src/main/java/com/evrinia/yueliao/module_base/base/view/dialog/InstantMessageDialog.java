/*
 * A centered confirmation dialog that shows either a group's avatar and name or a friend's avatar
 * and display name, with send and cancel buttons that both report to one caller-supplied click
 * listener. A constructor stores either a Friend or a Group plus flags, and onCreate then inflates
 * the layout, sizes the window and fills the header from whichever entity matches isGroup. Send
 * clicks are throttled so at most one reaches the listener every five seconds, while cancel clicks
 * pass straight through. The listener tells the buttons apart by the View it receives.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 即时消息自定义dialog
 */

public class InstantMessageDialog extends Dialog {
    private View.OnClickListener itemsOnClick;

    private TextView mSend, mCancle;

    Context context;

    private TextView mTvName;

    private RoundedImageView mIvHead;
    private Friend mFriend;
    private Group mGroup;
    private boolean isGroup;
    private ImageView imgOpenGroupCircle,imgOpenGroupType;
    private boolean isVisibleOpenType;

    /**
     * Leaves mGroup null and isVisibleOpenType false, so passing isGroup as true here leaves the
     * avatar and name unset in onCreate.
     */
    public InstantMessageDialog(Context context, View.OnClickListener itemsOnClick,
                                Friend item, boolean isGroup) {
        super(context, R.style.BottomDialog);
        this.itemsOnClick = itemsOnClick;
        this.context = context;
        this.mFriend = item;
        this.isGroup = isGroup;
    }

    /**
     * isVisibleOpenType decides whether the public-group badges are touched at all; when it is
     * false they keep the visibility set in the layout.
     */
    public InstantMessageDialog(Context context, View.OnClickListener itemsOnClick,
                                Group item, boolean isGroup,boolean isVisibleOpenType) {
        super(context, R.style.BottomDialog);
        this.itemsOnClick = itemsOnClick;
        this.context = context;
        this.mGroup = item;
        this.isGroup = isGroup;
        this.isVisibleOpenType = isVisibleOpenType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_instantconfirm);

        Window dialogWindow = this.getWindow();
        // On a screen 1080 pixels wide the width becomes 864; the int cast drops any fraction.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置宽度为屏幕的0.8
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        lp.gravity = Gravity.CENTER; // 设置居中对齐
        dialogWindow.setAttributes(lp);

        imgOpenGroupCircle = (ImageView) findViewById(R.id.img_open_group_circle);
        imgOpenGroupType = (ImageView) findViewById(R.id.img_open_group_type);
        mIvHead = (RoundedImageView) findViewById(R.id.iv_instant_head);
        mTvName = (TextView) findViewById(R.id.tv_constacts_name);
        if (isGroup) {
            if (mGroup != null) {
                if(isVisibleOpenType) {//是否存在公开群标识
                    // A room type of 0 shows both badges, and any other value hides both.
                    if (mGroup.getRoomType() == 0) {//0:公开群
                        imgOpenGroupCircle.setVisibility(View.VISIBLE);
                        imgOpenGroupType.setVisibility(View.VISIBLE);
                    } else {
                        imgOpenGroupCircle.setVisibility(View.GONE);
                        imgOpenGroupType.setVisibility(View.GONE);
                    }
                }

                AvatarHelper.getInstance().displayGroupAvatar(mGroup.getjId(), mIvHead, false);
                mTvName.setText(mGroup.getRoomName());
            }
        } else if (mFriend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(mFriend.getUserId(), mIvHead, false);
            // The remark name wins when it is set; a null or empty remark falls back to the
            // nickname.
            mTvName.setText(TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName());
        }
        mSend = (TextView) findViewById(R.id.btn_send);
        mCancle = (TextView) findViewById(R.id.btn_cancle);

        // 防抖
        RxView.clicks(mSend)
                .throttleFirst(5, TimeUnit.SECONDS)
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (itemsOnClick != null) {
                            // Passing mSend lets the shared listener recognise the send button by
                            // view identity.
                            itemsOnClick.onClick(mSend);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // Because an error consumer is supplied, a stream error ends the subscription
                    // here instead of going to RxJava's global error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        // Cancel has no throttle, and the listener receives mCancle as its view.
        mCancle.setOnClickListener(itemsOnClick);
    }

}

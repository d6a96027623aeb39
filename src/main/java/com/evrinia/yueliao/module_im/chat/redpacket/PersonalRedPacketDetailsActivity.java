/*
 * Shows one red packet as a single-amount screen: the sender's name and avatar, the greeting and
 * the amount received, plus back and record buttons. Everything is filled once in onCreate from
 * the bean passed by startPersonalRedPacketDetailsActivity, and no network request is made.
 * Tapping the avatar opens the sender's profile through ARouter, with source values "6" and "16"
 * instead of the "3" and "1" used by the group details screen.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.githang.statusbar.StatusBarCompat;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 个人红包详情
 */
public class PersonalRedPacketDetailsActivity extends BaseActivity {

    RedpacketDetailBean redpacketDetailBean;
    /**
     * Two-decimal format, e.g. 3 becomes "3.00".
     */
    NumberFormat numberFormat = new DecimalFormat("0.00");

    public static final void startPersonalRedPacketDetailsActivity(Context context, RedpacketDetailBean bean) {
        Intent intent = new Intent(context, PersonalRedPacketDetailsActivity.class);
        intent.putExtra("RedpacketDetailBean_Key", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_redpacket_details);

        StatusBarCompat.setLightStatusBar(getWindow(), false);
        ImageView iv_back = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) iv_back.getLayoutParams();
        // Adds the status bar height to the back button's top margin so the status bar does not
        // cover it.
        lp.topMargin = lp.topMargin + ScreenUtil.getStatusHeight(mContext);
        iv_back.setLayoutParams(lp);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the trade record URL from the configured base, the current user's access
                // token and the current time in seconds.
                String url = CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + CoreManager.getSelfStatus(mContext).accessToken + "&time=" + System.currentTimeMillis() / 1000;
                WebViewActivity.start(mContext, url, false);
            }
        });

        // With no bean, the text and avatar views keep their layout defaults.
        redpacketDetailBean = getIntent() != null ? getIntent().getParcelableExtra("RedpacketDetailBean_Key") : null;
        if (redpacketDetailBean != null) {
            TextView tvName = findViewById(R.id.tv_name);
            tvName.setText(redpacketDetailBean.getNickname() + " 的红包");

            TextView tvContent = findViewById(R.id.tv_content);
            tvContent.setText(redpacketDetailBean.getGreetings());

            TextView tvMoney = findViewById(R.id.tv_money);
            // Shows the bean's received amount, not its total money.
            tvMoney.setText(numberFormat.format(redpacketDetailBean.getReceiveMoney()));

            RoundedImageView rIvAvatar = findViewById(R.id.iv_avatar);
            // Uses displayPersonalAvatar, while the group details screen uses
            // displayPersonalAvatar2.
            AvatarHelper.getInstance().displayPersonalAvatar(redpacketDetailBean.getUserId() + "", rIvAvatar, true);

            rIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", redpacketDetailBean.getUserId() + "")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .navigation();
                }
            });
        }
    }

}

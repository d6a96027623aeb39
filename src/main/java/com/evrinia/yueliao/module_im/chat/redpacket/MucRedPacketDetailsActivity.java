/*
 * Shows the details of a group red packet: a header with the sender's avatar, name, greeting,
 * amount, status and totals, followed by a list of who received how much. onCreate reads the
 * RedpacketDetailBean passed by startRedPacketDetailsActivity and derives status and the owner,
 * group and random flags from it. It then builds the header and the adapter and calls
 * getRedDetails to fetch the receive list. Fetched rows go into receiveListBeans, the same list
 * the adapter was built on, so refilling it and calling notifyDataSetChanged redraws the rows. The
 * subscription is kept in redDetailsDisposable and disposed in onDestroy.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * 群红包详情
 */
public class MucRedPacketDetailsActivity extends BaseActivity {

    /**
     * Maps the bean's status code to the header's status text. Codes 2 and -1 get a label, and 0,
     * 1 and 4 map to an empty string; a code not in the map makes get return null.
     */
    static Map<Integer, String> statusMap = new HashMap<>();

    static {
        statusMap.put(0, "");
        statusMap.put(2, "已抢光");
        statusMap.put(-1, "已过期");
        statusMap.put(1, "");
        statusMap.put(4, "");

    }

    BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder> adapter;
    RedpacketDetailBean redpacketDetailBean;
    /**
     * Starts at -1 and is overwritten from the bean in onCreate before setMoney reads it.
     */
    int status = -1;
    boolean isOwner;//是自己的红包
    boolean isGroup;//是群红包
    boolean isOpened;//是否打开过
    /**
     * True when the bean's type is 2; it adds the pin icon next to the name and picks setMoney's
     * branch.
     */
    boolean isRandom = false;
    TextView tvMoney;
    TextView tvYuan;
    /**
     * Owned by the adapter; getRedDetails clears and refills it in place instead of replacing it,
     * so the adapter keeps reading the same list.
     */
    List<RedpacketDetailBean.ReceiveListBean> receiveListBeans = new ArrayList<>();
    /**
     * Formats amounts with exactly two decimals, e.g. 5 becomes "5.00" and 1.234 becomes "1.23".
     */
    NumberFormat numberFormat = new DecimalFormat("0.00");
    Disposable redDetailsDisposable;

    /**
     * Puts the bean in as a Parcelable extra under the key that onCreate reads back.
     */
    public static final void startRedPacketDetailsActivity(Context context, RedpacketDetailBean bean) {
        Intent intent = new Intent(context, MucRedPacketDetailsActivity.class);
        intent.putExtra("RedpacketDetailBean_Key", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_details);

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

        findViewById(R.id.tv_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the trade record URL from the configured base, the current user's access
                // token and the current time in whole seconds.
                String url = CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + CoreManager.getSelfStatus(mContext).accessToken + "&time=" + System.currentTimeMillis() / 1000;
                WebViewActivity.start(mContext, url, false);
            }
        });

        // Without a bean none of the block below runs, and only the back and records buttons work.
        redpacketDetailBean = getIntent() != null ? getIntent().getParcelableExtra("RedpacketDetailBean_Key") : null;
        if (redpacketDetailBean != null) {
            status = redpacketDetailBean.getStatus();
            // The bean's user id is turned into a String before it is compared with the current
            // user's id.
            isOwner = String.valueOf(redpacketDetailBean.getUserId()).equals(CoreManager.requireSelf(ModuleBase.getContext()).getUserId()) ? true : false;
            // A packet counts as a group packet when its room id is non-empty.
            isGroup = TextUtils.isEmpty(redpacketDetailBean.getRoomId()) ? false : true;
            isOpened = status == 1 ? true : false;
            isRandom = redpacketDetailBean.getType() == 2 ? true : false;

            RecyclerView recyclerview = findViewById(R.id.recyclerview);
            recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder>(R.layout.item_red_packet_details_reciever, receiveListBeans) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                @Override
                protected void convert(BaseViewHolder helper, RedpacketDetailBean.ReceiveListBean bean) {
                    helper.addOnClickListener(R.id.iv_avatar);
                    AvatarHelper.getInstance().displayPersonalAvatar2(bean.getUserId() + "",
                            (ImageView) helper.getView(R.id.iv_avatar), true);
                    helper.setText(R.id.tv_name, bean.getNickname());
                    // The receive time is in seconds, so it is multiplied by 1000L to get the
                    // milliseconds Date expects, e.g. 1700000000 becomes 1700000000000.
                    helper.setText(R.id.tv_time, sdf.format(new Date(bean.getReceiveTime() * 1000L)));
                    helper.setText(R.id.tv_money, numberFormat.format(bean.getReceiveMoney()) + " 元");
                    // A nonzero isMost marks the top receiver, whose amount turns red and whose
                    // badge shows. Both the colour and the visibility are set in each branch
                    // because view holders are reused for other rows.
                    if (bean.getIsMost() == 0) {
                        helper.setTextColor(R.id.tv_money, getResources().getColor(R.color.text_color_main));
                        helper.getView(R.id.tv_best).setVisibility(View.INVISIBLE);
                    } else {
                        helper.getView(R.id.tv_best).setVisibility(View.VISIBLE);
                        helper.setTextColor(R.id.tv_money, getResources().getColor(R.color.color_ff2626));
                    }
                }
            };

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only the avatar was registered as a child click in convert; tapping it opens
                    // that receiver's profile.
                    if (view.getId() == R.id.iv_avatar) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", receiveListBeans.get(position).getUserId() + "")
                                .withString("KEY_FROM_ADD_TYPE", "3")
                                .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                                .navigation();
                    }
                }
            });

            // Inflated with no parent, then attached as the adapter's header further down.
            View header = LayoutInflater.from(mContext).inflate(R.layout.layout_header_redpacket, null);
            RoundedImageView rIvAvatar = header.findViewById(R.id.iv_avatar);
            AvatarHelper.getInstance().displayPersonalAvatar2(redpacketDetailBean.getUserId() + "", rIvAvatar, true);
            rIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", redpacketDetailBean.getUserId() + "")
                            .withString("KEY_FROM_ADD_TYPE", "3")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                            .navigation();
                }
            });
            TextView tvName = header.findViewById(R.id.tv_name);
            tvName.setText(redpacketDetailBean.getNickname() + " 的红包");
            // Random packets get the pin icon at the right of the name. Its bounds are set by hand
            // because setCompoundDrawables draws with the drawable's current bounds. Other packets
            // drop the name's left margin instead.
            if (isRandom) {
                Drawable right = getResources().getDrawable(R.mipmap.icon_pin);
                right.setBounds(new Rect(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight()));
                tvName.setCompoundDrawables(null, null, right, null);
            } else {
                ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
                lp1.leftMargin = 0;
                tvName.setLayoutParams(lp1);
            }

            TextView tvContent = header.findViewById(R.id.tv_content);
            tvContent.setText(redpacketDetailBean.getGreetings());

            tvMoney = header.findViewById(R.id.tv_money);
            tvYuan = header.findViewById(R.id.tv_yuan);

            // Must run after tvMoney and tvYuan are assigned, because setMoney changes both.
            setMoney();

            TextView tvStatus = header.findViewById(R.id.tv_status);
            tvStatus.setText(statusMap.get(redpacketDetailBean.getStatus()));

            TextView tvDesc = header.findViewById(R.id.tv_desc);
            // When every share has been taken, the text adds how long that took, using
            // caculateTime on the send and end times.
            if (redpacketDetailBean.getCount() == redpacketDetailBean.getReceiveCount()) {
                tvDesc.setText("已领取" + redpacketDetailBean.getReceiveCount() + "个，" + caculateTime(redpacketDetailBean.getSendTime(), redpacketDetailBean.getEndTime()) + "被抢光");
            } else {
                tvDesc.setText("已领取" + redpacketDetailBean.getReceiveCount() + "个");
            }

            TextView tvTotal = header.findViewById(R.id.tv_total);
            // Only the sender sees the total amount; other viewers see just the count.
            if (CoreManager.getUserID(mContext).equals(redpacketDetailBean.getUserId() + ""))
                tvTotal.setText("共" + redpacketDetailBean.getCount() + "个，总金额" + numberFormat.format(redpacketDetailBean.getMoney()) + "元");
            else
                tvTotal.setText("共" + redpacketDetailBean.getCount() + "个");

            adapter.addHeaderView(header);
            recyclerview.setAdapter(adapter);

            // Loads the receive list for this packet's id once the header and adapter are in
            // place.
            getRedDetails(redpacketDetailBean.getId());
        }
    }

    /**
     * 根据红包类型和状态设置显示金额
     */
    private void setMoney() {
        // Shows the received amount for a random packet with status 1, either in a group for its
        // sender or for any other viewer. For example, isRandom true, isOwner false and status 1
        // takes this branch.
        if ((isRandom && isGroup && isOwner && status == 1) || (isRandom && !isOwner && status == 1)) {//拼手气群红包
            tvMoney.setVisibility(View.VISIBLE);
            tvYuan.setVisibility(View.VISIBLE);
            tvMoney.setText(numberFormat.format(redpacketDetailBean.getReceiveMoney()) + "");
        } else if ((!isRandom && isGroup && isOwner && status == 1) || (!isRandom && isGroup && isOwner && status == 0) || (isRandom && isOwner && status == 0)) {
            tvYuan.setVisibility(View.GONE);
            tvMoney.setVisibility(View.GONE);
        } else if (isRandom && isOwner && (status != 2 && status != -1)) {
            tvMoney.setVisibility(View.VISIBLE);
            tvYuan.setVisibility(View.VISIBLE);
        } else {
            // All other cases, such as statuses 2 and -1 for the sender, hide the views but keep
            // their space.
            tvYuan.setVisibility(View.INVISIBLE);
            tvMoney.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the difference in seconds and reports it in the largest whole unit, truncating the
     * rest. For example, 45 gives "45秒", 150 gives 2 minutes and "2分钟", and 7300 gives 121 minutes
     * and then "2小时".
     */
    private String caculateTime(long sendTime, long endTime) {
        long distance = endTime - sendTime;
        long minute = distance / 60;
        if (minute == 0) {
            return distance + "秒";
        } else {
            long hour = minute / 60;
            if (hour == 0) {
                return minute + "分钟";
            } else {
                return hour + "小时";
            }
        }

    }

    @SuppressLint("CheckResult")
    public void getRedDetails(String id) {
        // A success code with non-null data replaces all rows. Other result codes and null data
        // leave the list as it was, and an error shows a network toast.
        redDetailsDisposable = PayManager.getInstance().getRedPacketInfo(id).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (result.getData() != null) {
                    receiveListBeans.clear();
                    receiveListBeans.addAll(result.getData().getReceiveList());
                    adapter.notifyDataSetChanged();
                }
            }
        }, e -> {
            ToastUtil.showToast(mContext, getString(R.string.net_exception));
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the subscription so its callback no longer updates the adapter after the
        // activity is gone.
        if (redDetailsDisposable != null) {
            redDetailsDisposable.dispose();
        }
        super.onDestroy();
    }
}

/*
 * Shows the details of a group red packet handed over through start(): onCreate builds a list
 * header from the packet's own fields, then asks the server for the receiver list. The flags
 * derived in onCreate (status, isMine, hasRoom, isSpecial) feed updateMoneyVisibility, which
 * decides whether the header amount shows. receiveList is shared between the adapter and the
 * loadDetail callback, which refills that same instance in place so the adapter keeps a valid
 * reference. If no packet arrives in the intent, only the back and records buttons are wired up.
 */
package com.sk.weichat.ui.me.redpacket;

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
import com.facebook.drawee.view.SimpleDraweeView;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.FrescoUtil;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MucRedPacketDetailsActivity extends BaseActivity {
    /**
     * Maps packet status codes to the label in the header's status view. Only 2 and -1 have
     * non-empty text, while 0, 1 and 4 map to empty strings so the view stays blank. The map is
     * static, so it is filled once at class load and shared by every instance.
     */
    static Map<Integer, String> statusTexts = new HashMap<>();

    static {
        statusTexts.put(0, "");
        statusTexts.put(2, "已抢光");
        statusTexts.put(-1, "已过期");

        statusTexts.put(1, "");
        statusTexts.put(4, "");
    }

    /**
     * The extra key must match the one onCreate reads with getParcelableExtra, so the bean travels
     * as a Parcelable.
     */
    public static final void start(Context context, RedpacketDetailBean redpacket) {
        Intent intent = new Intent(context, MucRedPacketDetailsActivity.class);
        intent.putExtra("RedpacketDetailBean_Key", redpacket);
        context.startActivity(intent);
    }

    /**
     * Holds -1 until onCreate copies the bean's status, and stays -1 when no bean was passed.
     */
    int status = -1;

    RedpacketDetailBean redpacketDetail;
    /**
     * isMine compares the sender's id, turned into a string, with the logged-in user's id.
     * isSpecial is packet type 2. Both drive the header layout and updateMoneyVisibility.
     */
    boolean isMine;
    boolean hasRoom;
    boolean isOpen;
    boolean isSpecial;

    BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder> adapter;
    /**
     * The same list object is passed to the adapter and later cleared and refilled by loadDetail,
     * so notifyDataSetChanged is enough to show new rows.
     */
    List<RedpacketDetailBean.ReceiveListBean> receiveList = new ArrayList<>();
    /**
     * Always prints two decimals, for example 5 becomes "5.00" and 0.3 becomes "0.30".
     */
    NumberFormat moneyFormat = new DecimalFormat("0.00");

    TextView moneyView;
    TextView yuanView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_details);

        com.githang.statusbar.d.c(getWindow(), false);
        ImageView ivBack = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivBack.getLayoutParams();
        // Adds the status bar height to the margin already set in the layout. Because it uses +=,
        // it assumes this runs once per inflated view.
        layoutParams.topMargin += ScreenUtil.getStatusBarHeight(mContext);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh timestamp in seconds on each click, for example 1700000000123 ms
                // becomes 1700000000, next to the access token.
                String url = coreManager.getConfig().redPacketRecordUrl + "?access_token="
                        + coreManager.getSelfStatus().accessToken + "&time=" + System.currentTimeMillis() / 1000L;
                WebViewActivity.start(mContext, url, false);
            }
        });


        // A missing intent or a missing extra leaves redpacketDetail null, and the whole block
        // below is then skipped.
        redpacketDetail = (getIntent() != null) ? (RedpacketDetailBean) getIntent().getParcelableExtra("RedpacketDetailBean_Key") : null;
        if (redpacketDetail != null) {
            status = redpacketDetail.getStatus();
            isMine = String.valueOf(redpacketDetail.getUserId()).equals(
                    coreManager.getSelf().getUserId());
            hasRoom = !TextUtils.isEmpty(redpacketDetail.getRoomId());
            isOpen = status == 1;
            isSpecial = redpacketDetail.getType() == 2;

            RecyclerView recyclerView = this.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder>(R.layout.item_red_packet_details_reciever, receiveList) {
                // One formatter per adapter, reused on every bind.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                @Override
                protected void a(BaseViewHolder helper, RedpacketDetailBean.ReceiveListBean item) {
                    helper.a(new int[]{R.id.iv_avatar});
                    SimpleDraweeView avatar = (SimpleDraweeView) helper.b(R.id.iv_avatar);
                    FrescoUtil.loadImage(avatar, AvatarHelper.getAvatarUrl("" + item.getUserId(), false));

                    helper.a(R.id.tv_name, item.getNickname());
                    // The receive time is in seconds and is scaled to milliseconds for Date. The
                    // 1000L keeps the product in long arithmetic.
                    helper.a(R.id.tv_time, dateFormat.format(new Date(item.getReceiveTime() * 1000L)));
                    helper.a(R.id.tv_money, moneyFormat.format(item.getReceiveMoney()) + " 元");

                    // An isMost of 0 is a normal row, and any other value marks the best share.
                    // Both branches set the colour and the tag's visibility, so a recycled row
                    // never keeps the previous item's styling.
                    if (item.getIsMost() == 0) {
                        helper.e(R.id.tv_money, getResources().getColor(R.color.text_color_main));
                        helper.b(R.id.tv_best).setVisibility(View.INVISIBLE);
                    } else {
                        helper.b(R.id.tv_best).setVisibility(View.VISIBLE);
                        helper.e(R.id.tv_money, getResources().getColor(R.color.color_ff2626));
                    }
                }
            };
            adapter.a(new BaseQuickAdapter.a_2() {
                @Override
                public void a(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.iv_avatar) {
                        // Opens the profile of the receiver found at the clicked position in
                        // receiveList.
                        PersonalCenterActivity.start(mContext, "" + receiveList.get(position).getUserId());
                    }
                }
            });
            // The header is inflated without a parent and later attached to the adapter rather
            // than to the RecyclerView.
            View header = LayoutInflater.from(mContext).inflate(R.layout.layout_header_redpacket, null);
            SimpleDraweeView avatar = header.findViewById(R.id.iv_avatar);
            FrescoUtil.loadImage(avatar, AvatarHelper.getAvatarUrl("" + redpacketDetail.getUserId(), true));
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalCenterActivity.start(mContext, "" + redpacketDetail.getUserId());
                }
            });
            TextView nickname = header.findViewById(R.id.tv_name);
            nickname.setText((redpacketDetail.getNickname() + " 的红包"));
            if (isSpecial) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_pin);
                // setCompoundDrawables does not size drawables itself, so the bounds are set to
                // the icon's intrinsic size first. Without this the pin icon would not show.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                nickname.setCompoundDrawables(null, null, drawable, null);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nickname.getLayoutParams();
                // Non-special packets get no pin icon, and their name's left margin is cleared to
                // 0.
                params.leftMargin = 0;
                nickname.setLayoutParams(params);
            }

            TextView tvTips = header.findViewById(R.id.tv_content);
            tvTips.setText(redpacketDetail.getGreetings());

            moneyView = header.findViewById(R.id.tv_money);
            yuanView = header.findViewById(R.id.tv_yuan);
            // Must run after moneyView and yuanView are assigned, since updateMoneyVisibility uses
            // both.
            updateMoneyVisibility();

            TextView tvStatus = header.findViewById(R.id.tv_status);
            // A status missing from statusTexts, such as 3, makes the lookup return null.
            String statusDesc = statusTexts.get(redpacketDetail.getStatus());
            tvStatus.setText(statusDesc);

            TextView desc = header.findViewById(R.id.tv_desc);
            // When every share is taken, the text adds how long the packet lasted from sendTime to
            // endTime, using formatDuration. Otherwise it shows only the number received.
            if (redpacketDetail.getCount() == redpacketDetail.getReceiveCount()) {
                desc.setText("已领取" + redpacketDetail.getReceiveCount() + "个，" + formatDuration(redpacketDetail.getSendTime(), redpacketDetail.getEndTime())
                        + "被抢光");
            } else {
                desc.setText("已领取" + redpacketDetail.getReceiveCount() + "个");
            }
            TextView total = header.findViewById(R.id.tv_total);
            // 设置总金额
            if(coreManager.getSelf().getUserId().equals(String.valueOf(redpacketDetail.getUserId()))){
                total.setText("共" + redpacketDetail.getCount() + "个，总金额" + moneyFormat.format(redpacketDetail.getMoney()) + "元");
            }else{
                total.setText("共" + redpacketDetail.getCount() + "个");
            }

            // The header goes in before the adapter is attached. The list below it stays empty
            // until loadDetail's response arrives.
            adapter.b(header);
            recyclerView.setAdapter(adapter);

            loadDetail(redpacketDetail.getId());
        }
    }

    /**
     * The branches are tested in order and the first match wins. For example, a special packet not
     * sent by me with status 1 shows receiveMoney, while my non-special room packet with status 0
     * hides both views with GONE. The fourth branch catches my special packet without a room and
     * with status 1 or 4. It makes the views visible without setting text, so moneyView keeps its
     * layout text. The fallback uses INVISIBLE, which keeps the space in the layout.
     */
    private void updateMoneyVisibility() {
        if (isSpecial && hasRoom && isMine && status == 1) {
            // Show user how much money he got.
            moneyView.setVisibility(View.VISIBLE);
            yuanView.setVisibility(View.VISIBLE);
            moneyView.setText("" + moneyFormat.format(redpacketDetail.getReceiveMoney()));

        } else if (isSpecial && !isMine && status == 1) {
            // Show user how much money he got.
            moneyView.setVisibility(View.VISIBLE);
            yuanView.setVisibility(View.VISIBLE);
            moneyView.setText("" + moneyFormat.format(redpacketDetail.getReceiveMoney()));

        } else if ((!isSpecial && hasRoom && isMine && status == 1) ||
                (!isSpecial && hasRoom && isMine && status == 0) ||
                (isSpecial && isMine && status == 0)) {
            // Hide money.
            yuanView.setVisibility(View.GONE);
            moneyView.setVisibility(View.GONE);

        } else if (isSpecial && isMine && status != 2 && status != -1) {
            moneyView.setVisibility(View.VISIBLE);
            yuanView.setVisibility(View.VISIBLE);
        } else {
            yuanView.setVisibility(View.INVISIBLE);
            moneyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Subtracts time1 from time2, then reports only the largest non-zero unit, truncated. For
     * example, 59 gives "59秒", 150 gives m=2 and "2分钟", and 7199 gives m=119, m1=1 and "1小时".
     */
    private String formatDuration(long time1, long time2) {
        long duration = time2 - time1;
        long m = duration / 60;
        if (m == 0) {
            return duration + "秒";
        } else {
            long m1 = m / 60;
            if (m1 == 0) {
                return m + "分钟";
            } else {
                return m1 + "小时";
            }
        }
    }

    /**
     * 获取红包详情
     *
     * @param packetId 红包ID
     */
    public void loadDetail(String packetId) {
        String accessToken = CoreManager.requireSelfStatus(mContext).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("id", packetId);
        HttpUtils.get().url(CoreManager.requireConfig(mContext).redPacketDetailUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {

                    @Override
                    public void onResponse(ObjectResult<RedpacketDetailBean> result) {
                        // Only result code 1 with non-null data counts as success. Any other
                        // response leaves the current list as it was, with no message.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // Clearing before addAll replaces the rows instead of appending, so
                            // repeated loads do not duplicate receivers.
                            receiveList.clear();
                            receiveList.addAll(result.getData().getReceiveList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure only a toast appears, and the list keeps its
                        // previous contents.
                        ToastUtil.showToast(mContext, getString(R.string.net_exception));
                    }
                });
    }
}

/*
 * Lists locally stored red-packet notices as wallet notifications. onCreate builds an adapter over
 * the shared data list, then loadData reads every RedPacketNoticeDao row, marks it read, and turns
 * its objectId JSON into a WalletNoticeBean. The list is then sorted newest first and the
 * empty-state views are toggled. A title-bar button opens the trade record page in a web view.
 */
package com.evrinia.yueliao.module_base.funtion.pay.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.RedPacketNoticeBean;
import com.evrinia.yueliao.module_base.base.db.dao.RedPacketNoticeDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedPacketNoticeInfoBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Route(path = "/pay/WalletNotificationsActivity")
public class WalletNotificationsActivity extends BaseActivity {
    /**
     * The adapter is built over this same list object, so the addAll in loadData followed by
     * notifyDataSetChanged is what fills the screen.
     */
    BaseQuickAdapter<WalletNoticeBean, BaseViewHolder> adapter;
    List<WalletNoticeBean> data = new ArrayList<>();
    /**
     * Two fixed decimals without grouping, e.g. 5.5 shows as "5.50".
     */
    NumberFormat numberFormat = new DecimalFormat("0.00");
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInsranceState) {
        super.onCreate(savedInsranceState);
        setContentView(R.layout.activity_wallet_notifications);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_title_right);
        tv.setText("交易记录");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 交易记录
                String url = CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + CoreManager.getSelfStatus(mContext).accessToken
                        + "&time=" + System.currentTimeMillis()/1000;
                // Builds the same token plus seconds URL as the wallet screen.
                WebViewActivity.start(mContext, url, false);
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.title_wallet_notification));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<WalletNoticeBean, BaseViewHolder>(R.layout.item_wallet_notice, data) {
            // sdf1 formats the notice's send time; sdf2 formats the refund time with seconds.
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");

            @Override
            protected void convert(BaseViewHolder helper, WalletNoticeBean item) {
                helper.setText(R.id.tv_title, item.title);
                // time is used directly as milliseconds, while refundTime is scaled from seconds,
                // e.g. 1500 becomes 1500000 ms.
                helper.setText(R.id.tv_time, sdf1.format(new Date(item.time)));
                helper.setText(R.id.tv_refund_time, sdf2.format(new Date(item.refundTime * 1000)));
                helper.setText(R.id.tv_money, numberFormat.format(item.money));
                helper.setText(R.id.tv_type, item.refundType);
                // Cuts source to 12 chars plus "..." and writes the result back into the item.
                // Rebinding gives the same text, because the 15-char result is cut at 12 again.
                if (!TextUtils.isEmpty(item.source) && item.source.length() > 12) {
                    item.source = item.source.substring(0, 12) + "...";
                }
                helper.setText(R.id.tv_source, item.source);
                helper.setText(R.id.tv_reason, item.reason);

            }
        };
        recyclerView.setAdapter(adapter);
        // Loading is synchronous, so data is complete before the sort and refresh below.
        loadData();

        // Uses WalletNoticeBean.compareTo, which orders by descending time.
        Collections.sort(data);
        adapter.notifyDataSetChanged();
        // The empty views also appear when rows exist but none parsed into a notice.
        if (data.size() == 0) {

            findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.iv_empty).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Sets isRead to 1 and persists it through the DAO.
     */
    private void readUpdate(RedPacketNoticeBean bean) {
        bean.setIsRead(1);
        RedPacketNoticeDao.getInstance().update(bean);
    }

    private void loadData() {
        List<WalletNoticeBean> list = redPacketNoticeBean2WalletNoticeBean(RedPacketNoticeDao.getInstance().queryAll());
        data.addAll(list);
    }

    private List<WalletNoticeBean> redPacketNoticeBean2WalletNoticeBean(List<RedPacketNoticeBean> redPacketNoticeBeans) {
        List<WalletNoticeBean> walletNoticeBeans = new ArrayList<WalletNoticeBean>();
        for (int i = 0; i < redPacketNoticeBeans.size(); i++) {
            // Every row is marked read before parsing, including rows whose JSON later fails and
            // is skipped.
            readUpdate(redPacketNoticeBeans.get(i));
            RedPacketNoticeInfoBean infoBean = null;
            // Any parse error is swallowed; infoBean stays null and the row is dropped from the
            // list.
            try {
                infoBean = gson.fromJson(redPacketNoticeBeans.get(i).getObjectId(), RedPacketNoticeInfoBean.class);
            } catch (Exception e) {

            }
            if (infoBean != null) {
                WalletNoticeBean noticeBean = new WalletNoticeBean();
                noticeBean.money = infoBean.getMoney();
                noticeBean.reason = infoBean.getReason();
                noticeBean.redId = infoBean.getRedId();
                noticeBean.refundTime = infoBean.getRefundTime();
                noticeBean.source = infoBean.getSource();
                noticeBean.refundType = infoBean.getRefundType();
                noticeBean.title = infoBean.getTitle();
                // The display time comes from the stored row's send time, not from the JSON
                // payload.
                noticeBean.time = redPacketNoticeBeans.get(i).getTimeSend();
                walletNoticeBeans.add(noticeBean);
            }
        }
        return walletNoticeBeans;
    }

    public final static class WalletNoticeBean implements Comparable<WalletNoticeBean> {

        public long time;
        public long refundTime;
        public float money;
        public String reason;
        public String redId;
        public String source;
        public String refundType;
        public String title;

        // newest first
        @Override
        public int compareTo(WalletNoticeBean o) {
            // Arguments are reversed: with a.time=200 and b.time=100, a.compareTo(b) returns -1,
            // so a sorts first.
            return Long.compare(o.time, time);
        }
    }
}

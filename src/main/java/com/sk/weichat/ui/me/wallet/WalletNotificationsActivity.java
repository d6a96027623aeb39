/*
 * Shows the user's red-packet refund notices as a list. On creation it reads every stored notice
 * record from RedPacketNoticeDao, marks each one read and saves that back, and parses each
 * record's objectId JSON into a NoticeItem. It then sorts the items by descending send time and
 * shows them in a RecyclerView, with an empty-state image and text when nothing parsed. The title
 * bar's right button opens the transaction-record web page in a WebView.
 */
package com.sk.weichat.ui.me.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.RedPacketNoticeBean;
import com.sk.weichat.bean.redpacket.RedPacketNoticeInfoBean;
import com.sk.weichat.db.dao.RedPacketNoticeDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WalletNotificationsActivity extends BaseActivity {
    /**
     * Built in onCreate over the same `notices` list instance, so sorting that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    BaseQuickAdapter<NoticeItem, BaseViewHolder> adapter;
    /**
     * Backing list for the adapter, filled once by loadNotices before it is sorted.
     */
    List<NoticeItem> notices = new ArrayList<>();
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_notifications);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvRight = findViewById(R.id.tv_title_right);
        tvRight.setText("交易记录");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time parameter is in whole seconds: 12345678 ms divided by 1000 gives 12345.
                String url = coreManager.getConfig().URL_TRANSACTION_RECORD + "?access_token=" + coreManager
                        .getSelfStatus().accessToken + "&time=" + System.currentTimeMillis() / 1000;

                WebViewActivity.start(context, url, false);
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.title_wallet_notification));

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new BaseQuickAdapter<NoticeItem, BaseViewHolder>(R.layout
                .item_wallet_notice, notices) {
            // Both formatters are created once per adapter and reused for every row instead of
            // being built in each convert call.
            SimpleDateFormat sendTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            SimpleDateFormat refundTimeFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm" +
                    ":ss");

            @Override
            protected void convert(BaseViewHolder helper, NoticeItem item) {
                //红包标题
                helper.setText(R.id.tv_title, item.title);

                // sendTime and refundTime hold seconds, so each is multiplied by 1000L to get the
                // milliseconds Date expects; the L suffix keeps the multiplication in long
                // arithmetic.
                helper.setText(R.id.tv_time, sendTimeFormat.format(new Date(item.sendTime *
                        1000L)));

                //退款时间
                helper.setText(R.id.tv_refund_time, refundTimeFormat.format(new Date(item.refundTime *
                        1000L)));
                //退款金额
                helper.setText(R.id.tv_money, item.money + "");
                helper.setText(R.id.tv_type, item.refundType);
                //退款来源
                if (!TextUtils.isEmpty(item.source) && item.source.length() > 12) {
                    // Sources longer than 12 characters keep their first 12 and gain "...", so a
                    // 20-character source shows as 15 characters. The shortened text is written
                    // back into the item, and rebinding it gives the same result.
                    item.source = item.source.substring(0, 12) + "...";
                }
                helper.setText(R.id.tv_source, item.source);
                //退款原因
                helper.setText(R.id.tv_reason, item.reason);

            }
        };
        recyclerView.setAdapter(adapter);

        // Order matters: items must be loaded before sorting, and sorted before the adapter is
        // notified.
        loadNotices();

        Collections.sort(notices);
        adapter.notifyDataSetChanged();
        // Empty state shows when no record produced an item, including when records exist but none
        // parsed.
        if (notices.size() == 0) {
            findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_empty).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the read flag on the bean and writes it back through the DAO.
     */
    private void markRead(RedPacketNoticeBean noticeBean) {
        noticeBean.setIsRead(1);
        RedPacketNoticeDao.getInstance().update(noticeBean);
    }

    /**
     * Appends to `notices` without clearing it, so a second call would add duplicates.
     */
    private void loadNotices() {

        List<RedPacketNoticeBean> noticeList = RedPacketNoticeDao.getInstance().getNotices();

        List<NoticeItem> items = toNoticeItems(noticeList);

        notices.addAll(items);
    }


    private List<NoticeItem> toNoticeItems(List<RedPacketNoticeBean> redPacketNoticeList) {
        List<NoticeItem> items = new ArrayList<>();
        for (int i = 0; i < redPacketNoticeList.size(); i++) {
            // Each record is marked read before parsing, so records whose JSON fails are also
            // marked read even though they are not shown.
            markRead(redPacketNoticeList.get(i));
            RedPacketNoticeInfoBean info = null;
            // A null or unparsable objectId leaves info null, and that record is skipped without
            // any error shown.
            try {
                info = gson.fromJson(redPacketNoticeList.get(i).getObjectId(),
                        RedPacketNoticeInfoBean.class);
            } catch (Exception e) {
            }

            if (info != null) {
                NoticeItem item = new NoticeItem();
                item.money = info.getMoney();
                item.reason = info.getReason();
                item.redId = info.getRedId();
                item.refundTime = info.getRefundTime();
                item.source = info.getSource();
                item.refundType = info.getRefundType();
                item.title = info.getTitle();
                // Send time comes from the stored record itself, not from the parsed JSON.
                item.sendTime = redPacketNoticeList.get(i).getTimeSend();
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Raw Comparable that orders notices by sendTime, newest first.
     */
    public static final class NoticeItem implements Comparable {
        public long sendTime;
        public String title;
        public String redId;
        public float money;
        public long refundTime;
        public String refundType;
        public String source;
        public String reason;

        @Override
        public int compareTo(Object o) {
            return compareSendTime((NoticeItem) o);
        }

        public int compareSendTime(NoticeItem item) {
            // Returns the other item's time minus this one's. For this=100 and item=200 it returns
            // 100, a positive value, so the item sent at 200 sorts before the one sent at 100.
            return (int) (item.sendTime - this.sendTime);
        }
    }
}

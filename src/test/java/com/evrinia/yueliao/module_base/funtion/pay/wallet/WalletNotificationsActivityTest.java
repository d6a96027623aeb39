/*
 * Feeds two red-packet refund notices into the chat message manager, then opens the wallet notices
 * screen. receiveRefund builds each notice as JSON: the refund details are serialised into
 * objectId and wrapped in a type-86 message addressed to the signed-in user. The test checks that
 * both notices are stored unread, shown newest first with two-decimal amounts, and marked read
 * once listed. It also checks that the title's right action opens the trade-record page.
 */
package com.evrinia.yueliao.module_base.funtion.pay.wallet;

import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.RedPacketNoticeDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppChatMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B11: the wallet notices that red-packet refunds (chat type 86) leave. */
@RunWith(RobolectricTestRunner.class)
public class WalletNotificationsActivityTest {

    /** A refund notice as the server sends it to the sender of a red packet nobody finished. */
    private static void receiveRefund(String redId, double money, long timeSend) {
        // objectId carries the refund details as a JSON string inside the message; the list rows
        // show its title, refundType and source.
        String objectId = new JSONObject().fluentPut("redId", redId).fluentPut("money", money)
                .fluentPut("greetings", "恭喜发财").fluentPut("title", "红包退款通知")
                .fluentPut("reason", "红包超过24小时未被领完").fluentPut("refundTime", 1700000000L)
                .fluentPut("source", "红包：恭喜发财，大吉大利...").fluentPut("refundType", "退回余额").toJSONString();
        // packetId is derived from redId, so the two calls give the distinct ids refundr1 and
        // refundr2. The content embeds the amount as Java prints a double, so 12 appears as 12.0.
        String body = new JSONObject().fluentPut("type", 86).fluentPut("content", "红包退款" + money + "元已退回余额")
                .fluentPut("fromUserId", "10000").fluentPut("toUserId", CoreManager.getSelf(null).getUserId())
                .fluentPut("timeSend", timeSend).fluentPut("packetId", "refund" + redId).fluentPut("objectId", objectId)
                .toJSONString();
        // The JSON is parsed straight into a ChatMessage and handed to receiveRedBack, the same
        // path a notice arriving from the server would take.
        XmppChatMessageManager.getInstance().receiveRedBack(JSONObject.parseObject(body, ChatMessage.class));
    }

    /**
     * Reads one view of a row by its child position. This works only once the list has been
     * measured and laid out, since the rows do not exist as children before that.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void refundNoticesAreListedNewestFirstAndMarkedRead() {
        TestApp.signIn("红包用户");
        receiveRefund("r1", 3.5, 1700000000000L);
        receiveRefund("r2", 12, 1700000600000L);
        // Both notices are saved unread before the screen opens.
        assertEquals(2, RedPacketNoticeDao.getInstance().queryUnRead().size());

        WalletNotificationsActivity notices = open(WalletNotificationsActivity.class);
        assertEquals(View.GONE, notices.findViewById(R.id.tv_empty).getVisibility());
        RecyclerView list = notices.findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand at 480 by 1600 pixels so that its rows exist
        // as children to read; 1600 is tall enough for both.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getChildCount());
        // r2 was sent 600000 ms after r1, so it is row 0. Amounts show two decimals: 12 as 12.00
        // and 3.5 as 3.50.
        assertEquals("12.00", rowText(list, 0, R.id.tv_money));
        assertEquals("3.50", rowText(list, 1, R.id.tv_money));
        assertEquals("红包退款通知", rowText(list, 0, R.id.tv_title));
        assertEquals("退回余额", rowText(list, 0, R.id.tv_type));
        assertEquals("红包：恭喜发财，大吉大利...", rowText(list, 0, R.id.tv_source));
        // Showing the notices has marked both as read.
        assertEquals(0, RedPacketNoticeDao.getInstance().queryUnRead().size());

        click(notices, R.id.tv_title_right);
        // The URL is read through WebViewActivity.EXTRA_URL, and only its prefix up to
        // access_token= is checked.
        String url = started(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(url, url.startsWith(CoreManager.getConfig().TRADE_RECORDE + "?access_token="));
    }
}

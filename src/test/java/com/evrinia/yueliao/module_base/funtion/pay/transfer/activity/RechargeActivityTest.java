/*
 * Tests the top-up screen. Each test signs in, registers a WalletEvents subscriber on the default
 * EventBus and opens the screen; tearDown unregisters the subscriber so it does not outlive its
 * test. The first test pays 100 twice: first answered as unpaid, then with the answer set to 9000
 * beforehand. It checks that only the paid order closes the page and posts the recharge-success
 * event. The second test checks the amount limits.
 */
package com.evrinia.yueliao.module_base.funtion.pay.transfer.activity;

import static com.evrinia.yueliao.module_base.funtion.Screens.settle;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** B4: topping up the wallet through Alipay, which answers unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /** The wallet's events, as MyWalletActivity receives them. */
    public static class WalletEvents {
        /**
         * Every String posted on the default bus is added here in order, so a test can assert both
         * what was posted and how often.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            seen.add(event);
        }
    }

    private final WalletEvents events = new WalletEvents();
    private RechargeActivity recharge;

    @Before
    public void setUp() {
        TestApp.signIn("充值用户");
        EventBus.getDefault().register(events);
        recharge = open(RechargeActivity.class);
    }

    @After
    public void tearDown() {
        // The default bus is shared, so without unregistering, this test's subscriber would keep
        // receiving the events of later tests.
        EventBus.getDefault().unregister(events);
    }

    private void enter(String money) {
        ((EditText) recharge.findViewById(R.id.edt_money)).setText(money);
        // Runs pending main-looper work, so whatever the text change sets off, such as enabling
        // the button or a limit toast, is done before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unpaidOrderLeavesThePageOpenAndAPaidOneClosesIt() {
        enter("100");
        assertTrue(recharge.findViewById(R.id.btn_recharge).isEnabled());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.iv_clear).getVisibility());
        click(recharge, R.id.btn_recharge);
        // The order is placed and Alipay answers "cancelled": nothing is booked.
        settle(1500);
        assertFalse(recharge.isFinishing());
        assertFalse(events.seen.contains(RechargeActivity.event_recharge_success));

        PayTask.answerNextPaymentForTest("9000");
        click(recharge, R.id.btn_recharge);
        awaitToast(recharge.getString(R.string.pay_success));
        assertTrue(recharge.isFinishing());
        // Exactly one event: the unpaid first order posted nothing, and the paid one posted once.
        assertEquals(List.of(RechargeActivity.event_recharge_success), events.seen);
    }

    @Test
    public void zeroAndTooMuchAreRefused() {
        enter("0");
        click(recharge, R.id.btn_recharge);
        assertEquals(recharge.getString(R.string.recharge_limit_toast), ShadowToast.getTextOfLatestToast());
        // Clears the toast left by 0, so the next check can only pass if 6000 raises its own
        // toast.
        ShadowToast.reset();
        enter("6000");
        // 6000 is refused as soon as it is entered, without a click, and the button turns
        // disabled. 0, by contrast, is refused only on click.
        assertEquals(recharge.getString(R.string.recharge_limit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.findViewById(R.id.btn_recharge).isEnabled());
    }
}

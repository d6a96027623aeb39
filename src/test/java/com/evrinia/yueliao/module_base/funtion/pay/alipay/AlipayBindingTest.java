/*
 * Drives the Alipay binding screen, reached from the wallet, and the Alipay verification screen,
 * with a user signed in fresh before each test. In both flows the Alipay step does not succeed,
 * and the tests check that the failure shows its toast and changes nothing. The bind button keeps
 * its label, the binding query still answers false, and nothing is posted on the bus key handed to
 * the verification screen.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.settle;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.MyWalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** B10: binding and verifying Alipay, which this phone cannot reach: the authorization is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AlipayBindingTest {

    @Before
    public void setUp() {
        TestApp.signIn("支付宝用户");
    }

    @Test
    public void bindingFromTheWalletFailsAndTheAccountStaysUnbound() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        // Waits until the Alipay label has text, the sign that the wallet info has loaded, before
        // clicking through to binding.
        await(() -> text(wallet, R.id.tv_alipay_auth).length() > 0, "the wallet info");
        click(wallet, R.id.tv_alipay);
        IdentifyAuthenticationActivity alipay = follow(IdentifyAuthenticationActivity.class);
        assertEquals(View.GONE, alipay.findViewById(R.id.ll_alipay_bind).getVisibility());
        assertEquals(alipay.getString(R.string.alipay_bind), text(alipay, R.id.btn_bind));

        click(alipay, R.id.btn_bind);
        awaitToast(alipay.getString(R.string.tips_alipay_bind_err));
        assertEquals(alipay.getString(R.string.alipay_bind), text(alipay, R.id.btn_bind));

        // isBindAlipay answers through a callback, so the answer is caught in an AtomicReference
        // and polled until it is non-null. Null means no answer yet, which is why a Boolean
        // reference is used and not a primitive.
        AtomicReference<Boolean> bound = new AtomicReference<>();
        AlipayUtils.getInstance().isBindAlipay(bound::set);
        await(() -> bound.get() != null, "the binding state");
        assertFalse(bound.get());
    }

    @Test
    public void verifyingTheBoundAccountFailsAndTellsNoOne() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is a bus key. The test reads that key at the end to show that a
        // failed verification posts nothing on it.
        AlipayAuthActivity.startAlipayAuthActivity("小明", "test_alipay_verified", caller);
        AlipayAuthActivity verify = follow(AlipayAuthActivity.class);
        assertEquals("支付宝: 小明", text(verify, R.id.tv_alipay_name));
        click(verify, R.id.tv_verify);
        awaitToast(verify.getString(R.string.tips_verify_alipay_err));
        // Waits a further 300 ms so that a late finish or a late bus post would show up before the
        // negative assertions below.
        settle(300);
        assertFalse(verify.isFinishing());
        assertNull(LiveDataBus.get().with("test_alipay_verified").getValue());
    }
}

/*
 * Tests the withdrawal screen. With no amount entered, the button is refused with the limit toast.
 * With 12.5 entered, the amount is converted and the screen asks for WeChat, staying open.
 */
package com.evrinia.yueliao.module_base.funtion.pay.transfer.activity;

import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B5: withdrawing to WeChat, which needs the WeChat app that this phone does not have. */
@RunWith(RobolectricTestRunner.class)
public class QuXianActivityTest {

    @Test
    public void withdrawalAsksForWeChatAndRefusesNoAmount() {
        TestApp.signIn("提现用户");
        QuXianActivity withdraw = open(QuXianActivity.class);

        click(withdraw, R.id.btn_withdraw);
        assertEquals(withdraw.getString(R.string.withdraw_money_limit), ShadowToast.getTextOfLatestToast());

        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("12.5");
        click(withdraw, R.id.btn_withdraw);
        // QuXianActivity.amount is a static string holding the entry scaled by 100: 12.5 × 100 =
        // 1250, with no decimals left.
        assertEquals("1250", QuXianActivity.amount);
        assertEquals("请确认手机是否安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
    }
}

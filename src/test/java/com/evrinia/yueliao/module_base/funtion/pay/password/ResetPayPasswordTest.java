/*
 * Changes a pay password through the old-password, new-password and confirm screens. setUp gives
 * the user a real name, a security question and password 135246 on the server. The test enters a
 * wrong old password, then the right one, then 975310 twice, and finally asks the server which of
 * the two passwords it accepts.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import static com.evrinia.yueliao.module_base.funtion.Screens.answer;
import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.returnResult;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static com.evrinia.yueliao.module_base.funtion.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.MyWalletActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B7: changing the pay password after entering the current one. */
@RunWith(RobolectricTestRunner.class)
public class ResetPayPasswordTest {

    @Before
    public void setUp() {
        // A user who set the password after the real-name check and the security question.
        TestApp.signIn("改密码用户");
        PayManager pay = PayManager.getInstance();
        assertEquals(1, answer(pay.verifyRealNameAndIDCard("赵六", "110101198505051234")).getResultCode());
        assertEquals(1, answer(pay.setIdentifyQuestion("2", "实验小学")).getResultCode());
        assertEquals(1, answer(pay.setPayPassWord("135246", "135246", "ALIYUN_AUTH")).getResultCode());
    }

    @Test
    public void currentPasswordThenNewPasswordTwice() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        await(() -> text(wallet, R.id.tv_real_name_auth).length() > 0, "the wallet info");
        click(wallet, R.id.tv_reset);
        ResetPayPwdOldActivity old = follow(ResetPayPwdOldActivity.class);

        typeCode(old, R.id.edt_pswd, "000000");
        awaitToast("支付密码错误");
        // A wrong old password empties the six-digit field, so the next typeCode starts from
        // nothing.
        assertEquals("", ((PasswordInputEditText) old.findViewById(R.id.edt_pswd)).getText());
        typeCode(old, R.id.edt_pswd, "135246");
        // The correct old password leads to the new-password screen as soon as the code is typed,
        // without any button press.
        Intent newIntent = started(ResetPayPwdNewActivity.class);
        ResetPayPwdNewActivity fresh = open(newIntent);
        assertEquals(fresh.getString(R.string.input_new_pswd), text(fresh, R.id.tv_tips));

        typeCode(fresh, R.id.edt_pswd, "975310");
        Intent confirmIntent = started(ResetPayPwdConfirmActivity.class);
        ResetPayPwdConfirmActivity confirm = open(confirmIntent);
        typeCode(confirm, R.id.edt_pswd, "975310");
        click(confirm, R.id.btn_confirm);
        awaitToast("重置支付密码成功");
        assertTrue(confirm.isFinishing());
        // Each finished screen hands its result to its caller, innermost first. Each caller must
        // finish on receiving it, which clears the chain back to the wallet.
        returnResult(fresh, confirmIntent, confirm);
        assertTrue(fresh.isFinishing());
        returnResult(old, newIntent, fresh);
        assertTrue(old.isFinishing());

        assertEquals(1, answer(PayManager.getInstance().checkOldPassword("975310")).getResultCode());
        // The old password must now be refused. Any code other than 1 passes, so the exact failure
        // code is not pinned down.
        assertFalse(answer(PayManager.getInstance().checkOldPassword("135246")).getResultCode() == 1);
    }
}

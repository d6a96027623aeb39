/*
 * Drives the phone-change screen the way a user would. A user signs in, BindAndChangePhoneActivity
 * opens with "from" set to "change", a number is typed and sent, and the SMS code is entered on
 * the VerifyCodeActivity that the screen starts. With a fresh number, the first case checks that
 * the stored self now carries that number under the same user id. With a number another account
 * already holds, the second case checks that both screens stay open and that the stored phone and
 * id do not change.
 */
package com.evrinia.yueliao.module_login.account;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.newPhone;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L7: changing the account's phone number. */
@RunWith(RobolectricTestRunner.class)
public class BindAndChangePhoneActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        // Runs after TestApp.start so that the router is pointed at this test's application, and
        // so that intents or screens left over from an earlier test cannot satisfy awaitStarted
        // here.
        clearStarted();
    }

    @Test
    public void newNumberIsVerifiedAndReplacesTheOldOne() {
        // Signing in gives the test a current account whose id must survive the change; newPhone
        // then yields an 11-digit number starting with 15 that no account holds yet.
        User user = TestApp.signIn("换手机号的用户");
        String phone = newPhone();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAndChangePhoneActivity.class);
        // The "change" value selects the change-number mode, which the title assertion below
        // confirms.
        intent.putExtra("from", "change");
        BindAndChangePhoneActivity change = open(intent);
        assertEquals("更换手机号", ((TextView) change.findViewById(R.id.tv_phone_title)).getText().toString());
        // The send button starts disabled and turns on only once digits are typed; type appends
        // one character at a time so each edit reaches the screen's text listeners.
        assertFalse(change.findViewById(R.id.btn_send_phone).isEnabled());
        type((EditText) change.findViewById(R.id.phone_num_phone), phone);
        assertTrue(change.findViewById(R.id.btn_send_phone).isEnabled());
        change.findViewById(R.id.btn_send_phone).performClick();

        // awaitStarted removes the intent it returns from the collected list, so a later wait for
        // the same screen needs a new start.
        Intent codeIntent = awaitStarted(VerifyCodeActivity.class);
        assertEquals("2", codeIntent.getStringExtra("isLogin"));
        VerifyCodeActivity verify = open(codeIntent);
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(phone));

        // The code screen finishing is the signal that the change went through; only then are the
        // stored self's phone and id read.
        TestApp.await(verify::isFinishing, "the number to be changed");
        assertEquals(phone, CoreManager.getSelf(RuntimeEnvironment.getApplication()).getPhone());
        assertEquals(user.getUserId(), CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
        // The phone screen registered itself to be closed once the change is done.
        assertTrue(change.isFinishing());
    }

    @Test
    public void numberOfAnotherAccountIsRefused() {
        // The first sign-in creates an account holding this number, and the second sign-in
        // replaces it as the current account, so "taken" belongs to someone else.
        String taken = phoneOf(TestApp.signIn("已有这个号码的用户"));
        User user = TestApp.signIn("想用别人号码的用户");
        // Kept so the test can prove that the refused change leaves the stored number untouched.
        String own = CoreManager.getSelf(RuntimeEnvironment.getApplication()).getPhone();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAndChangePhoneActivity.class);
        intent.putExtra("from", "change");
        BindAndChangePhoneActivity change = open(intent);
        type((EditText) change.findViewById(R.id.phone_num_phone), taken);
        change.findViewById(R.id.btn_send_phone).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(taken));

        // The refusal appears both as a toast and in the code screen's tip line, and neither
        // screen closes.
        awaitToast("该手机号已被其他账号绑定");
        assertEquals("该手机号已被其他账号绑定", ((TextView) verify.findViewById(R.id.tv_send_code_tips)).getText().toString());
        assertFalse(verify.isFinishing());
        assertFalse(change.isFinishing());
        assertEquals(own, CoreManager.getSelf(RuntimeEnvironment.getApplication()).getPhone());
        assertEquals(user.getUserId(), CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
    }
}

/*
 * Walks the forgotten-password flow. The phone number screen starts the code screen, and the SMS
 * code taken from the stub server leads to the set-password screen. Saving there finishes both
 * screens. The main test then logs in through LoginHttpManager with the new password to show the
 * server stored it. The other two tests check the refusals: a number with no account is turned
 * away at the code step, and a number one digit short is turned away on the first screen.
 */
package com.evrinia.yueliao.module_login.login.password.forget;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.newPhone;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static com.evrinia.yueliao.module_login.LoginScreens.wasStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_login.LoginHttpManager;
import com.evrinia.yueliao.module_login.account.SetPasswordActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** L5: resetting a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPswActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    @Test
    public void smsCodeLetsTheUserSetANewPasswordToLogInWith() {
        // An existing account is needed, because an unregistered number is stopped at the code
        // screen, as the second test shows.
        User user = TestApp.signIn("忘记密码的用户");
        String phone = phoneOf(user);

        ForgetPswActivity forget = open(ForgetPswActivity.class);
        EditText phoneEdit = (EditText) forget.findViewById(R.id.phone_num_sms_forget);
        type(phoneEdit, phone);
        // Typing groups a mainland number as 3-4-4.
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                phoneEdit.getText().toString());
        // Sending asks for a code and moves on to VerifyCodeActivity.
        forget.findViewById(R.id.btn_send_forget).performClick();

        Intent codeIntent = awaitStarted(VerifyCodeActivity.class);
        // The forget flow passes isLogin as the string "0", not as a boolean.
        assertEquals("0", codeIntent.getStringExtra("isLogin"));
        VerifyCodeActivity verify = open(codeIntent);
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(phone));

        // Setting the code text on the input is enough to submit it; no button is tapped before
        // the set-password screen starts.
        Intent setIntent = awaitStarted(SetPasswordActivity.class);
        // The telephone extra must equal the raw number, without the spaces the phone field shows.
        assertEquals(phone, setIntent.getStringExtra("telephone"));
        SetPasswordActivity set = open(setIntent);
        type((EditText) set.findViewById(R.id.et_set_psw), "new12345");
        // The set-password screen uses the btn_send_forget id for its save button.
        set.findViewById(R.id.btn_send_forget).performClick();
        awaitToast("密码设置成功");
        assertTrue(set.isFinishing());
        // Both screens finish, so after saving nothing of the reset flow is left open.
        assertTrue(forget.isFinishing());

        // The new password logs in.
        AtomicReference<ObjectResult<LoginRegisterResult>> login = new AtomicReference<>();
        // The login request goes straight to the server without any screen, so a result code of 1
        // and the same user id show that this account's password changed.
        LoginHttpManager.getInstance(forget).loginByPassword(phone, "new12345").subscribe(login::set);
        TestApp.await(() -> login.get() != null, "the password login");
        assertEquals(1, login.get().getResultCode());
        assertEquals(user.getUserId(), login.get().getData().getUserId());
    }

    @Test
    public void numberWithoutAnAccountIsRefusedAtTheCode() {
        // newPhone gives a number with no account behind it.
        String phone = newPhone();
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        type((EditText) forget.findViewById(R.id.phone_num_sms_forget), phone);
        forget.findViewById(R.id.btn_send_forget).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        RoundRectInputEditText code = (RoundRectInputEditText) verify.findViewById(R.id.edt_code);
        // The correct code is entered, so the refusal can only come from the missing account.
        code.setText(ApiServer.smsCode(phone));

        awaitToast("该手机号未注册");
        assertEquals("该手机号未注册", ((TextView) verify.findViewById(R.id.tv_send_code_tips)).getText().toString());
        // Besides showing the message in the tip line, the screen empties the code input.
        assertEquals("", code.getText());
        // The set-password screen must not have been started at any point.
        assertFalse(wasStarted(SetPasswordActivity.class));
    }

    @Test
    public void incompleteMainlandNumberIsRefused() {
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        EditText phoneEdit = (EditText) forget.findViewById(R.id.phone_num_sms_forget);
        // Ten digits, one short of a mainland number, so the screen refuses it with the
        // tip_error_phone text.
        type(phoneEdit, "1381234567");
        forget.findViewById(R.id.btn_send_forget).performClick();
        awaitToast(forget.getString(R.string.tip_error_phone));
    }
}

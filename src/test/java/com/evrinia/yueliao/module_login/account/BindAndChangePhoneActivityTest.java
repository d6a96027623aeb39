package com.evrinia.yueliao.module_login.account;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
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
        clearStarted();
    }

    @Test
    public void newNumberIsVerifiedAndReplacesTheOldOne() {
        User user = TestApp.signIn("换手机号的用户");
        String phone = newPhone();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAndChangePhoneActivity.class);
        intent.putExtra("from", "change");
        BindAndChangePhoneActivity change = open(intent);
        assertEquals("更换手机号", ((TextView) change.findViewById(R.id.tv_phone_title)).getText().toString());
        assertFalse(change.findViewById(R.id.btn_send_phone).isEnabled());
        type((EditText) change.findViewById(R.id.phone_num_phone), phone);
        assertTrue(change.findViewById(R.id.btn_send_phone).isEnabled());
        change.findViewById(R.id.btn_send_phone).performClick();

        Intent codeIntent = awaitStarted(VerifyCodeActivity.class);
        assertEquals("2", codeIntent.getStringExtra("isLogin"));
        VerifyCodeActivity verify = open(codeIntent);
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(phone));

        TestApp.await(verify::isFinishing, "the number to be changed");
        assertEquals(phone, CoreManager.getSelf(RuntimeEnvironment.getApplication()).getPhone());
        assertEquals(user.getUserId(), CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
        // The phone screen registered itself to be closed once the change is done.
        assertTrue(change.isFinishing());
    }
}

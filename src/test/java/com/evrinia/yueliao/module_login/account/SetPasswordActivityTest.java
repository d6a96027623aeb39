/*
 * Tests the set-password screen for a user signed in during setUp. The first case saves a mixed
 * password from the "new" mode, waits for the screen to close, and checks that the stored self is
 * marked as having a password. It then proves the password works by logging in with it directly
 * through LoginHttpManager. The second case, in the "update" mode, types refused and accepted
 * passwords and reads the tip line after each one.
 */
package com.evrinia.yueliao.module_login.account;

import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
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
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_login.LoginHttpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** L6: a signed-in user sets a login password. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    /**
     * Signed in again before each test; its phone number, without 86, is what the password login
     * uses.
     */
    private User user;

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
        user = TestApp.signIn("设置密码的用户");
    }

    /**
     * Passes one of SetPasswordActivity's mode constants as the int "from" extra.
     */
    private SetPasswordActivity openFrom(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("from", from);
        return open(intent);
    }

    @Test
    public void signedInUserSetsAPasswordToLogInWith() {
        SetPasswordActivity set = openFrom(SetPasswordActivity.SET_FROM_NEW);
        type((EditText) set.findViewById(R.id.et_set_psw), "pwd24680");
        set.findViewById(R.id.btn_send_forget).performClick();
        TestApp.await(set::isFinishing, "the password to be saved");
        // A getHavePassword value of 1 is the stored flag checked after saving.
        assertEquals(1, CoreManager.getSelf(RuntimeEnvironment.getApplication()).getHavePassword());

        AtomicReference<ObjectResult<LoginRegisterResult>> login = new AtomicReference<>();
        // The login result arrives asynchronously, so the subscriber stores it in an
        // AtomicReference and the test waits until it is set.
        LoginHttpManager.getInstance(set).loginByPassword(phoneOf(user), "pwd24680").subscribe(login::set);
        TestApp.await(() -> login.get() != null, "the password login");
        assertEquals(1, login.get().getResultCode());
    }

    @Test
    public void shortOrSingleKindPasswordsAreRefusedWithATip() {
        SetPasswordActivity set = openFrom(SetPasswordActivity.SET_FROM_UPDATE);
        EditText edit = (EditText) set.findViewById(R.id.et_set_psw);
        TextView tips = (TextView) set.findViewById(R.id.tv_set_psw_tips);

        // "ab12" has 4 characters, below the 6 to 15 range, so the length tip shows.
        type(edit, "ab12");
        assertEquals("登录密码长度需在6-15位字符之间", tips.getText().toString());
        edit.setText("");
        // "abcdefgh" is long enough but made only of letters, so the single-kind tip replaces the
        // length tip.
        type(edit, "abcdefgh");
        assertEquals("登录密码不能是纯数字/字母", tips.getText().toString());
        set.findViewById(R.id.btn_send_forget).performClick();
        // Pressing save while a password is refused must leave the screen open.
        assertFalse(set.isFinishing());
        edit.setText("");
        type(edit, "abcd1234");
        // "abcd1234" mixes 4 letters and 4 digits in 8 characters, so no tip is shown.
        assertEquals("", tips.getText().toString());
        assertTrue(edit.getText().length() == 8);
    }
}

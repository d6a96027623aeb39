/*
 * Drives the password login screen under Robolectric against the test server. Each test starts
 * from a freshly signed-in user whose login password has been set through the same request the
 * program uses. The enter helper fills the phone and password fields and taps login. The tests
 * read the outcome from started screens, toasts, the stored token and the button state. The last
 * test leaves through the switch to code login instead, and checks that the typed number is
 * carried over.
 */
package com.evrinia.yueliao.module_login.login.password;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** L3: logging in with phone number and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPswActivityTest {

    /**
     * The account created in setUp; its phone number and user id are what the tests log in with
     * and compare against.
     */
    private User user;

    @Before
    public void setUp() {
        TestApp.start();
        // The app is started and the record of started screens is cleared before signing in, so
        // the awaitStarted checks below match only screens this test triggers.
        clearStarted();
        user = TestApp.signIn("有密码的用户");
        // The account gets a login password as the program sets one (USER_PASSWORD_RESET).
        AtomicReference<ObjectResult<Void>> done = new AtomicReference<>();
        // The request is asynchronous: its result lands in done, TestApp.await polls until it is
        // set, and a result code of 1 is taken as success.
        BaseHttpManager.updateLoginPassword("abc12345").subscribe(done::set);
        TestApp.await(() -> done.get() != null, "the password to be set");
        assertEquals(1, done.get().getResultCode());
    }

    /**
     * Opens a new login screen, types both fields and taps login, then returns the screen so the
     * caller can check its state after the answer.
     */
    private LoginByPswActivity enter(String phone, String password) {
        LoginByPswActivity login = open(LoginByPswActivity.class);
        EditText phoneEdit = (EditText) login.findViewById(R.id.phone_number_edit);
        // The field is emptied first so the typed number is its only content, whatever the screen
        // put there on opening.
        phoneEdit.setText("");
        type(phoneEdit, phone);
        type((EditText) login.findViewById(R.id.password_edit), password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void phoneAndPasswordLogIn() {
        // The token from before the login is kept so the test can show the login replaced it in
        // UserSP.
        String oldToken = CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken;
        enter(phoneOf(user), "abc12345");

        // A password login always goes on to download the user's data.
        awaitStarted(DataDownloadActivity.class);
        String newToken = UserSP.getInstance(RuntimeEnvironment.getApplication()).getAccessToken(null);
        // A changed token shows that a new session was stored rather than the old one being kept.
        assertFalse(oldToken.equals(newToken));
        assertEquals(user.getUserId(), CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndLetsTheUserTryAgain() {
        // This password differs from the one set in setUp but still mixes letters and digits, so
        // it passes the screen's own check and the refusal comes from the server.
        LoginByPswActivity login = enter(phoneOf(user), "abc99999");
        awaitToast("账号或密码错误");
        // An enabled button and an open screen mean a failed answer leaves the user free to try
        // again.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordOfDigitsOnlyIsRefusedBeforeAnyRequest() {
        // Eight digits with no letter fail the screen's password-type check, so the toast text
        // comes from a string resource and no request is made.
        LoginByPswActivity login = enter(phoneOf(user), "12345678");
        awaitToast(login.getString(R.string.password_confirm_password_type));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void backGoesToCodeLoginWithTheTypedNumber() {
        LoginByPswActivity login = open(LoginByPswActivity.class);
        EditText phoneEdit = (EditText) login.findViewById(R.id.phone_number_edit);
        phoneEdit.setText("");
        type(phoneEdit, "13812345678");
        // The code-login button is the way out of this screen; the number typed here is expected
        // to travel in the intent it starts.
        login.findViewById(R.id.btn_verify_code_login).performClick();

        Intent codeLogin = awaitStarted(LoginByCodeActivity.class);
        // The started intent is opened as a real screen so the handed-over number can be read from
        // its field.
        LoginByCodeActivity code = open(codeLogin);
        assertEquals("13812345678", ((EditText) code.findViewById(R.id.phone_num_sms_login)).getText().toString());
        assertTrue(login.isFinishing());
    }
}

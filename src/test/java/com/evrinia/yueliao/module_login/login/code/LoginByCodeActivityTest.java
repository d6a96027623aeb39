/*
 * Exercises the phone and SMS code login screen. The shared helper types a number, sends it, and
 * enters on the started VerifyCodeActivity the code the stub ApiServer gives for that number. The
 * outcome is then read from the stored token, the current user id, the next screen started, or a
 * toast. Further cases tap the WeChat, QQ, agreement and policy controls, and check that a number
 * passed in the intent fills the phone field.
 */
package com.evrinia.yueliao.module_login.login.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_login.register.EditBasicInfoActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.newPhone;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.type;

/** L2, L9, L10, L12: the phone + SMS code login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginByCodeActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    /** Sends the code to the number typed in the login screen and enters it in the code screen. */
    private VerifyCodeActivity requestAndEnterCode(LoginByCodeActivity login, String phone) {
        // Used by the cases that need a correct code; the wrong-code case repeats these steps with
        // a different code.
        EditText field = (EditText) login.findViewById(R.id.phone_num_sms_login);
        field.setText(""); // the screen may show the number saved at the last login
        type(field, phone);
        login.findViewById(R.id.btn_send_sms).performClick();
        Intent codeIntent = awaitStarted(VerifyCodeActivity.class);
        VerifyCodeActivity verify = open(codeIntent);
        // The stub server supplies the code for exactly this number, so the entered code matches.
        String code = ApiServer.smsCode(phone);
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(code);
        return verify;
    }

    @Test
    public void registeredUserLogsInWithPhoneAndSmsCode() {
        User user = TestApp.signIn("老用户");
        // The token from signIn is kept so a fresh login can be told apart from the existing one.
        String oldToken = CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken;

        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        requestAndEnterCode(login, phoneOf(user));

        // A new token is issued and stored for the same user.
        TestApp.await(() -> !oldToken.equals(UserSP.getInstance(RuntimeEnvironment.getApplication()).getAccessToken(null)),
                "the new login to be stored");
        // The login must keep the same user while the in-memory status holds a token different
        // from the old one.
        assertEquals(user.getUserId(), CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
        assertNotEquals(oldToken, CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken);
    }

    @Test
    public void newNumberIsVerifiedAndGoesOnToTheSignUpProfile() {
        // The number comes from newPhone, so no account holds it; the code check must then lead to
        // the sign-up profile screen instead of a login.
        String phone = newPhone();
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        VerifyCodeActivity verify = requestAndEnterCode(login, phone);

        Intent profile = awaitStarted(EditBasicInfoActivity.class);
        // The profile screen gets a phone_number extra ending in the typed digits and "86" in its
        // auth_code extra, and the code screen closes.
        assertTrue(profile.getStringExtra("phone_number").endsWith(phone));
        assertEquals("86", profile.getStringExtra("auth_code"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndClearedWithoutLoggingIn() {
        User user = TestApp.signIn("输错验证码的用户");
        String oldToken = CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken;
        String phone = phoneOf(user);
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        EditText field = (EditText) login.findViewById(R.id.phone_num_sms_login);
        field.setText("");
        type(field, phone);
        login.findViewById(R.id.btn_send_sms).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        // One is added to the real code, the result is wrapped at 10000, and it is padded back to
        // four digits; for example 1234 becomes 1235 and 9999 becomes 0000, so the entry differs
        // from the issued code but keeps four digits.
        String wrong = String.format("%04d", (Integer.parseInt(ApiServer.smsCode(phone)) + 1) % 10000);
        RoundRectInputEditText code = (RoundRectInputEditText) verify.findViewById(R.id.edt_code);
        code.setText(wrong);

        awaitToast("验证码错误或已过期");
        // The refused code is cleared from the input, the code screen stays open, and the stored
        // token is still the old one.
        assertEquals("", code.getText());
        assertTrue(!verify.isFinishing());
        assertEquals(oldToken, UserSP.getInstance(RuntimeEnvironment.getApplication()).getAccessToken(null));
    }

    @Test
    public void weChatLoginIsDeclinedWithoutTheWeChatApp() {
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        login.findViewById(R.id.iv_wei_xin_login).performClick();
        // The test environment has no WeChat client, so tapping the icon only shows this toast and
        // the screen stays open.
        awaitToast("请确认手机是否安装微信客户端");
        assertTrue(!login.isFinishing());
    }

    @Test
    public void qqLoginIsDeclinedAndReportedAsFailed() {
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        login.findViewById(R.id.iv_qq_login).performClick();
        // The QQ icon ends in the module's generic login-failed toast.
        awaitToast(login.getString(R.string.login_failed));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void userAgreementAndPrivacyPolicyOpenInTheWebScreen() {
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        login.findViewById(R.id.tv_user_agreement).performClick();
        // awaitStarted removes each intent it returns, so the second wait below finds the policy
        // start and not the agreement start again.
        Intent agreement = awaitStarted(WebAgreementActivity.class);
        assertEquals(CoreManager.getConfig().GET_USER_AGREEMENT, agreement.getStringExtra("url"));

        login.findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = awaitStarted(WebAgreementActivity.class);
        assertEquals(CoreManager.getConfig().GET_POLICY, policy.getStringExtra("url"));
    }

    @Test
    public void numberTypedOnThePasswordScreenCarriesOverToCodeLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginByCodeActivity.class);
        // The "phoneNum" extra must show up unchanged in the phone field when the screen opens.
        intent.putExtra("phoneNum", "13812345678");
        LoginByCodeActivity login = open(intent);
        assertEquals("13812345678", ((EditText) login.findViewById(R.id.phone_num_sms_login)).getText().toString());
    }
}

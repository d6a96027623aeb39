/*
 * Robolectric test of the account-conflict flow. This phone signs in, and a second sign-in to the
 * same account is then made straight against the API server with an SMS code and a different
 * serial. The other sign-in uses its own OkHttpClient, not the app's session. The next screen that
 * makes a request should bring up UserCheckedActivity. Confirming there should clear the device
 * lock password and replace the signed-in user with a public account that has a new token.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.MyWalletActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** B13: the account signed in on another device; this phone is told and signs in again. */
@RunWith(RobolectricTestRunner.class)
public class UserCheckedActivityTest {

    /** Another phone signs in to the same account with an SMS code (the server replaces this phone's token). */
    private static void signInOnAnotherPhone(String telephone) throws Exception {
        OkHttpClient client = new OkHttpClient();
        // The area code is sent as a separate parameter, so a stored number with a leading 86
        // loses it: "8613800000000" becomes "13800000000".
        String phone = telephone.startsWith("86") ? telephone.substring(2) : telephone;
        get(client, HttpUrl.get(CoreManager.getConfig().SEND_LOGIN_CODE).newBuilder()
                .addQueryParameter("areaCode", "86").addQueryParameter("telephone", phone).build());
        // The first request asks the server to issue a code. ApiServer.smsCode reads that code
        // back from the stub server, so the login needs no real SMS.
        String answer = get(client, HttpUrl.get(CoreManager.getConfig().LOGIN_BY_CODE).newBuilder()
                .addQueryParameter("areaCode", "86").addQueryParameter("telephone", phone)
                .addQueryParameter("verificationCode", ApiServer.smsCode(phone))
                .addQueryParameter("serial", "another-phone").build());
        // resultCode 1 is what the test takes as success. The raw answer is used as the failure
        // message, so a rejected login shows the server's reply.
        assertEquals(answer, 1, JSON.parseObject(answer).getIntValue("resultCode"));
    }

    private static String get(OkHttpClient client, HttpUrl url) throws Exception {
        // try-with-resources closes the Response after the body has been read in full as a string.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void signInOnAnotherPhoneSendsThisOneBackToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User me = TestApp.signIn("冲突用户");
        String myId = me.getUserId();
        // The original token is kept so the end of the test can show it was replaced.
        String myToken = UserSP.getInstance(context).getAccessToken(null);
        // A lock password is set so the test can show afterwards that it no longer matches.
        DeviceLockHelper.setPassword("123456");
        signInOnAnotherPhone(me.getTelephone());

        // The next request of this phone is refused and the program asks the user to sign in again.
        open(MyWalletActivity.class);
        UserCheckedActivity checked = follow(UserCheckedActivity.class);
        // The login_conflict flag in shared preferences is already set before the user taps
        // anything on the conflict screen.
        assertTrue(SPUtils.getBoolean(context, "login_conflict", false));
        assertEquals(checked.getString(R.string.logout_title), text(checked, R.id.title_tv));
        assertEquals("你的账号已在其他设备登录", text(checked, R.id.des_tv));

        click(checked, R.id.confirm);
        assertTrue(checked.isFinishing());
        // Confirming the sign-out must have cleared the lock password that was set at the start.
        assertFalse(DeviceLockHelper.checkPassword("123456"));
        // Signed out: the public account is the user now.
        assertNotEquals(myId, CoreManager.getSelf(context).getUserId());
        // Both the user id and the token differ from those saved at sign-in, and the new user has
        // type 4. This shows the session was replaced, not only flagged.
        assertNotEquals(myToken, UserSP.getInstance(context).getAccessToken(null));
        assertEquals(4, CoreManager.getSelf(context).getUserType());
    }
}

/*
 * Simulates WeChat's reply to a login by opening WXEntryActivity and handing it a successful
 * SendAuth.Resp with state "login" and a chosen code. The test signs in an owner to learn their
 * phone, then signs in someone else and answers with a fresh code. The screen must start the
 * phone-binding screen with that code as openId and login type "2", then close. Binding the
 * owner's phone through its SMS code must log the owner in, and a second answer with the same code
 * must then log the owner straight in.
 */
package com.evrinia.yueliao.wxapi;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_login.account.BindAndChangePhoneActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L9: WeChat's answer to a login request (the WeChat app itself cannot be had here). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        // Clears the record of started activities, so awaitStarted only matches intents from this
        // test.
        TestApp.start();
        clearStarted();
    }

    /** WeChat answers the program's login request with the given code. */
    private static WXEntryActivity weChatAnswers(String code) {
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // The state "login" selects the login branch of onResp; the callback tests use other
        // states.
        resp.state = "login";
        // onResp is called directly, in place of the WeChat SDK delivering the reply.
        entry.onResp(resp);
        return entry;
    }

    private static String selfId() {
        return CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId();
    }

    @Test
    public void newWeChatAccountIsBoundToAPhoneAndThenLogsInDirectly() {
        String owner = TestApp.signIn("绑定微信的用户").getUserId();
        String phone = phoneOf(CoreManager.getSelf(RuntimeEnvironment.getApplication()));
        // Switching to another user makes the later switch back to the owner visible through
        // selfId.
        TestApp.signIn("另一个用户");
        // nanoTime makes the code unique for each run, so the server has never seen this WeChat
        // account.
        String weChat = "wx" + System.nanoTime();

        // A WeChat account seen for the first time must be bound to a phone number.
        WXEntryActivity entry = weChatAnswers(weChat);
        Intent bindIntent = awaitStarted(BindAndChangePhoneActivity.class);
        assertEquals(weChat, bindIntent.getStringExtra("openId"));
        assertEquals("2", bindIntent.getStringExtra("loginType"));
        TestApp.await(entry::isFinishing, "the WeChat screen to close");

        BindAndChangePhoneActivity bind = open(bindIntent);
        type((EditText) bind.findViewById(R.id.phone_num_phone), phone);
        bind.findViewById(R.id.btn_send_phone).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(phone));
        // Entering the SMS code the server issued for that phone finishes verification; the wait
        // ends when the signed-in user becomes the phone's owner.
        TestApp.await(() -> owner.equals(selfId()), "the phone's account to log in");
        // The bind screen must have closed itself after the login.
        assertTrue(bind.isFinishing());

        // The next WeChat login of the same account goes straight in.
        TestApp.signIn("另一个用户");
        // Confirms the switch away first, so the final wait proves that the second WeChat answer
        // alone logged the owner in.
        assertNotEquals(owner, selfId());
        weChatAnswers(weChat);
        TestApp.await(() -> owner.equals(selfId()), "the bound account to log in");
    }
}

/*
 * Drives WXEntryActivity with synthetic successful replies and checks what each branch leaves on
 * the server, in the local user records and on screen. weChatAnswers passes a SendAuth.Resp whose
 * state selects the branch: "band" binds the WeChat account to the signed-in user, and "withdraw"
 * shows a pay password dialog and then withdraws from the balance. In the withdrawal tests the
 * order is: tap withdraw on QuXianActivity, deliver the answer, then type into the dialog; balance
 * reads the wallet from the server. A share reply, which carries no state, must only close the
 * screen.
 */
package com.evrinia.yueliao.wxapi;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.pay.password.PayPasswordVerifyDialog;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.activity.QuXianActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_mine.setting.SettingSafetyActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat's answers to a binding request (account safety), a withdrawal request and a share (the WeChat app itself cannot be had here). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryCallbacksTest {

    @Before
    public void setUp() {
        TestApp.start();
        // Each test starts with an empty record of started activities, so no intent from an
        // earlier test can be matched.
        clearStarted();
    }

    /** WeChat answers the program's authorization request of that state ("band" binding, "withdraw") with the given code. */
    private static WXEntryActivity weChatAnswers(String state, String code) {
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        entry.onResp(resp);
        return entry;
    }

    /** The pay password dialog that the WeChat screen shows; the password is typed into it. */
    private static void typePayPassword(String password) {
        // Waits until the newest dialog is a shown PayPasswordVerifyDialog, which appears only
        // after the answer is handled.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordVerifyDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the pay password dialog");
        // The password box is a container; its first child is the EditText that takes the digits.
        ViewGroup box = ShadowDialog.getLatestDialog().findViewById(R.id.edt_pswd);
        ((EditText) box.getChildAt(0)).setText(password);
    }

    private static double balance(String token) throws Exception {
        // Reads the balance from recharge/get; fastjson's getDoubleValue gives 0 when the field is
        // missing.
        return JSONObject.parseObject(ImTestKit.call("recharge/get", token)).getJSONObject("data").getDoubleValue("balance");
    }

    private static String selfId() {
        return CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId();
    }

    @Test
    public void bindingAnswerBindsWeChatToTheSignedInAccount() throws Exception {
        TestApp.signIn("绑定微信");
        String weChat = "wx" + System.nanoTime();

        // A nanoTime-based code makes this WeChat account new to the server.
        WXEntryActivity entry = weChatAnswers("band", weChat);
        awaitToast("绑定微信成功");
        TestApp.await(entry::isFinishing, "the WeChat screen to close");

        // Both the cached self and the row stored by UserDao must show 1, and the server's bound
        // accounts must include the code.
        assertEquals(1, CoreManager.requireSelf(RuntimeEnvironment.getApplication()).getIsWXBand());
        assertEquals(1, UserDao.getInstance().getUserByUserId(selfId()).getIsWXBand());
        assertTrue(ImTestKit.call("user/get/band/account", ImTestKit.token()).contains(weChat));
        SettingSafetyActivity safety = open(SettingSafetyActivity.class);
        // The safety screen must no longer show the not-bound label.
        assertNotEquals("未绑定", ((TextView) safety.findViewById(R.id.tv_safety_wechat)).getText().toString());
    }

    @Test
    public void weChatAccountOfAnotherUserIsNotBound() throws Exception {
        TestApp.signIn("先绑定的人");
        String weChat = "wx" + System.nanoTime();
        // The first user bound this WeChat account on another phone.
        ImTestKit.call("third/get/band", ImTestKit.token(), "type", "2", "loginInfo", weChat);

        TestApp.signIn("后绑定的人");
        WXEntryActivity entry = weChatAnswers("band", weChat);
        // The server refuses the second user; the screen shows the refusal toast, closes, and both
        // flags stay 0.
        awaitToast("该账号已绑定其他用户");
        TestApp.await(entry::isFinishing, "the WeChat screen to close");
        assertEquals(0, CoreManager.requireSelf(RuntimeEnvironment.getApplication()).getIsWXBand());
        assertEquals(0, UserDao.getInstance().getUserByUserId(selfId()).getIsWXBand());
    }

    @Test
    public void withdrawalAnswerAsksForThePayPasswordAndWithdrawsOnlyWithTheRightOne() throws Exception {
        TestApp.signIn("提现到微信");
        String token = ImTestKit.token();
        ImTestKit.call("aiyun/auth/info", token, "name", "张三", "idCard", "11010119900101123X");
        // The pay password set here, 135790, is the one the dialog must accept later.
        ImTestKit.call("set/pay/password", token, "payPassword", "135790", "setPayPasswordType", "1");
        // A 20-yuan recharge is created and marked paid, so the balance starts at 20.
        String order = JSONObject.parseObject(ImTestKit.call("vx/recharge", token, "price", "20"))
                .getJSONObject("data").getString("orderId");
        assertTrue(ApiServer.markPaid(order));
        // The user asks to withdraw 12.5 yuan; the program asks WeChat for a code (state "withdraw").
        QuXianActivity withdraw = open(QuXianActivity.class);
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("12.5");
        withdraw.findViewById(R.id.btn_withdraw).performClick();

        // Each answer gets a fresh code; with the wrong password 000000 the balance must stay at
        // 20.
        WXEntryActivity wrong = weChatAnswers("withdraw", "code" + System.nanoTime());
        typePayPassword("000000");
        awaitToast("支付密码错误");
        TestApp.await(wrong::isFinishing, "the WeChat screen to close");
        assertEquals(20.0, balance(token), 0.001);

        WXEntryActivity entry = weChatAnswers("withdraw", "code" + System.nanoTime());
        typePayPassword("135790");
        awaitToast(entry.getString(R.string.tip_withdraw_success));
        TestApp.await(entry::isFinishing, "the WeChat screen to close");
        // After the right password: 20 − 12.5 = 7.5, compared within 0.001.
        assertEquals(7.5, balance(token), 0.001);
    }

    @Test
    public void withdrawalDialogShowsTheAmountWithItsFen() {
        TestApp.signIn("提现十二元五角");
        QuXianActivity withdraw = open(QuXianActivity.class);
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("12.5");
        withdraw.findViewById(R.id.btn_withdraw).performClick();

        weChatAnswers("withdraw", "code" + System.nanoTime());
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordVerifyDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the pay password dialog");
        // The dialog shows the amount with two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void shareAnswerClosesTheWeChatScreenAndStartsNothing() {
        String me = TestApp.signIn("分享到微信").getUserId();
        WXEntryActivity entry = open(WXEntryActivity.class);
        // A share reply is a SendMessageToWX.Resp rather than an auth response, so no code or
        // state is set.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);

        assertTrue(entry.isFinishing());
        // No activity is started and the signed-in user stays the same.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(me, selfId());
    }
}

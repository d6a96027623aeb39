/*
 * Tests both routes for recovering a forgotten pay password. setUp prepares the server side
 * through PayManager: a real name, security question 1 with its answer, and password 135246 of
 * type ALIYUN_AUTH, each call required to answer result code 1. The first test goes from the
 * wallet through the SMS check and the question, wrong answer first, to the new-password and
 * confirm screens. The second goes through the real-name form, with a mismatched ID first, to a
 * new question and password. Both end by asking the server whether it accepts the new password.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import static com.evrinia.yueliao.module_base.funtion.Screens.answer;
import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.passSmsCheck;
import static com.evrinia.yueliao.module_base.funtion.Screens.pickFromPopup;
import static com.evrinia.yueliao.module_base.funtion.Screens.returnResult;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static com.evrinia.yueliao.module_base.funtion.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.VerifyRealNameInfoActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.ResetPayPwdConfirmActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.ResetPayPwdNewActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.SetPayPwdActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.SetPayPwdInputAgainActivity;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.MyWalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B8: a forgotten pay password recovered by SMS and the security question, or by the real name. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPayPasswordTest {

    @Before
    public void setUp() {
        // A user who set the password after the real-name check and the security question.
        TestApp.signIn("找回密码用户");
        PayManager pay = PayManager.getInstance();
        // A result code other than 1 fails setUp before any screen opens, so a later failure
        // points at the screens and not at the preparation.
        assertEquals(1, answer(pay.verifyRealNameAndIDCard("李四", "110101198001011234")).getResultCode());
        assertEquals(1, answer(pay.setIdentifyQuestion("1", "李梅")).getResultCode());
        assertEquals(1, answer(pay.setPayPassWord("135246", "135246", "ALIYUN_AUTH")).getResultCode());
    }

    @Test
    public void smsCodeAndSecurityAnswerLeadToANewPassword() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        // Waits for the authenticated label, which only the real-name check done in setUp can
        // produce, before starting the forgotten-password path.
        await(() -> wallet.getString(R.string.authenticated).equals(text(wallet, R.id.tv_real_name_auth)), "the wallet info");
        click(wallet, R.id.tv_forget_pswd);
        passSmsCheck();

        IdentifyThroughAnswerQuestionActivity question = follow(IdentifyThroughAnswerQuestionActivity.class);
        await(() -> "你母亲的名字是？".equals(text(question, R.id.tv_question)), "the security question");
        ((EditText) question.findViewById(R.id.edt_answer)).setText("王芳");
        click(question, R.id.btn_next);
        // The wrong answer is refused with a toast, and the same question screen takes the second
        // try.
        awaitToast("答案不正确");
        ((EditText) question.findViewById(R.id.edt_answer)).setText("李梅");
        click(question, R.id.btn_next);

        // These screens are opened from their recorded intents, and each result is later passed
        // back with returnResult, so that the caller's result handling actually runs.
        Intent newIntent = started(ResetPayPwdNewActivity.class);
        ResetPayPwdNewActivity fresh = open(newIntent);
        typeCode(fresh, R.id.edt_pswd, "864200");
        Intent confirmIntent = started(ResetPayPwdConfirmActivity.class);
        ResetPayPwdConfirmActivity confirm = open(confirmIntent);
        typeCode(confirm, R.id.edt_pswd, "864200");
        click(confirm, R.id.btn_confirm);
        awaitToast("重置支付密码成功");
        // Results go back innermost first: confirm to the new-password screen, then that screen to
        // the question screen, which must then finish.
        returnResult(fresh, confirmIntent, confirm);
        returnResult(question, newIntent, fresh);
        assertTrue(question.isFinishing());
        // The server now accepts 864200, which shows the reset reached it and was not only
        // announced by the toast.
        assertEquals(1, answer(PayManager.getInstance().checkOldPassword("864200")).getResultCode());
    }

    @Test
    public void realNameCheckLeadsToANewQuestionAndPassword() {
        VerifyRealNameInfoActivity verify = open(VerifyRealNameInfoActivity.class);
        ((EditText) verify.findViewById(R.id.edit_input_name)).setText("李四");
        ((EditText) verify.findViewById(R.id.edit_input_idcard)).setText("110101198001019999");
        click(verify, R.id.btn_sure);
        // This ID number differs from the one verified in setUp only in its last four digits (9999
        // against 1234), and the check must refuse it.
        awaitToast("身份信息不一致");
        ((EditText) verify.findViewById(R.id.edit_input_idcard)).setText("110101198001011234");
        click(verify, R.id.btn_sure);

        SetIdentifyQuestionActivity question = follow(SetIdentifyQuestionActivity.class);
        click(question, R.id.tv_question);
        // Picks the item at position 2 of the popup list as the new security question.
        pickFromPopup(R.id.recyclerview, 2);
        ((EditText) question.findViewById(R.id.edt_answer)).setText("活着");
        click(question, R.id.btn_next);

        SetPayPwdActivity first = follow(SetPayPwdActivity.class);
        // By the time the first password screen appears, the real-name form is finishing, so it is
        // no longer on the way back.
        assertTrue(verify.isFinishing());
        typeCode(first, R.id.edt_pswd, "112233");
        SetPayPwdInputAgainActivity again = follow(SetPayPwdInputAgainActivity.class);
        typeCode(again, R.id.edt_pswd, "112233");
        click(again, R.id.btn_confirm);
        awaitToast(again.getString(R.string.set_pay_psd_success));
        assertEquals(1, answer(PayManager.getInstance().checkOldPassword("112233")).getResultCode());
    }
}

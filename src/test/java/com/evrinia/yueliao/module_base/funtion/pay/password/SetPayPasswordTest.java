/*
 * Covers setting a first pay password. The first test starts at the wallet and, after the SMS
 * check, tries the face check and Alipay binding, neither of which completes. The second opens the
 * authentication screen with RealNameAuthStatus 1 and walks the real-name, question and two
 * password screens. The third opens the confirmation screen directly and mistypes twice.
 * passwordType reads what the server stored and is the final check in each test: empty after
 * failures, ALIYUN_AUTH after success.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import static com.evrinia.yueliao.module_base.funtion.Screens.answer;
import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.passSmsCheck;
import static com.evrinia.yueliao.module_base.funtion.Screens.pickFromPopup;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static com.evrinia.yueliao.module_base.funtion.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SetIdentifyQuestionActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameInfoActivity;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.MyWalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B6: setting a pay password, from the wallet through the identity check. */
@RunWith(RobolectricTestRunner.class)
public class SetPayPasswordTest {

    @Before
    public void setUp() {
        TestApp.signIn("设密码用户");
    }

    /** The password type the server has stored for the user ("" while none is set). */
    private static String passwordType() {
        return answer(PayManager.getInstance().getSetPasswordType()).getData();
    }

    @Test
    public void faceAndAlipayChecksThatCannotBeDoneSetNoPassword() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        await(() -> text(wallet, R.id.tv_real_name_auth).length() > 0, "the wallet info");
        click(wallet, R.id.tv_set_pswd_for_pay);
        passSmsCheck();
        SetpswAuthenticationActivity auth = follow(SetpswAuthenticationActivity.class);
        // Waits until the bind button shows the bind label, meaning the Alipay state has loaded as
        // unbound.
        await(() -> auth.getString(R.string.alipay_bind).equals(text(auth, R.id.btn_bind)), "the Alipay state");

        // Without RealNameAuthStatus 1, this click ends in the cancelled toast and does not reach
        // the real-name form, unlike in the next test.
        click(auth, R.id.tv_no_bind_hint);
        awaitToast(auth.getString(R.string.auth_cancle));
        click(auth, R.id.btn_bind);
        awaitToast(auth.getString(R.string.tips_alipay_bind_err));
        assertEquals("", passwordType());
    }

    @Test
    public void verifiedUserSetsRealNameQuestionAndPassword() {
        // RealNameAuthStatus 1 makes the same tv_no_bind_hint click lead to the real-name form
        // instead of the cancelled check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetpswAuthenticationActivity.class)
                .putExtra("RealNameAuthStatus", 1);
        SetpswAuthenticationActivity auth = open(intent);
        click(auth, R.id.tv_no_bind_hint);

        RealNameInfoActivity realName = follow(RealNameInfoActivity.class);
        ((EditText) realName.findViewById(R.id.edit_input_name)).setText("张三");
        ((EditText) realName.findViewById(R.id.edit_input_idcard)).setText("11010119900307123X");
        click(realName, R.id.btn_sure);

        SetIdentifyQuestionActivity question = follow(SetIdentifyQuestionActivity.class);
        click(question, R.id.tv_question);
        pickFromPopup(R.id.recyclerview, 1);
        assertEquals("你小学的名字是？", text(question, R.id.tv_question));
        ((EditText) question.findViewById(R.id.edt_answer)).setText("实验小学");
        click(question, R.id.btn_next);

        SetPayPwdActivity first = follow(SetPayPwdActivity.class);
        // Every screen before the first password screen has finished by now, so only the password
        // screens remain open.
        assertTrue(realName.isFinishing() && auth.isFinishing() && question.isFinishing());
        typeCode(first, R.id.edt_pswd, "246810");
        SetPayPwdInputAgainActivity again = follow(SetPayPwdInputAgainActivity.class);
        typeCode(again, R.id.edt_pswd, "246810");
        click(again, R.id.btn_confirm);
        awaitToast(again.getString(R.string.set_pay_psd_success));
        assertTrue(again.isFinishing() && first.isFinishing());
        // ALIYUN_AUTH is the type the server stores for this route, and it is the same type that
        // setUp in the other password tests passes directly.
        assertEquals("ALIYUN_AUTH", passwordType());
    }

    @Test
    public void secondMismatchOfTheConfirmationSendsTheUserBack() {
        // Opened with the first entry, 246810, and the password type as extras, as the first
        // password screen would pass them on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPayPwdInputAgainActivity.class)
                .putExtra("pswd", "246810").putExtra("PayPasswordType", "ALIYUN_AUTH");
        SetPayPwdInputAgainActivity again = open(intent);
        // 246811 differs only in its last digit. The first mismatch shows a toast, keeps the
        // screen open and leaves confirm disabled.
        typeCode(again, R.id.edt_pswd, "246811");
        assertEquals(again.getString(R.string.input_pswd_confirm_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertFalse(again.findViewById(R.id.btn_confirm).isEnabled());
        // A second mismatch, 246812, finishes the screen with RESULT_CANCELED, and nothing is
        // saved on the server.
        typeCode(again, R.id.edt_pswd, "246812");
        assertEquals(again.getString(R.string.confirm_two_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("", passwordType());
    }
}

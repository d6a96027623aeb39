/*
 * Covers the account list screen. Two accounts are signed in so the first is current. The second
 * is added back through the add-account button, the code login and the code screen, and the test
 * waits until the current user id is the second account's. It then resumes the list, taps the
 * first account's row to switch back, and deletes the second account's row. Each step is checked
 * through the adapter's item count, a success toast and the current user id.
 */
package com.evrinia.yueliao.module_login.account;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.awaitToast;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.phoneOf;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/** L11: adding a second account, switching back and removing it. */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    /**
     * Reads the user id of whoever is currently signed in, which is how the tests tell which
     * account is active.
     */
    private static String idOfSelf() {
        return CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId();
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so the list is
     * forced into a 1080 by 1920 frame before its children are searched by the tv_name text. Only
     * rows that fit in that frame can be found, and a missing nickname fails the test.
     */
    private static View row(RecyclerView list, String nickName) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (nickName.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row for " + nickName);
    }

    @Test
    public void addedAccountIsListedAndSwitchedBackFrom() {
        // The second account signs in before the first, so the first is current when the list
        // opens and is the single row awaited below.
        User user = TestApp.signIn("第二个账号");
        String secondId = user.getUserId();
        String secondPhone = phoneOf(user);
        String firstId = TestApp.signIn("第一个账号").getUserId();

        // The controller is kept, not just the activity, so the list screen can be paused and
        // resumed after the second login.
        ActivityController<MultiAccountActivity> controller = Robolectric.buildActivity(MultiAccountActivity.class).setup();
        MultiAccountActivity accounts = controller.get();
        RecyclerView list = (RecyclerView) accounts.findViewById(R.id.recyclerview);
        TestApp.await(() -> list.getAdapter().getItemCount() == 1, "the current account to be listed");

        // Add the second account through the code login.
        accounts.findViewById(R.id.tv_add_account).performClick();
        LoginByCodeActivity login = open(awaitStarted(LoginByCodeActivity.class));
        EditText phoneEdit = (EditText) login.findViewById(R.id.phone_num_sms_login);
        // The field may already show a number from an earlier login, so it is emptied before
        // typing.
        phoneEdit.setText("");
        type(phoneEdit, secondPhone);
        login.findViewById(R.id.btn_send_sms).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(secondPhone));
        // The add-account login is complete when the current user id becomes the second account's.
        TestApp.await(() -> secondId.equals(idOfSelf()), "the second account to log in");

        // Back on the account list both accounts show; switch back to the first one.
        controller.pause().resume();
        // Once the screen is paused and resumed, the list is expected to hold both accounts.
        TestApp.await(() -> list.getAdapter().getItemCount() == 2, "both accounts to be listed");
        // The row's content view is tapped, not the row itself, and switching must keep both
        // entries listed.
        row(list, "第一个账号").findViewById(R.id.content).performClick();
        awaitToast(accounts.getString(R.string.tips_switch_account_success));
        assertEquals(firstId, idOfSelf());
        assertEquals(2, list.getAdapter().getItemCount());

        // Remove the second account from this phone.
        row(list, "第二个账号").findViewById(R.id.tv_delete).performClick();
        // Deleting shows its own toast and leaves one row, the current first account.
        awaitToast(accounts.getString(R.string.tips_delete_account_success));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

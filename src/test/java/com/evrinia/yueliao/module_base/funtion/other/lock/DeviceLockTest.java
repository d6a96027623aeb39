/*
 * Drives the device lock screens from the security settings as a user would and reads the outcome
 * back from DeviceLockHelper. The first test sets a lock by typing the same six digits twice, then
 * turns it off through the unlock screen after one wrong code. The second sets a lock directly,
 * fails the reset screen three times, takes the forgotten-code path through the SMS check and sets
 * a new code. Results of screens started for a result are handed back to their parents by hand
 * with returnResult, since nothing else delivers them in the test.
 */
package com.evrinia.yueliao.module_base.funtion.other.lock;

import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.passSmsCheck;
import static com.evrinia.yueliao.module_base.funtion.Screens.returnResult;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static com.evrinia.yueliao.module_base.funtion.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.setting.SecureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B12: the device lock set, checked on the lock screen, turned off, and reset through the SMS check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockTest {

    @Test
    public void lockIsSetTwiceOverThenUnlockedToTurnItOff() {
        SecureSettingActivity settings = open(SecureSettingActivity.class);
        click(settings, R.id.layout_device_lock_set);
        SetDeviceLockActivity set = follow(SetDeviceLockActivity.class);
        // The first entry only records the code and finish stays hidden; entering the same code
        // again makes finish visible.
        typeCode(set, R.id.edt_pswd, "135790");
        assertEquals(View.GONE, set.findViewById(R.id.tv_finish).getVisibility());
        typeCode(set, R.id.edt_pswd, "135790");
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_finish).getVisibility());
        click(set, R.id.tv_finish);
        assertTrue(set.isFinishing());
        // After finishing, DeviceLockHelper accepts the new code.
        assertTrue(DeviceLockHelper.checkPassword("135790"));

        click(settings, R.id.layout_device_lock_close);
        // started is used instead of follow because the intent is needed later for returnResult.
        Intent unlockIntent = started(UnLockDeviceLockActivity.class);
        UnLockDeviceLockActivity unlock = open(unlockIntent);
        // A wrong code counts one error and keeps the unlock screen open; the right one then
        // finishes it with RESULT_OK.
        typeCode(unlock, R.id.edt_pswd, "000000");
        assertEquals(1, DeviceLockHelper.getInputErrorTime());
        assertFalse(unlock.isFinishing());
        typeCode(unlock, R.id.edt_pswd, "135790");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // Delivering that result to the settings screen is what turns the lock off, so the old
        // code no longer checks.
        returnResult(settings, unlockIntent, unlock);
        assertFalse(DeviceLockHelper.checkPassword("135790"));
    }

    @Test
    public void forgottenLockIsResetAfterThreeWrongCodesAndTheSmsCheck() {
        // This test signs in because the SMS check reads the signed-in user's phone number; the
        // lock is set directly, without the screens.
        TestApp.signIn("设备锁用户");
        DeviceLockHelper.setPassword("111111");
        SecureSettingActivity settings = open(SecureSettingActivity.class);
        click(settings, R.id.layout_device_lock_change);
        ResetDeviceLockActivity reset = follow(ResetDeviceLockActivity.class);
        // Three wrong codes raise the error count to 3.
        for (int i = 0; i < 3; i++) {
            typeCode(reset, R.id.edt_pswd, "999999");
        }
        assertEquals(3, DeviceLockHelper.getInputErrorTime());
        // Even the right code is not checked any more: the way out is the forgotten-code dialog.
        typeCode(reset, R.id.edt_pswd, "111111");
        // After the three failures the right code opens the forgotten-code dialog; confirming it
        // starts the SMS check.
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertTrue(forgot.isShowing());
        forgot.findViewById(R.id.confirm).performClick();
        // Follows SmsCodeForIdentifyActivity, asks for a code, types the one the stub server sent
        // to the signed-in user's phone and waits until that screen finishes.
        passSmsCheck();

        Intent setIntent = started(SetDeviceLockActivity.class);
        SetDeviceLockActivity set = open(setIntent);
        // The set screen opened after the check shows the reset wording in its tip.
        assertEquals(set.getString(R.string.tip_reset_device_lock_password_input_first), text(set, R.id.tv_tip));
        typeCode(set, R.id.edt_pswd, "222222");
        typeCode(set, R.id.edt_pswd, "222222");
        click(set, R.id.tv_finish);
        // Handing the set screen's result back to the reset screen makes the reset screen finish.
        returnResult(reset, setIntent, set);
        assertTrue(reset.isFinishing());
        // The new code now checks and the old one no longer does.
        assertTrue(DeviceLockHelper.checkPassword("222222"));
        assertFalse(DeviceLockHelper.checkPassword("111111"));
    }
}

package com.evrinia.yueliao.module_base.funtion.other.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;
import com.evrinia.yueliao.module_mine.setting.SecureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** B12: the device lock set, checked on the lock screen and turned off from the security settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockTest {

    private static void enter(Activity screen, String code) {
        PasswordInputEditText input = screen.findViewById(R.id.edt_pswd);
        ((EditText) input.getChildAt(0)).setText(code);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void lockIsSetTwiceOverThenUnlockedToTurnItOff() {
        SecureSettingActivity settings = Robolectric.buildActivity(SecureSettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_device_lock_set).performClick();
        Intent setIntent = shadowOf(settings).getNextStartedActivity();
        SetDeviceLockActivity set = Robolectric.buildActivity(SetDeviceLockActivity.class, setIntent).setup().get();
        enter(set, "135790");
        assertEquals(View.GONE, set.findViewById(R.id.tv_finish).getVisibility());
        enter(set, "135790");
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_finish).getVisibility());
        set.findViewById(R.id.tv_finish).performClick();
        assertTrue(set.isFinishing());
        assertTrue(DeviceLockHelper.checkPassword("135790"));

        settings.findViewById(R.id.layout_device_lock_close).performClick();
        ShadowActivity.IntentForResult unlockIntent = shadowOf(settings).getNextStartedActivityForResult();
        UnLockDeviceLockActivity unlock = Robolectric.buildActivity(UnLockDeviceLockActivity.class, unlockIntent.intent).setup().get();
        enter(unlock, "000000");
        assertEquals(1, DeviceLockHelper.getInputErrorTime());
        assertFalse(unlock.isFinishing());
        enter(unlock, "135790");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        shadowOf(settings).receiveResult(unlockIntent.intent, Activity.RESULT_OK, null);
        assertFalse(DeviceLockHelper.checkPassword("135790"));
    }
}

/*
 * Covers sign-up for a number that has no account. verifyNewNumber drives code login with the stub
 * server's SMS code until the profile screen opens, and the tests then fill that screen in.
 * deliverResult feeds back the results of screens the profile started for a result, with the
 * request code the screen expects. The full test supplies avatar, name, birthday and region, then
 * registers. It checks both the saved self user and the profile loaded from the server. The other
 * test shows that registration is blocked when no avatar is chosen.
 */
package com.evrinia.yueliao.module_login.register;

import static com.evrinia.yueliao.module_login.LoginScreens.awaitStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.clearStarted;
import static com.evrinia.yueliao.module_login.LoginScreens.newPhone;
import static com.evrinia.yueliao.module_login.LoginScreens.open;
import static com.evrinia.yueliao.module_login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;
import com.evrinia.yueliao.module_mine.personal.SelectAreaActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** L4: completing the sign-up profile of a newly verified number. */
@RunWith(RobolectricTestRunner.class)
public class EditBasicInfoActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        clearStarted();
    }

    /** A new number is verified by SMS code, which leads to the profile screen. */
    private EditBasicInfoActivity verifyNewNumber(String phone) {
        // Code login is the way in; once a number with no account is verified, the profile screen
        // is what starts.
        LoginByCodeActivity login = open(LoginByCodeActivity.class);
        EditText phoneEdit = (EditText) login.findViewById(R.id.phone_num_sms_login);
        // Emptied first so the typed number is the field's only content.
        phoneEdit.setText("");
        type(phoneEdit, phone);
        login.findViewById(R.id.btn_send_sms).performClick();
        VerifyCodeActivity verify = open(awaitStarted(VerifyCodeActivity.class));
        ((RoundRectInputEditText) verify.findViewById(R.id.edt_code)).setText(ApiServer.smsCode(phone));
        // Opens the started profile screen so the tests act on a live instance.
        return open(awaitStarted(EditBasicInfoActivity.class));
    }

    @Test
    public void newUserFillsInTheProfileAndIsRegistered() throws Exception {
        String phone = newPhone();
        EditBasicInfoActivity profile = verifyNewNumber(phone);

        // Avatar: the cropped picture comes back from the crop screen.
        CameraUtil.mCropFile.getParentFile().mkdirs();
        // A 64 by 64 PNG is written to CameraUtil.mCropFile, and try-with-resources closes the
        // stream before the result is delivered, so the file is complete when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(CameraUtil.mCropFile)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered under request code 3 with no data intent; the picture itself is taken from the
        // file written above, which is why the stored profile gets a head image.
        deliverResult(profile, 3, Activity.RESULT_OK, null);

        type((EditText) profile.findViewById(R.id.name_edit), "新来的");

        // Birthday from the date picker.
        profile.findViewById(R.id.birthday_login_form).performClick();
        // The birthday picker is a dialog, so it is fetched as the latest dialog shown rather than
        // through the activity's views.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(2000);
        // Only the year is changed; month and day keep the picker's own values.
        picker.findViewById(R.id.btn_submit).performClick();

        // Region: province, then city.
        profile.findViewById(R.id.city_select_rl).performClick();
        Intent areaIntent = awaitStarted(SelectAreaActivity.class);
        SelectAreaActivity area = open(areaIntent);
        // pick looks each name up in the list as it stands, so the province has to be chosen
        // before its city can be found.
        pick(area, "广东省");
        pick(area, "广州市");
        assertTrue(area.isFinishing());
        // The area screen's result is read from its shadow and checked, then handed to the profile
        // by hand under request code 4.
        Intent picked = Shadows.shadowOf(area).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(area).getResultCode());
        // The city id is checked here and again in the stored profile, which ties the picked
        // region to what the server keeps.
        assertEquals(124, picked.getIntExtra("city_id", 0));
        assertEquals("广东省", picked.getStringExtra("province_name"));
        deliverResult(profile, 4, Activity.RESULT_OK, picked);

        profile.findViewById(R.id.next_step_btn).performClick();
        awaitStarted(DataDownloadActivity.class);
        // The profile screen finishes once registration starts data download.
        assertTrue(profile.isFinishing());

        User self = CoreManager.getSelf(RuntimeEnvironment.getApplication());
        assertEquals("新来的", self.getNickName());
        // endsWith allows for a prefix such as the area code in the stored telephone.
        assertTrue(self.getTelephone().endsWith(phone));

        // The server keeps what was filled in.
        AtomicReference<ObjectResult<User>> info = new AtomicReference<>();
        // Loaded from the server rather than the local copy, so the checks cover what registration
        // actually sent.
        BaseHttpManager.loadLoginUserInfo().subscribe(info::set);
        TestApp.await(() -> info.get() != null, "the user's profile");
        User stored = info.get().getData();
        assertEquals("新来的", stored.getNickName());
        assertEquals(20, stored.getProvinceId());
        assertEquals(124, stored.getCityId());
        // The test never picks a sex, so 0 is what registration stores without a choice.
        assertEquals(0, stored.getSex());
        assertTrue(stored.getHeadImgUrl() != null && !stored.getHeadImgUrl().isEmpty());
    }

    @Test
    public void registeringWithoutAnAvatarIsRefused() {
        EditBasicInfoActivity profile = verifyNewNumber(newPhone());
        type((EditText) profile.findViewById(R.id.name_edit), "没头像");
        // A name is filled in but no avatar is chosen, so tapping next shows a tip dialog instead
        // of registering.
        profile.findViewById(R.id.next_step_btn).performClick();
        assertEquals(profile.getString(R.string.must_select_avatar_can_register),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());
        // The button stays enabled, so the user can add an avatar and try again.
        assertTrue(profile.findViewById(R.id.next_step_btn).isEnabled());
    }

    /**
     * Clicks the row whose Area name equals the given name and fails the test when the adapter has
     * no such row. performItemClick with a null view runs the list's item click listener with that
     * position as both position and id.
     */
    private static void pick(SelectAreaActivity area, String name) {
        ListView list = (ListView) area.findViewById(R.id.lv_area);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.evrinia.yueliao.module_base.base.db.bean.Area) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    /** What the system does when a screen the activity started for a result returns. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        // getDeclaredMethod finds the protected method on Activity, setAccessible lets the test
        // call it, and invoke dispatches to the given activity's override.
        java.lang.reflect.Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(activity, requestCode, resultCode, data);
    }
}

/*
 * Checks that a long press on another user's avatar in the full-screen preview shows the
 * SaveWindow sheet, and that its save action writes the very same bytes into a yueliao folder
 * under DCIM. One user uploads a generated JPEG as avatar; a second user then opens that profile,
 * taps the avatar and follows the preview it starts. The private longPress helper holds a touch
 * long enough on the looper clock for the long press to fire.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.SingleImagePreviewActivity;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_mine.personal.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** B14: a long press on a profile's avatar viewed full screen offers to save it, and the picture lands in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class SaveWindowTest {

    @Test
    public void longPressSavesTheAvatarToTheGallery() throws Exception {
        // Another user, with an avatar uploaded as the profile editor uploads it.
        String other = TestApp.signIn("有头像的人").getUserId();
        // A blank 60x60 bitmap, compressed to JPEG at quality 90 into a temp file, serves as the
        // avatar and later as the bytes to compare.
        File avatar = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload's outcome, a value or an error, lands in the same reference, so the wait only
        // shows that something came back.
        AtomicReference<Object> uploaded = new AtomicReference<>();
        UserHttpManager.getInstance().uploadUserAvatar(avatar).subscribe(uploaded::set, uploaded::set);
        await(() -> uploaded.get() != null, "the avatar upload");

        // Signing in as a second user makes the first one's profile a stranger's, named by the
        // userId extra.
        TestApp.signIn("存头像的人");
        PersonalCenterActivity profile = MineTestKit.open(PersonalCenterActivity.class, new Intent().putExtra("userId", other));
        // Waiting for the name means the profile has loaded from the server before the avatar is
        // tapped.
        await(() -> "有头像的人".equals(((TextView) profile.findViewById(R.id.tv_center_name)).getText().toString()), "the profile");
        MineTestKit.click(profile, R.id.layout_center_photo_top);
        SingleImagePreviewActivity preview = follow(SingleImagePreviewActivity.class);
        ImageView picture = preview.findViewById(R.id.image_view);
        await(() -> picture.getDrawable() != null, "the picture");
        longPress(picture);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // On failure the message shows what the latest dialog was, or null.
        assertTrue(String.valueOf(sheet), sheet instanceof SaveWindow && sheet.isShowing());

        // Saving closes the sheet first; the success toast is awaited since the save finishes
        // later.
        sheet.findViewById(R.id.save_image).performClick();
        assertFalse(sheet.isShowing());
        awaitToast(preview.getString(R.string.save_image_success));
        // Exactly one file must be in DCIM/yueliao, byte for byte the uploaded JPEG.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yueliao").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /** A finger held on the view until the long press is felt. */
    private static void longPress(View view) {
        // Both events share one down time; between them the main looper is advanced 100 ms past
        // the system long-press timeout, so the pending long-press callback runs before the finger
        // lifts at (1,1).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }
}

package com.evrinia.yueliao.module_base.base.view.activity;

import static com.evrinia.yueliao.module_base.funtion.Screens.tap;
import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinia.yueliao.module_base.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B14: one picture full screen, closed by a tap; a picture without a path is reported missing. */
@RunWith(RobolectricTestRunner.class)
public class SingleImagePreviewActivityTest {

    private static Intent preview(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), SingleImagePreviewActivity.class).putExtra("path", path);
    }

    @Test
    public void tapClosesThePictureAndAMissingPathIsReported() {
        SingleImagePreviewActivity picture = open(preview("http://127.0.0.1:1/avatar.jpg"));
        assertFalse(picture.isFinishing());
        // The picture cannot be had here: the viewer shows its error image, which takes taps too.
        PhotoView image = picture.findViewById(R.id.image_view);
        await(() -> image.getDrawable() != null, "the picture");
        tap(image);
        assertTrue(picture.isFinishing());

        SingleImagePreviewActivity missing = open(preview(""));
        assertEquals(missing.getString(R.string.image_not_found), ShadowToast.getTextOfLatestToast());
    }
}

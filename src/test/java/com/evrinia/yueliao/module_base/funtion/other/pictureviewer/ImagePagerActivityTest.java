/*
 * Opens the image viewer on four urls, one of them empty, and checks three things: the page
 * indicator counts only the three real images, paging moves the indicator, and pressing back
 * finishes with RESULT_OK and an index into the list as given.
 */
package com.evrinia.yueliao.module_base.funtion.other.pictureviewer;

import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evrinia.yueliao.module_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;

/** B14: the full-screen image viewer of chats, posts and profiles. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void pagesThroughTheImagesAndReportsTheOneShownLast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, (Serializable) Arrays.asList(
                        "http://127.0.0.1:1/a.jpg", "", "http://127.0.0.1:1/b.jpg", "http://127.0.0.1:1/c.jpg"))
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1);
        ImagePagerActivity viewer = open(intent);
        assertEquals("2/3", text(viewer, R.id.indicator));

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.indicator));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // The index among the urls given, the empty one included.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Pager item 2 is the third real image, c.jpg. Among the four urls it sits at position 3,
        // because the empty url at position 1 comes before it, so the result carries 3 and not 2.
        assertEquals(3, shadowOf(viewer).getResultIntent().getIntExtra("index", -1));
    }
}

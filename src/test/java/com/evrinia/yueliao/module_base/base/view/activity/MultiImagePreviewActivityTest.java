/*
 * Checks the feedback screen's picture preview: two generated photos are posted to the feedback
 * screen as picked images, and the second grid cell is tapped. The preview it starts must open on
 * that picture, show the current page in its title and finish when a page is tapped.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.evrinia.yueliao.module_mine.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

/** B14: the pictures picked for a feedback are viewed full screen from the one tapped, swiped through and closed by a tap. */
@RunWith(RobolectricTestRunner.class)
public class MultiImagePreviewActivityTest {

    @Test
    public void tappedPictureOpensInTheSwipeablePreview() throws Exception {
        TestApp.signIn("看图的人");
        FeedbackActivity feedback = MineTestKit.open(FeedbackActivity.class);
        // Writes two 40x30 black JPEGs to the cache directory and posts each path as an EventGPU
        // event, so the grid holds them in this order.
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            File photo = new File(feedback.getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            EventBus.getDefault().post(new EventMessageObj.EventGPU(photo.getPath()));
        }
        GridView grid = feedback.findViewById(R.id.grid_view);
        // Clicks position 1, the second picture, with no view; the preview is expected to open on
        // it, hence the title 2/2.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(MultiImagePreviewActivity.class.getName(), intent.getComponent().getClassName());

        MultiImagePreviewActivity preview = open(intent);
        assertEquals("2/2", text(preview, R.id.tv_title_center));
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Moving the pager to page 0 turns the title to 1/2, so the title counts the current page
        // from one.
        pager.setCurrentItem(0);
        assertEquals("1/2", text(preview, R.id.tv_title_center));

        View root = preview.getWindow().getDecorView();
        // The window is never laid out by itself in the test, so the decor view is measured and
        // laid out at 480x800 to make the pager create its page views; two children mean both
        // pages exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(2, pager.getChildCount());
        // Clicking the first page's view finishes the preview.
        pager.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }
}

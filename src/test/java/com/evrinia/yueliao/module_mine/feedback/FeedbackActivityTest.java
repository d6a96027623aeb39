/*
 * Checks that the feedback screen sends a text with one picture and turns the picture counter and
 * submit button on and off. A real JPEG is written to the cache first and reaches the screen as an
 * event, the way a photo taken with the camera screen would. The screen then gets a valid text, a
 * click on submit, and a wait for it to close.
 */
package com.evrinia.yueliao.module_mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import de.greenrobot.event.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** M14: feedback with a picture is sent (the picture uploaded first); too short a text cannot be. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackWithAPictureIsSubmitted() throws Exception {
        TestApp.signIn("反馈的人");
        FeedbackActivity screen = MineTestKit.open(FeedbackActivity.class);
        // A photo taken with the camera screen arrives as its file path.
        File photo = new File(screen.getCacheDir(), "feedback.jpg");
        // A real 40×30 JPEG is written so the screen has an actual file to upload; a path to a
        // missing file would not exercise the upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The event carries only the path, and the screen reacts to it as it would to a camera
        // result.
        EventBus.getDefault().post(new EventMessageObj.EventGPU(photo.getPath()));
        assertEquals("1/9张", ((TextView) screen.findViewById(R.id.tv_image_number)).getText().toString());

        EditText text = screen.findViewById(R.id.edit_suggestion);
        // The two-character text is too short, so the submit button stays disabled; the longer
        // sentence below enables it.
        text.setText("太短");
        assertFalse(screen.findViewById(R.id.tv_title_right).isEnabled());
        text.setText("聊天记录偶尔会加载很慢，希望改进");
        assertTrue(screen.findViewById(R.id.tv_title_right).isEnabled());

        MineTestKit.click(screen, R.id.tv_title_right);
        // Finishing is the screen's sign that the upload and the submit both completed, and only
        // then is the toast checked.
        TestApp.await(screen::isFinishing, "the feedback to be sent");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}

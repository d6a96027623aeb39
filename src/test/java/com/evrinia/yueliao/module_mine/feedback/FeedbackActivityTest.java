package com.evrinia.yueliao.module_mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** M14: feedback of ten characters or more is sent; shorter text cannot be. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackIsSubmitted() {
        TestApp.signIn("反馈的人");
        FeedbackActivity screen = MineTestKit.open(FeedbackActivity.class);
        EditText text = screen.findViewById(R.id.edit_suggestion);
        text.setText("太短");
        assertFalse(screen.findViewById(R.id.tv_title_right).isEnabled());
        text.setText("聊天记录偶尔会加载很慢，希望改进");
        assertTrue(screen.findViewById(R.id.tv_title_right).isEnabled());

        MineTestKit.click(screen, R.id.tv_title_right);
        TestApp.await(screen::isFinishing, "the feedback to be sent");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Opens another user's post as a newly signed-in user, taps share and picks WeChat from the
 * choices. With no WeChat app present, the program shows a toast, starts no screen and leaves the
 * choices dialog open.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a post to WeChat from its page: this phone has no WeChat app, so the program says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class WeChatShareTest {

    @Test
    public void sharingToWeChatWithoutTheAppAsksForItAndKeepsTheChoices() {
        String post = DynamicTestKit.other("微信分享作者").post("分享到微信");
        TestApp.signIn("微信分享者");
        DetailsActivity page = DynamicTestKit.open(DetailsActivity.class,
                new Intent().putExtra("DynamicBean", DynamicTestKit.bean(post)));
        TestApp.await(() -> DynamicTestKit.find(page.getWindow().getDecorView(), R.id.tv_send_to_other, null) != null,
                "the share button");
        DynamicTestKit.tap(DynamicTestKit.find(page.getWindow().getDecorView(), R.id.tv_send_to_other, null));
        // getLatestDialog returns the last dialog shown, here the share choices the tap opened.
        Dialog choices = ShadowDialog.getLatestDialog();
        assertNotNull("the share choices should show", choices);

        DynamicTestKit.tap(choices.findViewById(R.id.tv_weixin));
        // The toast is read straight after the tap, with no waiting.
        assertEquals("请确认手机是否安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue("the choices stay open for another target", choices.isShowing());
        // A null next activity means the tap started no other screen or app.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}

/*
 * Signs a user in, opens the about screen and taps its title-bar share icon. It then checks that a
 * popup appears, and that choosing the system-share entry closes the popup and starts a chooser
 * wrapping an ACTION_SEND intent. The shared text must contain the signed-in account and end with
 * the configured website.
 */
package com.evrinia.yueliao.module_mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M26: the about screen's share icon sends the invitation with the site link through the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {

    @Test
    public void shareIconSendsTheInvitationWithTheSiteLink() {
        User self = TestApp.signIn("关于页分享者");
        AboutActivity about = MineTestKit.open(AboutActivity.class);
        MineTestKit.click(about, R.id.iv_title_right);
        // Robolectric records every popup the application shows, so the latest one is the popup
        // that the share tap just opened.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());

        sheet.getContentView().findViewById(R.id.tv_share_app_system).performClick();
        // Picking the entry must dismiss the sheet rather than leave it open behind the chooser.
        assertFalse(sheet.isShowing());
        Intent chooser = MineTestKit.nextStarted(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failing check prints the whole
        // invitation.
        assertTrue(text, text.contains(self.getAccount()));
        assertTrue(text, text.endsWith(CoreManager.getConfig().website));
    }
}

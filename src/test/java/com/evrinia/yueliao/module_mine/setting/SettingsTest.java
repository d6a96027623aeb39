/*
 * Checks the settings screens, mostly against the live server and local storage. Covered are
 * notice switches and the comment notice kind, the new-message switch, clearing chats, chat font
 * size, clearing the cache, third-party accounts and the device lock, the about screen, and
 * logging out. Screens that start others are followed through `MineTestKit.nextStarted` and the
 * captured intent. Server checks run inside `TestApp.await` with exceptions turned into
 * `AssertionError`, and local checks read `SPUtils`, `SessionDao` and the privacy settings.
 */
package com.evrinia.yueliao.module_mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.funtion.other.lock.SetDeviceLockActivity;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screens: notices (M20), general (M21), cache (M22), account safety (M23), about (M24), log out (M25). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void noticeSwitchesAndTheCommentNoticeKind() throws Exception {
        TestApp.signIn("通知用户");
        MessageNotificationActivity screen = MineTestKit.open(MessageNotificationActivity.class);
        TextView commentKind = screen.findViewById(R.id.tv_type_dynamic);
        // The comment notice kind arrives from the server, so the test waits for "我关注的人" before it
        // touches any switch.
        TestApp.await(() -> "我关注的人".equals(commentKind.getText().toString()), "the notice kinds from the server");

        ((SwitchButton) screen.findViewById(R.id.switch_voice)).toggle(false);
        // Turning the voice switch off stores true under `NEW_MSG_NO_VOICE`; the stored value is
        // the reverse of the switch.
        assertTrue(SPUtils.getBoolean(screen, "NEW_MSG_NO_VOICE", false));

        MineTestKit.click(screen, R.id.rl_dynamic_comments);
        Intent kind = MineTestKit.nextStarted(screen);
        // The comment notice row starts the kind chooser with type "1".
        assertEquals("1", kind.getStringExtra("type"));
        NotificationTypeActivity choose = MineTestKit.open(NotificationTypeActivity.class, kind);
        // Choosing "close" must reach the server as `isMsgCommentNotice` -1.
        MineTestKit.click(choose, R.id.rl_close);
        TestApp.await(() -> {
            try {
                JsonObject me = MineTestKit.call("user/get/url", MineTestKit.selfToken()).getAsJsonObject("data");
                return me.getAsJsonObject("settings").get("isMsgCommentNotice").getAsInt() == -1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the closed comment notices on the server");
    }

    /**
     * Reads `isNewNotice` from the server's privacy settings; any failure becomes an
     * `AssertionError` so it can be used inside `TestApp.await`.
     */
    private static int newNoticeOnTheServer() {
        try {
            return MineTestKit.call("user/get/privacy/setting", MineTestKit.selfToken()).getAsJsonObject("data").get("isNewNotice").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newMessageSwitchReachesTheServerEachTime() {
        TestApp.signIn("新消息开关用户");
        MessageNotificationActivity screen = MineTestKit.open(MessageNotificationActivity.class);
        SwitchButton newMsg = screen.findViewById(R.id.switch_new_msg);
        assertTrue(newMsg.isEnabled());
        // The expected server value after the first toggle is the reverse of the current state: if
        // the switch starts checked, the first toggle gives 0 and the second gives 1.
        int first = newMsg.isChecked() ? 0 : 1;

        newMsg.toggle(false);
        // The first change must reach both the server and the locally kept privacy settings.
        TestApp.await(() -> newNoticeOnTheServer() == first
                && PrivacySettingUtil.getPrivacySettings(screen).getIsNewNotice() == first, "the first switch saved");
        newMsg.toggle(false);
        // The second toggle must also reach the server, showing the switch still sends after one
        // change.
        TestApp.await(() -> newNoticeOnTheServer() == 1 - first, "the second switch on the server");
    }

    @Test
    public void clearingAllChatsEmptiesTheLocalSessions() {
        TestApp.signIn("清空记录的人");
        String me = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        ChatMessage message = new ChatMessage();
        // A message from another user id to the signed-in user is made up and turned into a
        // session, so there is something to clear.
        message.setFromUserId("30003");
        message.setToUserId(me);
        message.setPacketId("p-30003");
        message.setContent("你好");
        // The send time is given in seconds.
        message.setTimeSend(System.currentTimeMillis() / 1000);
        SessionDao.getInstance().createNewSession(message, "你好");
        assertFalse(SessionDao.getInstance().getAllSessionMsgList().isEmpty());

        SettingGeneralActivity screen = MineTestKit.open(SettingGeneralActivity.class);
        // Clearing asks for confirmation, and the toast "删除成功" marks the end before the sessions
        // are checked.
        MineTestKit.click(screen, R.id.layout_general_clear_history);
        MineTestKit.confirmLatestDialog();
        TestApp.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), "the cleared message");
        assertTrue(SessionDao.getInstance().getAllSessionMsgList().isEmpty());
    }

    @Test
    public void chatFontSizeIsKept() {
        TestApp.signIn("字体用户");
        SettingGeneralActivity general = MineTestKit.open(SettingGeneralActivity.class);
        MineTestKit.click(general, R.id.layout_general_chat_font);
        Intent next = MineTestKit.nextStarted(general);
        assertEquals(FontSizeActivity.class.getName(), next.getComponent().getClassName());

        FontSizeActivity screen = MineTestKit.open(FontSizeActivity.class, next);
        ((SeekBar) screen.findViewById(R.id.sb_font_size)).setProgress(3);
        assertEquals(19, SPUtils.getInt(screen, FontSizeActivity.KEY_CHAT_FONT_SIZE, 0));
        // A second screen opened without the first one's intent must read the stored value back as
        // progress 3.
        FontSizeActivity again = MineTestKit.open(FontSizeActivity.class);
        assertEquals(3, ((SeekBar) again.findViewById(R.id.sb_font_size)).getProgress());
    }

    @Test
    public void clearingTheCacheDeletesTheAppFiles() throws Exception {
        TestApp.signIn("清缓存的人");
        // A 2048-byte file is written under the app directory so the cache is not empty and the
        // clear button is enabled.
        File dir = new File(ModuleBase.getAppDir(), "images");
        dir.mkdirs();
        File cached = new File(dir, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }

        CacheActivity screen = MineTestKit.open(CacheActivity.class);
        assertTrue(screen.findViewById(R.id.btn_clear_chat).isEnabled());
        MineTestKit.click(screen, R.id.btn_clear_chat);
        // Clearing must delete the file, and the button then turns disabled because nothing is
        // left to clear.
        TestApp.await(() -> !cached.exists() && !screen.findViewById(R.id.btn_clear_chat).isEnabled(), "the cache to be cleared");
    }

    @Test
    public void safetyShowsNoThirdAccountsAndTheirSignInsDecline() {
        TestApp.signIn("安全用户");
        SettingSafetyActivity screen = MineTestKit.open(SettingSafetyActivity.class);
        // A new account has no third-party accounts bound, so both rows show "未绑定".
        assertEquals("未绑定", ((TextView) screen.findViewById(R.id.tv_safety_wechat)).getText().toString());
        assertEquals("未绑定", ((TextView) screen.findViewById(R.id.tv_safety_qq)).getText().toString());

        // No client app is installed in the test environment, so each click only shows a toast
        // asking to check that the client is installed.
        MineTestKit.click(screen, R.id.layout_safety_qq);
        assertEquals("请确认手机是否安装QQ客户端", ShadowToast.getTextOfLatestToast());
        MineTestKit.click(screen, R.id.layout_safety_wechat);
        assertEquals("请确认手机是否安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceLockIsSetFromTheSafetyScreen() {
        TestApp.signIn("设备锁用户");
        SettingSafetyActivity safety = MineTestKit.open(SettingSafetyActivity.class);
        // The device lock goes through two screens: safety starts `SecureSettingActivity`, which
        // then starts `SetDeviceLockActivity`.
        MineTestKit.click(safety, R.id.layout_device_lock);
        Intent next = MineTestKit.nextStarted(safety);
        assertEquals(SecureSettingActivity.class.getName(), next.getComponent().getClassName());

        SecureSettingActivity secure = MineTestKit.open(SecureSettingActivity.class, next);
        MineTestKit.click(secure, R.id.layout_device_lock_set);
        assertEquals(SetDeviceLockActivity.class.getName(), MineTestKit.nextStarted(secure).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionWithoutAnUpdateAndOpensTheAgreement() {
        TestApp.signIn("关于用户");
        AboutActivity screen = MineTestKit.open(AboutActivity.class);
        assertEquals("v4.1.2", ((TextView) screen.findViewById(R.id.version_tv)).getText().toString());
        // The update button is hidden once the version check finds no newer version.
        TestApp.await(() -> screen.findViewById(R.id.btn_update).getVisibility() == View.GONE, "the version check");

        MineTestKit.click(screen, R.id.tv_user_agreement);
        Intent web = MineTestKit.nextStarted(screen);
        assertEquals(WebAgreementActivity.class.getName(), web.getComponent().getClassName());
        // The agreement screen gets its URL from the configured `GET_USER_AGREEMENT`.
        assertEquals(CoreManager.getConfig().GET_USER_AGREEMENT, web.getStringExtra("url"));
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndHere() throws Exception {
        TestApp.signIn("退出的人");
        MineTestKit.routerOnThisApp();
        // The token is saved before logging out so the server can be asked about it afterwards.
        String token = MineTestKit.selfToken();
        SettingActivity screen = MineTestKit.open(SettingActivity.class);
        MineTestKit.click(screen, R.id.layout_setting_exit);
        // No password yet: the first dialog offers to set one; skipping it leads to the exit dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        MineTestKit.confirmLatestDialog();
        // Signed out, the program goes on as the public (tourist) account.
        TestApp.await(UserInfoUtil::isTourist, "the local sign-out");
        JsonObject answer = MineTestKit.call("user/get/url", token);
        // A result code other than 1 for the old token shows the server ended that session; the
        // whole answer is the failure message.
        assertTrue(answer.toString(), answer.get("resultCode").getAsInt() != 1);
    }
}

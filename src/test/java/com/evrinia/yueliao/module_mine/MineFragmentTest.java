/*
 * Hosts MineFragment in a plain FragmentActivity and checks three of its jobs against the stub
 * server. The profile card shows the signed-in user and the counts the server reports. Scan
 * results are pushed straight into onActivityResult, with the scanned text in result_content. Each
 * scan test then reads which screen or toast follows: a user code, a code for the user's own
 * group, a web login code, an ordinary link, and unreadable text. The share row is checked through
 * the chooser intent it starts.
 */
package com.evrinia.yueliao.module_mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: the own card (M1), scanned codes (M13) and sharing the app (M26). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set by openMineTab; each test calls that helper before touching the fragment.
     */
    private MineFragment fragment;

    private FragmentActivity openMineTab() {
        // setup takes the host through create, start and resume, and commitNow adds the fragment
        // at once, so its views exist when the helper returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void ownCardShowsNicknameAccountAndTheServersCounts() throws Exception {
        // The other user is made before signIn, because each signIn replaces the program's user
        // with the newest one.
        MineTestKit.Other star = MineTestKit.other("明星");
        User self = TestApp.signIn("卡片主人");
        // The follow is made on the server as the card owner, so the count on the card can only
        // come from the server.
        MineTestKit.call("friends/attention/add", MineTestKit.selfToken(), "toUserId", star.userId);

        openMineTab();
        TextView name = fragment.findViewById(R.id.nick_name_tv);
        TextView attention = fragment.findViewById(R.id.tv_me_attention);
        // The count arrives asynchronously, so the test waits for "1" before reading the other
        // fields.
        TestApp.await(() -> "1".equals(attention.getText().toString()), "the follow count from the server");
        assertEquals("卡片主人", name.getText().toString());
        assertEquals("悦玩号：" + self.getAccount(), ((TextView) fragment.findViewById(R.id.account_number_tv)).getText().toString());
        assertEquals("0", ((TextView) fragment.findViewById(R.id.tv_me_fans)).getText().toString());
    }

    @Test
    public void scannedUserCodeOpensThatUsersProfile() {
        // The router is pointed at this test's application before any routed screen opens.
        MineTestKit.routerOnThisApp();
        MineTestKit.Other friend = MineTestKit.other("扫码对象");
        TestApp.signIn("扫码人");
        FragmentActivity host = openMineTab();

        // Built the way QRcodeActivity writes a user code: the site address, then action=user and
        // the user's id as shikuId.
        String code = CoreManager.getConfig().website + "?action=user&shikuId=" + friend.userId;
        fragment.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra("result_content", code));

        // Routed starts are recorded on the application rather than the host, so the started
        // intent is read from the application's shadow.
        Intent opened = MineTestKit.nextStartedInApp();
        assertNotNull("a profile should open", opened);
        assertEquals("com.evrinia.yueliao.module_dynamic.personal.PersonalCenterActivityWithDy", opened.getComponent().getClassName());
        assertEquals(friend.userId, opened.getStringExtra("userId"));
    }

    @Test
    public void scannedCodeOfTheUsersOwnGroupOpensItsChat() {
        MineTestKit.routerOnThisApp();
        TestApp.signIn("群里的人");
        // The group is created by the signed-in user, so the code names a group the user belongs
        // to.
        MucRoomBean room = GroupTestKit.createRoom("老同学");
        openMineTab();

        // A group code carries the room's jid as shikuId and the room id as roomid.
        String code = CoreManager.getConfig().website + "?action=group&shikuId=" + room.getJid() + "&roomid=" + room.getId();
        fragment.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra("result_content", code));

        Intent opened = MineTestKit.nextStartedInApp();
        assertNotNull("the group chat should open", opened);
        assertEquals(MucChatActivity.class.getName(), opened.getComponent().getClassName());
        // The chat is opened with the room jid in the userId extra.
        assertEquals(room.getJid(), opened.getStringExtra("userId"));
    }

    @Test
    public void scannedWebLoginCodeIsConfirmedWithTheServer() {
        TestApp.signIn("网页登录的人");
        openMineTab();
        // The code points at the server's openLogin path, with a cId made unique by nanoTime for
        // each run.
        String code = ApiServer.baseUrl() + "openLogin?cId=web-" + System.nanoTime();
        fragment.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra("result_content", code));
        // The confirmation is asynchronous; success shows as the toast text the test waits for.
        TestApp.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), "the web login confirmed");
    }

    @Test
    public void scannedLinkOpensThePageAndAnUnknownCodeIsRefused() {
        TestApp.signIn("乱扫的人");
        FragmentActivity host = openMineTab();
        // A plain https link that is not one of the site's codes opens in WebViewActivity, started
        // from the host.
        fragment.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra("result_content", "https://example.org/news"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/news", page.getStringExtra("url"));

        // The earlier getNextStartedActivity call already took the web page, so the null below
        // means this unreadable text started nothing new.
        fragment.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra("result_content", "随便一段字"));
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void shareRowSendsTheInvitationWithTheSiteLink() {
        User self = TestApp.signIn("分享者");
        FragmentActivity host = openMineTab();

        fragment.findViewById(R.id.rl_share_app).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing text as the message prints the shared text when either check fails.
        assertTrue(text, text.contains(self.getAccount()));
        assertTrue(text, text.endsWith(CoreManager.getConfig().website));
    }
}

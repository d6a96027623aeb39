/*
 * Robolectric tests that open MainActivity for a user signed in through TestApp and check what its
 * start-up triggers: the chat login, pulled notices, notifications, the keep-alive service and
 * group joins from a scanned code. Each test opens screens through openMain, which records every
 * controller so closeMain can tear them all down after the test. Asynchronous results are polled
 * with TestApp.await, and call turns one of the program's Rx requests into a blocking answer.
 * toBackground makes the process look cached, so the program takes the app as not in front.
 * scanOnMain drives the scanner round trip by returning a code as the scanner's result.
 */
package com.evrinia.yueliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrivacySettingBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.example.qrcode.ScannerActivity;
import com.shiku.mylibrary.service.LocalService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;

/** The main screen's start-up: chat connection, offline messages, notifications, keep-alive, joining by QR code. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application; the program's CoreManager and settings calls in these tests
     * read and write through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps queues of started activities and services; each getNextStarted call removes
     * the entry it returns, so reading a start also consumes it.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * A test may open several main screens (the keep-alive test opens two), and each one must be
     * destroyed afterwards.
     */
    private final List<ActivityController<MainActivity>> opened = new java.util.ArrayList<>();

    /** The main screen as the launcher opens it. */
    private MainActivity openMain() {
        // setup() moves the activity through create, start and resume, so all of its start-up work
        // has been triggered when this returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The user leaves the screens opened (their chat connection is released). */
    @After
    public void closeMain() {
        for (ActivityController<MainActivity> controller : opened) {
            // Runs in lifecycle order for every recorded screen; @After also runs after a failed
            // test, so a screen left open cannot carry its connection into the next test.
            controller.pause().stop().destroy();
        }
    }

    /** A3: the main screen binds the chat service, which connects and logs in with the user's token. */
    @Test
    public void mainConnectsTheChatAndLogsIn() {
        TestApp.startProsody();
        TestApp.signIn();
        // A list that tolerates concurrent appends, so the listener can add states while await
        // reads the list from the test thread.
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Registered before the screen opens so no early state change is missed.
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(states::add);

        openMain();

        // State 5 is the value the wait message calls the chat login; the message text is built
        // once, when await is called, so it lists only the states seen up to then.
        TestApp.await(() -> states.contains(5), "the chat login (states so far " + states + ")");
        // State 6 must not have been reported at any point before the login.
        assertFalse(states.contains(6));
    }

    /** A4: a notice that came while the user was away is pulled when the main screen starts. */
    @Test
    public void mainPullsWhatCameWhileAway() {
        // Signs up the user to be followed and keeps the phone number so the same account can be
        // signed in again later.
        String phone = TestApp.signIn("被关注者").getTelephone();
        String me = CoreManager.getSelf(context).getUserId();
        // The follower is now the current user, so the follow request below goes out under the
        // follower's login.
        String follower = TestApp.signIn("关注者").getUserId();
        // The follower follows while this user is away: only the server knows of it.
        assertEquals(1, call(BaseHttpManager.doAddAttention(me)).getResultCode());
        // Back to the followed user; the follow notice now exists only on the server.
        TestApp.signIn(phone, "被关注者");
        assertEquals(me, CoreManager.getSelf(context).getUserId());
        // The local database has no record of the follower yet, so a record found later can only
        // have come from the pull.
        assertNull(FriendDao.getInstance().getFriend(follower));

        openMain();

        // Polls until the pull the main screen started has stored the follower.
        TestApp.await(() -> FriendDao.getInstance().getFriend(follower) != null, "the pulled follow notice");
        Friend friend = FriendDao.getInstance().getFriend(follower);
        assertEquals(5, friend.getStatus());
    }

    /** A5: a message that arrives while the app is in the background raises a notification. */
    @Test
    public void messageInTheBackgroundRaisesANotification() throws Exception {
        TestApp.startProsody();
        TestApp.signIn("发送者");
        String senderId = CoreManager.getSelf(context).getUserId();
        // The sender's id and token are kept because the second connection below logs in with
        // them.
        String senderToken = CoreManager.getSelfStatus(context).accessToken;
        String phone = TestApp.signIn("接收者").getTelephone();
        // Logged in again, with the settings the server keeps for the account (new-message notices on).
        TestApp.signIn(phone, "接收者");
        String meId = CoreManager.getSelf(context).getUserId();

        List<Integer> states = new CopyOnWriteArrayList<>();
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(states::add);
        openMain();
        // The login must finish before the app goes to the background, so that the message arrives
        // over the established connection.
        TestApp.await(() -> states.contains(5), "the chat login");
        toBackground();

        // The sender writes from another phone.
        AppConfig config = CoreManager.getConfig();
        // A second, independent connection that logs in as the sender, with the token as password
        // and its own resource, and with security disabled to match the configured host and port.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getByName(config.XMPPHost)).setPort(config.mXMPPPort)
                .setXmppDomain(config.XMPPDomain).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(senderId, senderToken).setResource("other").build());
        // connect() returns the connection, so login() runs only once the socket is open.
        other.connect().login();
        try {
            ChatMessage text = new ChatMessage();
            text.setType(1);
            text.setContent("晚上一起吃饭吗");
            text.setFromUserId(senderId);
            text.setFromUserName("发送者");
            text.setToUserId(meId);
            text.setTimeSend(System.currentTimeMillis());
            // A random UUID with its hyphens removed: 32 hex characters.
            text.setPacketId(UUID.randomUUID().toString().replace("-", ""));
            // Addressed to the receiver's bare JID, userId@domain; the body is the ChatMessage as
            // JSON, which is what the program reads from it.
            Message message = new Message(JidCreate.entityBareFrom(meId + "@" + config.XMPPDomain), Message.Type.chat);
            // The stanza id matches the message's packet id.
            message.setStanzaId(text.getPacketId());
            message.setBody(text.toJsonString());
            other.sendStanza(message);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            TestApp.await(() -> !shadowOf(manager).getAllNotifications().isEmpty(), "the notification");
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            // On Android 8 and later a notification posted to a channel that does not exist is not
            // shown, so the channel has to be there.
            assertNotNull("the notification's channel does not exist", manager.getNotificationChannel(notification.getChannelId()));
            // The title is the sender's name and the text is the message content.
            assertEquals("发送者", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("晚上一起吃饭吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            // In finally, so the sender's connection closes even when an assertion fails.
            other.disconnect();
        }
    }

    /** A5: messages from two followers in the background raise two notifications; each opens its sender's chat. */
    @Test
    public void eachNotificationOpensItsSendersChat() throws Exception {
        TestApp.startProsody();
        String phone = TestApp.signIn("接收者").getTelephone();
        String meId = CoreManager.getSelf(context).getUserId();
        List<String> senders = new java.util.ArrayList<>();
        List<String> tokens = new java.util.ArrayList<>();
        // For each sender: sign in, keep the id and token, then follow the receiver while signed
        // in as that sender.
        for (String name : new String[]{"甲", "乙"}) {
            senders.add(TestApp.signIn(name).getUserId());
            tokens.add(CoreManager.getSelfStatus(context).accessToken);
            assertEquals(1, call(BaseHttpManager.doAddAttention(meId)).getResultCode());
        }
        TestApp.signIn(phone, "接收者");
        List<Integer> states = new CopyOnWriteArrayList<>();
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(states::add);
        openMain();
        // Both followers must be stored locally before the messages are sent, because that is when
        // each sender is already known to the receiver.
        TestApp.await(() -> states.contains(5) && FriendDao.getInstance().getFriend(senders.get(0)) != null
                && FriendDao.getInstance().getFriend(senders.get(1)) != null, "the chat login and the followers");
        toBackground();

        List<ImTestKit.Peer> phones = new java.util.ArrayList<>();
        try {
            for (int i = 0; i < senders.size(); i++) {
                phones.add(new ImTestKit.Peer(senders.get(i), tokens.get(i)));
                // Each sender's own connection sends one message to the receiver.
                phones.get(i).send(ImTestKit.message(1, senders.get(i), null, meId, "在吗"));
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits for exactly two notifications, one per sender.
            TestApp.await(() -> shadowOf(manager).getAllNotifications().size() == 2, "two notifications");
            // A local set that hides the field of the same name; it collects the userId extra of
            // each screen a notification opens.
            java.util.Set<String> opened = new java.util.HashSet<>();
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                // Firing the PendingIntent starts an activity that the shadow records, and the
                // next line takes it off the queue.
                notification.contentIntent.send();
                opened.add(app.getNextStartedActivity().getStringExtra("userId"));
            }
            // Compared as sets, so the order in which the notifications were posted does not
            // matter.
            assertEquals(new java.util.HashSet<>(senders), opened);
        } finally {
            for (ImTestKit.Peer other : phones) {
                other.close();
            }
        }
    }

    /** A5's rules: no notification while the app is in front, with new-message notices off, or from a muted friend. */
    @Test
    public void noNotificationInFrontWithNoticesOffOrFromAMutedFriend() {
        String me = TestApp.signIn().getUserId();
        openMain();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A friend stored only in the local database; no server is involved in this test.
        Friend friend = new Friend();
        friend.setUserId("10000001");
        friend.setNickName("小林");
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        ChatMessage text = new ChatMessage();
        text.setType(1);
        text.setContent("在吗");
        text.setFromUserId(friend.getUserId());
        text.setFromUserName("小林");
        text.setToUserId(me);
        text.setPacketId(UUID.randomUUID().toString().replace("-", ""));
        // As when the message came in: its conversation is stored before the notice.
        SessionDao.getInstance().createNewSession(text, text.getContent());

        // Posts the notice event directly on EventBus, skipping the network, so each rule can be
        // checked on its own.
        EventBus.getDefault().post(new EventMessageObj.EventNotifications(text, false));
        // Runs the main-looper work the event queued, so a notification would be posted before the
        // assertion.
        ShadowLooper.shadowMainLooper().idle();
        assertTrue("notified while in front", shadowOf(manager).getAllNotifications().isEmpty());

        // From here on the app is in the background, so any missing notification is down to the
        // next rule.
        toBackground();
        PrivacySettingBean settings = PrivacySettingUtil.getPrivacySettings(context);
        // Notices are switched off in the saved settings.
        settings.setIsNewNotice(0);
        PrivacySettingUtil.setPrivacySettings(context, settings);
        EventBus.getDefault().post(new EventMessageObj.EventNotifications(text, false));
        ShadowLooper.shadowMainLooper().idle();
        assertTrue("notified with notices off", shadowOf(manager).getAllNotifications().isEmpty());

        settings.setIsNewNotice(1);
        PrivacySettingUtil.setPrivacySettings(context, settings);
        // Notices are back on, but the friend is now marked 1 for offline no-push.
        FriendDao.getInstance().updateOfflineNoPushMsgStatus(friend.getUserId(), 1);
        EventBus.getDefault().post(new EventMessageObj.EventNotifications(text, false));
        ShadowLooper.shadowMainLooper().idle();
        assertTrue("notified for a muted friend", shadowOf(manager).getAllNotifications().isEmpty());

        // With every blocking rule lifted, the same message must notify once. This shows the
        // earlier empty results came from the rules and not from a broken message.
        FriendDao.getInstance().updateOfflineNoPushMsgStatus(friend.getUserId(), 0);
        EventBus.getDefault().post(new EventMessageObj.EventNotifications(text, false));
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /** A9: with keep-alive chosen in the privacy settings, the main screen starts the keep-alive service. */
    @Test
    public void keepAliveSettingStartsTheKeepAliveService() {
        TestApp.signIn();
        openMain();
        // startedServices reads every service started so far without consuming any, including
        // those started by earlier screens.
        assertFalse("keep-alive is off by default", startedServices().contains(LocalService.class.getName()));

        PrivacySettingBean settings = PrivacySettingUtil.getPrivacySettings(context);
        settings.setIsKeepalive(1);
        PrivacySettingUtil.setPrivacySettings(context, settings);
        // A second main screen is opened after the setting changes; the first one stays open until
        // closeMain.
        openMain();
        assertTrue(startedServices().contains(LocalService.class.getName()));
    }

    /** A10: scanning a group's code on the main screen joins the group and opens its chat. */
    @Test
    public void scannedGroupCodeJoinsTheGroupAndOpensItsChat() {
        TestApp.signIn("群主");
        MucRoomBean room = call(BaseHttpManager.createGroupChat("周末羽毛球", "每周六下午", 0, 1, 0, 1, 1)).getData();
        assertNotNull(room);
        // The code text is the site URL with the action, the group's jid and its room id as query
        // parameters.
        String code = CoreManager.getConfig().website + "?action=group&shikuId=" + room.getJid() + "&roomid=" + room.getId();
        // Signs in as someone else, so the scan runs as a user who is not yet a member.
        TestApp.signIn("新成员");

        scanOnMain(code);

        // peek leaves the start on the queue so the next line can read it.
        TestApp.await(() -> app.peekNextStartedActivity() != null, "the group chat");
        Intent chat = app.getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the group's jid, passed in the userId extra.
        assertEquals(room.getJid(), chat.getStringExtra("userId"));
    }

    /** A10, refused: a group that lets no one in tells the scanning user the server's reason and opens no chat. */
    @Test
    public void scannedCodeOfAClosedGroupShowsTheServersReason() {
        TestApp.signIn("群主");
        MucRoomBean room = call(BaseHttpManager.createGroupChat("读书会", "每月一本", 0, 1, 0, 1, 1)).getData();
        // The owner changes the group's join setting; a result code of 1 is what these tests treat
        // as success.
        assertEquals(1, call(BaseHttpManager.updateAddGroupType(room.getId(), "0", "", "", "1")).getResultCode());
        String code = CoreManager.getConfig().website + "?action=group&shikuId=" + room.getJid() + "&roomid=" + room.getId();
        TestApp.signIn("路人");

        scanOnMain(code);

        // Waits for either the server's reason or a started screen, so a wrongly opened chat ends
        // the wait early and then fails below instead of timing out.
        TestApp.await(() -> "该群不允许任何人加入".equals(ShadowToast.getTextOfLatestToast())
                || app.peekNextStartedActivity() != null, "the server's reason");
        // Gives delayed work one more second, so a chat started late would still be caught by the
        // next line.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(1));
        assertNull(app.getNextStartedActivity());
    }

    /** On the main screen the user scans a code (the scanner's answer is the code's text). */
    private void scanOnMain(String code) {
        MainActivity main = openMain();
        // Drops the screens the start opened, so the next start read is the scanner's.
        clearStartedActivities();
        // A new presenter over the opened screen asks for the scan, as the main screen's scan
        // action would.
        new MainActivityPresenter(main).requestQrCodeScan(main);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Clears the queue again, so the only start read afterwards comes from handling the scan
        // result.
        clearStartedActivities();
        // Hands the screen a successful scanner result whose result_content extra is the code.
        shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result_content", code));
    }

    /** The user leaves the app. */
    private void toBackground() {
        // Describes this process under its own package and pid.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), new String[]{context.getPackageName()});
        // IMPORTANCE_CACHED marks the process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list the ActivityManager reports with just this one entry.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private List<String> startedServices() {
        List<String> names = new java.util.ArrayList<>();
        // getAllStartedServices does not consume the queue; intents without a component are
        // skipped.
        for (Intent intent : app.getAllStartedServices()) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    private void clearStartedActivities() {
        // Each call removes one started activity, so the loop ends once the queue is empty.
        while (app.getNextStartedActivity() != null) {
            // drop the screens opened so far
        }
    }

    /** Runs one of the program's requests and waits for its answer. */
    private static <T> T call(Observable<T> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Either the first value or the error is stored; whichever arrives first ends the wait
        // below.
        request.subscribe(answer::set, error::set);
        TestApp.await(() -> answer.get() != null || error.get() != null, "the request");
        if (error.get() != null) {
            // Rethrows the request's error as a test failure, with the error as its cause.
            throw new AssertionError(error.get());
        }
        return answer.get();
    }
}

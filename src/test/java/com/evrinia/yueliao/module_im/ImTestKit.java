package com.evrinia.yueliao.module_im;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_im.xmpp2.XmppService;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the chat tests share: the main screen with its chat connection, a second user's client, and reading screens. */
public final class ImTestKit {

    private ImTestKit() {
    }

    /** The signed-in user's access token (the XMPP password). */
    public static String token() {
        return CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
    }

    /**
     * The main screen as the launcher opens it for a signed-in user: Android creates the chat
     * service that the screen binds (Robolectric leaves that to the test).
     */
    public static ActivityController<MainActivity> openMain() {
        if (System.getProperty("ti1.log") != null) {
            com.evrinia.yueliao.module_base.base.util.log.LogUtil.show = true;
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        XmppService service = Robolectric.setupService(XmppService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XmppService.class),
                service.onBind(null));
        AtomicInteger status = new AtomicInteger();
        IOnXmppConnectStatusChangeListener listener = status::set;
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(listener);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> status.get() == 5, "the chat connection to sign in");
        XmppManager.getInstance().removeOnXmppConnectStatusChangeListener(listener);
        return main;
    }

    /** Ends the main screen (and with it the chat connection), as leaving the app does. */
    public static void close(ActivityController<?> main) {
        main.pause().stop().destroy();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Another signed-in user's own XMPP client, as the app logs in: userId@domain/youjob with the token. */
    public static final class Peer {
        public final XMPPTCPConnection connection;
        public final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        public Peer(String userId, String token) throws Exception {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setHostAddress(InetAddress.getByName("127.0.0.1"))
                    .setPort(CoreManager.getConfig().mXMPPPort)
                    .setXmppDomain(CoreManager.getConfig().XMPPDomain)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(userId, token)
                    .setResource("youjob")
                    .build();
            connection = new XMPPTCPConnection(config);
            // The app's client answers every delivery-receipt request (XEP-0184).
            DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            connection.connect().login();
            ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> received.add(message));
        }

        public void send(ChatMessage message) throws Exception {
            Message m = new Message(JidCreate.entityBareFrom(message.getToUserId() + "@" + CoreManager.getConfig().XMPPDomain),
                    Message.Type.chat);
            m.setStanzaId(message.getPacketId());
            m.setBody(message.toJsonString());
            connection.sendStanza(m);
        }

        /** The next message that reaches this client, as the program reads its body. */
        public ChatMessage next() {
            await(() -> !received.isEmpty(), "a message to reach the other user");
            return new ChatMessage(received.poll().getBody());
        }

        public void close() {
            connection.disconnect();
        }
    }

    /** The texts shown on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The view with that id inside the innermost shown row that also shows the text. */
    public static View inRow(Activity activity, String text, int id) {
        View[] best = {null};
        walk(activity.getWindow().getDecorView(), text, id, best);
        if (best[0] == null) {
            throw new AssertionError("no view " + id + " in a row showing " + text + "; shown: " + texts(activity));
        }
        return best[0];
    }

    private static void walk(View v, String text, int id, View[] best) {
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) {
            return;
        }
        List<String> inside = new ArrayList<>();
        collect(v, inside);
        if (!inside.contains(text)) {
            return;
        }
        View hit = v.findViewById(id);
        if (hit != null) {
            best[0] = hit;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            walk(((ViewGroup) v).getChildAt(i), text, id, best);
        }
    }

    /** The activity that the screen started last, built and shown as Android would. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        android.content.Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** A message as the program's client makes one (its JSON is the XMPP body). */
    public static ChatMessage message(int type, String from, String fromName, String to, String content) {
        ChatMessage m = new ChatMessage();
        m.setType(type);
        m.setFromUserId(from);
        m.setFromUserName(fromName);
        m.setToUserId(to);
        m.setContent(content);
        m.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        m.setTimeSend(TimeUtil.sk_time_current_time());
        return m;
    }

    /**
     * Runs the main looper, with its clock moving as real time does (the screens post delayed
     * refreshes), until the condition holds (at most 20 s).
     */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError(e);
                }
            }
        }
    }
}

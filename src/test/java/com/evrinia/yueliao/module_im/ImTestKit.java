package com.evrinia.yueliao.module_im;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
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
        routerOnThisApp(app);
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

    /** ARouter keeps the Application of the first test in a static field; each test runs in a new one. */
    public static void routerOnThisApp(Application app) {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the main screen (and with it the chat connection), as leaving the app does. */
    public static void close(ActivityController<?> main) {
        main.pause().stop().destroy();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Another signed-in user's own XMPP client, as the app logs in: userId@domain/youjob with the token. */
    public static final class Peer {
        public final String userId;
        public final String token;
        public final XMPPTCPConnection connection;
        public final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        public Peer(String userId, String token) throws Exception {
            this.userId = userId;
            this.token = token;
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

        /** The next message of that type that reaches this client (others are skipped). */
        public ChatMessage next(int type) {
            while (true) {
                ChatMessage m = next();
                if (m.getType() == type) {
                    return m;
                }
            }
        }

        /** A request of this user's own app, sent straight to the server; returns the answer's JSON. */
        public String call(String path, String... kv) throws Exception {
            return ImTestKit.call(path, token, kv);
        }

        public void close() {
            connection.disconnect();
        }
    }

    /** A request with an access token, sent straight to the server; returns the answer's JSON. */
    public static String call(String path, String token, String... kv) throws Exception {
        return TestApp.call(path, token, kv);
    }

    /** The texts shown on the screen, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The shown TextView that shows exactly this text (the last one in drawing order). */
    public static TextView textView(View root, String text) {
        TextView found = shown(root, text);
        if (found == null && root instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) root).getAdapter() != null) {
            // a list lays out only the rows on its screen: the rows are scrolled to one by one
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root;
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                found = shown(root, text);
            }
        }
        if (found == null) {
            List<String> shown = new ArrayList<>();
            collect(root, shown);
            throw new AssertionError("no view shows " + text + "; shown: " + shown);
        }
        return found;
    }

    private static TextView shown(View root, String text) {
        List<View> all = new ArrayList<>();
        views(root, all);
        TextView found = null;
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                found = (TextView) v;
            }
        }
        return found;
    }

    /** Taps the text as a finger would: the nearest clickable view that holds it takes the tap. */
    public static void tap(View root, String text) {
        View v = textView(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps an item of a chat's "+" panel, opening the panel first. */
    public static void tool(Activity chat, String label) {
        if (!texts(chat).contains(label)) {
            chat.findViewById(R.id.more_btn).performClick();
            await(() -> texts(chat).contains(label), "the tools panel");
        }
        tap(chat.getWindow().getDecorView(), label);
    }

    /**
     * Taps a switch as a finger does: down, then up at the same place. The switch takes an up more
     * than 300 ms (real time) after the down for the end of a drag: on a slow machine it is tapped again.
     */
    public static void tapSwitch(View v) {
        boolean before = ((com.suke.widget.SwitchButton) v).isChecked();
        for (int i = 0; i < 3 && ((com.suke.widget.SwitchButton) v).isChecked() == before; i++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // the switch takes its new state when its animation ends
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Long-presses the text: the nearest long-clickable view that holds it takes the press. */
    public static void longPress(View root, String text) {
        View v = textView(root, text);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
    }

    /** The content of the pop-up window shown last (long-press menus). */
    public static View popup() {
        android.widget.PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            throw new AssertionError("no pop-up window is shown");
        }
        return window.getContentView();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog is shown");
        }
        return d.getWindow().getDecorView();
    }

    private static void views(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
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

    /** The activity for an intent a screen started, built and shown as Android would. */
    public static <T extends Activity> ActivityController<T> startedFrom(android.content.Intent intent, Class<T> type) {
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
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
     * refreshes), until the condition holds (at most 60 s).
     */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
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

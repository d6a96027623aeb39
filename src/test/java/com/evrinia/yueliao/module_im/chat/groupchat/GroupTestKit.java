package com.evrinia.yueliao.module_im.chat.groupchat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_im.xmpp2.XmppService;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppServiceManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/** What the group, red-packet, file, collection and call tests share. */
public final class GroupTestKit {

    private GroupTestKit() {
    }

    /** The signed-in user's access token (the XMPP password). */
    public static String token() {
        return CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
    }

    /** The first answer of one of the program's requests (they answer on the main thread). */
    public static <T> T first(Observable<T> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        request.subscribe(answer::set, error::set);
        await(() -> answer.get() != null || error.get() != null, "the server's answer");
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return answer.get();
    }

    private static <T> T ok(ObjectResult<T> result, String what) {
        if (result.getResultCode() != 1) {
            throw new AssertionError(what + " failed: " + result.getResultMsg());
        }
        return result.getData();
    }

    /** The signed-in user adds another user as a friend (FRIENDS_ADD, as the profile page sends it). */
    public static void befriend(String userId) {
        ok(first(BaseHttpManager.addFriend(userId, "0", null, null, "0", null, 1, 0, null)), "FRIENDS_ADD");
    }

    /**
     * The signed-in user creates a group with these members (ROOM_ADD, then the invitation that the
     * create screen sends), and the program downloads the user's groups as after sign-in.
     */
    public static MucRoomBean createRoom(String name, String... memberIds) {
        MucRoomBean room = ok(first(BaseHttpManager.createGroupChat(name, "", 0, 1, 0, 1, 1)), "ROOM_ADD");
        if (memberIds.length > 0) {
            ok(first(BaseHttpManager.agreeInviteRoom(room.getId(),
                    com.alibaba.fastjson.JSON.toJSONString(Arrays.asList(memberIds)), null, null)), "ROOM_MEMBER_UPDATE");
        }
        syncRooms();
        return room;
    }

    /** The group with its members as the server keeps it (ROOM_GET). */
    public static MucRoomBean room(String roomId) {
        return first(BaseHttpManager.loadRoomMembers(roomId)).getData();
    }

    /** The member's role in the group (1 owner, 2 manager, 3 member), 0 when not a member. */
    public static int roleOf(MucRoomBean room, String userId) {
        for (MucRoomMembereBean m : room.getMembers()) {
            if (m.getUserId().equals(userId)) {
                return m.getRole();
            }
        }
        return 0;
    }

    /** The program's download of the signed-in user's groups (and their members) into its database. */
    public static void syncRooms() {
        first(ChatManager.getInstance().loadRoomList());
    }

    /** The program's download of the signed-in user's friends, then followed users, into its database, as after sign-in. */
    public static void syncFriends() {
        for (int status : new int[]{2, 1}) {
            java.util.List<com.evrinia.yueliao.module_base.base.db.bean.User> friends =
                    first(BaseHttpManager.loadUserFriendList(0, 1000, status)).getData();
            java.util.concurrent.CountDownLatch saved = new java.util.concurrent.CountDownLatch(1);
            com.evrinia.yueliao.module_base.base.db.dao.FriendDao.getInstance().addUserList(friends,
                    new com.evrinia.yueliao.module_base.base.db.interfaces.OnCompleteListener2() {
                        @Override
                        public void onCompleted() {
                            saved.countDown();
                        }

                        @Override
                        public void onLoading(int p, int total) {
                        }
                    });
            await(() -> saved.getCount() == 0, "the friends in the database");
        }
    }

    /**
     * The chat connection as the main screen opens it for the signed-in user (XmppServiceManager
     * binds XmppService; Robolectric leaves the service's creation to the test). Returns the host.
     */
    public static ActivityController<Activity> connect() {
        Application app = RuntimeEnvironment.getApplication();
        XmppService service = Robolectric.setupService(XmppService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XmppService.class),
                service.onBind(null));
        AtomicInteger status = new AtomicInteger();
        IOnXmppConnectStatusChangeListener listener = status::set;
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        XmppServiceManager.getInstance().startService(host.get(), listener);
        await(() -> status.get() == 5, "the chat connection to sign in");
        return host;
    }

    /** Closes the chat connection as leaving the main screen does. */
    public static void disconnect(ActivityController<Activity> host) {
        XmppServiceManager.getInstance().stopService(host.get(), s -> { });
        host.pause().stop().destroy();
        XmppManager.getInstance().release();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Another signed-in user's own XMPP client, logged in as the app does it. */
    public static final class Peer {
        final XMPPTCPConnection connection;
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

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
            connection.connect().login();
            connection.addAsyncStanzaListener(s -> received.add((Message) s),
                    s -> s instanceof Message && ((Message) s).getBody() != null);
        }

        /** Sends a group message as the app does: type groupchat to roomJid@muc.domain. */
        public void sendToRoom(ChatMessage message) throws Exception {
            Message m = new Message(JidCreate.entityBareFrom(message.getToUserId() + "@muc." + CoreManager.getConfig().XMPPDomain),
                    Message.Type.groupchat);
            m.setStanzaId(message.getPacketId());
            m.setBody(message.toJsonString());
            connection.sendStanza(m);
        }

        /** The next message of that type that reaches this client (others are passed over), as the program reads its body. */
        public ChatMessage next(int type) {
            while (true) {
                await(() -> !received.isEmpty(), "a message to reach the other user");
                ChatMessage m = new ChatMessage(received.poll().getBody());
                if (m.getType() == type) {
                    return m;
                }
            }
        }

        public void close() {
            connection.disconnect();
        }
    }

    /** The activity that the screen started last, built and shown as Android would. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts shown on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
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

    /** The view with that id inside the innermost shown row that also shows the text. */
    public static View inRow(Activity activity, String text, int id) {
        View[] best = {null};
        walk(activity.getWindow().getDecorView(), text, id, best);
        if (best[0] == null) {
            throw new AssertionError("no view " + id + " in a row showing " + text + "; shown: " + texts(activity));
        }
        return best[0];
    }

    /** Taps the list row (RecyclerView or AdapterView item) that shows the text, as a finger on it would. */
    public static void clickRow(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no row showing " + text + "; shown: " + texts(activity));
        }
        while (v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof android.support.v7.widget.RecyclerView) {
                v.performClick();
                return;
            }
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent;
        }
        throw new AssertionError(text + " is in no list");
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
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

    /**
     * Runs the main looper, its clock moving as real time does (screens post delayed work), until
     * the condition holds (at most 60 s).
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

package com.evrinia.yueliao.stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Messages: the notices this server makes, the relay of group messages, the one-to-one history
 * (from prosody's copies), the offline pulls, recall/delete, and the per-chat settings and chat
 * backgrounds.
 *
 * Every message to a user also waits in that user's offline queue until an offline pull
 * acknowledges its packetId; the app stores messages by packetId, so what it also got over XMPP is
 * not shown twice.
 */
final class MessageApi {

    /** one-to-one messages in the order they were sent: {from, to, packetId, time, body(J), hiddenFor[]} */
    static final List<J> CHATS = new ArrayList<>();
    /** roomJid -> group messages in order: {from, packetId, time, body(J), hiddenFor[]} */
    static final Map<String, List<J>> GROUP_CHATS = new HashMap<>();
    /** userId -> packetId -> message, waiting for an offline pull */
    static final Map<String, LinkedHashMap<String, J>> PENDING = new HashMap<>();
    static final Map<String, LinkedHashMap<String, J>> PENDING_GROUP = new HashMap<>();
    static final List<J> BACKGROUNDS = new ArrayList<>();

    /** Message types that are not kept: typing (201) and read receipts (26). */
    private static final Set<Integer> TRANSIENT = new HashSet<>(java.util.Arrays.asList(201, 26));

    private MessageApi() {
    }

    // ---- notices ----

    /**
     * A notice made by this server: a ChatMessage JSON body sent as type=chat from the acting user
     * (from) to the user it concerns (to), and kept for to's offline pull.
     */
    static J notice(int type, String from, String to, String content, String objectId, J other) {
        J m = message(type, from, to, content);
        if (objectId != null) {
            m.put("objectId", objectId);
        }
        if (other != null) {
            m.put("other", J.json(other));
        }
        deliver(from, to, m);
        return m;
    }

    static J message(int type, String from, String to, String content) {
        return J.of("type", type, "content", content == null ? "" : content, "fromUserId", from,
                "fromUserName", Db.nick(from), "toUserId", to, "toUserName", Db.nick(to), "timeSend", Db.now(),
                "packetId", Db.newPacketId(), "isEncrypt", 0, "isReadDel", 0);
    }

    /** Sends a prepared message as type=chat and keeps it for the offline pull. */
    static void deliver(String from, String to, J m) {
        if (Db.user(to) == null) {
            return;
        }
        Xmpp.sendChat(from, to, m.str("packetId"), J.json(m));
        PENDING.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(m.str("packetId"), m);
    }

    /** A message into a group: relayed to every member but the sender and kept in the group history. */
    static void toGroup(J room, String from, J m) {
        String jid = room.str("jid");
        m.put("toUserId", jid);
        m.putIfAbsent("roomJid", jid);
        GROUP_CHATS.computeIfAbsent(jid, k -> new ArrayList<>()).add(J.of("from", from, "packetId", m.str("packetId"),
                "time", m.num("timeSend", Db.now()), "body", m, "hiddenFor", new ArrayList<>()));
        String body = J.json(m);
        for (String member : GroupApi.memberIds(room)) {
            if (member.equals(from)) {
                continue;
            }
            Xmpp.sendGroup(jid, from, member, m.str("packetId"), body);
            PENDING_GROUP.computeIfAbsent(member, k -> new LinkedHashMap<>()).put(m.str("packetId"), m);
        }
    }

    // ---- from prosody ----

    /** A one-to-one message a client sent (copied to this server by prosody's chat_copy module). */
    static void onChatCopy(String from, String to, String id, String body) {
        J m = J.parseObject(body);
        if (m == null || Db.user(from) == null || Db.user(to) == null) {
            return;
        }
        if (!m.containsKey("packetId")) {
            m.put("packetId", id == null ? Db.newPacketId() : id);
        }
        if (TRANSIENT.contains(m.i("type"))) {
            return;
        }
        if (m.i("type") == 202) {
            recall(from, m.str("content"), null);
        }
        // A message back to someone who wrote to this user first is the reply to them: their side
        // of the relation becomes "replied" and they are told so (612).
        J view = FriendApi.rel(to, from);
        if (view.i("replyStatus") != 2 && CHATS.stream().anyMatch(c -> to.equals(c.str("from")) && from.equals(c.str("to")))) {
            view.put("replyStatus", 2);
            notice(612, from, to, "", null, null);
        }
        CHATS.add(J.of("from", from, "to", to, "packetId", m.str("packetId"), "time", m.num("timeSend", Db.now()),
                "body", m, "hiddenFor", new ArrayList<>()));
        PENDING.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(m.str("packetId"), m);
    }

    /** A group message a client sent to &lt;roomJid&gt;@muc.&lt;domain&gt;: relayed to the members. */
    static void onGroupMessage(String from, String roomJid, String id, String body) {
        J room = GroupApi.roomByJid(roomJid);
        J m = J.parseObject(body);
        if (room == null || m == null) {
            return;
        }
        J member = GroupApi.member(room, from);
        if (member == null) {
            ApiServer.log("group message of " + from + " to " + roomJid + " dropped: not a member");
            return;
        }
        if (!TRANSIENT.contains(m.i("type")) && GroupApi.muted(room, member)) {
            ApiServer.log("group message of " + from + " to " + roomJid + " dropped: muted");
            return;
        }
        if (!m.containsKey("packetId")) {
            m.put("packetId", id == null ? Db.newPacketId() : id);
        }
        m.put("fromUserId", from);
        if (m.i("type") == 202) {
            recall(from, m.str("content"), roomJid);
        }
        if (TRANSIENT.contains(m.i("type"))) {
            String json = J.json(m);
            for (String other : GroupApi.memberIds(room)) {
                if (!other.equals(from)) {
                    Xmpp.sendGroup(roomJid, from, other, m.str("packetId"), json);
                }
            }
            return;
        }
        toGroup(room, from, m);
    }

    private static void recall(String by, String packetId, String roomJid) {
        if (packetId == null || packetId.isEmpty()) {
            return;
        }
        List<J> list = roomJid == null ? CHATS : GROUP_CHATS.getOrDefault(roomJid, Collections.emptyList());
        for (J c : list) {
            if (packetId.equals(c.str("packetId")) && (by.equals(c.str("from")) || roomJid != null)) {
                c.put("recalled", true);
            }
        }
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/offine/msg/for/personal", r -> ApiServer.ok(pull(r, PENDING)));
        ApiServer.on("/offine/msg/for/group", r -> ApiServer.ok(pull(r, PENDING_GROUP)));
        ApiServer.on("/get/chat/msg", r -> {
            String me = r.uid();
            String other = r.s("receiver");
            List<J> out = new ArrayList<>();
            for (J c : CHATS) {
                boolean between = me.equals(c.str("from")) && other.equals(c.str("to"))
                        || other.equals(c.str("from")) && me.equals(c.str("to"));
                if (between && visible(c, me) && inRange(c, r)) {
                    out.add(c);
                }
            }
            return ApiServer.ok(records(out, r.i("pageSize", 20)));
        });
        ApiServer.on("/get/chat/msg/muc", r -> {
            String me = r.uid();
            J room = GroupApi.roomByJid(r.s("roomId"));
            if (room == null) {
                room = GroupApi.room(r.s("roomId"));
            }
            if (room == null) {
                return ApiServer.fail("群组不存在");
            }
            J member = GroupApi.member(room, me);
            if (member == null) {
                return ApiServer.fail("你不在该群中");
            }
            List<J> out = new ArrayList<>();
            for (J c : GROUP_CHATS.getOrDefault(room.str("jid"), Collections.emptyList())) {
                if (visible(c, me) && inRange(c, r) && c.num("time") >= member.num("joinTime") * 1000) {
                    out.add(c);
                }
            }
            return ApiServer.ok(records(out, r.i("pageSize", 20)));
        });
        ApiServer.on("/user/del/chatmessage", r -> {
            String me = r.uid();
            boolean group = "2".equals(r.s("delete")) || r.has("roomJid");
            boolean recall = "2".equals(r.s("type"));
            int n = 0;
            for (String id : r.csv("messageId")) {
                List<J> lists = new ArrayList<>();
                if (group) {
                    if (r.has("roomJid")) {
                        lists.addAll(GROUP_CHATS.getOrDefault(r.s("roomJid"), Collections.emptyList()));
                    } else {
                        for (List<J> l : GROUP_CHATS.values()) {
                            lists.addAll(l);
                        }
                    }
                } else {
                    lists.addAll(CHATS);
                }
                for (J c : lists) {
                    if (!id.equals(c.str("packetId"))) {
                        continue;
                    }
                    if (recall) {
                        boolean mayRecall = me.equals(c.str("from"));
                        if (!mayRecall && group) {
                            J room = GroupApi.roomByJid(c.obj("body").str("toUserId"));
                            J mem = room == null ? null : GroupApi.member(room, me);
                            mayRecall = mem != null && mem.i("role") <= 2;
                        }
                        if (mayRecall) {
                            c.put("recalled", true);
                            n++;
                        }
                    } else {
                        c.list("hiddenFor").add(me);
                        n++;
                    }
                }
            }
            return n > 0 ? ApiServer.ok() : ApiServer.fail(recall ? "无法撤回该消息" : "消息不存在");
        });
        ApiServer.on("/empty/server/message", r -> {
            String me = r.uid();
            for (J c : CHATS) {
                if (me.equals(c.str("from")) || me.equals(c.str("to"))) {
                    c.list("hiddenFor").add(me);
                }
            }
            for (List<J> l : GROUP_CHATS.values()) {
                for (J c : l) {
                    c.list("hiddenFor").add(me);
                }
            }
            PENDING.remove(me);
            PENDING_GROUP.remove(me);
            return ApiServer.ok();
        });
        ApiServer.on("/screen/shot/notice", r -> {
            FriendApi.rel(r.uid(), FriendApi.target(r)).put("screenShotNotice", r.i("screenShotNotice", 0));
            return ApiServer.ok();
        });
        ApiServer.on("/seting/read/fire", r -> {
            J rel = FriendApi.rel(r.uid(), FriendApi.target(r));
            rel.put("isReadDestroy", r.i("isReadDestroy", 0));
            rel.put("readDestroyInterval", r.i("readDestroyInterval", 0));
            return ApiServer.ok();
        });
        ApiServer.on("/chat/background/list", r -> {
            backgrounds();
            List<J> out = new ArrayList<>();
            for (J b : BACKGROUNDS) {
                if (b.i("status") == 1) {
                    out.add(b.copy());
                }
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/chat/background/list/download/callback", r -> {
            backgrounds();
            for (J b : BACKGROUNDS) {
                if (b.str("id").equals(r.s("id"))) {
                    b.put("numbserDownloads", b.i("numbserDownloads") + 1);
                    b.put("numbserUsers", b.i("numbserUsers") + 1);
                    b.put("updateTime", (int) Db.nowSeconds());
                    return ApiServer.ok();
                }
            }
            return ApiServer.fail("背景不存在");
        });
        ApiServer.on("/get/agora/token", r -> {
            String channel = r.s("channelName");
            String me = r.uid();
            if (!channel.contains("to")) {
                return ApiServer.fail("频道名不正确");
            }
            String callee = channel.substring(channel.indexOf("to") + 2);
            if (channel.startsWith(me + "to") && Db.user(callee) != null) {
                notice(11011, me, callee, Db.nick(me) + "邀请你语音通话", channel, null);
            }
            // The voice-call service is outside this machine: the token only names the channel.
            return ApiServer.ok(Db.md5(channel + ":" + r.s("userAccount") + ":" + me));
        });
    }

    private static boolean visible(J c, String me) {
        return !c.list("hiddenFor").contains(me) && !Boolean.TRUE.equals(c.get("recalled"));
    }

    private static boolean inRange(J c, Req r) {
        long start = r.l("startTime", 0);
        long end = r.l("endTime", 0);
        long t = c.num("time");
        return t >= start && (end <= 0 || t <= end);
    }

    /** Newest first, at most pageSize, as ChatRecordBean {messageId, body}. */
    private static List<J> records(List<J> list, int pageSize) {
        List<J> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < Math.max(pageSize, 1); i--) {
            J c = list.get(i);
            out.add(J.of("messageId", c.str("packetId"), "body", J.json(c.obj("body")), "timeSend", c.num("time")));
        }
        return out;
    }

    /**
     * One page of the user's waiting messages. receivedMsgIds is the start time on the first call
     * and then the packetIds of the page before, which are taken as received and dropped.
     */
    private static List<J> pull(Req r, Map<String, LinkedHashMap<String, J>> queues) {
        LinkedHashMap<String, J> q = queues.computeIfAbsent(r.uid(), k -> new LinkedHashMap<>());
        for (String id : r.csv("receivedMsgIds")) {
            q.remove(id);
        }
        int size = Math.max(r.i("pageSize", 100), 1);
        List<J> out = new ArrayList<>();
        Iterator<J> it = q.values().iterator();
        while (it.hasNext() && out.size() < size) {
            out.add(it.next().copy());
        }
        return out;
    }

    /** The chat backgrounds offered to everyone: solid-colour pictures served by this server. */
    private static void backgrounds() {
        if (!BACKGROUNDS.isEmpty()) {
            return;
        }
        String[] names = {"晴空", "薄荷", "暖阳", "夜色"};
        Color[] colors = {new Color(0xBFE3FF), new Color(0xC8F0DA), new Color(0xFFE2B8), new Color(0x2F3A4F)};
        for (int i = 0; i < names.length; i++) {
            String id = Db.newId();
            String big = UploadApi.storeGenerated("background/" + id + ".png", png(colors[i], 720, 1280), "image/png");
            String small = UploadApi.storeGenerated("background/" + id + "_t.png", png(colors[i], 180, 320), "image/png");
            BACKGROUNDS.add(J.of("id", id, "createTime", (int) Db.nowSeconds(), "updateTime", (int) Db.nowSeconds(),
                    "numbserDownloads", 0, "numbserUsers", 0, "originalgraph", big, "thumbnail", small,
                    "remarks", names[i], "sort", i + 1, "status", 1));
        }
    }

    static byte[] png(Color c, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = c.getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

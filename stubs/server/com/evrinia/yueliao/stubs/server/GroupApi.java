package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups (rooms): create, members, joining (open, by application, by answer, by invitation),
 * roles, muting, settings, announcements, group files and categories. Membership lives here only;
 * group messages are relayed to the members over XMPP by {@link MessageApi}.
 *
 * Member roles: 1 owner, 2 administrator, 3 member, 4 invisible, 5 guardian. addRoomStatus: "0"
 * nobody may join, "1" anyone, "2" by application, "3" by answering the owner's question (the owner
 * checks), "4" by answering a question with a set answer.
 */
final class GroupApi {

    static final Map<String, J> ROOMS = new LinkedHashMap<>();
    static final Map<String, String> JIDS = new HashMap<>();
    static final Map<String, LinkedHashMap<String, J>> MEMBERS = new HashMap<>();
    /** packetId of the 916 notice -> an application or an invitation waiting for a verifier */
    static final Map<String, J> APPLICATIONS = new LinkedHashMap<>();
    static final Map<String, List<J>> FILES = new HashMap<>();
    static final List<J> CATEGORIES = new ArrayList<>();

    private static final int MAX_USERS = 500;

    private GroupApi() {
    }

    // ---- lookups ----

    static J room(String id) {
        return id == null ? null : ROOMS.get(id);
    }

    static J roomByJid(String jid) {
        return room(JIDS.get(jid));
    }

    static J requireRoom(Req r) {
        J room = room(r.s("roomId"));
        if (room == null) {
            room = roomByJid(r.s("roomId"));
        }
        if (room == null) {
            throw new ApiError(0, "群组不存在");
        }
        return room;
    }

    static LinkedHashMap<String, J> members(J room) {
        return MEMBERS.computeIfAbsent(room.str("id"), k -> new LinkedHashMap<>());
    }

    static List<String> memberIds(J room) {
        return new ArrayList<>(members(room).keySet());
    }

    static J member(J room, String userId) {
        return members(room).get(userId);
    }

    static List<J> roomsOf(String userId) {
        List<J> out = new ArrayList<>();
        for (J room : ROOMS.values()) {
            if (member(room, userId) != null) {
                out.add(room);
            }
        }
        return out;
    }

    static boolean muted(J room, J member) {
        if (member.i("role") <= 2) {
            return false;
        }
        long now = Db.nowSeconds();
        return member.num("talkTime") > now || room.num("talkTime") > now;
    }

    private static J requireMember(J room, String userId) {
        J m = member(room, userId);
        if (m == null) {
            throw new ApiError(0, "你不在该群中");
        }
        return m;
    }

    private static J requireManager(J room, String userId) {
        J m = requireMember(room, userId);
        if (m.i("role") > 2) {
            throw new ApiError(0, "只有群主或管理员可以操作");
        }
        return m;
    }

    private static void requireOwner(J room, String userId) {
        if (requireMember(room, userId).i("role") != 1) {
            throw new ApiError(0, "只有群主可以操作");
        }
    }

    // ---- answers ----

    static J memberJson(J m) {
        J out = m.copy();
        J u = Db.user(m.str("userId"));
        if (u != null) {
            J au = u.copy();
            Db.refreshAvatar(au);
            out.put("nickName", au.str("nickName", ""));
            out.put("headImgUrl", au.str("headImgUrl", ""));
            out.put("tHeadImgUrl", au.str("tHeadImgUrl", ""));
        }
        out.remove("joinTime");
        return out;
    }

    static J roomJson(J room, String viewer, int pageSize) {
        J out = room.copy();
        out.remove("notices");
        LinkedHashMap<String, J> ms = members(room);
        out.put("userSize", ms.size());
        out.put("nickName", Db.nick(room.str("userId")));
        out.put("nickname", Db.nick(room.str("userId")));
        List<J> list = new ArrayList<>();
        for (J m : ms.values()) {
            if (pageSize <= 0 || list.size() < pageSize) {
                list.add(memberJson(m));
            }
        }
        out.put("members", list);
        if (viewer != null && ms.containsKey(viewer)) {
            out.put("member", memberJson(ms.get(viewer)));
        }
        List<Object> notices = room.list("notices");
        List<J> newestFirst = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            newestFirst.add(((J) notices.get(i)).copy());
        }
        out.put("notices", newestFirst);
        if (!notices.isEmpty()) {
            J last = ((J) notices.get(notices.size() - 1)).copy();
            out.put("lastNotice", last);
            out.put("notice", last);
        }
        return out;
    }

    static J roomsBean(J room) {
        J out = room.pick("id", "jid", "name", "desc", "userId", "maxUserSize", "talkTime", "addRoomStatus",
                "roomQuestionDTO", "roomQuestionDTOByMe", "oGroupHeads", "tGroupHeads", "isNeedVerify", "isLook");
        out.put("userSize", members(room).size());
        out.put("nickname", Db.nick(room.str("userId")));
        return out;
    }

    // ---- membership ----

    private static J addMember(J room, String userId, int role) {
        LinkedHashMap<String, J> ms = members(room);
        J m = ms.get(userId);
        if (m != null) {
            return m;
        }
        m = J.of("userId", userId, "nickName", Db.nick(userId), "remarkName", "", "role", role,
                "createTime", (int) Db.nowSeconds(), "joinTime", Db.nowSeconds(), "talkTime", 0L,
                "offlineNoPushMsg", 0, "shieldMsg", 0);
        ms.put(userId, m);
        return m;
    }

    /** Adds users and tells every member (907); "by" is who brought them in. */
    private static void join(J room, String by, List<String> userIds, boolean agreed) {
        List<String> added = new ArrayList<>();
        for (String id : userIds) {
            if (Db.user(id) != null && member(room, id) == null) {
                if (members(room).size() >= room.i("maxUserSize")) {
                    break;
                }
                addMember(room, id, 3);
                added.add(id);
            }
        }
        for (String id : added) {
            for (String to : memberIds(room)) {
                J m = MessageApi.message(907, by, id, room.str("name"));
                m.put("objectId", room.str("jid"));
                m.put("filePath", room.str("id"));
                m.put("roomName", room.str("name"));
                m.put("other", J.json(J.of("showRead", room.i("showRead"), "allowSendCard", room.i("allowSendCard"),
                        "isAgree", agreed ? 1 : 0, "roomId", room.str("id"), "roomJid", room.str("jid"))));
                MessageApi.deliver(by, to, m);
            }
        }
    }

    private static void removeMember(J room, String by, String userId) {
        if (member(room, userId) == null) {
            return;
        }
        List<String> before = memberIds(room);
        members(room).remove(userId);
        for (String to : before) {
            J m = MessageApi.message(904, by, userId, room.str("name"));
            m.put("objectId", room.str("jid"));
            m.put("roomName", room.str("name"));
            MessageApi.deliver(by, to, m);
        }
    }

    /** A group event to every member: type=chat, objectId = the group's jid. */
    static void event(J room, int type, String by, String toUserId, String content, J other) {
        for (String to : memberIds(room)) {
            J m = MessageApi.message(type, by, toUserId == null ? to : toUserId, content);
            m.put("objectId", room.str("jid"));
            m.put("roomName", room.str("name"));
            if (other != null) {
                m.put("other", J.json(other));
            }
            MessageApi.deliver(by, to, m);
        }
    }

    private static void dissolve(J room, String by) {
        for (String to : memberIds(room)) {
            J m = MessageApi.message(903, by, to, room.str("name"));
            m.put("objectId", room.str("jid"));
            MessageApi.deliver(by, to, m);
        }
        ROOMS.remove(room.str("id"));
        JIDS.remove(room.str("jid"));
        MEMBERS.remove(room.str("id"));
        FILES.remove(room.str("id"));
    }

    /** Sends a 916 (verification needed) to the owner and the administrators; returns its packetId. */
    private static String askVerifiers(J room, String from, J record) {
        String packetId = Db.newPacketId();
        record.put("msgId", packetId);
        APPLICATIONS.put(packetId, record);
        J objectId = J.of("isInvite", record.str("isInvite"), "userIds", record.str("userIds"),
                "userNames", record.str("userNames"), "roomJid", room.str("jid"), "roomId", room.str("id"),
                "reason", record.str("reason"));
        for (J m : members(room).values()) {
            if (m.i("role") <= 2) {
                J msg = MessageApi.message(916, from, m.str("userId"), record.str("reason"));
                msg.put("packetId", packetId);
                msg.put("objectId", J.json(objectId));
                msg.put("roomName", room.str("name"));
                MessageApi.deliver(from, m.str("userId"), msg);
            }
        }
        return packetId;
    }

    /** After a verifier decided: 942 to the applicant (or inviter) and the verifiers. */
    private static void decided(J room, String by, J record, int status, String opinion) {
        record.put("status", status);
        record.put("operator", by);
        record.put("operatorName", Db.nick(by));
        record.put("opinion", opinion);
        J objectId = J.of("messageId", record.str("msgId"), "opinion", opinion, "reason", record.str("reason"),
                "status", String.valueOf(status), "roomId", room.str("id"), "roomJid", room.str("jid"),
                "applicantId", record.str("applicantId"), "applicantName", Db.nick(record.str("applicantId")),
                "isInvite", record.str("isInvite"), "userIds", record.str("userIds"), "userNames", record.str("userNames"));
        List<String> to = new ArrayList<>();
        to.add(record.str("applicantId"));
        for (J m : members(room).values()) {
            if (m.i("role") <= 2 && !to.contains(m.str("userId"))) {
                to.add(m.str("userId"));
            }
        }
        for (String t : to) {
            J msg = MessageApi.message(942, by, t, opinion);
            msg.put("objectId", J.json(objectId));
            msg.put("roomName", room.str("name"));
            MessageApi.deliver(by, t, msg);
        }
    }

    private static String names(List<String> ids) {
        List<String> n = new ArrayList<>();
        for (String id : ids) {
            n.add(Db.nick(id));
        }
        return String.join(",", n);
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/room/add", r -> {
            String me = r.uid();
            String name = r.s("name").trim();
            if (name.isEmpty()) {
                return ApiServer.fail("请填写群名称");
            }
            String id = Db.newId();
            String jid = Db.newPacketId();
            J room = J.of("id", id, "jid", jid, "name", name, "desc", r.s("desc"), "remark", "", "userId", me,
                    "maxUserSize", MAX_USERS, "isLook", r.i("isLook", 1), "isNeedVerify", r.i("isNeedVerify", 0),
                    "addRoomStatus", r.i("isNeedVerify", 0) == 1 ? "2" : "1",
                    "allowInviteFriend", r.i("allowInviteFriend", 1), "showRead", r.i("showRead", 0),
                    "showMember", r.i("showMember", 1), "allowSendCard", r.i("allowSendCard", 1),
                    "allowConference", r.i("allowConference", 1), "allowSpeakCourse", r.i("allowSpeakCourse", 1),
                    "allowUploadFile", r.i("allowUploadFile", 1), "isAttritionNotice", 1, "talkTime", 0L,
                    "chatRecordTimeOut", -1L, "oGroupHeads", "", "tGroupHeads", "", "s", 1,
                    "roomTypeStr", r.s("roomTypeStr"), "countryId", r.i("countryId", 0), "provinceId", r.i("provinceId", 0),
                    "cityId", r.i("cityId", 0), "areaId", r.i("areaId", 0), "latitude", r.d("latitude", 0),
                    "longitude", r.d("longitude", 0), "createTime", Db.nowSeconds(), "notices", new ArrayList<>());
            ROOMS.put(id, room);
            JIDS.put(jid, id);
            addMember(room, me, 1);
            return ApiServer.ok(roomJson(room, me, 0));
        });
        ApiServer.on("/room/get", r -> {
            J room = requireRoom(r);
            return ApiServer.ok(roomJson(room, r.user == null ? null : r.uid(), r.i("pageSize", 0)));
        });
        ApiServer.on("/room/list/his", r -> {
            String me = r.uid();
            List<J> out = new ArrayList<>();
            for (J room : roomsOf(me)) {
                out.add(roomJson(room, me, 0));
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/room/member/list", r -> {
            J room = requireRoom(r);
            requireMember(room, r.uid());
            long after = r.l("joinTime", 0);
            List<J> out = new ArrayList<>();
            for (J m : members(room).values()) {
                if (m.num("createTime") > after || after == 0) {
                    out.add(memberJson(m));
                }
            }
            int size = r.i("pageSize", 100);
            return ApiServer.ok(out.subList(0, Math.min(out.size(), Math.max(size, 1))));
        });
        ApiServer.on("/query/room/count", r -> {
            String owner = r.s("userId", r.uid());
            int isLook = r.i("isLook", 0);
            int n = 0;
            for (J room : ROOMS.values()) {
                if (room.str("userId").equals(owner) && room.i("isLook") == isLook) {
                    n++;
                }
            }
            return ApiServer.ok(String.valueOf(n));
        });
        ApiServer.on("/room/join", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            if (member(room, me) != null) {
                return ApiServer.ok();
            }
            if ("0".equals(room.str("addRoomStatus"))) {
                return ApiServer.fail(-1, "该群不允许任何人加入");
            }
            if (room.i("isNeedVerify") == 1 && !"1".equals(room.str("addRoomStatus"))) {
                return ApiServer.fail(-1, "加入该群需要验证");
            }
            if (members(room).size() >= room.i("maxUserSize")) {
                return ApiServer.fail(0, "群人数已达上限");
            }
            join(room, me, Collections.singletonList(me), false);
            return ApiServer.ok();
        });
        ApiServer.on("/room/auto/join", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            if (member(room, me) != null) {
                return ApiServer.fail(1040319, "你已在该群中");
            }
            String status = room.str("addRoomStatus", "1");
            if (!"1".equals(status) && !"4".equals(status)) {
                return ApiServer.fail(1040320, "加入该群需要验证");
            }
            if (members(room).size() >= room.i("maxUserSize")) {
                return ApiServer.fail(0, "群人数已达上限");
            }
            join(room, me, Collections.singletonList(me), false);
            return ApiServer.ok("加入成功");
        });
        ApiServer.on("/room/apply/join", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            if (member(room, me) != null) {
                return ApiServer.fail("你已在该群中");
            }
            if ("0".equals(room.str("addRoomStatus"))) {
                return ApiServer.fail("该群不允许任何人加入");
            }
            J rec = J.of("type", "apply", "isInvite", "1", "roomId", room.str("id"), "applicantId", me,
                    "userIds", me, "userNames", Db.nick(me), "reason", r.s("reason"), "question", r.s("question"),
                    "answer", r.s("answer"), "addRoomStatus", r.s("addRoomStatus", room.str("addRoomStatus")),
                    "source", r.s("source"), "status", 0, "createTime", Db.nowSeconds());
            askVerifiers(room, me, rec);
            return ApiServer.ok("申请已发送，等待群主或管理员审核");
        });
        ApiServer.on("/room/invite/auto/jino", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            J m = requireMember(room, me);
            if (m.i("role") > 2 && room.i("allowInviteFriend") == 0) {
                return ApiServer.fail("群主已关闭邀请好友");
            }
            join(room, me, r.csv("userIds"), false);
            return ApiServer.ok("邀请成功");
        });
        ApiServer.on("/room/invite/join", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            requireMember(room, me);
            List<String> ids = new ArrayList<>();
            for (String id : r.csv("userIds")) {
                if (Db.user(id) != null && member(room, id) == null) {
                    ids.add(id);
                }
            }
            if (ids.isEmpty()) {
                return ApiServer.fail("没有可邀请的用户");
            }
            J rec = J.of("type", "invite", "isInvite", "0", "roomId", room.str("id"), "applicantId", me,
                    "userIds", String.join(",", ids), "userNames", names(ids), "reason", r.s("reason"),
                    "question", r.s("question"), "answer", r.s("answer"), "addRoomStatus", r.s("addRoomStatus"),
                    "source", r.s("source"), "status", 0, "joined", new ArrayList<>(), "createTime", Db.nowSeconds());
            askVerifiers(room, me, rec);
            return ApiServer.ok("邀请已发送，等待群主或管理员审核");
        });
        ApiServer.on("/room/invite/info", r -> {
            J rec = application(r.s("msgId"));
            J room = room(rec.str("roomId"));
            J out = J.of("roomId", rec.str("roomId"), "roomJid", room == null ? "" : room.str("jid"),
                    "roomName", room == null ? "" : room.str("name"), "status", rec.i("status"),
                    "applicantId", rec.str("applicantId"), "nickname", Db.nick(rec.str("applicantId")),
                    "reason", rec.str("reason"), "question", rec.str("question"), "addRoomStatus", rec.str("addRoomStatus"),
                    "roomQuestion", rec.str("question"), "roomAnswer", rec.str("answer"),
                    "operator", rec.num("operator"), "operatorName", rec.str("operatorName", ""));
            List<J> users = new ArrayList<>();
            for (String id : rec.str("userIds").split(",")) {
                J u = Db.user(id);
                if (u == null || (r.has("beInvitedUserId") && !r.s("beInvitedUserId").equals(id))) {
                    continue;
                }
                J au = u.copy();
                Db.refreshAvatar(au);
                boolean in = room != null && member(room, id) != null;
                users.add(J.of("userId", id, "nickname", au.str("nickName", ""), "headImgUrl", au.str("headImgUrl", ""),
                        "tHeadImgUrl", au.str("tHeadImgUrl", ""), "alertMsg", in ? "已入群" : ""));
            }
            out.put("userList", users);
            out.put("userIdNumber", users.size());
            return ApiServer.ok(out);
        });
        ApiServer.on("/room/personal/invite/info", r -> {
            J rec = application(r.s("msgId"));
            J room = room(rec.str("roomId"));
            return ApiServer.ok(J.of("userId", rec.str("applicantId"), "nickname", Db.nick(rec.str("applicantId")),
                    "roomId", rec.str("roomId"), "roomName", room == null ? "" : room.str("name"),
                    "reason", rec.str("reason"), "roomQuestion", rec.str("question"), "roomAnswer", rec.str("answer"),
                    "addRoomStatus", rec.str("addRoomStatus"), "source", rec.str("source"), "status", rec.i("status"),
                    "roomIsExist", room == null ? 0 : 1, "operator", rec.num("operator"),
                    "operatorName", rec.str("operatorName", ""),
                    "alertMsg", rec.i("status") == 1 ? "已同意" : rec.i("status") == 2 ? "已拒绝" : "",
                    "createTime", rec.num("createTime")));
        });
        ApiServer.on("/room/join/agree", r -> {
            String me = r.uid();
            J rec = application(r.s("msgId"));
            J room = roomOf(rec);
            requireManager(room, me);
            if (rec.i("status") != 0) {
                return ApiServer.fail("该申请已处理");
            }
            join(room, me, Collections.singletonList(rec.str("applicantId")), true);
            decided(room, me, rec, 1, "");
            return ApiServer.ok("已同意");
        });
        ApiServer.on("/room/invite/join/user", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            requireManager(room, me);
            String user = r.s("userId");
            for (J rec : APPLICATIONS.values()) {
                if ("invite".equals(rec.str("type")) && rec.str("roomId").equals(room.str("id"))
                        && java.util.Arrays.asList(rec.str("userIds").split(",")).contains(user)) {
                    join(room, rec.str("applicantId"), Collections.singletonList(user), true);
                    rec.list("joined").add(user);
                    if (rec.list("joined").size() >= rec.str("userIds").split(",").length) {
                        decided(room, me, rec, 1, "");
                    }
                    return ApiServer.ok("已同意");
                }
            }
            return ApiServer.fail("邀请不存在");
        });
        ApiServer.on("/room/refuse/invite", r -> refuse(r));
        ApiServer.on("/room/refuse/personal/invite", r -> refuse(r));
        ApiServer.on("/room/member/update", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            J mine = requireMember(room, me);
            if (r.has("text")) {
                if (mine.i("role") > 2 && room.i("allowInviteFriend") == 0 && !r.has("inviterUserId")) {
                    return ApiServer.fail("群主已关闭邀请好友");
                }
                join(room, r.s("inviterUserId", me), J.ids(r.s("text")), r.has("inviterUserId"));
                return ApiServer.ok();
            }
            String target = r.s("userId", me);
            J m = requireMember(room, target);
            if (r.params.containsKey("remarkName")) {
                if (!target.equals(me)) {
                    requireManager(room, me);
                }
                m.put("remarkName", r.s("remarkName"));
                event(room, 901, me, target, r.s("remarkName"), null);
            }
            if (r.has("talkTime")) {
                requireManager(room, me);
                if (m.i("role") <= 2 && !target.equals(me)) {
                    return ApiServer.fail("不能禁言群主或管理员");
                }
                m.put("talkTime", r.l("talkTime", 0));
                event(room, 906, me, target, String.valueOf(r.l("talkTime", 0)), null);
            }
            return ApiServer.ok();
        });
        ApiServer.on("/room/member/delete", r -> {
            String me = r.uid();
            J room = requireRoom(r);
            String target = r.s("userId", me);
            J m = requireMember(room, target);
            if (!target.equals(me)) {
                J mine = requireManager(room, me);
                if (m.i("role") <= mine.i("role")) {
                    return ApiServer.fail("不能移出群主或管理员");
                }
            } else if (m.i("role") == 1) {
                List<String> others = memberIds(room);
                others.remove(me);
                if (others.isEmpty()) {
                    dissolve(room, me);
                    return ApiServer.ok();
                }
                transfer(room, me, others.get(0));
            }
            removeMember(room, me, target);
            return ApiServer.ok();
        });
        ApiServer.on("/room/delete", r -> {
            J room = requireRoom(r);
            requireOwner(room, r.uid());
            dissolve(room, r.uid());
            return ApiServer.ok();
        });
        ApiServer.on("/room/transfer", r -> {
            J room = requireRoom(r);
            requireOwner(room, r.uid());
            String to = r.s("toUserId");
            requireMember(room, to);
            transfer(room, r.uid(), to);
            return ApiServer.ok();
        });
        ApiServer.on("/room/manager", r -> {
            J room = requireRoom(r);
            requireOwner(room, r.uid());
            String to = r.s("touserId");
            J m = requireMember(room, to);
            boolean set = !"0".equals(r.s("type", "1"));
            m.put("role", set ? 2 : 3);
            event(room, 913, r.uid(), to, set ? "1" : "0", J.of("userIds", to, "userNames", Db.nick(to),
                    "roomJid", room.str("jid"), "roomId", room.str("id")));
            return ApiServer.ok();
        });
        ApiServer.on("/room/update/role", r -> {
            J room = requireRoom(r);
            requireManager(room, r.uid());
            String to = r.s("touserId");
            J m = requireMember(room, to);
            String type = r.s("type", "0");
            int role;
            switch (type) {
                case "1": role = 4; break;
                case "2": role = 5; break;
                case "0":
                case "-1": role = 3; break;
                default: return ApiServer.fail("角色类型不正确");
            }
            m.put("role", role);
            event(room, 930, r.uid(), to, type, null);
            return ApiServer.ok();
        });
        ApiServer.on("/room/disturb", r -> {
            J room = requireRoom(r);
            requireMember(room, r.uid()).put("offlineNoPushMsg", r.i("offlineNoPushMsg", 0));
            return ApiServer.ok();
        });
        ApiServer.on("/room/shield/msg", r -> {
            J room = requireRoom(r);
            requireMember(room, r.uid()).put("shieldMsg", r.i("shieldMsg", 0));
            return ApiServer.ok();
        });
        ApiServer.on("/room/update", GroupApi::update);
        ApiServer.on("/room/delete/notice", r -> {
            J room = requireRoom(r);
            requireManager(room, r.uid());
            boolean removed = room.list("notices").removeIf(n -> ((J) n).str("id").equals(r.s("noticeId")));
            return removed ? ApiServer.ok() : ApiServer.fail("公告不存在");
        });
        ApiServer.on("/room/update/add/group/type", r -> {
            J room = requireRoom(r);
            requireManager(room, r.uid());
            String status = r.s("addRoomStatus", room.str("addRoomStatus"));
            if (!status.matches("[0-4]")) {
                return ApiServer.fail("入群方式不正确");
            }
            if (("3".equals(status) || "4".equals(status)) && !r.has("question")) {
                return ApiServer.fail("请设置问题");
            }
            room.put("addRoomStatus", status);
            room.put("isNeedVerify", "2".equals(status) || "3".equals(status) || "4".equals(status) ? 1 : 0);
            if ("3".equals(status)) {
                room.put("roomQuestionDTOByMe", J.of("question", r.s("question")));
            } else if ("4".equals(status)) {
                room.put("roomQuestionDTO", J.of("question", r.s("question"), "answer", r.s("answer")));
            }
            if (r.has("allowInviteFriend")) {
                room.put("allowInviteFriend", r.i("allowInviteFriend", 1));
            }
            return ApiServer.ok();
        });
        ApiServer.on("/room/get/categroy", r -> {
            categories();
            List<J> out = new ArrayList<>();
            for (J c : CATEGORIES) {
                out.add(c.copy());
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/room/location/query", r -> {
            String password = r.s("password");
            if (!password.matches("\\d{4}")) {
                return ApiServer.fail("请输入4位数字");
            }
            double lat = r.d("latitude", 0);
            double lng = r.d("longitude", 0);
            J found = null;
            for (J room : ROOMS.values()) {
                if (password.equals(room.str("facePassword")) && distance(lat, lng, room.dbl("latitude"), room.dbl("longitude")) < 2000) {
                    found = room;
                }
            }
            if (found == null) {
                if (r.i("isQuery", 0) == 1) {
                    return ApiServer.fail("附近没有该群");
                }
                String id = Db.newId();
                String jid = Db.newPacketId();
                found = J.of("id", id, "jid", jid, "name", "面对面群" + password, "desc", "", "remark", "", "userId", r.uid(),
                        "maxUserSize", MAX_USERS, "isLook", 1, "isNeedVerify", 0, "addRoomStatus", "1",
                        "allowInviteFriend", 1, "showRead", 0, "showMember", 1, "allowSendCard", 1, "allowConference", 1,
                        "allowSpeakCourse", 1, "allowUploadFile", 1, "isAttritionNotice", 1, "talkTime", 0L,
                        "chatRecordTimeOut", -1L, "oGroupHeads", "", "tGroupHeads", "", "s", 1, "latitude", lat,
                        "longitude", lng, "facePassword", password, "createTime", Db.nowSeconds(), "notices", new ArrayList<>());
                ROOMS.put(id, found);
                JIDS.put(jid, id);
                addMember(found, r.uid(), 1);
            } else if (member(found, r.uid()) == null) {
                join(found, r.uid(), Collections.singletonList(r.uid()), false);
            }
            return ApiServer.ok(roomJson(found, r.uid(), 0));
        });
        ApiServer.on("/room/location/exit", r -> {
            J room = roomByJid(r.s("jid"));
            if (room == null) {
                return ApiServer.fail("群组不存在");
            }
            removeMember(room, r.uid(), r.uid());
            return ApiServer.ok();
        });
        ApiServer.on("/upload/muc/file/add", r -> {
            J room = requireRoom(r);
            J m = requireMember(room, r.uid());
            if (m.i("role") > 2 && room.i("allowUploadFile") == 0) {
                return ApiServer.fail("群主已关闭上传文件");
            }
            if (!r.has("url")) {
                return ApiServer.fail("文件地址缺失");
            }
            J f = J.of("shareId", Db.newId(), "userId", r.uid(), "nickname", Db.nick(r.uid()), "name", r.s("name"),
                    "url", r.s("url"), "size", r.l("size", 0), "type", r.i("type", 9), "time", Db.nowSeconds());
            FILES.computeIfAbsent(room.str("id"), k -> new ArrayList<>()).add(f);
            fileEvent(room, r.uid(), 401, f);
            return ApiServer.ok();
        });
        ApiServer.on("/upload/muc/file/del", r -> {
            J room = requireRoom(r);
            J m = requireMember(room, r.uid());
            List<J> files = FILES.getOrDefault(room.str("id"), new ArrayList<>());
            for (J f : files) {
                if (f.str("shareId").equals(r.s("shareId"))) {
                    if (!f.str("userId").equals(r.uid()) && m.i("role") > 2) {
                        return ApiServer.fail("只能删除自己上传的文件");
                    }
                    files.remove(f);
                    fileEvent(room, r.uid(), 402, f);
                    return ApiServer.ok("删除成功");
                }
            }
            return ApiServer.fail("文件不存在");
        });
        ApiServer.on("/upload/muc/file/find/all", r -> {
            J room = requireRoom(r);
            requireMember(room, r.uid());
            List<J> files = new ArrayList<>(FILES.getOrDefault(room.str("id"), new ArrayList<>()));
            Collections.reverse(files);
            return ApiServer.ok(r.page(files));
        });
    }

    private static void fileEvent(J room, String by, int type, J f) {
        for (String to : memberIds(room)) {
            J m = MessageApi.message(type, by, to, f.str("name"));
            m.put("objectId", room.str("jid"));
            m.put("filePath", f.str("name"));
            m.put("msgType", type);
            MessageApi.deliver(by, to, m);
        }
    }

    private static J application(String msgId) {
        J rec = APPLICATIONS.get(msgId);
        if (rec == null) {
            throw new ApiError(0, "该消息已失效");
        }
        return rec;
    }

    private static J roomOf(J rec) {
        J room = room(rec.str("roomId"));
        if (room == null) {
            throw new ApiError(0, "群组不存在");
        }
        return room;
    }

    private static J refuse(Req r) {
        J rec = application(r.s("msgId"));
        J room = roomOf(rec);
        requireManager(room, r.uid());
        if (rec.i("status") != 0) {
            return ApiServer.fail("该申请已处理");
        }
        decided(room, r.uid(), rec, 2, r.s("opinion"));
        return ApiServer.ok("已拒绝");
    }

    private static void transfer(J room, String from, String to) {
        member(room, from).put("role", 3);
        member(room, to).put("role", 1);
        room.put("userId", to);
        for (String t : memberIds(room)) {
            J m = MessageApi.message(925, from, to, Db.nick(to));
            m.put("objectId", room.str("jid"));
            m.put("roomName", room.str("name"));
            MessageApi.deliver(from, t, m);
        }
    }

    /** ROOM_UPDATE: a new notice, name/description, or one setting (each setting has its notice type). */
    private static J update(Req r) {
        String me = r.uid();
        J room = requireRoom(r);
        requireManager(room, me);
        if (r.has("notice")) {
            J n = J.of("id", Db.newId(), "text", r.s("notice"), "time", Db.nowSeconds(), "userId", me,
                    "nickname", Db.nick(me));
            room.list("notices").add(n);
            event(room, 905, me, null, r.s("notice"), null);
        }
        if (r.has("roomName")) {
            room.put("name", r.s("roomName"));
            for (String to : memberIds(room)) {
                J m = MessageApi.message(902, me, to, r.s("roomName"));
                m.put("toUserName", Db.nick(me));
                m.put("objectId", room.str("jid"));
                MessageApi.deliver(me, to, m);
            }
        }
        if (r.params.containsKey("desc")) {
            room.put("desc", r.s("desc"));
        }
        Object[][] settings = {{"showRead", 915}, {"isLook", 917}, {"showMember", 918}, {"allowSendCard", 919},
                {"talkTime", 920}, {"allowInviteFriend", 921}, {"allowUploadFile", 922}, {"isAttritionNotice", 935},
                {"isNeedVerify", 916}, {"allowConference", 0}, {"allowSpeakCourse", 0}, {"chatRecordTimeOut", 0},
                {"maxUserSize", 0}};
        for (Object[] s : settings) {
            String key = (String) s[0];
            if (!r.has(key)) {
                continue;
            }
            long value = r.l(key, 0);
            room.put(key, key.equals("talkTime") || key.equals("chatRecordTimeOut") ? (Object) value : (Object) (int) value);
            if (key.equals("isNeedVerify")) {
                room.put("addRoomStatus", value == 1 ? "2" : "1");
            }
            int type = (Integer) s[1];
            if (type != 0) {
                event(room, type, me, null, String.valueOf(value), null);
            }
        }
        return ApiServer.ok();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void categories() {
        if (!CATEGORIES.isEmpty()) {
            return;
        }
        String[][] tree = {{"兴趣", "游戏", "运动", "音乐", "读书"}, {"生活", "同城", "美食", "旅行"}, {"学习", "考试", "外语", "技术"}};
        for (String[] branch : tree) {
            String parentId = Db.newId();
            CATEGORIES.add(J.of("id", parentId, "parentId", "-1", "menuName", branch[0], "parentName", "", "groupImg", ""));
            for (int i = 1; i < branch.length; i++) {
                CATEGORIES.add(J.of("id", Db.newId(), "parentId", parentId, "menuName", branch[i], "parentName", branch[0],
                        "groupImg", ""));
            }
        }
    }
}

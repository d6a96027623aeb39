package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends, follows and the blacklist. Each ordered pair (a, b) has a record of what a set about b:
 * friend, follow, black, remark and chat settings. The app's view of b for a ("friends" of the User
 * bean, AttentionUser) is derived: statusFriend 3 both are friends, 2 a has b, 1 b has a;
 * status 2 both are friends or both follow, 1 a follows b, 5 b follows a; blacklist a blocked b;
 * isBeenBlack b blocked a.
 */
final class FriendApi {

    /** "a:b" -> what a set about b. */
    static final Map<String, J> RELATIONS = new HashMap<>();
    /** "from:to" -> a friend request waiting for to's answer. */
    static final Map<String, J> REQUESTS = new HashMap<>();

    /** A request older than this can no longer be accepted (104342). */
    private static final long REQUEST_MS = 7L * 24 * 3600 * 1000;

    private FriendApi() {
    }

    static J rel(String a, String b) {
        return RELATIONS.computeIfAbsent(a + ":" + b, k -> J.of("friend", false, "follow", false, "black", false,
                "remarkName", "", "describe", "", "offlineNoPushMsg", 0, "chatRecordTimeOut", -1.0, "isReadDestroy", 0,
                "screenShotNotice", 0, "replyStatus", 0, "addBlackTime", 0L, "createTime", Db.nowSeconds()));
    }

    private static boolean flag(String a, String b, String key) {
        J r = RELATIONS.get(a + ":" + b);
        return r != null && Boolean.TRUE.equals(r.get(key));
    }

    static boolean isFriend(String a, String b) {
        return flag(a, b, "friend");
    }

    static boolean follows(String a, String b) {
        return flag(a, b, "follow");
    }

    static boolean blocked(String a, String b) {
        return flag(a, b, "black");
    }

    /** a's view of b (AttentionUser); null when neither has a record about the other. */
    static J view(String a, String b) {
        J mine = RELATIONS.get(a + ":" + b);
        J theirs = RELATIONS.get(b + ":" + a);
        if (mine == null && theirs == null) {
            return null;
        }
        if (mine == null) {
            mine = rel(a, b);
        }
        boolean af = isFriend(a, b);
        boolean bf = isFriend(b, a);
        boolean afo = follows(a, b);
        boolean bfo = follows(b, a);
        J other = Db.user(b);
        J v = new J();
        v.put("userId", b);
        v.put("toUserId", b);
        v.put("nickname", Db.nick(b));
        v.put("toNickname", Db.nick(b));
        v.put("remarkName", mine.str("remarkName", ""));
        v.put("describe", mine.str("describe", ""));
        v.put("status", af && bf || afo && bfo ? 2 : afo ? 1 : bfo ? 5 : 0);
        v.put("statusFriend", af && bf ? 3 : af ? 2 : bf ? 1 : 0);
        v.put("toUserType", other == null ? 1 : other.i("userType"));
        v.put("replyStatus", mine.i("replyStatus"));
        v.put("blacklist", blocked(a, b) ? 1 : 0);
        v.put("isBeenBlack", blocked(b, a) ? 1 : 0);
        v.put("screenShotNotice", mine.i("screenShotNotice"));
        v.put("isReadDestroy", mine.i("isReadDestroy"));
        v.put("offlineNoPushMsg", mine.i("offlineNoPushMsg"));
        v.put("chatRecordTimeOut", mine.dbl("chatRecordTimeOut"));
        v.put("addBlackTime", mine.num("addBlackTime"));
        v.put("createTime", mine.num("createTime"));
        return v;
    }

    /** a's view of b; without any record either way, a relation of nothing (all 0) that is not stored. */
    static J viewOrNone(String a, String b) {
        J v = view(a, b);
        if (v == null) {
            rel(a, b);
            v = view(a, b);
            RELATIONS.remove(a + ":" + b);
        }
        return v;
    }

    static int countWhere(String me, java.util.function.BiPredicate<String, String> test) {
        int n = 0;
        for (String other : Db.users.keySet()) {
            if (!other.equals(me) && test.test(me, other)) {
                n++;
            }
        }
        return n;
    }

    /** The User bean of u as seen by viewer: public fields, counts and the relation. */
    static J userFor(String viewer, J u) {
        J out = u.copy();
        String id = u.str("userId");
        Db.refreshAvatar(out);
        // The account's status: 1 a normal account (a profile shows the avatar), -1 banned.
        out.put("status", u.has("status") ? u.i("status") : 1);
        out.put("friendsCount", countWhere(id, FriendApi::isFriend));
        out.put("attCount", countWhere(id, FriendApi::follows));
        out.put("fansCount", countWhere(id, (me, o) -> follows(o, me)));
        out.put("roomCount", GroupApi.roomsOf(id).size());
        if (viewer != null && !viewer.equals(id)) {
            // Always there for another user: the add-friend screens read it even for a stranger.
            out.put("friends", viewOrNone(viewer, id));
            out.put("isFollowed", follows(viewer, id) ? 1 : 0);
            J s = u.obj("settings");
            if (s != null && s.i("phoneSearch") == 0) {
                out.put("telephone", "");
                out.put("phone", "");
            }
        }
        if (id.equals(viewer)) {
            // The owner's own profile: the bound third-party accounts and the friend-question settings.
            out.put("qqUser", J.of("nickname", u.i("isQQBand") == 1 ? u.str("qqNickName", "") : ""));
            out.put("wxUser", J.of("nickname", u.i("isWXBand") == 1 ? u.str("wxNikeName", "") : ""));
            PrivacyApi.putQuestionChoices(out, u);
        }
        J sec = Db.secret.get(id);
        out.put("havePassword", sec != null && sec.str("password") != null ? 1 : 0);
        out.put("payPassword", sec != null && sec.str("payPassword") != null ? 1 : 0);
        return out;
    }

    static void register() {
        ApiServer.on("/friends/attention/add", r -> {
            String me = r.uid();
            String to = target(r);
            if (blocked(to, me)) {
                return ApiServer.ok(J.of("type", 5, "isFollowed", follows(me, to) ? 1 : 0)).with("resultMsg", "关注失败，对方已将你拉黑");
            }
            boolean was = follows(me, to);
            rel(me, to).put("follow", true);
            boolean mutual = follows(to, me);
            if (!was) {
                MessageApi.notice(mutual ? 614 : 613, me, to, Db.nick(me) + "关注了你", null, null);
            }
            return ApiServer.ok(J.of("type", mutual ? 2 : 1, "isFollowed", was ? 1 : 0))
                    .with("resultMsg", mutual ? "已互相关注" : "关注成功");
        });
        ApiServer.on("/canel/attention", r -> {
            String me = r.uid();
            String to = target(r);
            if (follows(me, to)) {
                rel(me, to).put("follow", false);
                MessageApi.notice(615, me, to, Db.nick(me) + "取消了关注", null, null);
            }
            return ApiServer.ok().with("resultMsg", "已取消关注");
        });
        ApiServer.on("/friends/fans/delete", r -> {
            // toUserId: one fan, or several separated by commas ("a,b,").
            String me = r.uid();
            List<String> fans = r.csv("toUserId");
            if (fans.isEmpty()) {
                throw new ApiError(0, "用户不存在");
            }
            for (String fan : fans) {
                if (Db.user(fan) == null || fan.equals(me)) {
                    throw new ApiError(0, "用户不存在");
                }
            }
            for (String fan : fans) {
                if (follows(fan, me)) {
                    rel(fan, me).put("follow", false);
                }
            }
            return ApiServer.ok();
        });
        ApiServer.on("/friends/add", FriendApi::add);
        ApiServer.on("/add/friend/by/identify", r -> request(r, 2, J.of(
                "text", r.s("text"), "voice", r.s("voice"), "voiceSize", r.i("voiceSize", 0), "size", r.i("size", 0))));
        ApiServer.on("/add/friend/byme", r -> request(r, 4, J.of(
                "question1", r.s("question1"), "answer1", r.s("answer1"), "question2", r.s("question2"),
                "answer2", r.s("answer2"), "question3", r.s("question3"), "answer3", r.s("answer3"))));
        ApiServer.on("/add/friend/by/question", r -> {
            String me = r.uid();
            String to = target(r);
            checkNotBlocked(me, to);
            J sec = Db.secretOf(to);
            String answer = sec.str("answer");
            if (answer == null || !answer.trim().equalsIgnoreCase(r.s("answer").trim())) {
                return ApiServer.fail("答案不正确");
            }
            makeFriends(me, to, r.s("fromAddType", "0"));
            MessageApi.notice(517, me, to, Db.nick(me) + "回答正确，已添加你为好友", null,
                    J.of("addFriendStatus", 3, "question1", r.s("question"), "answer1", r.s("answer"),
                            "fromAddTypeNew", r.i("fromAddTypeNew", 0), "roomId", r.s("roomId"), "roomName", r.s("roomName")));
            return ApiServer.ok().with("resultMsg", "添加成功");
        });
        ApiServer.on("/friends/deny", r -> {
            String me = r.uid();
            String from = target(r);
            J req = REQUESTS.remove(from + ":" + me);
            if (req == null) {
                return ApiServer.fail("好友申请不存在");
            }
            rel(from, me).put("replyStatus", 2);
            MessageApi.notice(515, me, from, Db.nick(me) + "拒绝了你的好友申请", null,
                    J.of("toUserId", me, "addFriendStatus", req.i("addFriendStatus")));
            return ApiServer.ok();
        });
        ApiServer.on("/friends/delete", r -> {
            String me = r.uid();
            String to = target(r);
            unfriend(me, to, false);
            return ApiServer.ok();
        });
        ApiServer.on("/friends/delete/list", r -> {
            String me = r.uid();
            for (String to : r.csv("toUserIds")) {
                if (Db.user(to) != null) {
                    unfriend(me, to, true);
                }
            }
            return ApiServer.ok(new ArrayList<>());
        });
        ApiServer.on("/friends/blacklist/add", r -> {
            String me = r.uid();
            String to = target(r);
            J rel = rel(me, to);
            rel.put("black", true);
            rel.put("addBlackTime", Db.nowSeconds());
            return ApiServer.ok();
        });
        ApiServer.on("/friends/blacklist/delete", r -> {
            rel(r.uid(), target(r)).put("black", false);
            return ApiServer.ok();
        });
        ApiServer.on("/friends/black/list", r -> {
            String me = r.uid();
            List<J> out = new ArrayList<>();
            for (String other : Db.users.keySet()) {
                if (blocked(me, other)) {
                    J v = view(me, other);
                    v.put("status", -1);
                    // The relation record itself, which holds addBlackTime.
                    v.put("friends", view(me, other));
                    out.add(v);
                }
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/friends/list", r -> {
            String me = r.uid();
            List<String> sf = r.csv("statusFriend");
            String st = r.s("status");
            List<J> out = new ArrayList<>();
            for (Map.Entry<String, J> e : Db.users.entrySet()) {
                String other = e.getKey();
                if (other.equals(me)) {
                    continue;
                }
                J v = view(me, other);
                if (v == null) {
                    continue;
                }
                boolean match;
                if (!sf.isEmpty()) {
                    match = sf.contains(String.valueOf(v.i("statusFriend")));
                } else if ("1".equals(st)) {
                    match = follows(me, other);
                } else if ("5".equals(st)) {
                    match = follows(other, me);
                } else if ("2".equals(st)) {
                    match = follows(me, other) && follows(other, me);
                } else {
                    match = v.i("statusFriend") > 0 || v.i("status") > 0;
                }
                if (match) {
                    out.add(userFor(me, e.getValue()));
                }
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/friends/remark", r -> {
            J rel = rel(r.uid(), target(r));
            rel.put("remarkName", r.s("remarkName"));
            rel.put("describe", r.s("describe"));
            return ApiServer.ok();
        });
        ApiServer.on("/friends/update", r -> {
            rel(r.uid(), target(r)).put("chatRecordTimeOut", r.d("chatRecordTimeOut", -1));
            return ApiServer.ok();
        });
        ApiServer.on("/friends/nopull/msg", r -> {
            rel(r.uid(), target(r)).put("offlineNoPushMsg", r.i("offlineNoPushMsg", 0));
            return ApiServer.ok();
        });
    }

    /** The toUserId of the request, which must name an existing other user. */
    static String target(Req r) {
        String to = r.s("toUserId");
        if (Db.user(to) == null) {
            throw new ApiError(0, "用户不存在");
        }
        if (to.equals(r.uid())) {
            throw new ApiError(0, "不能对自己操作");
        }
        return to;
    }

    private static void checkNotBlocked(String me, String to) {
        if (blocked(to, me)) {
            throw new ApiError(0, "对方已将你拉黑");
        }
    }

    static void makeFriends(String a, String b, String fromAddType) {
        J ra = rel(a, b);
        J rb = rel(b, a);
        ra.put("friend", true);
        rb.put("friend", true);
        ra.put("black", false);
        ra.put("replyStatus", 0);
        rb.put("replyStatus", 0);
        ra.put("fromAddType", fromAddType);
        REQUESTS.remove(a + ":" + b);
        REQUESTS.remove(b + ":" + a);
    }

    /** me's side of the friendship goes; with both, the other's too (a one-way friend let go). */
    private static void unfriend(String me, String to, boolean both) {
        boolean was = isFriend(me, to) || isFriend(to, me);
        rel(me, to).put("friend", false);
        if (both) {
            rel(to, me).put("friend", false);
        }
        if (was) {
            MessageApi.notice(505, me, to, Db.nick(me) + "删除了你", null, null);
        }
    }

    /** FRIENDS_ADD: direct add, accepting a request (isAgree), or re-adding one who keeps me. */
    private static J add(Req r) {
        String me = r.uid();
        String to = target(r);
        checkNotBlocked(me, to);
        if (isFriend(me, to) && isFriend(to, me)) {
            return ApiServer.fail(104341, "你们已经是好友");
        }
        J pending = REQUESTS.get(to + ":" + me);
        if (pending != null) {
            if (Db.now() - pending.num("time") > REQUEST_MS) {
                REQUESTS.remove(to + ":" + me);
                return ApiServer.fail(104342, "好友申请已过期");
            }
            makeFriends(me, to, r.s("fromAddType", "0"));
            return ApiServer.ok().with("resultMsg", "添加好友成功");
        }
        J target = Db.user(to);
        if (target.i("addFriendStatus") == 1 || isFriend(to, me)) {
            makeFriends(me, to, r.s("fromAddType", "0"));
            return ApiServer.ok().with("resultMsg", "添加好友成功");
        }
        return ApiServer.fail("对方开启了好友验证，请发送验证申请");
    }

    /** A request that waits for the other's consent (verification note or the owner's questions). */
    private static J request(Req r, int addFriendStatus, J details) {
        String me = r.uid();
        String to = target(r);
        checkNotBlocked(me, to);
        if (isFriend(me, to) && isFriend(to, me)) {
            return ApiServer.fail(104341, "你们已经是好友");
        }
        J other = details.with("addFriendStatus", addFriendStatus)
                .with("fromAddTypeNew", r.i("fromAddTypeNew", 0))
                .with("roomId", r.s("roomId")).with("roomName", r.s("roomName"));
        REQUESTS.put(me + ":" + to, J.of("from", me, "to", to, "time", Db.now(), "addFriendStatus", addFriendStatus,
                "fromAddType", r.s("fromAddType", "0"), "other", other));
        String content = addFriendStatus == 2 ? r.s("text") : Db.nick(me) + "请求添加你为好友";
        MessageApi.notice(514, me, to, content, null, other);
        return ApiServer.ok().with("resultMsg", "发送成功，等待对方同意");
    }
}

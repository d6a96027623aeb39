package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Posts (dynamic): publishing, feeds (square, following, circles, topics, places, short video),
 * visibility, reposts, likes, comments and replies, topics and circles. Times of posts and
 * comments are milliseconds, like the chat messages.
 *
 * visible: 1 everyone, 2 only me, 3 only the listed people/labels, 4 all but the listed, 6 friends.
 * state: 1 shown, {@link #DELETED} deleted by its author. A post body's status is 0; the status of a
 * repost's transmitBody tells the viewer about the reposted post: 0 visible, 1 deleted, 2 not visible.
 * Notices to the author: 301 post liked, 302 commented, 304 mentioned, 305 comment liked,
 * 306 comment replied, 312 a comment with a notice was deleted.
 */
final class PostApi {

    /** The state of a post its author deleted. */
    static final int DELETED = 3;

    static final Map<String, J> POSTS = new LinkedHashMap<>();
    static final Map<String, J> COMMENTS = new LinkedHashMap<>();
    static final Map<String, J> TOPICS = new LinkedHashMap<>();
    static final Map<String, J> CIRCLES = new LinkedHashMap<>();
    /** userId -> ids of the circles the user subscribed to */
    static final Map<String, Set<String>> SUBSCRIPTIONS = new HashMap<>();

    private PostApi() {
    }

    // ---- visibility and answers ----

    static boolean canSee(String viewer, J post) {
        String author = post.str("userId");
        if (author.equals(viewer)) {
            return true;
        }
        if (post.i("state") == DELETED) {
            return false;
        }
        if (viewer != null && (FriendApi.blocked(author, viewer) || FriendApi.blocked(viewer, author))) {
            return false;
        }
        List<Object> look = post.list("userLook");
        List<Object> notLook = post.list("userNotLook");
        switch (post.i("visible")) {
            case 2:
                return false;
            case 3:
                return viewer != null && (look.contains(viewer) || inLabels(viewer, post));
            case 4:
                return viewer == null || !notLook.contains(viewer) && !inLabels(viewer, post);
            case 6:
                return viewer != null && FriendApi.isFriend(author, viewer);
            default:
                return true;
        }
    }

    private static boolean inLabels(String viewer, J post) {
        for (Object id : post.list("friendGroup")) {
            J l = LabelApi.LABELS.get(String.valueOf(id));
            if (l != null && LabelApi.members(l).contains(viewer)) {
                return true;
            }
        }
        return false;
    }

    /** DynamicBean of a post for a viewer. */
    static J postJson(J post, String viewer) {
        J out = post.copy();
        for (String k : new String[]{"praisedBy", "collectedBy", "friendGroup", "remind", "addressLook"}) {
            out.remove(k);
        }
        out.put("nickName", Db.nick(post.str("userId")));
        J transmit = out.obj("transmitBody");
        if (transmit != null) {
            J source = POSTS.get(transmit.str("messageId"));
            transmit.put("status", source == null || source.i("state") == DELETED ? 1 : canSee(viewer, source) ? 0 : 2);
        }
        J body = out.obj("body");
        if (body != null) {
            body.put("userNickName", Db.nick(post.str("userId")));
        }
        out.put("isPraise", viewer != null && post.list("praisedBy").contains(viewer) ? 1 : 0);
        out.put("isCollect", viewer != null && CollectionApi.hasPost(viewer, post.str("messageId")) ? 1 : 0);
        int att = 0;
        if (viewer != null && !viewer.equals(post.str("userId"))) {
            J v = FriendApi.view(viewer, post.str("userId"));
            att = v == null ? 0 : v.i("blacklist") == 1 ? -1 : v.i("statusFriend") >= 2 ? 2 : v.i("status") == 1 || v.i("status") == 2 ? 1
                    : v.i("status") == 5 ? 5 : 0;
        }
        out.put("ifAttention", att);
        J count = J.of("praise", post.list("praisedBy").size(), "comment", commentCount(post.str("messageId")),
                "share", post.i("shareCount"), "forward", post.i("forwardCount"));
        out.put("count", count);
        return out;
    }

    private static int commentCount(String messageId) {
        int n = 0;
        for (J c : COMMENTS.values()) {
            if (c.str("messageId").equals(messageId)) {
                n++;
            }
        }
        return n;
    }

    static J requirePost(Req r) {
        J p = POSTS.get(r.s("messageId"));
        if (p == null || p.i("state") == DELETED) {
            throw new ApiError(0, "动态不存在或已删除");
        }
        if (!canSee(r.user == null ? null : r.uid(), p)) {
            throw new ApiError(0, "你无权查看该动态");
        }
        return p;
    }

    /** Newest first, the posts that pass the filter and come after messageId (the last one the app has). */
    private static List<J> feed(Req r, java.util.function.Predicate<J> filter) {
        String viewer = r.user == null ? null : r.uid();
        List<J> all = new ArrayList<>(POSTS.values());
        Collections.reverse(all);
        String after = r.s("messageId");
        boolean started = after.isEmpty() || !POSTS.containsKey(after);
        int size = Math.max(r.i("pageSize", r.i("limit", 20)), 1);
        List<J> out = new ArrayList<>();
        for (J p : all) {
            if (!started) {
                started = p.str("messageId").equals(after);
                continue;
            }
            if (p.i("state") == DELETED || !canSee(viewer, p) || !filter.test(p)) {
                continue;
            }
            out.add(postJson(p, viewer));
            if (out.size() >= size) {
                break;
            }
        }
        return out;
    }

    private static List<J> resources(String json) {
        List<J> out = new ArrayList<>();
        for (Object o : J.parseList(json)) {
            if (o instanceof J) {
                J x = (J) o;
                out.add(J.of("originalUrl", x.str("originalUrl", x.str("oUrl", "")),
                        "thumbnailUrl", x.str("thumbnailUrl", x.str("tUrl", x.str("originalUrl", ""))),
                        "size", x.num("size"), "length", x.num("length", x.num("timeLen")),
                        "width", (int) x.num("width"), "height", (int) x.num("height")));
            } else if (o instanceof String) {
                out.add(J.of("originalUrl", o, "thumbnailUrl", o, "size", 0L, "length", 0L, "width", 0, "height", 0));
            }
        }
        return out;
    }

    private static List<Object> idsOf(String text) {
        return new ArrayList<>(J.ids(text));
    }

    /** A post from the MSG_ADD_URL / DYNAMIC_FORWARD parameters. */
    private static J newPost(Req r) {
        String me = r.uid();
        String id = Db.newId();
        long now = Db.now();
        J body = J.of("type", r.i("type", 1), "text", r.s("text"), "images", resources(r.s("images")),
                "videos", resources(r.s("videos")), "audios", resources(r.s("audios")), "width", 0, "height", 0,
                "status", 0, "messageId", id, "userId", me, "time", now);
        List<Object> images = body.list("images");
        if (!images.isEmpty()) {
            body.put("width", ((J) images.get(0)).i("width"));
            body.put("height", ((J) images.get(0)).i("height"));
        }
        List<String> topics = J.ids(r.s("topicNames"));
        J p = J.of("messageId", id, "userId", me, "time", now, "state", 1, "visible", r.i("visible", 1),
                "stick", 0, "stickExpTime", 0L, "isAllowComment", r.i("isAllowComment", 1), "type", r.i("type", 1),
                "transmitType", 0, "flag", r.i("flag", 0), "circleCode", r.s("circleCode"), "circleName", r.s("circleName"),
                "gameId", r.s("gameId"), "gameName", r.s("gameName"), "body", body, "topicNames", topics,
                "userLook", idsOf(r.s("userLookStr")), "userNotLook", idsOf(r.s("userNotLookStr")),
                "friendGroup", idsOf(r.s("friendGroupStr")), "remind", idsOf(r.s("userRemindLookStr")),
                "location", r.s("location"), "latitude", r.d("latitude", 0), "longitude", r.d("longitude", 0),
                "cityId", r.i("cityId", 0), "model", r.s("model"), "praisedBy", new ArrayList<>(), "shareCount", 0,
                "forwardCount", 0);
        if (!images.isEmpty() && r.i("type", 1) == 1) {
            p.put("type", 2);
            body.put("type", 2);
        }
        J v0 = videoOf(body);
        if (v0 != null) {
            p.put("videoWidth", v0.i("width"));
            p.put("videoHeight", v0.i("height"));
        }
        for (String t : topics) {
            J topic = TOPICS.get(t);
            if (topic == null) {
                topic = newTopic(t, me);
            }
            topic.put("msgSum", topic.i("msgSum") + 1);
        }
        return p;
    }

    private static J videoOf(J body) {
        List<Object> v = body.list("videos");
        return v.isEmpty() ? null : (J) v.get(0);
    }

    private static J newTopic(String name, String creator) {
        J t = J.of("id", Db.newId(), "topicName", name, "type", "0", "creatorId", Integer.parseInt(creator),
                "createDatetime", (int) Db.nowSeconds(), "msgSum", 0);
        TOPICS.put(name, t);
        return t;
    }

    /** A post notice to its author (or the mentioned) with the post in objectId. */
    static J postNotice(int type, String from, String to, J post, String content, J comment) {
        if (from.equals(to)) {
            return null;
        }
        J obj = J.of("msgId", post.str("messageId"), "msg", J.json(postJson(post, to)),
                "msgCreateDatetime", post.num("time"), "userNickName", Db.nick(post.str("userId")),
                "userId", post.str("userId"));
        if (comment != null) {
            obj.put("commentId", comment.str("commentId"));
            obj.put("replyBody", comment.str("body"));
            obj.put("replyToUserName", comment.str("toNickname", ""));
        }
        J m = MessageApi.message(type, from, to, content);
        m.put("objectId", J.json(obj));
        // The app keeps a post notice under its own id (messageId, which a 312 names by packetId)
        // and the post's id (dynamicId).
        m.put("dynamicId", post.str("messageId"));
        m.put("messageId", m.str("packetId"));
        MessageApi.deliver(from, to, m);
        return m;
    }

    static J commentJson(J c, String viewer) {
        J out = c.copy();
        out.remove("praisedBy");
        out.remove("noticeTo");
        out.remove("noticeId");
        out.put("nickName", Db.nick(c.str("userId")));
        out.put("isPraise", viewer != null && c.list("praisedBy").contains(viewer) ? 1 : 0);
        out.put("praisesNumber", c.list("praisedBy").size());
        if (!c.has("replyId")) {
            List<J> replies = new ArrayList<>();
            for (J x : COMMENTS.values()) {
                if (c.str("commentId").equals(x.str("replyId"))) {
                    replies.add(x);
                }
            }
            List<J> first = new ArrayList<>();
            for (J x : replies.subList(0, Math.min(2, replies.size()))) {
                J rx = x.copy();
                rx.remove("praisedBy");
                rx.remove("noticeTo");
                rx.remove("noticeId");
                rx.put("nickName", Db.nick(x.str("userId")));
                rx.put("isPraise", viewer != null && x.list("praisedBy").contains(viewer) ? 1 : 0);
                rx.put("praisesNumber", x.list("praisedBy").size());
                first.add(rx);
            }
            out.put("commentReply", J.of("reply", first, "replyNum", replies.size(), "replyCount", replies.size()));
        }
        return out;
    }

    private static J requireComment(Req r) {
        J c = COMMENTS.get(r.s("commentId"));
        if (c == null) {
            throw new ApiError(0, "评论不存在或已删除");
        }
        return c;
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/msg/add/url", r -> {
            if (!r.has("text") && !r.has("images") && !r.has("videos") && !r.has("audios")) {
                return ApiServer.fail("动态内容不能为空");
            }
            J p = newPost(r);
            POSTS.put(p.str("messageId"), p);
            for (Object who : p.list("remind")) {
                if (Db.user(String.valueOf(who)) != null) {
                    postNotice(304, r.uid(), String.valueOf(who), p, r.s("text"), null);
                }
            }
            return ApiServer.ok(postJson(p, r.uid()));
        });
        ApiServer.on("/dynamic/forward", r -> {
            J source = requirePost(r);
            J p = newPost(r);
            // A repost of a repost carries the original post, as the first repost does.
            J original = source.obj("transmitBody");
            J src = original != null ? original.copy() : source.obj("body").copy();
            if (original == null) {
                src.put("userNickName", Db.nick(source.str("userId")));
            }
            p.put("transmitBody", src);
            p.put("transmitType", original != null ? source.i("transmitType") : source.i("type"));
            source.put("forwardCount", source.i("forwardCount") + 1);
            POSTS.put(p.str("messageId"), p);
            return ApiServer.ok(postJson(p, r.uid()));
        });
        ApiServer.on("/circle/msg/delete", r -> {
            J p = POSTS.get(r.s("messageId"));
            if (p == null || p.i("state") == DELETED) {
                return ApiServer.fail("动态不存在或已删除");
            }
            if (!p.str("userId").equals(r.uid())) {
                return ApiServer.fail("只能删除自己的动态");
            }
            p.put("state", DELETED);
            return ApiServer.ok();
        });
        ApiServer.on("/msg/get", r -> {
            // A deleted post answers with its state, which the app shows as deleted.
            J deleted = POSTS.get(r.s("messageId"));
            if (deleted != null && deleted.i("state") == DELETED) {
                return ApiServer.ok(postJson(deleted, r.user == null ? null : r.uid()));
            }
            return ApiServer.ok(postJson(requirePost(r), r.user == null ? null : r.uid()));
        });
        ApiServer.on("/get/dynamic/visiable", r -> {
            J p = POSTS.get(r.s("messageId"));
            return ApiServer.ok(p != null && p.i("state") != DELETED && canSee(r.user == null ? null : r.uid(), p));
        });
        ApiServer.on("/get/dynamic/scope", r -> {
            J p = own(r);
            return ApiServer.ok(J.of("messageId", p.str("messageId"), "visible", p.i("visible"),
                    "userLook", p.list("userLook"), "userLookStr", p.list("userLook"),
                    "userNotLookStr", p.list("userNotLook"), "friendGroup", p.list("friendGroup"),
                    "addressLookList", p.list("addressLook")));
        });
        ApiServer.on("/edit/dynamic/scope", r -> {
            J p = own(r);
            p.put("visible", r.i("visible", p.i("visible")));
            if (r.params.containsKey("userLookStr")) {
                p.put("userLook", idsOf(r.s("userLookStr")));
            }
            if (r.params.containsKey("userNotLookStr")) {
                p.put("userNotLook", idsOf(r.s("userNotLookStr")));
            }
            if (r.params.containsKey("friendGroupStr")) {
                p.put("friendGroup", idsOf(r.s("friendGroupStr")));
            }
            if (r.params.containsKey("addressLookListStr")) {
                p.put("addressLook", idsOf(r.s("addressLookListStr")));
            }
            return ApiServer.ok();
        });
        ApiServer.on("/square/dynamic", r -> ApiServer.ok(feed(r, p -> p.i("visible") == 1 || p.i("visible") == 0)));
        ApiServer.on("/circle/dynamic/list/one", r -> {
            Set<String> skip = new HashSet<>(J.ids(r.s("filterTopMsgIds")));
            List<J> all = new ArrayList<>(POSTS.values());
            Collections.reverse(all);
            String viewer = r.uid();
            List<J> out = new ArrayList<>();
            for (J p : all) {
                boolean stuck = p.i("stick") == 1 && (p.num("stickExpTime") == 0 || p.num("stickExpTime") > Db.now());
                if (stuck && !skip.contains(p.str("messageId")) && p.i("state") != DELETED && canSee(viewer, p)) {
                    out.add(postJson(p, viewer));
                }
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/circle/dynamic/list", r -> {
            Set<String> mine = SUBSCRIPTIONS.getOrDefault(r.uid(), Collections.emptySet());
            return ApiServer.ok(feed(r, p -> !p.str("circleCode", "").isEmpty() && mine.contains(p.str("circleCode"))));
        });
        ApiServer.on("/msg/list", r -> {
            String me = r.uid();
            return ApiServer.ok(feed(r, p -> p.str("userId").equals(me) || FriendApi.follows(me, p.str("userId"))
                    || FriendApi.isFriend(me, p.str("userId"))));
        });
        ApiServer.on("/location/dynamic", r -> ApiServer.ok(feed(r, p -> r.s("location").equals(p.str("location")))));
        ApiServer.on("/myself/dynamic/list", r -> {
            String me = r.uid();
            return ApiServer.ok(feed(r, p -> p.str("userId").equals(me)));
        });
        ApiServer.on("/others/dynamic/list", r -> {
            String who = r.s("userId");
            return ApiServer.ok(feed(r, p -> p.str("userId").equals(who)));
        });
        ApiServer.on("/home/viode/list", r -> {
            Set<String> seen = new HashSet<>(J.ids(r.s("userLookMsgIds")));
            return ApiServer.ok(feed(r, p -> videoOf(p.obj("body")) != null && !seen.contains(p.str("messageId"))));
        });
        ApiServer.on("/topics/dynamic", r -> {
            String name = r.s("topicName");
            J t = TOPICS.get(name);
            String creator = t == null ? null : t.str("creatorId");
            return ApiServer.ok(J.of("topicName", name, "msgSum", t == null ? 0 : t.i("msgSum"),
                    "creatorNickName", Db.nick(creator), "headImg", Db.headImg(creator),
                    "list", feed(r, p -> p.list("topicNames").contains(name))));
        });
        ApiServer.on("/query/sys/topic", r -> {
            List<J> all = new ArrayList<>(TOPICS.values());
            all.sort((a, b) -> b.i("msgSum") - a.i("msgSum"));
            List<J> out = new ArrayList<>();
            for (J t : all.subList(0, Math.min(all.size(), 20))) {
                out.add(t.copy());
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/add/topic", r -> {
            String name = r.s("topicName").trim().replace("#", "");
            if (name.isEmpty()) {
                return ApiServer.fail("话题名不能为空");
            }
            J t = TOPICS.get(name);
            if (t == null) {
                t = newTopic(name, r.uid());
            }
            return ApiServer.ok(t.copy());
        });
        ApiServer.on("/msg/ciecle/list", r -> {
            circles();
            Set<String> mine = SUBSCRIPTIONS.getOrDefault(r.uid(), Collections.emptySet());
            List<J> out = new ArrayList<>();
            for (J c : CIRCLES.values()) {
                if ("1".equals(r.s("type")) && !mine.contains(c.str("id"))) {
                    continue;
                }
                out.add(circleJson(c, r.uid()));
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/circle/details", r -> {
            circles();
            J c = CIRCLES.get(r.s("circleCode"));
            if (c == null) {
                return ApiServer.fail("圈子不存在");
            }
            J out = circleJson(c, r.uid());
            out.put("circleSimpleDesc", c.str("desc"));
            out.put("creatorHeadImg", Db.headImg(c.str("creatorId")));
            out.put("msgSum", postsIn(c.str("id")));
            return ApiServer.ok(out);
        });
        ApiServer.on("/circle/dynamic", r -> {
            circles();
            String name = r.s("circleName");
            String code = "";
            String creator = null;
            for (J c : CIRCLES.values()) {
                if (c.str("circleName").equals(name) || c.str("id").equals(name)) {
                    code = c.str("id");
                    creator = c.str("creatorId");
                }
            }
            String fcode = code;
            return ApiServer.ok(J.of("circleName", name, "msgSum", postsIn(code),
                    "creatorNickName", Db.nick(creator), "headImg", Db.headImg(creator),
                    "list", feed(r, p -> p.str("circleCode", "").equals(fcode) || p.str("circleName", "").equals(name))));
        });
        ApiServer.on("/msg/subscribe/ciecle", r -> {
            circles();
            J c = CIRCLES.get(r.s("id"));
            if (c == null) {
                return ApiServer.fail("圈子不存在");
            }
            Set<String> mine = SUBSCRIPTIONS.computeIfAbsent(r.uid(), k -> new HashSet<>());
            boolean subscribe = !"0".equals(r.s("type", "1")) && !"2".equals(r.s("type"));
            if (subscribe) {
                mine.add(c.str("id"));
            } else {
                mine.remove(c.str("id"));
            }
            return ApiServer.ok().with("resultMsg", subscribe ? "订阅成功" : "已取消订阅");
        });
        ApiServer.on("/msg/praise/add", r -> {
            J p = requirePost(r);
            List<Object> by = p.list("praisedBy");
            if (!by.contains(r.uid())) {
                by.add(r.uid());
                postNotice(301, r.uid(), p.str("userId"), p, "赞了你的动态", null);
            }
            return ApiServer.ok();
        });
        ApiServer.on("/msg/praise/delete", r -> {
            requirePost(r).list("praisedBy").remove(r.uid());
            return ApiServer.ok();
        });
        ApiServer.on("/msg/praise/list", r -> {
            J p = requirePost(r);
            List<J> out = new ArrayList<>();
            for (Object id : p.list("praisedBy")) {
                out.add(J.of("userId", id, "nickName", Db.nick(String.valueOf(id)), "messageId", p.str("messageId")));
            }
            Collections.reverse(out);
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/msg/comment/add", r -> {
            J p = requirePost(r);
            if (p.i("isAllowComment") == 0 && !p.str("userId").equals(r.uid())) {
                return ApiServer.fail("作者已关闭评论");
            }
            if (r.s("body").trim().isEmpty()) {
                return ApiServer.fail("评论内容不能为空");
            }
            String id = Db.newId();
            J c = J.of("commentId", id, "messageId", p.str("messageId"), "userId", r.uid(), "body", r.s("body"),
                    "time", Db.now(), "status", 0, "praisedBy", new ArrayList<>());
            J parent = COMMENTS.get(r.has("replyId") ? r.s("replyId") : r.s("commentId"));
            if (parent != null) {
                c.put("replyId", parent.has("replyId") ? parent.str("replyId") : parent.str("commentId"));
            }
            String to = r.s("toUserId");
            if (Db.user(to) != null) {
                c.put("toUserId", to);
                c.put("toNickname", r.s("toNickname", Db.nick(to)));
            }
            COMMENTS.put(id, c);
            J notice;
            if (parent != null && Db.user(to) != null) {
                notice = postNotice(306, r.uid(), to, p, r.s("body"), c);
            } else {
                notice = postNotice(302, r.uid(), p.str("userId"), p, r.s("body"), c);
            }
            if (notice != null) {
                c.put("noticeId", notice.str("packetId"));
                c.put("noticeTo", notice.str("toUserId"));
            }
            return ApiServer.ok(id);
        });
        ApiServer.on("/msg/comment/delete", r -> {
            J c = requireComment(r);
            J p = POSTS.get(c.str("messageId"));
            boolean may = c.str("userId").equals(r.uid()) || p != null && p.str("userId").equals(r.uid());
            if (!may) {
                return ApiServer.fail("只能删除自己的评论");
            }
            List<String> gone = new ArrayList<>();
            gone.add(c.str("commentId"));
            for (J x : COMMENTS.values()) {
                if (c.str("commentId").equals(x.str("replyId"))) {
                    gone.add(x.str("commentId"));
                }
            }
            for (String id : gone) {
                J x = COMMENTS.remove(id);
                if (x != null && x.has("noticeId") && Db.user(x.str("noticeTo")) != null) {
                    J m = MessageApi.message(312, r.uid(), x.str("noticeTo"), "");
                    m.put("packetId", x.str("noticeId"));
                    m.put("objectId", x.str("commentId"));
                    MessageApi.deliver(r.uid(), x.str("noticeTo"), m);
                }
            }
            return ApiServer.ok();
        });
        ApiServer.on("/msg/comment/list", r -> {
            J p = requirePost(r);
            List<J> out = new ArrayList<>();
            for (J c : COMMENTS.values()) {
                if (c.str("messageId").equals(p.str("messageId")) && !c.has("replyId")) {
                    out.add(commentJson(c, r.uid()));
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/msg/comment/reply/list", r -> {
            String parent = r.has("commentId") ? r.s("commentId") : r.s("replyId");
            List<J> out = new ArrayList<>();
            for (J c : COMMENTS.values()) {
                if (parent.equals(c.str("replyId"))) {
                    out.add(commentJson(c, r.uid()));
                }
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/msg/get/comment", r -> ApiServer.ok(commentJson(requireComment(r), r.uid())));
        ApiServer.on("/msg/praise/comment/add", r -> {
            J c = requireComment(r);
            if (!c.list("praisedBy").contains(r.uid())) {
                c.list("praisedBy").add(r.uid());
                J p = POSTS.get(c.str("messageId"));
                if (p != null) {
                    postNotice(305, r.uid(), c.str("userId"), p, "赞了你的评论", c);
                }
            }
            return ApiServer.ok();
        });
        ApiServer.on("/msg/praise/comment/delete", r -> {
            requireComment(r).list("praisedBy").remove(r.uid());
            return ApiServer.ok();
        });
        ApiServer.on("/video/share", r -> {
            J p = requirePost(r);
            p.put("shareCount", p.i("shareCount") + 1);
            return ApiServer.ok();
        });
        ApiServer.on("/map/place/search", r -> {
            double lat = r.d("latitude", 0);
            double lng = r.d("longitude", 0);
            double radius = r.d("radius", 2000);
            String q = r.s("query").trim();
            Map<String, J> places = new LinkedHashMap<>();
            for (J p : POSTS.values()) {
                String name = p.str("location", "");
                if (name.isEmpty() || (!q.isEmpty() && !name.contains(q))) {
                    continue;
                }
                double d = meters(lat, lng, p.dbl("latitude"), p.dbl("longitude"));
                if (lat != 0 && lng != 0 && d > radius) {
                    continue;
                }
                places.put(name, J.of("name", name, "address", name, "location",
                        J.of("lat", p.dbl("latitude"), "lng", p.dbl("longitude")), "distance", (int) d));
            }
            return ApiServer.ok(J.of("results", r.page(new ArrayList<>(places.values()))));
        });
        ApiServer.on("/get/game/list", r -> ApiServer.ok(r.page(GameApi.gameItems(r.s("gameName"), r.s("gameId")))));
    }

    private static J own(Req r) {
        J p = POSTS.get(r.s("messageId"));
        if (p == null || p.i("state") == DELETED) {
            throw new ApiError(0, "动态不存在或已删除");
        }
        if (!p.str("userId").equals(r.uid())) {
            throw new ApiError(0, "只能修改自己的动态");
        }
        return p;
    }

    private static int postsIn(String circleId) {
        int n = 0;
        for (J p : POSTS.values()) {
            if (p.i("state") != DELETED && circleId.equals(p.str("circleCode"))) {
                n++;
            }
        }
        return n;
    }

    private static J circleJson(J c, String viewer) {
        J out = c.copy();
        int subs = 0;
        for (Set<String> s : SUBSCRIPTIONS.values()) {
            if (s.contains(c.str("id"))) {
                subs++;
            }
        }
        out.put("subscriptionNum", String.valueOf(subs));
        out.put("subscriptionStr", subs + "人订阅");
        out.put("updateNum", String.valueOf(postsIn(c.str("id"))));
        out.put("updateStr", postsIn(c.str("id")) + "条动态");
        // order "1": the viewer subscribed to the circle, "0": not
        out.put("order", viewer != null && SUBSCRIPTIONS.getOrDefault(viewer, Collections.emptySet()).contains(c.str("id")) ? "1" : "0");
        return out;
    }

    /**
     * The circles this server offers (circles are made by the operators, not by users), each with
     * its picture and header background: solid-colour pictures served by this server.
     */
    private static void circles() {
        if (!CIRCLES.isEmpty()) {
            return;
        }
        String[][] list = {{"日常", "分享生活里的小事"}, {"游戏", "一起聊游戏、约对战"}, {"摄影", "晒出你拍的照片"}, {"音乐", "推荐你喜欢的歌"}};
        java.awt.Color[] colors = {new java.awt.Color(0xF5A623), new java.awt.Color(0x7B61FF), new java.awt.Color(0x2BB673),
                new java.awt.Color(0xE8456B)};
        int sort = 1;
        for (int i = 0; i < list.length; i++) {
            String[] c = list[i];
            String id = Db.newId();
            String img = UploadApi.storeGenerated("circle/" + id + ".png", MessageApi.png(colors[i], 160, 160), "image/png");
            String background = UploadApi.storeGenerated("circle/" + id + "_bg.png",
                    MessageApi.png(colors[i].darker(), 720, 400), "image/png");
            CIRCLES.put(id, J.of("id", id, "circleName", c[0], "desc", c[1], "creatorId", Db.SYSTEM_ID,
                    "creatorAccount", Db.SYSTEM_ID, "creatorNickName", Db.nick(Db.SYSTEM_ID), "circleImg", img,
                    "circleBackgroundImgUrl", background, "sort", String.valueOf(sort++),
                    "createDatetime", String.valueOf(Db.nowSeconds()), "type", "0"));
        }
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections: posts (collectType 1) and chat items (stickers, pictures, texts, files) a user keeps.
 * Collection_ADD takes a JSON array of items in "emoji".
 */
final class CollectionApi {

    /** userId -> items in the order they were collected */
    static final Map<String, List<J>> ITEMS = new HashMap<>();

    private CollectionApi() {
    }

    static boolean hasPost(String userId, String messageId) {
        for (J it : ITEMS.getOrDefault(userId, Collections.emptyList())) {
            if (it.i("collectType") == 1 && messageId.equals(it.str("msgId"))) {
                return true;
            }
        }
        return false;
    }

    /** CollectionEveryBean of an item; a post carries the post itself (if still visible). */
    private static J json(J it, String viewer) {
        J out = it.copy();
        if (it.i("collectType") == 1) {
            J post = PostApi.POSTS.get(it.str("msgId"));
            if (post != null && post.i("state") != PostApi.DELETED && PostApi.canSee(viewer, post)) {
                J p = PostApi.postJson(post, viewer);
                out.put("dynamic", p);
                out.put("fromUserId", post.str("userId"));
                out.put("fromNickName", Db.nick(post.str("userId")));
                J body = p.obj("body");
                out.put("collectContent", body == null ? "" : body.str("text", ""));
            }
        }
        return out;
    }

    private static boolean remove(String userId, java.util.function.Predicate<J> which) {
        return ITEMS.getOrDefault(userId, new ArrayList<>()).removeIf(which);
    }

    static void register() {
        ApiServer.on("/collection/add", r -> {
            String me = r.uid();
            List<Object> items = J.parseList(r.s("emoji"));
            if (items.isEmpty()) {
                return ApiServer.fail("收藏内容为空");
            }
            List<J> mine = ITEMS.computeIfAbsent(me, k -> new ArrayList<>());
            int added = 0;
            for (Object o : items) {
                if (!(o instanceof J)) {
                    continue;
                }
                J in = (J) o;
                int collectType = in.i("collectType");
                String msgId = in.str("collectMsgId", in.str("msgId", ""));
                if (collectType == 1) {
                    J post = PostApi.POSTS.get(msgId);
                    if (post == null || post.i("state") == PostApi.DELETED || !PostApi.canSee(me, post)) {
                        return ApiServer.fail("动态不存在或已删除");
                    }
                    if (hasPost(me, msgId)) {
                        continue;
                    }
                }
                J it = J.of("emojiId", Db.newId(), "userId", me, "collectType", collectType, "type", in.i("type"),
                        "msgId", msgId, "msg", in.str("msg", ""), "url", in.str("url", ""), "xmppType", in.i("xmppType"),
                        "fileName", in.str("fileName", ""), "fileSize", in.num("fileSize"), "fileLength", in.i("fileLength"),
                        "toUserId", in.str("toUserId", ""), "roomJid", in.str("roomJid", ""), "createTime", Db.nowSeconds());
                for (String k : new String[]{"tUrl", "mUrl", "oUrl", "location_x", "location_y", "collectContent",
                        "fromUserId", "fromNickName"}) {
                    if (in.has(k)) {
                        it.put(k, in.get(k));
                    }
                }
                mine.add(it);
                added++;
            }
            return ApiServer.ok().with("resultMsg", added > 0 ? "收藏成功" : "已收藏");
        });
        ApiServer.on("/collection/list", r -> {
            List<J> out = new ArrayList<>();
            for (J it : ITEMS.getOrDefault(r.uid(), Collections.emptyList())) {
                out.add(json(it, r.uid()));
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/collection/list/other", r -> {
            String owner = r.s("userId", r.uid());
            if (!owner.equals(r.uid())) {
                return ApiServer.fail("只能查看自己的收藏");
            }
            List<J> out = new ArrayList<>();
            for (J it : ITEMS.getOrDefault(owner, Collections.emptyList())) {
                out.add(json(it, r.uid()));
            }
            Collections.reverse(out);
            // The collection screen counts its pages from 1.
            int size = r.i("pageSize", 20) > 0 ? r.i("pageSize", 20) : 20;
            int from = Math.min(Math.max(r.i("pageIndex", 1) - 1, 0) * size, out.size());
            return ApiServer.ok(new ArrayList<>(out.subList(from, Math.min(from + size, out.size()))));
        });
        ApiServer.on("/collection/remove", r -> {
            String id = r.s("emojiId");
            J found = null;
            for (J it : ITEMS.getOrDefault(r.uid(), Collections.emptyList())) {
                if (it.str("emojiId").equals(id)) {
                    found = it;
                }
            }
            if (found == null) {
                return ApiServer.fail("收藏不存在");
            }
            remove(r.uid(), it -> it.str("emojiId").equals(id));
            return ApiServer.ok(found.copy());
        });
        ApiServer.on("/dynamic/collect/delete", r -> {
            String id = r.s("messageId");
            return remove(r.uid(), it -> it.i("collectType") == 1 && it.str("msgId").equals(id))
                    ? ApiServer.ok() : ApiServer.fail("未收藏该动态");
        });
        ApiServer.on("/msg/collect/delete", r -> {
            String id = r.s("messageId");
            return remove(r.uid(), it -> it.i("collectType") != 1 && it.str("msgId").equals(id))
                    ? ApiServer.ok() : ApiServer.fail("未收藏该消息");
        });
    }
}

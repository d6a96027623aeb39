package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Friend labels: a user's named lists of friends (Label: userIdList is a JSON array in a string). */
final class LabelApi {

    /** groupId -> {groupId, groupName, userId, members (set of userIds)} */
    static final Map<String, J> LABELS = new LinkedHashMap<>();

    private LabelApi() {
    }

    @SuppressWarnings("unchecked")
    static Set<String> members(J label) {
        return (Set<String>) label.get("members");
    }

    static J json(J label) {
        return J.of("groupId", label.str("groupId"), "groupName", label.str("groupName"), "userId", label.str("userId"),
                "userIdList", J.json(new ArrayList<>(members(label))));
    }

    static List<J> labelsOf(String userId) {
        List<J> out = new ArrayList<>();
        for (J l : LABELS.values()) {
            if (l.str("userId").equals(userId)) {
                out.add(l);
            }
        }
        return out;
    }

    private static J own(Req r) {
        J l = LABELS.get(r.s("groupId"));
        if (l == null || !l.str("userId").equals(r.uid())) {
            throw new ApiError(0, "标签不存在");
        }
        return l;
    }

    static void register() {
        ApiServer.on("/friendgroup/list", r -> {
            List<J> out = new ArrayList<>();
            for (J l : labelsOf(r.uid())) {
                out.add(json(l));
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/friendgroup/add", r -> {
            String name = r.s("groupName").trim();
            if (name.isEmpty()) {
                return ApiServer.fail("请输入标签名");
            }
            for (J l : labelsOf(r.uid())) {
                if (l.str("groupName").equals(name)) {
                    return ApiServer.fail("标签名已存在");
                }
            }
            J l = J.of("groupId", Db.newId(), "groupName", name, "userId", r.uid(), "members", new LinkedHashSet<String>());
            LABELS.put(l.str("groupId"), l);
            return ApiServer.ok(json(l));
        });
        ApiServer.on("/friendgroup/update", r -> {
            J l = own(r);
            String name = r.s("groupName").trim();
            if (name.isEmpty()) {
                return ApiServer.fail("请输入标签名");
            }
            l.put("groupName", name);
            return ApiServer.ok(json(l));
        });
        ApiServer.on("/friendgroup/delete", r -> {
            J l = own(r);
            LABELS.remove(l.str("groupId"));
            return ApiServer.ok(json(l));
        });
        ApiServer.on("/friendgroup/updategroupuserlist", r -> {
            J l = own(r);
            Set<String> m = members(l);
            m.clear();
            for (String id : J.ids(r.s("userIdListStr"))) {
                if (Db.user(id) != null) {
                    m.add(id);
                }
            }
            return ApiServer.ok(json(l));
        });
        ApiServer.on("/friendgroup/updatefriend", r -> {
            String friend = r.s("toUserId");
            if (Db.user(friend) == null) {
                return ApiServer.fail("用户不存在");
            }
            Set<String> wanted = new LinkedHashSet<>(J.ids(r.s("groupIdStr")));
            J last = null;
            for (J l : labelsOf(r.uid())) {
                if (wanted.contains(l.str("groupId"))) {
                    members(l).add(friend);
                    last = l;
                } else {
                    members(l).remove(friend);
                }
            }
            return ApiServer.ok(last == null ? null : json(last));
        });
    }
}

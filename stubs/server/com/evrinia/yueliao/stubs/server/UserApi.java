package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Profiles, user lists, phone contacts, reports, feedback and the web QR login. */
final class UserApi {

    /** userId -> the phone numbers of the user's address book (CHECK_CONTACTS). */
    static final Map<String, Set<String>> ADDRESS_BOOKS = new HashMap<>();
    static final List<J> REPORTS = new ArrayList<>();
    static final List<J> FEEDBACK = new ArrayList<>();
    /** cId of a web page's QR code -> {userId, state: scanned | allowed | refused} */
    static final Map<String, J> WEB_LOGINS = new HashMap<>();

    private UserApi() {
    }

    static void register() {
        ApiServer.on("/user/get/url", r -> {
            String id = r.has("userId") ? r.s("userId") : r.uid();
            J u = Db.user(id);
            if (u == null) {
                return ApiServer.fail("用户不存在");
            }
            return ApiServer.ok(FriendApi.userFor(r.user == null ? null : r.uid(), u));
        });
        ApiServer.on("/userlist/get/url", r -> {
            String me = r.user == null ? null : r.uid();
            List<J> out = new ArrayList<>();
            for (String id : r.csv("userIds")) {
                J u = Db.user(id);
                if (u != null) {
                    out.add(FriendApi.userFor(me, u));
                }
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/userlist/unknow/url", r -> {
            String me = r.uid();
            List<J> out = new ArrayList<>();
            for (J u : Db.users.values()) {
                String id = u.str("userId");
                if (id.equals(me) || id.equals(Db.SYSTEM_ID) || u.i("userType") == 4 || u.i("userType") == 5
                        || FriendApi.view(me, id) != null) {
                    continue;
                }
                out.add(FriendApi.userFor(me, u));
            }
            Collections.shuffle(out);
            return ApiServer.ok(out.subList(0, Math.min(out.size(), r.i("pageSize", 10))));
        });
        ApiServer.on("/user/update", r -> {
            J u = r.me();
            if (r.params.containsKey("nickname")) {
                String nick = r.s("nickname").trim();
                if (nick.isEmpty()) {
                    return ApiServer.fail("昵称不能为空");
                }
                u.put("nickName", nick);
                u.put("nickname", nick);
            }
            for (String k : new String[]{"sex", "countryId", "provinceId", "cityId", "areaId"}) {
                if (r.has(k)) {
                    u.put(k, r.i(k, 0));
                }
            }
            if (r.has("birthday")) {
                u.put("birthday", r.l("birthday", 0));
            }
            if (r.params.containsKey("description")) {
                u.put("description", r.s("description"));
            }
            if (r.params.containsKey("msgBackGroundUrl")) {
                u.put("msgBackGroundUrl", r.s("msgBackGroundUrl"));
            }
            return ApiServer.ok();
        });
        ApiServer.on("/user/report", r -> {
            if (!r.has("toUserId") && !r.has("roomId") && !r.has("webUrl") && !r.has("msgId")) {
                return ApiServer.fail("举报对象缺失");
            }
            J rep = J.of("id", Db.newId(), "userId", r.uid(), "time", Db.nowSeconds());
            for (String k : new String[]{"toUserId", "reason", "reportval", "imgs", "reasons", "whoUserId", "webUrl",
                    "roomId", "msgId", "reportType"}) {
                rep.put(k, r.s(k));
            }
            REPORTS.add(rep);
            return ApiServer.ok().with("resultMsg", "举报成功，我们会尽快处理");
        });
        ApiServer.on("/feedback", r -> {
            if (!r.has("reportval")) {
                return ApiServer.fail("请填写反馈内容");
            }
            J fb = J.of("id", Db.newId(), "userId", r.uid(), "time", Db.nowSeconds());
            for (String k : new String[]{"reason", "reportval", "isPhone", "imgs", "versionCode", "model"}) {
                fb.put(k, r.s(k));
            }
            FEEDBACK.add(fb);
            return ApiServer.ok("感谢你的反馈");
        });
        ApiServer.on("/check/contacts", r -> {
            String me = r.uid();
            Set<String> book = ADDRESS_BOOKS.computeIfAbsent(me, k -> new LinkedHashSet<>());
            List<J> out = new ArrayList<>();
            for (String tel : r.csv("telephones")) {
                String t = tel.replaceAll("[^0-9]", "");
                if (t.isEmpty()) {
                    continue;
                }
                book.add(t);
                J u = findByPhone(t);
                J item = J.of("telephone", tel, "isRegister", u == null ? 0 : 1, "isFriend", 0);
                if (u != null) {
                    String id = u.str("userId");
                    item.put("userId", id);
                    item.put("nickName", u.str("nickName", ""));
                    item.put("remarkName", FriendApi.rel(me, id).str("remarkName", ""));
                    item.put("isFriend", FriendApi.isFriend(me, id) ? 1 : 0);
                }
                out.add(item);
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/addressbook/getall", r -> {
            String me = r.uid();
            List<J> out = new ArrayList<>();
            for (String t : ADDRESS_BOOKS.getOrDefault(me, Collections.emptySet())) {
                J u = findByPhone(t);
                if (u != null && !u.str("userId").equals(me)) {
                    out.add(contact(r.me(), u));
                }
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/open/websocket", r -> {
            if (!r.has("cId")) {
                return ApiServer.fail("二维码无效");
            }
            WEB_LOGINS.put(r.s("cId"), J.of("userId", r.uid(), "state", "scanned", "time", Db.now()));
            return ApiServer.ok("已扫码，请确认登录");
        });
        ApiServer.on("/open/scan/login", r -> {
            J w = WEB_LOGINS.get(r.s("cId"));
            if (w == null || !w.str("userId").equals(r.uid())) {
                return ApiServer.fail("二维码已失效，请重新扫码");
            }
            boolean allow = "1".equals(r.s("allow")) || "true".equalsIgnoreCase(r.s("allow"));
            w.put("state", allow ? "allowed" : "refused");
            return ApiServer.ok(allow ? "已确认登录" : "已取消登录");
        });
    }

    private static J findByPhone(String digits) {
        for (J u : Db.users.values()) {
            String tel = u.str("telephone", "");
            String phone = u.str("phone", "");
            if (!phone.isEmpty() && (digits.equals(phone) || digits.equals(tel) || digits.endsWith(tel))) {
                return u;
            }
        }
        return null;
    }

    private static J contact(J owner, J u) {
        return J.of("userId", owner.str("userId"), "telephone", owner.str("phone", ""), "toUserId", u.str("userId"),
                "toUserName", u.str("nickName", ""), "toTelephone", u.str("phone", ""));
    }

    /** A new account: everyone with the number in the address book gets a 511 contact notice. */
    static void onRegistered(J u) {
        String phone = u.str("phone", "");
        if (phone.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Set<String>> e : ADDRESS_BOOKS.entrySet()) {
            boolean has = false;
            for (String t : e.getValue()) {
                if (t.equals(phone) || t.endsWith(phone)) {
                    has = true;
                }
            }
            J owner = Db.user(e.getKey());
            if (has && owner != null) {
                MessageApi.notice(511, u.str("userId"), e.getKey(), J.json(contact(owner, u)), null, null);
            }
        }
    }
}

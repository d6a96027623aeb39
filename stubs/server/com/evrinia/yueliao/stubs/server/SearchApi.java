package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Online search of users and public groups, and the people-nearby list. */
final class SearchApi {

    private SearchApi() {
    }

    static boolean isPerson(J u) {
        int type = u.i("userType");
        return type != 4 && type != 5 && !Db.SYSTEM_ID.equals(u.str("userId"));
    }

    /** Users the keyword finds: id or account always, phone and nickname as their settings allow. */
    static List<J> users(String me, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<J> out = new ArrayList<>();
        if (k.isEmpty()) {
            return out;
        }
        for (J u : Db.users.values()) {
            if (!isPerson(u) || u.str("userId").equals(me)) {
                continue;
            }
            J s = PrivacyApi.settingsOf(u);
            boolean hit = k.equals(u.str("userId")) || k.equals(u.str("account", "").toLowerCase(Locale.ROOT))
                    || s.i("phoneSearch") == 1 && (k.equals(u.str("phone", "")) || k.equals(u.str("telephone", "")))
                    || s.i("nameSearch") == 1 && u.str("nickName", "").toLowerCase(Locale.ROOT).contains(k);
            if (hit) {
                out.add(FriendApi.userFor(me, u));
            }
        }
        return out;
    }

    /** Public groups (isLook 0) whose name, id or jid matches. */
    static List<J> rooms(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<J> out = new ArrayList<>();
        for (J room : GroupApi.ROOMS.values()) {
            if (room.i("isLook") != 0) {
                continue;
            }
            if (k.isEmpty() || room.str("name", "").toLowerCase(Locale.ROOT).contains(k) || k.equals(room.str("id"))
                    || k.equals(room.str("jid"))) {
                out.add(GroupApi.roomsBean(room));
            }
        }
        return out;
    }

    static void register() {
        ApiServer.on("/search/user/room", r -> ApiServer.ok(J.of("users", users(r.uid(), r.s("keyword")),
                "rooms", rooms(r.s("keyword")))));
        ApiServer.on("/search/room", r -> ApiServer.ok(r.page(rooms(r.s("keyword")))));
        ApiServer.on("/user/near", r -> {
            String me = r.uid();
            J self = r.me();
            J loc = self.obj("loc");
            String nick = r.s("nickname").trim().toLowerCase(Locale.ROOT);
            int sex = r.i("sex", -1);
            int minAge = r.i("minAge", 0);
            int maxAge = r.i("maxAge", 0);
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            List<J> found = new ArrayList<>();
            for (J u : Db.users.values()) {
                if (!isPerson(u) || u.str("userId").equals(me)) {
                    continue;
                }
                if (!nick.isEmpty() && !u.str("nickName", "").toLowerCase(Locale.ROOT).contains(nick)) {
                    continue;
                }
                if (sex >= 0 && r.has("sex") && u.i("sex") != sex) {
                    continue;
                }
                if (u.num("birthday") != 0 && (minAge > 0 || maxAge > 0)) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(u.num("birthday") * 1000);
                    int age = thisYear - c.get(Calendar.YEAR);
                    if (age < minAge || (maxAge > 0 && age > maxAge)) {
                        continue;
                    }
                }
                if (r.i("attention", 0) == 1 && !FriendApi.follows(me, u.str("userId"))) {
                    continue;
                }
                found.add(FriendApi.userFor(me, u));
            }
            if (loc != null) {
                found.sort((a, b) -> Double.compare(dist(loc, a.obj("loc")), dist(loc, b.obj("loc"))));
            }
            return ApiServer.ok(r.page(found));
        });
    }

    private static double dist(J a, J b) {
        if (b == null) {
            return Double.MAX_VALUE;
        }
        double dx = a.dbl("lat") - b.dbl("lat");
        double dy = a.dbl("lng") - b.dbl("lng");
        return dx * dx + dy * dy;
    }
}

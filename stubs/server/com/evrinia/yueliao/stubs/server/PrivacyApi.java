package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.List;

/** Privacy and notice settings, and how others may add the user as a friend. */
final class PrivacyApi {

    /** The settings keys the app reads or sets (PrivacySettingBean and the notice kinds). */
    private static final String[] KEYS = {"showTelephone", "allowMsg", "allowCall", "allowJoinRoom", "showLastLoginTime",
            "allowQueryLoc", "isEncrypt", "isVibration", "isTyping", "onlyAllowAttentionSendMsg", "isUseGoogleMap",
            "multipleDevices", "isKeepalive", "phoneSearch", "nameSearch", "isNewNotice", "voiceAndVideoAlerts",
            "friendsVerify", "isMsgCommentNotice", "isMsgPraiseNotice", "isCommentReplyOrPraiseNotice"};

    private PrivacyApi() {
    }

    static List<J> roamList() {
        List<J> l = new ArrayList<>();
        l.add(J.of("roamingTime", -1.0, "roamingTimeStr", "永久"));
        l.add(J.of("roamingTime", 0.0, "roamingTimeStr", "不同步"));
        l.add(J.of("roamingTime", 1.0, "roamingTimeStr", "1天"));
        l.add(J.of("roamingTime", 7.0, "roamingTimeStr", "1周"));
        l.add(J.of("roamingTime", 30.0, "roamingTimeStr", "1个月"));
        l.add(J.of("roamingTime", 365.0, "roamingTimeStr", "1年"));
        return l;
    }

    static J defaultSettings() {
        return J.of("showTelephone", 0, "allowMsg", 1, "allowCall", 1, "allowJoinRoom", 1,
                "chatSyncTimeLen", -1.0, "chatSyncTimeLenStr", "永久", "roamList", roamList(),
                "showLastLoginTime", 1, "allowQueryLoc", 1, "isEncrypt", 0, "isVibration", 1, "isTyping", 1,
                "onlyAllowAttentionSendMsg", 0, "isUseGoogleMap", 0, "multipleDevices", 0, "isKeepalive", 1,
                "phoneSearch", 1, "nameSearch", 1, "isNewNotice", 1, "voiceAndVideoAlerts", 1, "friendsVerify", 0,
                "isMsgCommentNotice", 1, "isMsgPraiseNotice", 1, "isCommentReplyOrPraiseNotice", 1);
    }

    static J settingsOf(J user) {
        J s = user.obj("settings");
        if (s == null) {
            s = defaultSettings();
            user.put("settings", s);
        }
        return s;
    }

    private static void apply(Req r, J s) {
        for (String k : KEYS) {
            if (r.has(k)) {
                s.put(k, r.i(k, 0));
            }
        }
        if (r.has("chatSyncTimeLen")) {
            double len = r.d("chatSyncTimeLen", -1);
            s.put("chatSyncTimeLen", len);
            for (J x : roamList()) {
                if (x.dbl("roamingTime") == len) {
                    s.put("chatSyncTimeLenStr", x.str("roamingTimeStr"));
                }
            }
        }
    }

    static void register() {
        ApiServer.on("/user/get/privacy/setting", r -> ApiServer.ok(settingsOf(r.me()).copy()));
        ApiServer.on("/user/set/privacy/setting", r -> {
            apply(r, settingsOf(r.me()));
            return ApiServer.ok();
        });
        ApiServer.on("/user/set/update", r -> {
            apply(r, settingsOf(r.me()));
            return ApiServer.ok();
        });
        ApiServer.on("/add/friend/modify/type", r -> {
            int status = r.i("addFriendStatus", 1);
            if (status < 1 || status > 4) {
                return ApiServer.fail("加好友方式不正确");
            }
            r.me().put("addFriendStatus", status);
            return ApiServer.ok();
        });
        ApiServer.on("/add/friend/modify", r -> {
            if (!r.has("question") || !r.has("answer")) {
                return ApiServer.fail("请填写问题和答案");
            }
            J me = r.me();
            List<J> q = new ArrayList<>();
            q.add(J.of("question", r.s("question")));
            me.put("userQuestionDTOList", q);
            me.put("addFriendStatus", 3);
            Db.secretOf(r.uid()).put("answer", r.s("answer"));
            return ApiServer.ok();
        });
        ApiServer.on("/add/friend/modify/byme", r -> {
            List<J> q = new ArrayList<>();
            for (String k : new String[]{"question1", "question2", "question3"}) {
                if (r.has(k)) {
                    q.add(J.of("question", r.s(k)));
                }
            }
            if (q.isEmpty()) {
                return ApiServer.fail("请至少设置一个问题");
            }
            J me = r.me();
            me.put("userQuestionDTOListByMe", q);
            me.put("addFriendStatus", 4);
            return ApiServer.ok();
        });
    }
}

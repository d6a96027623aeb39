/*
 * Registers handlers that read and change a signed-in user's privacy and notice settings and the
 * way others may add them as a friend. The settings object is kept on the user under "settings"
 * and is filled with defaults the first time either the get handler or one of the two set handlers
 * (which share apply) reaches it. apply stores each listed key that is present as an integer, and
 * for chatSyncTimeLen it also sets the label of the roam entry with the same number. Friend-adding
 * handlers set addFriendStatus: 1 to 4 directly, 3 with one question whose answer goes to
 * Db.secret, or 4 with up to three questions.
 */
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

    /** The questions offered to choose from for friend requests; the last choice is the user's own question. */
    static final String[] FRIEND_QUESTIONS = {"你是怎么认识我的？", "我的生日是哪天？", "我的家乡在哪里？", "我最喜欢的运动是什么？"};
    static final String OWN_QUESTION = "自定义问题";

    private PrivacyApi() {
    }

    private static J choice(String question, boolean chosen, String answer, J own) {
        return J.of("question", question, "answer", answer, "isLock", chosen ? 1 : 0, "userQuestionSonDTO", own);
    }

    /**
     * The owner's choices for the two question kinds (userQuestionDTOListClient: one question with a
     * set answer; userQuestionDTOListByMeClient: three slots of questions the owner checks), each as
     * the offered questions with the chosen one locked, the user's own question last.
     */
    static void putQuestionChoices(J out, J u) {
        List<?> set = u.get("userQuestionDTOList") instanceof List ? (List<?>) u.get("userQuestionDTOList") : new ArrayList<>();
        String chosen = set.isEmpty() ? "" : ((J) set.get(0)).str("question", "");
        J sec = Db.secret.get(u.str("userId"));
        String answer = sec == null ? "" : sec.str("answer", "");
        boolean preset = java.util.Arrays.asList(FRIEND_QUESTIONS).contains(chosen);
        List<J> withAnswer = new ArrayList<>();
        for (String q : FRIEND_QUESTIONS) {
            boolean c = q.equals(chosen);
            withAnswer.add(choice(q, c, c ? answer : "", J.of("question", "", "answer", "")));
        }
        boolean own = !chosen.isEmpty() && !preset;
        withAnswer.add(choice(OWN_QUESTION, own, "", J.of("question", own ? chosen : "", "answer", own ? answer : "")));
        out.put("userQuestionDTOListClient", withAnswer);

        List<?> byMe = u.get("userQuestionDTOListByMe") instanceof List ? (List<?>) u.get("userQuestionDTOListByMe") : new ArrayList<>();
        List<J> slots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String q = i < byMe.size() ? ((J) byMe.get(i)).str("question", "") : "";
            boolean isPreset = java.util.Arrays.asList(FRIEND_QUESTIONS).contains(q);
            List<J> options = new ArrayList<>();
            for (String x : FRIEND_QUESTIONS) {
                options.add(J.of("question", x, "isLock", x.equals(q) ? 1 : 0, "userQuestionSonDTO",
                        J.of("question", "", "answer", "")));
            }
            boolean isOwn = !q.isEmpty() && !isPreset;
            options.add(J.of("question", OWN_QUESTION, "isLock", isOwn ? 1 : 0, "userQuestionSonDTO",
                    J.of("question", isOwn ? q : "", "answer", "")));
            slots.add(J.of("question", q, "userQuestionDTOS", options));
        }
        out.put("userQuestionDTOListByMeClient", slots);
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

package com.evrinia.yueliao.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-memory data of the API server replacement. Every endpoint runs while holding {@link #LOCK},
 * so the maps need no further locking.
 */
final class Db {

    static final Object LOCK = new Object();

    /** Seconds a token stays valid (expires_in of the login answers). */
    static final long TOKEN_SECONDS = 7L * 24 * 3600;

    /** The system account: author of the system posts and sender of notices without a person behind them. */
    static final String SYSTEM_ID = "10000";

    static final class Session {
        final String token;
        final String userId;
        final long expiresAt;
        String serial;
        boolean replaced;

        Session(String token, String userId, String serial) {
            this.token = token;
            this.userId = userId;
            this.serial = serial;
            this.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        }

        boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }

        boolean valid() {
            return !expired() && !replaced;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** userId -> user record (the public fields of the User bean plus the private ones in {@link #secret}). */
    static final Map<String, J> users = new LinkedHashMap<>();
    /** userId -> private fields: password (md5), payPassword, questions, ... */
    static final Map<String, J> secret = new HashMap<>();
    /** areaCode + phone -> userId */
    static final Map<String, String> phones = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Session> currentSession = new HashMap<>();

    private static long nextUserId = 100001;
    private static long counter = 1;

    static {
        J sys = newUserRecord(SYSTEM_ID);
        sys.put("nickName", "系统通知");
        sys.put("nickname", "系统通知");
        sys.put("userType", 2);
        users.put(SYSTEM_ID, sys);
    }

    private Db() {
    }

    // ---- ids and hashes ----

    static synchronized String newUserId() {
        return String.valueOf(nextUserId++);
    }

    /** A 24-hex id like the ids of the app's server records. */
    static String newId() {
        return String.format("%08x%08x%08x", System.currentTimeMillis() / 1000, RANDOM.nextInt(), counter++);
    }

    static String newPacketId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Bytes(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Seconds since 1970, the unit of the server records' createTime fields. */
    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- users ----

    static J user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    static J requireUser(String userId) {
        J u = user(userId);
        if (u == null) {
            throw new ApiError(0, "用户不存在");
        }
        return u;
    }

    static J secretOf(String userId) {
        return secret.computeIfAbsent(userId, k -> new J());
    }

    static J newUserRecord(String userId) {
        J u = new J();
        u.put("userId", userId);
        u.put("nickName", "");
        u.put("nickname", "");
        u.put("sex", 1);
        u.put("birthday", 0L);
        u.put("description", "");
        u.put("telephone", "");
        u.put("phone", "");
        u.put("areaCode", "86");
        u.put("countryId", 0);
        u.put("provinceId", 0);
        u.put("cityId", 0);
        u.put("areaId", 0);
        u.put("userType", 1);
        u.put("role", 0);
        u.put("account", userId);
        u.put("setAccountCount", 0);
        u.put("myInviteCode", Long.toString(Long.parseLong(userId) * 31 + 7, 36).toUpperCase());
        u.put("createTime", nowSeconds());
        u.put("headImgUrl", "");
        u.put("tHeadImgUrl", "");
        u.put("msgBackGroundUrl", "");
        u.put("addFriendStatus", 1);
        u.put("onlinestate", 0);
        u.put("showLastLoginTime", nowSeconds());
        u.put("settings", PrivacyApi.defaultSettings());
        return u;
    }

    static J createUser(String areaCode, String phone) {
        String id = newUserId();
        J u = newUserRecord(id);
        if (phone != null && !phone.isEmpty()) {
            u.put("areaCode", areaCode);
            u.put("phone", phone);
            u.put("telephone", areaCode + phone);
            phones.put(areaCode + phone, id);
        }
        users.put(id, u);
        return u;
    }

    static J userByPhone(String areaCode, String phone) {
        return user(phones.get(areaCode + phone));
    }

    static String nick(String userId) {
        J u = user(userId);
        return u == null ? "" : u.str("nickName", "");
    }

    /** The user's avatar URLs as the app builds them from its avatar prefixes (see UploadApi). */
    static void refreshAvatar(J u) {
        if (UploadApi.hasAvatar(u.str("userId"))) {
            u.put("headImgUrl", UploadApi.avatarUrl(u.str("userId"), false));
            u.put("tHeadImgUrl", UploadApi.avatarUrl(u.str("userId"), true));
        }
    }

    /** The URL of the user's uploaded avatar, "" while the user has none. */
    static String headImg(String userId) {
        return userId != null && UploadApi.hasAvatar(userId) ? UploadApi.avatarUrl(userId, false) : "";
    }

    // ---- sessions ----

    static Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /**
     * Issues a new token for the user (the previous one counts as logged in elsewhere from now on)
     * and makes it the user's XMPP password.
     */
    static Session issueToken(String userId, String serial) {
        Session old = currentSession.get(userId);
        if (old != null) {
            old.replaced = true;
        }
        Session s = new Session(newToken(), userId, serial);
        sessions.put(s.token, s);
        currentSession.put(userId, s);
        Xmpp.setPassword(userId, s.token);
        return s;
    }

    static void endSession(String userId) {
        Session s = currentSession.remove(userId);
        if (s != null) {
            s.replaced = true;
            sessions.remove(s.token);
        }
        Xmpp.setPassword(userId, newToken());
    }

    // ---- lists ----

    static <T> List<T> list() {
        return new ArrayList<>();
    }
}

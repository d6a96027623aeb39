package com.evrinia.yueliao.stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-up, login (SMS code, password, tourist, third-party, switch), logout, SMS codes, password
 * and phone changes. Every login issues a new access token, which is also the XMPP password.
 *
 * SMS codes are not sent anywhere: each one is written to the server's log and can be read with
 * {@link ApiServer#smsCode(String)}.
 */
final class AccountApi {

    /** A code stays valid this long. */
    private static final long CODE_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** areaCode + phone -> {code, time} */
    private static final Map<String, J> CODES = new HashMap<>();
    /** areaCode + phone of numbers that passed LOGIN_BY_CODE but have no account yet -> time */
    private static final Map<String, Long> VERIFIED = new HashMap<>();
    /** areaCode + phone -> the sk that CHECK_PSW_CODE handed out for SET_PASSWORD */
    private static final Map<String, String> RESET_KEYS = new HashMap<>();
    /** device serial -> tourist userId */
    private static final Map<String, String> TOURISTS = new HashMap<>();
    /** "type:openId" -> userId (type 2 WeChat, 3 QQ) */
    private static final Map<String, String> THIRD = new HashMap<>();
    /** the authorizations handed to other apps (SDK_OPEN_AUTH_INTERFACE): code -> {userId, appId} */
    static final Map<String, J> AUTH_CODES = new HashMap<>();

    private AccountApi() {
    }

    // ---- SMS codes ----

    static String lastCode(String telephone) {
        String t = telephone.replace(" ", "").replace("+", "");
        J c = CODES.get(t);
        if (c == null) {
            for (Map.Entry<String, J> e : CODES.entrySet()) {
                if (e.getKey().endsWith(t)) {
                    c = e.getValue();
                }
            }
        }
        return c == null ? null : c.str("code");
    }

    /** Makes a new 4-digit code (the app's code boxes take four) for the number and logs it (this machine's "SMS"). */
    static String makeCode(String areaCode, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(areaCode + phone, J.of("code", code, "time", Db.now()));
        ApiServer.log("SMS code for +" + areaCode + " " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up the code of the number. */
    static boolean checkCode(String areaCode, String phone, String code) {
        J c = CODES.get(areaCode + phone);
        if (c == null || code == null || !c.str("code").equals(code.trim()) || Db.now() - c.num("time") > CODE_MS) {
            return false;
        }
        CODES.remove(areaCode + phone);
        return true;
    }

    static String area(Req r) {
        String a = r.s("areaCode", "86").replace("+", "").trim();
        return a.isEmpty() ? "86" : a;
    }

    /** The phone without its area code (the app sends it either way). */
    static String phone(Req r, String area) {
        String p = r.s("telephone").replace(" ", "").replace("+", "");
        if (p.startsWith(area) && (Db.phones.containsKey(p) || VERIFIED.containsKey(p) || CODES.containsKey(p))) {
            return p.substring(area.length());
        }
        return p;
    }

    // ---- answers ----

    /** LoginRegisterResult for a user and a fresh session. */
    static J loginResult(J u, Db.Session s, int isRegister) {
        String id = u.str("userId");
        J full = FriendApi.userFor(id, u);
        J res = J.of("userId", id, "access_token", s.token, "expires_in", (int) Db.TOKEN_SECONDS,
                "telephone", u.str("telephone", ""), "areaCode", u.str("areaCode", "86"),
                "headImgUrl", full.str("headImgUrl", ""), "havePassword", full.i("havePassword"),
                "nickName", u.str("nickName", ""), "role", u.i("role"), "account", u.str("account", id),
                "setAccountCount", u.i("setAccountCount"), "myInviteCode", u.str("myInviteCode", ""),
                "userType", u.i("userType"), "isRegister", isRegister, "status", 1, "sex", u.i("sex"),
                "payPassword", full.i("payPassword"), "settings", PrivacyApi.settingsOf(u).copy());
        J last = u.obj("login");
        if (last != null) {
            res.put("login", last.copy());
        }
        return res;
    }

    /** Records this login (serial, time) and answers with a new token. */
    static J login(J u, Req r) {
        String id = u.str("userId");
        Db.Session s = Db.issueToken(id, r.s("serial"));
        J answer = loginResult(u, s, 1);
        J last = u.obj("login");
        long offline = last == null ? 0 : last.num("offlineTime");
        u.put("login", J.of("serial", r.s("serial"), "offlineTime", offline, "loginTime", Db.nowSeconds(),
                "model", r.s("model"), "osVersion", r.s("osVersion")));
        u.put("showLastLoginTime", Db.nowSeconds());
        if (r.has("latitude") && r.has("longitude")) {
            u.put("loc", J.of("lat", r.d("latitude", 0), "lng", r.d("longitude", 0)));
        }
        return answer;
    }

    private static boolean isBanned(J u) {
        return u.i("status") == -1;
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.open("/send/login/code", r -> sendCode(r, false));
        ApiServer.open("/send/auth/code", r -> sendCode(r, r.i("isRegister", 0) == 1));
        ApiServer.open("/verify/telephone", r -> {
            String area = area(r);
            if (Db.userByPhone(area, phone(r, area)) != null) {
                return ApiServer.fail("该手机号已注册");
            }
            return ApiServer.ok();
        });
        ApiServer.open("/login/by/code", AccountApi::loginByCode);
        ApiServer.open("/user/login", AccountApi::loginByPassword);
        ApiServer.open("/user/register", AccountApi::registerUser);
        ApiServer.open("/user/register/tourist", r -> {
            String serial = r.s("serial", "anonymous");
            J u = Db.user(TOURISTS.get(serial));
            if (u == null) {
                u = Db.createUser("86", "");
                u.put("userType", 4);
                String id = u.str("userId");
                u.put("nickName", "游客" + id.substring(Math.max(0, id.length() - 4)));
                u.put("nickname", u.str("nickName"));
                TOURISTS.put(serial, id);
            }
            return ApiServer.ok(login(u, r));
        });
        ApiServer.on("/user/login/auto", r -> loginAuto(r, false));
        ApiServer.on("/user/login/info", r -> loginAuto(r, true));
        ApiServer.on("/user/logout", r -> {
            J u = r.me();
            J last = u.obj("login");
            if (last != null) {
                last.put("offlineTime", Db.nowSeconds());
            }
            Db.endSession(u.str("userId"));
            return ApiServer.ok("已退出登录");
        });
        ApiServer.on("/user/switch/login", r -> {
            J u = r.me();
            return ApiServer.ok(login(u, r));
        });
        ApiServer.open("/check/psw/code", r -> {
            String area = area(r);
            String phone = phone(r, area);
            if (Db.userByPhone(area, phone) == null) {
                return ApiServer.fail("该手机号未注册");
            }
            if (!checkCode(area, phone, r.s("verificationCode"))) {
                return ApiServer.fail("验证码错误或已过期");
            }
            String sk = Db.newToken();
            RESET_KEYS.put(area + phone, sk);
            return ApiServer.ok(J.of("sk", sk));
        });
        ApiServer.open("/set/password", r -> {
            String area = area(r);
            String phone = phone(r, area);
            J u = Db.userByPhone(area, phone);
            String sk = RESET_KEYS.get(area + phone);
            if (u == null || sk == null || !sk.equals(r.s("sk"))) {
                return ApiServer.fail("验证已失效，请重新获取验证码");
            }
            if (!r.has("newPassword")) {
                return ApiServer.fail("请输入新密码");
            }
            RESET_KEYS.remove(area + phone);
            Db.secretOf(u.str("userId")).put("password", r.s("newPassword"));
            return ApiServer.ok();
        });
        ApiServer.on("/user/password/reset", r -> {
            J u;
            if (r.user != null) {
                u = r.me();
            } else {
                String area = area(r);
                String phone = phone(r, area);
                u = Db.userByPhone(area, phone);
                if (u == null || !checkCode(area, phone, r.s("randcode"))) {
                    return ApiServer.fail("验证码错误或已过期");
                }
            }
            String pwd = r.has("password") ? r.s("password") : r.s("newPassword");
            if (pwd.isEmpty()) {
                return ApiServer.fail("请输入新密码");
            }
            Db.secretOf(u.str("userId")).put("password", pwd);
            return ApiServer.ok();
        });
        ApiServer.on("/update/phone", r -> {
            String area = area(r);
            String phone = phone(r, area);
            J owner = Db.userByPhone(area, phone);
            if (owner != null && owner != r.me()) {
                return ApiServer.fail("该手机号已被其他账号绑定");
            }
            if (!checkCode(area, phone, r.s("verificationCode"))) {
                return ApiServer.fail("验证码错误或已过期");
            }
            J u = r.me();
            Db.phones.remove(u.str("telephone"));
            u.put("areaCode", area);
            u.put("phone", phone);
            u.put("telephone", area + phone);
            Db.phones.put(area + phone, u.str("userId"));
            return ApiServer.ok(J.of("sk", "")).with("resultMsg", "手机号已更换");
        });
        ApiServer.open("/third/get/loging", AccountApi::thirdLogin);
        ApiServer.on("/third/get/band", r -> {
            String type = r.s("type", "2");
            String openId = r.s("loginInfo");
            if (openId.isEmpty()) {
                return ApiServer.fail("授权信息缺失");
            }
            String owner = THIRD.get(type + ":" + openId);
            if (owner != null && !owner.equals(r.uid())) {
                return ApiServer.fail("该账号已绑定其他用户");
            }
            THIRD.put(type + ":" + openId, r.uid());
            setBand(r.me(), type, true, r.s("nickname"));
            return ApiServer.ok(J.of("openid", openId, "nickname", r.s("nickname")));
        });
        ApiServer.on("/third/get/unband", r -> {
            String type = r.s("type");
            boolean removed = THIRD.entrySet().removeIf(e -> e.getKey().startsWith(type + ":") && e.getValue().equals(r.uid()));
            if (!removed) {
                return ApiServer.fail("未绑定该账号");
            }
            setBand(r.me(), type, false, "");
            return ApiServer.ok("解绑成功");
        });
        ApiServer.on("/user/get/band/account", r -> {
            List<J> list = new ArrayList<>();
            for (Map.Entry<String, String> e : THIRD.entrySet()) {
                if (e.getValue().equals(r.uid())) {
                    String[] k = e.getKey().split(":", 2);
                    list.add(J.of("type", Integer.parseInt(k[0]), "loginInfo", k[1], "userId", r.uid()));
                }
            }
            return ApiServer.ok(list);
        });
        ApiServer.on("/user/un/band/account", r -> {
            String type = r.s("type");
            boolean removed = THIRD.entrySet().removeIf(e -> e.getKey().startsWith(type + ":") && e.getValue().equals(r.uid()));
            if (removed) {
                setBand(r.me(), type, false, "");
            }
            return removed ? ApiServer.ok() : ApiServer.fail("未绑定该账号");
        });
        ApiServer.on("/sdk/open/auth/interface", r -> {
            String app = r.s("appId");
            if (app.isEmpty()) {
                return ApiServer.fail("缺少appId");
            }
            String code = Db.newToken();
            AUTH_CODES.put(code, J.of("userId", r.uid(), "appId", app, "time", Db.now()));
            return ApiServer.ok(code);
        });
    }

    private static void setBand(J u, String type, boolean bound, String nick) {
        if ("2".equals(type)) {
            u.put("isWXBand", bound ? 1 : 0);
            u.put("wxNikeName", nick);
        } else if ("3".equals(type)) {
            u.put("isQQBand", bound ? 1 : 0);
            u.put("qqNickName", nick);
        }
    }

    private static J sendCode(Req r, boolean mustBeNew) {
        String area = area(r);
        String phone = phone(r, area);
        if (!phone.matches("\\d{5,15}")) {
            return ApiServer.fail("手机号格式不正确");
        }
        J u = Db.userByPhone(area, phone);
        if (mustBeNew && u != null) {
            return ApiServer.fail("该手机号已注册");
        }
        makeCode(area, phone);
        boolean hasPwd = u != null && Db.secretOf(u.str("userId")).str("password") != null;
        return ApiServer.ok(J.of("havePassword", hasPwd ? "1" : "0")).with("resultMsg", "验证码已发送");
    }

    private static J loginByCode(Req r) {
        String area = area(r);
        String phone = phone(r, area);
        if (!checkCode(area, phone, r.s("verificationCode"))) {
            return ApiServer.fail("验证码错误或已过期");
        }
        J u = Db.userByPhone(area, phone);
        String type = r.s("type");
        String openId = r.s("openId");
        if (u == null) {
            VERIFIED.put(area + phone, Db.now());
            J res = J.of("isRegister", 0, "areaCode", area, "telephone", area + phone, "status", 1);
            if (!openId.isEmpty()) {
                res.put("openId", openId);
            }
            return ApiServer.ok(res);
        }
        if (isBanned(u)) {
            return ApiServer.fail("该账号已被禁用");
        }
        if (!openId.isEmpty() && !type.isEmpty()) {
            THIRD.put(type + ":" + openId, u.str("userId"));
            setBand(u, type, true, u.str("nickName"));
        }
        return ApiServer.ok(login(u, r));
    }

    private static J loginByPassword(Req r) {
        String telMd5 = r.s("telephone").toLowerCase();
        String pwd = r.s("password");
        J found = null;
        for (J u : Db.users.values()) {
            String tel = u.str("telephone", "");
            if (tel.isEmpty()) {
                continue;
            }
            if (Db.md5(u.str("phone", "")).equals(telMd5) || Db.md5(tel).equals(telMd5)) {
                found = u;
                break;
            }
        }
        if (found == null) {
            return ApiServer.fail("账号不存在，请先用验证码登录注册");
        }
        String stored = Db.secretOf(found.str("userId")).str("password");
        if (stored == null) {
            return ApiServer.fail("该账号未设置密码，请用验证码登录");
        }
        if (!stored.equalsIgnoreCase(pwd)) {
            return ApiServer.fail("账号或密码错误");
        }
        if (isBanned(found)) {
            return ApiServer.fail("该账号已被禁用");
        }
        return ApiServer.ok(login(found, r));
    }

    /** USER_REGISTER (multipart): completes the sign-up of a number that passed LOGIN_BY_CODE. */
    private static J registerUser(Req r) {
        String area = area(r);
        String phone = phone(r, area);
        Long verified = VERIFIED.get(area + phone);
        if (Db.userByPhone(area, phone) != null) {
            return ApiServer.fail("该手机号已注册");
        }
        if (verified == null || Db.now() - verified > CODE_MS * 3) {
            return ApiServer.fail("请先验证手机号");
        }
        String nickname = r.s("nickname").trim();
        if (nickname.isEmpty()) {
            return ApiServer.fail("请填写昵称");
        }
        VERIFIED.remove(area + phone);
        J u = Db.createUser(area, phone);
        String id = u.str("userId");
        u.put("nickName", nickname);
        u.put("nickname", nickname);
        u.put("sex", r.i("sex", 1));
        u.put("birthday", r.l("birthday", 0));
        u.put("countryId", r.i("countryId", 0));
        u.put("provinceId", r.i("provinceId", 0));
        u.put("cityId", r.i("cityId", 0));
        u.put("areaId", r.i("areaId", 0));
        u.put("userType", r.i("userType", 1));
        if (r.has("location")) {
            u.put("location", r.s("location"));
        }
        if (r.has("password")) {
            Db.secretOf(id).put("password", r.s("password"));
        }
        if (r.has("inviteCode")) {
            for (J other : Db.users.values()) {
                if (r.s("inviteCode").equalsIgnoreCase(other.str("myInviteCode", ""))) {
                    u.put("inviterId", other.str("userId"));
                }
            }
        }
        Req.Upload avatar = r.file("file");
        if (avatar != null && avatar.bytes.length > 0) {
            UploadApi.storeAvatar(id, avatar);
            Db.refreshAvatar(u);
        }
        UserApi.onRegistered(u);
        J res = login(u, r);
        res.put("password", res.str("access_token"));
        return ApiServer.ok(res);
    }

    private static J thirdLogin(Req r) {
        String type = r.s("type", "2");
        String openId = r.s("loginInfo");
        if (openId.isEmpty()) {
            return ApiServer.fail("授权信息缺失");
        }
        J third = J.of("nickName", r.s("nickname"), "sex", r.i("sex", 1), "imgurl", r.s("imgurl"));
        J u = Db.user(THIRD.get(type + ":" + openId));
        if (u == null) {
            J res = J.of("status", 0, "isRegister", 0, "openId", openId, "nickName", r.s("nickname"),
                    "sex", r.i("sex", 1), "headImgUrl", r.s("imgurl"));
            res.put("3".equals(type) ? "qqUser" : "wxUser", third);
            return ApiServer.ok(res);
        }
        if (isBanned(u)) {
            return ApiServer.ok(J.of("status", -1, "openId", openId)).with("resultMsg", "该账号已被禁用");
        }
        J res = login(u, r);
        res.put("openId", openId);
        res.put("status", u.str("nickName", "").isEmpty() ? 2 : 1);
        res.put("3".equals(type) ? "qqUser" : "wxUser", third);
        return ApiServer.ok(res);
    }

    /**
     * USER_LOGIN_AUTO / USER_LOGIN_INFO (LoginAuto): tokenExists 1 while the token is the user's
     * current one; serialStatus 2 when the last login was on this device, 3 when on another.
     */
    private static J loginAuto(Req r, boolean strict) {
        J u = r.me();
        Db.Session s = Db.session(r.token);
        String serial = r.s("serial");
        J last = u.obj("login");
        String lastSerial = last == null ? "" : last.str("serial", "");
        int serialStatus = serial.isEmpty() || lastSerial.isEmpty() || lastSerial.equals(serial) ? 2 : 3;
        if (strict && serialStatus == 3) {
            return ApiServer.fail(104332, "你的账号已在其他设备登录");
        }
        if (r.has("latitude") && r.has("longitude")) {
            u.put("loc", J.of("lat", r.d("latitude", 0), "lng", r.d("longitude", 0)));
        }
        u.put("showLastLoginTime", Db.nowSeconds());
        J sec = Db.secret.get(u.str("userId"));
        return ApiServer.ok(J.of("role", u.i("role"), "myInviteCode", u.str("myInviteCode", ""),
                "payPassword", sec != null && sec.str("payPassword") != null ? "1" : "0",
                "tokenExists", s != null && s.valid() ? 1 : 0, "serialStatus", serialStatus));
    }
}

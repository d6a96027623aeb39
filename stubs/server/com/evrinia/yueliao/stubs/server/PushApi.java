package com.evrinia.yueliao.stubs.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Push-token registration. Push itself is an outside service: the tokens are only recorded for
 * the user (one per push service).
 */
final class PushApi {

    /** userId -> service -> {token, deviceId, time} */
    static final Map<String, Map<String, J>> TOKENS = new HashMap<>();

    private PushApi() {
    }

    private static void route(String path, String service, String tokenParam) {
        ApiServer.on(path, r -> {
            String token = r.s(tokenParam);
            if (token.isEmpty()) {
                return ApiServer.fail("推送令牌缺失");
            }
            TOKENS.computeIfAbsent(r.uid(), k -> new HashMap<>()).put(service, J.of("token", token,
                    "deviceId", r.s("deviceId"), "address", r.s("adress"), "time", Db.now()));
            return ApiServer.ok();
        });
    }

    static void register() {
        route("/configfcm", "fcm", "token");
        route("/confighw", "huawei", "token");
        route("/configjg", "jpush", "regId");
        route("/configmi", "xiaomi", "regId");
        route("/configmz", "meizu", "pushId");
        route("/configop", "oppo", "pushId");
        route("/configvi", "vivo", "pushId");
    }
}

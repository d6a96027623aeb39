package com.evrinia.yueliao.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet: balance and bills, top-ups and red packets paid through Alipay, transfers, the pay
 * password with its recovery (SMS, security question, real name), and the Alipay/WeChat binding.
 *
 * Paying is an outside service: every top-up and red packet is an order that stays unpaid until
 * {@link ApiServer#markPaid(String)} is called (a test's own call); only then is money booked or
 * the red packet delivered. Withdrawals are recorded as pending payouts.
 */
final class WalletApi {

    /** orderId -> {orderId, userId, kind: recharge | redpacket, money, redId, paid, time} */
    static final Map<String, J> ORDERS = new LinkedHashMap<>();
    /** redId -> red packet */
    static final Map<String, J> PACKETS = new LinkedHashMap<>();
    static final Map<String, J> TRANSFERS = new LinkedHashMap<>();
    /** bills: {id, userId, type, money (+ in / - out), desc, time, status} */
    static final List<J> RECORDS = new ArrayList<>();
    /** userId -> balance in cents */
    static final Map<String, Long> BALANCES = new HashMap<>();

    /** The security questions offered for recovering the pay password. */
    static final List<J> QUESTIONS = new ArrayList<>();

    private static final long PACKET_MS = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        String[] q = {"你母亲的名字是？", "你小学的名字是？", "你最喜欢的电影是？", "你的出生城市是？", "你第一个宠物的名字是？"};
        for (int i = 0; i < q.length; i++) {
            QUESTIONS.add(J.of("id", String.valueOf(i + 1), "problem", q[i]));
        }
    }

    private WalletApi() {
    }

    // ---- money ----

    static long cents(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double yuan(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).doubleValue();
    }

    static long balance(String userId) {
        return BALANCES.getOrDefault(userId, 0L);
    }

    private static void book(String userId, int type, long cents, String desc, String status) {
        BALANCES.put(userId, balance(userId) + cents);
        RECORDS.add(J.of("id", Db.newId(), "userId", userId, "type", type, "money", yuan(cents), "desc", desc,
                "time", Db.nowSeconds(), "status", status));
    }

    private static void spend(String userId, long cents) {
        if (cents <= 0) {
            throw new ApiError(0, "金额不正确");
        }
        if (balance(userId) < cents) {
            throw new ApiError(0, "余额不足");
        }
    }

    /**
     * The order string has a fixed app_id and no sign or sign_type field, so the Alipay app SDK
     * could not pay it, since Alipay expects an order string signed by a real merchant app. Here
     * the order is settled only when markPaid is called.
     */
    private static String orderInfo(J order) {
        return "app_id=local&out_trade_no=" + order.str("orderId") + "&total_amount=" + order.str("money")
                + "&subject=" + order.str("kind");
    }

    /** Books a paid order: a top-up adds to the balance, a red packet goes out to its chat. */
    static boolean markPaid(String orderId) {
        J order = ORDERS.get(orderId);
        if (order == null) {
            for (J o : ORDERS.values()) {
                if (orderId.equals(o.str("redId"))) {
                    order = o;
                }
            }
        }
        if (order == null || Boolean.TRUE.equals(order.get("paid"))) {
            return false;
        }
        order.put("paid", true);
        String user = order.str("userId");
        long cents = cents(order.str("money"));
        if ("recharge".equals(order.str("kind"))) {
            book(user, 1, cents, "充值", "成功");
            return true;
        }
        J p = PACKETS.get(order.str("redId"));
        p.put("status", 1);
        p.put("sendTime", Db.nowSeconds());
        p.put("endTime", Db.nowSeconds() + PACKET_MS / 1000);
        RECORDS.add(J.of("id", Db.newId(), "userId", user, "type", 2, "money", -yuan(cents), "desc", "发红包（支付宝支付）",
                "time", Db.nowSeconds(), "status", "成功"));
        J m = MessageApi.message(28, user, p.str("toUserId", ""), p.str("greetings"));
        m.put("packetId", p.str("messageId"));
        m.put("objectId", p.str("id"));
        m.put("fileSize", 0);
        J room = GroupApi.room(p.str("roomId"));
        if (room != null) {
            m.put("roomName", room.str("name"));
            MessageApi.toGroup(room, user, m);
        } else {
            MessageApi.deliver(user, p.str("toUserId"), m);
        }
        return true;
    }

    /** Refunds what is left of a red packet after its day (86 to the sender). */
    private static void expire(J p) {
        if (p.i("status") != 1 || Db.nowSeconds() < p.num("endTime")) {
            return;
        }
        long left = cents(p.str("money")) - cents(String.valueOf(p.dbl("receiveMoney")));
        p.put("status", 3);
        if (left > 0) {
            book(p.str("userId"), 4, left, "红包退款", "成功");
            J m = MessageApi.message(86, Db.SYSTEM_ID, p.str("userId"), "红包退款" + yuan(left) + "元已退回余额");
            m.put("objectId", J.json(J.of("redId", p.str("id"), "money", yuan(left), "greetings", p.str("greetings"),
                    "title", "红包退款通知", "reason", "红包超过24小时未被领完", "refundTime", Db.nowSeconds(),
                    "source", "红包：" + p.str("greetings"), "refundType", "退回余额")));
            MessageApi.deliver(Db.SYSTEM_ID, p.str("userId"), m);
        }
    }

    private static J packet(Req r) {
        J p = PACKETS.get(r.s("id"));
        if (p == null) {
            throw new ApiError(0, "红包不存在");
        }
        if (p.i("status") == 0) {
            throw new ApiError(0, "红包未支付");
        }
        expire(p);
        return p;
    }

    /**
     * RedpacketDetailBean of a packet as the viewer sees it. Its status is the viewer's: 1 the viewer
     * took a share (for the sender of a one-to-one packet: the receiver took it), -1 expired, 2 all
     * taken, 0 still open.
     */
    private static J packetJson(J p, String viewer) {
        J out = p.copy();
        out.remove("messageId");
        boolean took = p.has("toUserId") && p.str("userId").equals(viewer) && p.i("receiveCount") > 0;
        for (Object o : p.list("receiveList")) {
            took |= ((J) o).str("userId").equals(viewer);
        }
        out.put("status", took ? 1 : p.i("status") == 3 ? -1 : p.i("status") == 2 ? 2 : 0);
        out.put("userId", Integer.parseInt(p.str("userId")));
        out.put("nickname", Db.nick(p.str("userId")));
        out.put("toUserName", Db.nick(p.str("toUserId", "")));
        out.put("money", cents(p.str("money")) / 100.0);
        List<J> list = new ArrayList<>();
        double most = -1;
        for (Object o : p.list("receiveList")) {
            most = Math.max(most, ((J) o).dbl("receiveMoney"));
        }
        for (Object o : p.list("receiveList")) {
            J x = ((J) o).copy();
            x.put("userId", Integer.parseInt(x.str("userId")));
            x.put("isMost", p.i("status") >= 2 && p.i("type") == 2 && x.dbl("receiveMoney") == most ? 1 : 0);
            list.add(x);
        }
        out.put("receiveList", list);
        return out;
    }

    /** One share: fixed packets split evenly, lucky ones (type 2) at random, the last takes the rest. */
    private static long share(J p) {
        long total = cents(p.str("money"));
        long taken = cents(String.valueOf(p.dbl("receiveMoney")));
        int left = p.i("count") - p.i("receiveCount");
        long rest = total - taken;
        if (left <= 1) {
            return rest;
        }
        if (p.i("type") != 2) {
            return total / p.i("count");
        }
        long max = Math.max(1, rest / left * 2 - 1);
        return Math.max(1, Math.min(rest - (left - 1), 1 + (long) (RANDOM.nextDouble() * max)));
    }

    private static J secret(Req r) {
        return Db.secretOf(r.uid());
    }

    private static void checkPayPassword(Req r, String param) {
        String stored = secret(r).str("payPassword");
        if (stored == null) {
            throw new ApiError(0, "请先设置支付密码");
        }
        if (!stored.equalsIgnoreCase(r.s(param))) {
            throw new ApiError(0, "支付密码错误");
        }
    }

    /** Marks the pay password as recoverable for a short while (after SMS, question or real name). */
    private static void verified(Req r) {
        secret(r).put("payResetUntil", Db.now() + 10 * 60 * 1000);
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/wallet/info", r -> {
            J s = secret(r);
            J u = r.me();
            return ApiServer.ok(J.of("balance", yuan(balance(r.uid())), "realNameAuthStatus", s.has("realName") ? 1 : 0,
                    "name", s.str("realName", ""), "idCard", mask(s.str("idCard", "")), "cardType", s.has("idCard") ? "身份证" : "",
                    "aliPayNickName", u.str("aliName", ""), "setPayPasswordType", s.str("setPayPasswordType", "")));
        });
        ApiServer.on("/recharge/get", r -> ApiServer.ok(J.of("balance", yuan(balance(r.uid())))));
        ApiServer.on("/alipay/order", r -> {
            long c = cents(r.s("price"));
            if (c <= 0) {
                return ApiServer.fail("金额不正确");
            }
            J order = J.of("orderId", Db.newId(), "userId", r.uid(), "kind", "recharge", "money", yuan(c), "paid", false,
                    "time", Db.now());
            ORDERS.put(order.str("orderId"), order);
            return ApiServer.ok(J.of("orderInfo", orderInfo(order), "orderId", order.str("orderId")));
        });
        ApiServer.on("/vx/recharge", r -> {
            long c = cents(r.s("price"));
            if (c <= 0) {
                return ApiServer.fail("金额不正确");
            }
            J order = J.of("orderId", Db.newId(), "userId", r.uid(), "kind", "recharge", "money", yuan(c), "paid", false,
                    "time", Db.now(), "payType", r.s("payType"));
            ORDERS.put(order.str("orderId"), order);
            return ApiServer.ok(J.of("balance", yuan(balance(r.uid())), "orderId", order.str("orderId"),
                    "orderInfo", orderInfo(order)));
        });
        ApiServer.on("/red/packet/send", r -> {
            String me = r.uid();
            long c = cents(r.s("money"));
            int count = r.i("count", 1);
            if (c <= 0 || count <= 0 || c < count) {
                return ApiServer.fail("红包金额或个数不正确");
            }
            if (c > 20000) {
                return ApiServer.fail("单个红包金额不能超过200元");
            }
            if (!Db.secretOf(me).has("realName")) {
                return ApiServer.fail("请先完成实名认证");
            }
            J p = J.of("id", Db.newId(), "userId", me, "type", r.i("type", 1), "status", 0, "greetings",
                    r.s("greetings", "恭喜发财，万事如意"), "money", yuan(c), "count", count, "receiveCount", 0,
                    "receiveMoney", 0.0, "sendTime", 0L, "endTime", 0L, "receiveList", new ArrayList<>(),
                    "messageId", Db.newPacketId());
            if (r.has("roomId")) {
                J room = GroupApi.room(r.s("roomId"));
                if (room == null) {
                    room = GroupApi.roomByJid(r.s("roomId"));
                }
                if (room == null || GroupApi.member(room, me) == null) {
                    return ApiServer.fail("你不在该群中");
                }
                p.put("roomId", room.str("id"));
                p.put("roomJid", room.str("jid"));
            } else {
                String to = FriendApi.target(r);
                if (FriendApi.blocked(to, me)) {
                    return ApiServer.fail("对方已将你拉黑");
                }
                p.put("toUserId", to);
                p.put("count", 1);
            }
            PACKETS.put(p.str("id"), p);
            J order = J.of("orderId", Db.newId(), "userId", me, "kind", "redpacket", "money", yuan(c), "redId", p.str("id"),
                    "paid", false, "time", Db.now());
            ORDERS.put(order.str("orderId"), order);
            return ApiServer.ok(J.of("orderInfo", orderInfo(order), "messageId", p.str("messageId"), "redId", p.str("id")));
        });
        ApiServer.on("/red/packet/status", r -> ApiServer.ok(packetJson(packet(r), r.uid())));
        ApiServer.on("/rendpacket/get", r -> ApiServer.ok(packetJson(packet(r), r.uid())));
        ApiServer.on("/redpacket/open", r -> {
            String me = r.uid();
            J p = packet(r);
            if (p.has("toUserId") && !p.str("toUserId").equals(me)) {
                return ApiServer.fail("这个红包不是发给你的");
            }
            J room = GroupApi.room(p.str("roomId", ""));
            if (p.has("roomId") && (room == null || GroupApi.member(room, me) == null)) {
                return ApiServer.fail("你不在该群中");
            }
            for (Object o : p.list("receiveList")) {
                if (((J) o).str("userId").equals(me)) {
                    return ApiServer.fail(2, "你已领取过该红包");
                }
            }
            if (p.i("status") == 3) {
                return ApiServer.fail(3, "红包已过期");
            }
            if (p.i("status") == 2) {
                return ApiServer.fail(2, "红包已被领完");
            }
            long got = share(p);
            p.list("receiveList").add(J.of("userId", me, "nickname", Db.nick(me), "receiveTime", Db.nowSeconds(),
                    "receiveMoney", yuan(got)));
            p.put("receiveCount", p.i("receiveCount") + 1);
            p.put("receiveMoney", yuan(cents(String.valueOf(p.dbl("receiveMoney"))) + got));
            if (p.i("receiveCount") >= p.i("count")) {
                p.put("status", 2);
            }
            book(me, 3, got, "领取" + Db.nick(p.str("userId")) + "的红包", "成功");
            String sender = p.str("userId");
            J other = J.of("sendUserId", sender, "sendUserName", Db.nick(sender), "status", p.i("status"),
                    "sendTime", String.valueOf(p.num("sendTime")), "endTime", String.valueOf(Db.nowSeconds()));
            J m = MessageApi.message(83, me, sender, p.str("id"));
            m.put("objectId", p.str("id"));
            m.put("other", J.json(other));
            if (room != null) {
                m.put("roomName", room.str("name"));
                m.put("roomJid", room.str("jid"));
            }
            MessageApi.deliver(me, sender, m);
            J packetInfo = J.of("id", p.str("id"), "userName", Db.nick(sender), "count", p.i("count"),
                    "money", yuan(got), "greetings", p.str("greetings"), "type", p.i("type"), "status", p.i("status"));
            // Read as OpenRedpacketBean (packet, list) by the chat screens and as RedpacketDetailBean
            // by the red packet screen.
            J answer = packetJson(p, me);
            answer.put("packet", packetInfo);
            answer.put("list", answer.get("receiveList"));
            return ApiServer.ok(answer);
        });
        ApiServer.on("/send/redpacket/list/get", r -> {
            List<J> out = new ArrayList<>();
            for (J p : PACKETS.values()) {
                if (p.str("userId").equals(r.uid()) && p.i("status") != 0) {
                    expire(p);
                    out.add(packetJson(p, r.uid()));
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/recive/redpacket/list/get", r -> {
            List<J> out = new ArrayList<>();
            for (J p : PACKETS.values()) {
                for (Object o : p.list("receiveList")) {
                    J x = (J) o;
                    if (x.str("userId").equals(r.uid())) {
                        out.add(J.of("id", p.str("id"), "sendId", p.str("userId"), "sendName", Db.nick(p.str("userId")),
                                "money", x.dbl("receiveMoney"), "time", x.num("receiveTime"), "greetings", p.str("greetings")));
                    }
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/sktransfer/send/transfer", r -> {
            String me = r.uid();
            String to = FriendApi.target(r);
            long c = cents(r.s("money"));
            spend(me, c);
            J t = J.of("id", Db.newId(), "userId", me, "toUserId", to, "money", yuan(c), "remark", r.s("remark"),
                    "status", 1, "createTime", Db.nowSeconds(), "outTime", Db.nowSeconds() + 24 * 3600);
            TRANSFERS.put(t.str("id"), t);
            book(me, 5, -c, "转账给" + Db.nick(to), "成功");
            return ApiServer.ok(t.copy());
        });
        ApiServer.on("/sktransfer/get/transferinfo", r -> {
            J t = TRANSFERS.get(r.s("id"));
            if (t == null || (!t.str("userId").equals(r.uid()) && !t.str("toUserId").equals(r.uid()))) {
                return ApiServer.fail("转账不存在");
            }
            return ApiServer.ok(t.copy());
        });
        ApiServer.on("/sktransfer/receive/transfer", r -> {
            J t = TRANSFERS.get(r.s("id"));
            if (t == null || !t.str("toUserId").equals(r.uid())) {
                return ApiServer.fail("转账不存在");
            }
            if (t.i("status") != 1) {
                return ApiServer.fail("该转账已领取");
            }
            t.put("status", 2);
            t.put("receiptTime", Db.nowSeconds());
            book(r.uid(), 6, cents(t.str("money")), "收到" + Db.nick(t.str("userId")) + "的转账", "成功");
            return ApiServer.ok(J.of("id", t.str("id"), "money", t.dbl("money"), "receiptTime", t.num("receiptTime")));
        });
        ApiServer.on("/pay/code/receipt", r -> {
            String me = r.uid();
            String to = FriendApi.target(r);
            long c = cents(r.s("money"));
            spend(me, c);
            book(me, 5, -c, "付款给" + Db.nick(to), "成功");
            book(to, 6, c, "收到" + Db.nick(me) + "的付款", "成功");
            return ApiServer.ok();
        });
        ApiServer.on("/pay/code/payment", r -> ApiServer.fail("付款码无效或已过期"));
        ApiServer.on("/transaction/record", r -> {
            String with = r.s("toUserId");
            List<J> out = new ArrayList<>();
            for (J t : TRANSFERS.values()) {
                boolean mine = t.str("userId").equals(r.uid()) && t.str("toUserId").equals(with)
                        || t.str("toUserId").equals(r.uid()) && t.str("userId").equals(with);
                if (mine) {
                    out.add(t.copy());
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(J.of("pageData", r.page(out), "total", out.size()));
        });
        ApiServer.on("/consumerecord/get", r -> {
            List<J> out = new ArrayList<>();
            for (J rec : RECORDS) {
                if (rec.str("userId").equals(r.uid())) {
                    out.add(rec.copy());
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(J.of("pageData", r.page(out), "total", out.size(), "pageIndex", r.i("pageIndex", 0)));
        });
        ApiServer.on("/set/pay/password", r -> {
            J s = secret(r);
            if (s.str("payPassword") != null && !(s.num("payResetUntil") > Db.now())) {
                return ApiServer.fail("已设置支付密码");
            }
            if (!r.has("payPassword") || !r.s("payPassword").equals(r.s("affirmPassword", r.s("payPassword")))) {
                return ApiServer.fail("两次输入的密码不一致");
            }
            String type = r.s("setPayPasswordType", "1");
            if ("1".equals(type) && !s.has("realName") || "2".equals(type) && !s.has("questionId")) {
                return ApiServer.fail("请先完成身份验证");
            }
            s.put("payPassword", r.s("payPassword"));
            s.put("setPayPasswordType", type);
            s.remove("payResetUntil");
            return ApiServer.ok("支付密码设置成功");
        });
        ApiServer.on("/update/pay/password", r -> {
            checkPayPassword(r, "oldPayPassword");
            if (!r.has("payPassword")) {
                return ApiServer.fail("请输入新密码");
            }
            secret(r).put("payPassword", r.s("payPassword"));
            return ApiServer.ok();
        });
        ApiServer.on("/check/password/for/reset/password", r -> {
            checkPayPassword(r, "oldPassword");
            verified(r);
            return ApiServer.ok();
        });
        ApiServer.on("/reset/pay/password", r -> {
            J s = secret(r);
            if (!(s.num("payResetUntil") > Db.now())) {
                return ApiServer.fail("请先完成身份验证");
            }
            if (!r.has("newPassword") || !r.s("newPassword").equals(r.s("affirmPassword"))) {
                return ApiServer.fail("两次输入的密码不一致");
            }
            s.put("payPassword", r.s("newPassword"));
            s.remove("payResetUntil");
            return ApiServer.ok();
        });
        ApiServer.on("/get/set/pay/password/type", r -> ApiServer.ok(secret(r).str("setPayPasswordType", "")));
        ApiServer.on("/identify/questions", r -> {
            List<J> out = new ArrayList<>();
            for (J q : QUESTIONS) {
                out.add(q.copy());
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/set/identify/questions", r -> {
            J q = question(r.s("problemBaseId"));
            if (q == null || !r.has("answer")) {
                return ApiServer.fail("请选择问题并填写答案");
            }
            J s = secret(r);
            s.put("questionId", q.str("id"));
            s.put("questionAnswer", r.s("answer").trim());
            return ApiServer.ok();
        });
        ApiServer.on("/get/identify/question", r -> {
            J q = question(secret(r).str("questionId"));
            return q == null ? ApiServer.fail("未设置安全问题") : ApiServer.ok(q.copy());
        });
        ApiServer.on("/post/identify/question", r -> {
            J s = secret(r);
            if (!r.s("problemBaseId").equals(s.str("questionId")) || !r.s("answer").trim().equals(s.str("questionAnswer"))) {
                return ApiServer.fail("答案不正确");
            }
            verified(r);
            return ApiServer.ok();
        });
        ApiServer.on("/aiyun/auth/info", r -> {
            if (!r.has("name") || !r.s("idCard").matches("\\d{17}[0-9Xx]")) {
                return ApiServer.fail("姓名或身份证号不正确");
            }
            J s = secret(r);
            s.put("realName", r.s("name").trim());
            s.put("idCard", r.s("idCard").toUpperCase());
            return ApiServer.ok("实名信息已保存");
        });
        ApiServer.on("/verify/identify/infomation", r -> {
            J s = secret(r);
            if (!s.has("realName") || !s.str("realName").equals(r.s("name").trim())
                    || !s.str("idCard").equalsIgnoreCase(r.s("idCard"))) {
                return ApiServer.fail("身份信息不一致");
            }
            verified(r);
            return ApiServer.ok();
        });
        ApiServer.on("/aiyun/token", r -> {
            String token = Db.newToken();
            secret(r).put("faceToken", token);
            return ApiServer.ok(token);
        });
        ApiServer.on("/aiyun/auth/back", r -> {
            secret(r).put("faceStatus", r.s("aliYunStatus"));
            return ApiServer.ok(r.s("aliYunStatus"));
        });
        ApiServer.on("/sms/for/reset/password", r -> {
            J u = r.me();
            if (u.str("phone", "").isEmpty()) {
                return ApiServer.fail("请先绑定手机号");
            }
            AccountApi.makeCode(u.str("areaCode", "86"), u.str("phone"));
            return ApiServer.ok(J.of("havePassword", secret(r).has("payPassword") ? "1" : "0"));
        });
        ApiServer.on("/sms/for/check/password", r -> {
            J u = r.me();
            if (!AccountApi.checkCode(u.str("areaCode", "86"), u.str("phone", ""), r.s("code"))) {
                return ApiServer.fail("验证码错误或已过期");
            }
            verified(r);
            return ApiServer.ok("验证成功");
        });
        ApiServer.on("/is/bind/alipay", r -> {
            J u = r.me();
            return ApiServer.ok(J.of("state", u.has("aliUserId") ? "BINDING" : "0", "aliName", u.str("aliName", "")));
        });
        // The auth strings here and on the next line are not signed either, so they would not
        // start a real Alipay authorization. They only carry the caller's user id.
        ApiServer.on("/alipay/auth/msg", r -> ApiServer.ok("app_id=local&method=alipay.user.info.auth&target_id=" + r.uid()));
        ApiServer.on("/alipay/auth", r -> ApiServer.ok(J.of("authInfo", "app_id=local&target_id=" + r.uid())));
        // The Alipay user id is made up locally from an md5 of the auth code, with no call to
        // Alipay. Real Alipay login exchanges the code with Alipay's own service for the account's
        // user id. As a result, the same code always gives the same id here, and /alipay/compare
        // depends on that.
        ApiServer.on("/alipay/auth/code", r -> {
            if (!r.has("code")) {
                return ApiServer.fail("授权码缺失");
            }
            J u = r.me();
            u.put("aliUserId", "alipay-" + Db.md5(r.s("code")).substring(0, 16));
            u.put("aliName", u.str("nickName", ""));
            return ApiServer.ok("绑定成功");
        });
        ApiServer.on("/alipay/bind", r -> {
            if (!r.has("aliUserId")) {
                return ApiServer.fail("支付宝账号缺失");
            }
            r.me().put("aliUserId", r.s("aliUserId"));
            return ApiServer.ok();
        });
        ApiServer.on("/alipay/compare", r -> {
            J u = r.me();
            String id = "alipay-" + Db.md5(r.s("code")).substring(0, 16);
            return id.equals(u.str("aliUserId")) ? ApiServer.ok("一致") : ApiServer.fail("与绑定的支付宝账号不一致");
        });
        ApiServer.on("/alipay/unbind", r -> {
            J u = r.me();
            if (!u.has("aliUserId")) {
                return ApiServer.fail("未绑定支付宝");
            }
            u.remove("aliUserId");
            u.remove("aliName");
            return ApiServer.ok("解绑成功");
        });
        // The WeChat openid is made up locally from an md5 of the code. Real WeChat login gets the
        // openid by exchanging the code with WeChat's OAuth service. So here any non-empty code
        // binds, and equal codes give equal openids.
        ApiServer.on("/vx/upload/code", r -> {
            if (!r.has("code")) {
                return ApiServer.fail("授权码缺失");
            }
            J u = r.me();
            u.put("wxOpenId", "wx-" + Db.md5(r.s("code")).substring(0, 16));
            return ApiServer.ok(J.of("openid", u.str("wxOpenId"), "nickname", u.str("nickName", "")));
        });
        ApiServer.on("/vx/transfer/pay", r -> {
            J u = r.me();
            if (!u.has("wxOpenId")) {
                return ApiServer.fail("请先绑定微信");
            }
            String pay = secret(r).str("payPassword");
            if (pay == null) {
                return ApiServer.fail("请先设置支付密码");
            }
            // secret = md5(openid + userId + md5(access_token + amount + time) + md5(pay password))
            String sign = Db.md5(u.str("wxOpenId") + r.uid() + Db.md5(r.token + r.s("amount") + r.s("time")) + Db.md5(pay));
            if (!sign.equalsIgnoreCase(r.s("secret"))) {
                return ApiServer.fail("支付密码错误");
            }
            // The withdrawal screen sends the amount in fen.
            long c = cents(r.s("amount")) / 100;
            spend(r.uid(), c);
            book(r.uid(), 7, -c, "提现到微信", "处理中");
            return ApiServer.ok(J.of("openid", u.str("wxOpenId"), "nickname", u.str("nickName", "")))
                    .with("resultMsg", "提现申请已提交");
        });
    }

    private static J question(String id) {
        for (J q : QUESTIONS) {
            if (q.str("id").equals(id)) {
                return q;
            }
        }
        return null;
    }

    private static String mask(String idCard) {
        return idCard.length() < 8 ? idCard : idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4);
    }

    /** The bills page (TRADE_RECORDE) for the access_token in its query. */
    static String billsPage(Req r) {
        Db.Session s = Db.session(r.s("access_token"));
        if (s == null || !s.valid()) {
            return AppApi.page("账单", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder sb = new StringBuilder("<p>余额：").append(yuan(balance(s.userId))).append(" 元</p><table>");
        List<J> mine = new ArrayList<>();
        for (J rec : RECORDS) {
            if (rec.str("userId").equals(s.userId)) {
                mine.add(rec);
            }
        }
        Collections.reverse(mine);
        for (J rec : mine) {
            sb.append("<tr><td>").append(Xmpp.esc(rec.str("desc"))).append("</td><td>").append(rec.dbl("money"))
                    .append("</td><td>").append(Xmpp.esc(rec.str("status"))).append("</td><td>")
                    .append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(rec.num("time") * 1000)))
                    .append("</td></tr>");
        }
        if (mine.isEmpty()) {
            sb.append("<tr><td>暂无账单</td></tr>");
        }
        return AppApi.page("账单", sb.append("</table>").toString());
    }
}

package com.evrinia.yueliao.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Games. The H5 games themselves come from outside game servers, so this server offers one
 * placeholder game: a zip holding an index.html that says it is a placeholder, with its version
 * and MD5, so that the app's download, check and unpacking run for real. Also: random matching
 * (two users asking for the same game at once are paired, 701 to both), invitations in a chat
 * (11000, then 712 agreed / 711 refused / 710 cancelled), results (11001) and the fight records.
 */
final class GameApi {

    static final Map<String, J> GAMES = new LinkedHashMap<>();
    /** gameId -> the users waiting for an opponent: {userId, sendTime, time} */
    static final Map<String, List<J>> WAITING = new HashMap<>();
    /** packetId of the 11000 invitation -> {from, to, gameId, roomId, status, time} */
    static final Map<String, J> INVITES = new LinkedHashMap<>();
    static final List<J> FIGHTS = new ArrayList<>();
    /** code handed to a game by AUTHOR_CHECK -> {userId, appId} */
    static final Map<String, J> GAME_AUTH = new HashMap<>();

    /** Seconds an invitation or a match request stays open. */
    private static final int EXPIRATION = 60;

    private GameApi() {
    }

    // ---- the placeholder game ----

    static synchronized void games() {
        if (!GAMES.isEmpty()) {
            return;
        }
        String gameId = Db.newId();
        String version = "1.0.0";
        byte[] zip = placeholderZip();
        String fileName = gameId + ".zip";
        String fileUrl = UploadApi.storeGenerated("/game/package/" + gameId + "/" + fileName, zip, "application/zip");
        String cover = UploadApi.storeGenerated("/game/cover/" + gameId + ".png",
                MessageApi.png(new java.awt.Color(0x6C8CFF), 320, 180), "image/png");
        String apiUrl = ApiServer.baseUrl() + "game/api/" + gameId;
        J g = J.of("gameId", gameId, "appId", "app" + gameId.substring(gameId.length() - 8), "gameName", "占位游戏",
                "gameIntroduce", "本机服务提供的占位游戏包，仅用于下载与启动流程", "coverColor", "#6C8CFF",
                "gameSurfacePlotUrl", cover, "gameApiUrl", apiUrl, "gameConnectUrl", apiUrl + "/roomId",
                "gameFileUrl", fileUrl, "gameFileName", fileName, "gameFileMD5", Db.md5Bytes(zip), "version", version,
                "gameIncrementFileUrl", "", "gameIncrementFileName", "", "gameIncrementFileMD5", "",
                "createDatetime", Db.nowSeconds(), "lastUpdateTime", Db.nowSeconds(), "isMaintain", 0, "isShow", 1,
                "isStick", 0, "showNumber", 0, "status", 1, "weight", 1, "isTest", 0, "isCompeteGame", "1",
                "circleId", "", "shikuRoomId", "", "isFitSpecialScreen", 0, "isShare", 1, "isRestart", 0,
                "suspensionBallStyle", 0, "isLandscape", 0, "haveAI", 0);
        GAMES.put(gameId, g);
        ApiServer.on("/game/api/" + gameId.toLowerCase() + "/roomid", r -> ApiServer.ok().with("roomId", Db.newId()));
    }

    private static byte[] placeholderZip() {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>占位游戏</title></head><body>"
                + "<h3>占位游戏</h3><p>这是本机服务提供的占位游戏包，不是真正的游戏。</p></body></html>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("index.html");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static J requireGame(Req r) {
        games();
        J g = GAMES.get(r.s("gameId"));
        if (g == null) {
            throw new ApiError(0, "游戏不存在");
        }
        return g;
    }

    /** GameItem (every value a string) for the post editor's game tag. */
    static List<J> gameItems(String name, String id) {
        games();
        List<J> out = new ArrayList<>();
        for (J g : GAMES.values()) {
            if ((!name.isEmpty() && !g.str("gameName").contains(name)) || (!id.isEmpty() && !g.str("gameId").equals(id))) {
                continue;
            }
            J item = new J();
            for (Map.Entry<String, Object> e : g.entrySet()) {
                item.put(e.getKey(), String.valueOf(e.getValue()));
            }
            out.add(item);
        }
        return out;
    }

    private static J userInfo(String userId) {
        J u = Db.user(userId).copy();
        Db.refreshAvatar(u);
        return u;
    }

    /** The invitation data of an 11000 message (GameInviteBean). */
    private static J inviteBean(J g, J inv) {
        return J.of("gameId", g.str("gameId"), "gameName", g.str("gameName"), "title", g.str("gameName"),
                "desc", g.str("gameIntroduce"), "imgUrl", g.str("gameSurfacePlotUrl"),
                "gameSurfacePlotUrl", g.str("gameSurfacePlotUrl"), "messageId", inv.str("messageId"),
                "isCompeteGame", 1, "states", inv.i("status"), "expiration", EXPIRATION, "roomId", inv.str("roomId"),
                "toUserId", Integer.parseInt(inv.str("to")), "result", inv.i("result"), "game", inviteGame(g));
    }

    /** The game inside an invitation: there the client reads its gameId as the parts of the 24-hex object id. */
    private static J inviteGame(J g) {
        J game = g.copy();
        String id = g.str("gameId");
        long seconds = Long.parseLong(id.substring(0, 8), 16);
        game.put("gameId", J.of("timestamp", seconds, "machineIdentifier", Integer.parseInt(id.substring(8, 14), 16),
                "processIdentifier", Integer.parseInt(id.substring(14, 18), 16), "counter", Integer.parseInt(id.substring(18), 16),
                "time", seconds * 1000, "date", seconds * 1000, "timeSecond", seconds));
        return game;
    }

    private static J invite(Req r) {
        String messageId = r.s("messageId");
        J inv = INVITES.get(messageId);
        if (inv == null) {
            throw new ApiError(0, "邀请不存在");
        }
        return inv;
    }

    /** An update of an invitation (710/711/712) to both players. */
    private static J inviteState(J inv, String by, int type, String content) {
        J g = GAMES.get(inv.str("gameId"));
        J last = null;
        for (String to : new String[]{inv.str("from"), inv.str("to")}) {
            String other = to.equals(inv.str("from")) ? inv.str("to") : inv.str("from");
            J m = MessageApi.message(type, by, to, content);
            m.put("toUserId", other.equals(by) ? to : other);
            m.put("objectId", J.json(inviteBean(g, inv)));
            if (!to.equals(by)) {
                MessageApi.deliver(by, to, m);
            }
            last = m;
        }
        return last;
    }

    private static J fightJson(J f) {
        List<J> users = new ArrayList<>();
        for (Object id : f.list("users")) {
            J u = Db.user(String.valueOf(id));
            if (u != null) {
                J au = userInfo(u.str("userId"));
                users.add(J.of("userId", au.str("userId"), "userNickName", au.str("nickName", ""),
                        "userHeadPortrait", au.str("headImgUrl", ""), "birthdayTime", au.num("birthday"), "sex", au.i("sex")));
            }
        }
        return J.of("gameName", f.str("gameName"), "fightDatetime", f.num("time"), "recordUsers", users);
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/game/query/list", r -> {
            games();
            List<J> list = new ArrayList<>();
            for (J g : GAMES.values()) {
                list.add(g.copy());
            }
            // The game tab counts its pages from 1.
            int size = Math.max(r.i("pageSize", 20), 1);
            int from = Math.min(Math.max(r.i("pageIndex", 1) - 1, 0) * size, list.size());
            List<J> groups = new ArrayList<>();
            groups.add(J.of("games", new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))), "heightType", 1));
            return ApiServer.ok(J.of("isOpenExpect", 0, "resultList", groups));
        });
        ApiServer.on("/game/info", r -> {
            J g = requireGame(r);
            List<J> out = new ArrayList<>();
            out.add(g.copy());
            return ApiServer.ok(out);
        });
        ApiServer.on("/game/chat/list", r -> {
            games();
            List<J> out = new ArrayList<>();
            for (J g : GAMES.values()) {
                out.add(g.copy());
            }
            return ApiServer.ok(out);
        });
        ApiServer.on("/game/verify", r -> {
            J g = requireGame(r);
            boolean current = g.str("version").equals(r.s("version"));
            return ApiServer.ok(J.of("gameId", g.str("gameId"), "appId", g.str("appId"), "update", current ? 0 : 1,
                    "fileUrl", g.str("gameFileUrl"), "fullDownload", "1", "fileMd5", g.str("gameFileMD5"),
                    "version", g.str("version")));
        });
        ApiServer.on("/game/chat/content/list", r -> {
            String[] lines = {"来一局吧！", "好厉害！", "再来一局", "我要赢了", "不服再战", "下次一定赢你"};
            List<J> out = new ArrayList<>();
            for (int i = 0; i < lines.length; i++) {
                out.add(J.of("id", String.valueOf(i + 1), "sort", i + 1, "content", lines[i], "addTime", 0L, "updateTime", 0L));
            }
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/game/battle/matching", r -> {
            String me = r.uid();
            J g = requireGame(r);
            List<J> queue = WAITING.computeIfAbsent(g.str("gameId"), k -> new ArrayList<>());
            queue.removeIf(w -> w.str("userId").equals(me) || Db.now() - w.num("time") > EXPIRATION * 1000L);
            J other = queue.isEmpty() ? null : queue.remove(0);
            J mine = J.of("userId", me, "sendTime", r.l("sendTime", 0), "time", Db.now());
            if (other == null) {
                queue.add(mine);
                return ApiServer.ok().with("resultMsg", "正在匹配");
            }
            String roomId = Db.newId();
            matched(other.str("userId"), other.num("sendTime"), me, roomId);
            matched(me, mine.num("sendTime"), other.str("userId"), roomId);
            FIGHTS.add(J.of("gameName", g.str("gameName"), "gameId", g.str("gameId"), "time", Db.now(),
                    "users", new ArrayList<>(java.util.Arrays.asList(other.str("userId"), me)), "roomId", roomId));
            return ApiServer.ok().with("resultMsg", "匹配成功");
        });
        ApiServer.on("/game/cancel/battle/matching", r -> {
            List<J> queue = WAITING.getOrDefault(r.s("gameId"), new ArrayList<>());
            queue.removeIf(w -> w.str("userId").equals(r.uid()));
            return ApiServer.ok();
        });
        ApiServer.on("/game/invite/join", r -> {
            String me = r.uid();
            J g = requireGame(r);
            String to = FriendApi.target(r);
            if (FriendApi.blocked(to, me)) {
                return ApiServer.fail("对方已将你拉黑");
            }
            String messageId = Db.newPacketId();
            J inv = J.of("messageId", messageId, "from", me, "to", to, "gameId", g.str("gameId"), "roomId", Db.newId(),
                    "status", 0, "time", Db.now());
            INVITES.put(messageId, inv);
            String content = Db.nick(me) + "邀请你玩" + g.str("gameName");
            J m = MessageApi.message(11000, me, to, content);
            m.put("packetId", messageId);
            m.put("objectId", J.json(inviteBean(g, inv)));
            MessageApi.deliver(me, to, m);
            return ApiServer.ok(J.of("messageId", messageId, "content", content, "objectId", m.str("objectId"),
                    "toUserId", to, "timeSend", m.num("timeSend")));
        });
        // Accepting an invitation: from the chat (GAME_INVITE_AGREE_JOIN), and from its banner,
        // notification or a game result's rematch (GAME_AGREE_JOIN).
        ApiServer.Handler agreeJoin = r -> {
            J inv = invite(r);
            if (!inv.str("to").equals(r.uid())) {
                return ApiServer.fail("只能接受发给你的邀请");
            }
            if (inv.i("status") != 0 || Db.now() - inv.num("time") > EXPIRATION * 1000L) {
                return ApiServer.fail("邀请已失效");
            }
            inv.put("status", 712);
            J g = GAMES.get(inv.str("gameId"));
            FIGHTS.add(J.of("gameName", g.str("gameName"), "gameId", g.str("gameId"), "time", Db.now(),
                    "users", new ArrayList<>(java.util.Arrays.asList(inv.str("from"), inv.str("to"))), "roomId", inv.str("roomId")));
            J m = inviteState(inv, r.uid(), 712, Db.nick(r.uid()) + "接受了邀请");
            return ApiServer.ok(m);
        };
        ApiServer.on("/game/invite/agree/join", agreeJoin);
        ApiServer.on("/game/agree/join", agreeJoin);
        ApiServer.on("/game/invite/refuse/join", r -> {
            J inv = invite(r);
            if (!inv.str("to").equals(r.uid())) {
                return ApiServer.fail("只能拒绝发给你的邀请");
            }
            if (inv.i("status") != 0) {
                return ApiServer.fail("邀请已失效");
            }
            inv.put("status", 711);
            return ApiServer.ok(inviteState(inv, r.uid(), 711, Db.nick(r.uid()) + "拒绝了邀请"));
        });
        ApiServer.on("/game/invite/cancel", r -> {
            J inv = invite(r);
            if (!inv.str("from").equals(r.uid())) {
                return ApiServer.fail("只能取消自己发出的邀请");
            }
            if (inv.i("status") != 0) {
                return ApiServer.fail("邀请已失效");
            }
            inv.put("status", 710);
            return ApiServer.ok(inviteState(inv, r.uid(), 710, Db.nick(r.uid()) + "取消了邀请"));
        });
        ApiServer.on("/gmae/info/url", r -> {
            J g = requireGame(r);
            String win = r.s("winUserId");
            String lose = r.s("loserUserId");
            if (Db.user(win) == null || Db.user(lose) == null) {
                return ApiServer.fail("对战双方不正确");
            }
            J fight = J.of("gameName", g.str("gameName"), "gameId", g.str("gameId"), "time", Db.now(),
                    "users", new ArrayList<>(java.util.Arrays.asList(win, lose)), "winUserId", win);
            FIGHTS.add(fight);
            J result = J.of("gameId", g.str("gameId"), "gameName", g.str("gameName"), "title", g.str("gameName"),
                    "result", 1, "winUserId", Integer.parseInt(win), "winUserName", Db.nick(win),
                    "loserUserName", Db.nick(lose), "winUserSex", Db.user(win).i("sex"), "loserUserSex", Db.user(lose).i("sex"),
                    "messageId", Db.newPacketId(), "expiration", EXPIRATION);
            MessageApi.notice(11001, win, lose, Db.nick(win) + "赢得了" + g.str("gameName"), J.json(result), null);
            MessageApi.notice(11001, lose, win, Db.nick(win) + "赢得了" + g.str("gameName"), J.json(result), null);
            return ApiServer.ok();
        });
        ApiServer.on("/game/fight/new", r -> {
            String me = r.uid();
            for (int i = FIGHTS.size() - 1; i >= 0; i--) {
                if (FIGHTS.get(i).list("users").contains(me)) {
                    return ApiServer.ok(fightJson(FIGHTS.get(i)));
                }
            }
            return ApiServer.ok(J.of("gameName", "", "fightDatetime", 0L, "recordUsers", new ArrayList<>()));
        });
        ApiServer.on("/game/fight/record", r -> {
            List<J> out = new ArrayList<>();
            for (J f : FIGHTS) {
                if (f.list("users").contains(r.uid())) {
                    out.add(fightJson(f));
                }
            }
            Collections.reverse(out);
            return ApiServer.ok(r.page(out));
        });
        ApiServer.on("/user/oauth/open", r -> {
            games();
            for (J g : GAMES.values()) {
                if (g.str("appId").equals(r.s("appId"))) {
                    return ApiServer.ok(J.of("status", 1));
                }
            }
            return ApiServer.ok(J.of("status", 0)).with("resultMsg", "应用未开放授权");
        });
        ApiServer.open("/author/check", r -> {
            games();
            Db.Session s = Db.session(r.s("state"));
            if (s == null || !s.valid()) {
                return ApiServer.fail(1030102, "访问令牌无效，请重新登录");
            }
            J game = null;
            for (J g : GAMES.values()) {
                if (g.str("appId").equals(r.s("appId"))) {
                    game = g;
                }
            }
            if (game == null) {
                return ApiServer.fail("应用不存在");
            }
            String code = Db.newToken();
            GAME_AUTH.put(code, J.of("userId", s.userId, "appId", r.s("appId"), "time", Db.now()));
            String callback = r.s("callbackUrl");
            String sep = callback.contains("?") ? "&" : "?";
            return ApiServer.ok(J.of("code", code, "userId", s.userId, "appId", r.s("appId"),
                    "callbackUrl", callback.isEmpty() ? "" : callback + sep + "code=" + code + "&state=" + r.s("extra")));
        });
        ApiServer.on("/gmae/verify/url", r -> {
            games();
            String link = r.s("link");
            for (J g : GAMES.values()) {
                if (g.str("appId").equals(r.s("appId")) || g.str("gameId").equals(r.s("appId"))) {
                    boolean own = link.startsWith(ApiServer.baseUrl()) || link.startsWith("file:") || link.isEmpty();
                    return own ? ApiServer.ok(link) : ApiServer.fail("链接不属于该游戏");
                }
            }
            return ApiServer.fail("应用不存在");
        });
        ApiServer.on("/url/check", r -> {
            String url = r.s("webUrl");
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return ApiServer.fail("链接格式不正确");
            }
            for (J rep : UserApi.REPORTS) {
                if (url.equals(rep.str("webUrl"))) {
                    return ApiServer.fail("该链接已被举报");
                }
            }
            return ApiServer.ok(url);
        });
    }

    /** 701 to one player: the opponent's info (MatchingInfoBean) with the player's own sendTime. */
    private static void matched(String to, long sendTime, String opponent, String roomId) {
        J o = userInfo(opponent);
        J info = J.of("sendTime", sendTime, "status", 1, "userId", Integer.parseInt(opponent),
                "nickname", o.str("nickName", ""), "sex", o.i("sex"), "birthday", o.num("birthday"),
                "headImgUrl", o.str("headImgUrl", ""), "roomId", roomId, "isNpc", 0);
        MessageApi.notice(701, opponent, to, "匹配成功", J.json(info), null);
    }
}

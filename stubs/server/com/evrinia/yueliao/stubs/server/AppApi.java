package com.evrinia.yueliao.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Config, version check, server time, usage statistics and the web pages (user agreement, privacy
 * policy, report form, group rules, bills, wallet contract, share landing page).
 */
final class AppApi {

    /** The app release this server offers (UPDATE_VERSION); the build in the tree is 4.1.2 (38). */
    static final J RELEASE = J.of("appVersion", "4.1.2", "appVersionCode", 38, "appStatus", 0, "isCache", 0,
            "appExplain", "当前为最新版本");

    /** Usage-statistics uploads (LOCAL_SERVER). */
    static final List<J> STATISTICS = new ArrayList<>();
    /** userId -> the app version it last reported (USER_SAVE_VERSION). */
    static final Map<String, J> CLIENT_VERSIONS = new java.util.HashMap<>();

    private AppApi() {
    }

    static void register() {
        ApiServer.open("/config", AppApi::config);
        ApiServer.open("/update/version", r -> {
            J v = RELEASE.copy();
            v.put("appUrl", ApiServer.baseUrl() + "download/app.apk");
            v.put("type", r.i("type", 1));
            return ApiServer.ok(v);
        });
        ApiServer.on("/user/save/version", r -> {
            J v = J.of("userId", r.uid(), "appVersion", r.s("appVersion"), "appVersionCode", r.s("appVersionCode"),
                    "time", Db.now());
            CLIENT_VERSIONS.put(r.uid(), v);
            return ApiServer.ok();
        });
        ApiServer.on("/get/current/time", r -> ApiServer.ok().with("currentTime", Db.now()));
        ApiServer.on("/local/server", r -> {
            List<Object> actions = J.parseList(r.s("actionList"));
            STATISTICS.add(J.of("userId", r.user != null ? r.uid() : r.s("userId"), "version", r.s("version"),
                    "serial", r.s("serial"), "actionList", actions, "time", Db.now()));
            return ApiServer.ok(new ArrayList<>());
        });

        ApiServer.open("/get/user/agreement", r -> ApiServer.Raw.html(page("用户协议",
                "<p>本服务在本机运行，账号、消息与动态只保存在本服务的内存中，服务停止即全部清除。</p>"
                        + "<p>请勿发布违法或侵犯他人权利的内容；收到举报的内容可能被删除。</p>")));
        ApiServer.open("/get/policy", r -> ApiServer.Raw.html(page("隐私政策",
                "<p>本服务只为提供聊天、动态与游戏功能而保存你提交的资料：手机号、昵称、头像、消息与动态。</p>"
                        + "<p>这些数据不离开本机，服务停止即删除。</p>")));
        ApiServer.open("/standar/room", r -> ApiServer.Raw.html(page("群规范",
                "<p>群内请文明发言，勿发广告与违法内容。</p><p>群主与管理员可禁言或移出违反规范的成员。</p>")));
        ApiServer.open("/wallet/contract", r -> ApiServer.Raw.html(page("钱包服务协议",
                "<p>钱包余额只在本服务中记账；充值与红包须完成支付后才入账。</p>")));
        ApiServer.open("/report", r -> ApiServer.Raw.html(reportPage(r)));
        ApiServer.open("/trade/recorde", r -> ApiServer.Raw.html(WalletApi.billsPage(r)));
        ApiServer.open("/website", r -> ApiServer.Raw.html(websitePage(r)));
    }

    private static J config(Req r) {
        String base = ApiServer.baseUrl();
        List<J> timeouts = new ArrayList<>();
        timeouts.add(J.of("chatRecordTimeOut", -1, "chatRecordTimeOutStr", "永久"));
        timeouts.add(J.of("chatRecordTimeOut", 1, "chatRecordTimeOutStr", "1天"));
        timeouts.add(J.of("chatRecordTimeOut", 7, "chatRecordTimeOutStr", "1周"));
        timeouts.add(J.of("chatRecordTimeOut", 30, "chatRecordTimeOutStr", "1个月"));
        timeouts.add(J.of("chatRecordTimeOut", 90, "chatRecordTimeOutStr", "3个月"));
        timeouts.add(J.of("chatRecordTimeOut", 365, "chatRecordTimeOutStr", "1年"));
        J c = J.of(
                "apiUrl", base,
                "uploadUrl", base,
                "downloadAvatarUrl", base,
                "website", base + "website",
                "XMPPHost", "127.0.0.1",
                "XMPPDomain", Xmpp.domain(),
                "xmppPort", Xmpp.c2sPort(),
                "xmppPingTime", 60,
                "disableLocationServer", false,
                "address", "",
                "androidDisable", "",
                "androidAppUrl", "",
                "isDynamic", 1,
                "isCloseRecommend", 0,
                "defaultGreetings", "恭喜发财，万事如意",
                "maxInvitatSize", 50,
                "chatRecordTimeOutList", timeouts);
        return ApiServer.ok(c);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + Xmpp.esc(title) + "</title></head><body><h3>" + Xmpp.esc(title) + "</h3>" + body + "</body></html>";
    }

    /** The report form: the reasons, then the app's JS bridge (Android.reportDetails) with the report fields. */
    private static String reportPage(Req r) {
        String[] reasons = {"色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "诈骗", "侮辱谩骂", "侵犯隐私", "其他"};
        StringBuilder sb = new StringBuilder("<form id='f'>");
        for (int i = 0; i < reasons.length; i++) {
            sb.append("<p><label><input type='checkbox' name='r' value='").append(i + 1).append("' data-text='")
                    .append(Xmpp.esc(reasons[i])).append("'>").append(Xmpp.esc(reasons[i])).append("</label></p>");
        }
        J fields = new J();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            fields.put(e.getKey(), e.getValue());
        }
        sb.append("</form><button onclick='next()'>下一步</button><script>var base=").append(J.json(fields))
                .append(";function next(){var b=JSON.parse(JSON.stringify(base));var ids=[],texts=[];"
                        + "document.querySelectorAll('input[name=r]:checked').forEach(function(c){ids.push(c.value);texts.push(c.dataset.text);});"
                        + "if(!ids.length){alert('请选择举报原因');return;}b.reasons=ids.join(',');b.reason=texts.join(',');"
                        + "if(window.Android){Android.reportDetails(JSON.stringify(b));}}</script>");
        return page("举报", sb.toString());
    }

    /** The page a shared link or QR code (website?action=user|group&shikuId=...) opens in a browser. */
    private static String websitePage(Req r) {
        String action = r.s("action");
        String id = r.s("shikuId");
        if ("user".equals(action)) {
            J u = Db.user(id);
            return page("用户名片", u == null ? "<p>用户不存在</p>"
                    : "<p>" + Xmpp.esc(u.str("nickName", "")) + "（ID " + Xmpp.esc(id) + "）</p><p>在应用中扫码可查看资料并加好友。</p>");
        }
        if ("group".equals(action)) {
            J room = GroupApi.roomByJid(id);
            return page("群名片", room == null ? "<p>群不存在</p>"
                    : "<p>" + Xmpp.esc(room.str("name", "")) + "</p><p>在应用中扫码可申请入群。</p>");
        }
        return page("欢迎", "<p>下载应用后即可聊天、看动态、玩游戏。</p>");
    }
}

package com.evrinia.yueliao.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrinia.yueliao.stubs.server.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The API server replacement's own rules: tokens, sign-up by SMS code, the XMPP relay, and the
 * viewer-dependent fields of posts, circles and red packets.
 */
public class ApiServerTest {

    private static String base;

    @Before
    public void startServer() throws Exception {
        ApiServer.start(0);
        base = ApiServer.baseUrl();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static JsonObject call(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Signs a new phone number up the way the app does; returns {userId, token}. */
    private static String[] signUp(String phone, String nick) throws Exception {
        assertEquals(1, call("send/login/code", "areaCode", "86", "telephone", phone).get("resultCode").getAsInt());
        JsonObject r = call("login/by/code", "areaCode", "86", "telephone", phone,
                "verificationCode", ApiServer.smsCode(phone), "serial", "dev-" + phone);
        assertEquals(0, r.getAsJsonObject("data").get("isRegister").getAsInt());
        JsonObject reg = call("user/register", "areaCode", "86", "telephone",
                r.getAsJsonObject("data").get("telephone").getAsString(), "nickname", nick, "serial", "dev-" + phone);
        JsonObject d = reg.getAsJsonObject("data");
        assertEquals(d.get("access_token").getAsString(), d.get("password").getAsString());
        return new String[]{d.get("userId").getAsString(), d.get("access_token").getAsString()};
    }

    @Test
    public void tokensFollowTheLoginRules() throws Exception {
        JsonObject tourist = call("user/register/tourist", "access_token", "YOUR_PUBLIC_ACCESS_TOKEN", "serial", "t1");
        assertEquals(4, tourist.getAsJsonObject("data").get("userType").getAsInt());
        assertEquals(1030102, call("user/get/url", "access_token", "no-such-token").get("resultCode").getAsInt());

        String[] u = signUp("13900000001", "Carol");
        assertEquals("Carol", call("user/get/url", "access_token", u[1]).getAsJsonObject("data").get("nickName").getAsString());
        assertEquals(0, call("login/by/code", "areaCode", "86", "telephone", "13900000001",
                "verificationCode", "000000x").get("resultCode").getAsInt());

        assertEquals(1, call("user/password/reset", "access_token", u[1], "password", md5("secret")).get("resultCode").getAsInt());
        assertEquals(0, call("user/login", "telephone", md5("13900000001"), "password", md5("wrong")).get("resultCode").getAsInt());
        JsonObject again = call("user/login", "telephone", md5("13900000001"), "password", md5("secret"), "serial", "dev2");
        assertEquals(u[0], again.getAsJsonObject("data").get("userId").getAsString());
        assertEquals(104332, call("user/get/url", "access_token", u[1]).get("resultCode").getAsInt());
    }

    @Test
    public void repostsTellWhetherTheirPostIsStillThere() throws Exception {
        String[] a = signUp("13900000021", "Dora");
        String[] b = signUp("13900000022", "Eli");
        JsonObject post = call("msg/add/url", "access_token", a[1], "type", "1", "text", "hi #t9", "topicNames", "t9",
                "visible", "1").getAsJsonObject("data");
        assertEquals(0, post.getAsJsonObject("body").get("status").getAsInt());
        String id = post.get("messageId").getAsString();
        JsonObject topic = call("topics/dynamic", "access_token", b[1], "topicName", "t9", "pageSize", "20")
                .getAsJsonObject("data");
        assertEquals("Dora", topic.get("creatorNickName").getAsString());
        String repost = call("dynamic/forward", "access_token", b[1], "messageId", id, "type", "7", "text", "fw", "visible", "1")
                .getAsJsonObject("data").get("messageId").getAsString();
        assertEquals(0, call("msg/get", "access_token", b[1], "messageId", repost).getAsJsonObject("data")
                .getAsJsonObject("transmitBody").get("status").getAsInt());

        assertEquals(1, call("circle/msg/delete", "access_token", a[1], "messageId", id).get("resultCode").getAsInt());
        assertEquals(1, call("msg/get", "access_token", b[1], "messageId", repost).getAsJsonObject("data")
                .getAsJsonObject("transmitBody").get("status").getAsInt());
        assertEquals(3, call("msg/get", "access_token", b[1], "messageId", id).getAsJsonObject("data").get("state").getAsInt());
    }

    @Test
    public void circlesShowTheViewersSubscription() throws Exception {
        String[] a = signUp("13900000031", "Fay");
        JsonObject circle = call("msg/ciecle/list", "access_token", a[1], "pageIndex", "0", "pageSize", "20")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("0", circle.get("order").getAsString());
        String id = circle.get("id").getAsString();
        assertEquals(1, call("msg/subscribe/ciecle", "access_token", a[1], "id", id, "type", "1").get("resultCode").getAsInt());
        JsonObject details = call("circle/details", "access_token", a[1], "circleCode", id).getAsJsonObject("data");
        assertEquals("1", details.get("order").getAsString());
        HttpURLConnection c = (HttpURLConnection) new URL(details.get("circleBackgroundImgUrl").getAsString()).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aRedPacketsStatusIsTheViewers() throws Exception {
        String[] a = signUp("13900000041", "Gus");
        String[] b = signUp("13900000042", "Hal");
        call("aiyun/auth/info", "access_token", a[1], "name", "Gus", "idCard", "11010519491231002X");
        String red = call("red/packet/send", "access_token", a[1], "type", "1", "money", "2", "count", "1",
                "greetings", "hi", "toUserId", b[0]).getAsJsonObject("data").get("redId").getAsString();
        assertEquals(0, call("red/packet/status", "access_token", b[1], "id", red).get("resultCode").getAsInt());
        assertTrue(ApiServer.markPaid(red));
        assertEquals(0, call("red/packet/status", "access_token", b[1], "id", red).getAsJsonObject("data").get("status").getAsInt());
        JsonObject opened = call("redpacket/open", "access_token", b[1], "id", red).getAsJsonObject("data");
        assertEquals(1, opened.get("status").getAsInt());
        assertEquals(red, opened.getAsJsonObject("packet").get("id").getAsString());
        assertEquals(1, call("red/packet/status", "access_token", a[1], "id", red).getAsJsonObject("data").get("status").getAsInt());
    }

    /** A minimal XMPP client: SASL PLAIN, bind, presence; reads until a text appears. */
    private static final class Xmpp implements AutoCloseable {
        final Socket s;
        final StringBuilder in = new StringBuilder();

        Xmpp(String user, String password) throws Exception {
            s = new Socket("127.0.0.1", 15222);
            s.setSoTimeout(200);
            open();
            await("</stream:features>");
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                    + Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8)) + "</auth>");
            assertTrue(await("<success"));
            in.setLength(0);
            open();
            await("</stream:features>");
            send("<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>youjob</resource></bind></iq><presence/>");
            assertTrue(await("youjob</jid>"));
        }

        void open() throws Exception {
            send("<stream:stream to='localhost' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        }

        void send(String xml) throws Exception {
            s.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
        }

        boolean await(String text) throws Exception {
            byte[] buf = new byte[8192];
            long end = System.currentTimeMillis() + 5000;
            while (in.indexOf(text) < 0 && System.currentTimeMillis() < end) {
                try {
                    int n = s.getInputStream().read(buf);
                    if (n < 0) {
                        break;
                    }
                    in.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
            return in.indexOf(text) >= 0;
        }

        @Override
        public void close() throws Exception {
            s.close();
        }
    }

    @Test
    public void groupMessagesAndNoticesReachTheMembers() throws Exception {
        ApiServer.startProsody("target/prosody-test");
        try {
            for (int i = 0; i < 50 && !ApiServer.xmppConnected(); i++) {
                Thread.sleep(100);
            }
            assertTrue(ApiServer.xmppConnected());
            String[] a = signUp("13900000011", "Ann");
            String[] b = signUp("13900000012", "Ben");
            JsonObject room = call("room/add", "access_token", a[1], "name", "Team").getAsJsonObject("data");
            String jid = room.get("jid").getAsString();
            try (Xmpp ann = new Xmpp(a[0], a[1]); Xmpp ben = new Xmpp(b[0], b[1])) {
                assertEquals(1, call("room/member/update", "access_token", a[1], "roomId", room.get("id").getAsString(),
                        "text", "[\"" + b[0] + "\"]").get("resultCode").getAsInt());
                assertTrue("907 notice", ben.await("&quot;type&quot;:907") || ben.await("\"type\":907"));
                ann.send("<message type='groupchat' id='g1' to='" + jid + "@muc.localhost'><body>{\"type\":1,\"content\":\"hi all\","
                        + "\"fromUserId\":\"" + a[0] + "\",\"toUserId\":\"" + jid + "\",\"packetId\":\"g1\"}</body></message>");
                assertTrue("relayed", ben.await("from='" + jid + "@muc.localhost/" + a[0] + "'"));
                assertTrue(ben.await("hi all"));
            }
            JsonObject pull = call("offine/msg/for/group", "access_token", b[1], "receivedMsgIds", "0", "pageSize", "500");
            assertEquals("g1", pull.getAsJsonArray("data").get(0).getAsJsonObject().get("packetId").getAsString());
            assertNotNull(call("offine/msg/for/group", "access_token", b[1], "receivedMsgIds", "g1", "pageSize", "500")
                    .getAsJsonArray("data"));
            assertEquals(0, call("offine/msg/for/group", "access_token", b[1], "receivedMsgIds", "g1", "pageSize", "500")
                    .getAsJsonArray("data").size());
        } finally {
            ApiServer.stopProsody("target/prosody-test");
        }
    }
}

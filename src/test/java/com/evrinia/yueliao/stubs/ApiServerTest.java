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
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The API server replacement's own rules: tokens, sign-up by SMS code, and the XMPP relay. */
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
        Assume.assumeTrue(new java.io.File("/usr/bin/prosody").canExecute());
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

package com.evrinia.yueliao.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The XMPP side of the API server replacement, against Debian's prosody (stubs/prosody).
 *
 * Accounts: prosody runs with authentication "internal_plain" and file storage, which reads an
 * account's file at every login, so writing &lt;data&gt;/&lt;domain&gt;/accounts/&lt;userId&gt;.dat makes the
 * access token just issued the password at once (no prosody-modules or SQL driver are installed
 * here, and prosodyctl would need a process per login).
 *
 * Component: this server connects to prosody as the external component muc.&lt;domain&gt; (XEP-0114,
 * plain socket, handshake = SHA-1 of stream id + secret). Group messages that clients send to
 * &lt;roomJid&gt;@muc.&lt;domain&gt; arrive here and are relayed to the group's members; the copies of
 * one-to-one messages that prosody's chat_copy module forwards arrive at archive@muc.&lt;domain&gt;.
 * Notices go out as type=chat from &lt;actor&gt;@&lt;domain&gt;/server (the component may send from any
 * address: validate_from_addresses = false in the config).
 *
 * Settings (system properties, else the environment that start.sh reads, else the defaults of
 * start.sh): yueliao.xmpp.domain / XMPP_DOMAIN (localhost), yueliao.xmpp.port (15222),
 * yueliao.xmpp.componentPort (15347), yueliao.xmpp.secret / XMPP_SECRET, yueliao.prosody.dir
 * (target/prosody, the DIR given to start.sh).
 */
final class Xmpp {

    /** A parsed stanza. */
    static final class Node {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        Node child(String childName) {
            for (Node c : children) {
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String childName) {
            Node c = child(childName);
            return c == null ? null : c.text.toString();
        }
    }

    /** The resource every client logs in with. */
    static final String CLIENT_RESOURCE = "youjob";

    private static final LinkedBlockingDeque<String> OUTBOX = new LinkedBlockingDeque<>(20000);
    private static volatile boolean running;
    private static volatile boolean connected;
    private static volatile Socket socket;
    private static Thread thread;

    private Xmpp() {
    }

    static String domain() {
        return setting("yueliao.xmpp.domain", "XMPP_DOMAIN", "localhost");
    }

    static String mucDomain() {
        return "muc." + domain();
    }

    static int c2sPort() {
        return Integer.parseInt(setting("yueliao.xmpp.port", "XMPP_PORT", "15222"));
    }

    static int componentPort() {
        return Integer.parseInt(setting("yueliao.xmpp.componentPort", "XMPP_COMPONENT_PORT", "15347"));
    }

    static String secret() {
        return setting("yueliao.xmpp.secret", "XMPP_SECRET", "local-component-secret");
    }

    static Path prosodyData() {
        return Paths.get(setting("yueliao.prosody.dir", "PROSODY_DIR", "target/prosody"), "data");
    }

    private static String setting(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty()) {
            v = System.getenv(env);
        }
        return v == null || v.isEmpty() ? def : v;
    }

    static boolean connected() {
        return connected;
    }

    // ---- accounts ----

    /** prosody's file-name encoding: every character but letters and digits as %xx. */
    private static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02x", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static String lua(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** Makes the password of &lt;userId&gt;@&lt;domain&gt; equal the given token. */
    static void setPassword(String userId, String password) {
        Path dir = prosodyData().resolve(encode(domain())).resolve("accounts");
        Path file = dir.resolve(encode(userId) + ".dat");
        try {
            Files.createDirectories(dir);
            Path tmp = dir.resolve(encode(userId) + ".dat~");
            Files.write(tmp, ("return {\n\t[\"password\"] = " + lua(password) + ";\n};\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            ApiServer.log("could not write the XMPP account of " + userId + ": " + e);
        }
    }

    // ---- sending ----

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    static String userJid(String userId) {
        return userId + "@" + domain();
    }

    /** A notice or a relayed one-to-one message: type=chat from the acting user to a user. */
    static void sendChat(String fromUserId, String toUserId, String id, String body) {
        queue("<message type='chat' id='" + esc(id) + "' from='" + esc(userJid(fromUserId) + "/server")
                + "' to='" + esc(userJid(toUserId)) + "'><body>" + esc(body) + "</body></message>");
    }

    /**
     * A relayed group message: from &lt;roomJid&gt;@muc.&lt;domain&gt;/&lt;sender&gt; to the member's client
     * (its fixed resource; prosody refuses groupchat to a bare JID, and an offline member gets the
     * message from the offline pull instead).
     */
    static void sendGroup(String roomJid, String fromUserId, String toUserId, String id, String body) {
        queue("<message type='groupchat' id='" + esc(id) + "' from='" + esc(roomJid + "@" + mucDomain() + "/" + fromUserId)
                + "' to='" + esc(userJid(toUserId) + "/" + CLIENT_RESOURCE) + "'><body>" + esc(body) + "</body></message>");
    }

    private static void queue(String stanza) {
        while (!OUTBOX.offerLast(stanza)) {
            OUTBOX.pollFirst();
        }
    }

    // ---- component connection ----

    static synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(Xmpp::run, "xmpp-component");
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized void stop() {
        running = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private static void run() {
        boolean warned = false;
        while (running) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", componentPort()), 2000);
                socket = s;
                session(s);
            } catch (IOException | XMLStreamException e) {
                if (!warned && running) {
                    ApiServer.log("XMPP component not connected (" + e.getMessage() + "), retrying");
                    warned = true;
                }
            } finally {
                if (connected) {
                    ApiServer.log("XMPP component disconnected");
                }
                connected = false;
                socket = null;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void session(Socket s) throws IOException, XMLStreamException {
        OutputStream out = s.getOutputStream();
        write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:component:accept' "
                + "xmlns:stream='http://etherx.jabber.org/streams' to='" + esc(mucDomain()) + "'>");
        InputStream in = s.getInputStream();
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
        f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader x = f.createXMLStreamReader(in, "UTF-8");
        String streamId = null;
        while (x.hasNext()) {
            if (x.next() == XMLStreamConstants.START_ELEMENT && x.getLocalName().endsWith("stream")) {
                streamId = x.getAttributeValue(null, "id");
                break;
            }
        }
        if (streamId == null) {
            throw new IOException("no stream header");
        }
        write(out, "<handshake>" + sha1(streamId + secret()) + "</handshake>");
        Thread writer = null;
        try {
            while (x.hasNext()) {
                int ev = x.next();
                if (ev == XMLStreamConstants.END_ELEMENT) {
                    return; // end of the stream
                }
                if (ev != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                Node n = readNode(x);
                if (n.name.equals("handshake")) {
                    connected = true;
                    ApiServer.log("XMPP component " + mucDomain() + " connected");
                    writer = new Thread(() -> writeLoop(out), "xmpp-component-writer");
                    writer.setDaemon(true);
                    writer.start();
                } else if (n.name.endsWith("error")) {
                    throw new IOException("stream error: " + (n.children.isEmpty() ? "" : n.children.get(0).name));
                } else if (n.name.equals("message")) {
                    onMessage(n);
                } else if (n.name.equals("iq")) {
                    String type = n.attr("type");
                    if ("get".equals(type) || "set".equals(type)) {
                        queue("<iq type='error' id='" + esc(n.attr("id") == null ? "" : n.attr("id")) + "' from='"
                                + esc(n.attr("to") == null ? mucDomain() : n.attr("to")) + "' to='" + esc(n.attr("from"))
                                + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    }
                }
            }
        } finally {
            connected = false;
            if (writer != null) {
                writer.interrupt();
            }
        }
    }

    private static void writeLoop(OutputStream out) {
        try {
            while (connected) {
                String stanza = OUTBOX.pollFirst(200, TimeUnit.MILLISECONDS);
                if (stanza == null) {
                    continue;
                }
                try {
                    write(out, stanza);
                } catch (IOException e) {
                    OUTBOX.offerFirst(stanza);
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    private static synchronized void write(OutputStream out, String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static Node readNode(XMLStreamReader x) throws XMLStreamException {
        Node n = new Node(localName(x.getLocalName(), x.getPrefix()));
        for (int i = 0; i < x.getAttributeCount(); i++) {
            n.attrs.put(x.getAttributeLocalName(i), x.getAttributeValue(i));
        }
        while (x.hasNext()) {
            int ev = x.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                n.children.add(readNode(x));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                n.text.append(x.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return n;
    }

    private static String localName(String name, String prefix) {
        return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String localpart(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        return at < 0 ? "" : jid.substring(0, at);
    }

    static String resource(String jid) {
        if (jid == null) {
            return "";
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    // ---- incoming ----

    private static void onMessage(Node m) {
        String type = m.attr("type");
        if ("error".equals(type)) {
            return;
        }
        String to = m.attr("to");
        Node fwd = m.child("forwarded");
        if (fwd != null && ("archive@" + mucDomain()).equals(to)) {
            Node inner = fwd.child("message");
            if (inner != null && inner.childText("body") != null) {
                synchronized (Db.LOCK) {
                    MessageApi.onChatCopy(localpart(inner.attr("from")), localpart(inner.attr("to")),
                            inner.attr("id"), inner.childText("body"));
                }
            }
            return;
        }
        String body = m.childText("body");
        if ("groupchat".equals(type) && body != null) {
            synchronized (Db.LOCK) {
                MessageApi.onGroupMessage(localpart(m.attr("from")), localpart(to), m.attr("id"), body);
            }
        }
    }
}

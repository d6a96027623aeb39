package com.evrinia.yueliao.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local replacement of the app's API server (plain JDK HTTP server, data in memory for the life of
 * the process). Start it with {@link #start(int)} (0 = a free port) and point the app's config
 * setting (system property yueliao.config.url) at {@link #configUrl()}. Endpoint paths follow the
 * project's convention: "/" + lower(CONSTANT).replace("_", "/"). Every answer is the envelope
 * {resultCode, resultMsg, data}; resultCode 1 is success.
 *
 * The XMPP side is Debian's prosody started by stubs/prosody/start.sh; this server writes each
 * account's password (= the access token it issues) into prosody's data folder and connects to
 * prosody as the external component muc.&lt;domain&gt; (see {@link Xmpp}).
 */
public final class ApiServer {

    /** The placeholder token the app sends before its tourist sign-up has answered. */
    static final String PUBLIC_TOKEN = "YOUR_PUBLIC_ACCESS_TOKEN";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-envelope answer: a file or a page. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean needsToken;

        Route(Handler handler, boolean needsToken) {
            this.handler = handler;
            this.needsToken = needsToken;
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;
    private static int port;

    private ApiServer() {
    }

    /**
     * Starts the server on 127.0.0.1 and the given port (0 = any free port) and returns the bound
     * port. Also starts the XMPP component connection, which keeps retrying until prosody runs.
     * Calling it while running returns the running server's port.
     */
    public static synchronized int start(int wantedPort) throws IOException {
        if (server != null) {
            return port;
        }
        if (ROUTES.isEmpty()) {
            AppApi.register();
            AccountApi.register();
            UserApi.register();
            FriendApi.register();
            LabelApi.register();
            PrivacyApi.register();
            MessageApi.register();
            GroupApi.register();
            SearchApi.register();
            CollectionApi.register();
            PostApi.register();
            GameApi.register();
            WalletApi.register();
            UploadApi.register();
            PushApi.register();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", ApiServer::handle);
        s.start();
        server = s;
        port = s.getAddress().getPort();
        Xmpp.start();
        log("API server on " + baseUrl() + " (config " + configUrl() + "), XMPP " + Xmpp.domain()
                + " on 127.0.0.1:" + Xmpp.c2sPort());
        return port;
    }

    /** Stops the HTTP server and the component connection; the stored data stays. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        Xmpp.stop();
        server.stop(0);
        pool.shutdownNow();
        server = null;
        log("API server stopped");
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static synchronized int port() {
        return port;
    }

    /** The apiUrl the config endpoint hands out, ending with "/". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The URL the app's config setting (yueliao.config.url) must point at. */
    public static String configUrl() {
        return baseUrl() + "config";
    }

    /** The last SMS code this server made for a phone number (with or without its area code). */
    public static String smsCode(String telephone) {
        synchronized (Db.LOCK) {
            return AccountApi.lastCode(telephone);
        }
    }

    /**
     * Marks a pending payment (wallet top-up or red packet) as paid. Payments stay unpaid until a
     * test calls this; the app's payment stand-in never does.
     */
    public static boolean markPaid(String orderId) {
        synchronized (Db.LOCK) {
            return WalletApi.markPaid(orderId);
        }
    }

    /**
     * Starts prosody with stubs/prosody/start.sh (found from the working directory) in the given run
     * folder, with the ports and domain this server hands out, and makes this server write the
     * XMPP accounts there. Call it before {@link #start(int)}; it returns once prosody listens.
     */
    public static void startProsody(String dir) throws IOException, InterruptedException {
        System.setProperty("yueliao.prosody.dir", dir);
        runScript("start.sh", dir, String.valueOf(Xmpp.c2sPort()), String.valueOf(Xmpp.componentPort()));
    }

    /** Stops the prosody that {@link #startProsody(String)} started in that folder. */
    public static void stopProsody(String dir) throws IOException, InterruptedException {
        runScript("stop.sh", dir);
    }

    private static void runScript(String name, String... args) throws IOException, InterruptedException {
        java.io.File dir = new java.io.File(System.getProperty("user.dir")).getAbsoluteFile();
        java.io.File script = null;
        for (java.io.File d = dir; d != null && script == null; d = d.getParentFile()) {
            java.io.File f = new java.io.File(d, "stubs/prosody/" + name);
            if (f.isFile()) {
                script = f;
            }
        }
        if (script == null) {
            throw new IOException("stubs/prosody/" + name + " not found from " + dir);
        }
        java.util.List<String> cmd = new java.util.ArrayList<>();
        cmd.add("bash");
        cmd.add(script.getPath());
        cmd.addAll(java.util.Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("XMPP_DOMAIN", Xmpp.domain());
        pb.environment().put("XMPP_SECRET", Xmpp.secret());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(name + " failed: " + out);
        }
    }

    /** Whether the component connection to prosody is up. */
    public static boolean xmppConnected() {
        return Xmpp.connected();
    }

    /** Runs the server until the process ends: java ... ApiServer [port] (default 8092). */
    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        start(p);
        System.out.println("config URL: " + configUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** An endpoint that takes the access_token parameter. */
    static void on(String path, Handler h) {
        ROUTES.put(path, new Route(h, true));
    }

    /** An endpoint that the app calls without a token. */
    static void open(String path, Handler h) {
        ROUTES.put(path, new Route(h, false));
    }

    static J ok() {
        return J.of("resultCode", 1, "resultMsg", "成功");
    }

    static J ok(Object data) {
        return ok().with("data", data);
    }

    static J fail(String msg) {
        return fail(0, msg);
    }

    static J fail(int code, String msg) {
        return J.of("resultCode", code, "resultMsg", msg);
    }

    static void log(String line) {
        System.err.println("[api-server] " + line);
    }

    private static void handle(HttpExchange ex) {
        Object out;
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        try {
            Req r = Req.read(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            Route route = ROUTES.get(path.toLowerCase(Locale.ROOT));
            if (route == null) {
                synchronized (Db.LOCK) {
                    out = UploadApi.serve(r);
                }
                if (out == null) {
                    out = new Raw(404, "application/json; charset=utf-8",
                            J.json(fail(404, "not found: " + path)).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                synchronized (Db.LOCK) {
                    try {
                        r.token = r.s("access_token");
                        if (route.needsToken) {
                            authenticate(r);
                        } else {
                            Db.Session s = Db.session(r.token);
                            r.user = s != null && s.valid() ? Db.user(s.userId) : null;
                        }
                        out = route.handler.handle(r);
                    } catch (ApiError e) {
                        out = fail(e.code, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            e.printStackTrace();
            out = fail(0, "服务器错误：" + e.getMessage());
        }
        try {
            Raw raw = out instanceof Raw ? (Raw) out
                    : new Raw(200, "application/json; charset=utf-8", J.json(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        } catch (IOException e) {
            log("could not answer " + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    /** The access-token rule: missing or unknown 1030102, replaced by a later login 104332. */
    private static void authenticate(Req r) {
        if (r.token.isEmpty()) {
            throw new ApiError(1030102, "缺少访问令牌，请重新登录");
        }
        if (PUBLIC_TOKEN.equals(r.token)) {
            r.user = null;
            return;
        }
        Db.Session s = Db.session(r.token);
        if (s == null) {
            throw new ApiError(1030102, "访问令牌无效，请重新登录");
        }
        if (s.expired()) {
            throw new ApiError(1030102, "登录已过期，请重新登录");
        }
        if (s.replaced) {
            throw new ApiError(104332, "你的账号已在其他设备登录");
        }
        r.user = Db.user(s.userId);
        if (r.user == null) {
            throw new ApiError(1030102, "访问令牌无效，请重新登录");
        }
    }
}

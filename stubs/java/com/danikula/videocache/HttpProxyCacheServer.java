// Stands in for AndroidVideoCache's HttpProxyCacheServer: a local HTTP proxy on the loopback
// interface that serves a remote file to the player while saving it in a size-capped disk cache;
// once a file is fully cached its local file URI is handed out instead.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService requestPool = Executors.newFixedThreadPool(8);

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
        this.fileNameGenerator = builder.fileNameGenerator;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The URL the player should open: the cached file's URI when the whole file is on disk,
     * otherwise a proxy URL on this machine that fetches and caches it.
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            // Unlike AndroidVideoCache, which hands back the original URL when its proxy does not
            // answer a ping, this stub returns the proxy URL without checking that the server is
            // answering.
            return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port,
                    URLEncoder.encode(url, "utf-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                requestPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (IOException e) {
                Log.w(TAG, "accept failed", e);
            }
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            long offset = 0;
            long end = -1;
            String range = headers.get("range");
            if (range != null && range.startsWith("bytes=")) {
                String spec = range.substring(6);
                int dash = spec.indexOf('-');
                if (dash >= 0) {
                    String from = spec.substring(0, dash).trim();
                    String to = spec.substring(dash + 1).trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                    end = to.isEmpty() ? -1 : Long.parseLong(to);
                }
            }
            OutputStream out = socket.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) {
                serveFile(cached, range != null, offset, end, out);
            } else {
                serveRemote(url, range, offset, cached, out);
            }
            out.flush();
        } catch (Exception e) {
            Log.w(TAG, "proxy request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void serveFile(File file, boolean partial, long offset, long end, OutputStream out) throws IOException {
        file.setLastModified(System.currentTimeMillis());
        long length = file.length();
        if (end < 0 || end >= length) {
            end = length - 1;
        }
        long count = Math.max(0, end - offset + 1);
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Content-Length: ").append(count).append("\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(offset).append('-').append(end).append('/').append(length).append("\r\n");
        }
        String mime = mimeOf(file.getName());
        if (mime != null) {
            head.append("Content-Type: ").append(mime).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            raf.close();
        }
    }

    /**
     * Fetches the remote file and passes it on. A request from the start is also written to the
     * cache (kept only when complete); a request from an offset is passed through uncached.
     */
    private void serveRemote(String url, String range, long offset, File target, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setInstanceFollowRedirects(true);
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        int code = conn.getResponseCode();
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(code == 206 ? "PARTIAL CONTENT" : "OK").append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        long contentLength = conn.getContentLength();
        if (contentLength >= 0) {
            head.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        String contentRange = conn.getHeaderField("Content-Range");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        String type = conn.getContentType();
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (code >= 400) {
            conn.disconnect();
            return;
        }
        // Only a whole 200 response fetched from byte 0 is written to the cache here;
        // AndroidVideoCache also caches range requests and can serve a later range from the part
        // already on disk.
        boolean cache = offset == 0 && code == 200;
        File temp = new File(target.getPath() + ".download");
        if (cache && target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        OutputStream fileOut = cache ? new FileOutputStream(temp) : null;
        long written = 0;
        boolean clientGone = false;
        InputStream body = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = body.read(buf)) != -1) {
                if (fileOut != null) {
                    fileOut.write(buf, 0, n);
                }
                written += n;
                if (!clientGone) {
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        // The player closed the connection: finish the download for the cache,
                        // or stop when nothing is being cached.
                        clientGone = true;
                        if (fileOut == null) {
                            break;
                        }
                    }
                }
            }
        } finally {
            body.close();
            conn.disconnect();
            if (fileOut != null) {
                fileOut.close();
            }
        }
        if (cache) {
            if (contentLength < 0 || written == contentLength) {
                if (temp.renameTo(target)) {
                    trimCache();
                }
            } else {
                // This stub deletes an incomplete download, unlike AndroidVideoCache, which keeps
                // its .download file and resumes it on a later request.
                temp.delete();
            }
        }
    }

    /** Deletes the least recently used cache files until the cache fits its size cap. */
    private synchronized void trimCache() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (f.getName().endsWith(".download")) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                if (len > 0 && sb.charAt(len - 1) == '\r') {
                    sb.setLength(len - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public static final class Builder {

        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;
        private FileNameGenerator fileNameGenerator = new FileNameGenerator() {
            @Override
            public String generate(String url) {
                // The extension is taken from the URL's path only, so a query string does not hide
                // it; the library's Md5FileNameGenerator looks for the extension at the end of the
                // whole URL.
                String path = Uri.parse(url).getPath();
                String ext = "";
                if (path != null) {
                    int dot = path.lastIndexOf('.');
                    int slash = path.lastIndexOf('/');
                    if (dot > slash && path.length() - dot <= 5) {
                        ext = path.substring(dot);
                    }
                }
                return ProxyCacheUtils.computeMD5(url) + ext;
            }
        };

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}

/*
 * Builds one request by parsing the query string first and then the body, so a body value
 * overwrites a query value of the same name. A multipart body is cut at its boundary into text
 * parameters and file uploads, while a form-urlencoded, text/plain or untyped body is read as
 * name=value pairs. has and the defaulting s treat an empty value as missing. The numeric getters
 * parse as double, truncate for long and int, and return the default when the value is missing or
 * unparsable. me throws ApiError when no user is set. page takes pageIndex from 0 or page from 1,
 * with a size of 20 when none is given or it is not positive.
 */
package com.evrinia.yueliao.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the API server replacement: its parameters from the query string and from a
 * form-urlencoded or multipart body (the app sends each of the three), its file parts, and the
 * signed-in user that its access_token names.
 */
final class Req {

    /** A file part of a multipart request. */
    static final class Upload {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    /** The access_token parameter (or the state parameter where a page sends the token as state). */
    String token;
    /** The user the token belongs to; null for the endpoints without a token. */
    J user;

    Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req read(String method, String path, String rawQuery, String contentType, InputStream body) throws IOException {
        Req r = new Req(method, path);
        if (rawQuery != null) {
            r.parseForm(rawQuery);
        }
        byte[] bytes = readAll(body);
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            String boundary = null;
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
            if (boundary != null) {
                r.parseMultipart(bytes, boundary);
            }
        } else if (bytes.length > 0 && (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")
                || ct.startsWith("text/plain"))) {
            r.parseForm(new String(bytes, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                params.put(k, v);
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String fileName = null;
            String type = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.add(new Upload(name, fileName, type, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                String v = part.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
        }
        return b.length;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- parameters ----

    boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    String s(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    long l(String name, long def) {
        try {
            return (long) Double.parseDouble(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    int i(String name, int def) {
        return (int) l(name, def);
    }

    double d(String name, double def) {
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A comma-separated parameter as a list, empty items dropped. */
    List<String> csv(String name) {
        List<String> out = new ArrayList<>();
        for (String x : s(name).split(",")) {
            x = x.trim();
            if (!x.isEmpty()) {
                out.add(x);
            }
        }
        return out;
    }

    /** The signed-in user; an endpoint that needs one fails with "log in first" otherwise. */
    J me() {
        if (user == null) {
            throw new ApiError(0, "请先登录");
        }
        return user;
    }

    String uid() {
        return me().str("userId");
    }

    /** One page of a list after pageIndex (from 0) and pageSize. */
    <T> List<T> page(List<T> all) {
        int size = i("pageSize", i("limit", 20));
        int index = has("pageIndex") ? i("pageIndex", 0) : (has("page") ? Math.max(i("page", 1) - 1, 0) : 0);
        if (size <= 0) {
            size = 20;
        }
        int from = Math.min(index * size, all.size());
        int to = Math.min(from + size, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    Upload file(String... fields) {
        for (String f : fields) {
            for (Upload u : files) {
                if (u.field.equals(f)) {
                    return u;
                }
            }
        }
        return null;
    }
}

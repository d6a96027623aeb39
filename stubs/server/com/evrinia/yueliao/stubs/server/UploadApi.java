package com.evrinia.yueliao.stubs.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Uploads (chat media, post media, avatars, group avatars) and the files this server serves:
 * everything is kept in memory and served under the path it was stored at. User avatars are
 * stored where the app builds their URLs: avatar/o|t/&lt;userId % 10000&gt;/&lt;userId&gt;.jpg; group
 * avatars at avatar/o|t/&lt;|h % 10000|&gt;/&lt;|h % 20000|&gt;/&lt;roomJid&gt;.jpg with h = roomJid.hashCode().
 */
final class UploadApi {

    static final class Stored {
        final byte[] bytes;
        final String type;
        final long expires;

        Stored(byte[] bytes, String type, long expires) {
            this.bytes = bytes;
            this.type = type;
            this.expires = expires;
        }
    }

    /** path (starting with "/") -> file */
    static final Map<String, Stored> FILES = new HashMap<>();

    private UploadApi() {
    }

    // ---- storing and serving ----

    static String urlOf(String path) {
        return ApiServer.baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    static String store(String path, byte[] bytes, String type, long expires) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // kept under the path as requests arrive (decoded); the URL keeps the encoded name
        FILES.put(java.net.URI.create(path).getPath(), new Stored(bytes, type, expires));
        return urlOf(path);
    }

    /** A file this server made itself (backgrounds, game packages); kept for the life of the process. */
    static String storeGenerated(String path, byte[] bytes, String type) {
        return store(path, bytes, type, 0);
    }

    static ApiServer.Raw serve(Req r) {
        Stored s = FILES.get(r.path);
        if (s == null) {
            return null;
        }
        if (s.expires > 0 && Db.now() > s.expires) {
            FILES.remove(r.path);
            return null;
        }
        return new ApiServer.Raw(200, s.type, s.bytes);
    }

    static String avatarPath(String userId, boolean thumb) {
        long id = Long.parseLong(userId);
        return "/avatar/" + (thumb ? "t" : "o") + "/" + (id % 10000) + "/" + userId + ".jpg";
    }

    static boolean hasAvatar(String userId) {
        try {
            return FILES.containsKey(avatarPath(userId, false));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String avatarUrl(String userId, boolean thumb) {
        return urlOf(avatarPath(userId, thumb)) + "?v=" + FILES.get(avatarPath(userId, false)).bytes.length;
    }

    static void storeAvatar(String userId, Req.Upload file) {
        store(avatarPath(userId, false), file.bytes, "image/jpeg", 0);
        store(avatarPath(userId, true), thumbnail(file.bytes), "image/jpeg", 0);
    }

    static String groupAvatarPath(String roomJid, boolean thumb) {
        int h = roomJid.hashCode();
        return "/avatar/" + (thumb ? "t" : "o") + "/" + Math.abs(h % 10000) + "/" + Math.abs(h % 20000) + "/" + roomJid + ".jpg";
    }

    /** A smaller copy of a picture (at most 200 px wide), or the same bytes if it is no picture. */
    static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null || img.getWidth() <= 200) {
                return bytes;
            }
            int w = 200;
            int h = Math.max(1, img.getHeight() * w / img.getWidth());
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return bytes;
        }
    }

    private static String kind(Req.Upload f) {
        String name = f.fileName.toLowerCase(Locale.ROOT);
        String type = f.contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("image/") || name.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)$")) {
            return "images";
        }
        if (type.startsWith("audio/") || name.matches(".*\\.(amr|mp3|aac|m4a|wav|ogg)$")) {
            return "audios";
        }
        if (type.startsWith("video/") || name.matches(".*\\.(mp4|3gp|mov|avi|mkv)$")) {
            return "videos";
        }
        return "others";
    }

    private static String contentType(Req.Upload f, String kind) {
        if (!f.contentType.isEmpty() && !f.contentType.equals("application/octet-stream")) {
            return f.contentType;
        }
        String n = f.fileName.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        return kind.equals("images") ? "image/jpeg" : "application/octet-stream";
    }

    private static String safeName(String name) {
        try {
            String n = name.replace('\\', '/');
            n = n.substring(n.lastIndexOf('/') + 1);
            return URLEncoder.encode(n.isEmpty() ? "file" : n, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return "file";
        }
    }

    // ---- endpoints ----

    static void register() {
        ApiServer.on("/upload/url", r -> {
            r.me();
            long days = r.l("validTime", 7);
            long expires = days <= 0 ? 0 : Db.now() + days * 24L * 3600 * 1000;
            J data = J.of("images", new ArrayList<>(), "audios", new ArrayList<>(), "videos", new ArrayList<>(),
                    "others", new ArrayList<>());
            int success = 0;
            for (Req.Upload f : r.files) {
                if (f.bytes.length == 0) {
                    continue;
                }
                String kind = kind(f);
                String dir = "/files/" + Db.newId() + "/";
                String url = store(dir + safeName(f.fileName), f.bytes, contentType(f, kind), expires);
                String thumb = url;
                if (kind.equals("images")) {
                    thumb = store(dir + "t_" + safeName(f.fileName), thumbnail(f.bytes), contentType(f, kind), expires);
                }
                data.list(kind).add(J.of("originalUrl", url, "thumbnailUrl", thumb, "oFileName", f.fileName,
                        "size", (long) f.bytes.length));
                success++;
            }
            if (success == 0) {
                return ApiServer.fail("没有收到文件");
            }
            return ApiServer.ok(data).with("total", success).with("success", success);
        });
        ApiServer.on("/upload/user/head/url", r -> {
            Req.Upload f = r.file("file", "file1");
            if (f == null || f.bytes.length == 0) {
                return ApiServer.fail("没有收到头像");
            }
            J u = r.me();
            storeAvatar(r.uid(), f);
            Db.refreshAvatar(u);
            return ApiServer.ok(J.of("oUrl", u.str("headImgUrl"), "tUrl", u.str("tHeadImgUrl")));
        });
        ApiServer.open("/avatar/upload/url", r -> {
            Req.Upload f = r.file("file1", "file");
            J u = Db.user(r.s("userId"));
            if (u == null || f == null || f.bytes.length == 0) {
                return ApiServer.fail("参数错误");
            }
            storeAvatar(u.str("userId"), f);
            Db.refreshAvatar(u);
            return ApiServer.ok(J.of("oUrl", u.str("headImgUrl"), "tUrl", u.str("tHeadImgUrl")));
        });
        ApiServer.Handler groupHead = r -> {
            J room = GroupApi.requireRoom(r);
            J m = GroupApi.member(room, r.uid());
            if (m == null || m.i("role") > 2) {
                return ApiServer.fail("只有群主或管理员可以操作");
            }
            Req.Upload f = r.file("groupHeads", "file");
            if (f != null && f.bytes.length > 0) {
                String jid = room.str("jid");
                String o = store(groupAvatarPath(jid, false), f.bytes, "image/jpeg", 0);
                String t = store(groupAvatarPath(jid, true), thumbnail(f.bytes), "image/jpeg", 0);
                room.put("oGroupHeads", o);
                room.put("tGroupHeads", t);
            }
            if (r.has("isLook")) {
                room.put("isLook", r.i("isLook", 1));
            }
            if (r.params.containsKey("remark")) {
                room.put("remark", r.s("remark"));
                room.put("desc", r.s("remark"));
            }
            return ApiServer.ok(J.of("oGroupHeads", room.str("oGroupHeads"), "tGroupHeads", room.str("tGroupHeads")));
        };
        ApiServer.on("/room/group/heads", groupHead);
        ApiServer.on("/room/group/headima", groupHead);
    }
}

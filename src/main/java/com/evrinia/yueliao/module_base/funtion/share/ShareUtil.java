package com.evrinia.yueliao.module_base.funtion.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns what another app shares with this one into a chat message to forward.
 */
public class ShareUtil {

    /**
     * Fills message from the activity's share intent: text becomes a text message (type 1), an
     * image an image message (2), a video a video message (6) and any other file a file message
     * (9). Returns true when the intent holds nothing to share; the activity has then shown a
     * tip and finished, and the caller stops.
     */
    public static boolean shareInit(Activity activity, ChatMessage message) {
        Intent intent = activity.getIntent();
        String type = intent.getType();
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            String path = uriToPath(activity, stream);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                File file = new File(path);
                if (type != null && type.startsWith("image/")) {
                    message.setType(2);
                } else if (type != null && type.startsWith("video/")) {
                    message.setType(6);
                } else {
                    message.setType(9);
                }
                message.setFilePath(path);
                message.setFileSize((int) file.length());
                message.setContent("");
                message.setUpload(false);
                return false;
            }
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            message.setType(1);
            message.setContent(text);
            return false;
        }
        ToastUtil.showToast(activity, R.string.data_exception);
        activity.finish();
        return true;
    }

    /**
     * The file path behind uri. Content that has no path of its own is copied into the app's
     * cache and that copy's path is given. Null when the content cannot be read.
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            return isPrivatePath(context, path) ? null : path;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(data) && new File(data).exists() && !isPrivatePath(context, data)) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // Fall through to copying the content.
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    private static boolean isPrivatePath(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}

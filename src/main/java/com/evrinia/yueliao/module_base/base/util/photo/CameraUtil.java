/*
 * Prepares output files and launches the system camera and crop screens with
 * startActivityForResult, so each result comes back to the calling activity's onActivityResult
 * under the given request code. A typical order is to get a target (getOutputMediaFileUri or one
 * of the two fixed files), call captureImage, then crop the picture with cropImage or
 * startPhotoZoom. The two static files have fixed names, so each capture or crop writes over the
 * previous one.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evrinia.yueliao.module_base.ModuleBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照与裁剪工具类
 */
public class CameraUtil {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 拍照保存的文件
     */
    public static File mCameraFile = new File(ModuleBase.getPicturesDir(), "camera_temp.jpg");
    /**
     * 裁剪结果保存的文件
     */
    public static File mCropFile = new File(ModuleBase.getPicturesDir(), "crop_temp.jpg");

    /**
     * 新建一个以时间命名的输出文件：type 为 1 时是图片（.jpg），2 时是视频（.mp4）
     */
    public static Uri getOutputMediaFileUri(Context context, int type) {
        // Any type other than 2 is treated as an image. getExternalFilesDir returns null when
        // shared storage is unavailable, and the app's internal files directory is used instead.
        File dir = context.getExternalFilesDir(type == MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Milliseconds in the pattern keep apart two files made in the same second. Names take the
        // form IMG_yyyyMMdd_HHmmss_SSS.jpg or VID_…mp4.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        String name = (type == MEDIA_TYPE_VIDEO ? "VID_" : "IMG_") + time + (type == MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg");
        return Uri.fromFile(new File(dir, name));
    }

    /**
     * 调用系统相机拍照，照片写入 outputUri
     */
    public static void captureImage(Activity activity, Uri outputUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The grant flags let the camera app write to outputUri when it is a content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统裁剪，结果写入 outputUri
     */
    public static void cropImage(Activity activity, Uri inputUri, Uri outputUri, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        // Unlike startPhotoZoom, this adds no URI grant flags, so the crop app must already be
        // able to read inputUri.
        activity.startActivityForResult(buildCropIntent(inputUri, outputUri, aspectX, aspectY, outputX, outputY), requestCode);
    }

    /**
     * 裁剪拍照得到的图片：输入是 FileProvider 的 uri，需要授予裁剪程序读取权限
     */
    public static void startPhotoZoom(Activity activity, Uri inputUri, Uri outputUri, int requestCode,
                                      int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = buildCropIntent(inputUri, outputUri, aspectX, aspectY, outputX, outputY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildCropIntent(Uri inputUri, Uri outputUri, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The bitmap is not returned in the result intent, so the cropped image is found only in
        // outputUri. For example, aspect 1:1 with output 300 by 300 asks for a square 300 px crop.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        return intent;
    }
}

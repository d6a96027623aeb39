/*
 * Helpers for a web view's image handling: getBitmapFromBase64 turns a comma-prefixed base64
 * string into a Bitmap, save2Album or saveToCache writes a Bitmap out as a JPEG file, and
 * notifyMediaScan then lets the media scanner pick up a file saved to the public DCIM folder.
 * getBottomSheetDialog builds a three-button bottom sheet through setupBottomSheetDialog and
 * reports which button was tapped to an OnSaveImageClickListener. All methods are static and share
 * no state. Most failures are printed and turned into a null return rather than thrown.
 */
package com.evrinia.yueliao.module_base.base.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import com.evrinia.yueliao.module_base.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebviewImageUtils {

    /**
     * base64转为bitmap位图
     *
     * @param base64Data base64字符串数据
     * @return
     */
    public static Bitmap getBitmapFromBase64(String base64Data) {
        Bitmap bitmap = null;
        try {
            // Only the text after the first comma is decoded, so the input must look like
            // "header,payload". With no comma, parts has one element and parts[1] throws, so the
            // catch returns null; null input ends the same way.
            String[] parts = base64Data.split(",");
            String imageString = parts[1];

            byte[] decodedBytes = Base64.decode(imageString, Base64.DEFAULT);
            // decodeByteArray yields null when the bytes are not a supported image, so callers get
            // null both for a malformed string and for data that decodes but is not a picture.
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * bitmap位图保存到相册
     *
     * @param bitmap
     * @param fileName 图片名称
     * @return
     */
    public static File save2Album(Bitmap bitmap, String fileName) {
        // 保存到外部存储的DCIM目录下
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
        // A name that already exists in DCIM is overwritten, because FileOutputStream truncates
        // the existing file.
        FileOutputStream fos = null;
        // A null bitmap throws a NullPointerException from compress, which neither catch handles,
        // so it reaches the caller after finally has closed the stream.
        try {
            fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The File is returned only after the JPEG, written at quality 100 whatever the source
            // format, has been flushed and the stream closed.
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // null tells the caller the file could not be opened or written.
        return null;
    }

    /**
     * 刷新媒体库
     *
     * @param context
     * @param file
     */
    public static final void notifyMediaScan(Context context, File file) {
        // Pass the File returned by save2Album; the broadcast asks the media scanner to index that
        // path so the image shows up in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }


    /**
     * bitmap位图保存到cache目录
     *
     * @param context
     * @param bitmap
     * @param fileName 图片名称
     * @return
     */
    public static final File saveToCache(Context context, Bitmap bitmap, String fileName) {
        // 保存到应用缓存目录下
        File file = new File(context.getCacheDir(), fileName);
        // Uses the app's own cache directory, so the file needs no external storage and is not
        // meant for the media scanner; otherwise the write path and null-on-failure result mirror
        // save2Album.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Each of the three buttons dismisses the sheet before notifying the listener, and a null
     * listener only makes the buttons close the sheet. The dialog comes back unshown, so the
     * caller must call show().
     */
    public static final BottomSheetDialog getBottomSheetDialog(Context activity, WebviewImageUtils.OnSaveImageClickListener saveImageListener) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_webview_save_image, null);
        BottomSheetDialog bottomSheetDialog = WebviewImageUtils.setupBottomSheetDialog(activity, dialogView);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (saveImageListener != null) {
                    saveImageListener.onCancelClick(view);
                }
            }
        });
        dialogView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (saveImageListener != null) {
                    saveImageListener.onSendClick(view);
                }
            }
        });
        dialogView.findViewById(R.id.tv_save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (saveImageListener != null) {
                    saveImageListener.onSaveClick(view);
                }
            }
        });
        return bottomSheetDialog;
    }

    /**
     * 设置BottomSheetDialog
     *
     * @param context
     * @param view
     * @return
     */
    public static final BottomSheetDialog setupBottomSheetDialog(Context context, View view) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.bottomDialogNoBg);
        // The sheet closes on back press and on a touch outside its content.
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(view);
        // Must follow setContentView: only after that call is the view placed in the dialog's
        // sheet container, and getParent() returns the container that BottomSheetBehavior.from
        // needs.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(((View) view.getParent()));
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dismiss puts the behavior back into state 4, so a dialog shown again does
                // not keep the state it was dragged into.
                behavior.setState(4);
            }
        });
        return bottomSheetDialog;
    }

    public interface OnSaveImageClickListener {
        void onSendClick(View view);

        void onSaveClick(View view);

        void onCancelClick(View view);
    }
}

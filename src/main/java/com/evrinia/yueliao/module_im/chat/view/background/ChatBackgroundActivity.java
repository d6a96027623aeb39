/*
 * Lets the user set a chat background from one of three sources: the camera through
 * PictureSelector, the gallery through Matisse, or the preset list in ChatBackgroundListActivity.
 * Each source is started for a result. onActivityResult matches the request code, posts the chosen
 * path string on the LiveDataBus key "ChatBackgroundActivity_event_change_bg", sets RESULT_OK and
 * finishes. This way both a LiveData observer and a caller that used
 * startChatBackgroundActivityForResult learn of the change. The camera button first checks the
 * CAMERA permission, and PermissionUtil sends the system's answer back into onPermissionsGranted
 * or onPermissionsDenied.
 */
package com.evrinia.yueliao.module_im.chat.view.background;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.qrcode.utils.UriUtils;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideEngine;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

@Route(path = "/im/ChatBackgroundActivity")
public class ChatBackgroundActivity extends BaseActivity implements PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * These request codes keep the returns apart in onActivityResult. The camera return instead
     * uses the literal 188 given to forResult in takePhoto. REQUEST_CAMERA_CODE is only passed
     * when the app settings page is opened after a denial.
     */
    private static final int request_select_bg = 7892;//选择背景图
    private static final int REQUEST_PICK_IMAGE = 7345;//选择图片
    private static final int REQUEST_CAMERA_CODE = 7829;//拍照

    /**
     * This is the chat the background belongs to. It stays "" when the launching intent lacks the
     * extra, and it is handed unchanged to the list screen, which keys the stored choice by it.
     */
    private String chatID = "";

    /**
     * After a plain start, the change is only visible through the LiveDataBus post, because no
     * caller waits for setResult.
     */
    public static void startChatBackgroundActivity(Context context, String chatID) {
        Intent intent = new Intent(context, ChatBackgroundActivity.class);
        intent.putExtra("chatID", chatID);
        context.startActivity(intent);
    }

    /**
     * Starting for a result lets the caller see RESULT_OK when a background was set. Leaving
     * through the left title button finishes without setResult, so the caller gets Android's
     * default RESULT_CANCELED.
     */
    public static void startChatBackgroundActivityForResult(Activity activity, String chatID, int requestcode) {
        Intent intent = new Intent(activity, ChatBackgroundActivity.class);
        intent.putExtra("chatID", chatID);
        activity.startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background);
        getSupportActionBar().hide();

        chatID = getIntent() != null && getIntent().hasExtra("chatID") ? getIntent().getStringExtra("chatID") : "";

        TextView titleCenter = findViewById(R.id.tv_title_center);
        titleCenter.setText(getString(R.string.set_background));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_select_from_cemara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PermissionUtil gets request code 2 here. The grant callback never checks it, so
                // any grant leads straight to takePhoto.
                if (PermissionUtil.checkSelfPermissions(ChatBackgroundActivity.this, Manifest.permission.CAMERA)) {
                    takePhoto();
                } else {
                    PermissionUtil.requestPermissions(ChatBackgroundActivity.this, 2, Manifest.permission.CAMERA);
                }
            }
        });

        findViewById(R.id.tv_select_from_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImage();
            }
        });

        findViewById(R.id.tv_select_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen returns the path of a downloaded file, or "" when its blank
                // entry was chosen. The reply arrives under request_select_bg.
                ChatBackgroundListActivity.startChatBackgroundListActivity(ChatBackgroundActivity.this, chatID, request_select_bg);
            }
        });

    }

    //拍照选择背景
    private void takePhoto() {
        // The capture comes back under 188 and is read with PictureSelector.obtainMultipleResult
        // in onActivityResult.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(188);
    }

    private void getImage() {

        // This picks a single image from the gallery with the in-picker camera turned off. The
        // filter below refuses an image before the user can confirm it when either side is shorter
        // than the AppConstant background size.
        Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .showSingleMediaType(true)
                .capture(false)
                .maxSelectable(1)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Only the bounds are read: with inJustDecodeBounds set, decodeStream
                        // fills outWidth and outHeight without allocating pixels. Example: if
                        // MAX_BACKGROUND_WITDH were 1080, a 720-wide image is refused even when it
                        // is tall enough, and Matisse shows the cause string. When decoding fails,
                        // BitmapFactory reports -1 for both sizes, so the check refuses the image.
                        InputStream inputStream = null;
                        try {
                            inputStream = getContentResolver().openInputStream(item.getContentUri());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);
                            int outWidth = options.outWidth;
                            int outHeight = options.outHeight;
                            if (outWidth < AppConstant.MAX_BACKGROUND_WITDH || outHeight < AppConstant.MAX_BACKGROUND_HEIGHT) {
                                IncapableCause incapable = new IncapableCause(getResources().getString(R.string.incapable_cause_of_select_background));
                                return incapable;
                            }
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        // Null means no objection. It is returned both when the image is large
                        // enough and when the content URI could not be opened.
                        return null;
                    }
                })
                .restrictOrientation(1)
                .thumbnailScale(0.87f)
                .forResult(REQUEST_PICK_IMAGE);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil then calls onPermissionsGranted or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled. A cancelled pick or capture leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK) {

            /**从列表点击返回*/

            if (request_select_bg == requestCode) {
                // The list screen puts the file path under this key. An empty string from its
                // blank entry is posted as is.
                String backgroundUrl = data.getStringExtra("ChatBgBean_Parcelable_Key");
                LiveDataBus.get().with("ChatBackgroundActivity_event_change_bg", String.class).postValue(backgroundUrl);
                setResult(Activity.RESULT_OK);
                ToastUtil.showToast(mContext, getString(R.string.tips_set_chat_bg_succcess));
                finish();
            }

            /**拍照返回*/

            if (188 == requestCode) {
                // Only the first captured item is used, and its local path becomes the background.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LiveDataBus.get().with("ChatBackgroundActivity_event_change_bg", String.class).postValue(selectList.get(0).getPath());
                setResult(Activity.RESULT_OK);
                ToastUtil.showToast(mContext, getString(R.string.tips_set_chat_bg_succcess));
                finish();
            }

            /**选择图片返回*/

            if (REQUEST_PICK_IMAGE == requestCode) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && mSelected.size() > 0) {
                    // Matisse returns content URIs, and UriUtils turns the first one into a file
                    // path. An empty path ends the branch quietly with the screen still open. An
                    // empty selection shows the damaged-image toast instead.
                    String imagePath = UriUtils.getPath(this, mSelected.get(0));
                    if (!TextUtils.isEmpty(imagePath)) {
                        LiveDataBus.get().with("ChatBackgroundActivity_event_change_bg", String.class).postValue(imagePath);
                        setResult(Activity.RESULT_OK);
                        ToastUtil.showToast(mContext, getString(R.string.tips_set_chat_bg_succcess));
                        finish();
                    }
                } else {
                    Toast.makeText(this, "图片损坏，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // This class requests only the camera permission, so the camera opens without looking at
        // requestCode or isAllGranted.
        takePhoto();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermanentDenied) {
        // When deniedRequestPermissionsAgain is true, a dialog offers the app settings page.
        // Otherwise a toast asks the user to allow the permission. Both texts name the first
        // denied permission, and the name stays "" when that permission is neither microphone nor
        // camera.
        boolean deniedRequestPermissionAgain = PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]));
        String permissionName = "";
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permissionName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            permissionName = getString(R.string.permission_photo);
        }
        if (deniedRequestPermissionAgain) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, permissionName), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    PermissionUtil.startApplicationDetailsSettings(ChatBackgroundActivity.this, REQUEST_CAMERA_CODE);
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissionName));
        }
    }
}

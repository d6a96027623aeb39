/*
 * Lets the user change a chat's background from one of three sources: a camera shot through
 * PictureSelector (once CAMERA permission is held), one album image through Matisse with a
 * minimum-size filter, or a preset chosen in ChatBackgroundListActivity. Each successful pick
 * posts the image path as a String on LiveDataBus under EVENT_CHANGE_BG, sets RESULT_OK, shows a
 * success toast and finishes. Permission results go through PermissionUtil, which calls back
 * onPermissionsGranted or onPermissionsDenied on this activity. The chat id received at start is
 * passed on to the preset list.
 */
package com.sk.weichat.ui.message;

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

import com.example.qrcode.utils.UriUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.TipDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * 更换聊天背景
 */
public class ChatBackgroundActivity extends BaseActivity implements PermissionUtil.PermissionCallback {

    /**
     * Request codes that onActivityResult uses to tell results apart; the camera path uses the
     * literal 188 instead of a named constant.
     */
    private static final int REQUEST_SELECT_BG = 7892;
    private final static int REQUEST_MATISSE = 7345;
    private final static int REQUEST_PERMISSION_SETTINGS = 7829;
    /**
     * LiveDataBus key; the value posted under it is the chosen image path, or the empty string the
     * preset list returns for a plain background.
     */
    public static final String EVENT_CHANGE_BG = "ChatBackgroundActivity_event_change_bg";
    /**
     * Stays empty when no "chatID" extra is given; it is only forwarded to the preset list.
     */
    private String chatId = "";

    /**
     * Plain launch; use startForResult when the caller needs to know a background was set.
     */
    public static void start(Context context, String chatID) {
        Intent intent = new Intent(context, ChatBackgroundActivity.class);
        intent.putExtra("chatID", chatID);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String chatID, int requestCode) {
        Intent intent = new Intent(activity, ChatBackgroundActivity.class);
        intent.putExtra("chatID", chatID);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background);
        getSupportActionBar().hide();
        // Only overwrite the default when the extra is actually present.
        if (getIntent() != null && getIntent().hasExtra("chatID")) {
            chatId = getIntent().getStringExtra("chatID");
        }
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.set_background));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_select_from_cemara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera right away if permission is held; otherwise requests it with
                // code 2 and lets onPermissionsGranted open the camera.
                if (PermissionUtil.checkSelfPermissions(ChatBackgroundActivity.this, new String[]{Manifest.permission.CAMERA})) {
                    openCamera2();
                } else {
                    PermissionUtil.requestPermissions(ChatBackgroundActivity.this, 2, new String[]{Manifest.permission.CAMERA});
                }
            }
        });
        findViewById(R.id.tv_select_from_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
        findViewById(R.id.tv_select_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatBackgroundListActivity.start(ChatBackgroundActivity.this, chatId, REQUEST_SELECT_BG);
            }
        });
    }

    /**
     * The result arrives in onActivityResult under request code 188.
     */
    private void openCamera2() {
        //启动相机
        PictureSelector.create(ChatBackgroundActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(188);
    }

    private void openAlbum() {
        // The chosen image comes back with REQUEST_MATISSE; the filter below rejects images that
        // are too small to use as a background.
        Matisse
                .from(this)
                .choose(MimeType.b(), true)
                .a(true)
                .c(false)
                .b(1)
                .a(R.style.Matisse_Dracula)
                .a(new com.zhihu.matisse.a.a.a_2())
                .addFilter(new Filter() {

                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        //获取照片的宽高
                        try (InputStream inputStream = getContentResolver().openInputStream(item.getContentUri())) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);
                            int width = options.outWidth;
                            int height = options.outHeight;
                            if (width < Constants
                                    .BG_MIN_WIDTH || height < Constants.BG_MIN_HEIGHT) {
                                return new IncapableCause(getResources().getString(R.string
                                        .incapable_cause_of_select_background));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .d(1)
                .a(0.87f)
                .g(REQUEST_MATISSE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled or failed pick leaves this screen open and
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_SELECT_BG == requestCode) {
                // The preset list returns a local file path under this key, or an empty string for
                // the plain background. The value is posted unchanged.
                String path = data.getStringExtra("ChatBgBean_Parcelable_Key");
                LiveDataBus.getInstance().with(EVENT_CHANGE_BG, String.class).postValue(path);
                setResult(RESULT_OK);
                ToastUtil.showToast(context, getString(R.string.tips_set_chat_bg_succcess));
                finish();
            }
            // 相机
            if (188 == requestCode) {
                // Only the first captured image is used.
                List<LocalMedia> imageList = PictureSelector.obtainMultipleResult(data);
                LiveDataBus.getInstance().with(EVENT_CHANGE_BG, String.class).postValue(imageList.get(0).getPath());

                setResult(RESULT_OK);
                ToastUtil.showToast(context, getString(R.string.tips_set_chat_bg_succcess));
                finish();
            }
            //相册
            if (REQUEST_MATISSE == requestCode) {
                // Uses the first selected Uri, resolved to a file path with UriUtils. If that path
                // is empty, nothing is posted and the screen stays open; an empty or null result
                // list shows the damaged-image toast instead.
                List<Uri> imageList = Matisse.obtainResult(data);
                if (imageList != null && imageList.size() > 0) {
                    String fileName = UriUtils.getPath(ChatBackgroundActivity.this, imageList.get(0));
                    if (!TextUtils.isEmpty(fileName)) {
                        LiveDataBus.getInstance().with(EVENT_CHANGE_BG, String.class).postValue(fileName);

                        setResult(RESULT_OK);
                        ToastUtil.showToast(context, getString(R.string.tips_set_chat_bg_succcess));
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
        // Every grant opens the camera whatever the request code, because the camera is the only
        // permission this screen requests.
        openCamera2();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        // The dialog's label comes from the first denied permission (microphone or photo), and
        // stays empty for any other permission. When PermissionUtil reports that settings must be
        // opened, a dialog offers to go there; otherwise a toast explains what to do.
        boolean isSetting = PermissionUtil.shouldOpenSettings(this, perms.toArray(new String[perms.size()]));
        String permissionName = "";
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permissionName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            permissionName = getString(R.string.permission_photo);
        }
        if (isSetting) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, permissionName), new TipDialog.OnConfirmListener() {
                @Override
                public void confirm() {
                    PermissionUtil.startSettings(ChatBackgroundActivity.this, REQUEST_PERMISSION_SETTINGS);
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissionName));
        }
    }
}

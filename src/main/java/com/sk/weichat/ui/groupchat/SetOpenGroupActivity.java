/*
 * Lets the user choose a group avatar from the album or the camera, crop it, and upload it to set
 * up a public group. Tapping the avatar opens a bottom dialog: the album path goes through a
 * picker with a minimum-size filter, and the camera path first checks the camera permission. Both
 * results arrive in onActivityResult, which sends the image to a crop step whose output location
 * is shared through cameraUri and avatarFile. After the crop, the preview is shown and the submit
 * button turns on only when the switch is checked and the file exists. Submitting posts the file
 * with the room id and access token, and on success refreshes the avatar, notifies other screens
 * and closes.
 */
package com.sk.weichat.ui.groupchat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.okhttp.HttpClient;
import com.sk.weichat.okhttp.ResponseParser;
import com.sk.weichat.okhttp.callback.ResultCallback;
import com.sk.weichat.okhttp.request.RequestParams;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.multi.RefreshEvent;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.PhotoUtil;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectPhotoBottomDialog;
import com.sk.weichat.view.TipDialog;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

public class SetOpenGroupActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {
    /**
     * The value 1 also serves as the permission request code in onSelectCamera, so permission
     * results and camera results share this number.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Used only when returning from the system app-details screen opened after a permanent denial;
     * onActivityResult then checks the camera permission again.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1001; // 相机

    private SelectPhotoBottomDialog selectPhotoDialog;
    private RoundedImageView avatarImg;
    /**
     * Holds the current image URI. It is first the camera capture target and is then replaced by
     * the crop output, which is what gets previewed and uploaded.
     */
    private Uri cameraUri;
    /**
     * The file behind the crop output URI. The switch listener reads it to decide whether the
     * submit button may be enabled, and uploadGroupHead sends it.
     */
    private File avatarFile;
    private Button openGroupButton;
    private String roomJid, roomId;
    private TextView groupHeadTips;
    private SwitchButton openGroupSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_open_group);
        getSupportActionBar().hide();
        // Both ids come from the launching intent: roomId is sent with the upload, and roomJid
        // names the avatar to refresh after success.
        roomJid = getIntent().getStringExtra("RoomJid");
        roomId = getIntent().getStringExtra("RoomId");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetOpenGroupActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.tips_set_open_group));
        avatarImg = findViewById(R.id.avatar_img);
        avatarImg.setImageResource(R.mipmap.bg_def_open_group);
        groupHeadTips =findViewById(R.id.tv_group_head_tips);
        openGroupSwitch = findViewById(R.id.sb_open_group);
        openGroupButton = findViewById(R.id.btn_open_group);

        // The switch starts disabled, and the submit button is only turned on by the switch
        // listener or after a crop succeeds.
        openGroupSwitch.setEnabled(false);
        avatarImg.setOnClickListener(this);
        openGroupButton.setOnClickListener(this);
        openGroupSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Both a checked switch and an image must be present. Turning the switch on before
                // any image is chosen leaves the button gray and disabled.
                if(isChecked && avatarFile != null) {
                    openGroupButton.setEnabled(true);
                    openGroupButton.setBackgroundResource(R.drawable.bg_border_btn_blue);
                } else {
                    openGroupButton.setEnabled(false);
                    openGroupButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == avatarImg) {
            // A new dialog is built on each tap, and every option dismisses it after acting.
            selectPhotoDialog = new SelectPhotoBottomDialog(this, new SelectPhotoBottomDialog.SelectPhotoListener() {

                @Override
                public void onSelectAlbum() {
                    openAlbum();
                    selectPhotoDialog.dismiss();
                }

                @Override
                public void onSelectCamera() {
                    // If the permission is missing, the request result comes back through
                    // onRequestPermissionsResult to onPermissionsGranted, which opens the camera.
                    if (PermissionUtil.hasPermissions(SetOpenGroupActivity.this, new String[]{Manifest.permission.CAMERA})) {
                        openCamera();
                    } else {
                        PermissionUtil.requestPermissions(SetOpenGroupActivity.this,
                                REQUEST_CAMERA,
                                new String[]{Manifest.permission.CAMERA});
                    }
                    selectPhotoDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    selectPhotoDialog.dismiss();
                }
            });
            selectPhotoDialog.show();
        } else if(v==openGroupButton){
            // The button is only enabled once avatarFile has been set by a crop, so this normally
            // receives a non-null file.
            uploadGroupHead(avatarFile);
        }
    }

    private void openCamera() {
        // The URI is kept in the field because the camera app writes to it, and onActivityResult
        // reads it back as the crop source.
        cameraUri = PhotoUtil.getOutputMediaFileUri(this, 1);
        PhotoUtil.captureImage(this, cameraUri, REQUEST_CAMERA);
    }

    private void openAlbum() {
        Matisse.from(this)
                .choose(MimeType.b(), true)
                .a(true)
                .c(false)
                .b(1)
                .a(R.style.Matisse_Dracula)
                .imageEngine(new com.zhihu.matisse.a.a.a_2())
                .addFilter(new Filter() {
                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Opens the picked item's stream so its size can be checked before the
                        // picker accepts it.
                        try (InputStream inputStream = getContentResolver().openInputStream(item.getContentUri())) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reads only the image bounds without decoding pixels, so even large
                            // photos can be checked cheaply.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);
                            int width = options.outWidth;
                            int height = options.outHeight;
                            // Rejecting a small image returns a cause with a message that the
                            // picker shows instead of accepting the selection.
                            if (width < Constants.AVATAR_MIN_WIDTH
                                    || height < Constants.AVATAR_MIN_HEIGHT) {
                                return new IncapableCause(getResources().getString(R.string.incapable_cause_of_select_avatar));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A null result accepts the item, which also happens when the stream could
                        // not be read.
                        return null;
                    }

                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }
                })
                .d(1)
                .thumbnailScale(0.87f)
                .g(REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (cameraUri != null) {
                    // The captured photo becomes the crop source, and a new URI is made for the
                    // crop output, so the crop never writes over its own input.
                    Uri sourceUri = cameraUri;
                    cameraUri = PhotoUtil.getOutputMediaFileUri(this, 1);
                    // avatarFile is pointed at the crop target before the crop runs. If the crop
                    // is cancelled, it still refers to that path, which may not exist, so the
                    // later exists() check matters.
                    avatarFile = new File(cameraUri.getPath());
                    PhotoUtil.cropImage(this, sourceUri, cameraUri, REQUEST_CROP, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK) {
                List<Uri> uris = Matisse.obtainResult(data);
                // Only the first picked URI is used, and an empty or null result shows the album
                // failure toast.
                if (uris != null && uris.size() > 0) {
                    Uri sourceUri = uris.get(0);
                    // As in the camera branch, a fresh output URI is created for the crop result.
                    cameraUri = PhotoUtil.getOutputMediaFileUri(this, 1);
                    avatarFile = new File(cameraUri.getPath());
                    PhotoUtil.cropImage(this, sourceUri, cameraUri, REQUEST_CROP, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // cameraUri now points at the crop output set by the camera or album branch, so
                // the same path serves both the preview and the upload.
                if (cameraUri != null) {
                    avatarFile = new File(cameraUri.getPath());
                    groupHeadTips.setVisibility(View.GONE);
                    AvatarLoader.getInstance().displayUrl(cameraUri.toString(), avatarImg);

                    // Here the file's existence is checked on disk, which is stricter than the
                    // switch listener's null check, so the button stays off if the crop wrote
                    // nothing.
                    if (openGroupSwitch.isChecked() && avatarFile.exists()) {
                        openGroupButton.setEnabled(true);
                        openGroupButton.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    } else {
                        openGroupButton.setEnabled(false);
                        openGroupButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Reached after the user returns from the app settings screen; the camera opens only
            // if the permission was granted there.
            if (PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                openCamera();
            }
        }
    }

    /**
     * 上传群头像，设置公开群组
     */
    private void uploadGroupHead(File avatarFile) {
        // Returns without any message or network call if the crop file is missing.
        if (!avatarFile.exists()) {
            return;
        }

        // The progress dialog is dismissed in both onSuccess and onError, so every finished
        // request clears it.
        ProgressDialogUtil.show(this);

        RequestParams params = new RequestParams();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // sent without the image part.
            params.put("groupHeads", avatarFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The isLook field is always sent as "0" from this screen.
        params.put("isLook", "0");
        HttpClient httpClient = new HttpClient();
        String url = coreManager.getConfig().groupHeadUploadUrl;
        httpClient.postFile(url, params, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                ProgressDialogUtil.dismiss();
                // The response body is parsed as text, and a resultCode of 1 counts as success.
                // Any other code shows the server's resultMsg.
                int resultCode = ResponseParser.getInt(o.toString(), "resultCode");
                if (resultCode == 1) {
                    // After success, the cached avatar for roomJid is refreshed, an event is
                    // posted on the event bus, and a room-changed broadcast is sent so other
                    // screens update.
                    AvatarLoader.getInstance().updateAvatar(roomJid);
                    EventBus.getDefault().post(new RefreshEvent(111111, 0));

                    BroadcastHelper.sendRoomChangedBroadcast(SetOpenGroupActivity.this.getApplicationContext());

                    ToastUtil.showToast(context, getString(R.string.tips_set_outward_group_success));
                    // The activity closes only on success, so after a failure the user can retry
                    // with the same image.
                    finish();
                } else {
                    String resultMsg = ResponseParser.getString(o.toString(), "resultMsg");
                    ToastUtil.showToast(context, resultMsg);
                }
            }

            @Override
            public void onError(Object o) {
                ProgressDialogUtil.dismiss();
                ToastUtil.showToast(context, R.string.tips_set_outward_group_err);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // The camera opens only when every requested permission was granted.
        if (isAllGranted) {
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isUserHandle) {
        // A permanent denial cannot be asked again, so the dialog offers to open the app settings
        // with REQUEST_PERMISSION_CAMERA. Otherwise only a toast is shown.
        if (PermissionUtil.isPermanentlyDenied(this, perms.toArray(new String[perms.size()]))) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, getString(R.string.permission_photo)),
                    new TipDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionUtil.startApplicationDetailsActivity(SetOpenGroupActivity.this, REQUEST_PERMISSION_CAMERA);
                        }
                    });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, getString(R.string.permission_photo)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the system permission result to PermissionUtil, which calls back
        // onPermissionsGranted or onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

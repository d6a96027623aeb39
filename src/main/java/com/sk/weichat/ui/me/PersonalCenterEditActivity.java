/*
 * Lets the signed-in user edit their profile: nickname, signature, birthday, region and avatar.
 * initUserInfo fills the screen from coreManager.getSelf() into user and clones it into
 * editedUser. Sub-screens, pickers and dialogs then write only into editedUser and the labels.
 * saveProfile compares editedUser with user, sends the differing fields (description always) to
 * userUpdateUrl, and on result code 1 updateLocalUser copies them into the self object and
 * UserDao. The avatar follows its own path: camera or album, then crop, then an immediate
 * multipart upload. That upload does not depend on saving the profile, and the request codes route
 * each step through onActivityResult.
 */
package com.sk.weichat.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.EventAvatarUploadSuccess;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.net.Result;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.SelectAreaActivity;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.DatePickerUtil;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.PhotoUtil;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PickerView.TimePickerView;
import com.sk.weichat.view.SelectPhotoBottomDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.TipDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.apache.http.Header;

/**
 * Serves as the click listener for every editable row and both title-bar buttons, and as the
 * PermissionUtil callback that reports the outcome of the camera permission request.
 */
public class PersonalCenterEditActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {
    // 更换头像
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Matisse album picks come back under this code; the first selected image is handed on to
     * cropping.
     */
    private static final int REQUEST_CODE_ALBUM = 2;
    /**
     * Both the camera flow and the album flow end up here once the cropper returns, and a
     * successful crop starts the avatar upload.
     */
    private static final int REQUEST_CODE_CROP = 3;
    /**
     * The area picker returns country, province, city and county ids under this code.
     */
    private static final int REQUEST_CODE_SELECT_AREA = 4;
    // 设置昵称
    private static final int REQUEST_CODE_NICKNAME = 5;
    // 设置签名
    private static final int REQUEST_CODE_SIGN = 6;

    /**
     * Passed to the app-settings screen, so onActivityResult can recheck camera permission when
     * the user comes back.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1001;

    private RoundedImageView avatarImage;
    private TextView nicknameText;
    private TextView signText;
    private CheckBox sexCheckBox;
    private TextView birthdayText;
    /**
     * Holds the region label, built by the same naming rule in initUserInfo and in the
     * area-selection result.
     */
    private TextView cityText;

    // 原始数据
    private User user;
    // 修改后保存到服务器上的数据
    private User editedUser;

    // 拍照或裁剪所用的照片
    private Uri tempImageUri;
    // 临时文件，裁剪后照片
    private File imageFile;
    /**
     * Kept in a field so the listener callbacks, created before the dialog is assigned, can
     * dismiss it.
     */
    private SelectPhotoBottomDialog photoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_edit);
        initTitleBar();
        // Must run before any click is handled, because every handler reads or writes editedUser.
        initUserInfo();
    }

    private void initUserInfo() {
        // Edits go to the clone so that user keeps the pre-edit values; saveProfile and
        // updateLocalUser use it as the baseline for deciding which fields changed.
        user = coreManager.getSelf();
        try {
            editedUser = (User) user.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, only the stack trace is printed and editedUser stays unset.
            e.printStackTrace();
        }
        avatarImage = findViewById(R.id.img_edit_phone);
        nicknameText = findViewById(R.id.tv_edit_nickname);
        signText = findViewById(R.id.tv_edit_sign);
        sexCheckBox = findViewById(R.id.checkbox_center_sex);
        birthdayText = findViewById(R.id.tv_edit_birthday);
        cityText = findViewById(R.id.tv_edit_city);

        nicknameText.setText(user.getNickName());
        birthdayText.setText(TimeUtil.toDateString(user.getBirthday()));
        // Region label rule: if the province string equals one of the five listed names, only the
        // city-area string is shown. If it contains one of the next three names, a fixed prefix
        // plus "-" is put before the city-area string. Otherwise the label is province-city + "-"
        // + city-area.
        String provinceCityString = Area.getProvinceCityString(user.getProvinceId(), user.getAreaId());
        if (provinceCityString.equals("北京") || provinceCityString.equals("上海") || provinceCityString.equals("天津")
                || provinceCityString.equals("重庆") || provinceCityString.equals("海外")) {
            cityText.setText(Area.getCityAreaString(user.getCityId(), user.getAreaId()));
        } else {
            if (provinceCityString.contains("香港")) {
                cityText.setText("中国香港-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));

            } else if (provinceCityString.contains("澳门")) {
                cityText.setText("中国澳门" + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));

            } else if (provinceCityString.contains("台湾")) {
                cityText.setText("中国台湾" + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));

            } else {
                cityText.setText(Area.getProvinceCityString(user.getProvinceId(), user.getAreaId())
                        + "-" + Area.getCityAreaString(user.getCityId(), user.getAreaId()));
            }
        }
        // The avatar is looked up by the stored user id and nickname rather than from a local
        // file.
        AvatarLoader.getInstance().displayAvatar(coreManager.getSelf().getNickName(), coreManager.getSelf().getUserId(), avatarImage, false);
        // An empty description shows a placeholder text, while editedUser keeps the empty value.
        signText.setText(TextUtils.isEmpty(user.getDescription()) ? getString(R.string.signature_describe_empty) : user.getDescription());
        // Sex 0 shows an unchecked box with the girl label; any other value shows a checked box
        // with the boy label.
        if (user.getSex() == 0) {
            sexCheckBox.setChecked(false);
            sexCheckBox.setText(getString(R.string.sex_girl));
        } else {
            sexCheckBox.setChecked(true);
            sexCheckBox.setText(getString(R.string.sex_boy));
        }
        // The five rows route to onClick by view id.
        findViewById(R.id.layout_edit_phone).setOnClickListener(this);
        findViewById(R.id.layout_edit_nickname).setOnClickListener(this);
        findViewById(R.id.layout_edit_sign).setOnClickListener(this);
        findViewById(R.id.layout_edit_birthday).setOnClickListener(this);
        findViewById(R.id.layout_edit_city).setOnClickListener(this);
    }

    private void initTitleBar() {
        // The platform action bar is hidden because the layout supplies its own title bar.
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        ((TextView) findViewById(R.id.tv_title_center)).setText("编辑资料");
        TextView right = findViewById(R.id.tv_title_right);
        // The right title button is the save action and calls saveProfile(true).
        right.setText("保存");        right.setTextColor(ContextCompat.getColor(this,R.color.deep_purple));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // 和原始资料比较看是否有更改
                user = coreManager.getSelf();
                if (user.getNickName().equals(editedUser.getNickName()) && TextUtils.equals(user.getDescription(), editedUser.getDescription())
                        && user.getBirthday() == editedUser.getBirthday() && user.getCountryId() == editedUser.getCountryId()
                        && user.getProvinceId() == editedUser.getProvinceId() && user.getCityId() == editedUser.getCityId()
                        && user.getAreaId() == editedUser.getAreaId()) {
                    finish();
                } else {
                    SelectionFrame dialog = new SelectionFrame(this);
                    // The cancel button closes the screen and drops the edits. The confirm button
                    // saves, and the screen closes only if the server accepts the save.
                    dialog.setContentWithButtons(getString(R.string.dialog_title), "你编辑的资料尚未保存，是否要退出？", "退出", "保存",
                            new SelectionFrame.OnSelectionActionListener() {
                                @Override
                                public void onCancel() {
                                    PersonalCenterEditActivity.this.finish();
                                }

                                @Override
                                public void onConfirm() {
                                    // An empty nickname stops the save here with a toast, so no
                                    // progress dialog or request is started.
                                    if (TextUtils.isEmpty(editedUser.getNickName())) {
                                        ToastUtil.showToast(PersonalCenterEditActivity.this, "昵称不能为空");
                                        return;
                                    }
                                    saveProfile(true);
                                }
                            });
                    dialog.show();
                }
                break;
            case R.id.tv_title_right:
                // true makes a successful save close the screen.
                saveProfile(true);
                break;
            case R.id.layout_edit_phone:
                showPhotoDialog();
                break;
            case R.id.layout_edit_nickname:
                Intent setNickname = new Intent(PersonalCenterEditActivity.this, SetNicknameActivity.class);
                // Passes the pending nickname, not the original, so repeated edits build on each
                // other.
                setNickname.putExtra("nickname", editedUser.getNickName());
                startActivityForResult(setNickname, REQUEST_CODE_NICKNAME);
                break;
            case R.id.layout_edit_sign:
                Intent setSign = new Intent(PersonalCenterEditActivity.this, SetSignActivity.class);
                setSign.putExtra("sign", editedUser.getDescription());
                startActivityForResult(setSign, REQUEST_CODE_SIGN);
                break;
            case R.id.layout_edit_birthday:
                showBirthdayPicker();
                break;
            case R.id.layout_edit_city:
                Intent selectCity = new Intent(this, SelectAreaActivity.class);
                // These extras configure the area picker; its result is read under
                // REQUEST_CODE_SELECT_AREA.
                selectCity.putExtra("area_type", 2);
                selectCity.putExtra("area_parent_id", 1);
                selectCity.putExtra("area_deep", 3);
                startActivityForResult(selectCity, REQUEST_CODE_SELECT_AREA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {// 拍照
            if (resultCode == RESULT_OK) {
                // 拍照得到avatar(tempImageUri)，然后跳转到裁剪Activity设定一个tempImageUri来保存截取后照片，并将它显示在ImageView上,最后上传。
                if (tempImageUri != null) {
                    // The captured photo's uri is kept as the crop source, and tempImageUri is
                    // pointed at a fresh file that receives the cropped output.
                    Uri uritempFile = tempImageUri;
                    tempImageUri = PhotoUtil.getOutputMediaFileUri(this, 1);// 截取后的临时照片
                    imageFile = new File(tempImageUri.getPath());
                    PhotoUtil.cropImage(this, uritempFile, tempImageUri, REQUEST_CODE_CROP, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {// 相册选择
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    // Only the first selected uri is used; an empty or missing result shows a
                    // failure toast.
                    List<Uri> result = Matisse.obtainResult(data);
                    if (result != null && result.size() > 0) {
                        Uri tempFileUri = result.get(0);
                        // The cropped image will be written to this new uri, which the crop branch
                        // reads back.
                        tempImageUri = PhotoUtil.getOutputMediaFileUri(this, 1);// 裁剪后的照片
                        imageFile = new File(tempImageUri.getPath());
                        PhotoUtil.cropImage(this, tempFileUri, tempImageUri, REQUEST_CODE_CROP, 1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {// 裁剪
            if (resultCode == RESULT_OK) {
                if (tempImageUri != null) {
                    // Rebuilds imageFile from the crop output so the upload reads the cropped
                    // image. The preview is shown before the server answers.
                    imageFile = new File(tempImageUri.getPath());
                    AvatarLoader.getInstance().displayUrl(tempImageUri.toString(), avatarImage);
                    // The upload happens right away and does not depend on saveProfile.
                    uploadAvatar(imageFile);
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_NICKNAME) {// 设置昵称
            if (resultCode == RESULT_OK && data != null) {
                // Only the label and editedUser change here; the server is updated when the
                // profile is saved.
                String newNickname = data.getStringExtra("nickname");
                nicknameText.setText(newNickname);
                editedUser.setNickName(newNickname);
            }
        } else if (requestCode == REQUEST_CODE_SIGN) {// 设置签名
            if (resultCode == RESULT_OK && data != null) {
                String newSign = data.getStringExtra("sign");
                signText.setText(newSign);
                editedUser.setDescription(newSign);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_AREA) {// 选择城市
            if (resultCode == RESULT_OK && data != null) {
                // Missing ids default to 0.
                int countryId = data.getIntExtra("country_id", 0);
                int provinceId = data.getIntExtra("province_id", 0);
                int cityId = data.getIntExtra("city_id", 0);
                int areaId = data.getIntExtra("county_id", 0);
                // Uses the same labeling rule as initUserInfo, but with the names returned by the
                // picker instead of looking them up by id.
                String ProvinceName = data.getStringExtra("province_name");
                String cityName = data.getStringExtra("city_name");
                if (ProvinceName.equals("北京") || ProvinceName.equals("上海") || ProvinceName.equals("天津") ||
                        ProvinceName.equals("重庆") || ProvinceName.equals("海外")) {
                    cityText.setText(cityName);

                } else {
                    if (ProvinceName.contains("香港")) {
                        cityText.setText("中国香港-" + cityName);

                    } else if (ProvinceName.contains("澳门")) {
                        cityText.setText("中国澳门" + "-" + cityName);

                    } else if (ProvinceName.contains("台湾")) {
                        cityText.setText("中国台湾" + "-" + cityName);

                    } else {
                        cityText.setText(ProvinceName + "-" + cityName);
                    }
                }
                // All four ids are stored even if unchanged; saveProfile sends only those that
                // differ from user.
                editedUser.setCountryId(countryId);
                editedUser.setProvinceId(provinceId);
                editedUser.setCityId(cityId);
                editedUser.setAreaId(areaId);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // Reached on return from the app-settings screen; the camera starts only if the
            // permission is now granted.
            if (!PermissionUtil.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
                return;
            }
            takePhoto();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // The request code is not checked, so any all-granted result starts the camera.
        if (isAllGranted) {
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean showSystemSetting) {
        // If the permission is permanently denied, a dialog offers the app-settings screen, whose
        // return is handled under REQUEST_CODE_CAMERA_PERMISSION. Otherwise only a toast is shown.
        if (PermissionUtil.hasAlwaysDeniedPermission(this, perms.toArray(new String[perms.size()]))) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, getString(R.string.permission_photo)), new TipDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    PermissionUtil.startApplicationDetailsSettings(PersonalCenterEditActivity.this, REQUEST_CODE_CAMERA_PERMISSION);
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
        // PermissionUtil turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 选择生日
     */
    private void showBirthdayPicker() {
        DatePickerUtil.showDatePicker(this, TimePickerView.Type.YEAR_MONTH_DAY, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Milliseconds are divided by 1000 before conversion, for example 1000000000000 ms
                // becomes 1000000000 s. The label is formatted separately from the picked date.
                editedUser.setBirthday(TimeUtil.toBirthday(date.getTime() / 1000));
                birthdayText.setText(DatePickerUtil.formatDate(date));
            }
        });
    }

    private void showPhotoDialog() {
        photoDialog = new SelectPhotoBottomDialog(this, new SelectPhotoBottomDialog.SelectPhotoListener() {

            @Override
            public void onSelectAlbum() {
                // 相册选择图片
                pickPhotoFromAlbum();
                // The picker is launched before the bottom dialog is dismissed.
                photoDialog.dismiss();
            }

            @Override
            public void onTakePhoto() {
                // 拍照
                if (!PermissionUtil.hasPermissions(PersonalCenterEditActivity.this, new String[]{"android.permission.CAMERA"})) {
                    // The runtime request uses REQUEST_CODE_CAMERA; the answer comes back through
                    // onRequestPermissionsResult and PermissionUtil.
                    PermissionUtil.requestPermissions(PersonalCenterEditActivity.this, REQUEST_CODE_CAMERA, new String[]{"android.permission.CAMERA"});
                } else {
                    takePhoto();
                }
                photoDialog.dismiss();
            }

            @Override
            public void onCancel() {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Each capture gets a new output uri, stored so onActivityResult can find the photo the
        // camera wrote.
        tempImageUri = PhotoUtil.getOutputMediaFileUri(PersonalCenterEditActivity.this, 1);
        PhotoUtil.captureImage(this, tempImageUri, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册中选择图片
     */
    private void pickPhotoFromAlbum() {
        // The picked image comes back to onActivityResult under REQUEST_CODE_ALBUM.
        Matisse.from(PersonalCenterEditActivity.this)
                .a(MimeType.b(), true)
                .a(true)
                .c(false)
                .b(1)
                .a(R.style.Matisse_Dracula)
                .a(new com.zhihu.matisse.a.a.a_2())
                .a(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }

                    // 过滤掉尺寸小于头像最小宽高的图片
                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // With inJustDecodeBounds set, only the image header is read to get its
                        // size, without allocating pixels. If the width or the height is below the
                        // avatar minimum, the item is rejected, however large the other side is.
                        try (InputStream inputStream = getContentResolver().openInputStream(item.getContentUri())) {
                            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                            onlyBoundsOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, onlyBoundsOptions);
                            int originalWidth = onlyBoundsOptions.outWidth;
                            int originalHeight = onlyBoundsOptions.outHeight;

                            if (originalWidth < Constants.MIN_AVATAR_WIDTH ||
                                    originalHeight < Constants.MIN_AVATAR_HEIGHT) {
                                return new IncapableCause(getResources().getString(R.string.incapable_cause_of_select_avatar));
                            }
                        } catch (IOException e) {
                            // If the stream cannot be read, control falls through to return null,
                            // and the item stays selectable.
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .d(1)
                .a(0.87f)
                .g(REQUEST_CODE_ALBUM);
    }


    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        // A missing file returns silently, before any progress dialog appears.
        if (!file.exists()) {
            return;
        }
        ProgressDialogUtil.show(this);
        RequestParams params = new RequestParams();
        // 把文件加入到请求参数中
        final String userId = coreManager.getSelf().getUserId();
        params.put("userId", userId);
        try {
            // If the file cannot be opened, only the stack trace is printed and the request is
            // still sent.
            params.put("file1", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();

        // The progress dialog is dismissed in both the success and the failure callback.
        client.post(coreManager.getConfig().avatarUploadUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ProgressDialogUtil.dismiss();
                boolean isSuccess = false;
                // Success needs HTTP 200 and a body that parses to a Result with code 1. A parse
                // exception leaves result null, so the failure toast is shown.
                if (i == 200) {
                    Result result = null;
                    try {
                        result = JSON.parseObject(new String(bytes), Result.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null && result.getResultCode() == 1) {
                        isSuccess = true;
                    }
                }
                if (isSuccess) {
                    ToastUtil.showToast(PersonalCenterEditActivity.this, R.string.upload_avatar_success);
                    // Clears the cached avatar and posts an event so other screens showing it can
                    // refresh.
                    AvatarLoader.getInstance().updateAvatar(userId);
                    EventBus.getDefault().post(new EventAvatarUploadSuccess(true));
                } else {
                    ToastUtil.showToast(PersonalCenterEditActivity.this, R.string.upload_avatar_failed);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ProgressDialogUtil.dismiss();
                ToastUtil.showToast(PersonalCenterEditActivity.this, R.string.upload_avatar_failed);
            }
        });
    }

    /**
     * 修改资料
     */
    private void saveProfile(final boolean finishAfterSave) {
        // The access token is always sent.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        if (TextUtils.isEmpty(editedUser.getNickName())) {
            ToastUtil.showToast(PersonalCenterEditActivity.this, "昵称不能为空");
            return;
        }
        // The nickname is sent only if changed, the description always, and the other fields only
        // if they differ from user. Example: if only the city changed from 10 to 12, the params
        // are access_token, description and cityId="12".
        if (!user.getNickName().equals(editedUser.getNickName())) {
            params.put("nickname", editedUser.getNickName());
        }
        params.put("description", editedUser.getDescription());
        if (user.getBirthday() != editedUser.getBirthday()) {
            params.put("birthday", String.valueOf(editedUser.getBirthday()));
        }
        if (user.getCountryId() != editedUser.getCountryId()) {
            params.put("countryId", String.valueOf(editedUser.getCountryId()));
        }
        if (user.getProvinceId() != editedUser.getProvinceId()) {
            params.put("provinceId", String.valueOf(editedUser.getProvinceId()));
        }
        if (user.getCityId() != editedUser.getCityId()) {
            params.put("cityId", String.valueOf(editedUser.getCityId()));
        }
        if (user.getAreaId() != editedUser.getAreaId()) {
            params.put("areaId", String.valueOf(editedUser.getAreaId()));
        }
        // Dismissed in both onResponse and onError.
        ProgressDialogUtil.show(PersonalCenterEditActivity.this);
        HttpUtils.request().url(coreManager.getConfig().userUpdateUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        // On code 1 the local copies are updated first and then the screen may
                        // close. Any other code shows the server message, or a default text when
                        // the message is empty.
                        if (result.getResultCode() == 1) {
                            updateLocalUser();
                            if (finishAfterSave) {
                                PersonalCenterEditActivity.this.finish();
                            }
                        } else {
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, "保存失败");
                            } else {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // On a network error editedUser keeps its edits, so saving can be retried.
                        ToastUtil.showErrorNet(PersonalCenterEditActivity.this);
                    }


                });


    }

    /**
     * 更新本地数据库中自己的资料
     */
    private void updateLocalUser() {
        // update Local database
        if (!user.getNickName().equals(editedUser.getNickName())) {
            // Each changed field is written both into the self object and into UserDao, using the
            // same user versus editedUser comparison as saveProfile.
            coreManager.getSelf().setNickName(editedUser.getNickName());
            UserDao.getInstance().updateNickName(editedUser.getUserId(), editedUser.getNickName());
        }
        if (user.getDescription() != editedUser.getDescription()) {
            coreManager.getSelf().setDescription(editedUser.getDescription());
            UserDao.getInstance().updateDescription(editedUser.getUserId(), editedUser.getDescription());
        }
        if (user.getBirthday() != editedUser.getBirthday()) {
            coreManager.getSelf().setBirthday(editedUser.getBirthday());
            // The birthday is passed to the DAO as a decimal string.
            UserDao.getInstance().updateBirthday(editedUser.getUserId(), "" + editedUser.getBirthday());
        }
        if (user.getCountryId() != editedUser.getCountryId()) {
            coreManager.getSelf().setCountryId(editedUser.getCountryId());
            UserDao.getInstance().updateCountryId(editedUser.getUserId(), editedUser.getCountryId());
        }
        if (user.getProvinceId() != editedUser.getProvinceId()) {
            coreManager.getSelf().setProvinceId(editedUser.getProvinceId());
            UserDao.getInstance().updateProvinceId(editedUser.getUserId(), editedUser.getProvinceId());
        }
        if (user.getCityId() != editedUser.getCityId()) {
            coreManager.getSelf().setCityId(editedUser.getCityId());
            UserDao.getInstance().updateCityId(editedUser.getUserId(), editedUser.getCityId());
        }
        if (user.getAreaId() != editedUser.getAreaId()) {
            coreManager.getSelf().setAreaId(editedUser.getAreaId());
            UserDao.getInstance().updateAreaId(editedUser.getUserId(), editedUser.getAreaId());
        }
        // The only success message of a profile save comes from here.
        ToastUtil.showToast(PersonalCenterEditActivity.this, "资料保存成功");
    }
}

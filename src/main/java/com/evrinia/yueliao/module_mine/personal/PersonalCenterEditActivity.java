/*
 * Edit screen for the signed-in user's profile: nickname, signature, birthday, region and avatar.
 * It shows the current profile, copies it into an editable copy, and fills that copy from
 * sub-screens, dialogs and the camera or album crop flow. Pressing save sends the original and
 * edited records to the server. On success it writes changed fields to the in-memory self and the
 * local database, then uploads any cropped avatar. The avatar is only a local file until that
 * upload, so leaving without saving discards it.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.GsonUtil;
import com.evrinia.yueliao.module_base.base.util.PickerViewUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectPhotoBottomDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.other.PickerView.TimePickerView;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_mine.personal.bean.UserUpdateAvatarBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Reached through the router path below. Acts as its own click listener and as the permission
 * callback target that PermissionUtil reports camera-permission results to.
 */
@Route(path = "/user/PersonalCenterEditActivity")
public class PersonalCenterEditActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Signed-in user as last read from CoreManager. Save compares it with the edited copy, and
     * saveLocalData only writes fields that differ between the two.
     */
    private User mUser;
    /**
     * Editable copy cloned from mUser in initView. Every edit sets this object, never mUser, so
     * the two differ exactly where the user changed something.
     */
    private User mTempData;//用于临时存储数据

    /**
     * Avatar preview; after a crop it shows the cropped bitmap before any upload.
     */
    private RoundedImageView mImgPhone;
    private CheckBox mCheckSex;
    private TextView mTvNickname;
    private TextView mTvSign;
    private TextView mTvBirthday;
    private TextView mTvCity;

    /**
     * Cropped avatar waiting to be uploaded; null means the avatar was not changed. Back compares
     * it with null to decide whether there are unsaved edits, and updateData uploads it after a
     * successful save.
     */
    private File mCurrentFile;
    /**
     * Kept as a field so each option's callback can dismiss the same dialog instance.
     */
    private SelectPhotoBottomDialog mSelectPhotoBottomDialog;
    /**
     * 保存拍照或选择后的照片地址
     **/
    private Uri mNewPhotoUri;
    /**
     * onActivityResult dispatches on these codes, so they must stay distinct from each other and
     * from MatisseUtil.REQUEST_CODE_PICK_PHOTO. Code 1 is also passed as the request code for the
     * camera permission request.
     */
    private final static int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    private final static int REQUEST_CODE_CROP_PHOTO = 3;
    /**
     * Used when sending the user to the app's settings page; the result re-checks the camera
     * permission and opens the camera if it was granted there.
     */
    private static final int REQUEST_CAMERA_CODE = 1001;

    private static final int REQUEST_SET_NICKNAME = 5;
    private static final int REQUEST_SET_SIGN = 6;
    private static final int REQUEST_SET_CITY = 4;

    /**
     * Sets the layout before the title bar and fields are looked up, since both use findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_edit);
        initActionBar();
        initView();
    }

    /**
     * Loads the self record, makes the editable copy, fills every field from the original and
     * wires the row click handlers.
     */
    private void initView() {
        // The edited copy is taken from this object, so it must be the current self record, not a
        // cached or partial one.
        mUser = CoreManager.requireSelf(ModuleBase.getContext());
        try {
            mTempData = (User) mUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        mImgPhone = findViewById(R.id.img_edit_phone);
        mTvNickname = findViewById(R.id.tv_edit_nickname);
        mTvSign = findViewById(R.id.tv_edit_sign);
        mCheckSex = findViewById(R.id.checkbox_center_sex);
        mTvBirthday = findViewById(R.id.tv_edit_birthday);
        mTvCity = findViewById(R.id.tv_edit_city);

        mTvNickname.setText(mUser.getNickName());
        // Birthday is stored in seconds and the formatter takes milliseconds. For example,
        // 946684800 becomes 946684800000.
        mTvBirthday.setText(TimeUtil.sk_time_s_long_2_str(mUser.getBirthday() * 1000L));
        // The province string decides the display format. Municipalities and overseas show only
        // city-area. Hong Kong, Macau and Taiwan get a "中国X-" prefix. Any other province shows
        // province-city, a dash, then city-area, e.g. "广东-深圳…". An empty lookup leaves the city
        // text untouched.
        String cityInfo = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId());
        if (!TextUtils.isEmpty(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()))) {
            if (cityInfo.startsWith("北京") || cityInfo.startsWith("上海") || cityInfo.startsWith("天津") || cityInfo.startsWith("重庆") || cityInfo.startsWith("海外")) {
                mTvCity.setText(Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            } else if (cityInfo.startsWith("香港")) {
                mTvCity.setText("中国香港-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            } else if (cityInfo.startsWith("澳门")) {
                mTvCity.setText("中国澳门-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            } else if (cityInfo.startsWith("台湾")) {
                mTvCity.setText("中国台湾-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            } else {
                mTvCity.setText(Area.getProvinceCityString(mUser.getProvinceId(), mUser.getAreaId()) + "-" + Area.getCityAreaString(mUser.getCityId(), mUser.getAreaId()));
            }
        }

        // Loads the saved avatar for the current user id; a cropped replacement later overwrites
        // this image locally.
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), mImgPhone, false);
        // An empty description shows a placeholder string; the sign editor is still given the real
        // description, not this placeholder.
        mTvSign.setText(TextUtils.isEmpty(mUser.getDescription()) ? getString(R.string.signature_describe_empty) : mUser.getDescription());
        // Sex code 0 shows unchecked with the girl label; any other value shows checked with the
        // boy label. No listener is attached here, so this is display only.
        if (mUser.getSex() == 0) {
            mCheckSex.setChecked(false);
            mCheckSex.setText(getString(R.string.sex_girl));
        } else {
            mCheckSex.setChecked(true);
            mCheckSex.setText(getString(R.string.sex_boy));
        }

        // Each row opens its own editor; onClick branches on the view id.
        findViewById(R.id.layout_edit_phone).setOnClickListener(this);
        findViewById(R.id.layout_edit_nickname).setOnClickListener(this);
        findViewById(R.id.layout_edit_sign).setOnClickListener(this);
        findViewById(R.id.layout_edit_birthday).setOnClickListener(this);
        findViewById(R.id.layout_edit_city).setOnClickListener(this);
    }

    /**
     * Replaces the system action bar with the layout's own title bar. The left icon acts as back
     * and the right text as save, and both go through onClick.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        TextView tip = (TextView) findViewById(R.id.tv_title_center);
        tip.setText("编辑资料");
        TextView save = (TextView) findViewById(R.id.tv_title_right);
        save.setText("保存");
        save.setTextColor(ContextCompat.getColor(this, R.color.deep_purple));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
    }

    /**
     * Handles back, save and the five edit rows by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back checks for unsaved edits. It compares a fresh read of the self record with the
        // edited copy field by field (nickname, description, birthday, country, province, city,
        // area) and also treats a pending cropped avatar as an edit. It finishes at once only if
        // nothing differs.
        if (id == R.id.iv_title_left) {
            //获取本地保存的用户数据，以便和现在更新的数据比较
            mUser = CoreManager.requireSelf(ModuleBase.getContext());
            // Sex is not compared, since this screen never edits it. Description uses
            // TextUtils.equals so two null values count as equal.
            if (mUser.getNickName().equals(mTempData.getNickName()) && TextUtils.equals(mUser.getDescription(), mTempData.getDescription())
                    && mUser.getBirthday() == mTempData.getBirthday() && mUser.getCountryId() == mTempData.getCountryId()
                    && mUser.getProvinceId() == mTempData.getProvinceId() && mUser.getCityId() == mTempData.getCityId()
                    && mUser.getAreaId() == mTempData.getAreaId() && mCurrentFile == null) {
                finish();
            } else {
                // With unsaved edits, the dialog's cancel button quits and discards them, and its
                // confirm button saves.
                SelectionFrameDialog dialog = new SelectionFrameDialog(this);
                dialog.setSomething(getString(R.string.dialog_title), "你编辑的资料尚未保存，是否要退出？", "退出", "保存", new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                        finish();
                    }

                    // Confirming requires a non-empty nickname; an empty one shows a toast and
                    // keeps the dialog's outcome from saving.
                    @Override
                    public void confirmClick() {
                        //判断昵称是否为空， 昵称为必填项
                        if (TextUtils.isEmpty(mTempData.getNickName())) {
                            ToastUtil.showToast(PersonalCenterEditActivity.this, "昵称不能为空");
                            return;
                        }
                        updateData(true);
                    }
                });
                dialog.show();
            }
        } else if (id == R.id.tv_title_right) {
            // The title-bar save calls updateData directly, passing true so the screen closes
            // after a successful save when no avatar is pending.
            updateData(true);
        } else if (id == R.id.layout_edit_phone) {
            showSelectAvatarDialog();
        } else if (id == R.id.layout_edit_nickname) {
            // Passes the nickname currently shown, trimmed; the result arrives under
            // REQUEST_SET_NICKNAME with the extra "nickname".
            Intent intent1 = new Intent(this, SetNicknameActivity.class);
            intent1.putExtra("nickname", mTvNickname.getText().toString().trim());
            startActivityForResult(intent1, REQUEST_SET_NICKNAME);
        } else if (id == R.id.layout_edit_sign) {
            // Passes the edited description, which may be null, rather than the label text, so the
            // empty-signature placeholder is never prefilled.
            Intent intent2 = new Intent(this, SetSignActivity.class);
            intent2.putExtra("sign", mTempData.getDescription());
            startActivityForResult(intent2, REQUEST_SET_SIGN);
        } else if (id == R.id.layout_edit_birthday) {
            showSelectBirthdayDialog();
        } else if (id == R.id.layout_edit_city) {
            //设置三级地址
            Intent intent4 = new Intent(this, SelectAreaActivity.class);
            // Expects the picker to return country_id, province_id, city_id, county_id,
            // province_name and city_name under REQUEST_SET_CITY.
            intent4.putExtra("area_type", 2);
            intent4.putExtra("area_parent_id", 1);//国家id为1
            intent4.putExtra("area_deep", 3);//市级区域
            startActivityForResult(intent4, REQUEST_SET_CITY);
        }
    }

    /**
     * Routes results by request code. Camera and album results start a 1:1 crop to 300x300; the
     * crop result becomes the pending avatar. Nickname, sign and region results update both the
     * label and the edited copy. The settings-page result re-checks the camera permission and
     * opens the camera if it was granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照后回调获取图片地址，开启裁剪模式
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // From Android N on, a file URI cannot be handed to another app, so the camera
                // file is wrapped by the FileProvider whose authority is the package name plus
                // ".provider"; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mNewPhotoUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.mCameraFile);
                } else {
                    mNewPhotoUri = Uri.fromFile(com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.mCameraFile);
                }

                // The captured photo becomes the crop input, and mNewPhotoUri is switched to the
                // crop output file so the crop result step reads the cropped image, not the raw
                // capture.
                Uri photoUri = mNewPhotoUri;
                mNewPhotoUri = Uri.fromFile(CameraUtil.mCropFile);
                CameraUtil.startPhotoZoom(this, photoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
            }
            //相册选择回调，并开启裁剪模式
        } else if (requestCode == MatisseUtil.REQUEST_CODE_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    // Only the first selected image is used. An empty or null selection shows the
                    // album-failure toast and does not start a crop.
                    List<Uri> selected = Matisse.obtainResult(data);
                    if (selected != null && selected.size() > 0) {
                        Uri photoUri = selected.get(0);
                        // The crop output goes to a new media file, and mNewPhotoUri records it
                        // for the crop result step.
                        mNewPhotoUri = com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE);
                        com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.cropImage(this, photoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            }
            //存储裁剪图片回调并显示
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // If no output URI was recorded, the shared crop file is assumed to hold the
                // result.
                if (mNewPhotoUri == null) {
                    mNewPhotoUri = Uri.fromFile(CameraUtil.mCropFile);
                }
                // The URI's path is used as a file path, so the output must be a file URI, as both
                // crop paths set it.
                mCurrentFile = new File(mNewPhotoUri.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentFile.getPath());
                mImgPhone.setImageBitmap(bitmap);
            }
        } else if (requestCode == REQUEST_SET_NICKNAME) {
            // A cancelled editor or missing intent leaves the label and edited copy unchanged.
            if (resultCode == RESULT_OK && data != null) {
                String nickname = data.getStringExtra("nickname");
                mTvNickname.setText(nickname);
                mTempData.setNickName(nickname);
            }
        } else if (requestCode == REQUEST_SET_SIGN) {
            if (resultCode == RESULT_OK && data != null) {
                String sign = data.getStringExtra("sign");
                mTvSign.setText(sign);
                mTempData.setDescription(sign);
            }
        } else if (requestCode == REQUEST_SET_CITY) {
            String city;
            // Ids missing from the result default to 0.
            if (resultCode == RESULT_OK && data != null) {
                int country_id = data.getIntExtra("country_id", 0);
                int province_id = data.getIntExtra("province_id", 0);
                int city_id = data.getIntExtra("city_id", 0);
                int county_id = data.getIntExtra("county_id", 0);

                // province_name must be present, since equals is called on it. Municipalities and
                // overseas are matched exactly; the special regions are matched by substring, so a
                // name like "香港特别行政区" still gets the "中国香港-" prefix.
                String provinceName = data.getStringExtra("province_name");
                city = data.getStringExtra("city_name");

                if (provinceName.equals("北京") || provinceName.equals("上海") || provinceName.equals("天津") || provinceName.equals("重庆") || provinceName.equals("海外")) {
                    mTvCity.setText(city);
                } else if (provinceName.contains("香港")) {
                    mTvCity.setText("中国香港-" + city);
                } else if (provinceName.contains("澳门")) {
                    mTvCity.setText("中国澳门-" + city);
                } else if (provinceName.contains("台湾")) {
                    mTvCity.setText("中国台湾-" + city);
                } else {
                    mTvCity.setText(provinceName + "-" + city);
                }

                // The picker's county_id is stored as the area id, the same id initView passes to
                // the area lookups.
                mTempData.setCountryId(country_id);
                mTempData.setProvinceId(province_id);
                mTempData.setCityId(city_id);
                mTempData.setAreaId(county_id);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            //判断是否拥有相机权限
            if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                //打开相机
                takePhoto();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allGranted){
        //申请拍照权限
        if (allGranted) {
            // Opens the camera whenever every requested permission is granted; the request code is
            // not checked.
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean allGranted) {
        //拍照权限被拒绝
        if (PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]))) {
            // When deniedRequestPermissionsAgain returns true, the tip dialog links to the app's
            // settings page. Its result comes back under REQUEST_CAMERA_CODE, and onActivityResult
            // re-checks the permission there. Otherwise only a toast is shown.
            TipDialog cDialog = new TipDialog(this);
            cDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, getString(R.string.permission_photo)),
                    new TipDialog.ConfirmOnClickListener() {
                        @Override
                        public void confirm() {
                            PermissionUtil.startApplicationDetailsSettings(PersonalCenterEditActivity.this, REQUEST_CAMERA_CODE);
                        }
                    });
            cDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, getString(R.string.permission_photo)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result so PermissionUtil can call back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 选择出生日期的popuwindows
     */
    private void showSelectBirthdayDialog() {
        // The picker is limited to year, month and day.
        PickerViewUtil.TimePickerViewShow(this, TimePickerView.Type.YEAR_MONTH_DAY, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //修改出生日期
                mTempData.setBirthday(TimeUtil.getSpecialBeginTime(date.getTime() / 1000));
                // Before this, the picked time is converted from milliseconds to seconds and
                // passed through TimeUtil.getSpecialBeginTime, so the stored birthday is in
                // seconds like the value initView formats.
                mTvBirthday.setText(PickerViewUtil.getYesMonthDayTime(date));
            }
        });
    }

    /**
     * 选择头像dialog
     */
    private void showSelectAvatarDialog() {
        // Album opens the picker directly. Camera opens only when the permission is already held;
        // otherwise it requests the permission and the camera opens from onPermissionsGranted.
        // Every option dismisses the dialog.
        mSelectPhotoBottomDialog = new SelectPhotoBottomDialog(this, new SelectPhotoBottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClickPhoto() {
                selectPhoto();
                mSelectPhotoBottomDialog.dismiss();
            }

            @Override
            public void onClickcamera() {
                // A missing permission triggers a request with code
                // REQUEST_CODE_CAPTURE_CROP_PHOTO.
                boolean isHava = PermissionUtil.checkSelfPermissions(PersonalCenterEditActivity.this, Manifest.permission.CAMERA);
                if (isHava) {
                    takePhoto();
                } else {
                    //申请权限
                    PermissionUtil.requestPermissions(PersonalCenterEditActivity.this,
                            REQUEST_CODE_CAPTURE_CROP_PHOTO, Manifest.permission.CAMERA);
                }
                mSelectPhotoBottomDialog.dismiss();
            }

            @Override
            public void onClickCancle() {
                mSelectPhotoBottomDialog.dismiss();
            }
        });
        mSelectPhotoBottomDialog.show();
    }

    /**
     * take new photo，打开拍照功能
     */
    private void takePhoto() {
        // Builds the URI for the shared camera file the same way onActivityResult rebuilds it, so
        // the capture and crop steps use the same file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNewPhotoUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.mCameraFile);
        } else {
            mNewPhotoUri = Uri.fromFile(CameraUtil.mCameraFile);
        }
        // The capture result comes back under REQUEST_CODE_CAPTURE_CROP_PHOTO, where the crop is
        // started.
        com.evrinia.yueliao.module_base.base.util.photo.CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * select photo from Album，从相册中获取照片
     */
    private void selectPhoto() {
        // The single selected image returns under MatisseUtil.REQUEST_CODE_PICK_PHOTO.
        MatisseUtil.getInstance().selectSinglePhoto(this, MimeType.ofImage());
    }

    /**
     * upload user avatar request，上传用户的头像
     */
    @SuppressLint("CheckResult")
    private void uploadUserAvatar(File file) {
        // A missing file returns without a request, progress dialog or toast, and the screen stays
        // open.
        if (!file.exists()) {
            return;
        }
        // Only called from updateData after the profile save succeeds. The progress dialog is
        // shown on subscription and dismissed on every outcome.
        UserHttpManager.getInstance().uploadUserAvatar(file)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(response -> {
                    dismissProgressDialog();
                    // Success is resultCode 1 in the raw response, read before the body is parsed
                    // into the avatar bean.
                    if (GsonUtil.GsonToInt(response.toString(), "resultCode") == 1) {
                        // On success the original-size URL becomes the self record's head image.
                        // Both URLs go into the avatar table, and the original URL goes into the
                        // user table before the preview is reloaded.
                        UserUpdateAvatarBean data = JSON.parseObject(response.toString(), UserUpdateAvatarBean.class);
                        ToastUtil.showToast(this, R.string.upload_avatar_success);
                        if (data != null) {
                            CoreManager.requireSelf(ModuleBase.getContext()).setHeadImgUrl(data.getData().getOUrl());
                            UserHeadImageDao.getInstance().saveUserAvatar(
                                    CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), data.getData().getOUrl(), data.getData().getTUrl());
                            UserDao.getInstance().updateHeadImage(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), data.getData().getOUrl());
                            AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), mImgPhone, false);
                        }
                        // Runs even when the parsed bean is null. The screen then closes on
                        // success whatever flag updateData was called with.
                        AvatarHelper.updateAvatar(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
                        finish();
                    } else {
                        ToastUtil.showToast(this, R.string.upload_avatar_failed);
                    }
                }, throwable -> {
                    // A failed upload keeps the screen open with the cropped file still pending,
                    // so saving again retries the upload.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, R.string.upload_avatar_failed);
                });
    }

    /**
     * update user info request，更新用户的信息
     */
    @SuppressLint("CheckResult")
    private void updateData(boolean exitNow) {
        // Sends both the original and edited records to BaseHttpManager.updateUserInfo. The
        // progress dialog is shown on subscription and dismissed before any result handling.
        BaseHttpManager.updateUserInfo(mUser, mTempData)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    dismissProgressDialog();
                    // On success, local data is written first. A pending avatar is then uploaded,
                    // and the upload closes the screen itself; without one, the screen closes only
                    // when exitNow is true.
                    if(result.getResultCode() == Result.CODE_SUCCESS) {
                        saveLocalData();
                        if (mCurrentFile != null) {
                            uploadUserAvatar(mCurrentFile);
                        } else if (exitNow) {
                            finish();
                        }
                    } else {
                        // On a non-success code the server message is shown if present; otherwise
                        // a fixed text is used.
                        if (TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, "保存成功");
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }
                }, throwable -> {
                    // A thrown error, such as a network failure, shows the generic network-error
                    // toast and keeps the screen open.
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(this);
                });
    }

    /**
     * Runs after the server accepted the update. Each field that differs between mUser and the
     * edited copy is written both to the in-memory self record and to UserDao under the edited
     * copy's user id. Unchanged fields are not written.
     */
    private void saveLocalData() {
        if (!mUser.getNickName().equals(mTempData.getNickName())) {
            CoreManager.requireSelf(ModuleBase.getContext()).setNickName(mTempData.getNickName());
            UserDao.getInstance().updateNickName(mTempData.getUserId(), mTempData.getNickName());
        }
        if (!TextUtils.equals(mUser.getDescription(), mTempData.getDescription())) {
            CoreManager.requireSelf(ModuleBase.getContext()).setDescription(mTempData.getDescription());
            UserDao.getInstance().updateDescription(mTempData.getUserId(), mTempData.getDescription());
        }
        if (mUser.getBirthday() != mTempData.getBirthday()) {
            CoreManager.requireSelf(ModuleBase.getContext()).setBirthday(mTempData.getBirthday());
            // UserDao takes the birthday as a string, so the seconds value is concatenated with an
            // empty string.
            UserDao.getInstance().updateBirthday(mTempData.getUserId(), mTempData.getBirthday() + "");
        }
        if (mUser.getCountryId() != mTempData.getCountryId()) {
            CoreManager.requireSelf(ModuleBase.getContext()).setCountryId(mTempData.getCountryId());
            UserDao.getInstance().updateCountryId(mTempData.getUserId(), mTempData.getCountryId());
        }
        if (mUser.getProvinceId() != mTempData.getProvinceId()) {
            CoreManager.requireSelf(ModuleBase.getContext()).setProvinceId(mTempData.getProvinceId());
            UserDao.getInstance().updateProvinceId(mTempData.getUserId(), mTempData.getProvinceId());
        }
        if (mUser.getCityId() != mTempData.getCityId()) {
            CoreManager.requireSelf(ModuleBase.getContext()).setCityId(mTempData.getCityId());
            UserDao.getInstance().updateCityId(mTempData.getUserId(), mTempData.getCityId());
        }
        if (mUser.getAreaId() != mTempData.getAreaId()) {
            CoreManager.requireSelf(ModuleBase.getContext()).setAreaId(mTempData.getAreaId());
            UserDao.getInstance().updateAreaId(mTempData.getUserId(), mTempData.getAreaId());
        }
        // Shown after every save even when no field differed, as when only the avatar changed.
        ToastUtil.showToast(this, "资料保存成功");
    }
}

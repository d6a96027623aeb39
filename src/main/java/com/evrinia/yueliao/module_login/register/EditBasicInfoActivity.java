/*
 * Collects a new user's avatar, nickname, birthday, area and sex during registration, then submits
 * them with the phone number, password and invite code passed in by start(). onCreate reads the
 * extras, builds the form and starts a location lookup that prefills the area ids. Clicks are
 * routed through onClick. The avatar goes through camera or gallery and then a crop step in
 * onActivityResult, which sets mCurrentFile and isSelectAvatar. The next-step button runs
 * register(), which validates the form and then calls registerRequest() to post it, log in and
 * open the data download screen. mTempData is the shared form state; updateUI() must create it
 * before any sex, birthday or area handler writes to it.
 */
package com.evrinia.yueliao.module_login.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.imageloader_lib.util.LogUtil;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.AreasDao;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.utils.GsonUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.PickerViewUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectPhotoBottomDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.webview.WebViewUtil;
import com.evrinia.yueliao.module_base.funtion.map.MapUtil;
import com.evrinia.yueliao.module_base.funtion.other.PickerView.TimePickerView;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_login.LoginHttpManager;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 用户注册 => basic info
 * 基本信息：A.上传头像；B.昵称；C.出生年月日；D.地区；E.性别
 */
public class EditBasicInfoActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Request code used when sending the user to the app settings screen after the camera
     * permission was denied for good; on return, onActivityResult checks the permission again.
     */
    private    final static int    REQUEST_CAMERA_CODE          = 1013;
    /**
     * Request code for the camera capture; its result starts a crop of the captured file.
     */
    private    final static int    REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
    /**
     * Request code shared by both crop paths, camera and gallery, so a single branch shows the
     * cropped avatar.
     */
    private    final static int    REQUEST_CODE_CROP_PHOTO      = 3;

    private               RoundedImageView mAvatarImg;
    private               AutoCompleteTextView mNameEdit;
    /**
     * Kept in a field so the dialog's own click callbacks can dismiss it.
     */
    SelectPhotoBottomDialog mSelectPhotoBottomDialog;

    /**
     * Form object sent to the server; updateUI creates it with sex 1 and the current time as
     * birthday, and the sex buttons, birthday picker, area picker, location lookup and
     * loadPageData fill it in.
     */
    private User    mTempData;
    private TextView sexTv;
    private RadioButton tvGirl;
    private RadioButton tvBoy;
    private ImageView ivClear;
    private TextView tvAvatarTip;
    private String    nickname;
    private TextView  mSexTv;
    /**
     * Becomes true only after a crop result; register() refuses to continue while it is false, and
     * once it is true the sex buttons stop swapping in the default avatar.
     */
    private boolean isSelectAvatar;
    private TextView nickNameTv;
    /**
     * Compared against "1" in initView: "1" selects boy, and anything else, including null,
     * selects girl.
     */
    private String mSex;
    private String mImgUrl;

    /**
     * The keys here must match the ones onCreate reads; mobilePrefix travels under the "auth_code"
     * key.
     */
    public static void start(Context ctx, String mobilePrefix, String phoneNumber, String password, String inviteCode, String nickname) {
        Intent intent = new Intent(ctx, EditBasicInfoActivity.class);
        intent.putExtra("auth_code", mobilePrefix);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("invite_code", inviteCode);
        intent.putExtra("password", password);
        intent.putExtra("nickname", nickname);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in action bar is hidden because initActionBar wires a custom title bar from
        // the layout.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_register_user_basic_info);

        // Reads back the values packed by start(); "sex" and "imgurl" are not put by start(), so
        // they stay null when the screen is opened through it.
        if (getIntent() != null) {
            mobilePrefix = getIntent().getStringExtra("auth_code");
            mPhoneNum = getIntent().getStringExtra("phone_number");
            mPassword = getIntent().getStringExtra("password");
            mInviteCode = getIntent().getStringExtra("invite_code");
            nickname = getIntent().getStringExtra("nickname");
            mSex = getIntent().getStringExtra("sex");
            mImgUrl = getIntent().getStringExtra("imgurl");
        }

        // Order matters: initView calls updateUI, which creates mTempData before the sex check
        // writes to it, and the location lookup starts last so its callbacks write into an
        // existing object.
        initActionBar();
        initView();
        requestLocationCity();// 请求城市名称
    }

    private void initActionBar() {
        // Paints the status bar area white and sends the title back arrow through the same
        // confirmation that the hardware back key uses.
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.icon_back_black);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
    }

    /**
     * On the main thread, closes this screen when an already-logged-in event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin event) {// 已登录
        finish();
    }


    private void initView() {
        mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
        mNameEdit = (AutoCompleteTextView) findViewById(R.id.name_edit);

        birthday_login_form = (RelativeLayout) findViewById(R.id.birthday_login_form);
        birthday_login_form.setOnClickListener(this);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        mNextStepBtn = (Button) findViewById(R.id.next_step_btn);

        mAvatarImg.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        findViewById(R.id.city_select_rl).setOnClickListener(this);

        // Must run before setBoyCheck/setGirlCheck below, because both call mTempData.setSex.
        updateUI();
        tvGirl = (RadioButton) findViewById(R.id.tv_sex_girl);
        tvGirl.setOnClickListener(this);
        tvBoy = (RadioButton) findViewById(R.id.tv_sex_boy);
        tvBoy.setOnClickListener(this);

        if (!TextUtils.isEmpty(mSex) && mSex.equals("1")) {
            setBoyCheck();
        } else {
            setGirlCheck();
        }

        ivClear = (ImageView) findViewById(R.id.iv_clear_nickname);
        ivClear.setOnClickListener(this);
        tvAvatarTip = (TextView) findViewById(R.id.tv_avatar_tips);
        tvAvatarTip.setOnClickListener(this);
        // The filters and text watcher are installed before the nickname is prefilled, so setText
        // below also triggers the watcher and turns the next-step button blue.
        editTextLimit();

        // A passed-in nickname is shown with the clear icon visible and the cursor at the end.
        if(!TextUtils.isEmpty(nickname)){
            ivClear.setVisibility(View.VISIBLE);
            mNameEdit.setText(nickname);
            mNameEdit.setSelection(mNameEdit.getText().length());
        }
    }

    private void editTextLimit() {
        // Drops an edit only when the inserted text is exactly one space; pasted text such as "a
        // b" is not equal to " " and passes through unchanged.
        InputFilter firstFilter = new InputFilter() {//空格过滤
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // LengthFilter lets a 13th character in so the watcher can react: typing a 13th character
        // gives length 13 > 12, which shows the toast, cuts the text to its first 12 characters
        // and puts the cursor at 12; that setText re-enters the watcher with length 12 and no
        // toast.
        mNameEdit.setFilters(new InputFilter[]{firstFilter, new InputFilter.LengthFilter(13)});
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence editStr, int start, int before, int count) {
                // Only the button background changes with the text; the button stays enabled, and
                // register() catches an empty nickname on its own.
                if (editStr == null || editStr.length() == 0) {
                    ivClear.setVisibility(View.GONE);
                    mNextStepBtn.setBackgroundResource(R.drawable.bg_border_btn_gray);
                } else {
                    if (editStr.length() > 12) {
                        ToastUtil.showToast(getApplicationContext(), "昵称长度不能超过12位");
                        mNameEdit.setText(editStr.subSequence(0, 12));
                        mNameEdit.setSelection(12);
                    }
                    mNextStepBtn.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private RelativeLayout birthday_login_form;
    private TextView tv_birthday;

    private void showSelectBirthdayDialog() {
        // The birthday is stored as TimeUtil.getSpecialBeginTime of the picked time in seconds
        // (milliseconds divided by 1000). The label text is also set, and register() requires that
        // label to be non-empty, so the default birthday from updateUI alone does not pass.
        PickerViewUtil.TimePickerViewShow(EditBasicInfoActivity.this,
                TimePickerView.Type.YEAR_MONTH_DAY, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        mTempData.setBirthday(TimeUtil.getSpecialBeginTime(date.getTime() / 1000));
                        tv_birthday.setText(PickerViewUtil.getYesMonthDayTime(date));
                    }
                });
    }

    private void updateUI() {
        // 修改时，显示原数据
        if (null == mTempData) {
            mTempData = new User();
            mTempData.setSex(1);
            mTempData.setBirthday(TimeUtil.sk_time_current_time());
        }
        if (!TextUtils.isEmpty(mTempData.getNickName())) {
            mNameEdit.setText(mTempData.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatar_img) {
            showSelectAvatarDialog();
        } else if (id == R.id.tv_avatar_tips) {
            showSelectAvatarDialog();
        } else if (id == R.id.city_select_rl) {
            // Opens the area picker by route with request code 4; its ids come back in the
            // requestCode == 4 branch of onActivityResult.
            ARouter.getInstance().build("/user/SelectAreaActivity")
                    .withInt("area_parent_id", 1)
                    .withInt("area_type", 2)
                    .withInt("area_deep", 3)
                    .navigation(EditBasicInfoActivity.this, 4);
        } else if (id == R.id.next_step_btn) {
            // register() runs only when AppUtil.isFastClick() returns true; otherwise the click is
            // ignored.
            if (!AppUtil.isFastClick()){
                return;
            }
            register();
        } else if (id == R.id.tv_sex_girl) {
            setGirlCheck();
            // The toast is shown at most once, because verifyClickSex stores a flag in UserSP
            // after the first time.
            verifyClickSex("亲爱的小姐姐，点击确定后性别不可修改哦");
        } else if (id == R.id.tv_sex_boy) {
            setBoyCheck();
            verifyClickSex("亲爱的小哥哥，点击确定后性别不可修改哦");
        } else if (id == R.id.iv_clear_nickname) {
            mNameEdit.setText("");
        } else if(id == R.id.birthday_login_form){
            showSelectBirthdayDialog();
        }
    }

    private void verifyClickSex(String content) {
        // Reads and sets the flag through the module-wide context, so it persists beyond this
        // screen.
        if (!UserSP.getInstance(ModuleBase.getContext()).isClickSex(false)) {
            ToastUtil.showToast(mContext, content);
            UserSP.getInstance(ModuleBase.getContext()).setClickSex(true);
        }
    }

    private void setGirlCheck() {
        // Sex 0 is girl and 1 is boy; the gender default image replaces the avatar only while no
        // cropped photo has been chosen.
        mTempData.setSex(0);
        tvGirl.setChecked(true);
        if (!isSelectAvatar) {
            mAvatarImg.setImageResource(R.mipmap.img_girl);
        }
    }

    private void setBoyCheck() {
        mTempData.setSex(1);
        tvBoy.setChecked(true);
        if (!isSelectAvatar) {
            mAvatarImg.setImageResource(R.mipmap.img_boy);
        }
    }

    /**
     * 弹出底部框
     */
    private void showSelectAvatarDialog() {
        // The gallery option goes through Matisse and returns as
        // MatisseUtil.REQUEST_CODE_PICK_PHOTO. The camera option either shoots right away or asks
        // for permission with request code 1, the code matched in onPermissionsGranted and
        // onPermissionsDenied.
        mSelectPhotoBottomDialog = new SelectPhotoBottomDialog(this, new SelectPhotoBottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClickPhoto() {
                MatisseUtil.getInstance().selectSinglePhoto(EditBasicInfoActivity.this, MimeType.ofImage());
                mSelectPhotoBottomDialog.dismiss();
            }

            @Override
            public void onClickcamera() {
                if (PermissionUtil.checkSelfPermissions(EditBasicInfoActivity.this, Manifest.permission.CAMERA)) {
                    takePhoto();
                } else {
                    PermissionUtil.requestPermissions(EditBasicInfoActivity.this, 1, Manifest.permission.CAMERA);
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

    private Uri mNewPhotoUri;

    /**
     * 拍照
     */
    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNewPhotoUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", CameraUtil.mCameraFile);
        } else {
            mNewPhotoUri = Uri.fromFile(CameraUtil.mCameraFile);
        }
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * Cropped avatar file uploaded by registerRequest; it is set only in the crop branch, which
     * also sets isSelectAvatar, so register() never submits while it is null.
     */
    private       File        mCurrentFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode:" + requestCode + "resultCode:" + resultCode);
        // The camera branch rebuilds the input URI the same way takePhoto did, then points
        // mNewPhotoUri at CameraUtil.mCropFile so the crop branch later reads the crop output; the
        // crop is square (1:1) at 300x300.
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {// 3.1. 相机拍摄结束后，调用系统裁剪功能
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mNewPhotoUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", CameraUtil.mCameraFile);
                } else {
                    mNewPhotoUri = Uri.fromFile(CameraUtil.mCameraFile);
                }
                Uri outUri = mNewPhotoUri;
                mNewPhotoUri = Uri.fromFile(CameraUtil.mCropFile);
                CameraUtil.startPhotoZoom(this, outUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
            }
        } else if (requestCode == MatisseUtil.REQUEST_CODE_PICK_PHOTO) { // 2.1.1 相册选取图片完成后调用系统图片裁剪功能
            if (resultCode == RESULT_OK) {
                // Only the first picked image is used; its cropped copy goes to a new output URI
                // that is kept in mNewPhotoUri for the crop branch.
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris != null && uris.size() > 0) {
                    Uri originalUri = uris.get(0);// 用于系统相册裁剪时，输入原始图片的uri
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE);
                    Uri outUri = mNewPhotoUri; // 用于保存裁剪后的图片

                    CameraUtil.cropImage(this, originalUri, outUri, REQUEST_CODE_CROP_PHOTO,
                            1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) { // 3.2 裁剪完成后显示头像
            if (resultCode == RESULT_OK) {
                // When no output URI is recorded, the camera crop file is used. The image is then
                // decoded from the URI's path and shown, and the same file becomes the upload
                // file.
                if (null == mNewPhotoUri) {// 此处应该判断是来自相机还是系统图库
                    mNewPhotoUri = Uri.fromFile(CameraUtil.mCropFile);
                }
                isSelectAvatar = true;
                mCurrentFile = new File(mNewPhotoUri.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentFile.getPath());
                mAvatarImg.setImageBitmap(bitmap);
            }
        } else if (requestCode == 4) {
            // Missing extras fall back to 0 for each of the four ids; county_id is stored as the
            // area id.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int countryId = data.getIntExtra("country_id", 0);
                    int provinceId = data.getIntExtra("province_id", 0);
                    int cityId = data.getIntExtra("city_id", 0);
                    int countyId = data.getIntExtra("county_id", 0);
                    mTempData.setCountryId(countryId);
                    mTempData.setProvinceId(provinceId);
                    mTempData.setCityId(cityId);
                    mTempData.setAreaId(countyId);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            // Back from the settings screen: the camera opens only if the permission is now
            // granted.
            if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }
    }

    // 授权请求结果回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Takes a photo only when every requested permission was granted for request code 1.
        if (isAllGranted) {
            switch (requestCode) {
                case 1:
                    takePhoto();
                    break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms, boolean isAllDeniedAndNeverAsk) {
        // 拒绝授权，跳转应用详情
        boolean isNeverAsk = PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]));

        String permissName = "";
        // Only the first denied permission names the message; a permission other than microphone
        // or camera leaves the name empty.
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permissName = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            permissName = getString(R.string.permission_photo);
        }

        if (isNeverAsk) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, permissName), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    switch (requestCode) {
                        case 1:
                            // Opens app settings with REQUEST_CAMERA_CODE so that returning from
                            // settings lands in the recheck branch of onActivityResult.
                            PermissionUtil.startApplicationDetailsSettings(EditBasicInfoActivity.this, REQUEST_CAMERA_CODE);
                            break;
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissName));
        }
    }

    // 接收申请权限的结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionUtil, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 把输入到表单的数据set到表单对象
     */
    private void loadPageData() {
        // Trimming means a nickname of only spaces becomes empty and is rejected in register().
        mTempData.setNickName(mNameEdit.getText().toString().trim());
    }

    private Button mNextStepBtn;
    private       String      mobilePrefix;
    private       String      mPhoneNum;
    private       String      mPassword;
    private       String      mInviteCode;

    /**
     * 注册
     */
    private void register() {
        // The button is disabled first to block a second submit, and every early return below
        // enables it again. Checks run in order: avatar, nickname, birthday label, then the phone
        // number in registerRequest.
        mNextStepBtn.setEnabled(false);

        if (!isSelectAvatar) {
            mNextStepBtn.setEnabled(true);
            DialogUtil.tip(this, getString(R.string.must_select_avatar_can_register));
            return;
        }

        loadPageData();

        if (TextUtils.isEmpty(mTempData.getNickName())) {
            mNameEdit.requestFocus();
            mNextStepBtn.setEnabled(true);
            ToastUtil.showToast(mContext, R.string.name_empty_error);
            return;
        }
        if (TextUtils.isEmpty(tv_birthday.getText().toString())) {
            ToastUtil.showToast(mContext, R.string.birthday_empty_error);
            mNextStepBtn.setEnabled(true);
            return;
        }
        registerRequest();
    }

    /**
     * 提交注册信息
     */
    @SuppressLint("CheckResult")
    private void registerRequest() {
        // The phone number comes only from the launch Intent; without it nothing is sent.
        if (TextUtils.isEmpty(mPhoneNum)) {
            ToastUtil.showToast(mContext, "手机号码为空，请稍后重试");
            mNextStepBtn.setEnabled(true);
            return;
        }
        // The returned Disposable is not kept, which is why CheckResult is suppressed. The
        // progress dialog opens on subscribe and is closed first in both the success and error
        // callbacks.
        LoginHttpManager.registerUserInfo(mPhoneNum, mPassword, mInviteCode, mobilePrefix, mTempData, mCurrentFile)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(response -> {
                    dismissProgressDialog();

                    // A resultCode of 1 means success; the "data" field is then parsed into a
                    // LoginRegisterResult.
                    int resultCode = GsonUtil.GsonToInt(response.toString(), "resultCode");
                    if (resultCode == 1) {// 注册成功
                        LoginRegisterResult loginTokenResult = com.alibaba.fastjson.JSON.parseObject(GsonUtil.GsonToData(response.toString(), "data").toString(), LoginRegisterResult.class);
                        String logToken = "";
                        // The password field of the result is used as the login token; without it
                        // the token stays an empty string.
                        if (loginTokenResult != null && !TextUtils.isEmpty(loginTokenResult.getPassword())) {// 有登陆信息，则自动登录并初始化用户数据
                            logToken = loginTokenResult.getPassword();
                        }
                        // The per-user database is rebuilt and the web cache cleared before the
                        // new user is set as logged in.
                        SQLiteHelper.rebuildDatabase(mContext, loginTokenResult.getUserId());
                        WebViewUtil.clearCache();
                        // Spaces are stripped from the phone number before it is stored as the
                        // login account.
                        boolean isLogin = LoginHelper.setLoginUser(this, mPhoneNum.replace(" ", ""), logToken, loginTokenResult);
                        if (isLogin) {// 用户登录状态处理
                            // After a successful login: register the account with
                            // MultiAccountHelper, clear the login_conflict flag, call
                            // initPayPassword with 0, start DataDownloadActivity as a new task and
                            // close this screen.
                            MultiAccountHelper.onLoginSuccess(mContext, CoreManager.getSelf(ModuleBase.getContext()));
                            SPUtils.putBoolean(this, "login_conflict", false);
                            ModuleBase.initPayPassword(loginTokenResult.getUserId(), 0);

                            // 新用户注册跳转到下载数据
                            Intent intent = new Intent(this, DataDownloadActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            ToastUtil.showToast(this, R.string.register_success);
                        } else {//登录失败
                            mNextStepBtn.setEnabled(true);
                            // A login failure after a successful register shows the server's
                            // resultMsg, or the generic register error when that message is empty.
                            String errorMsg = GsonUtil.GsonToString(response.toString(), "resultMsg");
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.showToast(this, R.string.register_error);
                            } else {
                                ToastUtil.showToast(this, errorMsg);
                            }
                        }
                    } else {
                        mNextStepBtn.setEnabled(true);
                        String errorMsg = GsonUtil.GsonToString(response.toString(), "resultMsg");
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showToast(this, R.string.register_error);
                        } else {
                            ToastUtil.showToast(this, errorMsg);
                        }
                    }
                }, throwable -> {
                    // On a network or parse error the button is enabled again so the user can
                    // retry.
                    dismissProgressDialog();
                    mNextStepBtn.setEnabled(true);
                    ToastUtil.showErrorNet(this);
                });
    }


    /**
     * 请求城市名称
     */
    private void requestLocationCity() {
        // Two chained async steps, latitude/longitude and then city name. The area lookup uses the
        // city name held by ModuleBase.getBdLocationHelper(), not the callback's cityName
        // argument.
        MapUtil.getInstance().requestLatLng(new MapUtil.OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                onLatLng((MapUtil.LatLng) o);
            }

            public void onLatLng(MapUtil.LatLng latLng) {
                MapUtil.getInstance().requestCityName(latLng, new MapUtil.OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        onCityName((String) o);
                    }

                    public void onCityName(String cityName) {
                        String cityString = ModuleBase.getBdLocationHelper().getCityName();
                        Area currentArea = TextUtils.isEmpty(cityString) ? null : AreasDao.getInstance().searchByName(cityString);

                        if (currentArea != null) {
                            Area area = null; // 区
                            Area city = null; // 市
                            Area province = null; // 省
                            Area country = null; // 国家
                            // Classifies the matched area by type; any type other than country,
                            // province or city is treated as a district.
                            switch (currentArea.getType()) {
                                case Area.TYPE_COUNTRY:// 当前获取的是国家的id
                                    country = currentArea;
                                    break;
                                case Area.TYPE_PROVINCE:// 当前获取的是省的id
                                    province = currentArea;
                                    break;
                                case Area.TYPE_CITY:// 当前获取的是市的id
                                    city = currentArea;
                                    break;
                                default:// 当前获取的是区的id
                                    area = currentArea;
                                    break;
                            }

                            // Walks up the parent chain and fills every level found. For a
                            // district match it sets the area id, loads the parent city, then the
                            // province, then the country, so all four ids are set. A province
                            // match sets only the province and country ids, and the area and city
                            // ids keep their earlier values.
                            if (area != null) {
                                mTempData.setAreaId(area.getId());
                                city = AreasDao.getInstance().getArea(area.getParent_id());
                            }
                            if (city != null) {
                                mTempData.setCityId(city.getId());
                                province = AreasDao.getInstance().getArea(city.getParent_id());
                            }
                            if (province != null) {
                                mTempData.setProvinceId(province.getId());
                                country = AreasDao.getInstance().getArea(province.getParent_id());
                            }
                            if (country != null) {
                                mTempData.setCountryId(country.getId());
                            }
                        } else {
                            // Only logged; the form keeps whatever area ids it already had, so the
                            // user can still pick one by hand.
                            LogUtil.e("获取地区失败，" + new RuntimeException("找不到城市：" + cityString));
                        }
                    }
                }, new MapUtil.OnErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        LogUtil.e("获取城市名称失败:" + throwable);
                    }
                });
            }
        }, new MapUtil.OnErrorListener() {
            @Override
            public void onError(Throwable throwable) {
                LogUtil.e("定位经纬度失败，" + throwable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the title arrow.
        doBack();
    }

    private void doBack() {
        // The screen closes only when the user confirms; dismissing the dialog keeps the form as
        // it is.
        TipDialog dialog = new TipDialog(this);
        dialog.setmConfirmOnClickListener(getString(R.string.cancel_register_prompt), new TipDialog.ConfirmOnClickListener() {
            @Override
            public void confirm() {
                finish();
            }
        });
        dialog.show();
    }

}

/*
 * Lets the user set up an open group: pick and crop a group head image, enter a name, set a
 * switch, and submit them in one upload. onCreate reads the room id and jid from the intent, then
 * loadMembers fetches room details and decides whether the name is prefilled and submit enabled.
 * The avatar path runs from the photo dialog to the camera or album, then a crop, with
 * onActivityResult keeping the cropped file in mCurrentFile. uploadRoomAvatar sends it and, on
 * success, caches the new head URLs, broadcasts the result and closes. Submit enablement is
 * recomputed in loadMembers, in the crop result and in the text watcher.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.GsonUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectPhotoBottomDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class SetOpenGroupActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Request codes matched in onActivityResult; 1001 is also given to the app settings screen, so
     * returning from it re-checks the camera permission.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 0x0001;
    private static final int REQUEST_CODE_CROP_PHOTO = 0x0003;
    private static final int REQUEST_CAMERA_CODE = 1001;

    /**
     * RoomId keys the HTTP calls, while RoomJid keys the local avatar cache, the avatar display
     * and the success broadcast.
     */
    private String RoomId, RoomJid;
    private RoundedImageView mAvatarImg;
    private EditText mEditInputName;
    private TextView mTvInputLength, tvGroupHeadTips;
    private SwitchButton sbOpenGroup;
    private Button btnOpenGroup;

    private SelectPhotoBottomDialog mSelectPhotoBottomDialog;
    /**
     * Uri of the latest camera output, replaced by the crop's output Uri once a crop starts; the
     * crop result reads the new head back from here.
     */
    private Uri mNewPhotoUri;
    private File mCurrentFile;//我选择未更改且未上传的文件
    private MucRoomBean mucRoomBean;//群聊详情，上次更改且已经上传的文件信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_open_group);
        getSupportActionBar().hide();
        // Both ids come from the launching intent and nothing here checks that they are present.
        RoomJid = this.getIntent().getStringExtra("RoomJid");
        RoomId = this.getIntent().getStringExtra("RoomId");
        // setVmPolicy installs a policy from a fresh builder, replacing whatever VM policy was set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText(getString(R.string.tips_set_open_group));

        mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
        tvGroupHeadTips = (TextView) findViewById(R.id.tv_group_head_tips);
        mEditInputName = (EditText) findViewById(R.id.edit_input_name);
        mTvInputLength = (TextView) findViewById(R.id.tv_input_length);
        sbOpenGroup = findViewById(R.id.sb_open_group);
        btnOpenGroup = findViewById(R.id.btn_open_group);
        mEditInputName.addTextChangedListener(new MyTextWatcher());
        // The filter caps the name at 24 as MaxTextTwoLengthFilter counts it, and the counter in
        // MyTextWatcher shows the same 24 ceiling.
        mEditInputName.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});
        mAvatarImg.setOnClickListener(this);
        btnOpenGroup.setOnClickListener(this);

        // The room-details request runs at once, so the starting button state comes from the
        // server data and the cached avatar.
        loadMembers();
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each avatar tap, and each of its three choices dismisses it
        // after acting.
        if (v == mAvatarImg) {
            mSelectPhotoBottomDialog = new SelectPhotoBottomDialog(SetOpenGroupActivity.this, new SelectPhotoBottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClickPhoto() {
                    MatisseUtil.getInstance().selectSinglePhoto(SetOpenGroupActivity.this, MimeType.ofImage());
                    mSelectPhotoBottomDialog.dismiss();
                }

                @Override
                public void onClickcamera() {
                    // With the camera permission held, the photo is taken at once; otherwise the
                    // request (code 1) comes back through onRequestPermissionsResult to
                    // onPermissionsGranted or onPermissionsDenied.
                    if (PermissionUtil.checkSelfPermissions(SetOpenGroupActivity.this, Manifest.permission.CAMERA)) {
                        takePhoto();
                    } else {
                        PermissionUtil.requestPermissions(SetOpenGroupActivity.this, 1, Manifest.permission.CAMERA);
                    }
                    mSelectPhotoBottomDialog.dismiss();
                }

                @Override
                public void onClickCancle() {
                    mSelectPhotoBottomDialog.dismiss();
                }
            });
            mSelectPhotoBottomDialog.show();

        } else if (v == btnOpenGroup) {//编辑完成
            // mCurrentFile is null when no new image was cropped, and uploadRoomAvatar still
            // proceeds with a null file.
            uploadRoomAvatar(mCurrentFile);
        }
    }

    /*群聊详情*/
    @SuppressLint("CheckResult")
    private void loadMembers() {
        BaseHttpManager.loadRoomMembers(RoomId).subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
            @Override
            public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                // Only a successful result carrying data changes the screen; a failed code leaves
                // the layout defaults in place.
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    mucRoomBean = result.getData();
                    // The locally cached head for RoomJid decides whether a head exists: an empty
                    // cached string shows the default image and leaves submit gray and disabled.
                    String oGroupHeads = UserHeadImageDao.getInstance().gettUserAvatar(RoomJid);
                    if (TextUtils.isEmpty(oGroupHeads)) {
                        mAvatarImg.setImageResource(R.mipmap.bg_def_open_group);
                        btnOpenGroup.setEnabled(false);
                        btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    } else {
                        tvGroupHeadTips.setVisibility(View.GONE);
                        AvatarHelper.getInstance().displayGroupAvatar(RoomJid, mAvatarImg, false);
                        // The remark prefills the name. setText fires MyTextWatcher after
                        // mucRoomBean is already set, so the watcher's own head check sees the
                        // server data.
                        if (!TextUtils.isEmpty(mucRoomBean.getRemark())) {
                            btnOpenGroup.setEnabled(true);
                            btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);

                            mEditInputName.setText(mucRoomBean.getRemark());
                            mEditInputName.setSelection(mucRoomBean.getRemark().length());
                        }


                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any request error shows only a network toast, and the button keeps its layout
                // state.
                ToastUtil.showNetError(mContext);
            }
        });

    }


    private void takePhoto() {
        // A fresh output Uri is made for every capture, so an earlier capture file is not reused.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(SetOpenGroupActivity.this, 1);
        CameraUtil.captureImage(SetOpenGroupActivity.this, mNewPhotoUri, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is matched under code 1, and the captured image at mNewPhotoUri becomes
        // the crop source.
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    Uri sourceUri = mNewPhotoUri;
                    // The crop writes to a fresh output Uri, not over its source, and mCurrentFile
                    // already points at that output; a cancelled crop clears it again.
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(SetOpenGroupActivity.this, sourceUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == 2) {//相册选择
            if (resultCode == RESULT_OK) {
                List<Uri> selectedUris = Matisse.obtainResult(data);
                if (selectedUris != null && selectedUris.size() > 0) {
                    Uri sourceUri = selectedUris.get(0);
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(SetOpenGroupActivity.this, sourceUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }

        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            // On a successful crop the file at mNewPhotoUri becomes the head preview. Submit is
            // enabled only when that file exists and the name is non-empty; for example, a cropped
            // file with an empty name leaves it gray.
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    tvGroupHeadTips.setVisibility(View.GONE);
                    AvatarHelper.getInstance().displayUrl(mNewPhotoUri.toString(), mAvatarImg);
                    if (mCurrentFile.exists() && !TextUtils.isEmpty(mEditInputName.getText().toString())) {
                        btnOpenGroup.setEnabled(true);
                        btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    } else {
                        btnOpenGroup.setEnabled(false);
                        btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            } else {
                // A cancelled crop wrote no file, so the output picked for it is not the new head.
                mCurrentFile = null;
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            // Back from the app details settings: if the camera permission was granted there,
            // capture starts without asking again; otherwise nothing happens.
            if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }

    }


    /*提交*/
    @SuppressLint("CheckResult")
    private void uploadRoomAvatar(File mCurrentFile) {
        // Returns without uploading only when the room has no server head and a non-null file is
        // missing on disk. A null file, or a missing file when the room already has a head, still
        // goes through.
        if ((mucRoomBean == null || TextUtils.isEmpty(mucRoomBean.getoGroupHeads())) && mCurrentFile!=null && !mCurrentFile.exists())
            return;
        String capacity = mEditInputName.getText().toString();
        // The switch sets the third argument: checked sends "0" and unchecked sends "1".
        String maxUserCount = "1";
        if(sbOpenGroup.isChecked()){
            maxUserCount = "0";
        }
        // doOnSubscribe shows the progress dialog as the request starts, and both the result and
        // the error consumers dismiss it first.
        BaseHttpManager.uploadRoomHead(RoomId, capacity, maxUserCount, mucRoomBean, mCurrentFile).doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
            @Override
            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                showDefaultMessageProgressDialog();
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) throws Exception {
                dismissProgressDialog();
                // The reply is parsed as JSON text from toString; resultCode 1 counts as success,
                // and any other code shows the server's resultMsg.
                if (GsonUtil.GsonToInt(result.toString(), "resultCode") == 1) {
                    String data = GsonUtil.GsonToData(result.toString(), "data").toString();
                    String oGroupHeads = GsonUtil.GsonToString(data, "oGroupHeads");
                    String tGroupHeads = GsonUtil.GsonToString(data, "tGroupHeads");
                    // Both head URLs are saved under RoomJid before updateAvatar, so the refresh
                    // reads the new values, and a later visit finds a non-empty cached head in
                    // loadMembers.
                    UserHeadImageDao.getInstance().saveUserAvatar(RoomJid, oGroupHeads, tGroupHeads);
                    AvatarHelper.updateAvatar(RoomJid);
                    AppBroadcast.broadcastMsgSetOpenGroupSuccess(getApplicationContext(), RoomJid, mEditInputName.getText().toString(),sbOpenGroup.isChecked());
                    // The switch picks the status value posted on EventBus (0 when checked, 1
                    // otherwise) and the matching toast; the screen finishes in both cases.
                    if(sbOpenGroup.isChecked()){
                        EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111,0));
                        ToastUtil.showToast(mContext,getString(R.string.tips_set_outward_group_success));
                    }else{
                        EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111,1));
                        ToastUtil.showToast(mContext,"提交成功");
                    }
                    finish();
                }else{
                    String resultMsg = GsonUtil.GsonToString(result.toString(), "resultMsg");
                    ToastUtil.showToast(mContext, resultMsg);
                }


            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                ToastUtil.showToast(mContext, R.string.tips_set_outward_group_err);
            }
        });

    }

    /**
     * Keeps the length counter and the submit button in step with the name field, and only
     * onTextChanged does any work.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                mTvInputLength.setText("0/24");
                //禁用点击
                btnOpenGroup.setEnabled(false);
                btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
            } else {
                mTvInputLength.setText(AppUtil.judgeTextLength(s.toString()) + "/24");
                // A non-empty name enables submit when a new file was picked or the server bean
                // has a head. This branch never disables, so disabling stays with the empty-name
                // case and the crop result.
                if (mCurrentFile != null || (mucRoomBean != null && !TextUtils.isEmpty(mucRoomBean.getoGroupHeads()))) {
                    btnOpenGroup.setEnabled(true);
                    btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Capture starts only when every requested permission was granted.
        if (isAllGranted) {
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms, boolean isAllDenied) {
        // When deniedRequestPermissionsAgain is true, a dialog offers the app details screen,
        // whose return arrives as REQUEST_CAMERA_CODE in onActivityResult; otherwise only a toast
        // is shown.
        if (PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]))) {
            TipDialog dialog = new TipDialog(this);
            dialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, getString(R.string.permission_photo)), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    PermissionUtil.startApplicationDetailsSettings(SetOpenGroupActivity.this, REQUEST_CAMERA_CODE);
                }
            });
            dialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, getString(R.string.permission_photo)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to PermissionUtil together with this activity as the callback, so
        // the outcome lands in onPermissionsGranted or onPermissionsDenied.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

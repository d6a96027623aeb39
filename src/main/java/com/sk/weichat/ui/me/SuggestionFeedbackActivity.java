/*
 * Collects a feedback text, up to nine images and a phone-contact switch, and posts them to the
 * configured feedback URL. The submit button is enabled only while the text has at least 10
 * characters. Images come from the gallery picker through onActivityResult, or from the camera
 * screen, which reports back through an EventBus MediaEvent. Both routes append to imagePaths,
 * which the grid adapter reads directly. On submit with images, UploadTask uploads them in the
 * background, stores the returned image list in uploadedImages, then calls submitFeedback; without
 * images, submitFeedback runs at once. Camera permission goes through the PermissionUtil
 * callbacks, plus a return path from the settings screen.
 */
package com.sk.weichat.ui.me;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.UploadFileResult;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.helper.FileUploader;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.network.ResultParser;
import com.sk.weichat.ui.account.SMSLoginActivity;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.tool.MultiImagePreviewActivity;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.video.EasyCameraActivity;
import com.sk.weichat.video.MediaEvent;
import com.sk.weichat.view.LengthLimitFilter;
import com.sk.weichat.view.MyGridView;
import com.sk.weichat.view.SelectPhotoBottomDialog;
import com.sk.weichat.view.TipDialog;
import com.suke.widget.SwitchButton;
import com.xuan.xuanhttplibrary.okhttp.HttpHelper;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SuggestionFeedbackActivity extends EditBaseActivity implements View.OnClickListener,
        PermissionUtil.PermissionCallback {
    /**
     * Used both as the gallery picker's request code and as the camera permission request code, so
     * onPermissionsGranted and onPermissionDenied both match on this value.
     */
    private static final int REQUEST_PICK_PHOTO = 0x02;
    /**
     * Request code for returning from the system settings screen; onActivityResult reopens the
     * camera if the permission was granted there.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x03;
    private TextView submitButton;
    private EditText suggestionInput;
    private TextView inputLengthView;
    private TextView imageCountView;
    private MyGridView imageGridView;
    /**
     * Shared with ImageGridAdapter, whose count and view types read it live, so every change here
     * is followed by notifyDataSetInvalidated and a new "n/9张" counter text.
     */
    private ArrayList<String> imagePaths;
    private ImageGridAdapter imageAdapter;
    private SelectPhotoBottomDialog photoDialog;
    /**
     * Set only by UploadTask when every file uploaded and images came back; otherwise it keeps its
     * earlier value, null if none, and is sent as the "imgs" parameter.
     */
    private String uploadedImages;
    private SwitchButton phoneSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        getSupportActionBar().hide();
        initTitleBar();
        // Registration lets onPhotoCaptured receive photos from the camera screen; onDestroy
        // unregisters so the bus does not keep delivering to a finished activity.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.suggestion_feedback));
        submitButton = (TextView) findViewById(R.id.tv_title_right);
        // Submit starts greyed and disabled; only TextLengthWatcher turns it on.
        submitButton.setTextColor(getResources().getColor(R.color.color_BDC2C8));
        submitButton.setEnabled(false);
        submitButton.setText(getString(R.string.submit));
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        suggestionInput = (EditText) findViewById(R.id.edit_suggestion);
        inputLengthView = (TextView) findViewById(R.id.tv_input_length);
        suggestionInput.addTextChangedListener(new TextLengthWatcher());
        // The filter caps the input, and the watcher shows the current length against the same
        // limit of 200.
        suggestionInput.setFilters(new InputFilter[]{new LengthLimitFilter(200)});
        imageCountView = (TextView) findViewById(R.id.tv_image_number);
        imageGridView = (MyGridView) findViewById(R.id.grid_view);
        imageAdapter = new ImageGridAdapter();
        // Must be created before setAdapter below, because the grid can call getCount and
        // getItemViewType, which dereference this list, as soon as the adapter is attached.
        imagePaths = new ArrayList<>();
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the trailing add cell, which opens the photo-source dialog; type 0 is
                // an image cell, which opens the preview.
                int itemViewType = imageAdapter.getItemViewType(position);
                if (itemViewType == 1) {
                    // A new dialog is built on each tap, and the listener methods dismiss it
                    // through the field, which holds the latest one.
                    photoDialog = new SelectPhotoBottomDialog(SuggestionFeedbackActivity.this, new SelectPhotoBottomDialog.SelectPhotoListener() {
                        @Override
                        public void onAlbumClick() {
                            openGalleryPicker();
                            photoDialog.dismiss();
                        }

                        @Override
                        public void onCameraClick() {
                            openCamera();
                            photoDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            photoDialog.dismiss();
                        }
                    });
                    photoDialog.show();
                } else {
                    // Image cells occupy positions 0 to size-1 in list order, so the grid position
                    // is also the index into the list passed to the preview.
                    Intent intent = new Intent(SuggestionFeedbackActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", imagePaths);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                }

            }
        });
        phoneSwitch = (SwitchButton) findViewById(R.id.sb_phone);
    }

    /**
     * With CAMERA granted, the camera screen is started without expecting a result, and the photo
     * arrives later as a MediaEvent. Otherwise permission is requested under REQUEST_PICK_PHOTO,
     * so a grant leads back here through onPermissionsGranted.
     */
    private void openCamera() {
        if (PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.setClass(SuggestionFeedbackActivity.this, EasyCameraActivity.class);
            startActivity(intent);
        } else {
            PermissionUtil.requestPermissions(this, REQUEST_PICK_PHOTO, Manifest.permission.CAMERA);
        }
    }

    /**
     * Runs on the main thread because it updates views; the captured path is appended after any
     * images already chosen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPhotoCaptured(MediaEvent mediaEvent) {
        String photoPath = mediaEvent.path;
        imagePaths.add(photoPath);
        imageCountView.setText(imagePaths.size() + "/9张");
        imageAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        // With images, submitFeedback is reached only from UploadTask.onPostExecute after a full
        // upload; with none, the feedback is posted directly.
        if (v == submitButton) {
            if (imagePaths.size() > 0) {
                new UploadTask().execute();
            } else {
                submitFeedback();
            }
        }
    }

    // 权限全部打开
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean AllGranted) {
        // Acts only when every requested permission was granted; the one handled code retries
        // openCamera.
        if (AllGranted) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    openCamera();
                    break;
            }
        }
    }

    // 权限未开全部开
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms, boolean isNeverAsk) {
        // A permanently denied permission gets a dialog that can open settings; otherwise only a
        // toast. The label comes from the first denied permission: CAMERA maps to
        // permission_photo, RECORD_AUDIO to permission_microphone, and any other permission gets
        // no label.
        boolean isAlways = PermissionUtil.hasAlwaysDeniedPermission(this, perms.toArray(new String[perms.size()]));
        String operation = "";
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            operation = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            operation = getString(R.string.permission_photo);
        }
        if (isAlways) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, operation), new TipDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    switch (requestCode) {
                        case REQUEST_PICK_PHOTO: {
                            // Settings is opened with REQUEST_CAMERA_PERMISSION, so the return is
                            // caught by the non-OK branch of onActivityResult, which checks the
                            // permission again.
                            PermissionUtil.openSettings(SuggestionFeedbackActivity.this, REQUEST_CAMERA_PERMISSION);
                        }
                        break;
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, operation));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil turns the raw result into calls to onPermissionsGranted or
        // onPermissionDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void openGalleryPicker() {
        // The selection limit passed here is 9 minus the images already held, so with 3 images at
        // most 6 more can be picked. The chosen paths come back to onActivityResult under
        // REQUEST_PICK_PHOTO.
        Matisse.from(SuggestionFeedbackActivity.this)
                .choose(MimeType.b())
                .b(true)
                .b(9 - imagePaths.size())
                .c(false)
                .a(true)
                .a(R.style.Matisse_Dracula)
                .d(true)
                .c(1024)
                .captureStrategy(new CaptureStrategy(true, "com.evrinia.yueliao.provider"))
                .imageEngine(new com.zhihu.matisse.a.a.a_2())
                .g(REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings return is checked only in the branch where the result is not RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    if (data != null) {
                        List<String> paths = Matisse.obtainPathResult(data);
                        // Passing true sends addImages down its direct-add branch, which returns
                        // before any compression code.
                        addImages(paths, true);
                    } else {
                        ToastUtil.showToast(SuggestionFeedbackActivity.this, R.string.c_photo_album_failed);
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CAMERA_PERMISSION:
                    if (PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
                        openCamera();
                    }
                    break;
            }
        }
    }

    //是否跳过压缩
    private void addImages(List<String> paths, boolean iscompress) {

        //压缩开关

        if (iscompress) {
            Log.e("dev", "原图上传，不压缩，选择原文件路径");
            // Adds each path in picker order and refreshes the counter and grid after each one.
            for (int i = 0; i < paths.size(); i++) {
                imagePaths.add(paths.get(i));
                imageCountView.setText(imagePaths.size() + "/9张");
                imageAdapter.notifyDataSetInvalidated();
            }
            return;
        }

        //跳过压缩的文件
        List<File> fiels = new ArrayList<>();
        // Matching uses a plain endsWith on these lowercase suffixes, so "a.jpg" counts as
        // compressible and "a.JPG" does not.
        List<String> suffixes = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");

        //去掉不能压缩的图
        for (int i = 0; i < paths.size(); i++) {
            boolean flag = false;
            for (int i1 = 0; i1 < suffixes.size(); i1++) {

                //当前图片后缀是否为可压缩格式
                if (paths.get(i).endsWith(suffixes.get(i1))) {
                    flag = true;
                    break;
                }
            }

            // A path with no matching suffix is moved into fiels and removed from paths, so that
            // path is not handed to Luban.
            if (!flag) {
                fiels.add(new File(paths.get(i)));
                paths.remove(i);
            }
        }

        //跳过压缩的路径添加
        if (fiels.size() > 0) {
            // Uncompressed files are added right away, ahead of the compressed outputs, which only
            // arrive through onSuccess.
            for (File file : fiels) {
                imagePaths.add(file.getPath());
                imageCountView.setText(imagePaths.size() + "/9张");
                imageAdapter.notifyDataSetInvalidated();
            }
        }
        //luban压缩
        Luban.with(this)
                .load(paths)
                .b(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Each compressed file is appended as its callback fires. Because onError
                        // is empty, nothing is added for a file whose compression fails.
                        imagePaths.add(file.getPath());
                        imageCountView.setText(imagePaths.size() + "/9张");
                        imageAdapter.notifyDataSetInvalidated();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    /**
     * Grid adapter over imagePaths: image cells first, then one add cell while fewer than nine
     * images are held.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // For example, 4 images give 5 cells (4 images plus the add cell), while 9 images give
            // exactly 9 cells and no add cell.
            return imagePaths.size() >= 9 ? 9 : imagePaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Matches getCount. With 4 images, positions 0 to 3 are type 0 and position 4 is type
            // 1. With 9 images every position is type 0, and with none the only cell is the add
            // cell.
            if (imagePaths.size() == 0) {
                return 1;
            } else {
                if (imagePaths.size() < 9) {
                    if (position < imagePaths.size()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so each cell gets
            // its own delete listener bound to its current position.
            convertView = LayoutInflater.from(SuggestionFeedbackActivity.this).inflate(
                    R.layout.layout_circle_add_more_item_temp, parent, false);
            RoundedImageView imageView = convertView.findViewById(R.id.iv);
            ImageView imageDeleteView = convertView.findViewById(R.id.image_delete);

            if (getItemViewType(position) == 0) {
                // Loads the image at this position's path, resized to 150 by 150.
                Glide.with(SuggestionFeedbackActivity.this)
                        .load(imagePaths.get(position))
                        .override(150, 150)
                        .j(R.drawable.pic_error)
                        .into(imageView);
                imageDeleteView.setVisibility(View.VISIBLE);
                imageDeleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position is a valid list index because only image cells
                        // (type 0) get this listener. The invalidation that follows rebuilds every
                        // cell, so later deletes use the updated positions.
                        imagePaths.remove(position);
                        imageCountView.setText(imagePaths.size() + "/9张");
                        notifyDataSetInvalidated();
                    }
                });
            } else {
                imageView.setImageResource(R.mipmap.img_feedback_add);
                imageDeleteView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Uploads every entry of imagePaths off the main thread. The four private codes tell
     * onPostExecute whether to open login, show an error toast or go on to submitFeedback.
     */
    private class UploadTask extends AsyncTask<Void, Void, Integer> {
        private final int NOT_LOGIN = 1;
        private final int NO_FILE = 2;
        private final int UPLOAD_FAILED = 3;
        private final int UPLOAD_SUCCESS = 4;

        @Override
        protected Integer doInBackground(Void... params) {
            // With no login, the upload is skipped and onPostExecute opens SMSLoginActivity.
            if (!LoginHelper.isLoggedIn()) {
                return NOT_LOGIN;
                //没有登录
            }

            Map<String, String> uploadMap = new HashMap<>();

            uploadMap.put("access_token", coreManager.getSession().accessToken);
            uploadMap.put("userId", coreManager.getUser().getUserId() + "");
            uploadMap.put("validTime", -1 + "");
            // All paths are sent in one upload call; an empty response is reported as NO_FILE.
            String response = new FileUploader().upload(coreManager.getConfig().uploadUrl, uploadMap,
                    imagePaths);
            if (TextUtils.isEmpty(response)) {
                return NO_FILE;
            } else {
                UploadFileResult result = JSON.parseObject(response, UploadFileResult.class);
                // When the parser rejects the result, the task ends as UPLOAD_FAILED.
                if (ResultParser.defaultParser(SuggestionFeedbackActivity.this, result, true)) {
                    // A partial upload, where the success count differs from the total, fails the
                    // whole task and leaves uploadedImages unchanged.
                    if (result.getSuccess() != result.getTotal()) {
                        return UPLOAD_FAILED;
                    } else {
                        if (result.getData() != null) {
                            UploadFileResult.Data data = result.getData();
                            if (data.getImages() != null && data.getImages().size() > 0) {
                                // Written on the background thread and read later in
                                // submitFeedback. AsyncTask runs onPostExecute after
                                // doInBackground returns, so the value is in place before
                                // submitFeedback is called from there.
                                uploadedImages = JSON.toJSONString(
                                        data.getImages(), UploadFileResult.sImagesFilter);
                                return UPLOAD_SUCCESS;
                            }
                        }
                        return UPLOAD_FAILED;
                    }
                } else {
                    return UPLOAD_FAILED;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work. Each failure branch of onPostExecute dismisses it,
            // while the success branch leaves it up for submitFeedback's callbacks to dismiss.
            ProgressDialogUtil.showProgress(SuggestionFeedbackActivity.this);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Any code other than the three failure codes, which here can only be UPLOAD_SUCCESS,
            // continues to submitFeedback.
            if (integer == NOT_LOGIN) {
                ProgressDialogUtil.dismissProgress();
                startActivity(new Intent(
                        SuggestionFeedbackActivity.this,
                        SMSLoginActivity.class));
            } else if (integer == NO_FILE) {
                ProgressDialogUtil.dismissProgress();
                ToastUtil.showToast(SuggestionFeedbackActivity.this, LocalizedStrings.getString("JXAlert_NotHaveFile"));
            } else if (integer == UPLOAD_FAILED) {
                ProgressDialogUtil.dismissProgress();
                ToastUtil.showToast(SuggestionFeedbackActivity.this, R.string.upload_failed);
            } else {
                submitFeedback();
            }
        }
    }

    private void submitFeedback() {
        // Builds the form that is posted to feedbackUrl: the session token, the user id, the
        // trimmed text, isPhone as "1" or "0" from the switch, the uploaded image JSON, the app
        // version code and the device model.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSession().accessToken);
        params.put("reason", "400");
        params.put("userid", coreManager.getUser().getUserId());
        // The text is trimmed here, so the value sent can be shorter than the 10 characters that
        // enabled the button, for example when it has leading spaces.
        params.put("reportval", suggestionInput.getText().toString().trim());
        params.put("isPhone", phoneSwitch.isChecked() ? "1" : "0");
        params.put("imgs", uploadedImages);
        params.put("versionCode", AppInstallUtil.getVersionCode(context) + "");          // 当前版本号
        params.put("model", Build.MODEL);          // 手机型号
        HttpHelper.newRequest()
                .url(coreManager.getConfig().feedbackUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismissProgress();
                        // Result code 1 is treated as success: a toast, then the screen closes.
                        // Any other code shows the server's message and keeps the input for
                        // another try.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(context, "提交成功");
                            finish();
                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismissProgress();
                        ToastUtil.showNetError(SuggestionFeedbackActivity.this);
                    }
                });

    }

    /**
     * Keeps the submit button and the "n/200" counter in step with the feedback text.
     */
    private class TextLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text disables submit and shows "0/200". 9 characters keep it disabled and show
            // "9/200". 10 or more enable it in deep_purple, so 10 characters show "10/200".
            if (s.length() == 0) {
                submitButton.setTextColor(getResources().getColor(
                        R.color.color_BDC2C8));
                submitButton.setEnabled(false);
                inputLengthView.setText("0/200");
            } else {
                if (s.length() >= 10) {
                    submitButton.setTextColor(getResources().getColor(
                            R.color.deep_purple));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setTextColor(getResources().getColor(
                            R.color.color_BDC2C8));
                    submitButton.setEnabled(false);
                }
                inputLengthView.setText(s.toString().length() + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

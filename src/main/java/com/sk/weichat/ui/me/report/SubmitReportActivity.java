/*
 * Lets the user write a report, attach up to nine images and send both, together with the report
 * target data received in the intent. The text length controls whether the submit button is
 * enabled. Images come from the picker (results handled in onActivityResult) or from the camera
 * screen, which posts a CapturePhotoEvent over EventBus; both end up in selectedImages, which the
 * grid adapter renders. On submit the images are uploaded first and the returned image list is
 * serialized into uploadedImagesJson, then submitReport sends the text, images and target
 * together. Both network calls are held in one CompositeDisposable, which onDestroy disposes while
 * also unregistering from EventBus.
 */
package com.sk.weichat.ui.me.report;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.thridsdk.network.http.api.result.ApiResponse;
import com.sk.weichat.R;
import com.sk.weichat.bean.JsBackDataBean;
import com.sk.weichat.bean.UploadFileResult;
import com.sk.weichat.helper.ResponseParser;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.MultiImagePreviewActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.MatisseImageLoader;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.video.CapturePhotoEvent;
import com.sk.weichat.video.EasyCameraActivity;
import com.sk.weichat.view.MaxLengthInputFilter;
import com.sk.weichat.view.MyGridView;
import com.sk.weichat.view.TipDialog;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubmitReportActivity extends BaseActivity implements View.OnClickListener, PermissionUtils.PermissionCallback {
    /**
     * Also used as the camera permission request code, so permission callbacks and picker results
     * share this value.
     */
    private final static int REQUEST_CODE_IMAGE = 2;
    private final static int REQUEST_CODE_APP_SETTINGS = 3;
    private EditText reportEdit;
    private TextView inputCountView, imageCountView, submitButton;
    private MyGridView imageGridView;
    private ImageGridAdapter imageAdapter;
    /**
     * Local image paths in display order; the grid adapter, the preview screen and the upload all
     * read this list.
     */
    private ArrayList<String> selectedImages;
    /**
     * uploadedImagesJson holds the server image list from the last upload, or null when the report
     * is submitted without images.
     */
    private String jsBackDataJson, uploadedImagesJson;
    private JsBackDataBean jsBackDataBean;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_report);
        getSupportActionBar().hide();
        selectedImages = new ArrayList<>();
        initTitleBar();
        // Registration must happen before the camera screen can post a CapturePhotoEvent;
        // onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.report));
        submitButton = (TextView) findViewById(R.id.tv_title_right);
        submitButton.setTextColor(getResources().getColor(R.color.color_BDC2C8));
        submitButton.setText(getString(R.string.submit));
        // Starts disabled; InputLengthWatcher enables it once the text reaches ten characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        // The extra key is spelled "JsBcakData" and must match the key the caller uses. The JSON
        // is parsed once here and passed unchanged to submitReport.
        jsBackDataJson = getIntent().getStringExtra("JsBcakData");
        jsBackDataBean = JSON.parseObject(jsBackDataJson, JsBackDataBean.class);
        reportEdit = (EditText) findViewById(R.id.edit_report);
        inputCountView = (TextView) findViewById(R.id.tv_input_length);
        reportEdit.addTextChangedListener(new InputLengthWatcher());
        // Caps input at 200 characters, matching the "/200" counter the watcher writes.
        reportEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(200)});
        imageCountView = (TextView) findViewById(R.id.tv_image_number);
        imageGridView = (MyGridView) findViewById(R.id.grid_view);
        imageAdapter = new ImageGridAdapter();
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the trailing add tile, which opens the picker; any other cell opens a
                // read-only preview starting at the tapped image.
                if (imageAdapter.getItemViewType(position) == 1) {
                    openImagePicker();
                } else {
                    Intent intent = new Intent(SubmitReportActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", selectedImages);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                }
            }
        });
    }


    private void openCamera() {
        // Without camera permission, the request uses code 2, the same value as
        // REQUEST_CODE_IMAGE, so a full grant in onPermissionsGranted calls openCamera again.
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent();
            intent.setClass(SubmitReportActivity.this, EasyCameraActivity.class);
            startActivity(intent);
        } else {
            PermissionUtils.requestPermissions(this, 2, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCapturePhoto(CapturePhotoEvent event) {
        selectedImages.add(event.path);
        imageCountView.setText(selectedImages.size() + "/9张");
        imageAdapter.notifyDataSetInvalidated();
    }


    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Returns early when AppUtils.canClick() is false, so repeated taps do not start
            // several uploads.
            if (!AppUtils.canClick()) {
                return;
            }
            // Without images, uploadedImagesJson is cleared and sent as null.
            if (selectedImages.size() > 0) {
                // The report is sent only after the upload succeeds, from handleUploadResult.
                uploadImages(selectedImages);
            } else {
                uploadedImagesJson = null;
                submitReport();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list, boolean isAllGranted) {
        if (isAllGranted && requestCode == REQUEST_CODE_IMAGE) {
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list, boolean isAllDenied) {
        // The permission name in the message comes from the first denied entry only. A permanent
        // denial shows a dialog that can open app settings; any other denial shows a toast.
        boolean hasPermanentDenied = PermissionUtils.hasAlwaysDeniedPermission(this, list.toArray(new String[list.size()]));
        String permissonName = "";
        if (list.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permissonName = getString(R.string.permission_microphone);
        } else if (list.get(0).endsWith(Manifest.permission.CAMERA)) {
            permissonName = getString(R.string.permission_photo);
        }
        if (hasPermanentDenied) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, permissonName), new TipDialog.TipDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Settings are opened with REQUEST_CODE_APP_SETTINGS so that onActivityResult
                    // can retry the camera on return.
                    if (requestCode == REQUEST_CODE_IMAGE) {
                        PermissionUtils.openAppSettings(SubmitReportActivity.this, REQUEST_CODE_APP_SETTINGS);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtils.showToast(SubmitReportActivity.this, getString(R.string.tip_permission_reboot_place_holder, permissonName));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 最后一个参数是PermissionUtils.PermissionCallback的实例
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void openImagePicker() {
        // The number of free slots, 9 minus the images already chosen (e.g. 6 when 3 are
        // selected), is passed into the builder. REQUEST_CODE_IMAGE at the end is the code
        // onActivityResult checks.
        Matisse.from(SubmitReportActivity.this)
                .choose(MimeType.b())
                .b(true)
                .b(9 - selectedImages.size())
                .c(false)
                .a(true)
                .a(R.style.Matisse_Dracula)
                .d(true)
                .c(1024)
                .captureStrategy(new CaptureStrategy(true, "com.evrinia.yueliao.provider"))
                .imageEngine(new MatisseImageLoader())
                .g(REQUEST_CODE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled only on RESULT_OK; the return from settings is checked in the
        // other branch, that is, only when the result code is not RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                if (null != data) {
                    List<String> paths = Matisse.obtainPathResult(data);
                    // Called with true, so the chosen files are kept at their original paths
                    // without compression.
                    handleSelectedImages(paths, true);
                } else {
                    ToastUtils.showToast(SubmitReportActivity.this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                openCamera();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void handleSelectedImages(List<String> paths, boolean isOriginal) {
        // Only paths whose file exists are added, and the counter and grid are refreshed after
        // each one.
        if (isOriginal) {
            LogUtils.log("dev", "原图上传，不压缩，选择原文件路径");
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                if (file.exists()) {
                    selectedImages.add(paths.get(i));
                    imageCountView.setText(selectedImages.size() + "/9张");
                    imageAdapter.notifyDataSetInvalidated();
                }
            }
        } else {
            //处理不支持的格式
            List<File> unsupported = new ArrayList<>();
            // Paths that do not end in a listed extension are collected and removed from paths.
            // The remaining paths go to compressMulPhoto, whose results arrive one by one in
            // addCompressedImage and whose errors are ignored.
            for (int i = 0; i < paths.size(); i++) {
                List<String> supported = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
                boolean contains = false;
                for (int j = 0; j < supported.size(); j++) {
                    if (paths.get(i).endsWith(supported.get(j))) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    unsupported.add(new File(paths.get(i)));
                    paths.remove(i);
                }
            }
            // The collected unsupported files are added to selectedImages as they are, without
            // compression.
            if (unsupported.size() > 0) {
                for (File f : unsupported) {
                    selectedImages.add(f.getPath());
                    imageCountView.setText(selectedImages.size() + "/9张");
                    imageAdapter.notifyDataSetInvalidated();
                }
            }
            YuewanSDK.compressMulPhoto(paths).subscribe(this::addCompressedImage, SubmitReportActivity::ignoreError);
        }
    }

    private void addCompressedImage(File file) throws Exception {
        selectedImages.add(file.getPath());
        imageCountView.setText(selectedImages.size() + "/9张");
        imageAdapter.notifyDataSetInvalidated();
    }

    private void uploadImages(List<String> tempFile) {
        // doOnSubscribe shows the progress dialog as soon as the upload starts, and the
        // subscription is kept so onDestroy can dispose it.
        disposables.add(YuewanSDK.uploadFile(tempFile, 0)
                .doOnSubscribe(this::onUploadSubscribe)
                .subscribe(this::handleUploadResult, this::onUploadError));
    }

    private void onUploadSubscribe(Disposable disposable) throws Exception {
        showProgressDialog();
    }

    private void handleUploadResult(Object object) throws Exception {
        UploadFileResult uploadFileResult = JSON.parseObject(object.toString(), UploadFileResult.class);
        // The progress dialog stays open only when parsing succeeds and the response holds a
        // non-empty image list, because submitReport carries on the same operation. Every other
        // path reaches dismissProgressDialog, including non-null data with no images, which shows
        // no toast.
        if (ResponseParser.defaultParser(SubmitReportActivity.this, uploadFileResult, true)) {
            UploadFileResult.Data data;
            if ((data = uploadFileResult.getData()) != null) {
                if (data.getImages() != null && data.getImages().size() > 0) {
                    // The image list is serialized with UploadFileResult.sImagesFilter, and this
                    // string is what submitReport sends.
                    uploadedImagesJson = JSON.toJSONString(data.getImages(), UploadFileResult.sImagesFilter);
                    submitReport();
                    return;
                }
            } else {
                ToastUtils.showToast(SubmitReportActivity.this, R.string.upload_failed);
            }
        } else {
            ToastUtils.showToast(SubmitReportActivity.this, R.string.upload_failed);
        }
        dismissProgressDialog();
    }

    private void onUploadError(Throwable e) throws Exception {
        dismissProgressDialog();
        ToastUtils.showNetworkError(context);
    }

    private void submitReport() {
        LogUtils.log("report", "提交举报内容...." + uploadedImagesJson);
        // The text is trimmed before sending; uploadedImagesJson may be null when no images were
        // attached.
        disposables.add(YuewanSDK.submitReportUser(
                reportEdit.getText().toString().trim(),
                uploadedImagesJson,
                jsBackDataBean)
                .subscribe(this::onSubmitResult, this::onSubmitError));
    }

    private void onSubmitResult(ApiResponse<Void> response) throws Exception {
        // Result code 1 counts as success: the activity returns RESULT_OK and finishes without
        // dismissing the dialog. Any other code closes the dialog and shows the server message.
        if (response.getResultCode() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            dismissProgressDialog();
            ToastUtils.showToast(context, response.getResultMsg());
        }
    }

    private void onSubmitError(Throwable e) throws Exception {
        dismissProgressDialog();
        ToastUtils.showNetworkError(context);
    }

    /**
     * Compression errors are swallowed, so an image that fails is left out of selectedImages
     * without notice.
     */
    private static void ignoreError(Throwable error) throws Exception {
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Below nine images, one extra cell holds the add tile: 3 images give 4 cells, and 9
            // images give exactly 9 cells with no add tile.
            return selectedImages.size() >= 9 ? 9 : (selectedImages.size() + 1);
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
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the image count are images (type 0) and the one after them is the
            // add tile (type 1). With 9 images every cell is type 0.
            if (selectedImages.size() == 0) {
                return 1;
            }
            if (selectedImages.size() < 9) {
                if (position < selectedImages.size()) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each cell is inflated anew, so the delete listener always captures the position from
            // the current binding.
            View view = LayoutInflater.from(SubmitReportActivity.this).inflate(R.layout.layout_circle_add_more_item_temp, parent, false);
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.iv);
            ImageView delete = (ImageView) view.findViewById(R.id.image_delete);
            if (getItemViewType(position) == 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.a(R.drawable.img_user_defualt);
                requestOptions.c(R.drawable.pic_error);
                requestOptions.k();
                // Thumbnails are requested at 150×150.
                requestOptions.override(150, 150);
                Glide.with(SubmitReportActivity.this)
                        .load(selectedImages.get(position))
                        .apply(requestOptions)
                        .into(imageView);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the image at the position captured when this cell was bound.
                        // Invalidating the grid rebuilds every cell, so later images shift down
                        // one position.
                        selectedImages.remove(position);
                        imageCountView.setText(selectedImages.size() + "/9张");
                        notifyDataSetInvalidated();
                    }
                });
            } else {
                imageView.setImageResource(R.mipmap.img_feedback_add);
                delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class InputLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only at ten characters or more: 9 characters keep it grey and
            // disabled, and 10 turn it purple and enabled. The counter shows the current length
            // out of 200.
            if (s.length() == 0) {
                submitButton.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                submitButton.setEnabled(false);
                inputCountView.setText("0/200");
            } else {
                if (s.length() >= 10) {
                    submitButton.setTextColor(getResources().getColor(R.color.deep_purple));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    submitButton.setEnabled(false);
                }
                inputCountView.setText(s.toString().length() + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

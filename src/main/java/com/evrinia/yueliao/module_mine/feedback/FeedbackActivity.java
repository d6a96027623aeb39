/*
 * Collects a written suggestion and up to nine images, then submits them as feedback. Typing
 * enables the submit button once the text reaches 10 characters. Images come from the Matisse
 * picker through onActivityResult, or from camera events delivered over EventBus, and pile up in
 * mPhotoList, which backs the grid adapter and the "n/9" counter. On submit, a non-empty list is
 * uploaded first and the returned image records are serialized into mImageData before
 * submitFeedBack sends text, contact flag and images; an empty list sends null image data straight
 * away. Camera permission uses request code 2, and the settings screen is opened with code 3 so
 * that coming back from it retries the camera.
 */
package com.evrinia.yueliao.module_mine.feedback;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextOneLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideEngine;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.activity.MultiImagePreviewActivity;
import com.evrinia.yueliao.module_base.base.view.define.DefineGridView;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.volley.Result;
import com.evrinia.yueliao.module_base.funtion.video.view.EasyCameraActivity;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    private TextView tv_title_right;
    private EditText edit_suggestion;
    private TextView tv_image_number;
    private DefineGridView mGridView;
    private PhotoGridAdapter mAdapter;
    /**
     * Local file paths of attached images, read by the adapter, the counter text, the preview
     * screen and the upload; each code path that changes it also refreshes tv_image_number and the
     * grid.
     */
    private ArrayList<String> mPhotoList;
    private TextView tv_input_length;
    /**
     * Request code passed to Matisse and matched in onActivityResult; it is independent of the
     * permission request code 2 used for the camera.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 2;
    /**
     * Equals the literal 3 passed to startApplicationDetailsSettings, so returning from the system
     * settings screen is handled under this code.
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 3;
    /**
     * JSON array of uploaded image records, or null when no photos are attached; it must be set
     * before submitFeedBack reads it.
     */
    private String mImageData;
    private SwitchButton sb_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        getSupportActionBar().hide();
        // Created before initView because the adapter attached there reads the list as soon as the
        // grid lays out.
        mPhotoList = new ArrayList<>();
        initActionBar();
        // Registration lets EventGPU receive camera results; onDestroy unregisters so the bus
        // stops delivering to a finished activity.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.suggestion_feedback));
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setTextColor(getResources().getColor(R.color.color_BDC2C8));
        tv_title_right.setText(getString(R.string.submit));
        // Submit starts disabled and grey; only InputLengthWatcher turns it on, once the text
        // reaches 10 characters.
        tv_title_right.setEnabled(false);
        tv_title_right.setOnClickListener(this);
    }

    private void initView() {
        edit_suggestion = (EditText) findViewById(R.id.edit_suggestion);
        tv_input_length = (TextView) findViewById(R.id.tv_input_length);
        edit_suggestion.addTextChangedListener(new InputLengthWatcher());
        // The 200 limit matches the "/200" denominator the watcher writes into tv_input_length.
        edit_suggestion.setFilters(new InputFilter[]{new MaxTextOneLengthFilter(200)});
        tv_image_number = (TextView) findViewById(R.id.tv_image_number);
        mGridView = (DefineGridView) findViewById(R.id.grid_view);
        mAdapter = new PhotoGridAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the trailing add tile, which opens the picker; a photo cell opens the
                // preview with the whole list and the tapped index, with change_selected set to
                // false.
                if (mAdapter.getItemViewType(position) == 1) {
                    openPhoto();
                } else {
                    Intent intent = new Intent(FeedbackActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", mPhotoList);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    FeedbackActivity.this.startActivity(intent);
                }

            }
        });
        sb_phone = (SwitchButton) findViewById(R.id.sb_phone);

    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Launches the camera screen only when permission is held; otherwise it requests with code
        // 2, and a full grant comes back through onPermissionsGranted, which calls this method
        // again.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.setClass(this, EasyCameraActivity.class);
            startActivity(intent);
        } else {
            PermissionUtil.requestPermissions(this, 2, Manifest.permission.CAMERA);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGPU(EventMessageObj.EventGPU message) {
        // Appends whatever path the event carries, with no check against the nine-image count.
        mPhotoList.add(message.event);
        tv_image_number.setText(mPhotoList.size() + "/9张");
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_title_right) {
            // Submission goes ahead only when AppUtil.isFastClick() returns true; otherwise the
            // tap is dropped.
            if (!AppUtil.isFastClick()) {
                return;
            }
            // With photos, upload runs first and chains into submitFeedBack on success; without
            // photos, mImageData is cleared so the request carries no image data.
            if (mPhotoList.size() > 0) {
                upLoadImages(mPhotoList);
            } else {
                mImageData = null;
                submitFeedBack();
            }
        }

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        if (isAllGranted) {
            // Only a full grant for request code 2 retries the camera; other codes or partial
            // grants do nothing here.
            if (requestCode == 2) {
                openCamera();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllPermanent) {
        // Handle the case where some permissions are denied and might be permanently denied.
        boolean deniedRequestPermissionsAgain = PermissionUtil.deniedRequestPermissionsAgain(this,
                perms.toArray(new String[perms.size()]));

        // The permission label comes from the first denied permission only; if it is neither
        // microphone nor camera, the message is filled with an empty label.
        String data = "";
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            data = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            data = getString(R.string.permission_photo);
        }
        // When PermissionUtil reports that asking again is blocked, a dialog offers the settings
        // screen; otherwise a toast asks the user to retry.
        if (deniedRequestPermissionsAgain) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, data),
                    new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    if (requestCode == 2) {
                        // Settings opens with request code 3, which is REQUEST_CODE_PICK_VIDEO, so
                        // the non-OK branch of onActivityResult reopens the camera if permission
                        // was granted there.
                        PermissionUtil.startApplicationDetailsSettings(FeedbackActivity.this, 3);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil turns the raw arrays into the onPermissionsGranted and
        // onPermissionsDenied callbacks above.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void openPhoto() {
        Matisse
                .from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9 - mPhotoList.size())
                .capture(false)
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .originalEnable(true)
                .maxOriginalSize(1024)
                .captureStrategy(
                        new CaptureStrategy(true, "com.evrinia.yueliao.provider"))
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are read; a cancelled pick leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                if (data != null) {
                    List<String> uri = Matisse.obtainPathResult(data);
                    album(uri, true);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else {
            // Settings returns without RESULT_OK, so this branch is where the camera is retried
            // after permission is granted there.
            if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                    openCamera();
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void album(List<String> mSelected, boolean isOriginal) {
        // Original paths are added unchanged, and the counter and grid update after every single
        // item.
        if (isOriginal) {
            LogUtil.i("原图上传，不压缩，选择原文件路径");
            for (int i = 0; i < mSelected.size(); i++) {
                mPhotoList.add(mSelected.get(i));
                tv_image_number.setText(mPhotoList.size() + "/9张");
                mAdapter.notifyDataSetInvalidated();
            }
            return;
        }
        // Compression path: paths whose suffix is not in the image list are attached as they are
        // and removed from mSelected, so only image paths go to compression.
        List<File> files = new ArrayList<>();
        for (int i = 0; i < mSelected.size(); i++) {
            boolean isConstains = false;
            String type = mSelected.get(i);
            List<String> arrayList = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
            for (int j = 0; j < arrayList.size(); j++) {
                if (type.endsWith(arrayList.get(j))) {
                    isConstains = true;
                    break;
                }
            }
            // Files that are not images are added as they are, the rest get compressed
            if (!isConstains) {
                files.add(new File(mSelected.get(i)));
                mSelected.remove(i);
                // Stepping back after removal keeps the next element from being skipped, e.g.
                // [a.mp4, b.jpg] removes a.mp4 at i=0, i becomes -1, the loop moves back to 0 and
                // checks b.jpg.
                i--;
            }
        }

        if (files.size() > 0) {
            for (File file : files) {
                mPhotoList.add(file.getPath());
                tv_image_number.setText(mPhotoList.size() + "/9张");
                mAdapter.notifyDataSetInvalidated();
            }
        }

        // Compressed files arrive one at a time and each is appended as it comes; the error
        // handler is empty, so a failed compression adds nothing and shows nothing.
        ChatManager.getInstance().compressMulPhoto(mSelected).subscribe((File file) -> {
            mPhotoList.add(file.getPath());
            tv_image_number.setText(mPhotoList.size() + "/9张");
            mAdapter.notifyDataSetInvalidated();
        }, (Throwable throwable) -> {

        });
    }

    private void upLoadImages(List<String> images) {
        // The progress dialog appears when the upload is subscribed; both the success and error
        // handlers dismiss it before doing anything else.
        UserHttpManager.getInstance().uploadImages(images).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe((Object o) -> {
            dismissProgressDialog();
            // The raw response is parsed from its string form; Result.defaultParser must accept
            // it, and the data must be non-null, before image records are read.
            UploadFileResult uploadFileResult = JSON.parseObject(o.toString(), UploadFileResult.class);
            if (Result.defaultParser(this, uploadFileResult, true)) {
                if (uploadFileResult.getData() != null) {
                    UploadFileResult.Data upResult = uploadFileResult.getData();
                    if (upResult.getImages() != null && upResult.getImages().size() > 0) {
                        // sImagesFilter controls which image fields are serialized into
                        // mImageData, which submitFeedBack then sends.
                        mImageData = JSON.toJSONString(upResult.getImages(), UploadFileResult.sImagesFilter);
                        submitFeedBack();
                    }
                } else {
                    ToastUtil.showToast(this, R.string.upload_failed);
                }
            } else {
                ToastUtil.showToast(this, R.string.upload_failed);
            }

        }, (Throwable throwable) -> {
            dismissProgressDialog();
            ToastUtil.showNetError(mContext);
        });
    }

    @SuppressLint("CheckResult")
    private void submitFeedBack() {
        // Sends trimmed text, "1" or "0" from the phone switch, and mImageData, which is null when
        // no photos were attached.
        UserHttpManager.getInstance().submitFeedBack(edit_suggestion.getText().toString().trim(), sb_phone.isChecked()? "1" : "0", mImageData).subscribe((ObjectResult<String> objectResult) -> {
            // Success closes the screen; any other result code shows the server's message and
            // keeps the user's input.
            if (objectResult.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(mContext, "提交成功");
                finish();
            } else {
                ToastUtil.showToast(mContext, objectResult.getResultMsg());
            }
        }, (Throwable throwable) -> {
            ToastUtil.showErrorNet(this);
        });
    }

    private class InputLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Thresholds: empty text shows "0/200" and disables submit; 1 to 9 characters keep it
            // grey and disabled; 10 or more enable it in purple, e.g. 12 characters give "12/200"
            // and an active button.
            if (s.length() == 0) {
                tv_title_right.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                tv_title_right.setEnabled(false);
                tv_input_length.setText("0/200");
            } else {
                if (s.length() >= 10) {
                    tv_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
                    tv_title_right.setEnabled(true);
                } else {
                    tv_title_right.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    tv_title_right.setEnabled(false);
                }
                tv_input_length.setText(s.toString().length() + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Below nine photos one extra cell holds the add tile, e.g. 3 photos give 4 cells with
            // the tile at position 3; at nine or more the count stops at 9 and the tile
            // disappears.
            if (mPhotoList.size() >= 9) {
                return 9;
            } else {
                return mPhotoList.size() + 1;
            }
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
            // Must agree with getCount: positions below the list size are photos (0), and the
            // single position after them is the add tile (1).
            if (mPhotoList.size() == 0) {
                return 1;
            } else if (mPhotoList.size() < 9) {
                if (position < mPhotoList.size()) {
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
            // A new view is inflated on every call, so each cell's delete listener is bound to the
            // position it was drawn for.
            View view = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.layout_circle_add_more_item_temp, parent, false);
            RoundedImageView iv_photo = (RoundedImageView) view.findViewById(R.id.iv);
            ImageView image_delete = (ImageView) view.findViewById(R.id.image_delete);
            if (getItemViewType(position) == 0) {
                RequestOptions mRequestOption = new RequestOptions();
                mRequestOption.placeholder(R.drawable.img_user_defualt);
                mRequestOption.error(R.drawable.pic_error);
                mRequestOption.centerCrop();
                // Thumbnails are decoded at 150×150 and center-cropped, whatever the size of the
                // source file.
                mRequestOption.override(150, 150);
                Glide.with(FeedbackActivity.this).load(mPhotoList.get(position)).apply(mRequestOption).into(iv_photo);
                image_delete.setVisibility(View.VISIBLE);
                image_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the bound position; invalidating redraws every cell, so later
                        // photos move down one index and get listeners for their new positions.
                        mPhotoList.remove(position);
                        tv_image_number.setText(mPhotoList.size() + "/9张");
                        notifyDataSetInvalidated();

                    }
                });
            } else {
                // The add tile shows the plus image and hides the delete icon, because there is
                // nothing to remove.
                iv_photo.setImageResource(R.mipmap.img_feedback_add);
                image_delete.setVisibility(View.GONE);
            }
            return view;

        }
    }
}

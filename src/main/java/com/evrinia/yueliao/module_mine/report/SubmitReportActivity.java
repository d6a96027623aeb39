/*
 * Screen where the user writes a report of 10 to 200 characters, attaches up to nine images and
 * submits it together with the JsBackDataBean parsed from the "JsBcakData" intent extra. Images
 * reach mPhotoList from the Matisse picker (onActivityResult, then album) or from EventBus
 * EventGPU events, and that list drives both GridViewAdapter and the "n/9张" label. On submit,
 * attached photos are uploaded first and submitReport runs from the upload callback; with no
 * photos submitReport runs directly. Upload and submit subscriptions are kept in mDisposables and
 * disposed in onDestroy.
 */
package com.evrinia.yueliao.module_mine.report;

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
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextOneLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideEngine;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.activity.MultiImagePreviewActivity;
import com.evrinia.yueliao.module_base.base.view.define.DefineGridView;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.volley.Result;
import com.evrinia.yueliao.module_base.funtion.user.bean.JsBackDataBean;
import com.evrinia.yueliao.module_base.funtion.video.view.EasyCameraActivity;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提交举报内容
 */
public class SubmitReportActivity extends BaseActivity implements
        View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * Serves as both the Matisse request code and the camera permission request code, and
     * onPermissionsGranted, onPermissionsDenied and onActivityResult branch on it.
     */
    private final static int REQUEST_CODE_PICK_PHOTO = 2;
    /**
     * Request code for the app settings screen; onActivityResult treats a non-OK result with this
     * code as a return from settings and checks the camera permission again.
     */
    private final static int REQUEST_CODE_PICK_VIDEO = 3;

    private EditText mEditReport;

    private TextView mTvTitleRight;
    private TextView mTvInputLength;
    private TextView mTvImageNumber;

    private DefineGridView mGridView;
    private GridViewAdapter mAdapter;

    /**
     * Local paths of the attached images, in grid order; the adapter indexes it directly by grid
     * position, and the picker limit keeps it at nine or fewer.
     */
    private ArrayList<String> mPhotoList;
    private String mJsBcakData;
    private JsBackDataBean mJsBackDataBean;
    /**
     * JSON of the uploaded image records, or null when the report has no photos; it must be set
     * before submitReport reads it.
     */
    private String mImageData;
    /**
     * Holds the upload and submit subscriptions so onDestroy can dispose them; the compression
     * subscription in album is not added here.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_report);
        getSupportActionBar().hide();

        mPhotoList = new ArrayList<>();
        initActionBar();
        // Pairs with the unregister in onDestroy; it must come before any EventGPU event is
        // expected.
        EventBus.getDefault().register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mDisposables.dispose();
    }

    private void initActionBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvCenter = (TextView) findViewById(R.id.tv_title_center);
        tvCenter.setText(getString(R.string.report));

        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvTitleRight.setTextColor(getResources().getColor(R.color.color_BDC2C8));
        mTvTitleRight.setText(getString(R.string.submit));
        // Submit starts disabled, and MyTextWatcher enables it once the text has at least 10
        // characters.
        mTvTitleRight.setEnabled(false);
        mTvTitleRight.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        mJsBcakData =getIntent().getStringExtra("JsBcakData");
        mJsBackDataBean = JSON.parseObject(mJsBcakData, JsBackDataBean.class);
        mEditReport = (EditText) findViewById(R.id.edit_report);

        mTvInputLength = (TextView) findViewById(R.id.tv_input_length);
        mEditReport.addTextChangedListener(new MyTextWatcher());
        // The 200 passed here matches the "/200" shown by the length counter.
        mEditReport.setFilters(new InputFilter[]{
                new MaxTextOneLengthFilter(200)
        });
        mTvImageNumber = (TextView) findViewById(R.id.tv_image_number);

        mGridView = (DefineGridView) findViewById(R.id.grid_view);
        mAdapter = new GridViewAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // View type 1 is the trailing add tile; type 0 is an attached photo whose position
                // is also its index in mPhotoList, which the preview receives along with the whole
                // list.
                if (mAdapter.getItemViewType(position) == 1) {
                    openPhoto();
                } else {
                    // 图片预览
                    Intent intent = new Intent(SubmitReportActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", mPhotoList);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                }
            }
        });
    }

    private void openCamera() {
        // With the permission it opens EasyCameraActivity; otherwise it requests it, and
        // onPermissionsGranted calls openCamera again once granted.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.setClass(this, EasyCameraActivity.class);
            startActivity(intent);
        } else {
            PermissionUtil.requestPermissions(this,REQUEST_CODE_PICK_PHOTO, Manifest.permission.CAMERA);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGPU(EventMessageObj.EventGPU gpuImage) {
        mPhotoList.add(gpuImage.event);
        mTvImageNumber.setText(mPhotoList.size()+"/9张");
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view) {
        if(view == mTvTitleRight){
            // Returns early when AppUtil.isFastClick() reports false, so repeated taps do not
            // start a second upload or submit.
            if (!AppUtil.isFastClick()) return;
            // With photos, the report is sent from the upload callback once mImageData is set;
            // without photos it is sent with mImageData cleared to null.
            if(mPhotoList.size()>0){
                upLoadImages(mPhotoList);
            }else{
                mImageData = null;
                submitReport();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Acts only when every requested permission was granted, and only for the camera request
        // code.
        if (isAllGranted) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                openCamera();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAlways) {
        // The result picks the reply: true shows a dialog leading to the app settings, false shows
        // a toast.
        boolean status = PermissionUtil.deniedRequestPermissionsAgain(
                this, perms.toArray(new String[perms.size()]));
        final String permission;
        // Only the first denied permission names the dialog text; anything other than the
        // microphone or camera leaves the placeholder empty.
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            permission = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            permission = getString(R.string.permission_photo);
        } else {
            permission = "";
        }

        if (status) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, permission), new TipDialog.ConfirmOnClickListener() {
                @Override
                public void confirm() {
                    if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                        // Opens settings with REQUEST_CODE_PICK_VIDEO so onActivityResult can
                        // recheck the camera permission on return.
                        PermissionUtil.startApplicationDetailsSettings(SubmitReportActivity.this, REQUEST_CODE_PICK_VIDEO);
                    }
                }
            });
            tipDialog.show();
        } else {
            ToastUtil.showToast(this,
                    getString(R.string.tip_permission_reboot_place_holder, permission));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil dispatches the outcome back to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 从相册选择图片
     */
    private void openPhoto() {
        // maxSelectable is what is left of nine; with 4 attached, at most 5 more can be picked.
        // With 9 attached the grid has no add tile, so this is not reached from the grid.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9 - mPhotoList.size())
                .capture(false)
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .originalEnable(true)
                .maxOriginalSize(1024).captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true,"com.evrinia.yueliao.provider"))
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                if (data != null) {
                    // Passes true, so picked paths take the uncompressed branch of album.
                    album(Matisse.obtainPathResult(data), true);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else {
            // 从应用设置页返回
            if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                    openCamera();
                }
            }
        }
    }

    /**
     * 将选中的图片加入列表，original 为 false 时先压缩图片
     */
    @SuppressLint("CheckResult")
    private void album(List<String> filePaths, boolean original) {
        if (original) {
            LogUtil.i("原图上传，不压缩，选择原文件路径");
            // Only paths that exist on disk are added, and the label and grid are refreshed after
            // each one.
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                if (file.exists()) {
                    mPhotoList.add(filePaths.get(i));
                    mTvImageNumber.setText(mPhotoList.size()+"/9张");
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        } else {
            // Paths whose end is none of the listed extensions are collected in deleteFile and
            // added uncompressed; the rest are handed to compressMulPhoto. The match is
            // case-sensitive, so "a.JPG" counts as unmatched.
            List<File> deleteFile = new ArrayList<>();
            for (int i = 0; i < filePaths.size(); i++) {
                boolean flag = false;
                List<String> types = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
                for (int j = 0; j < types.size(); j++) {
                    if (filePaths.get(i).endsWith(types.get(j))) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    deleteFile.add(new File(filePaths.get(i)));
                    filePaths.remove(i);
                }
            }

            if(deleteFile.size()>0){
                for(File file:deleteFile){
                    mPhotoList.add(file.getPath());
                    mTvImageNumber.setText(mPhotoList.size()+"/9张");
                    mAdapter.notifyDataSetInvalidated();
                }
            }
            // Each compressed file is appended as it is emitted; the error handler does nothing,
            // so a failed compression adds no image.
            ChatManager.getInstance()
                    .compressMulPhoto(filePaths)
                    .subscribe((File file) -> {
                                mPhotoList.add(file.getPath());
                                mTvImageNumber.setText(mPhotoList.size()+"/9张");
                                mAdapter.notifyDataSetInvalidated();
                            },
                            (Throwable throwable) -> {
                            });
        }
    }

    /**
     * 上传图片
     */
    private void upLoadImages(final List<String> images) {
        // The progress dialog opens when the upload is subscribed and stays open through
        // submitReport on success; it is closed only on the failure paths here or in submitReport,
        // or when the activity finishes.
        mDisposables.add(UserHttpManager.getInstance().uploadImages(images)
                .doOnSubscribe((io.reactivex.disposables.Disposable disposable) -> {
                    showDefaultMessageProgressDialog();
                }).subscribe((Object responseBody) -> {
            UploadFileResult result = JSON.parseObject(responseBody.toString(), UploadFileResult.class);
            if (Result.defaultParser(this, result, true)) {
                if (null != result.getData()) {
                    UploadFileResult.Data resultData = result.getData();
                    if (null != resultData.getImages() && resultData.getImages().size() > 0) {
                        //去掉图片的空字段的参数值
                        mImageData = JSON.toJSONString(resultData.getImages(),
                                UploadFileResult.sImagesFilter, new SerializerFeature[0]);
                        submitReport();
                        // Returning here skips dismissProgressDialog so the dialog covers the
                        // submit call; if the data has no images, control falls through and the
                        // dialog closes with no toast.
                        return;
                    }
                } else {
                    ToastUtil.showToast(this, R.string.upload_failed);
                }
            } else {
                ToastUtil.showToast(this, R.string.upload_failed);
            }
            dismissProgressDialog();
        }, (Throwable throwable) -> {
            dismissProgressDialog();
            ToastUtil.showNetError(mContext);
        }));
    }

    /**
     * 提交举报
     */
    private void submitReport() {
        LogUtil.i("提交举报内容...."+ mImageData);
        // Sends the trimmed text, mImageData (null when there are no photos) and the bean parsed
        // from the intent.
        mDisposables.add(BaseHttpManager.submitReportUser(mEditReport.getText().toString().trim(), mImageData,mJsBackDataBean)
                .subscribe((ObjectResult<Void> result) -> {
                    // On success it returns RESULT_OK to the caller and finishes; otherwise it
                    // closes the dialog and shows the server's message.
                    if(result.getResultCode()==Result.CODE_SUCCESS){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else {
                        dismissProgressDialog();
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                },(Throwable throwable) -> {
                    dismissProgressDialog();
                    ToastUtil.showNetError(mContext);
                }));
    }

    private class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per photo plus the add tile, capped at nine: 3 photos give 4 cells, while 9
            // photos give 9 cells and no add tile.
            return mPhotoList.size()>=9? 9 : mPhotoList.size()+1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * With 3 photos, positions 0 to 2 return 0 (photo) and position 3 returns 1 (add tile);
         * with 9 photos every position is a photo.
         */
        @Override
        public int getItemViewType(int position) {
            if(mPhotoList.size() == 0 ){
                    return 1;
            }else if(mPhotoList.size()<9){
                if(position<mPhotoList.size()){
                    return 0;
                }else {
                    return 1;
                }
            }else{
                return 0;
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a new cell on every call instead of reusing the recycled view, so listeners
            // and images are always bound to the current position.
            view = LayoutInflater.from(SubmitReportActivity.this)
                    .inflate(R.layout.layout_circle_add_more_item_temp, viewGroup, false);
            RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(R.id.iv);
            ImageView imageDelete = (ImageView) view.findViewById(R.id.image_delete);

            if(getItemViewType(position) == 0){
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.img_user_defualt);
                options.error(R.drawable.pic_error);
                options.centerCrop();
                // Loads a 150×150 center-cropped thumbnail instead of the full image.
                options.override(150,150);

                Glide.with(SubmitReportActivity.this)
                        .load(mPhotoList.get(position))
                        .apply(options)
                        .into(roundedImageView);
                imageDelete.setVisibility(View.VISIBLE);

                imageDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the cell was built; invalidating
                        // rebuilds every cell, so later cells are rebound to their shifted
                        // indexes.
                        mPhotoList.remove(position);
                        mTvImageNumber.setText(mPhotoList.size()+"/9张");
                        notifyDataSetInvalidated();
                    }
                });
            }else{
                roundedImageView.setImageResource(R.mipmap.img_feedback_add);
                imageDelete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Submit is enabled only from 10 characters up: at 9 characters it stays grey and
            // disabled and the counter reads "9/200".
            if (charSequence.length() == 0) {
                mTvTitleRight.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                mTvTitleRight.setEnabled(false);

                mTvInputLength.setText("0/200");
            } else {
                if (charSequence.length() >= 10) {
                    mTvTitleRight.setTextColor(getResources().getColor(R.color.deep_purple));
                    mTvTitleRight.setEnabled(true);
                } else {
                    mTvTitleRight.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    mTvTitleRight.setEnabled(false);
                }
                mTvInputLength.setText(charSequence.toString().length() + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}

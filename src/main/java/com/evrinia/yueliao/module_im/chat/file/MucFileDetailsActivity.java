/*
 * Shows one group file's icon, name and size, and drives its download through the shared
 * DownloadManager, registering as an observer in onCreate and removing itself in onDestroy. The
 * DownBean snapshot in mDownBean decides both what updateView shows and what the action button
 * does in onAction. It is taken from getDownloadState at start and replaced by each matching
 * onDownLoadInfoChange callback. Once the file is downloaded, it is handed to another app through
 * a FileProvider content Uri with a read grant.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;

import java.io.File;

/**
 * 文件详情：显示文件信息，下载（可暂停、继续），下载完成后用其它应用打开
 */
@Route(path = "/im/MucFileDetailsActivity")
public class MucFileDetailsActivity extends BaseActivity implements DownloadManager.DownLoadObserver {
    private MucFileBean mData;
    private TextView mProgressTv;
    private ProgressBar mProgressBar;
    private TextView mActionTv;
    private DownBean mDownBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_file_details);
        mData = (MucFileBean) getIntent().getSerializableExtra("data");

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.file_details);
        // On a missing extra, mDownBean stays null and no observer is added, so nothing below may
        // run.
        if (mData == null) {
            ToastUtil.showErrorData(mContext);
            finish();
            return;
        }

        // Only the part after the last '/' is shown, so "docs/a.PDF" gives name "a.PDF" and type
        // "pdf". A name without '.' makes the whole lowercased name the type, and a null name
        // gives an empty name and type.
        String fileName = mData.getName() == null ? "" : mData.getName().substring(mData.getName().lastIndexOf("/") + 1);
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        AvatarHelper.getInstance().fillFileView(fileType, (ImageView) findViewById(R.id.iv_file_type));
        ((TextView) findViewById(R.id.tv_file_name)).setText(fileName);
        ((TextView) findViewById(R.id.tv_file_size)).setText(GetFileSizeUtil.formatFileSize(mData.getSize()));
        mProgressTv = findViewById(R.id.tv_progress);
        mProgressBar = findViewById(R.id.progress_bar);
        mActionTv = findViewById(R.id.tv_action);
        mActionTv.setOnClickListener(v -> onAction());

        // The state is read before the observer is added, then updateView renders that snapshot.
        // Later changes arrive only through onDownLoadInfoChange.
        mDownBean = DownloadManager.instance().getDownloadState(mData);
        DownloadManager.instance().addObserver(this);
        updateView();
    }

    @Override
    protected void onDestroy() {
        DownloadManager.instance().deleteObserver(this);
        super.onDestroy();
    }

    private void onAction() {
        // The button follows the state. Downloading or waiting pauses, downloaded opens the local
        // file, and any other state (paused, error or none) calls download again.
        switch (mDownBean.state) {
            case DownloadManager.STATE_DOWNLOADING:
            case DownloadManager.STATE_WAITING:
                DownloadManager.instance().pause(mData);
                break;
            case DownloadManager.STATE_DOWNLOADED:
                openFile(new File(mDownBean.filePath));
                break;
            default:
                DownloadManager.instance().download(mData);
                break;
        }
    }

    @Override
    public void onDownLoadInfoChange(DownBean downBean) {
        // The manager reports changes for any file, so only beans whose url equals this file's url
        // are applied. The bean's state and progress are kept in step with them.
        if (downBean != null && TextUtils.equals(downBean.url, mData.getUrl())) {
            mDownBean = downBean;
            mData.setState(downBean.state);
            mData.setProgress(downBean.cur);
            updateView();
        }
    }

    private void updateView() {
        // The total falls back to the listed file size while the record has no max yet. For
        // example, cur 512 of max 2048 gives 512*100/2048 = 25 percent. A max of 0 gives 0 instead
        // of dividing by zero.
        long max = mDownBean.max > 0 ? mDownBean.max : mData.getSize();
        int percent = max > 0 ? (int) (mDownBean.cur * 100 / max) : 0;
        // Waiting shows the same progress and pause label as downloading.
        switch (mDownBean.state) {
            case DownloadManager.STATE_DOWNLOADING:
            case DownloadManager.STATE_WAITING:
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(percent);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgressTv.setText(getString(R.string.download_progress_place_holder, percent));
                mActionTv.setText(R.string.pause_download);
                break;
            case DownloadManager.STATE_PAUSED:
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(percent);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgressTv.setText(getString(R.string.download_progress_place_holder, percent));
                mActionTv.setText(R.string.continue_download);
                break;
            case DownloadManager.STATE_DOWNLOADED:
                mProgressBar.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                mActionTv.setText(R.string.open_file);
                break;
            case DownloadManager.STATE_ERROR:
                mProgressBar.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgressTv.setText(R.string.download_failed);
                mActionTv.setText(R.string.download_again);
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                mActionTv.setText(R.string.download_file);
                break;
        }
    }

    private void openFile(File file) {
        if (!file.exists()) {
            ToastUtil.showToast(mContext, R.string.tip_file_not_exist);
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        try {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException for a file outside the provider's paths, and that error
            // ends in the same toast as having no app to open the file.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
            // Without this grant the receiving app could not read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            LogUtil.e("MucFileDetailsActivity open " + file, e);
            ToastUtil.showToast(mContext, R.string.tip_no_app_open_file);
        }
    }
}

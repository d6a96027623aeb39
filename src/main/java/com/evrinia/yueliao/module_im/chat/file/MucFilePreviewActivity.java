/*
 * Shows a group file as a full-screen image titled with its file name. Glide loads the downloaded
 * copy when it is on disk and the file's server url otherwise.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_im.R;

import java.io.File;

/**
 * 预览已下载的群文件图片
 */
public class MucFilePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_file_preview);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());

        MucFileBean data = (MucFileBean) getIntent().getSerializableExtra("data");
        if (data == null) {
            ToastUtil.showErrorData(mContext);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title_center)).setText(new File(data.getName()).getName());
        // The local path comes from DownloadManager's record for this file. The record's filePath
        // must not be null, since new File rejects a null path.
        DownBean downBean = DownloadManager.instance().getDownloadState(data);
        File file = new File(downBean.filePath);
        ImageView imageView = findViewById(R.id.iv_image);
        // 本地文件不在时按网络地址显示
        if (file.exists()) {
            Glide.with(this).load(file).into(imageView);
        } else {
            Glide.with(this).load(data.getUrl()).into(imageView);
        }
    }
}

/*
 * Previews a screenshot file and, when the user taps send, returns the same path to the calling
 * activity. startForResult puts the path under KEY_IMAGE_PATH. onCreate reads it back and closes
 * with a toast if the file is missing. parseResult reads the path from the result intent.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_im.R;

import java.io.File;

/**
 * 截屏后快速发送：预览截图，确认后把图片路径返回给聊天界面发送
 */
public class QuickSendPreviewActivity extends BaseActivity {
    /**
     * The same key is used for the request and the result intent, which is what lets parseResult
     * read the path back.
     */
    private static final String KEY_IMAGE_PATH = "image_path";

    private String mImagePath;

    public static void startForResult(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, QuickSendPreviewActivity.class);
        intent.putExtra(KEY_IMAGE_PATH, imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 取出要发送的图片路径
     */
    public static String parseResult(Intent data) {
        // Expects the result intent set by the send button; leaving by the back button sets no
        // result, so the caller gets RESULT_CANCELED with null data and must check for RESULT_OK
        // first.
        return data.getStringExtra(KEY_IMAGE_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_send_preview);
        mImagePath = getIntent().getStringExtra(KEY_IMAGE_PATH);

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.quick_send_preview);

        File file = mImagePath == null ? null : new File(mImagePath);
        // A null path and a missing file are handled the same way.
        if (file == null || !file.exists()) {
            ToastUtil.showToast(mContext, R.string.tip_screenshot_not_found);
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.iv_image);
        Glide.with(this).load(file).into(imageView);

        findViewById(R.id.tv_send).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(KEY_IMAGE_PATH, mImagePath);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}

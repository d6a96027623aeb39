/*
 * Full-screen preview of a single image URI. Callers start it through startImagePreviewActivity,
 * which stores the URI in the intent, and onCreate places an ImageDetailFragment for that URI into
 * fl_content.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImageDetailFragment;
import com.evrinia.yueliao.module_im.R;

public class ImagePreviewActivity extends BaseActivity {

    /**
     * Private, so the extra is written only by startImagePreviewActivity within this class.
     */
    private static final String key = "ImagePreviewActivity_key";

    public static final void startImagePreviewActivity(final Context context, String uri){

        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(key, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview2);

        getSupportActionBar().hide();
        // A missing extra or an empty URI leaves the content area with no fragment.
        String uri = "";

        if (null != getIntent()) {
            uri = getIntent().getStringExtra(key);
        }
        if(!TextUtils.isEmpty(uri)){
            ImageDetailFragment imageDetailFragment = ImageDetailFragment.newInstance(uri);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, imageDetailFragment).commit();
        }


    }
}

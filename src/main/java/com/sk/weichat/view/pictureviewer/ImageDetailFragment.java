/*
 * Shows one image from a url in a PhotoView: newInstance stores the url in the fragment arguments,
 * and initData reads it back, loads it into the view and makes a tap finish the hosting activity.
 */
package com.sk.weichat.view.pictureviewer;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.l;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseFragment;

public class ImageDetailFragment extends BaseFragment {
    private String url;
    private PhotoViewAttacher photoAttacher;
    private PhotoView photoView;
    private ProgressBar progressBar;

    public static ImageDetailFragment newInstance(String imageUrls) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // The key must match the getString("url") in initData; the fragment framework keeps
        // arguments across recreation.
        args.putString("url", imageUrls);
        f.setArguments(args);
        return f;
    }

    @Override
    public void release() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_detail_fragment;
    }

    @Override
    protected void initData() {
        url = getArguments() != null ? getArguments().getString("url") : null;
        photoView = (PhotoView) findViewById(R.id.image);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // A null url, from missing arguments, is still passed to the loader; the same failure
        // drawable is given to both j and d before targeting photoView.
        l.a(context).a(url).j(R.drawable.image_download_fail_icon)
                .d(R.drawable.image_download_fail_icon).a(photoView);
    }
}

/*
 * Shows one image, whose url arrives through the fragment arguments, in a zoomable PhotoView
 * loaded by Glide. newInstance stores the url under the "url" key, and initView reads it back,
 * makes a tap on the image close the host activity, and starts the load. When the load fails, a
 * back button and an error text become visible and the back button is given its click handler. A
 * successful load is left entirely to Glide.
 */
package com.evrinia.yueliao.module_base.funtion.other.pictureviewer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;

public class ImageDetailFragment extends BaseFragment {
    private String mImageUrl;
    private PhotoView mImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar progressBar;

    /**
     * The url goes into the arguments Bundle under the "url" key, which is the key initView reads;
     * a null url is stored as it is.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }


    @Override
    protected int inflateLayoutId() {
        return R.layout.image_detail_fragment;
    }

    @Override
    protected void initView() {
        TextView tvError = (TextView) findViewById(R.id.tv_error);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        // Falls back to null when the fragment was created without arguments, so the Glide load
        // below is started with a null model.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        mImageView = (PhotoView) findViewById(R.id.image);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mActivity comes from BaseFragment, so a tap anywhere on the image closes the
                // whole activity, not only this fragment.
                mActivity.finish();
            }
        });

        Glide.with(mActivity)
                .asDrawable()
                .load(mImageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The back button and error text stay hidden unless the load fails, and
                        // the button gets its click handler only at that point.
                        ivBack.setVisibility(View.VISIBLE);
                        tvError.setVisibility(View.VISIBLE);
                        ivBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Activity activity = getActivity();
                                // The click can arrive after the fragment is detached or the
                                // activity is destroyed, so it returns instead of calling finish.
                                if (activity == null || activity.isDestroyed()) {
                                    return;
                                }
                                getActivity().finish();
                            }
                        });
                        // Returning false lets Glide go on and update the target in its usual way.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false keeps Glide's normal step of setting the drawable into
                        // mImageView.
                        return false;
                    }
                })
                .into(mImageView);
    }

    @Override
    public void loadingData() {

    }
}

/*
 * Reads a list of image sources and a start index from the intent and feeds them to a ViewPager
 * through ImagePagerAdapter. The page listener keeps a "current/total" label in step with the
 * pager. Pages are built on demand: each one gets an ImageView that Glide fills, and the view is
 * removed again when the pager drops that page.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.R;

import java.util.ArrayList;

/**
 * Swipeable full-screen preview of the "images" extra (paths or urls), opened at the "position"
 * extra. The title shows which image of how many is in view; a tap on an image closes the screen.
 */
public class MultiImagePreviewActivity extends BaseActivity {

    private ArrayList<String> mImages;
    private TextView mIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_preview);
        getSupportActionBar().hide();
        mImages = getIntent().getStringArrayListExtra("images");
        // A missing extra becomes an empty list, so getCount and showIndex can use mImages without
        // null checks, and the pager then has no pages.
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIndexView = (TextView) findViewById(R.id.tv_title_center);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range index is ignored and the pager stays on page 0; false skips the scroll
        // animation.
        if (position >= 0 && position < mImages.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Sets the label for the opening page directly, because when the pager stays on page 0
        // there is no page change for onPageSelected to report.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions are 0-based, so position 2 of 5 images shows "3/5"; an empty list shows an
        // empty label.
        mIndexView.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key object for each page is the ImageView itself, as returned by
            // instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Glide loads asynchronously and is tied to this activity's lifecycle, so the page is
            // added to the container before its image arrives.
            Glide.with(MultiImagePreviewActivity.this).load(mImages.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // A page the pager no longer keeps is taken out of the container; a later visit builds
            // a new ImageView and loads the image again.
            container.removeView((View) object);
        }
    }
}

/*
 * Full-screen image pager: the launching intent supplies a list of urls and a start index, a
 * PhotoPagerAdapter inflates one PhotoView page per url, and a text indicator shows the 1-based
 * page number over the page count. Tapping a photo finishes the activity. The current page is
 * written to the saved state and, on recreation, takes precedence over the intent's index.
 * FragmentImagePagerAdapter pages the same list with one ImageDetailFragment per url.
 */
package com.sk.weichat.view.pictureviewer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.l;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sk.weichat.R;

import java.util.List;

public class ImagePagerActivity extends FragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String KEY_STATE_POSITION = "STATE_POSITION";
    private HackyViewPager viewPager;
    private int currentPosition;
    private TextView indicatorView;
    private List<String> imageUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // Unchecked cast of a serializable list; if the extra is absent the list is null and both
        // adapters report zero pages.
        imageUrls = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        viewPager = (HackyViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(new PhotoPagerAdapter(imageUrls, this));

        indicatorView = (TextView) findViewById(R.id.indicator);
        // Always starts at page 1 regardless of currentPosition; the listener below corrects it
        // when setCurrentItem moves to another page.
        String text = getString(R.string.viewpager_indicator,
                1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so on the third page of five the indicator is formatted
                // with 3 and 5.
                String text = getString(R.string.viewpager_indicator,
                        position + 1, viewPager.getAdapter().getCount());
                indicatorView.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        // The restored position overrides the intent index, so recreation keeps the page that was
        // showing.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(KEY_STATE_POSITION);
        }
        // Runs after the listener is registered, so moving away from page 0 fires onPageSelected
        // and updates the indicator; for index 0 nothing fires, and the initial text already fits.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt(KEY_STATE_POSITION, viewPager.getCurrentItem());
    }

    private class FragmentImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<String> imageUrls;

        public FragmentImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.imageUrls = fileList;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls.get(position);
            return ImageDetailFragment.newInstance(url);
        }
    }


    class PhotoPagerAdapter extends PagerAdapter {
        List<String> imageUrls;
        LayoutInflater inflater;

        public PhotoPagerAdapter(List<String> imageUrls, Context context) {
            this.imageUrls = imageUrls;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; container.addView below attaches it, and destroyItem
            // removes it again.
            View itemView = inflater.inflate(R.layout.image_detail_fragment, null);
            PhotoView imageView = (PhotoView) itemView.findViewById(R.id.image);

            imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView iv, float v, float v1) {
                    finish();
                }
            });
            // Loads the url for this position with a failure drawable; imageUrls is non-null here
            // because getCount returned at least position + 1.
            l.a(ImagePagerActivity.this).a(imageUrls.get(position)).j(R.drawable.image_download_fail_icon).a(imageView);
            container.addView(itemView);

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to View.
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }
}

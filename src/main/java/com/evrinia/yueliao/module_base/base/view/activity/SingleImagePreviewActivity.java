/*
 * Shows one image full screen in a zoomable PhotoView, loaded with Glide from the "path" extra (a
 * URL or a local file path) or, when "IsLocal" is true, from a bundled drawable. On Lollipop and
 * later it animates bounds and transform as a shared-element transition from the caller's view,
 * postponing the enter animation until the load succeeds or fails or 500 ms pass. A tap goes back,
 * a long press offers saving the image to the gallery, and callers starting it for a result always
 * get RESULT_OK.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.dialog.SaveWindow;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;

/**
 * 单张图片预览界面
 */
public class SingleImagePreviewActivity extends BaseActivity {

    private PhotoView mImageView;          //图片

    private String mImagePath;//图片的路径
    private boolean isLocal=false;//是否加载本地资源图片
    /**
     * Created anew on each long press and dismissed by its own click listener.
     */
    private SaveWindow mSaveWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // Set here because finish() delivers the result before onStop runs.
        setResult(Activity.RESULT_OK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionSet set = new TransitionSet();
            //改变view从一个状态到另一个状态的位置大小,执行改变的过程播放动画
            ChangeBounds changeBounds = new ChangeBounds();
            //改变view的缩放和旋转,执行改变的过程播放动画
            ChangeTransform changeTransform = new ChangeTransform();
            set.addTransition(changeBounds);
            set.addTransition(changeTransform);
            // The same set is used for entering and returning, so the image animates back along
            // the same bounds and transform.
            getWindow().setSharedElementEnterTransition(set);
            getWindow().setSharedElementExitTransition(set);

        }
        setContentView(R.layout.activity_single_image_preview2);
        if (getIntent() != null){
            mImagePath = getIntent().getStringExtra("path");
            // The key is "IsLocal" with this exact case, and it defaults to false, so the path
            // starters never set it.
            isLocal = getIntent().getBooleanExtra("IsLocal",false);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Postponed until the image has loaded, so the shared element does not animate in as
            // an empty view.
            postponeEnterTransition();
        }
        mImageView = (PhotoView) findViewById(R.id.image_view);
        if (isLocal){
            // This branch ignores mImagePath and attaches no listener, so only the 500 ms fallback
            // below starts the transition.
            Glide.with(this).load(R.drawable.img_warmphone).into(mImageView);
        }else{
            RequestOptions options=new RequestOptions();
            options.dontAnimate();
            options.fitCenter();
            // Shown in place of the image when loading fails.
            options.error(R.drawable.img_user_defualt);
            Glide.with(this)
                    .asDrawable()
                    .load(mImagePath)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Failure also releases the transition and blackens the background, so
                            // the error drawable animates in instead of the screen waiting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startPostponedEnterTransition();
                                findViewById(R.id.drag_layout).setBackgroundColor(getResources().getColor(R.color.black));
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startPostponedEnterTransition();
                                findViewById(R.id.drag_layout).setBackgroundColor(getResources().getColor(R.color.black));
                            }
                            // false means the listener does not consume the result, so Glide still
                            // sets the drawable on the view.
                            return false;
                        }
                    })
                    .into(mImageView);
        }


        // Fallback for the local branch and for slow loads: after 500 ms the transition is started
        // and the background turned black whether or not the image has arrived.
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startPostponedEnterTransition();
                    findViewById(R.id.drag_layout).setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        }, 500);
        // The check comes after the load is started; with an empty remote path it only toasts and
        // returns before the tap and long-press handlers are attached.
        if (!isLocal && TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(mContext, R.string.image_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                initSaveWindow();
                return true;
            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Starts the preview for the bundled image; no path is passed.
     */
    public static void localSingleImagePreviewActivity2(Context context,boolean IsLocal) {
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra("IsLocal",IsLocal);
        context.startActivity(intent);
    }

    /**
     * 打开大图(非共享动画)
     * @param path 图片路径(远程"http://...xx.jpg"/本地"/mmsd/xx.jpg"都可)
     */
    public static void startSingleImagePreviewActivity2(Context context, String path) {
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }


    /**
     * 打开大图(共享动画)
     * @param imageView imageView共享动画的view控件
     * @param path 图片路径
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void shareSingleImagePreviewActivity2(Activity activity,
                                                        View imageView, String path) {
        // The transition name pairs the caller's view with the view in the preview layout that
        // carries the same name; without a match no shared-element animation runs.
        Intent intent = new Intent(activity, SingleImagePreviewActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent,
                ActivityOptions.makeSceneTransitionAnimation(activity, imageView,
                        activity.getString(R.string.preview_large_img_transition_name)).toBundle());
    }

    /**
     * The caller always gets RESULT_OK, which is set in onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void shareSingleImagePreviewActivity2ForResult(Activity activity, int requestCode,
                                                        View imageView, String path) {
        // Same as the shared starter, but the caller's onActivityResult receives requestCode with
        // RESULT_OK.
        Intent intent = new Intent(activity, SingleImagePreviewActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent,requestCode,
                ActivityOptions.makeSceneTransitionAnimation(activity, imageView,
                        activity.getString(R.string.preview_large_img_transition_name)).toBundle());
    }

    /**
     * Builds a fresh SaveWindow whose click handler dismisses it and acts only for the save_image
     * view, passing mImagePath to the gallery download; it is shown only while the activity is not
     * destroyed.
     */
    public void initSaveWindow() {
        mSaveWindow = new SaveWindow(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mSaveWindow.dismiss();
                        // 只有保存图片有操作
                        int id = v.getId();
                        if (id == R.id.save_image) {
                            AudioFileUtil.downImageToGallery(SingleImagePreviewActivity.this,mImagePath);
                        }
                    }
                });
        if (!isDestroyed()) {
            mSaveWindow.show();
        }
    }


    @Override
    protected void onStop() {
        // Also set in onCreate so every exit, by back press or tap, reports RESULT_OK to a caller of
        // shareSingleImagePreviewActivity2ForResult.
        setResult(Activity.RESULT_OK);
        super.onStop();
    }
}

/*
 * Backs a ViewPager of chat image pages: each position's page is inflated once, kept in mViews and
 * handed back whenever the pager asks for that position again. A page stacks two PhotoDraweeViews:
 * image_view shows the image chosen by file size, and iv_original shows the original above it. One
 * TextView shows the size label, the download percentage and also acts as the view-original
 * button. The original reaches iv_original through a button tap, a cache hit found while the page
 * is built, or an outside call to refreshItem, which needs that page to exist already. Taps on
 * either photo close the hosting Activity, and long presses on a shown image send a broadcast.
 */
package com.evrinia.yueliao.module_im.chat.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.FrescoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;
import me.relex.photodraweeview.OnPhotoTapListener;

public class ChatOverviewAdapter extends PagerAdapter
{
    /**
     * Page views keyed by position. destroyItem only detaches a view from the container and leaves
     * it here, so instantiateItem can add the same view back and the listeners set when it was
     * built stay in place.
     */
    private SparseArray<View> mViews = new SparseArray<View>();
    /**
     * Replaced in the constructor by a WeakRefHandler on the main looper. The cache-query
     * callbacks post through it so that their view changes run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared with the caller, not copied. getCount reads its size and refreshItem changes its
     * entries in place.
     */
    private List<ChatOverviewActivity.ImageItem> imageItems;
    /**
     * Must be an Activity. Tap and back handlers cast it to Activity in order to call finish().
     */
    private Context mContext;

    public ChatOverviewAdapter(Context context, List<ChatOverviewActivity.ImageItem> imageItems)
    {
        mContext = context;
        this.imageItems = imageItems;
        handler = new WeakRefHandler(Looper.getMainLooper());
    }

    /**
     * Points all three URL fields of the item at url, then loads url into the cached page's
     * iv_original. The page for position must already have been built by instantiateItem:
     * mViews.get returns null for a position never built, and the findViewById call that follows
     * would then throw a NullPointerException.
     */
    public void refreshItem(String url, int position)
    {
        View itemView = mViews.get(position);
        imageItems.get(position).setoUrl(url);
        imageItems.get(position).setmUrl(url);
        imageItems.get(position).setPath(url);
        TextView tvViewOriginal = (TextView) itemView.findViewById(R.id.tv_view_original);
        PhotoDraweeView photoView = (PhotoDraweeView) itemView.findViewById(R.id.image_view);
        PhotoDraweeView photoDrawee = (PhotoDraweeView) itemView.findViewById(R.id.iv_original);
        photoDrawee.setVisibility(View.VISIBLE);
        FrescoUtil.loadImage(photoDrawee, url, 0, 0, new FrescoUtil.ProgressResponseBody.ProgressListener()
        {
            @Override
            public void update(long bytesRead, long contentLength, boolean done)
            {
                // Percentage from byte counts. For example, 51200 of 204800 bytes gives 0.25 *
                // 100, which shows as "25%". A contentLength of 0 makes the float division give
                // Infinity or NaN, and Math.round then returns Integer.MAX_VALUE or 0.
                int progress = Math.round(1.0f * bytesRead / contentLength * 100);
                tvViewOriginal.setText(progress + "%");
                if (done)
                {
                    tvViewOriginal.setVisibility(View.GONE);
                }
            }
        }, new BaseControllerListener<ImageInfo>()
        {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
            {
                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo == null || photoDrawee == null)
                {
                    return;
                }
                photoDrawee.setVisibility(View.VISIBLE);
                // image_view is hidden only 500 ms after the original is laid out, so for that
                // half second both layers are visible.
                photoView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        photoView.setVisibility(View.GONE);
                    }
                },500);
                tvViewOriginal.setVisibility(View.GONE);
                // Resizes the zoomable view to the decoded image's pixel size so that scaling
                // works on the real proportions.
                photoDrawee.update(imageInfo.getWidth(), imageInfo.getHeight());
                // iv_original only gets its long-press handler once an image has been set on it.
                // Returning true consumes the event, so no click follows the long press.
                photoDrawee.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        Intent intent = new Intent("com.evrinia.yueliao.module_baselongpress");
                        ModuleBase.getContext().sendBroadcast(intent);
                        return true;
                    }
                });
            }

            @Override
            public void onFailure(String id, Throwable throwable)
            {
                super.onFailure(id, throwable);
                // On failure, only the progress text is hidden; iv_original stays visible.
                tvViewOriginal.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getCount()
    {
        // A null list counts as an empty pager.
        return imageItems == null ? 0 : imageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page View itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // For a cached page, the view is only detached and stays in mViews. Otherwise the call
        // falls through to the PagerAdapter base method.
        View itemView = mViews.get(position);
        if (itemView == null)
        {
            super.destroyItem(container, position, object);
        } else
        {
            container.removeView(itemView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // When the cached view is found, all setup below is skipped and the existing view is
        // re-added as it is.
        View itemView = mViews.get(position);

        if (itemView == null)
        {

            // Captured by the listeners below. refreshItem changes this same object, so later
            // clicks read the URLs as they are at that moment.
            final ChatOverviewActivity.ImageItem item = imageItems.get(position);
            itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.activity_single_image_preview, null);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            final PhotoDraweeView photoView = (PhotoDraweeView) itemView.findViewById(R.id.image_view);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener()
            {
                @Override
                public void onPhotoTap(View view, float x, float y)
                {
                    ((Activity) mContext).finish();
                }
            });
            final TextView tvError = (TextView) itemView.findViewById(R.id.tv_error);
            final ImageView ivBack = (ImageView) itemView.findViewById(R.id.iv_back);
            final TextView tvViewOriginal = (TextView) itemView.findViewById(R.id.tv_view_original);
            // Before any download starts, the button text is the formatted file size of the
            // original.
            tvViewOriginal.setText(mContext.getString(R.string.view_original_picture, AudioFileUtil.getFileSize(item.getFileSize())));
            final PhotoDraweeView photoDraweeView = (PhotoDraweeView) itemView.findViewById(R.id.iv_original);
            photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener()
            {
                @Override
                public void onPhotoTap(View view, float x, float y)
                {
                    ((Activity) mContext).finish();
                }
            });
            tvViewOriginal.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Shows the original layer before loading. The progress callback overwrites
                    // the button text with percentages, then hides the button when done.
                    photoDraweeView.setVisibility(View.VISIBLE);
                    FrescoUtil.loadImage(photoDraweeView, item.getoUrl(), 0, 0, new FrescoUtil.ProgressResponseBody.ProgressListener()
                    {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done)
                        {
                            int progress = Math.round(1.0f * bytesRead / contentLength * 100);
                            tvViewOriginal.setText(progress + "%");
                            if (done)
                            {
                                tvViewOriginal.setVisibility(View.GONE);
                            }
                            // progressBar is set visible on every progress tick and hidden only by
                            // the final-image or failure callbacks.
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }, new BaseControllerListener<ImageInfo>()
                    {
                        @Override
                        public void onFailure(String id, Throwable throwable)
                        {
                            super.onFailure(id, throwable);
                            progressBar.setVisibility(View.GONE);
                            // On failure the original layer is hidden again, so image_view stays
                            // on screen under it.
                            photoDraweeView.setVisibility(View.GONE);
                            ToastUtil.showToast(mContext, "网络异常，请稍后重试");
                            LogUtil.i("查看原图 throwable:" + throwable.getMessage());
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
                        {
                            super.onFinalImageSet(id, imageInfo, anim);
                            progressBar.setVisibility(View.GONE);
                            if (imageInfo == null || photoDraweeView == null)
                            {
                                return;
                            }
                            photoView.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    photoView.setVisibility(View.GONE);
                                }
                            },500);
                            tvViewOriginal.setVisibility(View.GONE);
                            photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            photoDraweeView.setOnLongClickListener(new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    Intent intent = new Intent("com.evrinia.yueliao.module_baselongpress");
                                    ModuleBase.getContext().sendBroadcast(intent);
                                    return true;
                                }
                            });
                        }
                    });
                }
            });

            // Long press on the first image layer sends the same broadcast action as the original
            // layer.
            photoView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    Intent intent = new Intent("com.evrinia.yueliao.module_baselongpress");
                    ModuleBase.getContext().sendBroadcast(intent);
                    return true;
                }
            });
            String imageUrl = null;
            // Picks what image_view loads. With no mUrl, the original is used. With an mUrl, files
            // under 102400 bytes also use the original (e.g. 51200 bytes), and larger ones use
            // mUrl (e.g. 307200 bytes).
            if (TextUtils.isEmpty(item.getmUrl()))
            {
                imageUrl = item.getoUrl();
                LogUtil.i("显示原图");
            } else
            {
                if (item.getFileSize() < 100 * 1024)
                {
                    LogUtil.i("文件大小小于100KB，显示原图");
                    imageUrl = item.getoUrl();
                } else
                {
                    imageUrl = item.getmUrl();
                    LogUtil.i("大于100K中等缩略图");
                }
            }
            // The cache lookup only runs when a medium URL exists, differs from the original URL
            // and the file is over 100 KB. A file of exactly 102400 bytes loads the medium image
            // above and skips this lookup, so the view-original button keeps its layout visibility.
            if (!TextUtils.isEmpty(item.getmUrl()) && !item.getmUrl().equals(item.getoUrl()))
            {
                if (item.getFileSize() > 100 * 1024)
                {
                    // Show the original directly if it is already cached, otherwise offer the "view original" button
                    BaseDataSubscriber<Boolean> subscriber = new BaseDataSubscriber<Boolean>()
                    {
                        @Override
                        protected void onNewResultImpl(DataSource<Boolean> dataSource)
                        {
                            // Intermediate results are ignored. Only the finished lookup decides
                            // between loading the original and showing the button.
                            if (!dataSource.isFinished())
                            {
                                return;
                            }
                            boolean isInCache = dataSource.getResult();
                            if (isInCache)
                            {
                                // On a cache hit, the original is loaded into iv_original right
                                // away, following the same steps as a button tap but without the
                                // failure toast.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        photoDraweeView.setVisibility(View.VISIBLE);
                                        FrescoUtil.loadImage(photoDraweeView, item.getoUrl(), 0, 0, new FrescoUtil.ProgressResponseBody.ProgressListener()
                                        {
                                            @Override
                                            public void update(long bytesRead, long contentLength, boolean done)
                                            {
                                                int progress = Math.round(1.0f * bytesRead / contentLength * 100);
                                                tvViewOriginal.setText(progress + "%");
                                                if (done)
                                                {
                                                    tvViewOriginal.setVisibility(View.GONE);
                                                }
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                        }, new BaseControllerListener<ImageInfo>()
                                        {
                                            @Override
                                            public void onFailure(String id, Throwable throwable)
                                            {
                                                super.onFailure(id, throwable);
                                                // Unlike the button path, a failure here leaves
                                                // iv_original visible and shows no toast.
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
                                            {
                                                super.onFinalImageSet(id, imageInfo, anim);
                                                progressBar.setVisibility(View.GONE);
                                                if (imageInfo == null || photoDraweeView == null)
                                                {
                                                    return;
                                                }
                                                photoView.postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        photoView.setVisibility(View.GONE);
                                                    }
                                                },500);
                                                tvViewOriginal.setVisibility(View.GONE);
                                                photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                                photoDraweeView.setOnLongClickListener(new View.OnLongClickListener()
                                                {
                                                    @Override
                                                    public boolean onLongClick(View v)
                                                    {
                                                        Intent intent = new Intent("com.evrinia.yueliao.module_baselongpress");
                                                        ModuleBase.getContext().sendBroadcast(intent);
                                                        return true;
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else
                            {
                                // On a cache miss, the button is made visible so the user can
                                // start the download.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        tvViewOriginal.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }

                        @Override
                        protected void onFailureImpl(DataSource<Boolean> dataSource)
                        {
                            // This callback runs directly rather than through the handler.
                            tvViewOriginal.setVisibility(View.GONE);
                            LogUtil.e("onFailureImpl");

                        }
                    };
                    // Checks the cache for the original URL, not for the URL chosen above.
                    FrescoUtil.queryCache(Uri.parse(item.getoUrl()), subscriber);
                }
            }
            // An empty choice means neither mUrl nor oUrl is set. The error text and back button
            // are shown, the button is hidden, and imageUrl becomes "" so that Uri.parse below
            // gets a non-null string.
            if (TextUtils.isEmpty(imageUrl))
            {
                imageUrl = "";
                tvError.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((Activity) mContext).finish();
                    }
                });
                tvViewOriginal.setVisibility(View.GONE);
            }
            // Loads the item's tUrl and the chosen URL together into image_view. This listener
            // updates the percentage but never hides the text when done.
            FrescoUtil.loadImage(photoView, Uri.parse(item.gettUrl()), Uri.parse(imageUrl), new FrescoUtil.ProgressResponseBody.ProgressListener()
            {
                @Override
                public void update(long bytesRead, long contentLength, boolean done)
                {
                    int progress = Math.round(1.0f * bytesRead / contentLength * 100);
                    tvViewOriginal.setText(progress + "%");
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, new BaseControllerListener<ImageInfo>()
            {
                @Override
                public void onFailure(String id, Throwable throwable)
                {
                    super.onFailure(id, throwable);
                    progressBar.setVisibility(View.GONE);
                    // A null throwable ends handling with only the progress bar hidden.
                    if (throwable == null)
                    {
                        return;
                    }
                    String message = throwable.getMessage();
                    // Missing file or 404: show the error; otherwise fall back to the thumbnail
                    if (TextUtils.isEmpty(message) || (!message.contains("No such file or directory") && !message.contains("404")))
                    {
                        // Retries with tUrl alone. On success, the view takes the image size and
                        // gets the long-press broadcast. On failure, it is sized to the screen so
                        // the view still has bounds.
                        FrescoUtil.loadImage(photoView, item.gettUrl(), new BaseControllerListener<ImageInfo>()
                        {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
                            {
                                super.onFinalImageSet(id, imageInfo, anim);
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                photoView.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        Intent intent = new Intent("com.evrinia.yueliao.module_baselongpress");
                                        ModuleBase.getContext().sendBroadcast(intent);
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable)
                            {
                                super.onFailure(id, throwable);
                                photoView.update(ScreenUtil.getScreenWidth(mContext), ScreenUtil.getScreenHeight(mContext));

                            }
                        });
                    } else
                    {
                        // Missing-file or 404 case: the button is hidden and the back button
                        // appears at once. The error text appears 300 ms later.
                        tvViewOriginal.setVisibility(View.GONE);
                        ivBack.setVisibility(View.VISIBLE);
                        tvError.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                        ivBack.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((Activity) mContext).finish();
                            }
                        });
                        return;
                    }
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
                {
                    super.onFinalImageSet(id, imageInfo, anim);
                    progressBar.setVisibility(View.GONE);
                    if (imageInfo == null || photoView == null)
                    {
                        return;
                    }
                    // Sizes the zoomable view to the loaded image. Long press on this layer was
                    // already set when the page was built.
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());

                }
            });

            // Caches the page only after all listeners are attached, so a reused page never needs
            // setting up again.
            mViews.put(position, itemView);
        }
        // Runs for both new and reused views. A reused view was removed from the container in
        // destroyItem, so it can be added again here.
        container.addView(itemView);
        return itemView;
    }

    private void loadOriginalImage()
    {

    }
}

/*
 * Launches the Matisse media picker from a caller's activity in two set-ups, and both deliver
 * their result under REQUEST_CODE_PICK_PHOTO to that activity. takePhoto allows up to nine counted
 * items, and its filter rejects videos shorter than 1 s or longer than 5 min. selectSinglePhoto
 * allows one item, and its filter rejects images whose width or height falls below the avatar
 * constants. Both filters use the stored context for resources and content streams; getInstance
 * fills that context from ModuleBase.getContext() on first use.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.funtion.share.ShareUtil;
import com.evrinia.yueliao.module_base.funtion.video.utils.VideoUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Matisse 加载图片的工具类
 */
public class MatisseUtil {
    /**
     * Used by both filters to resolve URIs and read strings; the picker itself is started from the
     * activity passed in.
     */
    private Context mContext;
    /**
     * Both pickers pass this code to forResult, so the caller must match it in onActivityResult.
     */
    public final static int REQUEST_CODE_PICK_PHOTO = 2;
    public static MatisseUtil instance;

    public MatisseUtil(Context context) {
        this.mContext = context;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static MatisseUtil getInstance() {
        if (instance == null) {
            synchronized (MatisseUtil.class) {
                if (instance == null) {
                    instance = new MatisseUtil(ModuleBase.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * @param mime :需要加载的资源的类型
     */
    public void takePhoto(Activity activity, Set<MimeType> mime) {
        // Camera capture is off here, so the capture strategy set below only matters if capture is
        // switched on.
        Matisse.from(activity)
                .choose(mime)
                .countable(true)
                .maxSelectable(9)
                .capture(false)
                .theme(R.style.Matisse_Dracula)
                .originalEnable(true)
                .maxOriginalSize(100)
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        Uri uri = item.getContentUri();
                        // If the URI cannot be turned into a path, the endsWith call below throws,
                        // the catch returns null, and the item stays selectable.
                        String path = ShareUtil.uriToPath(mContext, uri); // 通过工具类获取视频文件的路径
                        try {
                            // Only all-lowercase and all-uppercase extensions match, so a file
                            // ending in ".Mp4" skips the duration check. For example, 800 ms gets
                            // the minimum message, and 301000 ms exceeds the 300000 ms limit and
                            // gets the maximum message.
                            if (path.endsWith(".mp4") || path.endsWith(".avi") ||
                                    path.endsWith(".MP4") || path.endsWith(".AVI")) {
                                // 计算出视频的时间长度
                                long localVideoDuration = VideoUtil.getLocalVideoDuration(path);
                                // 视频短于1s或长于5min时不可选
                                if (localVideoDuration < 1 * 1000) {
                                    return new IncapableCause(mContext.getResources().getString(R.string.tips_for_video_min_limit_duration));
                                } else if (localVideoDuration > 5 * 60 * 1000) {
                                    return new IncapableCause(mContext.getResources().getString(R.string.tips_for_video_max_limit_duration));
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, such as an unreadable duration, lets the item through
                            // rather than blocking it.
                            return null;
                        }
                        return null;
                    }
                })
                .captureStrategy(new CaptureStrategy(true, "com.evrinia.yueliao.provider"))
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * 选择单张的图片
     */
    public void selectSinglePhoto(Activity activity, Set<MimeType> mimeType) {
        Matisse.from(activity)
                .choose(mimeType, true)
                .showSingleMediaType(true)
                .capture(false)
                .maxSelectable(1) //设置最大选择图片的数量
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return null;
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        try {
                            // A missing file throws FileNotFoundException, which the outer catch
                            // logs before it lets the image through.
                            InputStream is = mContext.getContentResolver().openInputStream(item.getContentUri());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true; // 只读取图片的宽高，不真正加载图片
                            try {
                                // With inJustDecodeBounds set, only outWidth and outHeight are
                                // filled, so no pixel memory is allocated.
                                BitmapFactory.decodeStream(is, null, options);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // 如果图片的宽高有一个小于头像的最大宽度，就提示无法选择
                            int width = options.outWidth;
                            int height = options.outHeight;
                            // BitmapFactory sets the sizes to -1 when decoding fails, so an
                            // undecodable image is rejected here. An image that reaches the width
                            // limit but is one pixel short in height is also rejected.
                            if (width < AppConstant.MAX_AVATAR_WITDH || height < AppConstant.MAX_AVATAR_HEIGHT) {
                                return new IncapableCause(mContext.getResources().getString(R.string.incapable_cause_of_select_avatar));
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning null marks the item selectable.
                        return null;
                    }
                })
                .restrictOrientation(1)
                .thumbnailScale(0.87f)
                .forResult(REQUEST_CODE_PICK_PHOTO);
    }

}

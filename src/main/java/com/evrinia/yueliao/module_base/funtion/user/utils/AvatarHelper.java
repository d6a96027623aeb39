/*
 * Resolves, loads and shows avatar images for users and groups, and also shows video thumbnails,
 * linked images and file-type icons. A single instance comes from getInstance; its constructor
 * sets the static mContext, which the static URL builders read, so getInstance must have run
 * before those builders are called. The display methods first treat reserved ids with built-in
 * drawables. They then take an avatar URL from UserHeadImageDao or derive one from the id, load it
 * through Glide or JImageLoader, and on failure fall back to the original image, a default
 * drawable, a text avatar from the nickname, or a collage of member avatars. Collages are built by
 * displayJoined, drawn by displayJoinedBitmap and cached by displayBitmap in bitmapCache under a
 * key of id plus update time. The imageLoader's default picture is shared state that each caller
 * resets before loading.
 */
package com.evrinia.yueliao.module_base.funtion.user.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrinia.yueliao.imageloader_lib.call.MergeCallBack;
import com.evrinia.yueliao.imageloader_lib.qq.QqMerge;
import com.evrinia.yueliao.imageloader_lib.util.JImageLoader;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserAvatarDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.photo.circularImageView.JoinBitmaps;
import com.evrinia.yueliao.module_base.base.util.skin.SkinUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.video.utils.VideoUtil;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class AvatarHelper {

    /**
     * Single shared instance; volatile so the double-checked locking in getInstance never
     * publishes a partly built object to another thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AvatarHelper INSTANCE;
    /**
     * Context from ModuleBase, assigned only in the constructor; the static getAvatarUrl and
     * getGroupAvatarUrl read it, so they depend on getInstance having run first.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    /**
     * Shared generator for the two-digit query value that getGroupAvatarUrl appends to built group
     * URLs.
     */
    static Random random = new Random();
    /**
     * Memory and disk cache of composed or downloaded bitmaps, keyed by an id followed by its
     * stored update time (see displayBitmap and displayUrlAvatar); changing the update time
     * therefore makes older entries unreachable.
     */
    private  BitmapLruCache bitmapCache;
    /**
     * Frames taken from online videos, keyed by URL; synchronized because
     * asyncDisplayOnlineVideoThumb writes it on a background thread while callers read it on
     * theirs, and entries are only ever added in this class.
     */
    private Map<String, Bitmap> mVideoThumbMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Builds the loaders and the cache once; the memory cache is sized from the heap, and the disk
     * cache lives in the app cache directory with a cap of 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private AvatarHelper() {
        mContext = ModuleBase.getContext();
        imageLoader = new JImageLoader(mContext);
        imageLoader.configDefaultPic(R.drawable.img_group_defualt);
        mergeCallBack = new QqMerge();
        bitmapCache = new BitmapLruCache.Builder(mContext)
                .setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize().setDiskCacheEnabled(true)
                .setDiskCacheMaxSize(100 * 1024 * 1024).setDiskCacheLocation(mContext.getCacheDir()).build();
    }

    /**
     * Main-thread handler used to move a cached bitmap from the worker thread in displayUrlAvatar
     * back onto the view.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Loader whose default picture is reconfigured by nearly every display method before use, so
     * the value left by the latest call is the one in effect.
     */
    JImageLoader imageLoader;
    /**
     * Merge strategy handed to imageLoader.displayImages to combine several member avatars into
     * one group image.
     */
    MergeCallBack mergeCallBack;

    /**
     * Lazily creates the instance with double-checked locking: the unlocked null test keeps later
     * calls cheap, and the second test inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static AvatarHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (AvatarHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AvatarHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Records a new update time for the id; because that time is part of the bitmapCache keys,
     * cached composites and bitmaps stored under the old time stop being found.
     */
    public static void updateAvatar(String userId) {
        UserAvatarDao.getInstance().saveUpdateTime(userId);
    }

    // 保留账号使用内置头像，其他返回 null
    @IdRes
    public static Integer getStaticAvatar(String userId) {
        // Maps reserved ids to built-in drawables and returns null for all others; switching on a
        // String throws NullPointerException for a null userId, so callers must pass a non-null
        // id.
        Integer img = null;
        switch (userId) {
            case "10000":
                img = R.mipmap.icon;
                break;
            case "1100":
                img = R.drawable.my_set_yuer;
                break;
            case "android":
            case "ios":
                img = R.drawable.fdy;
                break;
            case "pc":
            case "mac":
            case "web":
                img = R.drawable.feb;
                break;
        }
        return img;
    }

    /**
     * Derives a user avatar path from a numeric id; for example "123456" parses to 123456, 123456
     * % 10000 = 3456, so the result is the thumb or original prefix followed by
     * "/3456/123456.jpg".
     */
    public static String getAvatarUrl(String userId, boolean isThumb) {
        // Ids longer than eight characters are rejected before parsing, which keeps
        // Integer.parseInt within int range, since 99999999 is the largest eight-digit value.
        if (TextUtils.isEmpty(userId) || userId.length() > 8) {
            return null;
        }
        int id = -1;
        // A non-numeric id such as "android" throws here, leaves id at -1 and so yields null
        // below.
        try {
            id = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (id == -1 || id == 0) {
            return null;
        }
        // The folder name is the id modulo 10000, so ids 3456, 13456 and 23456 all share the
        // folder "3456".
        int len = id % 10000;
        return isThumb ? CoreManager.requireConfig(mContext).AVATAR_THUMB_PREFIX + "/" + len + "/" + userId + ".jpg"
                : CoreManager.requireConfig(mContext).AVATAR_ORIGINAL_PREFIX + "/" + len + "/" + userId + ".jpg";
    }

    /**
     * 群组头像地址：已保存地址时直接返回；否则第一级目录为 hashCode%10000 的绝对值，
     * 第二级目录为 hashCode%20000 的绝对值（用户头像的第一级目录为 id%10000）
     */
    public static String getGroupAvatarUrl(String userId, boolean isThumb) {
        // Builds a group avatar URL from the id's hash unless UserHeadImageDao already holds a
        // stored one; for example a hashCode of -12345 gives abs(-12345 % 10000) = 2345 and
        // abs(-12345 % 20000) = 12345, giving the path "/2345/12345/<id>.jpg".
        if (userId == null) {
            return null;
        }
        int jidHashCode = userId.hashCode();
        // Math.abs is applied after the remainder, whose magnitude is below the modulus, so the
        // result is always non-negative and cannot overflow.
        int oneLevelName = Math.abs(jidHashCode % 10000);
        int secondLevelName = Math.abs(jidHashCode % 20000);
        LogUtil.i("jidHashCode:  " + jidHashCode + "  oneLevelName: " + oneLevelName);
        String gettUserAvatar = UserHeadImageDao.getInstance().gettUserAvatar(userId);
        if (TextUtils.isEmpty(gettUserAvatar)) {
            // nextInt(99) yields 0 to 98, the % 90 folds 90 to 98 onto 0 to 8, and + 10 shifts the
            // range to 10 to 99, so the query value always has two digits.
            int ra = random.nextInt(99) % 90 + 10;
            // A random value plus the current time in the query make each built URL differ from
            // the previous one, so a loader that keys its cache on the full URL sees a new request
            // each call.
            if (isThumb) {
                gettUserAvatar = CoreManager.requireConfig(mContext).AVATAR_THUMB_PREFIX +
                        "/" + oneLevelName + "/" + secondLevelName + "/" + userId + ".jpg?" + ra + "&time=" + TimeUtil.getCurrentTime();
            } else {
                gettUserAvatar = CoreManager.requireConfig(mContext).AVATAR_ORIGINAL_PREFIX +
                        "/" + oneLevelName + "/" + secondLevelName + "/" + userId + ".jpg?" + ra + "&time=" + TimeUtil.getCurrentTime();
            }
        }
        LogUtil.i("getAvatarUrl: " + oneLevelName + " url: " + gettUserAvatar);
        return gettUserAvatar;
    }

    /**
     * Shorthand for the full-size variant of the three-argument overload.
     */
    public void displayAvatar(String userId, ImageView imageView) {
        displayAvatar(userId, imageView, false);
    }

    // 保留账号直接显示内置头像
    private boolean handlerSpecialAvatar(String userId, ImageView imageView) {
        // Shows the built-in drawable for the same reserved ids as getStaticAvatar and returns
        // true so the caller stops; userId must be non-null because equals is called on it.
        if (userId.equals("10000")) {
            imageView.setImageResource(R.mipmap.icon);
            return true;
        } else if (userId.equals("1100")) {
            imageView.setImageResource(R.drawable.my_set_yuer);
            return true;
        } else if (userId.equals("android") || userId.equals("ios")) {
            imageView.setImageResource(R.drawable.fdy);
            return true;
        } else if (userId.equals("pc") || userId.equals("mac") || userId.equals("web")) {
            imageView.setImageResource(R.drawable.feb);
            return true;
        }
        return false;
    }

    /**
     * Picks a display name before delegating: a friend's remark name wins over the nickname, the
     * logged-in user uses their own nickname, and unknown ids pass an empty name.
     */
    public void displayAvatar(String userId, ImageView imageView, boolean isThumb) {
        if (handlerSpecialAvatar(userId, imageView)) {
            return;
        }

        // A null URL, for a non-numeric, zero or over-long id, returns early and leaves the view
        // unchanged.
        String url = getAvatarUrl(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId);
        if (friend != null) {
            String name;
            if (TextUtils.isEmpty(friend.getRemarkName())) {
                name = friend.getNickName();
            } else {
                name = friend.getRemarkName();
            }
            // A friend whose remark and nick names are both empty gets no load at all, so the view
            // keeps its previous image.
            if (!TextUtils.isEmpty(name)) {
                displayAvatar(name, userId, imageView, isThumb);
            }
        } else if (CoreManager.requireSelf(mContext).getUserId().equals(userId)) {
            displayAvatar(CoreManager.requireSelf(mContext).getNickName(), CoreManager.requireSelf(mContext).getUserId(), imageView, isThumb);
        } else {
            LogUtil.i("friend==null,应该调用下面传nickName的display方法");
            displayAvatar("", userId, imageView, isThumb);
        }
    }

    /**
     * Loads the URL through JImageLoader with the user default set; with an empty URL only the
     * default is configured and the view itself is not touched.
     */
    public void displayAvatarImg(ImageView imageView, String url) {
        imageLoader.configDefaultPic(R.drawable.img_user_defualt);
        if (TextUtils.isEmpty(url)) {
            imageLoader.configDefaultPic(R.drawable.img_user_defualt);
        } else {
            imageLoader.displayImage(url, imageView);
        }
    }

    /**
     * Loads the derived avatar into a custom Glide target rather than the view, with every
     * strategy cached on disk, the user default as placeholder and error image, and no fade
     * animation.
     */
    public void displayAvatar(String nickName, String userId, ImageView imageView, boolean isThumb) {
        if (handlerSpecialAvatar(userId, imageView)) {
            return;
        }

        String url = getAvatarUrl(userId, isThumb);

        if (TextUtils.isEmpty(url)) {
            return;
        }
        DateUtil.getNowTime();

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.img_user_defualt);
        requestOptions.error(R.drawable.img_user_defualt);
        requestOptions.dontAnimate();
        Glide.with(mContext).asDrawable().load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                // When the thumbnail fails, a second request for the original image is made with
                // the same options, and only its failure leaves the default drawable; a failed
                // original request sets the default at once.
                if (isThumb) {  //缩略图加载失败时改加载原图
                    String url = getAvatarUrl(userId, false);
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestOptions.placeholder(R.drawable.img_user_defualt);
                    requestOptions.error(R.drawable.img_user_defualt);
                    requestOptions.dontAnimate();
                    Glide.with(mContext).asDrawable().load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            imageView.setImageResource(R.drawable.img_user_defualt);
                        }
                    });

                } else {
                    imageView.setImageResource(R.drawable.img_user_defualt);
                }
            }
        });
    }

    /**
     * Resolves the URL from UserHeadImageDao first, then from the id, and downloads the bitmap
     * through downloadOnly instead of handing the view to Glide.
     */
    public void displayUrlAvatar(
            final Context context,
            final String userId,
            final ImageView imageView,
            final boolean isThumb) {
        if (handlerSpecialAvatar(userId, imageView)) {
            return;
        }

        String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            url = getAvatarUrl(userId, isThumb);
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        downloadOnly(context, url, new OnImageDownLoad() {
            @Override
            public void onReady(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFaied() {
                // On download failure, falls back to a bitmap stored in bitmapCache under the id
                // plus its update time, the same key form that displayBitmap writes.
                final String time = UserAvatarDao.getInstance().getUpdateTime(userId);
                // The cache lookup may hit the disk cache, so it runs on a new thread and posts
                // the result to the main handler; if nothing is cached, the view is left as it
                // was.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheableBitmapDrawable entry =
                                bitmapCache.get(
                                        userId + time);
                        if (entry != null && entry.getBitmap() != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    imageView.setImageBitmap(entry.getBitmap());
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Same URL resolution as displayUrlAvatar without loading anything; it returns null when there
     * is no stored URL and the id cannot be turned into a path.
     */
    public final String getUserAvatarUrl(String userId, boolean isThumb) {
        String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            url = getAvatarUrl(userId, isThumb);
        }
        return url;
    }

    /**
     * Loads the derived avatar like the four-argument displayAvatar, but on failure draws a text
     * avatar from nickName instead of retrying or showing the default.
     */
    public void displayRoundAvatar(final String nickName, String userId, final ImageView imageView, final boolean isThumb) {
        if (handlerSpecialAvatar(userId, imageView)) {
            return;
        }

        String url = getAvatarUrl(userId, isThumb);

        if (TextUtils.isEmpty(url)) {
            return;
        }
        UserAvatarDao.getInstance().getUpdateTime(userId);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.img_user_defualt);
        requestOptions.error(R.drawable.img_user_defualt);
        requestOptions.dontAnimate();
        Glide.with(mContext).asDrawable().load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                List<Object> list = new ArrayList<>();
                list.add(nickName);
                // The generated bitmap is a square of 80 * 3 = 240 dp per side, with 40 dp white
                // text on the current skin's accent color.
                Bitmap bitmap = AvatarUtil.getBuilder(mContext)
                        .setShape(51)
                        .setList(list)
                        .setTextSize(DisplayUtil.dip2px(mContext, 40))
                        .setTextColor(R.color.white)
                        .setTextBgColor(SkinUtil.getSkin(mContext).getAccentColor())
                        .setBitmapSize(DisplayUtil.dip2px(mContext, 80 * 3), DisplayUtil.dip2px(mContext, 80 * 3))
                        .create();
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setAntiAlias(true);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    //生成联系人头像
    public void displayAddressAvatar(String nickName, final ImageView imageView) {
        // Always draws a text avatar from nickName without any network request; the bitmap is a
        // square of 40 * 3 = 120 dp per side with 40 dp white text on the skin accent color.
        List<Object> list = new ArrayList<>();
        list.add(nickName);
        Bitmap bitmap = AvatarUtil.getBuilder(mContext)
                .setShape(17)
                .setList(list)
                .setTextSize(DisplayUtil.dip2px(mContext, 40))
                .setTextColor(R.color.white)
                .setTextBgColor(SkinUtil.getSkin(mContext).getAccentColor())
                .setBitmapSize(DisplayUtil.dip2px(mContext, 40 * 3), DisplayUtil.dip2px(mContext, 40 * 3))
                .create();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Shows the stored avatar URL if there is one; otherwise fetches the user from the server,
     * which saves the URLs, and then reads the store again.
     */
    public void displayPersonalAvatar(String userId, final ImageView imageView, final boolean isThumb) {
        imageLoader.configDefaultPic(R.drawable.img_user_defualt);
        String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            getUserInfoAvatar(mContext, userId, new AvatarUpdateListener() {
                @Override
                public void onSuccess() {
                    String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
                    // An empty URL even after a successful fetch only sets the loader default and
                    // does not change the view.
                    if (TextUtils.isEmpty(url)) {
                        imageLoader.configDefaultPic(R.drawable.img_user_defualt);
                    } else {
                        imageLoader.displayImage(url, imageView);
                    }
                }

                @Override
                public void onFailed() {
                    imageLoader.configDefaultPic(R.drawable.img_user_defualt);
                }
            });
        } else {
            imageLoader.displayImage(url, imageView);
        }
    }

    /**
     * Same flow as displayPersonalAvatar, but with the group default picture configured on the
     * loader instead of the user default.
     */
    public void displayPersonalAvatarOpen(String userId, final ImageView imageView, final boolean isThumb) {
        imageLoader.configDefaultPic(R.drawable.img_group_defualt);
        String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            getUserInfoAvatar(mContext, userId, new AvatarUpdateListener() {
                @Override
                public void onSuccess() {
                    String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
                    if (TextUtils.isEmpty(url)) {
                        imageLoader.configDefaultPic(R.drawable.img_group_defualt);
                    } else {
                        imageLoader.displayImage(url, imageView);
                    }
                }

                @Override
                public void onFailed() {
                    imageLoader.configDefaultPic(R.drawable.img_group_defualt);
                }
            });
        } else {
            imageLoader.displayImage(url, imageView);
        }
    }

    /**
     * Same lookup and fetch flow as displayPersonalAvatar, but loads through GlideUtils and sets
     * the user default directly on the view when no URL is available or the fetch fails.
     */
    public void displayPersonalAvatar2(String userId, final ImageView imageView, final boolean isThumb) {
        String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
        if (TextUtils.isEmpty(url)) {
            getUserInfoAvatar(mContext, userId, new AvatarUpdateListener() {
                @Override
                public void onSuccess() {
                    String url = UserHeadImageDao.getInstance().getUserAvatar(userId, isThumb);
                    if (TextUtils.isEmpty(url)) {
                        imageView.setImageResource(R.drawable.img_user_defualt);
                    } else {
                        GlideUtils.loadImage(imageView.getContext(), imageView, url, R.drawable.img_user_defualt, R.drawable.img_user_defualt);
                    }
                }

                @Override
                public void onFailed() {
                    imageView.setImageResource(R.drawable.img_user_defualt);
                }
            });
        } else {
            GlideUtils.loadImage(imageView.getContext(), imageView, url, R.drawable.img_user_defualt, R.drawable.img_user_defualt);
        }
    }

    /**
     * Fetches another user's profile, stores the avatar and thumbnail URLs in UserHeadImageDao,
     * and refreshes the friend relationship before telling the listener; the subscription result
     * is not kept, so the request cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void getUserInfoAvatar(final Context context, final String userId, final AvatarUpdateListener listener) {
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe(new Consumer<ObjectResult<User>>() {

                    @Override
                    public void accept(ObjectResult<User> result) throws Exception {
                        // The listener is not called when the returned user is null.
                        if (Result.checkSuccess(context, result)) {
                            User user = result.getData();
                            if (user == null) {
                                return;
                            }

                            // The URLs must be saved before onSuccess runs, because listeners such
                            // as displayPersonalAvatar re-read them from UserHeadImageDao right
                            // away.
                            UserHeadImageDao.getInstance().saveUserAvatar(userId, user.getHeadImgUrl(), user.gettHeadImgUrl());
                            if (user.getFriends() != null) {
                                // A UI refresh is broadcast only when updateFriendRelationship
                                // reports a change.
                                if (FriendUtil.updateFriendRelationship(
                                        user.getFriends().getUserId(),
                                        user)) {
                                    AppBroadcast.broadcastUpdateUi(ModuleBase.getContext());
                                }
                            }
                            listener.onSuccess();
                        } else {
                            listener.onFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        listener.onFailed();
                    }
                });
    }

    /**
     * Uses a stored group URL when present; otherwise merges member avatars, loading the member
     * list from the server when no local member has a stored avatar.
     */
    @SuppressLint("CheckResult")
    public void displayGroupAvatar(final String roomId, final ImageView imageView , final boolean isThumb) {
        imageLoader.configDefaultPic(R.drawable.img_group_defualt);
        String url = UserHeadImageDao.getInstance().getUserAvatar(roomId, isThumb);
        if(!TextUtils.isEmpty(url)){
            imageLoader.displayGroupUrlImage(url, imageView);
        }else{
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomId);
            // A group missing from the local database gets the group default and no server
            // request.
            if (group == null) {
                imageView.setImageResource(R.drawable.img_group_defualt);
                return;
            }

            List<String> urls = getRoomMemberUrls(group.getRoomId());
            if (urls.size() == 0) {
                // After loadMembers succeeds, the member URLs are read again from the local store,
                // so members that still lack stored avatars are left out of the merge.
                ChatManager.getInstance().loadMembers(group.getRoomId())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String returnMsg) throws Exception {
                                List<String> urls = getRoomMemberUrls(group.getRoomId());
                                if (urls.size() == 0) {
                                    imageView.setImageResource(R.drawable.img_group_defualt);
                                } else {
                                    imageLoader.displayImages(urls, imageView, mergeCallBack);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                imageView.setImageResource(R.drawable.img_group_defualt);
                            }
                        });
            } else {
                imageLoader.displayImages(urls, imageView, mergeCallBack);
            }
        }
    }
    /**
     * Same flow as displayGroupAvatar, but every fallback uses the user default drawable instead
     * of the group one.
     */
    @SuppressLint("CheckResult")
    public void displayGroupAvatarPrivate(final String roomId, final ImageView imageView , final boolean isThumb) {
        imageLoader.configDefaultPic(R.drawable.img_user_defualt);
        String url = UserHeadImageDao.getInstance().getUserAvatar(roomId, isThumb);
        if(!TextUtils.isEmpty(url)){
            imageLoader.displayGroupUrlImage(url, imageView);
        }else{
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomId);
            if (group == null) {
                imageView.setImageResource(R.drawable.img_user_defualt);
                return;
            }

            List<String> urls = getRoomMemberUrls(group.getRoomId());
            if (urls.size() == 0) {
                ChatManager.getInstance().loadMembers(group.getRoomId())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String returnMsg) throws Exception {
                                List<String> urls = getRoomMemberUrls(group.getRoomId());
                                if (urls.size() == 0) {
                                    imageView.setImageResource(R.drawable.img_user_defualt);
                                } else {
                                    imageLoader.displayImages(urls, imageView, mergeCallBack);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                imageView.setImageResource(R.drawable.img_user_defualt);
                            }
                        });
            } else {
                imageLoader.displayImages(urls, imageView, mergeCallBack);
            }
        }
    }

    /**
     * Returns the stored full-size avatar URLs of the room's members, skipping members without
     * one; a SQLException ends the loop and returns whatever was collected so far, possibly an
     * empty list.
     */
    private List<String> getRoomMemberUrls(String roomId) {
        List<String> friendsNop = new ArrayList<>();
        try {
            List<String> friends = RoomMemberDao.getInstance().getRoomMemberForAvatar(
                    roomId, CoreManager.getSelf(mContext).getUserId());
            for (int index = 0; index < friends.size(); index++) {
                String url = UserHeadImageDao.getInstance().getUserAvatar(friends.get(index), false);
                LogUtil.i("url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    friendsNop.add(url);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendsNop;
    }

    /**
     * Loads the thumbnail URL built by getGroupAvatarUrl from the message's user id; on failure,
     * reads the room's members off the main thread and shows a collage of them, or the group
     * default when none are found.
     */
    public void displayAvatar(final String mUserId, final GroupMessage item, final ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.img_group_defualt);
        requestOptions.error(R.drawable.img_group_defualt);
        Glide.with(mContext).asDrawable().load(getGroupAvatarUrl(item.getUserId(), true)).apply(requestOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The database read runs in AsyncUtils' background block, and each view change is
                // sent back through t.uiThread, because views must only be touched on the main
                // thread.
                AsyncUtils.doAsync(this, ex -> {
                            ReportUtil.post("加载群头像失败,", ex);
                        },
                        t -> {
                            UserAvatarDao.getInstance().getUpdateTime(item.getRoomId());

                            List<String> fri = RoomMemberDao.getInstance().getRoomMemberForAvatar(item.getRoomId(),
                                    mUserId);
                            if (fri != null) {
                                if (fri.size() > 0) {
                                    t.uiThread(
                                            continuation -> displayJoined(item.getRoomId(), fri, imageView));
                                } else {
                                    t.uiThread(t1 -> imageView.setImageResource(R.drawable.img_group_defualt));
                                }
                            } else {
                                t.uiThread(t1 -> imageView.setImageResource(R.drawable.img_group_defualt));
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the GroupMessage overload of displayAvatar, but with the user default drawable
     * as placeholder, error image and fallback.
     */
    public void displayAvatarPrivate(final String mUserId, final GroupMessage item, final ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.placeholder(R.drawable.img_user_defualt);
        requestOptions.error(R.drawable.img_user_defualt);
        Glide.with(mContext).asDrawable().load(getGroupAvatarUrl(item.getUserId(), true)).apply(requestOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                AsyncUtils.doAsync(this, ex -> {
                            ReportUtil.post("加载群头像失败,", ex);
                        },
                        t -> {
                            UserAvatarDao.getInstance().getUpdateTime(item.getRoomId());

                            List<String> fri =
                                    RoomMemberDao.getInstance().getRoomMemberForAvatar(item.getRoomId(),
                                    mUserId);
                            if (fri != null) {
                                if (fri.size() > 0) {
                                    t.uiThread(continuation -> displayJoined(item.getRoomId(), fri, imageView));
                                } else {
                                    t.uiThread(t1 -> imageView.setImageResource(R.drawable.img_user_defualt));
                                }
                            } else {
                                t.uiThread(t1 -> imageView.setImageResource(R.drawable.img_user_defualt));
                            }
                        });
            }
        });
    }

    /**
     * Collects one bitmap per member id and calls displayJoinedBitmap once all have arrived; an
     * empty list starts no work and produces no call.
     */
    final void displayJoined(
            final String roomId,
            List<String> urls,
            final ImageView imageView) {
        final int size = urls.size();
        // The TreeMap is keyed by input index, so the final list keeps the order of urls even
        // though Glide callbacks finish in any order; for ["10000","123","456"] index 0 is filled
        // at once, 1 and 2 as their loads finish, and the list is built after the third entry.
        final TreeMap<Integer, Bitmap> sortedBitmap = new TreeMap<>();
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            // Reserved ids are decoded from resources on the spot, so a list of only reserved ids
            // completes within this loop.
            Integer img = getStaticAvatar(url);
            if (img != null) {
                sortedBitmap.put(i, BitmapFactory.decodeResource(imageView.getResources(), img));
                if (sortedBitmap.size() == size) {
                    displayJoinedBitmap(roomId, new ArrayList<>(sortedBitmap.values()), imageView);
                }
            } else {
                final int finalIndex = i;
                final int finalSize = size;
                // Each non-reserved id is loaded as its derived thumbnail URL.
                String avatarUrl = getAvatarUrl(url, true);
                if (isValidContextForGlide(imageView.getContext())) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestOptions.placeholder(R.drawable.img_group_defualt);
                    requestOptions.error(R.drawable.img_group_defualt);
                    Glide.with(imageView.getContext()).asBitmap().load(avatarUrl).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            sortedBitmap.put(finalIndex, resource);
                            if (sortedBitmap.size() == finalSize) {
                                displayJoinedBitmap(roomId, new ArrayList<>(sortedBitmap.values()), imageView);
                            }
                        }

                        // A failed member load stores the user default bitmap in its slot, so one
                        // failure still counts toward the total and the collage is still shown.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.img_user_defualt);
                            sortedBitmap.put(finalIndex, bitmap);
                            if (sortedBitmap.size() == finalSize) {
                                displayJoinedBitmap(roomId, new ArrayList<>(sortedBitmap.values()), imageView);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches a bitmap through Glide and reports it to the callback; if starting the request
     * throws, the exception is swallowed and neither callback runs.
     */
    private void downloadOnly(Context context, String url, final OnImageDownLoad onImageDownLoad) {
        try {
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    onImageDownLoad.onReady(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    onImageDownLoad.onFaied();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns false for a null context or an Activity that is destroyed or finishing, and true for
     * any other context. The Activity checks run only on API 17 and later, where isDestroyed
     * exists.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
                if (activity.isFinishing()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows a single bitmap as is. Otherwise it draws all bitmaps onto a new ARGB_8888 bitmap the
     * size of the view, so the view must have been measured first.
     */
    private void displayJoinedBitmap(final String roomId,
                                     final List<Bitmap> bitmaps, final ImageView imageView) {
        if (bitmaps.size() == 1) {
            imageView.setImageBitmap(bitmaps.get(0));
            return;
        }
        final int width = imageView.getWidth();
        // A width of 0 means the view has not been laid out yet, so drawing waits for a layout
        // change that gives it a positive width.
        if (width > 0) {
            Bitmap proxyBitmap = Bitmap.createBitmap(imageView.getWidth(),
                    imageView.getHeight(), Bitmap.Config.ARGB_8888);
            JoinBitmaps.join(new Canvas(proxyBitmap), width, bitmaps, 0.15f);
            displayBitmap(roomId, proxyBitmap, imageView);
        } else {
            imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View bindView, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bindView.getWidth() > 0) {
                        Bitmap proxyBitmap = Bitmap.createBitmap(imageView.getWidth(),
                                imageView.getHeight(), Bitmap.Config.ARGB_8888);
                        JoinBitmaps.join(new Canvas(proxyBitmap), bindView.getWidth(), bitmaps, 0.15f);
                        displayBitmap(roomId, proxyBitmap, imageView);
                        // The listener removes itself after the first successful draw, so later
                        // layout passes do not rebuild the collage.
                        bindView.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Shows the bitmap at once and, off the main thread, stores it in bitmapCache under roomId
     * plus the room's current update time, the key that later fallbacks look up.
     */
    private void displayBitmap(
            String roomId,
            final Bitmap bitmap,
            final ImageView imageView) {
        AsyncUtils.doAsync(this, t -> {
            String updateTime = UserAvatarDao.getInstance().getUpdateTime(roomId);
            bitmapCache.put(roomId + updateTime, bitmap);
        });

        imageView.setImageBitmap(bitmap);
    }

    /**
     * 展示视频第一帧
     */
    public Bitmap displayVideoThumb(final String mFilePath, final ImageView image) {
        // Returns the cached frame for a local video file, or null when it must be extracted
        // first; in that case the frame is shown later from the listener, not returned.
        if (TextUtils.isEmpty(mFilePath)) {
            return null;
        }
        Bitmap bitmap = ModuleBase.getBitmapFromMemCache(mFilePath);
        // A recycled bitmap is treated as a miss, since it can no longer be drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtil.i("缓存视频缩略图为空:" + mFilePath);
            // The gray placeholder is set before extraction starts, so the view never shows
            // another item's stale image while waiting.
            image.setImageResource(R.drawable.default_gray);
            VideoUtil.getImageForVideo(mFilePath, new VideoUtil.OnLoadVideoImageListener() {

                @Override
                public void onLoadImage(Bitmap bitmap) {
                    if (bitmap != null) {
                        ModuleBase.addBitmapToMemoryCache(mFilePath, bitmap);
                        // The frame is applied only if the view's tag still equals this path, so a
                        // view reused for another file in the meantime keeps that file's image.
                        if (image.getTag() != null && image.getTag().equals(mFilePath)) {
                            image.setImageBitmap(bitmap);
                        }

                    } else {
                        LogUtil.i("onLoadImage bitmap is null");
                        image.setImageResource(R.drawable.default_gray);
                    }
                }

                @Override
                public void beforeLoad() {

                }
            });
        } else {
            image.setImageBitmap(bitmap);
            LogUtil.i("缓存视频缩略图不为空:" + mFilePath);
        }
        return bitmap;
    }

    /**
     * 展示视频第一帧
     */
    public void asyncDisplayOnlineVideoThumb(final String url, final ImageView image) {
        // Shows the first available frame of a video URL, reading it once per URL and then serving
        // it from mVideoThumbMap.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mVideoThumbMap.containsKey(url)) {
            image.setImageBitmap(mVideoThumbMap.get(url));
            return;
        }
        AsyncUtils.doAsync(this,
                throwable -> {
                    ReportUtil.post("获取在线视频缩略图失败, " + url, throwable);
                },
                t -> {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        Uri uri = Uri.parse(url);
                        // file: URIs are opened by path, and any other scheme is opened as a
                        // remote source with an empty header map.
                        if (TextUtils.equals(uri.getScheme(), "file")) {
                            media.setDataSource(uri.getPath());
                        } else {
                            media.setDataSource(url, new HashMap<String, String>());
                        }
                        Bitmap thumb = media.getFrameAtTime();
                        // The frame is stored before it is posted, so later calls for the same URL
                        // return early without opening the source again.
                        mVideoThumbMap.put(url, thumb);
                        t.uiThread(continuation -> image.setImageBitmap(thumb));
                    } catch (Exception e) {
                        ReportUtil.post("获取在线视频缩略图失败, " + url, e);
                        t.uiThread(continuation -> image.setImageResource(R.drawable.default_gray));
                    } finally {
                        try {
                            // The retriever is released in finally on both outcomes, and any error
                            // from release itself is ignored so it cannot replace the report made
                            // above.
                            media.release();
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Lets Glide bind directly to the view, caching every strategy on disk, with resId shown only
     * on error and no placeholder.
     */
    public void displayUrl(String url, final ImageView imageView, @DrawableRes int resId) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(resId);
        Glide.with(mContext).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * Uses the download-failed icon as the error image.
     */
    public void displayUrl(String url, final ImageView imageView) {
        displayUrl(url, imageView, R.drawable.image_download_fail_icon);
    }

    /**
     * Uses the link icon as the error image.
     */
    public void displayLinkUrl(String url, final ImageView imageView) {
        displayUrl(url, imageView, R.mipmap.img_link);
    }

    /**
     * Chooses an icon by file extension, ignoring case; any unlisted extension gets the
     * unknown-type icon, and a null fileType throws because equalsIgnoreCase is called on it.
     */
    public void fillFileView(String fileType, ImageView imageView) {
        if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("amr")) {
            imageView.setImageResource(R.mipmap.icon_musicxxhdpi);
        } else if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")) {
            imageView.setImageResource(R.drawable.ic_muc_flie_type_v);
        } else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")) {
            imageView.setImageResource(R.mipmap.icon_xlxxxhdpi);
        } else if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
            imageView.setImageResource(R.mipmap.icon_wordxxhdpi);
        } else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")) {
            imageView.setImageResource(R.mipmap.icon_pptxxhdpi);
        } else if (fileType.equalsIgnoreCase("pdf")) {
            imageView.setImageResource(R.mipmap.icon_pdfxxhdpi);
        } else if (fileType.equalsIgnoreCase("apk")) {
            imageView.setImageResource(R.mipmap.icon_appxxhdpi);
        } else if (fileType.equalsIgnoreCase("txt") || fileType.equalsIgnoreCase("rtf")) {
            imageView.setImageResource(R.mipmap.icon_txtxxhdpi);
        } else if (fileType.equalsIgnoreCase("rar") || fileType.equalsIgnoreCase("zip")) {
            imageView.setImageResource(R.mipmap.icon_rarzipxxhdpi);
        } else {
            imageView.setImageResource(R.mipmap.icon_unknownxxhdpi);
        }
    }

    /**
     * Callback of getUserInfoAvatar: onSuccess runs after the avatar URLs were saved, and onFailed
     * runs on a failed result or a request error.
     */
    public interface AvatarUpdateListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Callback of downloadOnly: onReady receives the loaded bitmap, and onFaied runs when Glide
     * reports a load failure.
     */
    public interface OnImageDownLoad {
        void onReady(Bitmap bitmap);

        void onFaied();
    }
}

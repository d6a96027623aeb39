/*
 * Static holder for app-wide state: the application context, storage folder paths, a network
 * observer, a location helper, a lazily built Volley queue, a video proxy cache, a bitmap memory
 * cache, and per-user flags written to shared preferences. init must run once before the other
 * members, because almost everything here reads mContext or a cache that init creates. Getters
 * return whatever init stored, so before init they yield null or defaults.
 */
package com.evrinia.yueliao.module_base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.security.rp.RPSDK;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.danikula.videocache.HttpProxyCacheServer;
import com.evrinia.yueliao.module_base.base.util.file.FileNameGeneratorUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.NetWorkObservable;
import com.evrinia.yueliao.module_base.base.volley.FastVolley;
import com.evrinia.yueliao.module_base.funtion.map.BdLocationUtil;

import java.io.File;

public class ModuleBase {

    // 应用上下文
    public static Context mContext;
    /**
     * These path fields are filled only by initAppDir and stay null if init never ran or the
     * external files folder was unavailable.
     */
    private static String mAppDir;

    private static HttpProxyCacheServer proxy;
    private static String mPicturesDir;
    private static String mVideosDir;
    private static String mVoicesDir;
    private static BdLocationUtil mBdLocationUtil;
    public static NetWorkObservable mNetWorkObservable;
    /**
     * Plain static flag with no synchronization; callers set and read it directly or through the
     * accessors below.
     */
    public static boolean isReLogin;

    public static  boolean isIsReLogin() {
        return isReLogin;
    }

    public static void setIsReLogin(boolean isReLogin) {
        ModuleBase.isReLogin = isReLogin;
    }

    /**
     * 对模块进行初始化(设置上下文,以及百度地图相关信息)
     * @param context 应用上下文
     */
    public static void init(Context context){
        // Assigned first because every following step reads mContext, directly or through the
        // helpers it calls.
        mContext = context;
        // 对缓存文件夹赋值
        initAppDir();

        RPSDK.initialize(mContext);

        // 对百度定位进行初始化
        getBdLocationHelper();

        // 网络连接监控初始化
        mNetWorkObservable = new NetWorkObservable(context);

        // LRUCACHE
        initLruCache();

        // Passed the same context that init received, and called last, after the folders and
        // caches are ready.
        adSdkInit(context);
    }

    /**
     * Until setRingId runs, getRingId returns the literal word "Empty", not null.
     */
    private static String mRingId = "Empty";

    public static String getRingId() {
        return mRingId;
    }

    public static void setRingId(String mRingId) {
        ModuleBase.mRingId = mRingId;
    }

    /**
     * Before init creates the observer this reports true, so callers treat the network as
     * available rather than blocking.
     */
    public static boolean isNetworkActive() {
        if (mNetWorkObservable != null) {
            return mNetWorkObservable.isNetworkActive();
        } else {
            return true;
        }
    }

    /**
     * Before init these register and unregister calls do nothing, so an observer added too early
     * is never notified.
     */
    public static void registerNetWorkObserver(NetWorkObservable.NetWorkObserver netWorkObserver) {
        if (mNetWorkObservable != null) {
            mNetWorkObservable.registerObserver(netWorkObserver);
        }
    }

    public static void unregisterNetWorkObserver(NetWorkObservable.NetWorkObserver netWorkObserver) {
        if (mNetWorkObservable != null) {
            mNetWorkObservable.unregisterObserver(netWorkObserver);
        }
    }

    public static  Context getContext(){
        return mContext;
    }

    /**
     * 对模块所使用的文件夹进行初始化,如果已经存在则忽略
     */
    private static void initAppDir() {
        File appDir = null;
        appDir = mContext.getExternalFilesDir(null);
        // If the base external folder is unavailable, the method returns here and every path
        // getter keeps returning null.
        if(appDir == null){
            return;
        }
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        mAppDir = appDir.getAbsolutePath();
        appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        mPicturesDir = appDir.getAbsolutePath();
        appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        mVoicesDir = appDir.getAbsolutePath();
        appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        mVideosDir = appDir.getAbsolutePath();

        appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        // getmFilesDir exposes this Downloads folder path.
        mFilesDir = appDir.getAbsolutePath();
    }

    public static String getAppDir() {
        return mAppDir;
    }

    public static String getPicturesDir() {
        return mPicturesDir;
    }

    public static String getVoicesDir() {
        return mVoicesDir;
    }

    public static String getVideosDir() {
        return mVideosDir;
    }

    public static String getmFilesDir() {
        return mFilesDir;
    }

    private static String mFilesDir;

    /**
     * The key carries the user id, so each user has a separate flag; only 1 counts as set, any
     * other number is stored as false.
     */
    public static void initPayPassword(String userId, int setPayPwd) {
        // 是否设置了支付密码
        SPUtils.putBoolean(mContext, "isPayPasswordSet"+userId, setPayPwd == 1);
    }

    /**
     * Same flag from the text form the login check returns ("1" means set).
     */
    public static void initPayPassword(String userId, String setPayPwd) {
        // "1" maps to set; null, "0" or any other text maps to not set, since "1".equals(null) is
        // false.
        initPayPassword(userId, "1".equals(setPayPwd) ? 1 : 0);
    }

    private static FastVolley mFastVolley;
    public static FastVolley getFastVolley(){
        if(mFastVolley == null){
            // Locks on mContext, so init must already have set it; the second null check keeps two
            // racing threads from each creating and starting a queue.
            synchronized (mContext){
                if(mFastVolley == null){
                    mFastVolley = new FastVolley(mContext);
                    mFastVolley.start();
                }
            }
        }
        return mFastVolley;
    }

    /**
     * 退出或者其他情况取消Volley队列
     */
    public static void releaseFastVolley() {
        // The queue is stopped and the reference cleared, so a later getFastVolley creates and
        // starts a new instance.
        if(mFastVolley != null){
            mFastVolley.stop();
            mFastVolley = null;
        }
    }

    /**
     * Created on first call; init calls this so the helper exists from startup.
     */
    public static BdLocationUtil getBdLocationHelper() {
        if(mBdLocationUtil == null){
            mBdLocationUtil = new BdLocationUtil(mContext);
        }
        return mBdLocationUtil;
    }

    /**
     * 停止定位监听
     */
    public static void recycleModuleBase() {
        // 停止定位，释放内存
        if(mBdLocationUtil != null){
            // The reference is kept after release, so a later getBdLocationHelper returns this
            // same released instance rather than a new one.
            mBdLocationUtil.release();
        }
    }

    public static HttpProxyCacheServer getProxy() {
        return proxy == null ? (proxy = newProxy()) : proxy;
    }

    private static HttpProxyCacheServer newProxy() {
        // The cap is 1024×1024×1024 bytes, 1 GiB; file names on disk come from
        // FileNameGeneratorUtil.
        return new HttpProxyCacheServer.Builder(mContext)
                .maxCacheSize(1024L*1024*1024)
                .fileNameGenerator(new FileNameGeneratorUtil())
                .build();
    }


    /**
     * 添加图片到缓存
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A null or empty key is ignored; an existing key is not overwritten, so the first bitmap
        // stored under a key stays.
        if(TextUtils.isEmpty(key)){
            return;
        }
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从缓存获取图片
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Created in initLruCache; both cache methods above depend on init having run first.
     */
    private static LruCache<String,Bitmap> mMemoryCache;

    public static void initLruCache(){
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 4;

        // Example: a 256 MB heap gives 262,144 KB, so cacheSize is 65,536 KB; a 1080×1920
        // ARGB_8888 bitmap is 8,294,400 bytes, or 8,100 KB, so about eight fit before the least
        // recently used is evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmapSizeInKb(key, bitmap);
            }
            // Integer division makes a bitmap smaller than 1 KB weigh 0, so such bitmaps never
            // push others out.
            protected int bitmapSizeInKb(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    // 本地存一些群成员的属性信息
    public static void saveGroupPartStatus(String userId, int isShowRead, int isSendCard, int isAllowNormalConference, int isAllowNormalSendCourse, long groupAllShutUp) {
        // Each group flag is stored per user id; the four int settings count only when equal to 1,
        // while groupAllShutUp counts when it is greater than zero.
        SPUtils.putBoolean(mContext, "is_show_read" +userId, isShowRead==1);
        SPUtils.putBoolean(mContext, "is_send_card" +userId, isSendCard==1);
        SPUtils.putBoolean(mContext, "is_allow_normal_conference"+userId,isAllowNormalConference==1);
        SPUtils.putBoolean(mContext, "is_allow_normal_send_course"+userId, isAllowNormalSendCourse==1);
        SPUtils.putBoolean(mContext, "group_all_shut_up"+userId, groupAllShutUp>0);
    }

    /**
     * Public and unsynchronized, so any code may read or set it directly as well as through the
     * accessors.
     */
    public static int mActivityCount;

    public static void setActivityCounts(int activityCounts) {
        mActivityCount = activityCounts;
    }
    public static int getmActivityCount() {
        return mActivityCount;
    }
    /**
     * The builder's debug, async-init and multi-process options all apply to the one global
     * TTAdSdk setup; the app name comes from the string resource.
     */
    public static void adSdkInit(Context activity) {
        //穿山甲广告sdk配置
        TTAdSdk.init(activity,
                new TTAdConfig.Builder()
                        .appId("YOUR_AD_APP_ID")
                        //使用TextureView播放视频
                        .useTextureView(true)
                        .appName(activity.getString(R.string.app_name))
                        .titleBarTheme(1)
                        //是否允许sdk展示通知栏提示
                        .allowShowNotify(true)
                        //是否在锁屏场景支持展示广告落地页
                        .allowShowPageWhenScreenLock(true)
                        .debug(true)
                        //允许直接下载apk文件的网络类型
                        .directDownloadNetworkType(4)
                        // 是否支持多进程
                        .supportMultiProcess(true)
                        //是否异步初始化sdk，设置为true可以减少sdk的初始化耗时。
                        .asyncInit(true)
                        .build());
    }

}

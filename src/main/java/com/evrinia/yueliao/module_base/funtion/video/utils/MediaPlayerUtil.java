/*
 * Plays one video at a time through a single lazily created MediaPlayer, shared by the whole
 * process, and forwards each player callback to a weakly held listener. Either prepare overload
 * records the URL and display target. It then configures the player on an io thread under the
 * instance lock and calls prepareAsync, and any exception comes back on the main thread as an
 * unknown-error callback. onPrepared resumes from the current position with seekTo, and
 * onSeekComplete calls start, so together they form the start path. start, pause, stop and
 * completion update the int state field, and a static helper scales a TextureView so the video
 * covers it.
 */
package com.evrinia.yueliao.module_base.funtion.video.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

public final class MediaPlayerUtil implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "MediaPlayerHelper";

    /**
     * 未播放
     */
    public static final int state_unplay = 0;

    /**
     * 播放中
     */
    public static final int state_playing = 1;

    /**
     * 暂停
     */
    public static final int state_pause = 2;
    /**
     * 结束
     */
    public static final int state_stop = 3;

    /**
     * 播放完成
     */
    public static final int state_complete = 4;

    /**
     * Created inside prepare and set to null by release and onDestory; the public play-control and
     * query methods check it for null, so they do nothing or return 0 before prepare and after
     * release.
     */
    private MediaPlayer  mediaPlayer;
    private Handler      mHandler;
    private String       currentUrl = "";
    /**
     * Held weakly so the singleton does not keep the listener alive; each callback calls get() on
     * it without checking the reference itself, so setMediaPlayerHelperListener must run before
     * prepare.
     */
    WeakReference<MediaPlayerListener> listenerRef;

    /**
     * Set only by prepare(SurfaceTexture) and changeSurface, and read back through
     * getmCurrentSurfaceTexture.
     */
    private WeakReference<SurfaceTexture> mCurrentSurfaceTextureRef;
    /**
     * The Surface the player currently renders to; only setPlayerSurface replaces and releases it.
     */
    private Surface mSurface;

    /**
     * Starts at state_unplay; prepare, reset and release leave it unchanged, so after a new
     * prepare it still holds the previous video's last value.
     */
    @PlayerState
    private        int     state            = 0;
    /**
     * Only stored and returned by its two accessors; nothing else in this class reads it.
     */
    private boolean mEnableMediaCodec;                     // if MediaCodec has been enabled

    public boolean ismEnableMediaCodec() {
        return mEnableMediaCodec;
    }
    public void setmEnableMediaCodec(boolean mEnableMediaCodec) {
        this.mEnableMediaCodec = mEnableMediaCodec;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Private so that SingletonHolder is the only creator.
     */
    private MediaPlayerUtil() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private static final String openVoice = "openVoice_flag";

    /**
     * 设置标记，是否播放视频声音
     *
     * @param flag true/false
     */
    public void openVoiceFlag(Context context, boolean flag) {
        // Persisted through SPUtils under openVoice; this class never applies it to the player, so
        // callers must read getVoiceFlag and set the volume themselves.
        SPUtils.putBoolean(context, openVoice, flag);
    }

    /**
     * 得到视频标记，是否播放视频声音
     * @return true/false
     */
    public boolean getVoiceFlag(Context context) {
        // Returns false when the flag was never stored.
        return SPUtils.getBoolean(context, openVoice, false);
    }


    /**
     * MediaPlayer准备成功
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The listener is told first, before playback is chosen.
        MediaPlayerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPrepared(mp);
        }
        // A positive position means playback should resume rather than begin, so it seeks and
        // leaves start to onSeekComplete; position 5000 gives seekTo(5000) and playback once that
        // seek finishes, while 0 starts at once.
        long position = getCurrentPosition();
        if (position > 0)
            seekTo(position);
        else
         start();
    }

    /**
     * 播放完毕
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set before the listener runs, so getPlayerState already returns state_complete inside
        // the listener's onCompletion.
        state = state_complete;
        if (listenerRef.get() != null) {
            listenerRef.get().onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listenerRef.get() != null) {
            listenerRef.get().onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listenerRef.get() != null) {
            listenerRef.get().onSeekComplete(mp);
        }
        // Every finished seek starts playback, so a seekTo made while paused also resumes and sets
        // state to playing.
        start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listenerRef.get() != null) {
            listenerRef.get().onError(mp, what, extra);
        }
        // Returning false makes MediaPlayer follow the error with onCompletion, which sets state
        // to state_complete; the listener's own return value is ignored.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listenerRef.get() != null) {
            listenerRef.get().onInfo(mp, what, extra);
        }
        // The listener's return value is discarded and false is always returned.
        return false;
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listenerRef.get() != null) {
            listenerRef.get().onVideoSizeChanged(mp, width, height);
        }
    }


    /**
     * Loaded on the first getInstance call, so class initialisation creates the instance lazily
     * and only once, even across threads.
     */
    private static class SingletonHolder {
        static MediaPlayerUtil instance = new MediaPlayerUtil();
    }


    public static MediaPlayerUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaces any earlier listener; only one is notified at a time.
     */
    public void setMediaPlayerHelperListener(MediaPlayerListener listener) {
        listenerRef = new WeakReference<MediaPlayerListener>(listener);
    }

    public SurfaceTexture getmCurrentSurfaceTexture() {
        return mCurrentSurfaceTextureRef != null ? mCurrentSurfaceTextureRef.get() : null;
    }

    /**
     * 准备播放
     */
    public void prepare(final SurfaceTexture mSurfaceTexture, final String url, final boolean isLoop) {
        // The texture and URL are stored on the caller's thread before the async work, so
        // getCurrentUrl returns the new URL even if preparation later fails.
        mCurrentSurfaceTextureRef = new WeakReference<SurfaceTexture>(mSurfaceTexture);
        this.currentUrl = url;

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Locks the same monitor as the synchronized methods (start, release, onDestory,
                // setPlayerSurface), so they cannot run in the middle of this setup.
                synchronized (MediaPlayerUtil.this) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // An existing player is reused, and reset returns it to the idle state so
                // setDataSource is allowed again.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放的是音乐
                mediaPlayer.setDataSource(url); // 设置数据源
                mediaPlayer.setLooping(isLoop);  //循环播放
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnPreparedListener(MediaPlayerUtil.this);  //准备监听器
                mediaPlayer.setOnCompletionListener(MediaPlayerUtil.this); // 监听播放完毕回调
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerUtil.this); //缓冲监听器
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(MediaPlayerUtil.this);   //seek监听
                mediaPlayer.setOnErrorListener(MediaPlayerUtil.this);   //错误监听
                mediaPlayer.setOnInfoListener(MediaPlayerUtil.this);  //信息监听
                mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerUtil.this);
                // Returns at once; onPrepared arrives later, and the surface is attached while
                // preparation is still running.
                mediaPlayer.prepareAsync();//准备
                if (mSurfaceTexture != null) {
                    setPlayerSurface(mSurfaceTexture);
                }
                }
                // The emitted value only marks success; the success consumer ignores it.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception from the setup block, such as an IOException from setDataSource,
                // ends up here on the main thread and is reported as MEDIA_ERROR_UNKNOWN with
                // extra 0.
                if (listenerRef.get() != null) {
                    listenerRef.get().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });

    }

    /**
     * 准备播放
     * @param surfaceHolder
     * @param url
     * @param isLoop
     */
    public void prepare(final SurfaceHolder surfaceHolder, final String url, final boolean isLoop) throws IOException {
        this.currentUrl = url;

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                synchronized (MediaPlayerUtil.this) {
                // Unlike the SurfaceTexture overload, this one always releases and recreates the
                // player, so the old display and listeners are dropped; mCurrentSurfaceTextureRef
                // is left as it was.
                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放的是音乐
                mediaPlayer.setDataSource(url); // 设置数据源
                mediaPlayer.setLooping(isLoop);  //循环播放
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnPreparedListener(MediaPlayerUtil.this);  //准备监听器
                mediaPlayer.setOnCompletionListener(MediaPlayerUtil.this); // 监听播放完毕回调
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerUtil.this); //缓冲监听器
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(MediaPlayerUtil.this);   //seek监听
                mediaPlayer.setOnErrorListener(MediaPlayerUtil.this);   //错误监听
                mediaPlayer.setOnInfoListener(MediaPlayerUtil.this);  //信息监听
                mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerUtil.this);
                mediaPlayer.prepareAsync();//准备
                if (surfaceHolder != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
                }
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (listenerRef.get() != null) {
                    listenerRef.get().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });

    }

    /**
     * setPlayerSurface uses mediaPlayer directly, so a player must already exist; a null texture
     * clears the stored reference but leaves the player on its current surface.
     */
    public final void changeSurface(SurfaceTexture surfaceTexture) {
        if (mCurrentSurfaceTextureRef != null) {
            mCurrentSurfaceTextureRef.clear();
        }
        mCurrentSurfaceTextureRef = new WeakReference<SurfaceTexture>(surfaceTexture);
        if (surfaceTexture != null) {
            setPlayerSurface(surfaceTexture);
        }
    }

    /**
     * The new Surface is attached before the old one is released, so the player is never left
     * holding a released surface.
     */
    private synchronized void setPlayerSurface(SurfaceTexture surfaceTexture) {
        Surface old = mSurface;
        mSurface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(mSurface);
        if (old != null)
            old.release();
    }

    /**
     * 得到当前播放视频的时长
     */
    public final long getDuration() {
        // Returns 0 when there is no player.
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 得到当前播放视频的时间戳
     */
    public final long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }


    /**
     * 释放资源
     */
    public final synchronized void release() {
        // Same effect as onDestory; state keeps its last value.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }


    /**
     * 暂停
     */
    public final void pause() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        state = state_pause;

    }

    /**
     * 停止
     */
    public final void stop() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        state = state_stop;

    }

    /**
     * 重置
     */
    public final void reset() {
        if (mediaPlayer == null) {
            return;
        }
        // Leaves state unchanged.
        mediaPlayer.reset();
    }

    /**
     * 开始播放
     */
    public final synchronized void start() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        state = state_playing;

    }

    /**
     * 释放播放器
     */
    public final synchronized void onDestory() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * 跳转到指定位置（毫秒）
     */
    public final void seekTo(long timeInSecond) {
        if (mediaPlayer != null) {
            // Passed to MediaPlayer.seekTo as milliseconds; the int cast wraps for values above
            // Integer.MAX_VALUE. The seek ends in onSeekComplete, which starts playback.
            mediaPlayer.seekTo((int) timeInSecond);
        }
    }

    @PlayerState
    public int getPlayerState() {
        return state;
    }

    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerState {

    }

    /**
     * The boolean results of onError and onInfo are never used by the callers in this class.
     */
    public interface MediaPlayerListener {
        void onPrepared(MediaPlayer mp);       //准备完毕

        void onSeekComplete(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);   //播放完毕

        void onVideoSizeChanged(MediaPlayer mp, int width, int height); //视频界面大小变化

        void onBufferingUpdate(MediaPlayer mp, int percent);

        boolean onError(MediaPlayer mp, int what, int extra);

        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * 以View的中心为中心缩放TextureView中的视频，使其铺满View。
     *
     * @param textureView
     * @param viewWidth   屏宽
     * @param viewHeight  屏高
     * @param videoWidth  width
     * @param videoHeight height
     */
    public static void setVideoCenter(TextureView textureView, float viewWidth, float viewHeight, float videoWidth, float videoHeight) {
        // A TextureView stretches the frame to the view's size. Reading the matrix from right to
        // left, the preScale undoes that stretch to the video's own size, preTranslate centres
        // that rectangle in the view, and postScale enlarges it about the view centre until it
        // covers the view.
        Matrix matrix = new Matrix();

        // Taking the larger ratio makes the video cover the view and crops the overflow instead of
        // leaving bars.
        float scaleXY = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);// 宽距 高距

        //先将视频的中点移到View的左上角
        float mX = (viewWidth - videoWidth) / 2;
        float mY = (viewHeight - videoHeight) / 2;

        // Example with a 1000x1000 view and 2000x1000 video: the scale gives 2000x1000, mX=-500
        // and mY=0 shift it to x -500..1500, and scaleXY=max(0.5,1)=1 keeps that size, so the
        // height fills the view and 500 px are cropped on each side.
        matrix.preTranslate(mX, mY);
        //然后根据视频的比例将视频缩放到与View一样大
        matrix.preScale(videoWidth / viewWidth, videoHeight / viewHeight);//后缩放
        //最后以View的中心为中心将视频进行缩放，这样就实现了视频中心的效果
        matrix.postScale(scaleXY, scaleXY, viewWidth / 2, viewHeight / 2);// 缩放中心

        textureView.setTransform(matrix);
        textureView.postInvalidate();
    }

}

/*
 * Wraps one shared ijkplayer instance that plays one URL at a time onto a SurfaceTexture, forwards
 * each player callback to one weakly held listener, and keeps the per-user, per-URL playback
 * position and mute choice through SPUtils. A caller sets the listener and then calls prepare.
 * onPrepared mutes the player and either starts it or seeks to a saved position, and
 * onSeekComplete then starts playback. pause and stop save the position when the tracked state is
 * playing, so a later prepare of the same URL by the same user resumes there. The player is
 * created lazily and reused across prepare calls until release or onDestory clears it.
 */
package com.evrinia.yueliao.module_dynamic.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器实现
 */
public final class MediaPlayerUtil implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "MediaPlayerHelper";
    /**
     * Key for a single flag shared by every user and URL, unlike the per-user keys built further
     * down.
     */
    private static final String openVoice = "openVoice_flag";
    /**
     * URL of the latest prepare call; onPrepared, pause and stop use it to build the
     * saved-position key.
     */
    private String currentUrl = "";
    /**
     * Texture held once handed in; prepare and changeSurface release it when they replace it.
     */
    private SurfaceTexture mCurrentSurfaceTexture;
    private Surface mSurface;
    /**
     * Null until the first prepare and again after release or onDestory; most public methods do
     * nothing while it is null.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Read only in createPlayer, so a change takes effect only on the player built after the next
     * release.
     */
    private boolean mEnableMediaCodec;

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
     * getVoiceFlag returns false until this has been called once.
     */
    public void openVoiceFlag(Context context, boolean flag) {
        SPUtils.putBoolean(context, openVoice, flag);
    }

    public boolean getVoiceFlag(Context context) {
        return SPUtils.getBoolean(context, openVoice, false);
    }

    /**
     * Source-retention marker for values that are one of the state_ constants; it has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface PlayerState {
    }

    /**
     * 状态
     */
    public static final int state_unplay = 0;
    public static final int state_playing = 1;
    public static final int state_pause = 2;
    public static final int state_stop = 3;

    /**
     * Records the last command sent through this class, not the player's real state: start, pause
     * and stop set it, while prepare, reset and release leave it unchanged.
     */
    private int state = state_unplay;


    /**
     * Held weakly so the singleton does not keep the listener alive. Callbacks call get() on it
     * directly, so it must be set before prepare, and they skip forwarding once the listener has
     * been collected.
     */
    WeakReference<MediaPlayerListener> listenerRef;

    /**
     * media 监听接口
     */
    public interface MediaPlayerListener {
        void onPrepared(IMediaPlayer iMediaPlayer);

        void onCompletion(IMediaPlayer iMediaPlayer);

        void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i);

        void onSeekComplete(IMediaPlayer iMediaPlayer);

        boolean onError(IMediaPlayer iMediaPlayer, int i, int i1);

        boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1);

        void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1);

    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Private constructor: the only instance comes from SingletonHolder.
     */
    private MediaPlayerUtil() {
    }


    /**
     * The listener is told first, then the player is muted whatever the silent record says.
     * Example: a saved position of 15000 ms leads to seekTo(15000), and playback starts in
     * onSeekComplete. A saved position of 0 starts playback at once. With nothing saved, the
     * fallback is the player's own current position.
     */
    @Override
    public void onPrepared(final IMediaPlayer iMediaPlayer) {
        MediaPlayerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPrepared(iMediaPlayer);
        }
        mediaPlayer.setVolume(0, 0);
        long pos = getCurrentPosition(currentUrl);
        if (pos > 0) {
            Log.e(TAG, "seekto pos:" + pos);
            // 不再调用start ,在seekcomplete start
            seekTo(pos);
        } else {
            Log.e(TAG, "start pos :" + pos);
            start();
        }


    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (listenerRef.get() != null) {
            listenerRef.get().onCompletion(iMediaPlayer);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        if (listenerRef.get() != null) {
            listenerRef.get().onBufferingUpdate(iMediaPlayer, i);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Log.e(TAG, "onSeekComplete");
        if (listenerRef.get() != null) {
            listenerRef.get().onSeekComplete(iMediaPlayer);
        }
        start();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int i1) {
        Log.e(TAG, "onError  what:" + what + "  extra:" + i1);
        if (listenerRef.get() != null) {
            listenerRef.get().onError(iMediaPlayer, what, i1);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (listenerRef.get() != null) {
            listenerRef.get().onInfo(iMediaPlayer, i, i1);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(final IMediaPlayer iMediaPlayer, final int w, final int h, final int sarNum, final int sarDen) {
        if (listenerRef.get() != null) {
            listenerRef.get().onVideoSizeChanged(iMediaPlayer, w, h);
        }
    }

    /**
     * Holder idiom: the JVM builds the instance once, during class initialisation on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        static MediaPlayerUtil instance = new MediaPlayerUtil();
    }

    public static MediaPlayerUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaces any earlier listener, so only one receives callbacks at a time.
     */
    public void setMediaPlayerHelperListener(MediaPlayerListener mediaPlayerHelperListener) {
        listenerRef = new WeakReference<>(mediaPlayerHelperListener);
    }


    public SurfaceTexture getmCurrentSurfaceTexture() {
        return mCurrentSurfaceTexture;
    }

    /**
     * Playback does not begin here: prepareAsync returns at once and onPrepared takes over. A null
     * texture clears the held reference and attaches no surface.
     */
    public void prepare(SurfaceTexture surfaceTexture, String url, boolean isLooping)
            throws IOException {
        Log.e("prepare", "surfaceTexture:" + surfaceTexture);

        // The same texture passed again is kept, because releasing it would invalidate the texture
        // about to be attached.
        if (mCurrentSurfaceTexture != null && mCurrentSurfaceTexture != surfaceTexture)
            mCurrentSurfaceTexture.release();
        mCurrentSurfaceTexture = surfaceTexture;
        currentUrl = url;

        long start = System.currentTimeMillis();
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        }

        // Returns a reused player to idle so setDataSource can take the new URL.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(url);
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.prepareAsync();
        if (surfaceTexture != null)
            setPlayerSurface(surfaceTexture);

        // Measures only the setup calls above, not the asynchronous preparation.
        Log.e("lzs", "time:" + (System.currentTimeMillis() - start));
    }


    /**
     * 创建ijkPlayer 并且设置option
     */
    private IMediaPlayer createPlayer() {

        IjkMediaPlayer ijkMediaPlayer = null;

        ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L); // 开启Android OpenSL_ES音频输出
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L); // 开启丢弃模式（如果cpu处理不过来,就丢帧)
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L); // 关闭播放器的自动播放，交由开发者控制
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L); // 设置是否开启环路过滤 0开启，画面质量高，解码慢；48关闭，画面质量差，解码快
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);  // 设置seekTo能够流畅播放
        ijkMediaPlayer.setVolume(1.0f, 1.0f);
        ijkMediaPlayer.setOnMediaCodecSelectListener(new IjkMediaPlayer.OnMediaCodecSelectListener() {
            @Override
            public String onMediaCodecSelect(IMediaPlayer iMediaPlayer, String mimeType, int profile, int level) {
                return null;
            }
        });

        // The codec choice is fixed here at creation, not on each prepare.
        setEnableMediaCodec(ijkMediaPlayer, this.mEnableMediaCodec);
        return ijkMediaPlayer;
    }

    /**
     * One flag drives all three mediacodec options together, as 1 or 0.
     */
    private void setEnableMediaCodec(IjkMediaPlayer iMediaPlayer, boolean isEnable) {
        int value = isEnable ? 1 : 0;

        iMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
        iMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);
        iMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);
    }

    /**
     * Releases the held texture whenever one is held, without comparing it to the new one as
     * prepare does. A null argument only drops the reference, and the player keeps its current
     * Surface.
     */
    public final void changeSurface(SurfaceTexture surfaceTexture) {
        if (mCurrentSurfaceTexture != null) {
            Log.i(TAG, "changeSurface release mCurrentSurfaceTexture");
            mCurrentSurfaceTexture.release();
        }

        mCurrentSurfaceTexture = surfaceTexture;
        if (surfaceTexture != null && mediaPlayer != null) {
            setPlayerSurface(surfaceTexture);
        }
    }

    private void setPlayerSurface(SurfaceTexture surfaceTexture) {
        // The new Surface is attached before the old one is released, so the player never holds a
        // released surface.
        Surface old = mSurface;
        mSurface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(mSurface);
        if (old != null)
            old.release();
    }

    /**
     * Returns 0 while no player exists; getCurrentPosition below does the same.
     */
    public final long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public final long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Leaves state and currentUrl untouched. The next prepare builds a fresh player that reads
     * mEnableMediaCodec again.
     */
    public final void release() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        Log.e("lzs", "release");
        mediaPlayer = null;
    }

    public final void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // The position is saved before pausing, and only from the playing state, so a repeated
        // pause does not overwrite it. stop follows the same rule.
        if (state == state_playing)
            recordCurrentPosition(currentUrl);
        mediaPlayer.pause();
        state = state_pause;
    }

    public final void stop() {
        if (mediaPlayer == null) {
            return;
        }
        if (state == state_playing)
            recordCurrentPosition(currentUrl);
        mediaPlayer.stop();
        state = state_stop;
    }

    public final void reset() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
    }

    public final void start() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        // Set to playing even if the player has not finished preparing.
        state = state_playing;
    }

    public final void onDestory() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Completion triggers onSeekComplete, which calls start.
     */
    public final void seekTo(long msec) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(msec);
    }

    @PlayerState
    public int getPlayerState() {
        return state;
    }

    /**
     * The key joins user id and URL; for example, user 42 and a.mp4 give "pos_42_a.mp4", so each
     * account keeps its own positions. Callers have already checked that mediaPlayer is not null.
     */
    private void recordCurrentPosition(String url) {
        String self = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        SPUtils.putLong(ModuleBase.getContext(), "pos_" + self + "_" + url, mediaPlayer.getCurrentPosition());
    }

    private long getCurrentPosition(String url) {
        String self = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        // Private overload of the public getCurrentPosition; the stored value wins, and the
        // player's live position is only the default.
        return SPUtils.getLong(ModuleBase.getContext(), "pos_" + self + "_" + url, mediaPlayer.getCurrentPosition());
    }

    public void recordCurrentVolume(String url, int leftVolume) {
        String self = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        // Stored under "volume_" + user id + "_" + url.
        SPUtils.putInt(ModuleBase.getContext(), "volume_" + self + "_" + url, leftVolume);
    }

    public void recordSilent(String url, boolean isSilent) {
        String self = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        SPUtils.putBoolean(ModuleBase.getContext(), "silent_" + self + "_" + url, isSilent);
    }

    public boolean getSilentRecord(String url) {
        String self = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        // Defaults to true, so a URL that was never toggled counts as silent, which matches the
        // muting in onPrepared.
        return SPUtils.getBoolean(ModuleBase.getContext(), "silent_" + self + "_" + url, true);
    }

    public void playSilently(String url) {
        // The choice is saved even when no player exists; only the volume change needs one.
        recordSilent(url, true);
        setVolume(0);
    }

    public void playUnSilent(String url) {
        recordSilent(url, false);
        setVolume(1);
    }

    private void setVolume(float v) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(v, v);
        }
    }

    /**
     * 当调用  TextureView.setScaleX() TextureView.setScaleY()时候，视频会一直铺满屏幕
     * 因为不管是setScaleX还是setScaleY都相当于平移缩放，铺满屏幕
     * <p>
     * TextureView本质上是将SurfaceTexture 的内容作为纹理流绘制，所以不能像SurfaceView一样给每一帧做变换。
     * <p>
     * 但是Android给TextureView又提供了一个  void setTransform(Matrix transform) 方法。
     * 我们可以在里面设置View的 平移、缩放、旋转的变换。
     * 我这里用了其中的平移和缩放。使视频刚好在屏幕上自适应视频长宽比。这样就不会有视频拉伸变形的效果了。
     *
     * @param textureView
     * @param textureViewWidth
     * @param textureViewHeight
     * @param videoWidth
     * @param videoHeight
     */
    public static void setVideoCenter(TextureView textureView, float textureViewWidth, float textureViewHeight, float videoWidth, float videoHeight) {
        // TextureView stretches frames to fill the view, and this matrix undoes that. Example:
        // view 1080x1920, video 1080x1080. Then maxScale = max(1, 1.78) = 1.78, scaleWidth = 1 and
        // scaleHeight = 0.5625, so the frame becomes 1080x1080 centred at dy = 420. It is then
        // scaled 1.78 times about the view centre to about 1920x1920, which fills the view and
        // crops the sides. Video sizes must be non-zero.
        Matrix matrix = new Matrix();
        float viewWidth = textureViewWidth;
        float viewHeight = textureViewHeight;

        float maxScale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);//求出最大
        Log.e("lzs", "maxScale:" + maxScale);

        float scaleWidth = videoWidth / viewWidth;
        float scaleHeight = videoHeight / viewHeight;

        float preDx = (viewWidth - videoWidth) / 2;
        float preDy = (viewHeight - videoHeight) / 2;

        // Pre-operations apply to points first, so the map is scale, then translate, then
        // postScale: shrink to the video's own size, centre it, then enlarge uniformly.
        matrix.preTranslate(preDx, preDy);
        matrix.preScale(scaleWidth, scaleHeight);
        matrix.postScale(maxScale, maxScale, viewWidth / 2, viewHeight / 2);

        textureView.setTransform(matrix);
        textureView.postInvalidate();
    }
}

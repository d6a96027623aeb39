/*
 * Wraps one lazily created IjkMediaPlayer, shared app-wide through a holder-class singleton, that
 * renders video onto a SurfaceTexture. prepare resets and configures the player and starts
 * asynchronous preparation. onPrepared then mutes the player and either seeks to a position saved
 * per user and URL or starts playback, and onSeekComplete starts playback after the seek. pause
 * and stop store the current position under that per-user key while playing. mute and unmute store
 * a silent flag the same way. Player events are forwarded to a weakly held PlayerListener, so
 * setPlayerListener must be called before any callback arrives, since the callbacks dereference
 * that reference directly.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.LoginUserHelper;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaPlayerHelper
        implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "MediaPlayerHelper";

    /**
     * 收到音频标记
     */
    private static final String OPEN_VOICE_FLAG_KEY = "openVoice_flag";

    /**
     * These are the values held in playState. Only start, pause and stop change it, and STATE_IDLE
     * is only the starting value.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_PLAYING = 1;
    public final static int STATE_PAUSED = 2;
    public final static int STATE_STOPPED = 3;

    /**
     * The texture currently rendered to. prepare and changeSurface release the previous one before
     * replacing it, so each texture passed in becomes owned by this helper.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Surface wrapping the texture that was handed to the player. attachSurface replaces it and
     * releases the old one afterwards.
     */
    private Surface surface;

    /**
     * Held weakly so the singleton does not keep the listener alive. Once the reference is
     * cleared, forwarded callbacks are skipped.
     */
    WeakReference<PlayerListener> playerListener;
    /**
     * Set by each prepare. Together with the user id, it forms the key for the saved position.
     */
    private String currentUrl = "";
    private IMediaPlayer player;
    private int playState = STATE_IDLE;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * 是否硬解码
     */
    private boolean hardwareDecode;

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Stored as a single preference flag, not per user or URL. isOpenVoice returns false until it
     * has been set.
     */
    public void setOpenVoice(Context context, boolean openVoice) {
        PreferenceHelper.putValue(context, OPEN_VOICE_FLAG_KEY, openVoice);
    }

    public boolean isOpenVoice(Context context) {
        return PreferenceHelper.getValue(context, OPEN_VOICE_FLAG_KEY, false);
    }

    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerState {

    }

    /**
     * Only SingletonHolder constructs the instance.
     */
    private MediaPlayerHelper() {
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The listener is notified before playback begins. The volume is then forced to 0 on every
        // prepare, whatever silent flag is saved, so unmute is needed to hear audio.
        PlayerListener listener = playerListener.get();
        if (listener != null) {
            listener.onPrepared2(mp);
        }
        player.setVolume(0, 0);
        // A saved position above 0 triggers a seek, and onSeekComplete then calls start; otherwise
        // playback starts at once. For example, pausing at 12000 ms stores 12000, so the next
        // prepare of that URL seeks to 12000 and then plays.
        long pos = getSavedPosition(currentUrl);
        if (pos > 0) {
            Log.e(TAG, "seekto pos:" + pos);
            seekTo(pos);
        } else {
            Log.e(TAG, "start pos :" + pos);
            start();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (playerListener.get() != null) {
            playerListener.get().onCompletion2(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (playerListener.get() != null) {
            playerListener.get().onBufferingUpdate2(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.e(TAG, "onSeekComplete");
        if (playerListener.get() != null) {
            playerListener.get().onSeekComplete2(mp);
        }
        // Starts playback after every seek, including seeks a caller makes through seekTo. As a
        // result, seeking while paused resumes playback.
        start();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError  what:" + what + "  extra:" + extra);
        if (playerListener.get() != null) {
            playerListener.get().onError2(mp, what, extra);
        }
        // Reports the error to the player as not handled, whatever the listener returns.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (playerListener.get() != null) {
            playerListener.get().onInfo2(mp, what, extra);
        }
        // The listener's boolean result is ignored, and the player always receives false.
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (playerListener.get() != null) {
            // The sample aspect ratio values are dropped; the listener receives only width and
            // height.
            playerListener.get().onVideoSizeChanged2(mp, width, height);
        }
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it. JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        static MediaPlayerHelper INSTANCE = new MediaPlayerHelper();
    }

    public static MediaPlayerHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void setPlayerListener(PlayerListener listener) {
        // Replaces any earlier listener, so only one listener receives events at a time.
        playerListener = new WeakReference<>(listener);

    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * 准备播放同时绑定mSurface
     *
     * @param surfaceTexture
     * @param filePath
     */
    public void prepare(SurfaceTexture surfaceTexture, String filePath, boolean looping) throws IOException {

        Log.e("prepare", "surfaceTexture:" + surfaceTexture);

        // The previous texture is released before the new one is stored, whatever value is passed.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = surfaceTexture;
        this.currentUrl = filePath;


        long start = System.currentTimeMillis();

        // The player is created once and reused across prepare calls. reset returns it to idle so
        // a new data source can be set.
        if (player == null) {
            player = createPlayer();
        }

        player.reset();


        // The listeners are registered again on every prepare, each pointing at this helper, which
        // passes events on to the PlayerListener.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(filePath);
        player.setLooping(looping);
        player.setScreenOnWhilePlaying(true);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setScreenOnWhilePlaying(true);
        player.setOnSeekCompleteListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        // Returns before the media is ready and onPrepared fires later, so the surface below is
        // attached while preparation is still running.
        player.prepareAsync();

        // With a null texture the player prepares without a new surface; changeSurface can attach
        // one later.
        if (surfaceTexture != null) {
            attachSurface(surfaceTexture);
        }

        Log.e("lzs", "time:" + (System.currentTimeMillis() - start));

    }

    /**
     * start-on-prepared set to 0 leaves starting to onPrepared, which must first decide whether to
     * seek. Accurate seek lets a restored position land on the saved time rather than a nearby
     * keyframe.
     */
    private IMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);   // 丢帧
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L);   // 使用OpenSL ES输出音频
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);   // 准备完成后不自动播放
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1L);   // 进行http range 请求的检测

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        // 最低缓存帧数
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100);

        // 使用Accurate seek
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);  // 1开启 0关闭

        // onPrepared sets the volume to 0 after each preparation, so this full volume does not
        // last.
        player.setVolume(1, 1);

        player.setOnMediaCodecSelectListener(new IjkMediaPlayer.OnMediaCodecSelectListener() {
            @Override
            public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
                return null;
            }
        });
        // Uses hardwareDecode as it is at creation time.
        configureHardwareDecode(player, hardwareDecode);
        return player;

    }


    /**
     * 是否开启硬解码
     *
     * @param hardware
     */
    private void configureHardwareDecode(IjkMediaPlayer player, boolean hardware) {
        // All three mediacodec options follow the same flag: 1 when on, 0 when off.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardware ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", hardware ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", hardware ? 1 : 0);
    }

    /**
     * Swaps the render target without preparing again. The old texture is released first in every
     * case, and if there is no player yet, the new texture is only stored.
     */
    public final void changeSurface(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture != null) {
            Log.i(TAG, "changeSurface release mCurrentSurfaceTexture");
            this.surfaceTexture.release();
        }
        this.surfaceTexture = surfaceTexture;

        if (surfaceTexture != null && player != null) {
            attachSurface(surfaceTexture);
        }
    }

    private void attachSurface(SurfaceTexture texture) {
        // The new Surface is given to the player before the old one is released, so the player
        // never points at a released surface during the swap.
        Surface old = surface;
        surface = new Surface(texture);
        player.setSurface(surface);
        if (old != null) {
            old.release();
        }
    }

    /**
     * Returns 0 when there is no player; otherwise returns the value the player reports, in
     * milliseconds.
     */
    public final long getDuration() {
        if (player != null) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    public final long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 释放资源
     */

    public final void releasePlayer() {
        // Frees the native player and drops the reference so the next prepare creates a fresh one.
        // playState, the surface and the texture are left as they were.
        if (player == null) {
            return;
        }
        player.release();
        Log.e("lzs", "release");
        player = null;


    }

    public final void pause() {
        if (player == null) {
            return;
        }
        // The position is saved only when leaving the playing state, so a second pause does not
        // overwrite it. playState becomes paused even if it was stopped or idle.
        if (playState == STATE_PLAYING) {
            savePosition(currentUrl);
        }
        player.pause();
        playState = STATE_PAUSED;

    }

    public final void stop() {
        if (player == null) {
            return;
        }
        // Same saving rule as pause, so a stop straight after a pause keeps the position recorded
        // by the pause.
        if (playState == STATE_PLAYING) {
            savePosition(currentUrl);
        }
        player.stop();
        playState = STATE_STOPPED;

    }

    public final void reset() {
        if (player == null) {
            return;
        }
        // Leaves playState as it was.
        player.reset();
    }

    public final void start() {
        if (player == null) {
            return;
        }

        player.start();
        playState = STATE_PLAYING;
    }

    /**
     * Has the same effect on the player as releasePlayer, without the log line.
     */
    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Takes a position in milliseconds. When the seek finishes, onSeekComplete starts playback.
     */
    public final void seekTo(long s) {
        if (player != null) {
            player.seekTo(s);
        }
    }

    public int getPlayState() {
        return playState;
    }


    /**
     * 保存音频播放的位置
     *
     * @param url
     */
    private void savePosition(String url) {
        // The key is "pos_" + user id + "_" + url, so each logged-in user resumes the same URL
        // separately; for example, user 42 and a.mp3 give pos_42_a.mp3. Callers reach this only
        // with a non-null player, and a logged-in user is required.
        String userId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        PreferenceHelper.putValue(MyApplication.getInstance(), "pos_" + userId + "_" + url, player.getCurrentPosition());

    }

    /**
     * 获得上一次播放的位置
     *
     * @param url
     * @return
     */
    private long getSavedPosition(String url) {
        String userId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        // When no position is saved, the player's current position is the fallback, so the result
        // is above 0 only if a position was saved or the player already reports one.
        return PreferenceHelper.getValue(MyApplication.getInstance(), "pos_" + userId + "_" + url, player.getCurrentPosition());
    }

    /**
     * 保存音频音量
     *
     * @param url
     * @param vol
     */
    public void saveVolume(String url, int vol) {
        String userId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        // Uses the same per-user, per-URL key pattern as positions, with the prefix "volume_".
        PreferenceHelper.putValue(MyApplication.getInstance(), "volume_" + userId + "_" + url, vol);
    }

    public void saveSilent(String url, boolean silent) {
        String userId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        PreferenceHelper.putValue(MyApplication.getInstance(), "silent_" + userId + "_" + url, silent);
    }

    public boolean isSilent(String url) {
        String userId = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId();
        // Defaults to true, so a URL that was never muted or unmuted counts as silent, matching
        // the zero volume set in onPrepared.
        return PreferenceHelper.getValue(MyApplication.getInstance(), "silent_" + userId + "_" + url, true);
    }

    public void mute(String url) {
        // The flag is persisted first, so it is stored even when no player exists and setVolume
        // does nothing.
        saveSilent(url, true);
        setVolume(0f);
    }

    public void unmute(String url) {
        saveSilent(url, false);
        setVolume(1f);
    }

    /**
     * Applies the same value to both channels: 0 silences and 1 is full volume.
     */
    private void setVolume(float vol) {
        if (player != null) {
            player.setVolume(vol, vol);
        }
    }

    /**
     * Applies a center crop to the TextureView. The view stretches each frame to w by h; the
     * pre-scale shrinks it back to the video's own size, the translate centers it, and the
     * post-scale by the larger ratio enlarges it until it covers the view, cropping the overflow.
     * For example, a 1080x1920 view with 1920x1080 video gives maxScale = max(0.5625, 1.778) =
     * 1.778, so the frame becomes about 3413x1920, centered, with the sides trimmed.
     */
    public static void adjustTextureViewTransform(TextureView textView, float w, float h, float videoWidth, float videoHeight) {
        Matrix matrix = new Matrix();
        float maxScale = Math.max(w / videoWidth, h / videoHeight);
        Log.e("lzs", "maxScale:" + maxScale);
        float dx = (w - videoWidth) / 2F;
        float dy = (h - videoHeight) / 2F;

        matrix.preTranslate(dx, dy);
        // preTranslate and preScale both multiply on the right, so points are scaled before they
        // are translated.
        matrix.preScale(videoWidth / w, videoHeight / h);
        matrix.postScale(maxScale, maxScale, w / 2, h / 2);

        textView.setTransform(matrix);
        // postInvalidate lets this be called from a thread other than the UI thread.
        textView.postInvalidate();
    }


    /**
     * Receives the forwarded player events under names ending in 2. The helper does not use the
     * boolean results of onInfo2 and onError2.
     */
    public interface PlayerListener {

        void onSeekComplete2(IMediaPlayer mp);

        void onBufferingUpdate2(IMediaPlayer mp, int percent);

        boolean onInfo2(IMediaPlayer mp, int arg1, int arg2);

        void onCompletion2(IMediaPlayer mp);

        void onVideoSizeChanged2(IMediaPlayer mp, int width,
                                 int height);

        void onPrepared2(IMediaPlayer mp);

        boolean onError2(IMediaPlayer mp, int arg1, int arg2);

    }
}

/*
 * Wraps one process-wide Android MediaPlayer in a lazily created singleton and passes every player
 * callback on to a weakly held PlayerListener. A play call records the URL. Then, in a block
 * locked on the helper, it readies the player, registers the helper for all callbacks, starts
 * asynchronous preparation and attaches the output surface. Preparation ends in onPrepared, which
 * either seeks back to the last position or starts; each finished seek calls start again. The
 * public control methods share the same monitor and do nothing while no player exists.
 */
package com.sk.weichat.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.sk.weichat.util.PreferenceHelper;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.b.g;
import io.reactivex.z;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

@SuppressWarnings({"WeakerAccess", "unused", "AccessStaticViaInstance"})
public final class MediaPlayerHelper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static final String TAG = "MediaPlayerHelper";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_COMPLETED = 4;
    private static final String OPEN_VOICE_KEY = "openVoice_flag";
    // In-memory flag only; it is independent of the value stored by setOpenVoice, and nothing in
    // this class reads it for playback.
    private boolean voiceEnabled;

    public boolean getVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean enabled) {
        this.voiceEnabled = enabled;
    }

    // Last URL passed to a play method; it is assigned before the player setup runs, so it
    // reflects the request even if setup later throws.
    private String url = "";

    public String getUrl() {
        return url;
    }

    /**
     * 设置语音(声音)是否打开
     */
    public void setOpenVoice(Context context, boolean openVoice) {
        PreferenceHelper.put(context, OPEN_VOICE_KEY, openVoice);
    }

    public boolean isOpenVoice(Context context) {
        return PreferenceHelper.get(context, OPEN_VOICE_KEY, false);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        PlayerListener playerListener = listener.get();
        if (playerListener != null) {
            playerListener.onPrepared3(mediaPlayer);
        }
        long currentPosition = getCurrentPosition();
        if (currentPosition > 0) {
            seekTo(currentPosition);
        } else {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        state = STATE_COMPLETED;
        if (listener.get() != null) {
            listener.get().onCompletion3(mediaPlayer);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if (listener.get() != null) {
            listener.get().onBufferingUpdate3(mediaPlayer, i);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (listener.get() != null) {
            listener.get().onSeekComplete3(mediaPlayer);
        }
        start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (listener.get() != null) {
            listener.get().onError3(mediaPlayer, i, i1);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        if (listener.get() != null) {
            listener.get().onInfo3(mediaPlayer, i, i1);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        if (listener.get() != null) {
            listener.get().onVideoSizeChanged3(mediaPlayer, i, i1);
        }
    }

    // The JVM initializes this holder class once, on the first getInstance call, so the single
    // instance is created lazily without explicit locking.
    private static class SingletonHolder {
        static MediaPlayerHelper INSTANCE = new MediaPlayerHelper();
    }

    private MediaPlayerHelper() {
    }

    public static MediaPlayerHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Held weakly so the process-long helper does not keep a screen's listener alive; once it is
    // collected, events are dropped. Every callback dereferences this field, so setListener has to
    // be called before playback begins.
    WeakReference<PlayerListener> listener;

    public void setListener(final PlayerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private WeakReference<SurfaceTexture> surfaceTextureRef;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTextureRef != null ? surfaceTextureRef.get() : null;
    }

    // Plays url on the given texture. An existing player is reused; reset puts it back into the
    // idle state, which setDataSource requires. The surface is bound right after prepareAsync,
    // which the platform accepts before preparation completes.
    public void playOnTexture(final SurfaceTexture surfaceTexture, final String url, final boolean isLooping) {
        surfaceTextureRef = new WeakReference<>(surfaceTexture);
        this.url = url;

        z.a(new ac<Object>() {
            @Override
            public void subscribe(ab<Object> emitter) throws Exception {
                // Locks the same monitor as the synchronized control methods, so start, pause or
                // seekTo cannot touch the player halfway through its reconfiguration.
                synchronized (MediaPlayerHelper.this) {
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                mediaPlayer.setLooping(isLooping);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnPreparedListener(MediaPlayerHelper.this);
                mediaPlayer.setOnCompletionListener(MediaPlayerHelper.this);
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerHelper.this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(MediaPlayerHelper.this);
                mediaPlayer.setOnErrorListener(MediaPlayerHelper.this);
                mediaPlayer.setOnInfoListener(MediaPlayerHelper.this);
                mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerHelper.this);
                mediaPlayer.prepareAsync();
                if (surfaceTexture != null) {
                    bindSurface(surfaceTexture);
                }
                }

                emitter.a("");
            }
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.android.b.a_2.a()).b(new g<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, new g<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
            }
        });
    }

    // Same setup as playOnTexture, but output goes to a SurfaceHolder. Any existing player is
    // released and replaced rather than reset, so no surface bound during earlier texture playback
    // carries over.
    public void playOnHolder(final SurfaceHolder holder, final String url, final boolean isLooping) throws IOException {
        this.url = url;
        z.a(new ac<Object>() {
            @Override
            public void subscribe(ab<Object> emitter) throws Exception {
                synchronized (MediaPlayerHelper.this) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                mediaPlayer.setLooping(isLooping);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnPreparedListener(MediaPlayerHelper.this);
                mediaPlayer.setOnCompletionListener(MediaPlayerHelper.this);
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerHelper.this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(MediaPlayerHelper.this);
                mediaPlayer.setOnErrorListener(MediaPlayerHelper.this);
                mediaPlayer.setOnInfoListener(MediaPlayerHelper.this);
                mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerHelper.this);
                mediaPlayer.prepareAsync();
                if (holder != null) {
                    mediaPlayer.setDisplay(holder);
                }
                }

                emitter.a("");
            }
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.android.b.a_2.a()).b(new g<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, new g<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
            }
        });
    }

    // Clears the old weak reference before storing the new one. Binding calls setSurface on
    // mediaPlayer, so a player is expected to exist already.
    public final synchronized void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
        if (surfaceTextureRef != null) {
            surfaceTextureRef.clear();
        }
        surfaceTextureRef = new WeakReference<>(surfaceTexture);
        if (surfaceTexture != null) {
            bindSurface(surfaceTexture);
        }
    }

    // --------------- 外部通用方法 ------------------
    private MediaPlayer mediaPlayer;

    private Handler handler = new Handler(Looper.getMainLooper());

    // Surface currently given to the player; kept so bindSurface can release it once a replacement
    // is in place.
    private Surface surface;

    // Binds a new Surface for the texture and releases the one it replaces.
    private void bindSurface(SurfaceTexture surfaceTexture) {
        // The new surface is handed to the player before the old one is released, so the player
        // never holds a released surface; mediaPlayer must be non-null here.
        Surface previous = surface;
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        if (previous != null) {
            previous.release();
        }
    }

    // Both getters return 0 when no player exists; onPrepared relies on that to start a fresh
    // source from the beginning.
    public final synchronized long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public final synchronized long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    // release and destroy both free the native player and null the field, so the next play call
    // builds a new one; state keeps its last value.
    public final synchronized void release() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public final synchronized void pause() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.pause();
        state = STATE_PAUSED;
    }

    public final synchronized void stop() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.stop();
        state = STATE_STOPPED;
    }

    // Returns the player to idle without dropping the player object or changing state.
    public final synchronized void reset() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.reset();
    }

    public final synchronized void start() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.start();
        state = STATE_PLAYING;
    }

    public final synchronized void destroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    // The player takes int milliseconds, so the long is narrowed; the resulting onSeekComplete
    // calls start.
    public final synchronized void seekTo(long msec) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo((int) msec);
    }

    // Updated only by start, pause, stop and onCompletion; the play methods, reset and release
    // leave it unchanged, so it can still read STATE_PLAYING while a new source is preparing.
    private int state = STATE_IDLE;

    @PlayerState
    public int getState() {
        return state;
    }

    // Source-retained IntDef: lint checks that only the five STATE_ constants reach annotated
    // places, and nothing remains at runtime.
    @IntDef(value = {
            STATE_IDLE,
            STATE_PLAYING,
            STATE_PAUSED,
            STATE_STOPPED,
            STATE_COMPLETED,})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface PlayerState {
    }

    // Receives each player event after the helper has seen it; the helper never reads the boolean
    // results.
    public interface PlayerListener {
        void onSeekComplete3(MediaPlayer mediaPlayer);

        void onBufferingUpdate3(MediaPlayer mediaPlayer, int i);

        boolean onInfo3(MediaPlayer mediaPlayer, int i, int i1);

        void onCompletion3(MediaPlayer mediaPlayer);

        void onVideoSizeChanged3(MediaPlayer mediaPlayer, int i, int i1);

        void onPrepared3(MediaPlayer mediaPlayer);

        boolean onError3(MediaPlayer mediaPlayer, int i, int i1);
    }

    // Center-crops the video into the view. TextureView stretches the frame to its own size. The
    // per-axis scale (video/texture) restores the video's size, the translation centers it, and
    // the uniform scale about the view center enlarges it until it covers the view. Example: view
    // 1080x1920 and video 1920x1080 give 1.78 and 0.5625, then a shift of (-420, 420), then 1.78
    // about (540, 960). The result is 3413x1920, so the height fits and the width is cropped.
    public static void applyTextureTransform(TextureView textureView, float textureWidth, float textureHeight,
                                             float videoWidth, float videoHeight) {
        Matrix matrix = new Matrix();
        float initialScaleX = videoWidth / textureWidth;
        float initialScaleY = videoHeight / textureHeight;
        float scale = Math.max(textureWidth / videoWidth, textureHeight / videoHeight);
        float translationX = (textureWidth - videoWidth) / 2;
        float translationY = (textureHeight - videoHeight) / 2;

        // 以中心裁剪的方式缩放视频以填满控件
        matrix.preTranslate(translationX, translationY);
        // As a pre-operation this scale reaches points before the translation above, so content is
        // resized first, then centered, and postScale acts last.
        matrix.preScale(initialScaleX, initialScaleY);
        matrix.postScale(scale, scale, textureWidth / 2, textureHeight / 2);

        textureView.setTransform(matrix);
        // postInvalidate requests a redraw and may be called from any thread.
        textureView.postInvalidate();
    }
}

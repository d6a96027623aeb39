// Stands in for the video player fork's JCMediaManager: one shared player for the whole app. It
// keeps the members that the served jiecao 4.8.3 player classes link against (mediaPlayer,
// textureView, the size and buffer fields, prepare(url, headers, looping), setDisplay,
// releaseMediaPlayer) and adds the fork's members that the program calls: CURRENT_PLAYING_URL,
// prepare() for that URL, and setMediaPlayerListener for a listener of its own.
package fm.jiecao.jcvideoplayer_lib;

import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JCMediaManager implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener {

    public static String TAG = "JieCaoVideoPlayer";
    /** The URL that prepare() plays, and that callers compare with to know what is playing. */
    public static String CURRENT_PLAYING_URL;
    public static JCResizeTextureView textureView;

    private static JCMediaManager instance;

    public IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    public int currentVideoWidth;
    public int currentVideoHeight;
    public int lastState;
    public int bufferPercent;
    public int backUpBufferState = -1;
    public int videoRotation;

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private JCMediaPlayerListener mediaPlayerListener;
    private boolean prepared;

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    public void setMediaPlayerListener(JCMediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public Point getVideoSize() {
        if (currentVideoWidth != 0 && currentVideoHeight != 0) {
            return new Point(currentVideoWidth, currentVideoHeight);
        }
        return null;
    }

    /** Plays CURRENT_PLAYING_URL from the start. */
    public void prepare() {
        prepare(CURRENT_PLAYING_URL, null, false);
    }

    public void prepare(String url, Map<String, String> headers, boolean looping) {
        releaseMediaPlayer();
        CURRENT_PLAYING_URL = url;
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        bufferPercent = 0;
        prepared = false;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setLooping(looping);
        try {
            mediaPlayer.setDataSource(url, headers);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed: " + url, e);
            onError(mediaPlayer, 1, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (prepared && mediaPlayerListener != null) {
            JCMediaPlayerListener listener = mediaPlayerListener;
            mainThreadHandler.post(listener::onReset);
        }
        prepared = false;
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    private void each(java.util.function.Consumer<JCMediaPlayerListener> call) {
        mainThreadHandler.post(() -> {
            JCMediaPlayerListener player = JCVideoPlayerManager.getFirst();
            if (player != null) {
                call.accept(player);
            }
            if (mediaPlayerListener != null && mediaPlayerListener != player) {
                call.accept(mediaPlayerListener);
            }
        });
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        mp.start();
        each(JCMediaPlayerListener::onPrepared);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        each(l -> {
            l.onAutoCompletion();
            l.onCompletion();
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        bufferPercent = percent;
        each(l -> l.onBufferingUpdate(percent));
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        each(JCMediaPlayerListener::onSeekComplete);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        each(l -> {
            l.onError(what, extra);
            l.onError();
        });
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        each(l -> l.onInfo(what, extra));
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        currentVideoWidth = width;
        currentVideoHeight = height;
        each(JCMediaPlayerListener::onVideoSizeChanged);
    }
}

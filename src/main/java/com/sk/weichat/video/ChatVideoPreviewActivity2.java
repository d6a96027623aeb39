/*
 * Full-screen player for a chat video that is given either a local path or a remote address.
 * onCreate postpones the shared-element enter transition until the cover image loads, registers
 * for FileDownloadManager events and, for a remote video, may start its download. Once the
 * TextureView surface exists, playback runs through the MediaPlayerHelper singleton, choosing a
 * finished download, the local file or the given path as is. Player callbacks, two Timers and the
 * handler drive the control overlay: the timers only post message 1 (progress) or message 2 (hide
 * controls), and the handler changes the views. A long press opens a bottom sheet that copies the
 * video into an external "video" folder, waiting for the download when needed; burn-after-read
 * videos are refused and their window is marked secure.
 */
package com.sk.weichat.video;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.FileDownloadManager;
import com.sk.weichat.ui.mucfile.bean.DownBean;
import com.sk.weichat.util.FileUtils;
import com.sk.weichat.util.ImageLoadUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ScreenUtils2;
import com.sk.weichat.util.StringUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.DensityUtils;

import fm.jiecao.jcvideoplayer_lib.JCResizeTextureView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频预览聊天
 */
public class ChatVideoPreviewActivity2 extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, FileDownloadManager.DownloadListener, MediaPlayerHelper.PlayerListener {
    /**
     * Period, in milliseconds, between progress messages: 1000 / 42 gives about 24 updates per
     * second.
     */
    private static final int PROGRESS_INTERVAL_MS = 42;

    private JCResizeTextureView textureView;
    private RelativeLayout errorLayout;
    private ProgressBar loadingView;
    private ImageView coverView;
    private ImageView startView;
    private ImageView thumbView;
    private RelativeLayout controlLayout;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private SeekBar seekBar;
    /**
     * A cancelled Timer cannot schedule again, so showControls and startProgressTimer create a new
     * Timer and task pair each time.
     */
    private Timer hideTimer;
    private Timer progressTimer;
    private HideControlsTask hideTask;
    private ProgressUpdateTask progressTask;
    /**
     * Both values use the units that MediaPlayerHelper returns. The seek bar uses the same units,
     * so a progress value and a seekTo argument map one to one.
     */
    private long currentPosition;
    private long duration;
    /**
     * This value is either a local file path or a remote address. It serves as the shared-element
     * key, and its last path segment names the download file.
     */
    private String videoPath = "";
    private String thumbPath;
    private String thumbUrl = "";
    // 是否要在下载完成时保存视频
    private boolean pendingSave = false;

    /**
     * Read from the DEL_PACKEDID extra. When true, the window gets FLAG_SECURE and saving is
     * refused.
     */
    private boolean burnAfterRead;
    private BottomSheetDialog moreDialog;
    /**
     * 要播放的是否有异常
     */
    private boolean playError = false;

    /**
     * Reflects the latest download event: true only when that event's state was 1. While it is
     * true, onSurfaceTextureAvailable will not play the downloaded copy.
     */
    private boolean downloading = false;

    /**
     * The transition name is filePath, the same key that onMapSharedElements uses for coverView,
     * so the tapped view animates into the cover image. Scene transitions need API 21, so older
     * devices start the activity without one.
     */
    public static final void launchVideoPreview(Activity ctx,
                                                String filePath,
                                                String thumbPath,
                                                View view) {
        Intent intent = new Intent(ctx, ChatVideoPreviewActivity2.class);
        intent.putExtra("video_file_path", filePath);
        intent.putExtra("video_file_thumb", thumbPath);
        if (Build.VERSION.SDK_INT >= 21) {
            ctx.startActivity(
                    intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, view, filePath).toBundle());
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * torch becomes the DEL_PACKEDID extra, which turns on burn-after-read mode.
     */
    public static final void launchBurnAfterReadPreview(Activity ctx,
                                                        String filePath,
                                                        boolean torch,
                                                        String thumbPath,
                                                        View view) {
        Intent intent = new Intent(ctx, ChatVideoPreviewActivity2.class);
        intent.putExtra("video_file_path", filePath);
        intent.putExtra("video_file_thumb", thumbPath);
        intent.putExtra("DEL_PACKEDID", torch);
        if (Build.VERSION.SDK_INT >= 21) {
            ctx.startActivity(
                    intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, view, filePath).toBundle());
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * Works from any Context, with no thumbnail and no shared-element transition.
     */
    public static final void launchVideoPreviewFromContext(Context ctx, String filePath) {
        Intent intent = new Intent(ctx, ChatVideoPreviewActivity2.class);
        intent.putExtra("video_file_path", filePath);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_chat2);
        ScreenUtils2.toggle(context);
        // The enter transition waits for the cover image. Every branch below resumes it: either
        // inside the Glide listener, or directly when there is no path.
        supportPostponeEnterTransition();
        // Views must be bound before the intent handling below, which uses loadingView.
        initViews();
        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("video_file_path");
            thumbUrl = getIntent().getStringExtra("video_file_thumb");
            burnAfterRead = getIntent().getBooleanExtra("DEL_PACKEDID", false);
            if (burnAfterRead) {
                // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            thumbPath = getIntent().getStringExtra("video_file_thumb");
            // thumbPath comes from the same extra as thumbUrl. When it is set, the spinner shows
            // until playback callbacks hide it.
            if (!TextUtils.isEmpty(thumbPath)) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
                    coverView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);
                    // 用path作为唯一标识符号
                    if (!TextUtils.isEmpty(videoPath)) {
                        sharedElements.clear();
                        names.clear();
                        sharedElements.put(videoPath, coverView);
                    }
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                }
            });

        }
        // Registered before checkLocalVideo can start a download, so that download's events reach
        // onDownloadChanged.
        FileDownloadManager.getInstance().addListener(this);

        if (!TextUtils.isEmpty(videoPath)) {

            ImageLoadUtils.loadVideoThumbnail(context, videoPath, thumbUrl,
                    coverView, new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Returning true tells Glide the result was handled here, so the
                            // drawable is set by hand and the transition resumed.
                            return showResource((Drawable) resource, model, target, dataSource,
                                    isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // Even on failure the postponed transition is resumed, with a gray
                            // placeholder as the cover.
                            coverView.setImageDrawable(getResources().getDrawable(R.drawable.default_gray));
                            supportStartPostponedEnterTransition();
                            return false;
                        }

                        public boolean showResource(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                            // imageView中显示的是 drawable
                            coverView.setImageDrawable(resource);

                            textureView.a(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            supportStartPostponedEnterTransition();
                            return true;
                        }
                    });
            // pendingSave is still false here, so for a remote path this call at most starts a
            // download and saves nothing.
            checkLocalVideo();
        } else {
            coverView.setImageResource(R.drawable.default_gray);
            supportStartPostponedEnterTransition();
        }

        // Player setup waits for this callback in onSurfaceTextureAvailable, because playback
        // needs the SurfaceTexture.
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * stop() runs only in helper state 1, but release() always runs. Both timers are cancelled so
     * they stop posting to the handler, and the delayed start of playback is dropped from it.
     */
    public void stopPlayback() {
        if (MediaPlayerHelper.getInstance().getState() == 1)
            MediaPlayerHelper.getInstance().stop();
        MediaPlayerHelper.getInstance().release();
        stopProgressTimer();
        cancelHideTimer();
        handler.removeCallbacksAndMessages(null);
        FileDownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileDownloadManager.getInstance().removeListener(this);
        ScreenUtils2.toggle(context);
        stopPlayback();
    }

    private void initViews() {
        textureView = (JCResizeTextureView) findViewById(R.id.textureView);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_error);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        startView = (ImageView) findViewById(R.id.iv_start);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_control);
        totalTimeText = (TextView) findViewById(R.id.total);
        currentTimeText = (TextView) findViewById(R.id.current);
        seekBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        textureView.setOnClickListener(this);
        startView.setOnClickListener(this);
        findViewById(R.id.back_tiny).setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
        controlLayout.setVisibility(View.INVISIBLE);

        textureView.setOnClickListener(this);
        textureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The sheet is built on first use and reused on every later long press.
                initMoreDialog();
                moreDialog.show();
                return true;
            }
        });
        coverView.setOnClickListener(this);
        coverView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                initMoreDialog();
                moreDialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only state 1 is paused. The progress timer is stopped so no updates are posted while the
        // activity is in the background.
        if (MediaPlayerHelper.getInstance().getState() == 1) {
            MediaPlayerHelper.getInstance().pause();
            startView.setImageResource(R.drawable.jc_click_play_selector);
            stopProgressTimer();
        }
    }

    /**
     * 本地下载路径
     *
     * @param filename
     * @return
     */
    private String buildLocalPath(String filename) {
        // Example: a videoPath ending in /clips/a.mp4 maps to the download directory plus
        // "/a.mp4".
        return FileDownloadManager.getDownloadDir() + File.separator + filename;
    }

    /**
     * 下载视频
     *
     * @param url
     */
    private void downloadVideo(String url, String localPath) {
        FileDownloadManager.getInstance().download(localPath, url);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onClick(View v) {
        // The play button is keyed on the helper state. State 1 pauses and leaves the overlay
        // visible with no hide timer. States 2 and 4 both resume and restart the hide and progress
        // timers. Any other state does nothing.
        if (v.getId() == R.id.iv_start) {
            if (MediaPlayerHelper.getInstance().getState() == 1) {
                MediaPlayerHelper.getInstance().pause();
                startView.setImageResource(R.drawable.jc_click_play_selector);
                controlLayout.setVisibility(View.VISIBLE);
                cancelHideTimer();
                stopProgressTimer();
            } else if (MediaPlayerHelper.getInstance().getState() == 2) {
                startView.setImageResource(R.drawable.jc_click_pause_selector);
                showControls();
                controlLayout.setVisibility(View.VISIBLE);
                MediaPlayerHelper.getInstance().start();
                showControls();
                startProgressTimer();
            } else if (MediaPlayerHelper.getInstance().getState() == 4) {
                startView.setImageResource(R.drawable.jc_click_pause_selector);
                showControls();
                controlLayout.setVisibility(View.VISIBLE);
                MediaPlayerHelper.getInstance().start();
                showControls();
                startProgressTimer();

            }
        } else if (v.getId() == R.id.back_tiny) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finishAfterTransition plays the shared-element return animation back to the
                // caller.
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            // Taps on the video or the cover toggle the overlay. Hiding it also cancels any
            // pending auto-hide.
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.back_tiny).setVisibility(View.INVISIBLE);
                cancelHideTimer();
            } else {
                showControls();
            }
        }


    }

    public void showControls() {
        // Cancelling first keeps a single hide task pending, so every call restarts the 2500 ms
        // countdown.
        cancelHideTimer();
        controlLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        // The task runs on the Timer's own thread, so it only posts message 2, and the handler
        // hides the overlay on the thread that created it.
        hideTimer.schedule(hideTask, 2500);
    }

    // 定时隐藏
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    }

    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    public void startProgressTimer() {
        // Any running timer is stopped first, so two progress tasks never post at the same time.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressUpdateTask();
        // A delay of 0 makes the first update run at once, then every PROGRESS_INTERVAL_MS.
        progressTimer.schedule(progressTask, 0, PROGRESS_INTERVAL_MS);
    }

    // 定时更新进度
    public class ProgressUpdateTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }

    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onDownloadChanged(DownBean downBean) {
        // State 5 triggers a copy only when a save was requested. Other state-5 events change
        // nothing except the downloading flag.
        if (downBean.state == 5 && pendingSave) {
            pendingSave = false;
            // The downloaded file's path is rebuilt from videoPath the same way as in
            // checkLocalVideo, then copied under a new timestamp name and scanned into the media
            // store.
            String path = copyVideoToGallery(buildLocalPath(videoPath.substring(videoPath.lastIndexOf(File.separator) + 1)));
            FileUtils.scanFile(context, path);
            ToastUtils.show(context, "视频已保存至相册");
        } else if (downBean.state == 6) {
            // 下载失败
            errorLayout.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // Releasing the helper stops anything that may have started playing from the remote
            // path, and the error layout replaces the controls.
            MediaPlayerHelper.getInstance().release();
        }
        // Set on every event, so it stays true only until an event with a different state arrives.
        downloading = downBean.state == 1;
    }

    /**
     * All three date columns share the one timestamp. The MIME type is always video/mp4, whatever
     * the file's extension.
     */
    public static ContentValues buildVideoValues(Context context, File file, long timestamp) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp);
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // The cover stays up until frames advance; onSurfaceTextureUpdated hides it.
        coverView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(videoPath)) {
            MediaPlayerHelper.getInstance().setListener(this);
            String path = "";
            try {
                // If building the name throws, path stays empty.
                path = buildLocalPath(videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.length()));
            } catch (Exception e) {
            }
            final DownBean downBean = FileDownloadManager.getInstance().getDownBean(path, videoPath);
            final String localPath = path;
            // The source is chosen when this runs, 500 ms later. The downloaded copy is used only
            // if its file exists, no download is running and its bean is in state 5. Otherwise
            // videoPath is passed to the helper as is, whether it is a local file or a remote
            // address. Example: a remote video downloaded earlier plays from the download
            // directory; the same video mid-download plays from videoPath.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (new File(localPath).exists() && !downloading &&
                            (downBean != null && downBean.state == 5)) {// 视频已经下载完成
                        MediaPlayerHelper.getInstance().playOnTexture(surface, localPath, false);
                    } else if (new File(videoPath).exists()) {// 传入的就是本地视频
                        MediaPlayerHelper.getInstance().playOnTexture(surface, videoPath, false);
                    } else { // 尝试在线播放
                        MediaPlayerHelper.getInstance().playOnTexture(surface, videoPath, false);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // This runs for every new frame. The cover is hidden only once the position passes 10, not
        // on the first frame drawn.
        if (MediaPlayerHelper.getInstance().getCurrentPosition() > 10) {
            coverView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onInfo3(MediaPlayer mp, int what, int extra) {
        LogUtils.info("lzs", "what:" + what + "   extra:" + extra);
        return false;
    }


    @Override
    public void onVideoSizeChanged3(MediaPlayer mp, int width, int height) {
        LogUtils.info("lzs", "onVideoSizeChanged:" + width + "  " + height);
        // The check runs 500 ms later. Only if the helper is in state 1 by then are the pause icon
        // shown and the loading and cover views hidden; otherwise they stay as onPrepared3 left
        // them.
        textureView.postDelayed(new Runnable() {// 延迟检查是否已开始播放
            @Override
            public void run() {
                if (MediaPlayerHelper.getInstance().getState() == 1) {
                    startView.setImageResource(R.drawable.jc_click_pause_selector);
                    loadingView.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    @Override
    public void onSeekComplete3(MediaPlayer mp) {
        // Restarts the progress updates that onStartTrackingTouch stopped, whether or not playback
        // is running.
        startProgressTimer();
    }

    @Override
    public boolean onError3(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtils.error("lzs", "onError what:" + i + "  extra:" + i1);
        // Set so that onCompletion3, if it follows the error, leaves the error screen in place.
        playError = true;
        stopProgressTimer();
        controlLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onCompletion3(MediaPlayer mp) {
        if (playError) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        stopProgressTimer();
        // Resets the bar and the time label to the start, so the next play visibly begins from
        // zero.
        seekBar.setProgress(0);
        currentPosition = 0;
        currentTimeText.setText(StringUtils.formatDuration(currentPosition));
        controlLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        startView.setVisibility(View.VISIBLE);
        startView.setImageResource(R.drawable.jc_click_play_selector);
    }

    @Override
    public void onPrepared3(MediaPlayer mp) {
        // The loading view is shown here and hidden later by the onVideoSizeChanged3 check,
        // onCompletion3 or onError3.
        loadingView.setVisibility(View.VISIBLE);
        showControls();
        coverView.setVisibility(View.VISIBLE);
        startView.setImageResource(R.drawable.jc_click_pause_selector);
        // Read once here. The handler then uses it as the seek bar's maximum on every tick.
        duration = MediaPlayerHelper.getInstance().getDuration();
        totalTimeText.setText(StringUtils.formatDuration(duration));

        startProgressTimer();
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both timers stop while the user drags, so progress messages do not move the thumb
            // under the finger and the overlay does not hide.
            cancelHideTimer();
            stopProgressTimer();
        }

        //SeekBar的滑动
        //SeekBar进度发生改变，但是进度发生改变不一定是用户滑动，也有可能是播放器更新progress导致的
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Because progress uses the player's units, it goes straight to seekTo. Any exception
            // from seekTo is ignored, and only the label is updated.
            currentPosition = seekBar.getProgress();
            try {
                MediaPlayerHelper.getInstance().seekTo(currentPosition);//滑动监听中的进度条到哪就播放到哪
            } catch (Exception e) {
            }
            currentTimeText.setText(StringUtils.formatDuration(currentPosition));
            if (MediaPlayerHelper.getInstance().getState() == 1) { // 正在播放时重置定时器
                // In other states the overlay stays without a hide timer, and onSeekComplete3
                // still restarts the progress updates.
                showControls();
                startProgressTimer();
            }

        }

    };

    /**
     * 更新ui的handler
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 comes from ProgressUpdateTask and message 2 from HideControlsTask. Both
            // are handled on the thread that created this handler. The maximum is reset on each
            // tick from duration, which is 0 until onPrepared3 sets it.
            if (msg.what == 1) {
                currentPosition = MediaPlayerHelper.getInstance().getCurrentPosition();
                currentTimeText.setText(StringUtils.formatDuration(currentPosition));
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) currentPosition);
            } else if (msg.what == 2) {
                controlLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.back_tiny).setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    // 点击的"更多"功能列表
    private void initMoreDialog() {

        // The sheet view and dialog are created only once, then kept for the activity's lifetime.
        if (moreDialog == null) {

            View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_save_video, null);

            view.findViewById(R.id.tv_save)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Burn-after-read videos are refused before any copying or downloading
                            // is done.
                            if (burnAfterRead) {
                                ToastUtils.show(context, "阅后即焚的视频无法保存");
                                return;
                            }
                            // 保存视频
                            // 1. 复制文件到相册目录
                            if (!videoPath.startsWith("http")) {
                                if (new File(videoPath).exists()) {
                                    String path = copyVideoToGallery(videoPath);
                                    FileUtils.scanFile(context, path);
                                    ToastUtils.show(context, "视频保存成功");
                                    if (moreDialog != null) {
                                        moreDialog.dismiss();
                                    }
                                }
                            }
                            // For a remote path, pendingSave makes the copy happen inside
                            // checkLocalVideo if the download has already finished, or in
                            // onDownloadChanged once it finishes.
                            pendingSave = true;
                            // 2. 下载文件
                            checkLocalVideo();
                        }
                    });

            view.findViewById(R.id.tv_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreDialog != null) {
                                moreDialog.dismiss();
                            }
                        }
                    });

            moreDialog = new BottomSheetDialog(context, R.style.bottomDialogNoBg);
            moreDialog.setCancelable(true);
            moreDialog.setCanceledOnTouchOutside(true);
            moreDialog.setContentView(view);
            // The behavior belongs to the sheet's parent view, which exists only after
            // setContentView. The peek height is 101 dp converted to pixels.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(DensityUtils.dp2px(context, 101.0F));
            moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Collapsing on dismiss makes the next show start again from the peek height.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

        }
    }

    /**
     * Makes sure a remote video has a local copy, and saves it to the gallery folder when
     * pendingSave is set.
     */
    private void checkLocalVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showError(context, "视频路径不能为空");
            return;
        }
        if (new File(videoPath).exists()) {
            // 本地视频非http开头
            return;
        }

        try {
            String localPath = buildLocalPath(
                    videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.length()));
            DownBean downBean = FileDownloadManager.getInstance().getDownBean(localPath, videoPath);

            // State 5 with the file missing downloads it again; state 5 with the file present and
            // pendingSave set copies it. Any state other than 5 or 1 starts a download, while
            // state 1 leaves the running download alone. Example: on the first open of a remote
            // video, the state is neither 5 nor 1, so the download starts.
            if (downBean.state == 5) {
                // 该视频的下载已成功
                if (!new File(localPath).exists()) {
                    downloadVideo(videoPath, localPath);
                } else if (pendingSave) {
                    String path = copyVideoToGallery(localPath);
                    FileUtils.scanFile(context, path);
                    ToastUtils.show(context, "视频保存成功");
                    if (moreDialog != null) {
                        moreDialog.dismiss();
                    }
                }
            } else if (downBean.state != 1) {
                // 视频暂时没有下载
                downloadVideo(videoPath, localPath);
            }
            // The sheet is dismissed after every pass that did not throw, whether or not anything
            // was saved.
            if (moreDialog != null) {
                moreDialog.dismiss();
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onBufferingUpdate3(MediaPlayer mediaPlayer, int i) {
    }

    private String copyVideoToGallery(String filePath) {
        try {
            // The destination is a "video" folder at the root of external storage. mkdir creates
            // only that one level.
            File sdCard = new File(Environment.getExternalStorageDirectory(), "video");
            if (!sdCard.exists()) {
                sdCard.mkdir();
            }
            String desFilePath;
            String temptPath;
            String endName = "";
            try {
                // Keeps the source extension: a.mp4 gives ".mp4", so the copy is named after the
                // current milliseconds plus ".mp4". With no dot, lastIndexOf returns -1, substring
                // throws, and the name gets no extension.
                endName = filePath.substring(filePath.lastIndexOf("."));
            } catch (Exception e) {
            }
            temptPath = System.currentTimeMillis() + endName;
            final File tmpDir = new File(sdCard, temptPath);
            desFilePath = tmpDir.getAbsolutePath();
            FileUtils.copyFile(filePath, desFilePath);
            return desFilePath;
        } catch (Exception e) {
            LogUtils.error("copyVideo", e.getMessage());
            // Any failure in creating the folder or copying returns null instead of a path.
            return null;
        }
    }

}

/*
 * Plays a chat video whose path, optional thumbnail path and optional packet id come from the
 * launching intent, and lets a long press on the player open a bottom sheet that saves the video
 * through DownloadManager. Two java.util.Timer tasks run off the UI thread and reach the views
 * only by sending codes to uiHandler: code 1 every 20 ms refreshes the position label and seek
 * bar, and code 2, sent once 2.5 s after showControls, hides the control bar. currentPosition and
 * duration are shared by the player callbacks, the progress task, the seek listener and the
 * handler. Player callbacks and seek gestures start and stop both timers, and onDestroy cancels
 * them and unregisters the download listener.
 */
package com.sk.weichat.video;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.DownloadManager;
import com.sk.weichat.ui.mucfile.bean.DownBean;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.chatHolder.MessageEvent;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.h;
import fm.jiecao.jcvideoplayer_lib.i;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener for the play button, the back button and taps on the video view, and as
 * download listener so a save started here can report when it finishes.
 */
public class ChatVideoPreviewActivity extends BaseActivity implements View.OnClickListener, DownloadManager.DownloadListener {
    private JCVideoViewbyXuan videoView;
    private ImageView playButton;
    private RelativeLayout controlLayout;
    private TextView currentTimeView;

    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView coverView;
    /**
     * Each timer is built anew for every schedule and cancelled together with its task, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer hideTimer;
    private Timer progressTimer;
    private ProgressUpdateTask progressTask;
    private HideControlsTask hideTask;
    /**
     * A non-empty packetId marks the window FLAG_SECURE and makes releaseResources post a delete
     * MessageEvent carrying it.
     */
    private String videoPath, packetId;
    private BottomSheetDialog bottomDialog;
    /**
     * Set when this screen starts a download and cleared by the next state 5 download event, so
     * further Save taps are ignored in between.
     */
    private boolean saving = false;
    private ImageView thumbView;
    private ProgressBar loadingBar;
    /**
     * A non-empty thumbPath turns on the thumbnail and loading overlay and makes initViews play
     * through the caching proxy.
     */
    private String thumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_chat);
        getSupportActionBar().hide();
        thumbView = findViewById(R.id.iv_thumb);
        loadingBar = findViewById(R.id.loading);
        coverView = findViewById(R.id.iv_cover);
        if (this.getIntent() != null) {
            videoPath = this.getIntent().getStringExtra("video_file_path");
            packetId = this.getIntent().getStringExtra("DEL_PACKEDID");
            if (!TextUtils.isEmpty(packetId)) {
                // FLAG_SECURE keeps the window out of screenshots and off non-secure displays
                // whenever a packet id was passed.
                this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            // 显示缩略图
            thumbPath = this.getIntent().getStringExtra("video_file_thumb");
            if (!TextUtils.isEmpty(thumbPath)) {
                Glide.with(this).load(thumbPath).into(thumbView);
                // The spinner stays visible until the player's a() callback hides it together with
                // the thumbnail.
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
        Log.e("VideoPreview", "mVideoPath:" + videoPath);
        // Must run after thumbPath is read, because initViews picks the proxy or the direct source
        // from it.
        initViews();
        DownloadManager.getInstance().addDownloadListener(this);

        VideoThumbnailLoader.load(videoPath, new VideoThumbnailLoader.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    // Only a non-null bitmap replaces the cover, so a failed load leaves the
                    // layout's own image.
                    coverView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void releaseResources() {
        i.a().b();
        stopProgressUpdates();
        cancelHideControls();
        // Unregisters this activity so later download events no longer reach a destroyed screen.
        DownloadManager.getInstance().removeDownloadListener(this);
        if (!TextUtils.isEmpty(packetId)) {
            EventBus.getDefault().post(new MessageEvent("delete", packetId));
        }
    }

    public static Bitmap createVideoThumbnail(String url, int kind) {
        return ThumbnailUtils.createVideoThumbnail(url, kind);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * UI处理类
     */
    Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Splits milliseconds into hours, minutes and seconds; for example 3,725,000 ms
                // gives 3725 s, so 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as
                // 01:02:05.
                currentTimeView.setText(
                        String.format("%02d", currentPosition / 1000 / 60 / 60) + ":" +
                                String.format("%02d", currentPosition / 1000 / 60 % 60) + ":" +
                                String.format("%02d", (currentPosition / 1000) % 60));
                // Max and progress are both in milliseconds, so a drag position can be passed
                // straight back to the player as a time.
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) currentPosition);
            } else if (msg.what == 2)
                controlLayout.setVisibility(View.INVISIBLE);
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });
    /**
     * Written on the progress timer's thread and by the seek and completion callbacks, and read by
     * the handler when it formats the label.
     */
    private long currentPosition;
    private long duration;

    private void initViews() {
        videoView = (JCVideoViewbyXuan) findViewById(R.id.x_video);
        playButton = (ImageView) findViewById(R.id.iv_start);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_control);
        totalTimeView = (TextView) findViewById(R.id.total);
        currentTimeView = (TextView) findViewById(R.id.current);
        seekBar = (SeekBar) findViewById(R.id.bottom_seek_progress);

        videoView.a(playerListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.back_tiny).setOnClickListener(this);

        controlLayout.setVisibility(View.INVISIBLE);

        videoView.b = false;
        // With a thumbnail the URL goes through the videocache proxy from MyApplication, so
        // playback reads through a local cache; otherwise the path is used as given.
        if (!TextUtils.isEmpty(thumbPath)) {
            com.danikula.videocache.HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            videoView.a(proxy.getProxyUrl(videoPath));
        } else {
            videoView.a(videoPath);
        }
        View bottomSheetView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_save_video, null);
        bottomSheetView.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a previous save is still running or when there is no path.
                if (TextUtils.isEmpty(videoPath) || saving) {
                    return;
                }
                // A local path to an existing file is reported as saved at its own location, and
                // nothing is copied.
                if (!videoPath.startsWith("http")) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        ToastUtil.showToast(mContext, "保存成功:" + videoPath);
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                        }
                        return;
                    }
                }
                try {
                    // Takes the text after the last separator as the file name, so
                    // /videos/clip.mp4 becomes clip.mp4; with no separator lastIndexOf returns -1
                    // and the whole path is used.
                    String name = videoPath.substring(
                            videoPath.lastIndexOf(File.separator) + 1, videoPath.length());
                    String photoPath = buildSavePath(name);
                    DownBean bean = DownloadManager.getInstance().getDownBean(photoPath, videoPath);
                    // If a matching DownBean is already in state 5 and its file still exists,
                    // nothing downloads and the dialog just closes; any other state, or a missing
                    // file, starts a fresh download.
                    if (bean.state == 5) {
                        File file = new File(bean.filePath);
                        if (!file.exists()) {
                            saving = true;
                            downloadVideo(videoPath, photoPath);
                        }
                    } else {
                        saving = true;
                        downloadVideo(videoPath, photoPath);
                    }
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
        bottomSheetView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
            }
        });

        // Returning true consumes the long press, so the same gesture does not also toggle the
        // controls through onClick.
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottomDialog(bottomSheetView);
                bottomDialog.show();
                return true;
            }
        });
    }

    private String buildSavePath(String name) {
        // Joins the download directory and the file name, giving for example downloadDir/clip.mp4.
        String photoPath = DownloadManager.getDownloadDir()
                + File.separator
                + name;
        return photoPath;
    }

    /**
     * 下载视频
     */
    private void downloadVideo(String videoPath, String photoPath) {
        DownloadManager.getInstance().download(photoPath, videoPath);
    }

    /**
     * 录像回调类
     */
    h playerListener = new h() {

        @Override
        public void a() {
            //准备完成，开始播放
            duration = videoView.getDuration();
            startProgressUpdates();
            showControls();
            totalTimeView.setText(
                    String.format("%02d", duration / 1000 / 60 / 60) + ":" +
                            String.format("%02d", duration / 1000 / 60 % 60) + ":" +
                            String.format("%02d", (duration / 1000) % 60));
            if (!TextUtils.isEmpty(thumbPath)) {
                // With a thumbnail the overlay is hidden 300 ms later rather than at once, and the
                // pause icon is set only then.
                thumbView.postDelayed(() -> {
                    hideLoadingViews();
                }, 300);
            } else {
                playButton.setImageResource(R.drawable.jc_click_pause_selector);
            }
        }

        private void hideLoadingViews() {
            thumbView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.jc_click_pause_selector);
        }

        @Override
        public void b() {
            //播放完成
            currentPosition = 0;
            playButton.setImageResource(R.drawable.jc_click_play_selector);
            cancelHideControls();
            stopProgressUpdates();
            controlLayout.setVisibility(View.VISIBLE);
            // Shows the thumbnail view again over the player.
            thumbView.setVisibility(View.VISIBLE);
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
            //暂停播放
            playButton.setImageResource(R.drawable.jc_click_play_selector);
            // Both timers stop so the bar stays visible and the position stops changing while the
            // player waits.
            cancelHideControls();
            stopProgressUpdates();
            controlLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void e() {
        }

        @Override
        public void f() {
        }
    };
    /**
     * 函数：UI界面处理进度条时间处理类
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //手动进度条，开始拖动
            cancelHideControls();
            stopProgressUpdates();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //手动进度条，拖动完毕
            currentPosition = seekBar.getProgress();
            try {
                // Any exception from c() is swallowed, so the label below is still updated.
                videoView.c((int) currentPosition);
            } catch (Exception e) {
            }
            currentTimeView.setText(
                    String.format("%02d", currentPosition / 1000 / 60 / 60) + ":" +
                            String.format("%02d", currentPosition / 1000 / 60 % 60) + ":" +
                            String.format("%02d", (currentPosition / 1000) % 60));
            //视频播放中才继续执行
            if (videoView.j()) {
                showControls();
                startProgressUpdates();
            }
        }
    };

    /**
     * View触摸事件监听
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_start) {
            // When j() is false, the source is reloaded from the raw videoPath unless field a
            // equals 7.
            if (videoView.j()) videoView.g();
            else {
                if (videoView.a != 7) videoView.a(videoPath);
            }
        } else if (view.getId() == R.id.back_tiny) {
            finish();
        } else {
            // Any other view here is the video view: a tap hides visible controls and drops the
            // pending hide, or shows them with a new 2.5 s hide.
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.INVISIBLE);
                cancelHideControls();
            } else {
                showControls();
            }
        }
    }

    @Override
    public void onDownloadStateChanged(DownBean bean) {
        // Only a save started on this screen is announced, once, and saving is reset so Save works
        // again.
        if (bean.state == 5 && saving) {
            saving = false;
            ToastUtil.showToast(mContext, "保存成功:" + bean.filePath);
        }
    }

    private void showBottomDialog(View bottomSheetView) {
        // The dialog is built on the first long press and reused, so the listener and behavior
        // setup run once.
        if (bottomDialog == null) {
            bottomDialog = new BottomSheetDialog(mContext, R.style.bottomDialogNoBg);
            bottomDialog.setCancelable(true);
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.setContentView(bottomSheetView);
            // 获取对话框当前的View
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
            behavior.a(DensityUtil.dp2px(mContext, 101));
            bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // 重置bottomSheetBehavior
                    behavior.b(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        }
    }

    public void showControls() {//2.5秒后自动隐藏
        // Cancelling first keeps a single pending hide; taps at 0 s and 1 s hide the bar at 3.5 s.
        cancelHideControls();
        controlLayout.setVisibility(View.VISIBLE);
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 2500);
    }

    public void cancelHideControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only sends code 2 and the handler changes the view.
            uiHandler.sendEmptyMessage(2);
        }
    }


    public void startProgressUpdates() {//每20毫秒更新一次。
        // Stopping first keeps two timers from both sending code 1 when this is called twice in a
        // row.
        stopProgressUpdates();
        progressTimer = new Timer();
        progressTask = new ProgressUpdateTask();
        // Zero delay gives an immediate first refresh, then one every 20 ms, about 50 messages a
        // second.
        progressTimer.schedule(progressTask, 0, 20);
    }

    public void stopProgressUpdates() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public class ProgressUpdateTask extends TimerTask {
        @Override
        public void run() {
            // Read on the Timer thread and formatted later by the handler.
            currentPosition = videoView.getCurrentProgress();
            uiHandler.sendEmptyMessage(1);
        }
    }
}

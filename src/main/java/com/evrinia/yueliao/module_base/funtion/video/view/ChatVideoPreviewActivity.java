/*
 * Shows a chat video full screen, with a shared-element enter animation from the chat cover, and
 * lets the user save a copy to external storage. onCreate reads the path, thumbnail and
 * read-delete flag from the intent, loads the cover, registers with DownloadManager and starts a
 * download for paths that are not existing local files. Once the surface exists, playback is
 * prepared after 500 ms, from the finished download when there is one, otherwise from mVideoPath.
 * Player callbacks and two java.util.Timer objects drive the control bar; their tasks post
 * messages to handler, so the views change on the main thread. A save waits for the download when
 * needed and completes in onDownLoadInfoChange; onDestroy calls doBack to release the player and
 * cancel timers and pending work.
 */
package com.evrinia.yueliao.module_base.funtion.video.view;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.video.utils.MediaPlayerUtil;

import fm.jiecao.jcvideoplayer_lib.JCResizeTextureView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatVideoPreviewActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, DownloadManager.DownLoadObserver, MediaPlayerUtil.MediaPlayerListener {
    /**
     * Period of the progress timer in milliseconds: 1000 / 42 gives about 24 refreshes of the time
     * label and seek bar per second.
     */
    private static final int ONECE_TIME = 42;
    private JCResizeTextureView textureView;
    private ImageView ivStart;
    private android.widget.RelativeLayout rlError;
    private ImageView ivCover;
    private android.widget.RelativeLayout rlContol;
    private TextView tvTotal;
    private TextView tvCurrt;
    private ProgressBar mLoadBar;
    private SeekBar mSeekBar;
    private ImageView ivThumb;//视频封面
    private Timer SEEKBAR_VIEW_TIMER;
    private ProgressTimerTask mProgressTask;
    private Timer DISMISS_CONTROL_VIEW_TIMER;
    private DismissControlViewTimerTask mDismissControlViewTimerTask;
    /**
     * Total length in milliseconds, read in onPrepared and used as the seek bar maximum.
     */
    private long mDuration;
    /**
     * Last shown playback position in milliseconds; the seek bar progress uses the same unit.
     */
    private long mCurTimer;
    /**
     * May be a local file path or a remote address; the save code tells them apart by an "http"
     * prefix.
     */
    private String mVideoPath = "";
    private String mThumbnailUrl = "";
    private BottomSheetDialog saveVideoDialog;
    /**
     * Set from the DEL_PACKEDID extra; it blocks screenshots and saving.
     */
    private boolean isReadDelete;
    /**
     * True while a requested save waits for the download to finish; onDownLoadInfoChange and
     * downloadVideo check it before copying.
     */
    private boolean isSaving = false;
    /**
     * Set by onError so the completion callback that follows an error does not reset the controls.
     */
    private boolean error = false;
    /**
     * Mirrors whether the last download notification reported state 1.
     */
    private boolean isDoawloading = false;

    /**
     * 带动画跳转方法
     *
     * @param activity
     * @param videoPath
     * @param ivCover
     */
    public final static void startChatVideoPreviewActivityShareElement(Activity activity, String videoPath, String thumbPath, View ivCover) {
        Intent intent = new Intent(activity, ChatVideoPreviewActivity.class);
        intent.putExtra("video_file_path", videoPath);
        intent.putExtra("video_file_thumb", thumbPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The video path is the transition name, and onMapSharedElements binds that same name
            // to ivCover, so the two must match.
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, ivCover, videoPath);
            Bundle bundle = optionsCompat.toBundle();
            activity.startActivity(intent, bundle);
        } else {
            // Before Lollipop there are no scene transitions, so the activity opens plainly.
            activity.startActivity(intent);
        }
    }

    /**
     * 带动画跳转方法
     *
     * @param activity
     * @param videoPath
     * @param ivCover
     */
    public final static void startChatVideoPreviewActivityShareElement(Activity activity, String videoPath, boolean isReadDelete, String thumbPath, View ivCover) {
        Intent intent = new Intent(activity, ChatVideoPreviewActivity.class);
        intent.putExtra("video_file_path", videoPath);
        intent.putExtra("video_file_thumb", thumbPath);
        // This overload also passes the read-delete flag; onCreate reads it with a default of
        // false.
        intent.putExtra("DEL_PACKEDID", isReadDelete);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, ivCover, videoPath);
            Bundle bundle = optionsCompat.toBundle();
            activity.startActivity(intent, bundle);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 常规跳转
     *
     * @param context
     * @param videoPath
     */
    public final static void startChatVideoPreviewActivity(Context context, String videoPath) {
        // No thumbnail and no flag are passed, so thumb stays null and the loading bar is not
        // shown at start.
        Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
        intent.putExtra("video_file_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_chat2);
        ScreenUtil.collapseStatusBar(mContext);
        // The enter animation waits for the cover image; both Glide callbacks and the empty-path
        // branch resume it.
        supportPostponeEnterTransition();
        initView();
        if (getIntent() != null) {
            mVideoPath = getIntent().getStringExtra("video_file_path");
            mThumbnailUrl = getIntent().getStringExtra("video_file_thumb");
            isReadDelete = getIntent().getBooleanExtra("DEL_PACKEDID", false);
            if (isReadDelete){
                // FLAG_SECURE keeps the window out of screenshots and non-secure displays while a
                // read-delete video is shown.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
            }
            // Reads the same extra as mThumbnailUrl; here it only decides whether the loading bar
            // shows at once.
            thumb = getIntent().getStringExtra("video_file_thumb");
            if (!TextUtils.isEmpty(thumb)) {
                mLoadBar.setVisibility(View.VISIBLE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
                    ivCover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);
                    //重新绑定共同动画所需要的元素
                    if (!TextUtils.isEmpty(mVideoPath)) {
                        // Drops whatever the framework matched and binds mVideoPath, the
                        // launcher's transition name, to ivCover.
                        sharedElements.clear();
                        names.clear();
                        sharedElements.put(mVideoPath, ivCover);
                    }
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                }
            });
        }
        // The observer receives download state changes for every download; it is removed again in
        // onDestroy and doBack.
        DownloadManager.instance().addObserver(this);
        if (!TextUtils.isEmpty(mVideoPath)) {
            GlideUtils.loadVideoScreenshot(mContext, mVideoPath, mThumbnailUrl, ivCover, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ivCover.setImageDrawable(getResources().getDrawable(R.drawable.default_gray));
                    supportStartPostponedEnterTransition();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ivCover.setImageDrawable(resource);
                    // Hands the cover's pixel size to the texture view as the video size before
                    // the player reports a real size.
                    textureView.setVideoSize(new Point(resource.getIntrinsicWidth(), resource.getIntrinsicHeight()));
                    supportStartPostponedEnterTransition();
                    // Returning true tells Glide the listener handled the result, so the drawable
                    // set above is not set again by the target.
                    return true;
                }
            });
            // Starts the background download for remote paths; it returns at once when mVideoPath
            // is an existing file.
            downloadVideo();
        } else {
            ivCover.setImageResource(R.drawable.default_gray);
            supportStartPostponedEnterTransition();
        }
        // Playback setup starts only in onSurfaceTextureAvailable, after this listener is in
        // place.
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * stop is called only in state 1, but release is called in every state. Both timers and the
     * delayed start of playback are cancelled so none of them runs after the activity is gone.
     */
    public void doBack() {
        if (MediaPlayerUtil.getInstance().getPlayerState() == 1) {
            MediaPlayerUtil.getInstance().stop();
        }
        MediaPlayerUtil.getInstance().release();
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        handler.removeCallbacksAndMessages(null);
        DownloadManager.instance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.instance().deleteObserver(this);
        ScreenUtil.collapseStatusBar(mContext);
        doBack();
    }

    private void initView() {
        textureView = (JCResizeTextureView) findViewById(R.id.textureView);
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        mLoadBar = (ProgressBar) findViewById(R.id.loading);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivStart = (ImageView) findViewById(R.id.iv_start);
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        rlContol = (RelativeLayout) findViewById(R.id.rl_control);
        tvTotal = (TextView) findViewById(R.id.total);
        tvCurrt = (TextView) findViewById(R.id.current);
        mSeekBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        // Drag handling stops the timers while the thumb moves and seeks when it is released.
        mSeekBar.setOnSeekBarChangeListener(seekbarListener);
        //End UI
        textureView.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        findViewById(R.id.back_tiny).setOnClickListener(this);
        // Controls start hidden; onPrepared shows them through the dismiss timer.
        rlContol.setVisibility(View.INVISIBLE);
        textureView.setOnClickListener(this);
        // A long press on the video or the cover opens the save sheet, which is built on first use
        // and then reused.
        textureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setupBottomSheetDialog();
                saveVideoDialog.show();
                return true;
            }
        });
        ivCover.setOnClickListener(this);
        ivCover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setupBottomSheetDialog();
                saveVideoDialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while the player is in state 1; onResume does not restart playback, so the
        // user taps start again.
        if (MediaPlayerUtil.getInstance().getPlayerState() == 1) {
            MediaPlayerUtil.getInstance().pause();
            ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector);
            cancelProgressTimer();
        }
    }

    private String getDownloadPath(String outPath) {
        // Joins DownloadManager's directory with a bare file name; callers pass the part after the
        // last separator, so "a/b/clip.mp4" maps to "<dir>/clip.mp4".
        return DownloadManager.getFileDir() + File.separator + outPath;
    }

    private void download(String videoUrl, String output) {
        // DownloadManager takes the output path first and the URL second, the reverse of this
        // method's parameters.
        DownloadManager.instance().download(output, videoUrl);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_start) {
            // In state 1 a tap pauses and keeps the controls visible by cancelling the hide timer;
            // in state 2 or 4 it starts playback and restarts both timers.
            if (MediaPlayerUtil.getInstance().getPlayerState() == 1) {
                MediaPlayerUtil.getInstance().pause();
                ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector);
                rlContol.setVisibility(View.VISIBLE);
                cancelDismissControlViewTimer();
                cancelProgressTimer();
            } else if (MediaPlayerUtil.getInstance().getPlayerState() == 2) {
                ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_pause_selector);
                startDismissControlViewTimer();
                rlContol.setVisibility(View.VISIBLE);
                MediaPlayerUtil.getInstance().start();
                startDismissControlViewTimer();
                startProgressTimer();
            } else if (MediaPlayerUtil.getInstance().getPlayerState() == 4) {
                ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_pause_selector);
                startDismissControlViewTimer();
                rlContol.setVisibility(View.VISIBLE);
                MediaPlayerUtil.getInstance().start();
                startDismissControlViewTimer();
                startProgressTimer();
            }
        } else if (v.getId() == R.id.back_tiny) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later this runs the shared-element return animation before
                // closing.
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            // Taps on the video or cover toggle the controls; hiding also hides the back button,
            // and showing goes through the hide timer so they vanish again after 2.5 s.
            if (rlContol.getVisibility() == View.VISIBLE) {
                rlContol.setVisibility(View.INVISIBLE);
                findViewById(R.id.back_tiny).setVisibility(View.INVISIBLE);
                cancelDismissControlViewTimer();
            } else {
                startDismissControlViewTimer();
            }
        }
    }


    public class DismissControlViewTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts message 2 and leaves the view
            // changes to handler.
            handler.sendEmptyMessage(2);
        }
    }

    public void startDismissControlViewTimer() {
        // Cancels any earlier countdown first, so each call restarts the 2500 ms delay and only
        // one countdown is pending.
        cancelDismissControlViewTimer();
        rlContol.setVisibility(View.VISIBLE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 2500);
    }

    public void cancelDismissControlViewTimer() {
        if (DISMISS_CONTROL_VIEW_TIMER != null) {
            // A cancelled Timer cannot schedule again, so the fields are cleared and the start
            // methods build new ones.
            DISMISS_CONTROL_VIEW_TIMER.cancel();
            DISMISS_CONTROL_VIEW_TIMER = null;
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
            mDismissControlViewTimerTask = null;
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 refreshes the position label and seek bar; message 2 hides the controls.
            if (msg.what == 1) {
                mCurTimer = MediaPlayerUtil.getInstance().getCurrentPosition();
                // Splits milliseconds into hours, minutes and seconds: 3725000 ms is 3725 s,
                // giving 3725 / 3600 = 1, 62 % 60 = 2 and 3725 % 60 = 5, shown as "01:02:05".
                tvCurrt.setText(String.format("%02d", mCurTimer / 1000 / 60 / 60) + ":"
                        + String.format("%02d", mCurTimer / 1000 / 60 % 60) + ":"
                        + String.format("%02d", mCurTimer / 1000 % 60));

                // The maximum is set on every tick from mDuration, so the bar has the right range
                // once onPrepared has run.
                mSeekBar.setMax((int) mDuration);
                mSeekBar.setProgress((int) mCurTimer);
            } else if (msg.what == 2) {
                rlContol.setVisibility(View.INVISIBLE);
                findViewById(R.id.back_tiny).setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Like the dismiss task, it runs off the main thread and only posts a message.
            handler.sendEmptyMessage(1);
        }
    }

    public void startProgressTimer() {
        cancelProgressTimer();
        SEEKBAR_VIEW_TIMER = new Timer();
        mProgressTask = new ProgressTimerTask();
        // First tick at once, then every ONECE_TIME ms until cancelled.
        SEEKBAR_VIEW_TIMER.schedule(mProgressTask, 0, ONECE_TIME);
    }

    public void cancelProgressTimer() {
        if (SEEKBAR_VIEW_TIMER != null) {
            SEEKBAR_VIEW_TIMER.cancel();
            SEEKBAR_VIEW_TIMER = null;
        }
        if (mProgressTask != null) {
            mProgressTask.cancel();
            mProgressTask = null;
        }
    }

    SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping both timers keeps ticks from moving the thumb or hiding the bar while the
            // user drags.
            cancelDismissControlViewTimer();
            cancelProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because the maximum is mDuration.
            mCurTimer = seekBar.getProgress();
            try {
                // Any exception from seekTo is swallowed; the label below is still updated to the
                // chosen position.
                MediaPlayerUtil.getInstance().seekTo(mCurTimer);
            } catch (Exception e) {
            }
            tvCurrt.setText(String.format("%02d", mCurTimer / 1000 / 60 / 60) + ":"
                    + String.format("%02d", mCurTimer / 1000 / 60 % 60) + ":"
                    + String.format("%02d", mCurTimer / 1000 % 60));
            // Timers restart only when playing; onSeekComplete also restarts the progress timer.
            if (MediaPlayerUtil.getInstance().getPlayerState() == 1) {
                startDismissControlViewTimer();
                startProgressTimer();
            }
        }
    };


    @Override
    public void onDownLoadInfoChange(DownBean downBean) {
        // State 5 is treated as a finished download; a save request waiting for it copies the
        // downloaded file and indexes it in the gallery.
        if (downBean.state == 5 && isSaving) {
            isSaving = false;
            // Rebuilds the download path from mVideoPath's file name the same way as
            // onSurfaceTextureAvailable and downloadVideo.
            String outPath = copyVideo(getDownloadPath(mVideoPath.substring(mVideoPath.lastIndexOf(File.separator) + 1)));
            mediaScan(outPath);
            ToastUtil.showLongToast(mContext, "视频已保存至相册");
        } else if (downBean.state == 6) {
            // State 6 shows the error layout and releases the player.
            rlError.setVisibility(View.VISIBLE);
            rlContol.setVisibility(View.GONE);
            mLoadBar.setVisibility(View.GONE);
            MediaPlayerUtil.getInstance().release();
        }
        // Recomputed on every notification, so any state other than 1 clears the flag.
        isDoawloading = (downBean.state == 1);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        // Fills MediaStore video column names for one file; the three date columns share the given
        // time and the size is read from the file when called.
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", Long.valueOf(time));
        values.put("date_modified", Long.valueOf(time));
        values.put("date_added", Long.valueOf(time));
        values.put("_data", file.getAbsolutePath());
        values.put("_size", Long.valueOf(file.length()));
        return values;
    }

    /**
     * Holds the thumbnail extra read in onCreate.
     */
    private String thumb;

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int i, int i1) {
        ivCover.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mVideoPath)) {
            // This activity receives the shared player's callbacks from here on.
            MediaPlayerUtil.getInstance().setMediaPlayerHelperListener(this);
            String path = "";
            try {
                path = getDownloadPath(mVideoPath.substring(mVideoPath.lastIndexOf(File.separator) + 1,
                        mVideoPath.length()));
            } catch (Exception e) {
            }
            final String downloadPath = path;
            // The download state is read now but checked only when the delayed task runs 500 ms
            // later.
            final DownBean downBean = DownloadManager.instance().getDownloadState(downloadPath, mVideoPath);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The downloaded copy is used only if it exists, no download is running and
                    // the state is 5; otherwise mVideoPath, local or remote, is given to the
                    // player as it is.
                    if (new File(downloadPath).exists() && !isDoawloading && downBean != null && downBean.state == 5) {
                        MediaPlayerUtil.getInstance().prepare(surfaceTexture, downloadPath, false);
                    } else {
                        if (new File(mVideoPath).exists()) {
                            MediaPlayerUtil.getInstance().prepare(surfaceTexture, mVideoPath, false);
                        } else {
                            MediaPlayerUtil.getInstance().prepare(surfaceTexture, mVideoPath, false);
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // The cover stays until playback has moved past 10 ms, so it hides the texture until
        // frames arrive.
        if (MediaPlayerUtil.getInstance().getCurrentPosition() > 10) {
            ivCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        LogUtil.i("what:" + what + "   extra:" + extra);
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtil.i("onVideoSizeChanged:" + i + "  " + i1);
        // After 500 ms, if the player is in state 1, the icon switches to pause and the loading
        // bar and cover hide.
        textureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MediaPlayerUtil.getInstance().getPlayerState() == 1) {
                    ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_pause_selector);
                    mLoadBar.setVisibility(View.GONE);
                    ivCover.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Progress ticks restart after each seek, whether it came from the seek bar or elsewhere.
        startProgressTimer();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtil.e("onError what:" + i + "  extra:" + i1);
        // Returning false makes MediaPlayer call onCompletion next, and this flag makes that call
        // return early.
        error = true;
        cancelProgressTimer();
        rlContol.setVisibility(View.GONE);
        mLoadBar.setVisibility(View.GONE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (error) {
            return;
        }
        mLoadBar.setVisibility(View.GONE);
        cancelProgressTimer();
        // Resets the bar and label to 00:00:00 and shows the controls without the hide timer, so
        // they stay until the user taps.
        mSeekBar.setProgress(0);
        mCurTimer = 0;
        tvCurrt.setText(String.format("%02d", mCurTimer / 1000 / 60 / 60) + ":"
                + String.format("%02d", mCurTimer / 1000 / 60 % 60) + ":"
                + String.format("%02d", mCurTimer / 1000 % 60));
        rlContol.setVisibility(View.VISIBLE);
        findViewById(R.id.back_tiny).setVisibility(View.VISIBLE);
        ivStart.setVisibility(View.VISIBLE);
        ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The loading bar and cover stay up until onVideoSizeChanged or a surface update hides
        // them.
        mLoadBar.setVisibility(View.VISIBLE);
        startDismissControlViewTimer();
        ivCover.setVisibility(View.VISIBLE);
        ivStart.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_pause_selector);
        mDuration = MediaPlayerUtil.getInstance().getDuration();
        // With the same split as the position label, 95000 ms is shown as "00:01:35".
        tvTotal.setText(String.format("%02d", mDuration / 1000 / 60 / 60) + ":"
                + String.format("%02d", mDuration / 1000 / 60 % 60) + ":"
                + String.format("%02d", mDuration / 1000 % 60));
        startProgressTimer();

    }

    /**
     * 创建底部Dialog
     */
    private void setupBottomSheetDialog() {
        // The sheet is built once; later long presses reuse it.
        if (saveVideoDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_save_video, null);
            view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read-delete videos are never copied; the sheet stays open.
                    if (isReadDelete) {
                        // 阅后即焚的视频无法保存
                        ToastUtil.showLongToast(mContext, "阅后即焚的视频无法保存");
                        return;
                    }
                    // With an empty path or a save already pending, it copies mVideoPath at once
                    // and reports success.
                    if (TextUtils.isEmpty(mVideoPath) || isSaving) {
                        String outPath = copyVideo(mVideoPath);
                        AudioFileUtil.notifyGallaryForVideo(mContext, outPath);
                        ToastUtil.showLongToast(mContext, "视频保存成功");
                        if (saveVideoDialog != null) {
                            saveVideoDialog.dismiss();
                        }
                    } else {
                        // An existing local file is copied at once; isSaving is then set and
                        // downloadVideo runs, which returns early for an existing file.
                        if (!mVideoPath.startsWith("http")) {
                            if (new File(mVideoPath).exists()) {
                                String outPath = copyVideo(mVideoPath);
                                AudioFileUtil.notifyGallaryForVideo(mContext, outPath);
                                ToastUtil.showLongToast(mContext, "视频保存成功");
                                if (saveVideoDialog != null) {
                                    saveVideoDialog.dismiss();
                                }
                            }
                        }
                        isSaving = true;
                        downloadVideo();
                    }
                }
            });
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saveVideoDialog != null) {
                        saveVideoDialog.dismiss();
                    }
                }
            });
            saveVideoDialog = new BottomSheetDialog(mContext, com.evrinia.yueliao.module_base.R.style.bottomDialogNoBg);
            saveVideoDialog.setCancelable(true);
            saveVideoDialog.setCanceledOnTouchOutside(true);
            saveVideoDialog.setContentView(view);
            View parent = (View) view.getParent();
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parent);
            // The collapsed sheet shows 101 dp.
            bottomSheetBehavior.setPeekHeight(ScreenUtil.dp2px(mContext, 101));
            saveVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 4 is BottomSheetBehavior.STATE_COLLAPSED, so the sheet reopens at its peek
                    // height and not where it was dragged.
                    bottomSheetBehavior.setState(4);
                }
            });
        }
    }


    /**
     * 下载视频
     */
    private void downloadVideo() {
        if (TextUtils.isEmpty(mVideoPath)) {
            ToastUtil.showToast(mContext, "视频路径不能为空");
            return;
        }
        // An existing local file needs no download.
        if (new File(mVideoPath).exists()) {
            return;
        }
        try {
            String path = mVideoPath;
            path = getDownloadPath(path.substring(path.lastIndexOf(File.separator) + 1,
                    path.length()));
            // The download state is looked up by target path and source URL.
            DownBean downBean = DownloadManager.instance().getDownloadState(path, mVideoPath);
            // Finished but missing from disk means download again; finished and present with a
            // save pending means copy now.
            if (downBean.state == 5) {
                if (!new File(path).exists()) {
                    download(mVideoPath, path);
                } else {
                    if (isSaving) {
                        String outPath = copyVideo(path);
                        mediaScan(outPath);
                        ToastUtil.showLongToast(mContext, "视频保存成功");
                        if (saveVideoDialog != null) {
                            saveVideoDialog.dismiss();
                        }
                    }
                }
            } else {
                // Any other state starts a download unless state 1 shows one is already running.
                if (downBean.state != 1) {
                    download(mVideoPath, path);
                }
            }
            // The sheet closes on every path that does not throw, including ones where the save
            // finishes later.
            if (saveVideoDialog != null) {
                saveVideoDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 复制视频
     */
    private String copyVideo(String filePath) {

        try {
            // Copies go into a "video" folder at the external storage root; mkdir creates only
            // that last level.
            File rootPath = Environment.getExternalStorageDirectory();
            File vidDir = new File(rootPath, "video");
            if (!vidDir.exists()) {
                vidDir.mkdir();
            }
            String endStr = "";
            try {
                // With no dot, lastIndexOf gives -1 and substring throws, so endStr stays empty
                // and the copy has no extension.
                endStr = filePath.substring(filePath.lastIndexOf("."));
            } catch (Exception e) {

            }
            // The name is the current time in milliseconds plus the extension, so "clip.mp4"
            // copied at 123456789 becomes "123456789.mp4".
            String newFileName = System.currentTimeMillis() + endStr;
            File newFile = new File(vidDir, newFileName);
            AudioFileUtil.copyFile(filePath, newFile.getAbsolutePath());
            return newFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("copyVideo========" + e.getMessage());
        }
        // Null is returned when copying throws, and callers pass it on to the scan or gallery
        // notification.
        return null;
    }

    public void mediaScan(String filePath) {
        // Asks the media scanner to index the copy so gallery apps list it; the callback only logs
        // the result.
        MediaScannerConnection.scanFile(this,
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        LogUtil.i("MediaScanWork==========file " + path + " was scanned seccessfully: " + uri);
                    }
                });
    }

}

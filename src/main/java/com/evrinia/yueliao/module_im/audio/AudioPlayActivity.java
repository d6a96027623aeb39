/*
 * Plays one audio file through the shared JCMediaManager player and shows its name, size, elapsed
 * and total time and a seek bar. Launchers pass the path, and optionally a name and size, as
 * intent extras. onCreate hands the path to JCMediaManager, registers a listener and calls
 * prepare. Once onPrepared sets isPrepared, a 200 ms Handler loop reads the player position and
 * pushes it to the views through updateProgressAndTime. Taps, seek-bar drags and activity pause
 * and resume pause or restart the player, and each of these also starts or stops the loop;
 * onDestroy releases the player.
 */
package com.evrinia.yueliao.module_im.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCMediaPlayerListener;

import java.text.DecimalFormat;

public class AudioPlayActivity extends BaseActivity {

    /**
     * Message what-code of a progress tick; removeMessages uses it to cancel the pending tick.
     */
    private static final int updateProgressMsg = 19;
    /**
     * Delay in milliseconds between two progress ticks.
     */
    private final int updateProgress_alternation = 200;

    private TextView tvCurrent;
    private TextView tvTotal;
    SeekBar seekBar;
    Button btnPause;

    /**
     * Last duration pushed to the views, kept so onCompletion can fill the seek bar.
     */
    private long duration;
    /**
     * Set only in onPrepared; until then, taps on the play area and the pause and resume handlers
     * leave the player alone.
     */
    private boolean isPrepared;
    /**
     * Records in onPause whether audio was playing, so onResume restarts only that case.
     */
    private boolean pausedInPlay;

    /**
     * Runs every 200 ms while JCMediaManager.instance().mediaPlayer reports playing and stops rescheduling once it does not.
     * Any exception ends the loop silently and leaves the UI as it was.
     */
    private Handler progressTimer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                if (JCMediaManager.instance().mediaPlayer.isPlaying()) {
                    long dur = JCMediaManager.instance().mediaPlayer.getDuration();
                    long current = JCMediaManager.instance().mediaPlayer.getCurrentPosition();
                    LogUtil.i("duration:" + dur + "  current:" + current);
                    updateProgressAndTime(dur, current);
                    // Rescheduling from inside the handler keeps the loop alive; every send goes
                    // through startProgressUpdateTimer, which drops the pending tick first, so at
                    // most one tick is queued.
                    startProgressUpdateTimer();
                } else {
                    stopProgressUpdateTimer();
                }
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * Launches the player only for a non-empty path; a null or empty path is dropped silently. The
     * other overloads add the fileSize and fileName extras that onCreate reads.
     */
    public static final void startAudioPlayActivity(Context context, String path) {

        if (!TextUtils.isEmpty(path)) {

            Intent intent = new Intent(context, AudioPlayActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }

    public static final void startAudioPlayActivity(Context context, String path, long size) {

        if (!TextUtils.isEmpty(path)) {

            Intent intent = new Intent(context, AudioPlayActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("fileSize", size);
            context.startActivity(intent);
        }
    }

    public static final void startAudioPlayActivity(Context context, String path, String name, long size) {

        if (!TextUtils.isEmpty(path)) {

            Intent intent = new Intent(context, AudioPlayActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("fileName", name);
            intent.putExtra("fileSize", size);
            context.startActivity(intent);
        }
    }

    /**
     * Two-digit pattern, so 5 is shown as 05.
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * Rounds milliseconds to whole seconds, then splits them; the leading part appears only when
     * non-zero. Example: 3725400 ms rounds to 3725, giving mm 5, hh 2, ss 1 and "01:02:05"; 65000
     * ms gives "01:05".
     */
    private String formatVideoDuration(long duration) {

        int mMediaPlayDuration = Math.round(duration * 1.0f / 1000);
        int mm = mMediaPlayDuration % 60;
        int hh = mMediaPlayDuration / 60 % 60;
        int ss = mMediaPlayDuration / 3600;


        String formatTime = (ss == 0 ? "" : decimalFormat.format(ss) + ":") + decimalFormat.format(hh)
                + ":" + decimalFormat.format(mm);
        return formatTime;
    }


    //更新进度和时间
    private void updateProgressAndTime(long dur, long cur) {

        // The seek bar range is the duration in milliseconds, so bar positions can be passed
        // straight to seekTo.
        this.duration = dur;

        tvCurrent.setText(formatVideoDuration(cur));
        tvTotal.setText(formatVideoDuration(dur));

        seekBar.setMax((int)duration);
        seekBar.setProgress((int) cur);

        //进度条不足差值秒 认为播放结束,重置状态
        if((dur - cur) <= 50) {
            // Example: dur 30000 and cur 29960 differ by 40 ms, so the loop stops and the bar is
            // pinned to its maximum without waiting for onCompletion.
            stopProgressUpdateTimer();
            seekBar.setProgress((int) duration);
        }
    }

    private void startProgressUpdateTimer() {
        if (progressTimer != null) {
            // Dropping the pending tick first keeps repeated starts from running parallel loops.
            progressTimer.removeMessages(updateProgressMsg);
            progressTimer.sendEmptyMessageDelayed(updateProgressMsg, updateProgress_alternation);
        }
    }

    private void stopProgressUpdateTimer() {
        if (progressTimer != null) {
            progressTimer.removeMessages(updateProgressMsg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evrinia.yueliao.module_base.R.layout.activity_audio_play);

        // Must be non-null here, because the name fallback below calls substring on it; the
        // launchers send it only when non-empty.
        String path = getIntent().getStringExtra("path");

        // 0, the default when the extra is absent, hides the size line.
        long fileSize = getIntent().getLongExtra("fileSize", 0);

        String fileName = getIntent().getStringExtra("fileName");

        findViewById(com.evrinia.yueliao.module_base.R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        ((TextView) findViewById(com.evrinia.yueliao.module_base.R.id.tv_title_center)).setText("详情");

        TextView tvName = (TextView) findViewById(com.evrinia.yueliao.module_base.R.id.tv_name);
        if (TextUtils.isEmpty(fileName)) {

            // Falls back to the text after the last slash, e.g. "/sdcard/rec/a.amr" gives "a.amr";
            // with no slash, lastIndexOf returns -1 and the whole path is shown.
            tvName.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
        } else {
            tvName.setText(fileName);
        }

        TextView tvSize = (TextView) findViewById(com.evrinia.yueliao.module_base.R.id.tv_size);
        if (fileSize == 0) {
            tvSize.setVisibility(View.GONE);
        } else {
            tvSize.setText(AudioFileUtil.getFileSize(fileSize));
        }

        tvCurrent = (TextView) findViewById(com.evrinia.yueliao.module_base.R.id.tv_current);
        tvTotal = (TextView) findViewById(com.evrinia.yueliao.module_base.R.id.tv_total);

        btnPause = (Button) findViewById(com.evrinia.yueliao.module_base.R.id.btn_puase);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forwards to the play area's click handler, so both controls share one toggle.
                findViewById(com.evrinia.yueliao.module_base.R.id.iv_bg).performClick();
            }
        });

        findViewById(com.evrinia.yueliao.module_base.R.id.iv_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps before onPrepared has fired do nothing.
                if (isPrepared) {
                    if (JCMediaManager.instance().mediaPlayer.isPlaying()) {

                        // The loop is stopped before pausing; on the other branch it is queued
                        // before start, and its first tick runs 200 ms later, when isPlaying is
                        // already true.
                        stopProgressUpdateTimer();
                        JCMediaManager.instance().mediaPlayer.pause();
                        changeStatus(true);
                    } else {

                        startProgressUpdateTimer();
                        changeStatus(false);
                        JCMediaManager.instance().mediaPlayer.start();
                    }
                }
            }
        });

        // The path is handed over before JCMediaManager.instance().prepare() is called further down.
        JCMediaManager.CURRENT_PLAYING_URL = path;

        seekBar = (SeekBar) findViewById(com.evrinia.yueliao.module_base.R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing while the thumb is dragged means the next tick sees the player stopped
                // and ends the loop, so ticks don't move the bar under the finger.
                JCMediaManager.instance().mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in milliseconds because setMax used the duration; onSeekComplete
                // then restarts playback and the loop.
                JCMediaManager.instance().mediaPlayer.seekTo(seekBar.getProgress());
            }
        });

        // The listener is registered before JCMediaManager.instance().prepare() so that its callbacks reach this activity.
        setMediaPlayerListener();

        JCMediaManager.instance().prepare();

        // Shows zeroed times until the first tick arrives; since 0 - 0 is within 50, this call
        // also runs the end-of-playback branch, which only sets the bar to 0.
        updateProgressAndTime(0, 0);
    }


    /**
     * true sets selector_audio_play_pause, false sets selector_audio_play_start.
     */
    private void changeStatus(boolean stop) {
        if (stop) {
            btnPause.setBackground(getResources().getDrawable(com.evrinia.yueliao.module_base.R.drawable.selector_audio_play_pause));
        } else {
            btnPause.setBackground(getResources().getDrawable(com.evrinia.yueliao.module_base.R.drawable.selector_audio_play_start));
        }
    }


    private void setMediaPlayerListener() {

        JCMediaManager.instance().setMediaPlayerListener(new JCMediaPlayerListener() {
            @Override
            public void onPrepared() {
                // The only place that arms isPrepared and queues the first tick.
                isPrepared = true;
                startProgressUpdateTimer();
            }

            @Override
            public void onCompletion() {
                // Same drawable as changeStatus(true); the bar is filled from the last duration a
                // tick recorded.
                btnPause.setBackground(getResources().getDrawable(com.evrinia.yueliao.module_base.R.drawable.selector_audio_play_pause));
                seekBar.setProgress((int) duration);
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onError() {
                stopProgressUpdateTimer();
                changeStatus(true);
            }

            @Override
            public void onPause() {
                stopProgressUpdateTimer();
                changeStatus(true);
            }

            @Override
            public void onSeekComplete() {
                startProgressUpdateTimer();
                changeStatus(false);

                // start is called only once the player has been prepared.
                if (isPrepared) {
                    JCMediaManager.instance().mediaPlayer.start();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Player exceptions are swallowed here and in onResume, which leaves the state as it was.
        try {
            stopProgressUpdateTimer();
            if (isPrepared) {
                // Sampled before pausing, so onResume can tell audio the user paused from audio
                // that this pause interrupted.
                pausedInPlay = JCMediaManager.instance().mediaPlayer.isPlaying();
                JCMediaManager.instance().mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (isPrepared) {
                // Only playback that onPause interrupted starts again.
                if (pausedInPlay && !JCMediaManager.instance().mediaPlayer.isPlaying()) {
                    pausedInPlay = false;
                    startProgressUpdateTimer();
                    changeStatus(false);
                    JCMediaManager.instance().mediaPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from JCMediaManager.instance().releaseMediaPlayer() is ignored so that super.onDestroy still runs.
            JCMediaManager.instance().releaseMediaPlayer();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}

/*
 * Shows and plays one audio file whose path comes from the launching intent, with its name, size,
 * elapsed and total time, a seek bar and a play/pause toggle. The static startPlayer methods pack
 * the extras, and onCreate reads them, fills the views, gives the path to b_2.a().f_3, registers a
 * listener and then calls c(). A Handler polls the position every 200 ms while b_2.a().i reports
 * playing. The prepared flag, set in the listener's a(), gates the toggle and the pause/resume
 * handling in the lifecycle methods.
 */
package com.sk.weichat.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.FileSizeUtil;

import fm.jiecao.jcvideoplayer_lib.b_2;
import fm.jiecao.jcvideoplayer_lib.h;

import java.text.DecimalFormat;

public class AudioPlayActivity extends BaseActivity {

    private final static int PROGRESS_MSG = 19;

    SeekBar seekBar;

    Button pauseButton;

    private final int progressDelay = 200;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private boolean prepared;

    private boolean playingBeforePause;

    private long duration;

    /**
     * An empty or null path starts nothing. The other overloads do the same and add only the size
     * or the name extras.
     */
    public static final void startPlayer(Context ctx, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent i = new Intent(ctx, AudioPlayActivity.class);
        i.putExtra("path", path);
        ctx.startActivity(i);
    }

    public static final void startPlayer(Context ctx, String path, long fileSize) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent i = new Intent(ctx, AudioPlayActivity.class);
        i.putExtra("path", path);
        i.putExtra("fileSize", fileSize);
        ctx.startActivity(i);
    }

    public static final void startPlayer(Context ctx, String path, String fileName, long fileSize) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent i = new Intent(ctx, AudioPlayActivity.class);
        i.putExtra("path", path);
        i.putExtra("fileName", fileName);
        i.putExtra("fileSize", fileSize);
        ctx.startActivity(i);
    }

    /**
     * Pads each time field to two digits.
     */
    DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Turns milliseconds into a clock string, and drops the hour part when it is zero. For
     * example, 3,725,400 ms rounds to 3725 s and gives "01:02:05", while 65,000 ms gives "01:05".
     */
    private String formatTime(long value) {
        int secondValue = Math.round(value * 1.f / 1000);
        int second = secondValue % 60;
        int minute = secondValue / 60 % 60;
        int hour = secondValue / 3600;
        return (hour == 0 ? "" : timeFormat.format(hour) + ":") + timeFormat.format(minute) + ":" + timeFormat.format(second);
    }

    /**
     * The total is cached in duration so that listener b() can pin the seek bar later. The seek
     * bar works in milliseconds, so its progress can be passed straight to seekTo.
     */
    private void updateProgress(long total, long current) {
        duration = total;
        currentTimeView.setText(formatTime(current));
        totalTimeView.setText(formatTime(total));
        seekBar.setMax((int) total);
        seekBar.setProgress((int) current);

        // Within 50 ms of the end, polling stops and the bar is pinned to full. The initial call
        // with 0 and 0 also lands here, which leaves no poll queued.
        if (total - current <= 50) {
            cancelUpdate();
            seekBar.setProgress((int) total);
        }
    }

    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message either schedules the next poll or ends the chain, so polling stops by
            // itself once playback is not running.
            if (b_2.a().i.isPlaying()) {

                long total = b_2.a().i.getDuration();
                long current = b_2.a().i.getCurrentPosition();
                Log.e("AudioPlay", "duration:" + total + "  current:" + current);
                updateProgress(total, current);
                scheduleUpdate();
            }else {
                cancelUpdate();
            }
            return true;
        }
    });

    /**
     * Removing the pending message first keeps at most one poll in the queue, even when start is
     * pressed several times.
     */
    private void scheduleUpdate() {
        if (progressHandler != null) {
            progressHandler.removeMessages(PROGRESS_MSG);
            progressHandler.sendEmptyMessageDelayed(PROGRESS_MSG, progressDelay);
        }
    }

    private void cancelUpdate() {
        if (progressHandler != null) {
            progressHandler.removeMessages(PROGRESS_MSG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        String path = getIntent().getStringExtra("path");
        long fileSize = getIntent().getLongExtra("fileSize", 0);
        String fileName = getIntent().getStringExtra("fileName");

        // 标题
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("详情");

        // 文件名
        TextView tvName = (TextView) findViewById(R.id.tv_name);

        if (TextUtils.isEmpty(fileName)) {
            // Without a name extra, the text after the last '/' is shown. This relies on path
            // being non-null, which startPlayer ensures.
            tvName.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
        } else {
            tvName.setText(fileName);
        }

        // 文件大小
        TextView tvSize = (TextView) findViewById(R.id.tv_size);
        // A size of 0 covers both a missing extra (its default) and an empty file, and in either
        // case the size row is hidden.
        if (fileSize == 0) {
            tvSize.setVisibility(View.GONE);
        } else {
            tvSize.setText(FileSizeUtil.formatFileSize(fileSize));
        }

        currentTimeView = (TextView) findViewById(R.id.tv_current);
        totalTimeView = (TextView) findViewById(R.id.tv_total);

        pauseButton = (Button) findViewById(R.id.btn_puase);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the background view so that both controls share one toggle.
                findViewById(R.id.iv_bg).performClick();
            }
        });

        findViewById(R.id.iv_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the listener's a() has set prepared are ignored.
                if (prepared) {
                    if (b_2.a().i.isPlaying()) {
                        cancelUpdate();
                        b_2.a().i.pause();
                        updatePlayButton(true);
                    } else {
                        scheduleUpdate();
                        updatePlayButton(false);
                        b_2.a().i.start();
                    }
                }
            }
        });

        // The path and the listener are both set before c() is called at the end of onCreate.
        b_2.a().f_3 = path;

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback, and releasing seeks to the chosen millisecond. Nothing
                // here restarts playback after the seek.
                b_2.a().i.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                b_2.a().i.seekTo(seekBar.getProgress());
            }
        });
        setupPlayerListener();
        b_2.a().c();

        updateProgress(0, 0);
    }

    /**
     * True shows the play_pause drawable, which is used after pausing. False shows the play_start
     * drawable, which is used when playback starts.
     */
    private void updatePlayButton(boolean start) {
        if (start) {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_audio_play_pause));
        } else {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_audio_play_start));
        }
    }

    private void setupPlayerListener() {
        b_2.a().a(new h() {
            @Override
            public void a() {
                prepared = true;
                scheduleUpdate();

            }

            @Override
            public void b() {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_audio_play_pause));
                // Uses the total cached by the last updateProgress call, so the bar shows full.
                seekBar.setProgress((int) duration);
            }

            @Override
            public void c() {
                cancelUpdate();
                updatePlayButton(true);

            }

            @Override
            public void d() {
                cancelUpdate();
                updatePlayButton(true);
            }

            @Override
            public void e() {
            }

            // Restarts polling before starting, and starts only when prepared is already true.
            @Override
            public void f() {
                scheduleUpdate();
                updatePlayButton(false);
                if (prepared) {
                    b_2.a().i.start();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The polls stop first so that no update runs while the activity is not visible.
        cancelUpdate();
        if (prepared) {
            // Remembers whether audio was running, so that onResume restarts it only in that case.
            playingBeforePause = b_2.a().i.isPlaying();
            b_2.a().i.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prepared) {
            if (playingBeforePause) {
                playingBeforePause = false;
                scheduleUpdate();
                b_2.a().i.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // d() is called before super.onDestroy.
        b_2.a().d();
        super.onDestroy();
    }
}

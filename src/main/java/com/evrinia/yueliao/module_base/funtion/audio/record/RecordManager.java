package com.evrinia.yueliao.module_base.funtion.audio.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.evrinia.yueliao.module_base.ModuleBase;

import java.io.File;

/**
 * Records one voice clip at a time from the microphone into an AAC file. Progress goes to the
 * listener on the main thread: the start, the whole seconds recorded, the volume (0 to 100) and
 * the end. A clip shorter than a second is dropped as too short.
 */
public class RecordManager {

    private static final long MIN_LENGTH_MS = 1000;
    private static final long VOLUME_INTERVAL_MS = 100;

    private static volatile RecordManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordStateListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int lastSecond;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (listener != null) {
                try {
                    int amplitude = recorder.getMaxAmplitude();
                    listener.onRecordVolumeChange(Math.min(100, amplitude * 100 / 32767));
                } catch (RuntimeException ignored) {
                    // The recorder gives no amplitude in its current state.
                }
                if (second != lastSecond) {
                    lastSecond = second;
                    listener.onRecordTimeChange(second);
                }
            }
            if (running) {
                handler.postDelayed(this, VOLUME_INTERVAL_MS);
            }
        }
    };

    public static RecordManager getInstance() {
        if (sInstance == null) {
            synchronized (RecordManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordManager();
                }
            }
        }
        return sInstance;
    }

    public void setVoiceVolumeListener(RecordStateListener listener) {
        this.listener = listener;
    }

    public void removeVoiceVolumeListener() {
        this.listener = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void startRecord() {
        if (running) {
            return;
        }
        if (listener != null) {
            listener.onRecordStarting();
        }
        File dir = new File(ModuleBase.getContext().getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, System.currentTimeMillis() + ".aac");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            file.delete();
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
        lastSecond = 0;
        if (listener != null) {
            listener.onRecordStart();
        }
        handler.postDelayed(tick, VOLUME_INTERVAL_MS);
    }

    /**
     * Ends the recording and hands over the file, or reports it too short.
     */
    public void stop() {
        if (!running) {
            return;
        }
        long length = System.currentTimeMillis() - startTime;
        boolean stopped = finishRecorder();
        if (!stopped) {
            file.delete();
            if (listener != null) {
                listener.onRecordError();
            }
        } else if (length < MIN_LENGTH_MS) {
            file.delete();
            if (listener != null) {
                listener.onRecordTooShoot();
            }
        } else if (listener != null) {
            listener.onRecordFinish(file.getAbsolutePath());
        }
    }

    /**
     * Ends the recording and throws the file away.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        finishRecorder();
        file.delete();
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    private boolean finishRecorder() {
        running = false;
        handler.removeCallbacks(tick);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid file.
            ok = false;
        }
        release();
        return ok;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}

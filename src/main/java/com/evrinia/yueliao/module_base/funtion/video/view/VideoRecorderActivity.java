/*
 * Records one MP4 from the back camera into the cache directory. The camera opened in onCreate
 * runs a preview on the surface. The record button toggles on whether a MediaRecorder exists, so
 * startRecord and stopRecord alternate. startRecord hands the camera to the recorder and starts
 * the chronometer. stopRecord finishes the file, posts it on EventBus or deletes it, and closes
 * the screen. releaseRecorder gives the camera back to this activity and is shared by the failure
 * path, the stop path and onDestroy.
 */
package com.evrinia.yueliao.module_base.funtion.video.view;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Chronometer;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Records one video with the back camera: the first tap starts, the second stops. The video goes
 * out as an EventVideoFile (length in seconds, size in bytes, path) and the screen closes.
 * Without a camera the screen says so and closes.
 */
public class VideoRecorderActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Set by surfaceCreated and used by startRecord as the recorder's preview target.
     */
    private SurfaceHolder holder;
    private File file;
    /**
     * Wall-clock start in milliseconds, used for the length sent in the event; the chronometer
     * keeps its own base.
     */
    private long startTime;
    private Chronometer chronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        getSupportActionBar().hide();
        camera = openCamera();
        if (camera == null) {
            ToastUtil.showToast(this, R.string.camera_open_failed);
            finish();
            return;
        }
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        chronometer = findViewById(R.id.tv_record_time);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        findViewById(R.id.iv_record).setOnClickListener(v -> {
            // recorder is null before a recording and again after releaseRecorder, so this field
            // alone decides between start and stop.
            if (recorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        });
    }

    private static Camera openCamera() {
        if (Camera.getNumberOfCameras() == 0) {
            return null;
        }
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void startRecord() {
        file = new File(getCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            // MediaRecorder can take the camera only after it is unlocked; releaseRecorder locks
            // it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources before setProfile, output file and preview
            // after it, then prepare before start. In any other order the calls throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            ToastUtil.showToast(this, R.string.record_failed);
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stopRecord() {
        chronometer.stop();
        // Integer division truncates, so a recording of 4,900 ms is reported as 4 seconds.
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // Runs for both outcomes, so the camera is locked back before the screen finishes.
        releaseRecorder();
        if (ok && file.exists()) {
            EventBus.getDefault().post(new EventMessageObj.EventVideoFile(seconds, file.length(), file.getAbsolutePath()));
        } else {
            // A failed or missing recording leaves no file behind in the cache.
            file.delete();
            ToastUtil.showToast(this, R.string.record_failed);
        }
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Locks the camera back even when no recorder exists; onDestroy calls this before it
        // releases the camera.
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.camera_open_failed);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen goes is released without stop, so no event is
        // posted for it.
        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}

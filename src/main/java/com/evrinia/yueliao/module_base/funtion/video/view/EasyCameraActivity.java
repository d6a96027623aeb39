/*
 * Shows a live back-camera preview and takes one JPEG. The camera is opened in onCreate and the
 * preview starts once the surface exists. A tap on the capture button writes the picture into the
 * cache directory and posts its path on EventBus before the screen closes. The camera is opened
 * once and released only in onDestroy, so it stays busy while this screen lives.
 */
package com.evrinia.yueliao.module_base.funtion.video.view;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

/**
 * Takes one photo with the back camera. The photo's path goes out as an EventGPU and the screen
 * closes. Without a camera the screen says so and closes.
 */
public class EasyCameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_camera);
        getSupportActionBar().hide();
        // If opening fails, the screen finishes before any listener is set, so the surface and
        // capture callbacks never run with a null camera.
        camera = openCamera();
        if (camera == null) {
            ToastUtil.showToast(this, R.string.camera_open_failed);
            finish();
            return;
        }
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        findViewById(R.id.iv_capture).setOnClickListener(this::capture);
    }

    /**
     * Camera.open() opens the first back-facing camera and returns null when the device has none;
     * a camera already held elsewhere throws, which also becomes null here.
     */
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

    private void capture(View v) {
        // The button stays disabled, so a second tap cannot start another takePicture while one is
        // in progress; the screen closes after the picture whether or not the write succeeds.
        v.setEnabled(false);
        // Only the JPEG callback is passed; data holds the encoded picture, which is written as it
        // is to a file named by the current time.
        camera.takePicture(null, null, (data, cam) -> {
            File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.camera_open_failed);
                finish();
                return;
            }
            EventBus.getDefault().post(new EventMessageObj.EventGPU(file.getAbsolutePath()));
            finish();
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
        // Only the preview stops here; the camera itself is kept until onDestroy.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}

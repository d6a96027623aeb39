// Stands in for PictureSelector's camera screen: asks the device's camera app for one photo into
// an app file (shared through the app's FileProvider) and returns it as a LocalMedia list.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectorCameraEmptyActivity extends Activity {

    private static final String KEY_OUTPUT = "camera_output";
    private static final int REQUEST_CAMERA = 909;

    private String mOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mOutputPath = savedInstanceState.getString(KEY_OUTPUT);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        File output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        mOutputPath = output.getPath();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", output);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_OUTPUT, mOutputPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        File output = mOutputPath == null ? null : new File(mOutputPath);
        if (resultCode == RESULT_OK && output != null && output.length() > 0) {
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(new LocalMedia(output.getPath(), "image/jpeg"));
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT_SELECTION, result);
            setResult(RESULT_OK, intent);
        } else {
            if (output != null) {
                output.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

// Stands in for PictureSelector's PictureSelectionModel: starts the photo camera screen for a
// result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public final class PictureSelectionModel {

    private final PictureSelector mSelector;

    PictureSelectionModel(PictureSelector selector) {
        mSelector = selector;
    }

    public void forResult(int requestCode) {
        Activity activity = mSelector.getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, PictureSelectorCameraEmptyActivity.class), requestCode);
    }
}

// Stands in for PhotoDraweeView's OnPhotoTapListener: a tap on the photo, with the tap point as a
// fraction (0..1) of the photo's width and height.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}

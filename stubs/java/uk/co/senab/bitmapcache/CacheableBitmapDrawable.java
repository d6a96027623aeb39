// Stands in for Android-BitmapCache's CacheableBitmapDrawable: a bitmap held by the cache.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {

    CacheableBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}

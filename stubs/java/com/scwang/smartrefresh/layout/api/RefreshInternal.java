// Stands in for SmartRefreshLayout's RefreshInternal: what the layout tells its header or footer.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

public interface RefreshInternal {

    @NonNull
    View getView();

    /**
     * The header or footer is shown by offset pixels (percent = offset / height), while the
     * user drags (isDragging) or while it animates.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Refreshing or loading starts: the header or footer settles at its height. */
    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** Refreshing or loading is over; returns how many ms to keep showing before closing. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}

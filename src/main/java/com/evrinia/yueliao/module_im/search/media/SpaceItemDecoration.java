/*
 * Gives every grid item equal padding on all four sides, converting the dp value with the screen
 * density and rounding; each side gets half, so neighbours together leave one full gap.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格中每一项四周留出的间距（dp）
 */
class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Example: 8 dp at density 2.75 gives 22.5, rounded to 23 px; integer division then gives
        // 11 px per side.
        int px = (int) (mSpace * view.getResources().getDisplayMetrics().density + 0.5f);
        outRect.left = px / 2;
        outRect.right = px / 2;
        outRect.top = px / 2;
        outRect.bottom = px / 2;
    }
}

package com.evrinia.yueliao.module_base.funtion.game;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every game row the same left and right margin, in pixels.
 */
public class GameItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int right;

    public GameItemDecoration(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, 0, right, 0);
    }
}

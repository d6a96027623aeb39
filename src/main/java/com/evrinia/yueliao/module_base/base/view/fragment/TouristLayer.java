package com.evrinia.yueliao.module_base.base.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;

/**
 * The not-logged-in placeholder that a fragment lays over its own content. The fragment's layout
 * is wrapped in a FrameLayout so the placeholder can cover it whatever the layout's root type.
 */
class TouristLayer {

    private final FrameLayout mContainer;
    private View mTouristView;

    TouristLayer(Context context, View content) {
        mContainer = new FrameLayout(context);
        mContainer.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getContainer() {
        return mContainer;
    }

    void show(String tip, int imageRes) {
        if (mTouristView == null) {
            mTouristView = LayoutInflater.from(mContainer.getContext()).inflate(R.layout.layout_tourist, mContainer, false);
            mContainer.addView(mTouristView);
        }
        ((TextView) mTouristView.findViewById(R.id.tv_tourist)).setText(tip);
        ((ImageView) mTouristView.findViewById(R.id.iv_tourist)).setImageResource(imageRes);
        mTouristView.setVisibility(View.VISIBLE);
    }

    void hide() {
        if (mTouristView != null) {
            mTouristView.setVisibility(View.GONE);
        }
    }
}

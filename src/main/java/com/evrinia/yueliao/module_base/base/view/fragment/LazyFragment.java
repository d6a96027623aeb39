package com.evrinia.yueliao.module_base.base.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that builds its view from getLayoutRes, hands it to initView, and calls loadData the
 * first time the view exists while the fragment is visible to the user (for a ViewPager page: when
 * its page is shown). A new view, after the old one was destroyed, is loaded again.
 */
public abstract class LazyFragment extends Fragment {

    protected Context mContext;

    private TouristLayer mTouristLayer;
    private View mRootView;
    private boolean isViewCreated;
    private boolean isDataLoaded;

    protected abstract int getLayoutRes();

    protected abstract void initView(View rootView);

    protected abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        mTouristLayer = new TouristLayer(inflater.getContext(), mRootView);
        return mTouristLayer.getContainer();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mRootView);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
        mTouristLayer = null;
        mRootView = null;
    }

    private void lazyLoad() {
        if (isViewCreated && getUserVisibleHint() && !isDataLoaded) {
            isDataLoaded = true;
            loadData();
        }
    }

    /**
     * Covers the content with the not-logged-in placeholder. Does nothing before the view exists.
     */
    protected void showTourist(String tip, int imageRes) {
        if (mTouristLayer != null) {
            mTouristLayer.show(tip, imageRes);
        }
    }

    protected void hideTourist() {
        if (mTouristLayer != null) {
            mTouristLayer.hide();
        }
    }
}

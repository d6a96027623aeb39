package com.evrinia.yueliao.module_base.base.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that keeps its view: the layout from inflateLayoutId is inflated once, and a later
 * onCreateView hands back the same view. onActivityCreated(Bundle, boolean) tells the subclass
 * whether the view was just inflated (true) or is the kept one (false). The fragment is the click
 * listener of the views given to appendClick.
 */
public abstract class EasyFragment extends Fragment implements View.OnClickListener {

    protected FragmentActivity mActivity;

    private TouristLayer mTouristLayer;
    private View mRootView;
    private boolean isViewCreated;

    protected abstract int inflateLayoutId();

    protected abstract void onActivityCreated(Bundle savedInstanceState, boolean isViewCreated);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mTouristLayer == null) {
            mRootView = inflater.inflate(inflateLayoutId(), container, false);
            mTouristLayer = new TouristLayer(inflater.getContext(), mRootView);
            isViewCreated = true;
        } else {
            ViewGroup parent = (ViewGroup) mTouristLayer.getContainer().getParent();
            if (parent != null) {
                parent.removeView(mTouristLayer.getContainer());
            }
            isViewCreated = false;
        }
        return mTouristLayer.getContainer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated(savedInstanceState, isViewCreated);
    }

    /**
     * Looks the id up in this fragment's layout.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    protected void appendClick(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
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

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

import com.evrinia.yueliao.module_base.base.util.DialogUtil;

/**
 * Fragment built from inflateLayoutId. initView runs once the view exists (isViewInitiated turns
 * true then), and loadingData runs the first time the initiated view is visible to the user. The
 * fragment is its views' click listener; onClick does nothing unless a subclass overrides it.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected FragmentActivity mActivity;
    protected boolean isViewInitiated;

    private View mRootView;
    private boolean isDataInitiated;

    protected abstract int inflateLayoutId();

    protected abstract void initView();

    public abstract void loadingData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(inflateLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        isViewInitiated = true;
        prepareData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewInitiated = false;
        isDataInitiated = false;
    }

    private void prepareData() {
        if (isViewInitiated && getUserVisibleHint() && !isDataInitiated) {
            isDataInitiated = true;
            loadingData();
        }
    }

    /**
     * Closes the progress dialog shown for this fragment's screen, if any.
     */
    public void dismissProgressDialog() {
        if (mActivity != null) {
            DialogUtil.dismissProgressDialog(mActivity.getSupportFragmentManager());
        }
    }

    /**
     * Looks the id up in this fragment's layout.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}

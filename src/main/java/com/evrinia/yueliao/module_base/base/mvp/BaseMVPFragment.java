/*
 * Fragment version of the same pattern: a LazyFragment that creates its presenter in onCreate,
 * attaches itself as the view, and detaches the presenter in onDestroy.
 */
package com.evrinia.yueliao.module_base.base.mvp;

import android.os.Bundle;

import com.evrinia.yueliao.module_base.base.view.fragment.LazyFragment;

/**
 * Holds a presenter and manage it's lifecycle
 *
 */
public abstract class BaseMVPFragment<V, P extends BasePresenter<V>> extends LazyFragment {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPresenter stays null until this callback has run.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
    }

    public abstract P createPresenter();
}

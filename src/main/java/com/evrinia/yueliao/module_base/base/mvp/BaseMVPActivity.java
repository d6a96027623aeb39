/*
 * Base activity that owns one presenter: it is built by the subclass's createPresenter after
 * super.onCreate, attached with this activity as its view, and detached after super.onDestroy.
 */
package com.evrinia.yueliao.module_base.base.mvp;

import android.os.Bundle;

import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

/**
 * Holds a presenter and manage it's lifecycle
 *
 */
public abstract class BaseMVPActivity<V, P extends BasePresenter<V>> extends BaseActivity {
    @SuppressWarnings("WeakerAccess")
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The cast is unchecked, so nothing here checks that the subclass implements V.
        mPresenter.attach((V) this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
    }

    public abstract P createPresenter();
}

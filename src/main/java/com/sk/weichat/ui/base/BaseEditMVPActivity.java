package com.sk.weichat.ui.base;

import android.os.Bundle;

/**
 * Holds a presenter and manage it's lifecycle
 *
 */
public abstract class BaseEditMVPActivity<V, P extends BasePresenter<V>> extends EditBaseActivity {
    protected P presenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // V is erased, so this cast is unchecked. A subclass that does not implement V fails only
        // when the presenter uses the view.
        presenter.attachView((V) this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy; the presenter has a view only between onCreate and
        // onDestroy.
        presenter.detachView();
    }

    public abstract P createPresenter();
}

package com.evrinia.yueliao.module_base.base.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's screens: mContext is the activity itself from onCreate on, which also fills
 * the screen's @Autowired fields from its extras; the progress dialog
 * helpers go through DialogUtil with this activity's fragment manager, and bindToLifecycle ends an
 * Observable when the activity is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    /**
     * Emits true once onDestroy runs; bindToLifecycle streams end on it.
     */
    private final BehaviorSubject<Boolean> mDestroySubject = BehaviorSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // route extras into the screen's @Autowired fields
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void onDestroy() {
        mDestroySubject.onNext(true);
        super.onDestroy();
    }

    /**
     * Shows the progress dialog with the default message.
     */
    public void showDefaultMessageProgressDialog() {
        DialogUtil.showDefaulteMessageProgressDialog(this);
    }

    /**
     * Shows the progress dialog with the given message.
     */
    public void showProgressDialog(String message) {
        DialogUtil.showDefaulteMessageProgressDialog(this, message);
    }

    public void dismissProgressDialog() {
        DialogUtil.dismissProgressDialog(getSupportFragmentManager());
    }

    /**
     * For compose(): the upstream is disposed when this activity is destroyed, and a stream
     * subscribed after that ends at once.
     */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(mDestroySubject);
            }
        };
    }
}

/*
 * Generic presenter base that holds its view only through a WeakReference, so a destroyed view can
 * still be collected; attach binds a view and takes the Context from ModuleBase, and detach drops
 * the reference.
 */
package com.evrinia.yueliao.module_base.base.mvp;

import android.content.Context;

import com.evrinia.yueliao.module_base.ModuleBase;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {
    /*持有当前Viewd弱引用， 防止内存泄漏*/
    private WeakReference<V> viewRef;
    protected Context mContext;

    /*绑定view，一般在初始化中调用该方法*/
    public void attach(V view) {
        viewRef = new WeakReference<>(view);
        mContext = ModuleBase.getContext();
    }

    /*断开view，一般在onDestroy中调用方法*/
    public void detach() {
        if (isAttach()) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /*绑定了返回view，没有绑定返回null*/
    public V obtainView() {
        // Returns null after detach and also once the view has been garbage-collected, so callers
        // must null-check the result.
        return isAttach() ? viewRef.get() : null;
    }

    /*判断是否绑定view*/
    protected boolean isAttach() {
        return viewRef != null && viewRef.get() != null;
    }
}

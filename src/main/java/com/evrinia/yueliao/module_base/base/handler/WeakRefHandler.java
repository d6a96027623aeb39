/*
 * Handler that forwards each message to a Callback it holds only weakly, so the handler does not
 * keep that callback reachable; when no callback was given or it has been collected, messages are
 * dropped.
 */
package com.evrinia.yueliao.module_base.base.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {
    private WeakReference<Context> mWeakContext;
    private WeakReference<Callback> mWeakCallback;

    public WeakRefHandler(Context mContext) {
        mWeakContext = new WeakReference<Context>(mContext);
    }

    public WeakRefHandler(Callback mCallback) {
        mWeakCallback = new WeakReference<Callback>(mCallback);
    }

    public WeakRefHandler(@NonNull Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null when the handler was built from a Context or a Looper.
        Callback callback = mWeakCallback == null ? null : mWeakCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}

/*
 * Callback reporting finished work and progress counts, with both methods annotated to run on
 * worker threads.
 */
package com.evrinia.yueliao.module_base.base.db.interfaces;

import android.support.annotation.WorkerThread;

public interface OnCompleteListener2 {

    @WorkerThread
    void onCompleted();

    @WorkerThread
    void onLoading(int p, int total);

}

// Stands in for Huawei HMF's Task: the result of an asynchronous push-kit call.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** Calls the listener on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}

// Stands in for Huawei HMF's TaskCompletionSource: the side that completes a Task.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final TaskImpl task = new TaskImpl();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }

    private class TaskImpl extends Task<TResult> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        /**
         * The result is stored, but this stub's Task has no getResult, unlike the HMF Task, so
         * listeners cannot read a successful value.
         */
        private TResult result;
        private Exception exception;

        void complete(TResult result, Exception exception) {
            List<OnCompleteListener<TResult>> toCall;
            synchronized (this) {
                if (complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                complete = true;
                this.result = result;
                this.exception = exception;
                toCall = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (OnCompleteListener<TResult> listener : toCall) {
                post(listener);
            }
        }

        private void post(final OnCompleteListener<TResult> listener) {
            mainHandler.post(() -> listener.onComplete(this));
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            synchronized (this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            post(listener);
            return this;
        }
    }
}

/*
 * Source for a plain context. Starting an activity adds a new-task flag when the context is not an
 * activity. The activity used for rationale checks is found by unwrapping context wrappers.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class ContextSource extends Source {

    private final Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK
            // makes the system throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The activity behind the context, if the context is or wraps one.
     */
    @Override
    public Activity getActivity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            // Each step goes one wrapper down. The loop ends with null once it reaches a context
            // that is not a wrapper and no activity was met.
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}

/*
 * Source backed directly by an activity. The context, the activity used for rationale checks and
 * the starter of new screens are all that same activity, so starting needs no extra task flag.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppActivitySource extends Source {

    private final Activity activity;

    public AppActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}

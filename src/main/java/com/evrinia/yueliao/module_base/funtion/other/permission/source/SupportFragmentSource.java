/*
 * Source for a support-library fragment. Unlike the platform one, it takes its context from the
 * fragment's own getContext rather than from its activity.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class SupportFragmentSource extends Source {

    private final Fragment fragment;

    public SupportFragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // Both this and getActivity may be null before the fragment is attached or after it is
        // detached.
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }
}

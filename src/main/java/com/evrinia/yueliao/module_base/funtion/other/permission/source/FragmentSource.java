/*
 * Source for a platform fragment. The context and the activity both come from the fragment's host
 * activity, and new screens are started through the fragment.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission.source;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class FragmentSource extends Source {

    private final Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // The fragment's getActivity is null while it is not attached, so this source is usable
        // only while attached.
        return fragment.getActivity();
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

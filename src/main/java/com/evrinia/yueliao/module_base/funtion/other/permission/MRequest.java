/*
 * start() finds which permissions are not yet granted and reports at once if none are missing.
 * Otherwise it shows the rationale, passing itself as the executor, or goes straight to execute().
 * execute() adds a RequestFragment that asks the system and calls dispatch() back. cancel() also
 * ends in dispatch(), which checks again and reports to onGranted or onDenied.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.evrinia.yueliao.module_base.funtion.other.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A request on Android 6.0 and later, where permissions are asked for at run time. The system
 * dialog is asked for through a fragment without a view added to the source's activity.
 */
@RequiresApi(Build.VERSION_CODES.M)
class MRequest implements Request, RequestExecutor {

    private static final String FRAGMENT_TAG = "permission_request";

    private final Source source;
    private String[] permissions = new String[0];
    private Rationale rationale;
    private Action granted;
    private Action denied;
    /**
     * Set by start() and read by execute(), so execute() relies on start() having run first.
     */
    private List<String> deniedPermissions;

    MRequest(Source source) {
        this.source = source;
    }

    @Override
    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    @Override
    public Request onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    @Override
    public Request onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    @Override
    public void start() {
        deniedPermissions = getDeniedPermissions(source.getContext(), permissions);
        if (deniedPermissions.isEmpty()) {
            dispatch();
            return;
        }
        List<String> rationaleList = new ArrayList<>();
        for (String permission : deniedPermissions) {
            if (source.isShowRationalePermission(permission)) {
                rationaleList.add(permission);
            }
        }
        // With no rationale set, or no missing permission that the source reports for one, the
        // system is asked directly.
        if (rationale != null && !rationaleList.isEmpty()) {
            rationale.showRationale(source.getContext(), rationaleList, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        Activity activity = source.getActivity();
        // Without a live activity no fragment can be added, so the current state is reported as
        // is.
        if (activity == null || activity.isFinishing()) {
            dispatch();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Asks only for the permissions still missing, not the whole requested set.
        fragment.permissions = deniedPermissions.toArray(new String[0]);
        fragment.callback = this::dispatch;
        FragmentManager manager = activity.getFragmentManager();
        // commitAllowingStateLoss avoids an IllegalStateException when this runs after the
        // activity saved its state, at the cost that the fragment may be dropped.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    public void cancel() {
        // Reports without asking, so every permission still missing goes to onDenied.
        dispatch();
    }

    /**
     * Reports the outcome: all permissions to onGranted when none is missing, otherwise the
     * missing ones to onDenied.
     */
    private void dispatch() {
        // Checks all requested permissions again instead of reading grantResults. For example, if
        // camera and microphone were asked, microphone was already granted and the user refuses
        // camera, onDenied gets just camera.
        List<String> missing = getDeniedPermissions(source.getContext(), permissions);
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * Asks the system for permissions once it is added, and removes itself when the answer comes.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x7E51;
        /**
         * Set directly, not through arguments, so a fragment the system recreates comes back with
         * both fields null.
         */
        String[] permissions;
        Runnable callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a request to make.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Ignores results for requests this fragment did not make.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The fragment is removed before the callback runs, so it does not stay attached after
            // the outcome is reported.
            Runnable done = callback;
            remove();
            if (done != null) {
                done.run();
            }
        }

        private void remove() {
            // getFragmentManager() is null once the fragment is detached, and then there is
            // nothing to remove it from.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

/*
 * Fills the same Request builder as MRequest, but start() only checks each permission and reports
 * at once. Nothing is shown to the user, and the rationale is ignored.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import com.evrinia.yueliao.module_base.funtion.other.permission.checker.StrictChecker;
import com.evrinia.yueliao.module_base.funtion.other.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A request before Android 6.0, where permissions are granted at install: nothing is asked, each
 * permission is only checked.
 */
class LRequest implements Request {

    private final Source source;
    private String[] permissions = new String[0];
    private Action granted;
    private Action denied;

    LRequest(Source source) {
        this.source = source;
    }

    @Override
    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request rationale(Rationale rationale) {
        // Kept only to satisfy the interface; nothing is asked here, so there is nothing to
        // explain.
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
        StrictChecker checker = new StrictChecker();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked alone, so missing names exactly the failing ones.
            if (!checker.hasPermission(source.getContext(), Arrays.asList(permission))) {
                missing.add(permission);
            }
        }
        // An empty permission array leaves missing empty, so onGranted runs with an empty list.
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}

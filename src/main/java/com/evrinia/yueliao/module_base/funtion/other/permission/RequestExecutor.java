package com.evrinia.yueliao.module_base.funtion.other.permission;

/**
 * Goes on with a request that waits for the user's answer to its rationale.
 */
public interface RequestExecutor {

    /**
     * Asks the system for the permissions.
     */
    void execute();

    /**
     * Drops the request; the permissions still missing are reported as denied.
     */
    void cancel();
}

package com.evrinia.yueliao.module_base.funtion.other.permission;

/**
 * One permission request: which permissions, how to explain them, and who hears the outcome.
 */
public interface Request {

    Request permission(String... permissions);

    /**
     * Asked to explain the permissions the user refused before, ahead of asking again.
     */
    Request rationale(Rationale rationale);

    Request onGranted(Action granted);

    Request onDenied(Action denied);

    void start();
}

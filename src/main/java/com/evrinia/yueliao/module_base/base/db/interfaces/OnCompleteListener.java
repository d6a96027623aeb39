/*
 * Callback with no arguments, signalling that some work has finished.
 */
package com.evrinia.yueliao.module_base.base.db.interfaces;

public interface OnCompleteListener {

    void onCompleted();
}

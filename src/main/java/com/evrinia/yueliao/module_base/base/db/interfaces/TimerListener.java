/*
 * Callback that receives the transaction id when a timer finishes.
 */
package com.evrinia.yueliao.module_base.base.db.interfaces;

public interface TimerListener {

    void onFinish(String transactionId);
}

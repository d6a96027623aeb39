package com.evrinia.yueliao.module_base.funtion.other.permission;

import android.content.Context;

import java.util.List;

/**
 * Explains why permissions are needed; the executor goes on with the request or drops it.
 */
public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}

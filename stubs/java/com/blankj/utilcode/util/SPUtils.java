// Stands in for AndroidUtilCode's SPUtils: SharedPreferences under the default name.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class SPUtils {

    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        return getInstance("spUtils");
    }

    /**
     * This overload is private here, while AndroidUtilCode makes getInstance(name) public.
     */
    private static synchronized SPUtils getInstance(String name) {
        SPUtils sp = INSTANCES.get(name);
        if (sp == null) {
            sp = new SPUtils(name);
            INSTANCES.put(name, sp);
        }
        return sp;
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}

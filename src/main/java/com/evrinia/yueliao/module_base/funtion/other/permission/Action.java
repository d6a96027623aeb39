/*
 * Callback that receives a list of permission names.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import java.util.List;

public interface Action {

    void onAction(List<String> neededPermissions);

}

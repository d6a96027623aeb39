/*
 * Callback that receives the result of a version-info request, wrapped in an ObjectResult.
 */
package com.evrinia.yueliao.module_base.base.mvp.contract;

import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;

public interface VersionContract{
    void getVersionInfo(ObjectResult<VersionInfo> result);
}

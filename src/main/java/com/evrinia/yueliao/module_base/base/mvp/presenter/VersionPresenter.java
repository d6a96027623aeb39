/*
 * Fetches version info on each call and passes the result to the contract.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.VersionContract;

public class VersionPresenter {

    private VersionContract mVersionContract;

    public VersionPresenter(VersionContract versionContract) {
        mVersionContract = versionContract;
    }

    @SuppressLint("CheckResult")
    public void getVersionInfo() {
        BaseHttpManager.getVersionInfo().subscribe(result ->
                        mVersionContract.getVersionInfo(result)
                , e ->{
                    // On a network error the contract receives null, so implementations must
                    // handle a null result.
                    mVersionContract.getVersionInfo(null);
                });
    }

}

/*
 * Loads recent chat sessions from DataBaseManager for a NearestContract view. loadNearestList
 * subscribes to the recent-session stream and pushes each successful result to the view through
 * onNearestList. loadFirstRecentSessionList instead returns a list straight to its caller.
 */
package com.evrinia.yueliao.module_im.contacts.presenter;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.db.DataBaseManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;
import com.evrinia.yueliao.module_im.contacts.contract.NearestContract;

import java.util.List;

public class NearestPresenter {

    private NearestContract mUiView;
    public NearestPresenter(NearestContract mUiView) {
        this.mUiView = mUiView;
    }
    @SuppressLint("CheckResult")
    public void loadNearestList() {
        // Logs the start time in milliseconds so the load can be timed.
        LogUtil.i("messagfragment======loadRecentSessionList()...开始"+System.currentTimeMillis());
        DataBaseManager.getInstance().getRecentSessionList()
                .subscribe((List<MultipleItemBean> result) -> {
                    mUiView.onNearestList(result);
                },(Throwable e) -> {
                });
    }
    @SuppressLint("CheckResult")
    public List<MultipleItemBean> loadFirstRecentSessionList() {
        LogUtil.i("messagfragment======loadFirstRecentSessionList()...开始"+System.currentTimeMillis());
       // Unlike loadNearestList, the list comes back as the return value rather than through
       // mUiView.
       return    DataBaseManager.getInstance().getFirstRecentSessionList();
    }
}

/*
 * Loads recent chat sessions from DataBaseManager for a MessageContract view.
 * loadRecentSessionList subscribes and delivers the list through onLoadRecentSessionList when it
 * arrives. loadFirstRecentSessionList returns its list directly to the caller instead of using the
 * view.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.db.DataBaseManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.MessageContract;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MessageFragmentPresenter {
    private  MessageContract mUiView;

    public MessageFragmentPresenter(MessageContract mUiView) {
        this.mUiView = mUiView;
    }

    /**
     * 按照时间排序，获取所有的最近会话列表
     */
    @SuppressLint("CheckResult")
    public void loadRecentSessionList(){
        LogUtil.i("messagfragment======loadRecentSessionList()..."+"开始"+System.currentTimeMillis());
        // The error consumer is empty, so on failure the view receives nothing and nothing is
        // logged.
        DataBaseManager.getInstance().getRecentSessionList().subscribe(new Consumer<List<MultipleItemBean>>() {
            @Override
            public void accept(List<MultipleItemBean> recentSessionList) {
                mUiView.onLoadRecentSessionList(recentSessionList);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });

    }

    /**
     * 按照时间排序，获取所有的最近会话列表
     */
    @SuppressLint("CheckResult")
    public List<MultipleItemBean> loadFirstRecentSessionList(){
        LogUtil.i("messagfragment======loadFirstRecentSessionList()..."+"开始"+System.currentTimeMillis());
        // The caller waits for DataBaseManager to return this list; no view callback is involved.
        return DataBaseManager.getInstance().getFirstRecentSessionList();

    }



}

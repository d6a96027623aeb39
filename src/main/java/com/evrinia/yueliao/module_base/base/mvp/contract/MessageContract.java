/*
 * Receives the recent-session list that MessageFragmentPresenter loads from the database.
 */
package com.evrinia.yueliao.module_base.base.mvp.contract;

import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;

import java.util.List;

public interface MessageContract {
    /**
     *显示最近会话列表
     */
    void onLoadRecentSessionList(List<MultipleItemBean> recentSessionList);


}

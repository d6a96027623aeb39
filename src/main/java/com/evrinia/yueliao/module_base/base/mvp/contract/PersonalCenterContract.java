/*
 * Groups the personal-center contract: BaseView lets a presenter push a User to the UI, show or
 * dismiss a progress dialog, read or set the friend state and addhaoyouid, and read getUser_2 and
 * getUserId_2; Presenter declares nothing.
 */
package com.evrinia.yueliao.module_base.base.mvp.contract;

import com.evrinia.yueliao.module_base.base.db.bean.User;

public interface PersonalCenterContract {
    interface Presenter{
    }

    interface BaseView{
        void onUpdateUI(User user);
        User getUser_2();
        /**
         * 显示默认的加载视图，消息包括：加载中...
         */
        void showDefaultMessageProgressDialog();

        /**
         * Dismiss the progress dialog.
         */
        void dismissProgressDialog();
        int getFriendState();
        void setFriendState(int state);
        String getAddhaoyouid();
        void setAddhaoyouid(String addhaoyouid);
        String getUserId_2();
    }
}

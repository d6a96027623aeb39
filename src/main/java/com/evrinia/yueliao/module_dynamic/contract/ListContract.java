/*
 * Defines the contract for screens that list dynamics from several sources: square, nearby
 * location, followed users, the current user, another user, a circle and a topic. The list view
 * extends the action, praise and topic views, so one implementation must answer every callback of
 * all four contracts. The list presenter declares one request per source.
 */
package com.evrinia.yueliao.module_dynamic.contract;

import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;

import java.util.List;

public class ListContract {

    public interface IDynamicListView extends ActionContract.IDynamicActionView, PraiseConstract.IPraiseView, TopicContract.ITopicView {

        void onDeleteDynamicSuccess();

        void onDeleteDynamicFailed(String reason);

        void onDeleteDynamicError();

        /************* 获取动态列表     ****************/
        void onGetSquareDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetSquareDynamicListFailed(String reason);

        void onGetSquareDynamicListError();

        void onGetLocationDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetLocationDynamicFailed(String reason);

        void onGetLocationDynamicError();

        void onGetFollowerDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetFollowerDynamicListFailed(String reason);

        void onGetFollowerDynamicListError();

        void onGetMyselfDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetMyselfDynamicListFailed(String reason);

        void onGetMyselfDynamicListError();

        void onGetOtherDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetOtherDynamicListFailed(String reason);

        void onGetOtherDynamicListError();

        void onGetCircleDynamicListSuccess(List<DynamicBean> dynamicBeans);

        void onGetCircleDynamicListFailed(String reason);

        /**
         * Topic results arrive wrapped in a TopicDynamicListBean instead of a plain List of
         * DynamicBean, unlike the other sources here.
         */
        void onGetTopicDynamicListSuccess(TopicDynamicListBean topicDynamicListBean);

        void onGetTopicDynamicFailed(String reason);

        void onGetTopicDynamicError();

        /*
         * 广场界面扬声器点击事件
         *
         * @param fromUser
         *            是否用户点击 false表示系统自动关闭
         */
        void onSpeakPhoneClick(boolean open, boolean fromUser);
    }

    public interface IDynamicListPresenter {
        /**
         * 删除动态
         */
        void deleteDynamic(String dynamicId);

        /************* 获取动态列表     ****************/
        void getSquareDynamicList(int fristNum, String lastDynId);

        /**
         * The location list is requested by longitude and latitude strings instead of a last
         * dynamic id.
         */
        void getLocationDynamicList(int fristNum, String lng, String lat);

        void getFollowerDynamicList(int fristNum, String lastDynId);

        void getMyselfDynamicList(int fristNum, String lastDynId);

        void getOtherDynamicList(int fristNum, String otherUserId, String lastDynId);

        void getCircleDynamicList(int fristNum, int circleId, String lastDynId);

        /**
         * Topic lists take a dynIds string where the other sources take a single lastDynId.
         */
        void getTopicDynamicList(int firstNum, String topicId, String dynIds);

        /**
         * Takes no arguments, so the open and fromUser values that the view receives in
         * onSpeakPhoneClick are not passed in here.
         */
        void onSpeakphoneClick();

    }
}

/*
 * Declares the view and presenter interfaces for the dynamic detail screen. The presenter loads a
 * post by id, deletes it and toggles the speaker. The view gets each outcome through its own
 * callback: loaded details, a deleted post, an illegal post, a failure with a message, a plain
 * error, and the three delete results. Both interfaces extend the shared action contracts, and the
 * view also takes praise and comment callbacks.
 */
package com.evrinia.yueliao.module_dynamic.detail.contract;

import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.contract.ActionContract;
import com.evrinia.yueliao.module_dynamic.contract.PraiseConstract;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentContract;

public class DetailContract {

    /**
     * 动态详情视图
     */
    public interface IDynamicDetailView extends ActionContract.IDynamicActionView, PraiseConstract.IPraiseView,
            CommentContract.ICommentView {

        void onGetDynamicDetailsSuccess(DynamicBean dynamicBean);

        /**
         * 动态被删除了
         *
         * @param dynamicBean
         * @param msg
         */
        void onGetDynamicBeDeleted(DynamicBean dynamicBean, String msg);

        /**
         * 扬声器开关
         *
         * @param openSpeaker
         */
        void onSpeakPhoneClick(boolean openSpeaker, boolean fromEmpty);


        /**
         * 动态违法
         *
         * @param dynamicBean
         */
        void onGetDynamicIllegal(DynamicBean dynamicBean);

        /**
         * 获取动态详情失败
         *
         * @param msg
         */
        void onGetDynamicDetailsFailed(String msg);


        /**
         * Unlike onGetDynamicDetailsFailed, this carries no message, so the view has to choose its
         * own text.
         */
        void onGetDynamicDetailsError();

        void onDeleteDynamicSuccess();

        void onDeleteDynamicFailed(String result);

        void onDeleteDynamicError();


    }

    /**
     * 动态详情逻辑
     */
    public interface IDynamicDetailPresenter extends ActionContract.IDynamicActionPresenter {
        /**
         * The results arrive through the onGetDynamic callbacks of IDynamicDetailView.
         */
        void getDetails(String dynamicId);

        void deleteDynamic(String dynamicId);

        /**
         * 开关扬声器
         */
        void onSpeakphoneClick();

    }


}

/*
 * Declares the view and presenter halves of the actions on a single dynamic: reading and changing
 * its visibility scope, and adding it to or removing it from favorites. Each presenter request has
 * a matching trio of view callbacks: Success, Failed with a reason string, and Error with no
 * argument.
 */
package com.evrinia.yueliao.module_dynamic.contract;

import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;

/**
 * 关于对动态对操作《删除、私密、收藏》
 */

public class ActionContract {

    public interface IDynamicActionView {
        /**
         * Besides the DynamicBean, the view gets an isVideo flag, so it can handle video dynamics
         * separately when it shows the scope result.
         */
        void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean isVideo);

        void onGetDynamicScopeFailed(String reason);

        void onGetDynamicScopeError();

        /**
         * A changed scope comes back as a ScopeBean, the same type that editDynamicScope takes.
         */
        void onEditDynamicScopeSuccess(ScopeBean scopeBean);

        void onEditDynamicScopeFailed(String reason);

        void onEditDynamicScopeError();

        void onCollectDynamicSuccess(DynamicBean dynamicBean);

        void onCollectDynamicFailed(String reason);

        void onCollectDynamicError();

        void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean);

        void onDeleteCollectDynamicFailed(String reason);

        void onDeleteCollectDynamicError();
    }

    /**
     * Collecting and uncollecting take the current user's id plus the whole DynamicBean, while the
     * scope calls take the dynamic id.
     */
    public interface IDynamicActionPresenter {

        /**
         * 查询动态的可见范围
         *
         * @param dynamicId
         * @param dynamicBean
         */
        void getDynamicVisiable(String dynamicId, DynamicBean dynamicBean);

        /**
         * 修改动态的可见范围
         *
         * @param dynamicId 动态id
         * @param scopeBean 可见范围对象
         */
        void editDynamicScope(String dynamicId, ScopeBean scopeBean);

        /**
         * 收藏动态
         *
         * @param currentUserId
         * @param dynamicBean   动态对象
         */
        void collectDynamic(String currentUserId, DynamicBean dynamicBean);

        /**
         * 取消收藏动态
         *
         * @param currentUserId
         * @param dynamicBean   动态对象
         */
        void deleteCollectDynamic(String currentUserId, DynamicBean dynamicBean);
    }
}

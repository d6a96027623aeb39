/*
 * Pairs a praise view, which extends the shared BaseView, with a presenter that toggles praise on
 * a dynamic or a comment.
 */
package com.evrinia.yueliao.module_dynamic.contract;

import com.evrinia.yueliao.module_base.base.view.define.BaseView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;

public class PraiseConstract {

    public interface IPraiseView extends BaseView {

        void onPraiseCommentSuccess(CommentBean commentBean);

        void onPraiseCommentFailed(String reason);

        void onPraiseCommentError();

        void onPraiseDynamicSuccess();

        void onPraiseDynamicFailed(String reason);

        void onPraiseDynamicError();

    }

    public interface IPraisePresenter {

        /**
         * Praising and cancelling share one call per target; a comment success returns a
         * CommentBean, but a dynamic success returns nothing.
         */
        void praiseOrCancelDynamic(DynamicBean dynamicBean);

        void praiseOrCancelComment(CommentBean commentBean);

    }

}

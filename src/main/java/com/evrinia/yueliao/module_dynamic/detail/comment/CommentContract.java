/*
 * Defines the two-way contract between a comment screen and its presenter. The presenter interface
 * takes requests to load, add, reply to and delete comments on a message. The view interface
 * receives each outcome through a separate success, failed (with a message) or error callback.
 * Success callbacks hand back the affected CommentBean objects, so the screen can update its list
 * without reloading it.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import com.evrinia.yueliao.module_base.base.view.define.BaseView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;

import java.util.List;

public class CommentContract {
    public interface ICommentView extends BaseView {
        void onCommentListSuccess(List<CommentBean> beans);

        void onCommentListFailed(String msg);

        void onCommentListError();

        void onCommentReplyListSuccess(List<CommentBean> beans);

        void onCommentReplyListFailed(String msg);

        void onCommentReplyListError();

        void onCommentSuccess(CommentBean commentBean);

        void onCommentFailed(String msg);

        void onCommentError();

        void onReplyCommentSuccess(CommentBean parent, CommentBean reply);

        void onReplyCommentFailed(String msg);

        void onReplyCommentError();

        void onDeleteCommentSuccess(CommentBean commentBean);

        void onDeleteCommentFailed(String msg);

        void onDeleteCommentError();

    }

    public interface ICommentPresenter {
        void getCommentList(String messageId, String lastCommentId, int pageIndex, int pageSize);

        void getCommentReplyList(String messageId, String commentId, String lastReplyId, int pageIndex, int pageSize);

        /**
         * The input screen passes null as the reply target when it posts a top-level comment. The
         * new comment itself goes in the third argument.
         */
        void addComment(String messageId, CommentBean replyCommentBean, CommentBean commentBean);

        void replayComment(String messageId, CommentBean parent, CommentBean replyTo, CommentBean reply);

        void deleteComment(String messageId, CommentBean deleteBean);
    }
}

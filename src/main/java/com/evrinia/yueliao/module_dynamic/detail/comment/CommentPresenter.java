/*
 * Implements the comment presenter by forwarding add requests to DynamicHttpManager. It subscribes
 * to the returned stream and reports the outcome to the attached view. A response that passes
 * Result.checkSuccess leads to onCommentSuccess with the locally built comment, not a server copy.
 * A stream error leads to onCommentError. The list, reply and delete methods have empty bodies, so
 * calling them sends no request and triggers no callback.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import com.evrinia.yueliao.module_base.base.mvp.BasePresenter;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;

public class CommentPresenter extends BasePresenter<CommentContract.ICommentView> implements CommentContract.ICommentPresenter {
    @Override
    public void getCommentList(String messageId, String lastCommentId, int pageIndex, int pageSize) {

    }

    @Override
    public void getCommentReplyList(String messageId, String commentId, String lastReplyId, int pageIndex, int pageSize) {

    }

    @Override
    public void addComment(String messageId, CommentBean replyCommentBean, CommentBean commentBean) {
        // replyCommentBean and commentBean are passed to the request unchanged. The same
        // commentBean instance is later handed back to the view.
        DynamicHttpManager.getInstance().addComment(messageId, replyCommentBean, commentBean)
                .subscribe(result -> {
                    // The view is looked up when the response arrives and is null-checked, because
                    // the screen may have finished while the request was running.
                    CommentContract.ICommentView view = obtainView();
                    if (Result.checkSuccess(mContext, result) && null != view) {
                        view.onCommentSuccess(commentBean);
                    }
                }, e -> {
                    CommentContract.ICommentView view = obtainView();
                    if (null != view) {
                        view.onCommentError();
                    }
                });
    }

    @Override
    public void replayComment(String messageId, CommentBean parent, CommentBean replyTo, CommentBean reply) {

    }

    @Override
    public void deleteComment(String messageId, CommentBean deleteBean) {

    }
}

/*
 * Presenter for a post detail screen that sends praise, comment, reply, detail, delete, visibility
 * and collection requests and routes each outcome to the attached view. Most calls go through the
 * DynamicHttpManager singleton and subscribe with a success consumer and an error consumer. Both
 * consumers read the current view through obtainView(), and almost all of them return early when
 * it is null, so a closed screen does not receive late results. Lists and details are adjusted in
 * place before delivery: friends' remark names from FriendDao replace server nicknames, and
 * disabled comments are filtered out. getDetails also updates locally stored DynamicMessage rows
 * when the post turns out to be deleted.
 */
package com.evrinia.yueliao.module_dynamic.detail.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.base.db.bean.DynamicMessage;
import com.evrinia.yueliao.module_base.base.db.dao.DynamicMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BasePresenter;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.contract.PraiseConstract;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentContract.ICommentPresenter;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentContract.ICommentView;
import com.evrinia.yueliao.module_dynamic.detail.contract.DetailContract.IDynamicDetailPresenter;
import com.evrinia.yueliao.module_dynamic.detail.contract.DetailContract.IDynamicDetailView;


import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * One presenter serves the praise, comment and detail contracts, so a single view receives every
 * callback. The error lambda in replayComment assigns the view to ICommentView, which compiles
 * only because IDynamicDetailView is a subtype of it.
 */
public class DetailPresenter extends BasePresenter<IDynamicDetailView> implements PraiseConstract.IPraisePresenter, ICommentPresenter, IDynamicDetailPresenter {
    @Override
    public void praiseOrCancelComment(CommentBean commentBean) {
        //增加判空容错
        if (commentBean == null) {
            obtainView().onPraiseCommentFailed("点赞失败");
            return;
        }
        // Result.checkSuccess(mContext, o) decides between the success and the failure callback. A
        // failure passes the server's result message on to the view.
        DynamicHttpManager.getInstance().praiseOrCancelComment(commentBean).subscribe(o -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, o)) {
                // The caller's own commentBean is handed back, so the view can update that exact
                // item rather than look it up again.
                iView.onPraiseCommentSuccess(commentBean);
            } else {
                iView.onPraiseCommentFailed(o.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onPraiseCommentError();
        });
    }

    @Override
    public void praiseOrCancelDynamic(DynamicBean dynamicBean) {
        //增加判空容错
        if (dynamicBean == null) {
            obtainView().onPraiseCommentFailed("点赞失败");
            return;
        }
        // This follows the same flow as comment praise, but the success callback carries no bean.
        // The view refreshes its own post state.
        DynamicHttpManager.getInstance().praiseOrCancelDynamic(dynamicBean).subscribe(o -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, o)) {
                iView.onPraiseDynamicSuccess();
            } else {
                iView.onPraiseDynamicFailed(o.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onPraiseCommentError();
        });
    }


    /***************评论相关**********************/
    @Override
    public void addComment(String weaverId, CommentBean commentBean, CommentBean bean) {
        // Passing null for both the target and the parent comment sends replayComment down its to
        // == null branch, so the view gets onCommentSuccess. The commentBean argument of
        // addComment is not forwarded.
        replayComment(weaverId, null, null, bean);
    }

    @Override
    public void deleteComment(String weaverId, final CommentBean commentBean) {
        DynamicHttpManager.getInstance().deleteComment(weaverId, commentBean).subscribe(o -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, o)) {
                iView.onDeleteCommentSuccess(commentBean);
            } else {
                iView.onDeleteCommentFailed(o.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onDeleteCommentError();
        });
    }


    /**
     * 评论动态
     *
     * @param weaverId   动态的id
     * @param to         被评论的评论/回复  没有传null
     * @param commentBean 若to不为null, 被评论的评论
     * @param bean       自己评论的内容
     */
    @Override
    public void replayComment(String weaverId, CommentBean to, CommentBean commentBean, CommentBean bean) {
        // When the server reports failure or the view is gone, nothing is reported to the view.
        // Only a thrown error reaches onCommentError.
        DynamicHttpManager.getInstance().replayComment(weaverId, to, commentBean, bean).subscribe(stringObjectResult -> {
            IDynamicDetailView iView = obtainView();
            if (!Result.checkSuccess(mContext, stringObjectResult) || iView == null) {
                return;
            }
            // The server returns the new comment's id, and it is written into the caller's bean
            // before the view sees it. Later deletes or replies on the freshly added comment can
            // then reference the real id.
            bean.setCommentId(stringObjectResult.getData());

            // A null target means a top-level comment. Otherwise the view gets both the comment
            // being answered and the new reply.
            if (to == null) {
                iView.onCommentSuccess(bean);
            } else {
                iView.onReplyCommentSuccess(to, bean);
            }
        }, throwable -> {
            ICommentView iView = obtainView();
            if (iView != null) iView.onCommentError();
        });
    }

    @Override
    public void getCommentReplyList(String weaverId, String commentId, String lastReplyId, int page, int size) {
        DynamicHttpManager.getInstance().getCommentReplyList(weaverId, commentId, lastReplyId, page, size).subscribe(arrayResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) return;
            if (Result.checkSuccess(mContext, arrayResult)) {
                List<CommentBean> list = arrayResult.getData();
                // replyId only holds each item's target user id for the emptiness check below.
                String replyId = "";
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Each reply's author name is replaced by the local remark name when one
                        // exists. The target's name is replaced only when the reply has a target
                        // user. The catch is per item, so one failing lookup leaves the remaining
                        // replies processed.
                        String remarkName = FriendDao.getInstance().getRemarkName(list.get(i).getUserId());
                        if (!TextUtils.isEmpty(remarkName)) {
                            list.get(i).setNickName(remarkName);
                        }
                        replyId = list.get(i).getToUserId();
                        if (!TextUtils.isEmpty(replyId)) {
                            String toRemarkName = FriendDao.getInstance().getRemarkName(list.get(i).getToUserId());
                            if (!TextUtils.isEmpty(toRemarkName)) {
                                list.get(i).setToNickname(toRemarkName);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // getData() returns the same list that was renamed in place above, so the view
                // receives the modified entries.
                iView.onCommentReplyListSuccess(arrayResult.getData());
            } else {
                iView.onCommentListFailed(arrayResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) {
                iView.onCommentReplyListError();
            }
        });
    }

    /**
     * 获取动态的评论列表
     *
     * @param weaverId      动态的id
     * @param lastCommentId 已加载的最后一个评论的id
     * @param type          获取方式
     */
    @Override
    public void getCommentList(String weaverId, String lastCommentId, int type, int size) {
        // lastCommentId marks where the already loaded comments end. type and size are forwarded
        // unchanged to the request.
        DynamicHttpManager.getInstance().getCommentList(weaverId, lastCommentId, type, size).subscribe(listObjectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null)
                return;
            if (Result.checkSuccess(mContext, listObjectResult)) {
                List<CommentBean> data = listObjectResult.getData();
                Iterator<CommentBean> beanIterator = data.iterator();
                while (beanIterator.hasNext()) {
                    CommentBean commentBean = beanIterator.next();
                    try {
                        // Unlike the reply list, the target user's remark name is looked up
                        // without first checking for an empty id. Lookup failures are logged and
                        // the comment is kept.
                        String remarkName = FriendDao.getInstance().getRemarkName(commentBean.getUserId());
                        if (!TextUtils.isEmpty(remarkName)) {
                            commentBean.setNickName(remarkName);
                        }

                        String toRemarkName = FriendDao.getInstance().getRemarkName(commentBean.getToUserId());
                        if (!TextUtils.isEmpty(toRemarkName)) {
                            commentBean.setToNickname(toRemarkName);
                        }
                    } catch (Exception e) {
                        Log.e("lzs", "getCommentList  getRemarkName error");
                    }

                    //当评论的状态为禁用时, 判断是否有回复, 如果回复数为0, 则数据不显示
                    if (commentBean.getStatus() == 1 && commentBean.getCommentReply().getReplyNum() == 0) {
                        beanIterator.remove();
                        continue;
                    }

                    if (commentBean.getCommentReply().getReplyNum() > 0) {
                        List<CommentBean> reply = commentBean.getCommentReply().getReply();
                        // replyNum is copied into replyCount before disabled replies are stripped.
                        // The count therefore still reflects the server's total even when fewer
                        // replies are left in the list.
                        commentBean.getCommentReply().setReplyCount(commentBean.getCommentReply().getReplyNum());
                        boolean hasReplyData = false;
                        Iterator<CommentBean> iterator = reply.iterator();
                        while (iterator.hasNext()) {
                            CommentBean reCommentBean = iterator.next();
                            try {
                                String remarkName = FriendDao.getInstance().getRemarkName(reCommentBean.getUserId());
                                if (!TextUtils.isEmpty(remarkName)) {
                                    reCommentBean.setNickName(remarkName);
                                }
                                String toRemarkName = FriendDao.getInstance().getRemarkName(reCommentBean.getToUserId());
                                if (!TextUtils.isEmpty(toRemarkName)) {
                                    reCommentBean.setToNickname(toRemarkName);
                                }
                            } catch (Exception e) {
                                Log.e("lzs", "getCommentList  getRemarkName error");
                            }
                            //当回复的状态为禁用时, 回复不显示
                            if (reCommentBean.getStatus() == 1) {
                                iterator.remove();
                            } else {
                                hasReplyData = true;
                            }
                        }
                        //当所有的回复都没有数据, 则评论数据也不显示
                        if (!hasReplyData) {
                            beanIterator.remove();
                        }
                    }
                }
                // data is the server list after in-place removals and renames.
                iView.onCommentListSuccess(data);
            } else {
                iView.onCommentFailed(listObjectResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onCommentListError();
        });
    }

    @Override
    public void getDetails(String weaverId) {
        DynamicHttpManager.getInstance().getDetails(weaverId).subscribe(objectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, objectResult)) {
                DynamicBean data = objectResult.getData();
                try {
                    // The publisher's nickname is swapped for a remark name only on other users'
                    // posts, and the same rule applies to the original author of a forwarded body.
                    // An exception anywhere in this block skips the remaining renames, but the
                    // details are still delivered.
                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                        String publisherRemarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                        if (!TextUtils.isEmpty(publisherRemarkName)) {
                            data.setNickName(publisherRemarkName);
                        }
                    }
                    PublicMessageBean.Body body = data.getTransmitBody();
                    if (body != null) {
                        if (!body.getUserId().equals(CoreManager.getUserID(mContext))) {
                            String transpondRemarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                            if (!TextUtils.isEmpty(transpondRemarkName)) {
                                body.setUserNickName(transpondRemarkName);
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // States 3 and 4 are deletions: 3 by the author and 4 by the platform, per the
                // comments below. The view is told first. Then every stored DynamicMessage for
                // this post id is marked with delete type 1 or 2 and saved one row at a time.
                if (data.getState() == 3 || data.getState() == 4) {
                    iView.onGetDynamicBeDeleted(data, objectResult.getResultMsg());
                    List<DynamicMessage> dynamicMessages = DynamicMessageDao.getInstance().getDynamicIdMessage(weaverId);
                    int dynamicDeleteType;
                    if (data.getState() == 3) {
                        //自己删除
                        dynamicDeleteType = 1;
                    } else {
                        //平台删除
                        dynamicDeleteType = 2;
                    }
                    for (int i = 0; i < dynamicMessages.size(); i++) {
                        dynamicMessages.get(i).setIsDynamicDelete(dynamicDeleteType);
                        DynamicMessageDao.getInstance().update(dynamicMessages.get(i));
                    }
                } else if (data.getState() == 5) {
                    iView.onGetDynamicIllegal(data);
                } else {
                    iView.onGetDynamicDetailsSuccess(data);
                }
            } else {
                // A failure carrying either of these two result codes produces no view callback at
                // all, per the note below about admin deletion. Every other failure reports the
                // server message.
                if (objectResult.getResultCode() != 1040311 && objectResult.getResultCode() != 104335) {
                    //管理员删除朋友圈动态返回后 不对报错进行提示
                    iView.onGetDynamicDetailsFailed(objectResult.getResultMsg());
                }
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onPraiseCommentError();
        });
    }

    @Override
    public void deleteDynamic(String weaverId) {
        DynamicHttpManager.getInstance().deleteDynamic(weaverId).subscribe(objectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, objectResult)) {
                iView.onDeleteDynamicSuccess();
            } else {
                iView.onDeleteDynamicFailed(objectResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onDeleteDynamicError();
        });
    }

    @Override
    public void onSpeakphoneClick() {
        // The flag is read and its inverse is written back, but the view receives the value from
        // before the toggle. Example: a stored false becomes true, and onSpeakPhoneClick gets
        // false.
        boolean toSpeakerphoneOff = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        if (toSpeakerphoneOff) {
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", false);
        } else {
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", true);
        }

        IDynamicDetailView iView = obtainView();
        if (iView != null) {
            iView.onSpeakPhoneClick(toSpeakerphoneOff, true);
        }
    }

    @Override
    public void editDynamicScope(String dynamicId, ScopeBean scopeBean) {
        // On success the caller's scopeBean is echoed back, since the server result is not used
        // here.
        DynamicHttpManager.getInstance().editDynamicScope(dynamicId, scopeBean).subscribe(objectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, objectResult)) {
                iView.onEditDynamicScopeSuccess(scopeBean);
            } else {
                iView.onEditDynamicScopeFailed(objectResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onEditDynamicScopeError();
        });
    }

    @Override
    public void getDynamicVisiable(final String dynamicId, final DynamicBean dynamicBean) {
        // On success the view gets the caller's dynamicBean together with the scope data returned
        // by the server. Failures reuse the edit-scope failure and error callbacks.
        DynamicHttpManager.getInstance().getDynamicVisiable(dynamicId, dynamicBean).subscribe(objectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, objectResult)) {
                iView.onGetDynamicScopeSuccess(dynamicBean, objectResult.getData());
            } else {
                iView.onEditDynamicScopeFailed(objectResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onEditDynamicScopeError();
        });
    }

    @Override
    public void collectDynamic(String request, DynamicBean dynamicBean) {
        // The request body is a one-element JSON array built from the post's message id with fixed
        // collectType and type values. It is sent as a JSON string.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("collectType", 1);
        jsonObject.put("type", 8);
        jsonObject.put("collectMsgId", dynamicBean.getMessageId());
        jsonArray.add(jsonObject);

        DynamicHttpManager.getInstance().addCollection(jsonArray.toJSONString()).subscribe(objectResult -> {
            IDynamicDetailView iView = obtainView();
            if (iView == null) {
                return;
            }
            if (Result.checkSuccess(mContext, objectResult)) {
                iView.onCollectDynamicSuccess(dynamicBean);
            } else {
                // Collection failures are reported through onEditDynamicScopeFailed, while thrown
                // errors use onCollectDynamicError.
                iView.onEditDynamicScopeFailed(objectResult.getResultMsg());
            }
        }, throwable -> {
            IDynamicDetailView iView = obtainView();
            if (iView != null) iView.onCollectDynamicError();
        });
    }

    @Override
    public void deleteCollectDynamic(String request, final DynamicBean dynamicBean) {
        // This call goes straight through HttpUtil as a GET rather than through
        // DynamicHttpManager. The request argument is sent as the access_token parameter,
        // alongside the post's message id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", request);
        params.put("messageId", dynamicBean.getMessageId());
        HttpUtil.get().url(CoreManager.getConfig().DYNAMIC_COLLECT_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        IDynamicDetailView iView = obtainView();
                        if (iView == null) {
                            return;
                        }
                        if (Result.checkSuccess(mContext, result)) {
                            iView.onDeleteCollectDynamicSuccess(dynamicBean);
                        } else {
                            iView.onDeleteCollectDynamicFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        IDynamicDetailView iView = obtainView();
                        if (iView != null) iView.onDeleteCollectDynamicError();
                    }
                });
    }
}

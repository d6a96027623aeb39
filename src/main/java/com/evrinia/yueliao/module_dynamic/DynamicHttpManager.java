/*
 * Wraps the app's HTTP endpoints for the social feed as RxJava Observables: comments and replies,
 * praises, posts and their visibility, circles, games, topics, follows, place search and
 * collections. Each method returns a cold Observable whose lambda builds a fresh parameter map and
 * fires one request through HttpUtil only when subscribed, so nothing is sent until subscription
 * and each new subscription sends the request again. Work starts on the io scheduler and results
 * reach observers on the Android main thread. Endpoint URLs come from the config held by
 * CoreManager at subscription time, and the one shared state is the lazily created static
 * instance.
 */
package com.evrinia.yueliao.module_dynamic;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.GsonUtil;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.AttentionResultBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PraiseBean;
import com.evrinia.yueliao.module_base.funtion.game.GameItem;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;
import com.evrinia.yueliao.module_dynamic.publish.location.LoactionBean;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Every method follows the same pattern. It starts the parameter map with the current user's
 * access_token, sends exactly one request through HttpUtil, forwards the parsed result followed by
 * onComplete, and wraps transport errors as a new Throwable carrying only the message.
 */
public class DynamicHttpManager {
    /**
     * Holds the shared instance; it stays null until the first getInstance call, and being public
     * and non-final it can also be reassigned from outside.
     */
    public static DynamicHttpManager manager;

    /**
     * Lazy creation with no locking, so two threads racing on the first call could each build an
     * instance; the class keeps no per-instance state, so any instance behaves the same.
     */
    public static DynamicHttpManager getInstance() {
        if (manager == null) {
            manager = new DynamicHttpManager();
        }
        return manager;
    }

    /**
     * 添加评论
     *
     * @param momentsId  动态Id
     * @param mainBody   评论的主体bean
     * @param customBean 评论的bean
     * @return Observable
     */
    public Observable<ObjectResult<String>> addComment(String momentsId, CommentBean mainBody, CommentBean customBean) {


        // The lambda runs on each subscription, not when addComment is called, so momentsId,
        // mainBody and customBean are read at subscription time; customBean must be non-null
        // because its getters are called unconditionally, while mainBody may be null.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：addComment()");
            Map<String, String> params = new HashMap<>();
            // The token is looked up at subscription time, so a subscription made after the login
            // state changes sends the newer token.
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()
            ).accessToken);
            params.put("messageId", momentsId);
            // With mainBody null the request names only messageId and no commentId; with mainBody
            // set, its commentId ties the new comment to that comment.
            if (mainBody != null) {
                params.put("commentId", mainBody.getCommentId());
            }
            // TextUtils.isEmpty treats null and "" alike, so both leave the key out rather than
            // sending an empty value.
            if (!TextUtils.isEmpty(customBean.getToUserId())) {
                params.put("toUserId", customBean.getToUserId());
            }
            if (!TextUtils.isEmpty(customBean.getToNickname())) {
                params.put("toNickname", customBean.getToNickname());
            }
            // body is put unconditionally, so an empty or null body still reaches HttpUtil under
            // the body key.
            params.put("body", customBean.getBody());
            // This is a GET, so every parameter, including the comment body, travels in the
            // request built by HttpUtil for a GET call.
            HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            // Every parsed response is passed on and onComplete is called straight after.
                            // No status inside ObjectResult is checked here, so failures the
                            // server reports in the result reach subscribers as ordinary results.
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Only the message text survives; the exception class and stack trace
                            // are dropped, and an exception with no message yields a Throwable
                            // whose message is null.
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 回复评论
     *
     * @param momentsId    动态Id
     * @param selectedBean 被回复的评论bean
     * @param mainBody     评论的主体bean
     * @param customBean   评论的bean
     * @return Observable
     */
    public Observable<ObjectResult<String>> replayComment(String momentsId, CommentBean selectedBean, CommentBean mainBody, CommentBean customBean) {


        // Same endpoint as addComment, but it can add a replyId and fills the target user from
        // mainBody; customBean must be non-null, and selectedBean must be non-null whenever
        // mainBody is given.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：replayComment()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", momentsId);
            // commentId is sent only when mainBody is a different comment from the selected one;
            // for example mainBody "a" with selectedBean "a" sends no commentId, while
            // selectedBean "b" sends commentId "a". mainBody.getCommentId() must be non-null here
            // because equals is called on it.
            if (mainBody != null && !mainBody.getCommentId().equals(selectedBean.getCommentId())) {
                params.put("commentId", mainBody.getCommentId());
            }
            // replyId falls back to the selected comment's own id when it has no replyId; for
            // example replyId "" with commentId "c9" sends replyId "c9", and replyId "r3" sends
            // "r3".
            if (selectedBean != null && mainBody != null) {
                params.put("replyId", TextUtils.isEmpty(selectedBean.getReplyId()) ?
                        selectedBean.getCommentId() : selectedBean.getReplyId());
                params.put("toUserId", mainBody.getUserId());
                // customBean is changed in place on the io thread before the request goes out, so
                // the caller's bean carries mainBody's user id and nickname once the subscription
                // has started, whatever the server then answers.
                customBean.setToUserId(mainBody.getUserId());
                customBean.setToNickname(mainBody.getNickName());
                params.put("toNickname", mainBody.getNickName());
            }
            params.put("body", customBean.getBody());
            HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 根据commentId 查询一条评论
     *
     * @param commentId 评论的id
     * @return Observable
     */
    public Observable<ObjectResult<CommentBean>> getDynamicComment(String commentId) {

        // Fetches one comment by id; unlike the comment-list calls this one is sent as a POST.
        return Observable.create((ObservableOnSubscribe<ObjectResult<CommentBean>>) emitter -> {
            LogUtil.i("开始网络请求：uploadGameInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("commentId", commentId);

            HttpUtil.post().url(CoreManager.getConfig().MSG_GET_COMMENT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CommentBean>(CommentBean.class) {
                        @Override
                        public void onResponse(ObjectResult<CommentBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取动态评论的评论列表
     *
     * @param messageId  動態id
     * @param userId     未使用
     * @param pageIndex  頁碼
     * @param pageSize   分頁大小
     * @return Observable
     */
    public Observable<ArrayResult<CommentBean>> getCommentList(String messageId, String userId, int pageIndex, int pageSize) {

        // The request carries messageId with page number and size, each turned into a decimal
        // string; the userId argument is not placed in the map.
        return Observable.create((ObservableOnSubscribe<ArrayResult<CommentBean>>) emitter -> {
            LogUtil.i("开始网络请求：getCommentList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("messageId", messageId);
            HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<CommentBean>(CommentBean.class) {
                        @Override
                        public void onResponse(ArrayResult<CommentBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取圈子列表
     *
     * @return Observable
     */
    public Observable<ArrayResult<AllCircle>> getCircleList(final int page, int row, String name) {
        // The row argument goes out under the key limit and name under the key type; for example
        // page 2, row 20 sends page=2 and limit=20.
        return Observable.create((ObservableOnSubscribe<ArrayResult<AllCircle>>) emitter -> {
            LogUtil.i("开始网络请求：getCircleList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("page", String.valueOf(page));
            params.put("limit", String.valueOf(row));
            params.put("type", name);
            HttpUtil.get().url(CoreManager.getConfig().MSG_CIECLE_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<AllCircle>(AllCircle.class) {
                        @Override
                        public void onResponse(ArrayResult<AllCircle> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取游戏列表
     *
     * @return Observable
     */
    public Observable<ArrayResult<GameItem>> getGameList(final int page, int row, String orderBy,
                                                String direction, String gameName) {
        // The request carries page, gameName, a fixed pageSize of 200 and an empty gameId,
        // whatever row, orderBy and direction hold; the result is parsed as a list of GameItem.
        return Observable.create((ObservableOnSubscribe<ArrayResult<GameItem>>) emitter -> {
            LogUtil.i("开始网络请求：loadGameData()");
            Map<String, String> params = new HashMap<>();
            // This method alone reads the token through ModuleBase's context instead of
            // ModuleDynamic's.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("pageSize", String.valueOf(200));
            params.put("page", String.valueOf(page));
            params.put("gameName", gameName);
            params.put("gameId", "");

            HttpUtil.post().url(CoreManager.getConfig().GET_GAME_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<GameItem>(GameItem.class) {
                        @Override
                        public void onResponse(ArrayResult<GameItem> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 申请圈子
     *
     * @param id 圈子id
     * @param status 类型
     * @return Observable
     */
    public Observable<ObjectResult<Void>> subscribeCircle(String id, String status) {
        // Sends the circle id with status under the key type as a POST; the result type is Void,
        // so subscribers get only what ObjectResult itself carries.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：subscribeCircle()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("id", id);
            params.put("type", status);

            HttpUtil.post().url(CoreManager.getConfig().MSG_SUBSCRIBE_CIECLE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取动态评论回复列表
     *
     * @param momentsId  动态id
     * @param commentId  评论id
     * @param replyId    所要查询的回复（不填则为顶级回复）
     * @param pageIndex  页码
     * @param pageSize   分页大小
     * @return Observable
     */
    public Observable<ArrayResult<CommentBean>> getCommentReplyList(String momentsId, String commentId, String replyId,
                                                           int pageIndex, int pageSize) {

        // Paginated list of replies under one comment of one post, sent as a GET with page size
        // and index as decimal strings.
        return Observable.create((ObservableOnSubscribe<ArrayResult<CommentBean>>) emitter -> {
            LogUtil.i("开始网络请求：getCommentReplyList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("messageId", momentsId);
            params.put("commentId", commentId);

            // A null or empty replyId leaves the key out, so the server is asked for the replies
            // with no replyId filter.
            if (!TextUtils.isEmpty(replyId)) {
                params.put("replyId", replyId);
            }

            HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_REPLY_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<CommentBean>(CommentBean.class) {
                        @Override
                        public void onResponse(ArrayResult<CommentBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除评论
     *
     * @param momentsId      动态Id
     * @param commentBean    评论的实体类
     * @return Observable
     */
    public Observable<ObjectResult<Void>> deleteComment(String momentsId, CommentBean commentBean) {

        // Only commentBean's commentId is read, so commentBean must be non-null; momentsId is sent
        // as given.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteComment()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", momentsId);
            params.put("commentId", commentBean.getCommentId());

            HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 点赞或取消点赞动态
     */
    public Observable<ObjectResult<Void>> praiseOrCancelDynamic(DynamicBean dynamicBean) {

        // Chooses between two endpoints from the bean's isPraise flag, read at subscription time;
        // dynamicBean is only read here, so the caller has to change isPraise itself after a
        // result arrives.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：praiseOrCancelDynamic()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext())
                    .accessToken);
            params.put("messageId", dynamicBean.getMessageId());

            // isPraise 0 selects the add endpoint and any other value the delete endpoint; for
            // example isPraise 1 sends the request to MSG_PRAISE_DELETE. The URL comes from
            // requireConfig with ModuleBase's context, not from getConfig as elsewhere.
            String url = dynamicBean.getIsPraise() == 0 ?
                    CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_ADD :
                    CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_DELETE;

            HttpUtil.get().url(url)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 点赞或者取消点赞评论
     *
     * @param bean 评论实体
     * @return Observable
     */
    public Observable<ObjectResult<Void>> praiseOrCancelComment(CommentBean bean) {
        // Same add-or-remove switch as praiseOrCancelDynamic, keyed on the comment's isPraise and
        // sending only its commentId; the bean is not changed here.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：praiseOrCancelComment()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("commentId", bean.getCommentId());
            //判断是要点赞还是要取消赞
            String url = bean.getIsPraise() == 0 ?
                    CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_ADD :
                    CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_DELETE;

            // url already holds the add or delete endpoint, so this single request path serves
            // both cases.
            HttpUtil.get().url(url)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据动态id获取动态详情
     *
     * @param momentsId 动态id
     * @return Observable
     */
    public Observable<ObjectResult<DynamicBean>> getDetails(String momentsId) {

        // Loads one post by id with a GET and parses the data as a single DynamicBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：getDetails()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", momentsId);

            HttpUtil.get().url(CoreManager.getConfig().MSG_GET)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<DynamicBean>(DynamicBean.class) {
                        @Override
                        public void onResponse(ObjectResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除一条动态
     *
     * @param messsageId  动态id
     * @return Observable
     */
    public Observable<ObjectResult<Void>> deleteDynamic(String messsageId) {

        // String.valueOf on a String argument picks the Object overload, so a null id is sent as
        // the text "null" rather than being left out.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteDynamic()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", String.valueOf(messsageId));

            HttpUtil.get().url(CoreManager.getConfig().CIRCLE_MSG_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 编辑动态可见范围
     *
     * @param messsageId  动态id
     * @param scope       可见范围的bean
     * @return Observable
     */
    public Observable<ObjectResult<Void>> editDynamicScope(String messsageId, ScopeBean scope) {

        // A new Gson is made on each subscription to serialize the scope lists; visible is sent
        // unconditionally while each list key depends on its own check.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：editDynamicScope()");
            Map<String, String> params = new HashMap<>();
            Gson gson = new Gson();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", String.valueOf(messsageId));
            params.put("visible", String.valueOf(scope.getVisible()));

            //当可见范围等于3 部分可见
            if (scope.getUserLookStr() != null) {
                // This list and userNotLookStr are checked only for null, so an empty list is
                // still sent, serialized as "[]".
                params.put("userLookStr", gson.toJson(scope.getUserLookStr()));

            }
            //当可见范围等于4 不给谁看
            if (scope.getUserNotLookStr() != null) {
                params.put("userNotLookStr", gson.toJson(scope.getUserNotLookStr()));

            }
            //指定分组可见
            if (scope.getThis_circle_person_recover1() != null && scope.getThis_circle_person_recover1().size() > 0) {
                // The group and address lists also require at least one entry, so an empty list
                // leaves its key out, unlike the two look lists above.
                params.put("friendGroupStr", gson.toJson(scope.getThis_circle_person_recover1()));
            }
            //指定地点可见
            if (scope.getAddressLookList() != null && scope.getAddressLookList().size() > 0) {
                params.put("addressLookListStr", gson.toJson(scope.getAddressLookList()));
            }

            // Sent as a POST to EDIT_DYNAMIC_SCOPE with the map built above.
            HttpUtil.post().url(CoreManager.getConfig().EDIT_DYNAMIC_SCOPE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查看动态是否隐藏
     *
     * @param messageId 未使用
     * @param dynamic   要查询的动态
     * @return Observable
     */
    public Observable<ObjectResult<Boolean>> getDynamicVisiable(final String messageId, DynamicBean dynamic) {

        // The id sent is taken from the dynamic bean, so dynamic must be non-null; the messageId
        // string argument is not placed in the map. The data field is parsed as a Boolean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Boolean>>) emitter -> {
            LogUtil.i("开始网络请求：getDynamicVisiable()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", String.valueOf(dynamic.getMessageId()));

            HttpUtil.get().url(CoreManager.getConfig().GET_DYNAMIC_VISIABLE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onResponse(ObjectResult<Boolean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取其他用户信息
     *
     * @param userId 需要查询的用户id
     * @return Observable
     */
    public Observable<ObjectResult<User>> getOtherUserInfo(String userId) {

        // Looks up one user by id with a GET to USER_GET_URL and parses the data as a User.
        return Observable.create((ObservableOnSubscribe<ObjectResult<User>>) emitter -> {
            LogUtil.i("开始网络请求：getOtherUserInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("userId", userId);

            HttpUtil.get().url(CoreManager.getConfig().USER_GET_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<User>(User.class) {

                        @Override
                        public void onResponse(ObjectResult<User> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 添加关注（好友）
     */
    public Observable<ObjectResult<AttentionResultBean>> doAddAttention(User user) {

        // Same request as addAttention, but the target id is taken from user.getUserId(), so user
        // must be non-null.
        return Observable.create((ObservableOnSubscribe<ObjectResult<AttentionResultBean>>) emitter -> {
            LogUtil.i("开始网络请求：doAddAttention()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token",CoreManager.getSelfStatus( ModuleDynamic.getContext()).accessToken);
            params.put("toUserId", user.getUserId());

            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_ATTENTION_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<AttentionResultBean>(AttentionResultBean.class) {
                        @Override
                        public void onResponse(ObjectResult<AttentionResultBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 添加关注（好友）
     * @param option 被关注的用户id
     */
    public Observable<ObjectResult<AttentionResultBean>> addAttention(String option) {

        // Sends option directly as toUserId to the same FRIENDS_ATTENTION_ADD endpoint used by
        // doAddAttention.
        return Observable.create((ObservableOnSubscribe<ObjectResult<AttentionResultBean>>) emitter -> {
            LogUtil.i("开始网络请求：doAddAttention()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token",CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("toUserId", option);

            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_ATTENTION_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<AttentionResultBean>(AttentionResultBean.class) {
                        @Override
                        public void onResponse(ObjectResult<AttentionResultBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 取消关注
     *
     * @param option   被取消关注的用户id
     * @param message  未使用
     * @param isMutual 未使用
     */
    public Observable<ObjectResult<Void>> cancelAttention(String option, String message, boolean isMutual) {

        // Only option is put in the map, as toUserId; message and isMutual do not reach the
        // request.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：cancelAttention()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token",CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("toUserId", option);

            HttpUtil.get().url(CoreManager.getConfig().CANEL_ATTENTION)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取话题列表
     * @return Observable
     */
    public Observable<ArrayResult<SubjectItemBean>> getTopicList() {

        // A POST carrying only the token; the response is parsed as a list of SubjectItemBean.
        return Observable.create((ObservableOnSubscribe<ArrayResult<SubjectItemBean>>) emitter -> {
            LogUtil.i("开始网络请求：getTopicList()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);

            HttpUtil.post().url(CoreManager.getConfig().QUERY_SYS_TOPIC)
                    .params(params)
                    .build()
                    .execute(new ListCallback<SubjectItemBean>(SubjectItemBean.class) {
                        @Override
                        public void onResponse(ArrayResult<SubjectItemBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取我的关注列表圈子动态
     *
     * @param pageSize  分页大小
     * @param messageId 当前列表的最后一个动态id
     * @return Observable
     */
    public Observable<ArrayResult<DynamicBean>> getFollowerDynamicList(int pageSize, String messageId) {

        // Pages by cursor rather than page number: the caller passes the id of the last post it
        // holds, and the server is given pageSize plus that id.
        return Observable.create((ObservableOnSubscribe<ArrayResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：getFollowerDynamicList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            // A null or empty messageId leaves the cursor out, which a first load uses; for
            // example null with pageSize 10 sends just the token and pageSize=10, and the next
            // load passes the last item's id.
            if (!TextUtils.isEmpty(messageId)) {
                params.put("messageId", messageId);
            }


            HttpUtil.get().url(CoreManager.getConfig().MSG_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                        @Override
                        public void onResponse(ArrayResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取广场动态列表
     *
     * @param pageSize  分页大小
     * @param messageId 当前列表的最后一个动态id
     * @return Observable
     */
    public Observable<ArrayResult<DynamicBean>> getSquareDynamicList(int pageSize, String messageId) {

        // Same cursor paging as the follower list, but sent as a POST to SQUARE_DYNAMIC.
        return Observable.create((ObservableOnSubscribe<ArrayResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：getSquareDynamicList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            if (!TextUtils.isEmpty(messageId)) {
                params.put("messageId", messageId);
            }

            HttpUtil.post().url(CoreManager.getConfig().SQUARE_DYNAMIC)
                    .params(params)
                    .build()
                    .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                        @Override
                        public void onResponse(ArrayResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取同城动态列表
     *
     * @param pageSize  分页大小
     * @param messageId 当前列表的最后一个动态id
     * @param name      位置
     * @return Observable
     */
    public Observable<ArrayResult<DynamicBean>> getLocationDynamicList(int pageSize, String messageId, String name) {

        // The location key is put unconditionally, so a null name is handed to HttpUtil as a null
        // value; the cursor follows the same empty check as the other feed calls.
        return Observable.create((ObservableOnSubscribe<ArrayResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：getLocationDynamicList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            params.put("location", name);
            if (!TextUtils.isEmpty(messageId)) {
                params.put("messageId", messageId);
            }

            HttpUtil.get().url(CoreManager.getConfig().LOCATION_DYNAMIC)
                    .params(params)
                    .build()
                    .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                        @Override
                        public void onResponse(ArrayResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取话题动态列表
     *
     * @param pageSize  分页大小
     * @param messageId 当前列表的最后一个动态id
     * @param name      当前话题的名字
     * @return Observable
     */
    public Observable<ObjectResult<TopicDynamicListBean>> getTopicDynamicList(int pageSize, String messageId, String name) {

        // Same cursor paging keyed by topicName, but the response is parsed as one
        // TopicDynamicListBean object instead of an array.
        return Observable.create((ObservableOnSubscribe<ObjectResult<TopicDynamicListBean>>) emitter -> {
            LogUtil.i("开始网络请求：getTopicDynamicList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            params.put("topicName", name);
            if (!TextUtils.isEmpty(messageId)) {
                params.put("messageId", messageId);
            }

            HttpUtil.get().url(CoreManager.getConfig().TOPICS_DYNAMIC)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<TopicDynamicListBean>(TopicDynamicListBean.class) {
                        @Override
                        public void onResponse(ObjectResult<TopicDynamicListBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发布动态
     * @param type 动态类型
     * @param visible 未使用
     * @param scope 可见范围
     * @param remindIds 提醒谁看
     * @param text  文字内容
     * @param topicNames 话题列表
     * @param videos 视频地址列表
     * @param images 图片地址列表
     * @param result 地址详情
     * @param commentCheck 是否允许评论
     * @param audios 音频地址列表
     * @return Observable
     */
    public Observable<ObjectResult<DynamicBean>> sendDynamic(String type, String visible, ScopeBean scope, List<String> remindIds,List<Integer> remindIntIds, String text,  List<String> topicNames, String videos, String images, LoactionBean.LoactionResult result, CheckBox commentCheck, String audios, String circleName, String circleId, String gameName, String gameId) {
        // Builds the publish request at subscription time from many caller values; remindIds,
        // remindIntIds and commentCheck must be non-null because they are used without checks,
        // while scope, result and the circle and game strings may be null or empty.
        return Observable.create((ObservableOnSubscribe<ObjectResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：sendDynamic()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("type", String.valueOf(type));
            // Circle fields and flag 6 need both name and id; for example circleName "x" with
            // circleId "" sends flag "4" and no circle fields.
            if (!TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(circleId)){
                params.put("circleName", circleName);
                params.put("circleCode", circleId);
                params.put("flag",  "6");
            } else {
                params.put("flag",  "4");
            }
            // The game pair is sent only when both name and id are non-empty; one without the
            // other sends neither.
            if (!TextUtils.isEmpty(gameName) && !TextUtils.isEmpty(gameId)){
                params.put("gameName", gameName);
                params.put("gameId", gameId);
            }

            // Visibility defaults to 1 when no scope is given; the visible argument is not read.
            int intVisible = 1;
            if (scope != null) {
                intVisible = scope.getVisible();
                //部分可见
                if (intVisible == 3) {
                    // Visibility 3 and 4 both serialize the same this_circle_person list with
                    // fastjson, under userLookStr or userNotLookStr; any other value sends neither
                    // key.
                    params.put("userLookStr", JSONObject.toJSONString(scope.getThis_circle_person()));
                } else if (intVisible == 4) {
                    params.put("userNotLookStr", JSONObject.toJSONString(scope.getThis_circle_person()));
                }

                // With a scope present the group list is serialized and sent whatever it holds,
                // with no emptiness check as in editDynamicScope.
                params.put("friendGroupStr", JSONObject.toJSONString(scope.getThis_circle_person_recover1()));
            }
            params.put("visible", String.valueOf(intVisible));

            // Each remind id must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException otherwise. The caller's remindIntIds list is emptied and then
            // filled with the parsed values, so a send tried again carries each id once. For
            // example, ["12","7"] sends the list [12, 7].
            if (remindIds.size() > 0){
                // Reached only when remindIds has an entry; with an empty remindIds, remindIntIds
                // keeps whatever the caller put in it and no userRemindLookStr is sent.
                remindIntIds.clear();
                for (int i=0; i<remindIds.size(); i++){
                    remindIntIds.add(Integer.parseInt(remindIds.get(i)));
                }
                params.put("userRemindLookStr", GsonUtil.GsonString(remindIntIds));
            }
            params.put("text", text);
            // topicNames is serialized by GsonUtil and sent even when the list is empty.
            params.put("topicNames", GsonUtil.GsonString(topicNames));
            params.put("videos", videos);
            // images is dropped when empty or equal to the literal "{}" or "[{}]"; any other
            // string is sent unchanged.
            if (!TextUtils.isEmpty(images) && !images.equals("{}") && !images.equals("[{}]")){
                params.put("images", images);
            }
            // Coordinates and place name are sent only when both the result and its location are
            // present; each double is turned into a decimal string.
            if (result != null && result.getLocation() != null){
                params.put("latitude", String.valueOf(result.getLocation().getLat()));
                params.put("longitude", String.valueOf(result.getLocation().getLng()));
                params.put("location", result.getName());

            }
            // The checkbox is read on the io thread when the Observable is subscribed, not when
            // sendDynamic is called, so a change made in between is what gets sent; checked sends
            // "1", unchecked "0".
            params.put("isAllowComment", commentCheck.isChecked() ? String.valueOf(1): String.valueOf(0));
            // A missing default city is sent as cityId "0" rather than leaving the key out.
            Area defaultCity = Area.getDefaultCity();
            if (defaultCity != null){
                params.put("cityId", String.valueOf(defaultCity.getId()));
            } else {
                params.put("cityId", "0");
            }
            params.put("audios", audios);
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            // The device id is fetched once for the check and again for the value; serialNumber is
            // left out when it is null or empty.
            if (!TextUtils.isEmpty(DeviceInfoUtil.getDeviceId(ModuleDynamic.getContext())))
                params.put("serialNumber", DeviceInfoUtil.getDeviceId(ModuleDynamic.getContext()));

            // The whole post, including text and JSON lists, goes out as a GET to MSG_ADD_URL.
            HttpUtil.get().url(CoreManager.getConfig().MSG_ADD_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<DynamicBean>(DynamicBean.class) {

                        @Override
                        public void onResponse(ObjectResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转发
     * @param bean 原分享动态
     * @param textBeans 转发文字内容
     * @param type 动态类型
     * @param visible 动态标记（flag）
     * @param scope 可见范围
     * @param remindIds 提醒谁看
     * @param text  文字内容
     * @param topicNames 话题列表
     * @param videos 视频地址列表
     * @param images 图片地址列表
     * @param result 地址详情
     * @param commentCheck 是否允许评论
     * @param audios 音频地址列表
     * @return Observable
     */
    public Observable<ObjectResult<DynamicBean>> forwardDynamic(DynamicBean bean, List<ForwardDynamicTextBean> textBeans, String type, String visible, ScopeBean scope, List<String> remindIds,List<Integer> remindIntIds, String text,  List<String> topicNames, String videos, String images, LoactionBean.LoactionResult result, CheckBox commentCheck, String audios, String circleName, String circleId, String gameName, String gameId) {
        // Builds a forward of an existing post; bean, textBeans, remindIds, remindIntIds and
        // commentCheck must be non-null. It differs from sendDynamic in the messageId of the
        // forwarded post, the flag taken from the visible argument and the way text is chosen.
        return Observable.create((ObservableOnSubscribe<ObjectResult<DynamicBean>>) emitter -> {
            LogUtil.i("开始网络请求：forwardDynamic()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("type", String.valueOf(type));
            params.put("messageId", bean.getMessageId());
            if (!TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(circleId)){
                // Circle fields need both name and id, as in sendDynamic, but here they do not
                // change the flag.
                params.put("circleName", circleName);
                params.put("circleCode", circleId);
            }
            // flag is the visible argument as given; a null argument becomes the text "null"
            // through String.valueOf.
            params.put("flag",  String.valueOf(visible));
            int intVisible = 1;
            if (scope != null) {
                intVisible = scope.getVisible();
                //部分可见
                if (intVisible == 3) {
                    // Here the look lists go through AppUtil.listToString instead of the fastjson
                    // JSON used by sendDynamic, so the two calls may format this key differently.
                    params.put("userLookStr", AppUtil.listToString(scope.getThis_circle_person()));
                } else if (intVisible == 4) {
                    params.put("userNotLookStr", AppUtil.listToString(scope.getThis_circle_person()));
                }
                params.put("friendGroupStr", JSONObject.toJSONString(scope.getThis_circle_person_recover1()));
            }
            params.put("visible",  String.valueOf(intVisible));
            // Same parsing rule as sendDynamic: every remind id must be numeric, and the caller's
            // remindIntIds is emptied and then filled with the results.
            if (remindIds.size() > 0){
                remindIntIds.clear();
                for (int i=0; i<remindIds.size(); i++){
                    remindIntIds.add(Integer.parseInt(remindIds.get(i)));
                }
                params.put("userRemindLookStr", GsonUtil.GsonString(remindIntIds));
            }
            // Structured text pieces take precedence: any entry in textBeans sends them as a
            // fastjson array, and text is then ignored.
            if (textBeans.size() > 0){
                params.put("text",JSONObject.toJSONString(textBeans));
            } else {
                // With no text pieces, an empty or null text is replaced by the fixed fallback
                // literal; for example text "" sends that literal and text "hi" sends "hi".
                params.put("text", TextUtils.isEmpty(text) ? "分享了":text);
            }
            if (!TextUtils.isEmpty(gameName) && !TextUtils.isEmpty(gameId)){
                params.put("gameName", gameName);
                params.put("gameId", gameId);
            }
            params.put("topicNames", GsonUtil.GsonString(topicNames));
            params.put("videos",videos);
            // Same images filter as sendDynamic: empty, "{}" and "[{}]" leave the key out.
            if (!TextUtils.isEmpty(images) && !images.equals("{}") && !images.equals("[{}]")){
                params.put("images", images);
            }
            if (result != null && result.getLocation() != null){
                params.put("latitude", String.valueOf(result.getLocation().getLat()));
                params.put("longitude", String.valueOf(result.getLocation().getLng()));
                params.put("location", result.getName());

            }
            // As in sendDynamic, the checkbox state is read when the request is built on the io
            // thread, not when forwardDynamic is called.
            params.put("isAllowComment", commentCheck.isChecked() ? String.valueOf(1): String.valueOf(0));
            Area defaultCity = Area.getDefaultCity();
            if (defaultCity != null){
                params.put("cityId", String.valueOf(defaultCity.getId()));
            } else {
                params.put("cityId", "0");
            }
            params.put("audios", audios);
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            if (!TextUtils.isEmpty(DeviceInfoUtil.getDeviceId(ModuleDynamic.getContext())))
                params.put("serialNumber", DeviceInfoUtil.getDeviceId(ModuleDynamic.getContext()));

            // Sent as a GET to DYNAMIC_FORWARD; the response is parsed as the new DynamicBean.
            HttpUtil.get().url(CoreManager.getConfig().DYNAMIC_FORWARD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<DynamicBean>(DynamicBean.class) {

                        @Override
                        public void onResponse(ObjectResult<DynamicBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 添加话题
     * @param topicName 话题名
     * @return Observable
     */
    public Observable<ObjectResult<SubjectItemBean>> addSubject(String topicName) {

        // Creates a topic by name with a POST and parses the data as one SubjectItemBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<SubjectItemBean>>) emitter -> {
            LogUtil.i("开始网络请求：addSubject()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("topicName", topicName);

            HttpUtil.post().url(CoreManager.getConfig().ADD_TOPIC)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<SubjectItemBean>(SubjectItemBean.class) {
                        @Override
                        public void onResponse(ObjectResult<SubjectItemBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 按关键字搜索地址
     * @return Observable
     */
    public Observable<ObjectResult<LoactionBean>> getLoaction(double lat, double lng, String searchText, int pageIndex) {

        // Keyword place search around a point, with a fixed radius value of 2000 and 20 results
        // per page; the overload below sends the same request without query.
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoactionBean>>) emitter -> {
            LogUtil.i("开始网络请求：getLoaction()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("latitude", String.valueOf(lat));
            params.put("longitude", String.valueOf(lng));
            // The radius is a fixed string; the caller cannot change it.
            params.put("radius", "2000");
            params.put("query", searchText);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));

            HttpUtil.post().url(CoreManager.getConfig().MAP_PLACE_SEARCH)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoactionBean>(LoactionBean.class) {
                        @Override
                        public void onResponse(ObjectResult<LoactionBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取地址
     * @return Observable
     */
    public Observable<ObjectResult<LoactionBean>> getLoaction(double lat, double lng, int pageIndex) {

        // Same POST to MAP_PLACE_SEARCH as the keyword search, minus the query key, so results
        // depend only on the coordinates and page.
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoactionBean>>) emitter -> {
            LogUtil.i("开始网络请求：getLoaction()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("latitude", String.valueOf(lat));
            params.put("longitude", String.valueOf(lng));
            params.put("radius", "2000");
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));

            HttpUtil.post().url(CoreManager.getConfig().MAP_PLACE_SEARCH)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoactionBean>(LoactionBean.class) {
                        @Override
                        public void onResponse(ObjectResult<LoactionBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取动态的点赞列表
     *
     * @param pageIndex 页码
     * @param messageId 動態id
     * @return Observable
     */
    public Observable<ArrayResult<PraiseBean>> getPraiseList(int pageIndex, String messageId) {

        // Praise list of one post with a fixed page size of 20; pageIndex is sent as a decimal
        // string.
        return Observable.create((ObservableOnSubscribe<ArrayResult<PraiseBean>>) emitter -> {
            LogUtil.i("开始网络请求：getPraiseList()");
            Map<String, String> params = new HashMap<>();
            params.put( "access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));
            params.put("messageId", messageId);

            HttpUtil.get().url(CoreManager.getConfig().MSG_PRAISE_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<PraiseBean>(PraiseBean.class) {
                        @Override
                        public void onResponse(ArrayResult<PraiseBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 添加收藏
     * @return Observable
     */
    public Observable<ObjectResult<Void>> addCollection(String content) {

        // content is sent under the key emoji, and the endpoint is Collection_ADD.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：addCollection()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("emoji", content);

            HttpUtil.get().url(CoreManager.getConfig().Collection_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 取消收藏
     * @return Observable
     */
    public Observable<ObjectResult<Void>> cancelCollection(String messageId) {

        // Removes a collected item by messageId with a GET to MSG_COLLECT_DELETE; the result type
        // is Void.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：cancelCollection()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
            params.put("messageId", messageId);

            HttpUtil.get().url(CoreManager.getConfig().MSG_COLLECT_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

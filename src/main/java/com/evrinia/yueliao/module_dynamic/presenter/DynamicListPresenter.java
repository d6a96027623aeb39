/*
 * Turns the dynamic-feed screens' requests into HTTP calls and routes every reply to one list
 * view. Each request method builds a string map that starts with the current user's access token
 * from CoreManager. It sends the map to an endpoint read from the config. In the callback it
 * fetches the view again through obtainView() and drops the reply when that returns null. The list
 * loaders share one pass that swaps author and forwarded-author nicknames for the local friend
 * remark names before the list reaches the view. Two flags record whether a square or circle list
 * request is still outstanding.
 */
package com.evrinia.yueliao.module_dynamic.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BasePresenter;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;
import com.evrinia.yueliao.module_dynamic.contract.ListContract;
import com.evrinia.yueliao.module_dynamic.contract.PraiseConstract;
import com.evrinia.yueliao.module_dynamic.contract.TopicContract;
import com.evrinia.yueliao.module_dynamic.detail.contract.DetailContract;
import com.evrinia.yueliao.module_dynamic.topic.TopicDynamicListBean;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * One presenter serves the list, praise, topic and detail contracts at once. Every callback,
 * whichever contract it belongs to, reports to the same ListContract.IDynamicListView supplied by
 * BasePresenter.
 */
public class DynamicListPresenter extends BasePresenter<ListContract.IDynamicListView>
        implements ListContract.IDynamicListPresenter, PraiseConstract.IPraisePresenter, TopicContract.ITopicPresenter, DetailContract.IDynamicDetailPresenter {

    /**
     * Raised when getSquareDynamicList sends its request and lowered in that request's onResponse
     * or onError. It is read through isSquareDynamicListing.
     */
    private boolean mSquareDynamicListing;
    /**
     * Follows the same life cycle as the square flag, but is driven by getCircleDynamicList.
     */
    private boolean mCircleDynamicListing;

    /**
     * Both flags start false, so no list counts as loading before its first request is made.
     */
    public DynamicListPresenter() {
        mSquareDynamicListing = false;
        mCircleDynamicListing = false;
    }

    /**
     * Posts only the access token to QUERY_SYS_TOPIC. A reply that passes Result.checkSuccess
     * hands its data to the view. A reply that fails the check makes no view call at all. A
     * transport failure calls onGetTopicListError.
     */
    @Override
    public void getTopicList() {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;
        params.put("access_token", accessToken);

        HttpUtil.post().url(CoreManager.getConfig(mContext).QUERY_SYS_TOPIC)
                .params(params).build().execute(new ListCallback<SubjectItemBean>(SubjectItemBean.class) {
            @Override
            public void onResponse(ArrayResult<SubjectItemBean> result) {
                // The view is looked up when the reply arrives, not when the request is sent,
                // because it may have been detached in between.
                ListContract.IDynamicListView listView = obtainView();
                // checkSuccess runs first and receives mContext even when the view is already
                // gone. The view is only told of success when both conditions hold.
                if (Result.checkSuccess(mContext, result) && null != listView) {
                    listView.onGetTopicListSuccess(result.getData());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ListContract.IDynamicListView listView = obtainView();
                if (null != listView) {
                    listView.onGetTopicListError();
                }
            }
        });
    }

    /**
     * Loads one page of the list at MSG_LIST with a GET request. pageSize is sent as text, so 20
     * goes out as "20".
     */
    @Override
    public void getFollowerDynamicList(int pageSize, String messageId) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        // messageId is added only when it is neither null nor empty. A call with null or ""
        // therefore sends no messageId key at all, while a real id is passed through unchanged.
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }

        HttpUtil.get().url(CoreManager.getConfig(mContext).MSG_LIST).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        // A reply that arrives after the view is gone is discarded entirely,
                        // including any failure message.
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        // The items are edited in place. The list passed to the view below holds
                        // the same objects that result.getData() returned.
                        if (Result.checkSuccess(mContext, result)) {
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                // Every item in this feed reaches the view with stick set to 0,
                                // whatever value the server sent.
                                data.setStick(0);
                                // The try block covers a single item. An exception there, such as
                                // equals called on a null user id, abandons only that item's
                                // renaming, and the loop continues with the next item.
                                try {
                                    // Items whose user id equals CoreManager.getUserID keep the
                                    // server nickname. For any other author, a non-empty FriendDao
                                    // remark name replaces it. Example: remark "Ann" stored for
                                    // author 42 becomes the nickname, while an empty remark leaves
                                    // the server nickname untouched.
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                            data.setStick(0);
                                        }
                                    }
                                    // A forwarded body, when present, is checked separately
                                    // against its own user id. A repost can therefore show the
                                    // remark name of the original author even when the reposter is
                                    // the current user.
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            view.onGetFollowerDynamicListSuccess(result.getData());
                        } else {
                            // A reply the server marks as unsuccessful goes to the failed callback
                            // with its result message. Transport errors take the separate error
                            // callback below.
                            view.onGetFollowerDynamicListFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetFollowerDynamicListError();
                    }
                });
    }

    /**
     * Posts to SQUARE_DYNAMIC with the same token, pageSize and optional messageId rules as the
     * follower feed. Unlike that feed, it leaves each item's stick value as the server sent it and
     * tracks its in-flight state in mSquareDynamicListing.
     */
    @Override
    public void getSquareDynamicList(int pageSize, String messageId) {
        // The flag is raised before the map is built, so isSquareDynamicListing already returns
        // true while the request is being assembled and queued.
        mSquareDynamicListing = true;

        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }
        HttpUtil.post().url(CoreManager.getConfig(mContext).SQUARE_DYNAMIC).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        // The flag is cleared before the view check, so it resets even when the
                        // view has gone and the reply is thrown away.
                        mSquareDynamicListing = false;
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            // Renaming follows the same per-item rules as the follower feed: own
                            // items keep their nickname, other authors and forwarded authors take
                            // a non-empty remark name.
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // An exception thrown by the view while it takes the list is caught
                            // and dropped here, so it does not leave the HTTP callback.
                            try {
                                view.onGetSquareDynamicListSuccess(mList);
                            }catch (Exception e){

                            }
                        } else {
                            view.onGetSquareDynamicListFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The error path clears the flag the same way, so each finished request
                        // lowers it whatever the outcome.
                        mSquareDynamicListing = false;
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetSquareDynamicListError();
                    }
                });
    }

    /**
     * Posts to CIRCLE_DYNAMIC_LIST and raises mCircleDynamicListing until the reply or error
     * arrives. The count goes out under the key limit, so limit 10 is sent as limit="10".
     */
    @Override
    public void getCircleDynamicList(int pageSize, int limit, String messageId) {
        mCircleDynamicListing = true;

        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("limit", String.valueOf(limit));
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }

        HttpUtil.post().url(CoreManager.getConfig(mContext).CIRCLE_DYNAMIC_LIST).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        // The flag is cleared before the view is consulted, matching the square
                        // list, so a dropped reply still ends the loading state.
                        mCircleDynamicListing = false;
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // As with the square list, exceptions raised inside the view's success
                            // handler are swallowed here.
                            try {
                                view.onGetCircleDynamicListSuccess(mList);
                            }catch (Exception e){
                            }
                        } else {
                            view.onGetCircleDynamicListFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mCircleDynamicListing = false;
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        // Transport errors reuse the failed callback and carry the exception's
                        // message, so the view sees a single failure path for this list.
                        view.onGetCircleDynamicListFailed(e.getMessage());
                    }
                });
    }

    /**
     * A GET request to LOCATION_DYNAMIC. location is put into the map unconditionally, unlike
     * messageId, which still follows the non-empty rule. Stick reset and renaming match the
     * follower feed.
     */
    @Override
    public void getLocationDynamicList(int pageSize, String messageId, String location) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("location", location);
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }

        HttpUtil.get().url(CoreManager.getConfig(mContext).LOCATION_DYNAMIC).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                // The stick value is zeroed here too, before the renaming step
                                // that may throw. Every item gets the reset even when its renaming
                                // fails.
                                data.setStick(0);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            view.onGetLocationDynamicListSuccess(result.getData());
                        } else {
                            view.onGetLocationDynamicFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetLocationDynamicError();
                    }
                });
    }

    /**
     * Fetches MYSELF_DYNAMIC_LIST with the follower feed's paging rules. The renaming pass still
     * runs, so forwarded bodies by other users still get remark names.
     */
    @Override
    public void getMyselfDynamicList(int pageSize, String messageId) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }

        HttpUtil.get().url(CoreManager.getConfig(mContext).MYSELF_DYNAMIC_LIST).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                data.setStick(0);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            view.onGetMyselfDynamicListSuccess(result.getData());
                        } else {
                            view.onGetMyselfDynamicListFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetMyselfDynamicListError();
                    }
                });
    }

    /**
     * Fetches OTHERS_DYNAMIC_LIST. userId is added after the optional messageId with no emptiness
     * check, so it is sent as given.
     */
    @Override
    public void getOtherDynamicList(int pageSize, String messageId, String userId) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }
        params.put("userId", userId);
        HttpUtil.get().url(CoreManager.getConfig(mContext).OTHERS_DYNAMIC_LIST).params(params).build()
                .execute(new ListCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ArrayResult<DynamicBean> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            List<DynamicBean> mList = result.getData();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                data.setStick(0);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            view.onGetOtherDynamicListSuccess(result.getData());
                        } else {
                            view.onGetOtherDynamicListFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetOtherDynamicListError();
                    }
                });
    }

    /**
     * Unlike the other lists, this reply is a single object. BaseCallback parses it, and the items
     * are read from getData().getList(). The config here is read through getConfig() without a
     * context.
     */
    @Override
    public void getTopicDynamicList(int pageSize, String messageId, String topicName) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("topicName", topicName);
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }
        HttpUtil.get().url(CoreManager.getConfig().TOPICS_DYNAMIC).params(params).build()
                .execute(new BaseCallback<TopicDynamicListBean>(TopicDynamicListBean.class) {
                    @Override
                    public void onResponse(ObjectResult<TopicDynamicListBean> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            // Renaming works on the wrapper's own list, so the changes are visible
                            // through the TopicDynamicListBean handed to the view below.
                            List<DynamicBean> mList = result.getData().getList();
                            for (int i = 0; i < mList.size(); i++) {
                                DynamicBean data = mList.get(i);
                                data.setStick(0);
                                try {
                                    if (!data.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(data.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            data.setNickName(remarkName);
                                        }
                                    }
                                    PublicMessageBean.Body body = data.getTransmitBody();
                                    if (null != body && !body.getUserId().equals(CoreManager.getUserID(mContext))) {
                                        String remarkName = FriendDao.getInstance().getRemarkName(body.getUserId());
                                        if (!TextUtils.isEmpty(remarkName)) {
                                            body.setUserNickName(remarkName);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // The whole wrapper goes to the view, not just the list, after its
                            // items have been reset and renamed in place.
                            view.onGetTopicDynamicListSuccess(result.getData());
                        } else {
                            view.onGetTopicDynamicFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onGetTopicDynamicError();
                    }
                });
    }

    @Override
    public void getDetails(String messageId) {

    }

    /**
     * Sends the id through String.valueOf and a GET request to CIRCLE_MSG_DELETE. The success
     * callback takes no argument, so the view has to know which item it asked to remove.
     */
    @Override
    public void deleteDynamic(String messageId) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("messageId", String.valueOf(messageId));

        HttpUtil.get().url(CoreManager.getConfig().CIRCLE_MSG_DELETE).params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            view.onDeleteDynamicSuccess();
                        } else {
                            view.onDeleteDynamicFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onDeleteDynamicError();
                    }
                });
    }

    @Override
    public void praiseOrCancelComment(CommentBean comment) {

    }

    /**
     * Builds, with fastjson, a JSON array holding one object with collectType 1, type 8 and the
     * item's message id. It sends the array text through DynamicHttpManager.addCollection, an
     * observable-style call, rather than HttpUtil.
     */
    @Override
    public void collectDynamic(String accessToken, final DynamicBean dynamic) {
        JSONArray arr = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("collectType", 1);
        object.put("type", 8);
        object.put("collectMsgId", dynamic.getMessageId());
        // arr.toJSONString() produces one array text such as one object inside square brackets
        // carrying those three keys. Adding more objects to arr would send several entries in one
        // call.
        arr.add(object);
        DynamicHttpManager
                .getInstance()
                .addCollection(arr.toJSONString())
                .subscribe(result -> {
                    ListContract.IDynamicListView view = obtainView();
                    if (null == view) return;
                    if (Result.checkSuccess(mContext, result)) {
                        view.onCollectDynamicSuccess(dynamic);
                    } else {
                        view.onEditDynamicScopeFailed(result.getResultMsg());
                    }
                }, e -> {
                    ListContract.IDynamicListView view = obtainView();
                    if (null == view) return;
                    view.onCollectDynamicError();
                });
    }

    /**
     * Uses the access token passed in by the caller rather than the one from CoreManager. On
     * success it returns the same DynamicBean to the view, so the caller can update that exact
     * item.
     */
    @Override
    public void deleteCollectDynamic(String accessToken, final DynamicBean dynamic) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("messageId", dynamic.getMessageId());

        HttpUtil.get().url(CoreManager.getConfig().DYNAMIC_COLLECT_DELETE).params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            view.onDeleteCollectDynamicSuccess(dynamic);
                        } else {
                            view.onDeleteCollectDynamicFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onDeleteCollectDynamicError();
                    }
                });
    }

    /**
     * Picks the endpoint from the item's current praise state. An isPraise of 0 sends the id to
     * MSG_PRAISE_ADD. Any other value, for example 1, sends it to MSG_PRAISE_DELETE. The bean
     * itself is not changed here; the view learns only whether the call succeeded.
     */
    @Override
    public void praiseOrCancelDynamic(DynamicBean dynamicBean) {
        // A null item sends no request and is reported at once through onPraiseCommentFailed with
        // a fixed message.
        if (null == dynamicBean) {
            obtainView().onPraiseCommentFailed("点赞失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("messageId", dynamicBean.getMessageId());

        String url;
        if (dynamicBean.getIsPraise() == 0) {
            // This config is read with requireConfig and the module context from ModuleDynamic,
            // not with getConfig and mContext.
            url = CoreManager.requireConfig(ModuleDynamic.getContext()).MSG_PRAISE_ADD;
        } else {
            url = CoreManager.requireConfig(ModuleDynamic.getContext()).MSG_PRAISE_DELETE;
        }

        HttpUtil.get().url(url)
                .params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                ListContract.IDynamicListView view = obtainView();
                if (null == view) return;
                if (Result.checkSuccess(mContext, result)) {
                    view.onPraiseDynamicSuccess();
                } else {
                    view.onPraiseDynamicFailed(result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ListContract.IDynamicListView view = obtainView();
                if (null == view) return;
                view.onPraiseCommentError();
            }
        });
    }


    /**
     * Flips the stored SPEAKERPHONE_OFF flag, whose default is false, and reports the value read
     * before the flip. Example: stored false becomes true and the view gets (false, true). A
     * second call writes false and passes (true, true).
     */
    @Override
    public void onSpeakphoneClick() {
        boolean isSpeakerphoneOff = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        if (isSpeakerphoneOff) {//听筒转扬声器
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", false);
        } else {//扬声器转听筒
            SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", true);
        }
        // The stored value is written before the view check, so the toggle persists even when no
        // view is attached.
        ListContract.IDynamicListView view = obtainView();
        if (view != null) {
            view.onSpeakPhoneClick(isSpeakerphoneOff, true);
        }
    }

    /**
     * visible is always sent. userLookStr and userNotLookStr are sent whenever they are non-null.
     * Friend groups and address lists are sent only when non-null and non-empty. Example: an empty
     * friend group list leaves friendGroupStr out of the request entirely.
     */
    @Override
    public void editDynamicScope(String messageId, ScopeBean dynamicScopeBean) {
        Map<String, String> params = new HashMap<>();
        // A new Gson instance turns each collection into a JSON string, because HttpUtil takes its
        // parameters as a string map.
        Gson gson = new Gson();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("messageId", String.valueOf(messageId));
        params.put("visible", String.valueOf(dynamicScopeBean.getVisible()));
        if (dynamicScopeBean.getUserLookStr() != null) {
            params.put("userLookStr", gson.toJson(dynamicScopeBean.getUserLookStr()));
        }
        if (dynamicScopeBean.getUserNotLookStr() != null) {
            params.put("userNotLookStr", gson.toJson(dynamicScopeBean.getUserNotLookStr()));
        }
        if (dynamicScopeBean.getFriendGroup() != null && dynamicScopeBean.getFriendGroup().size() > 0) {
            params.put("friendGroupStr", gson.toJson(dynamicScopeBean.getFriendGroup()));
        }
        if (dynamicScopeBean.getAddressLookList() != null && dynamicScopeBean.getAddressLookList().size() > 0) {
            params.put("addressLookListStr", gson.toJson(dynamicScopeBean.getAddressLookList()));
        }

        HttpUtil.post().url(CoreManager.getConfig().EDIT_DYNAMIC_SCOPE).params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            // The ScopeBean that was sent is handed back on success, so the view
                            // can apply it without another request.
                            view.onEditDynamicScopeSuccess(dynamicScopeBean);
                        } else {
                            view.onEditDynamicScopeFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onEditDynamicScopeError();
                    }
                });
    }

    /**
     * A GET request to GET_DYNAMIC_VISIABLE using the id from dynamicBean. The Boolean in the
     * reply goes to onGetDynamicScopeSuccess together with that bean. Server-side failures and
     * transport errors both reach the edit-scope callbacks.
     */
    @Override
    public void getDynamicVisiable(String messageId, DynamicBean dynamicBean) {
        Map<String, String> params = new HashMap<>();
        String accessToken = CoreManager.getSelfStatus(mContext).accessToken;

        params.put("access_token", accessToken);
        params.put("messageId", String.valueOf(dynamicBean.getMessageId()));

        HttpUtil.get().url(CoreManager.getConfig().GET_DYNAMIC_VISIABLE).params(params).build()
                .execute(new BaseCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        if (Result.checkSuccess(mContext, result)) {
                            view.onGetDynamicScopeSuccess(dynamicBean, result.getData());
                        } else {
                            view.onEditDynamicScopeFailed(result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ListContract.IDynamicListView view = obtainView();
                        if (null == view) return;
                        view.onEditDynamicScopeError();
                    }
                });
    }

    /**
     * Returns true from the moment getSquareDynamicList is called until that request's onResponse
     * or onError runs. A second check made in between also sees true.
     */
    public boolean isSquareDynamicListing() {
        return this.mSquareDynamicListing;
    }

    /**
     * The circle counterpart of isSquareDynamicListing, set and cleared only by
     * getCircleDynamicList and its callbacks.
     */
    public boolean isCircleDynamicListing() {
        return this.mCircleDynamicListing;
    }
}

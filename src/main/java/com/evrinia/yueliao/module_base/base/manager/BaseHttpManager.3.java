package com.evrinia.yueliao.module_base.base.manager;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.callback.AsynchListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.AttentionResultBean;
import com.evrinia.yueliao.module_base.funtion.group.OpenGroupInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Static helpers that send HTTP requests for rooms, friends, user profiles, search and
 * offline messages, each returning an RxJava observable.
 */
public class BaseHttpManager {

    /** 获取公共聊天室成员
     * @param roomId the room id
     * @return the room members
     */
    public static z<ObjectResult<MucRoomBean>> loadRoomMembers
                                                       (final String roomId) {
        return z.a((ac<ObjectResult<MucRoomBean>>) e -> {
                LogUtil.i("开始网络请求：loadRoomMembers()");
                Map<String, String> params = new HashMap<>();
                // The token is read inside the lambda rather than when the method is called, so
                // every run of the lambda uses the self status current at that moment. The same
                // holds in each method below.
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                // MUC_MEMBER_PAGE_SIZE is put directly into a String map, so it must stay a String
                // constant. loadRoomMembers, getOpenRoomMembers and getRoomMemberList all send
                // this same page size.
                params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_GET)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {

                            @Override
                            public void onResponse(ObjectResult<MucRoomBean> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                // Only the failure's message is passed on. The exception type,
                                // cause and stack trace are dropped, and an exception without a
                                // message yields a Throwable whose message is null. The other
                                // methods here follow the same pattern.
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 获取公共聊天室成员
     * @param roomId the room id
     * @return the room members
     */
    public static z<ObjectResult<OpenGroupInfoBean>> getOpenRoomMembers(final
                                                                        String
                                                                        roomId) {
        // Same endpoint and the same parameters as loadRoomMembers; only the bean the response is
        // parsed into differs. A change to the ROOM_GET parameters has to be made in both methods.
        return z.a((ac<ObjectResult<OpenGroupInfoBean>>)
                                                        emitter -> {
                    LogUtil.i("开始网络请求：loadRoomMembers()");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                            .getContext()).accessToken);
                    params.put("roomId", roomId);
                    params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                    HttpUtil.get()
                            .url(CoreManager.getConfig().ROOM_GET)
                            .params(params)
                            .build()
                            .execute(new BaseCallback<OpenGroupInfoBean>
                                    (OpenGroupInfoBean.class) {

                                @Override
                                public void onResponse
                                        (ObjectResult<OpenGroupInfoBean> info) {
                                    // 收到来自网络的数据
                                    emitter.a(info);
                                    emitter.E_();
                                }

                                @Override
                                public void onError(Call call, Exception error) {
                                    emitter.a(new Throwable(error.getMessage()));
                                }
                            });
                }).c(b_2.b())
                .a(a_2.a());
    }

    /** 同意别人邀请进群
     * @param roomId        the room id
     * @param text          the text
     * @param preMessageId  the pre message id
     * @param inviterUserId the inviter user id
     * @return the void object result
     */
    public static z<ObjectResult<Void>> agreeInviteRoom(final String roomId,
                                                              final String text,
                                                              final String preMessageId,
                                                              final String inviterUserId) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：agreeInviteRoom()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("text", text);
                // preMessageId and inviterUserId are optional: a null or empty value leaves the
                // key out rather than sending an empty value. text has no such check and is always
                // put, even when null.
                if (!TextUtils.isEmpty(preMessageId)) {
                    params.put("preMessageId", preMessageId);
                }
                if (!TextUtils.isEmpty(inviterUserId)) {
                    params.put("inviterUserId", inviterUserId);
                }
                // agreeInviteRoom, updateRoomNickName and updateRoomBannedVoice all call
                // ROOM_MEMBER_UPDATE and differ only in the parameters they send, so a change to
                // the shared parameters there must be made in all three.
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 修改自己的群昵称
     * @param roomId the room id
     * @param userId the user id
     * @param remarkName the nickname in the room
     * @return the void object result
     */
    public static z<ObjectResult<Void>> updateRoomNickName(final String roomId,
                                                           final String userId,
                                                           final String remarkName) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateRoomNickName()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                // userId is sent explicitly alongside the token, so the nickname being set is the
                // one for the member given by userId.
                params.put("roomId", roomId);
                params.put("userId", userId);
                params.put("remarkName", remarkName);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 禁言群成员
     * @param roomId the room id
     * @param userId the user id
     * @param talkTime the talk time
     * @return the void object result
     */
    public static z<ObjectResult<Void>> updateRoomBannedVoice(final String roomId,
                                                              final String userId,
                                                              final String talkTime) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateRoomNickName()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("userId", userId);
                // talkTime is sent exactly as the caller formats it; no conversion or range check
                // is done here.
                params.put("talkTime", talkTime);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 获取群成员列表
     * @param roomId   the room id
     * @param joinTime the join time
     * @return the room member list
     */
    public static z<ArrayResult<MucRoomMembereBean>> getRoomMemberList
                                                                    (final String
                                                                            roomId,
                                                                     final
                                                                     String
                                                                             joinTime) {
        return z.a((ac<ArrayResult<MucRoomMembereBean>>) e -> {
                LogUtil.i("开始网络请求：getRoomMemberList()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                // joinTime is sent exactly as given, with no emptiness check, together with the
                // shared member page size.
                params.put("joinTime", joinTime);
                params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_LIST)
                        .params(params)
                        .build()
                        .execute(new ListCallback<MucRoomMembereBean>
                                (MucRoomMembereBean.class) {

                            @Override
                            public void onResponse(ArrayResult<MucRoomMembereBean>
                                                           info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 加入群聊
     * @param roomId the room id
     * @param type   the type
     * @return the void object result
     */
    public static z<ObjectResult<Void>> joinRoom
    (final String roomId, final String type) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：joinRoom()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                // type is passed through unchanged as text; no value is checked or filled in here.
                params.put("type", type);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_JOIN)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>
                                (Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                // Here even the message is not passed on: whatever error occurred,
                                // the Throwable handed on has a null message.
                                e.a(new Throwable());
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 添加关注
     * @param toUserId the to user id
     * @return the attention
     */
    public static z<ObjectResult<AttentionResultBean>> doAddAttention
    (final String toUserId) {
        return z.a((ac<ObjectResult<AttentionResultBean>>) e -> {
                LogUtil.i("开始网络请求：doAddAttention()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // Same parameter set as cancelAttention and addBlacklist; only the endpoint and
                // the parsed result type differ.
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_ATTENTION_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<AttentionResultBean>
                                (AttentionResultBean.class) {

                            @Override
                            public void onResponse(ObjectResult<AttentionResultBean> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 取消关注
     * @param toUserId the to user id
     * @return the void object result
     */
    public static z<ObjectResult<Void>> cancelAttention(final String toUserId) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：cancelAttention()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // Only the endpoint tells this request apart from addBlacklist; both send just
                // access_token and toUserId.
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().CANEL_ATTENTION)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 加入黑名单
     * @param toUserId the to user id
     * @return the void object result
     */
    public static z<ObjectResult<Void>> addBlacklist(final String toUserId) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：addBlacklist()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // Sends the same two parameters as cancelAttention; the result carries no data,
                // only the ObjectResult wrapper.
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_BLACKLIST_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 备注好友
     * @param toUserId   the to user id
     * @param remarkName the remark name
     * @param describe   the describe
     * @return the void object result
     */
    public static z<ObjectResult<Void>> remarkFriend
    (final String toUserId, final String remarkName, final String describe) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：remarkFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("toUserId", toUserId);
                // remarkName and describe are put even when null or empty. Unlike agreeInviteRoom,
                // there is no emptiness check before they are added.
                params.put("remarkName", remarkName);
                params.put("describe", describe);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_REMARK)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 修改信息
     * @param oldUser the old user
     * @param newUser the new user
     * @return the void object result
     */
    public static z<ObjectResult<Void>> updateUserInfo(final User oldUser,
                                                       final User newUser) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateUserInfo()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // Only fields whose value differs between oldUser and newUser are added, so if
                // nothing changed the request carries just access_token. oldUser's nickname must
                // not be null, because equals is called on it; a null newUser nickname is compared
                // without error and, if different, is put as the value.
                if (!oldUser.getNickName().equals(newUser.getNickName())) {
                    params.put("nickname", newUser.getNickName());
                }
                // Each changed field is put as text via String.valueOf; for example a new cityId
                // of 110 goes out as "110".
                if (oldUser.getSex()!=newUser.getSex()) {
                    params.put("sex", String.valueOf(newUser.getSex()));
                }
                if (oldUser.getBirthday()!=newUser.getBirthday()) {
                    params.put("birthday", String.valueOf(newUser.getBirthday
                            ()));
                }
                if (oldUser.getCountryId() != newUser.getCountryId()) {
                    params.put("countryId", String.valueOf(newUser.getCountryId
                            ()));
                }
                if (oldUser.getProvinceId() != newUser.getProvinceId()) {
                    params.put("provinceId", String.valueOf(newUser
                            .getProvinceId()));
                }
                if (oldUser.getCityId() != newUser.getCityId()) {
                    params.put("cityId", String.valueOf(newUser.getCityId()));
                }
                if (oldUser.getAreaId() != newUser.getAreaId()) {
                    params.put("areaId", String.valueOf(newUser.getAreaId()));
                }
                if (oldUser.getDescription() != newUser.getDescription()) {
                    params.put("description", String.valueOf(newUser
                            .getDescription()));
                }
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 修改背景图
     *
     * @param msgBackGroundUrl the message background image url
     * @return the void object result
     */
    public static z<ObjectResult<Void>> updateBackgroundImage(final String
                                                                      msgBackGroundUrl) {
        return z.a((ac<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateBackgroundImage()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // Goes to the same USER_UPDATE endpoint as updateUserInfo, but this request
                // carries only access_token and msgBackGroundUrl.
                params.put("msgBackGroundUrl", msgBackGroundUrl);
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 搜索附近的人
     * Filters with the value -1 are not sent.
     */
    public static z<ArrayResult<User>> searchUserList(final String nickname,
                                                      final int pageIndex,
                                                      final int pageSize,
                                                      final int sex,
                                                      final int maxAge,
                                                      final int minAge,
                                                      final int attention) {
        return z.a((ac<ArrayResult<User>>) e -> {
                LogUtil.i("开始网络请求：getUnKnowUserList()");
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                // pageIndex and pageSize are always sent, with no default and no check against -1.
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                // The value -1 means "no filter": sex, maxAge and minAge are left out of the
                // request when they are -1. For example sex=-1, maxAge=30, minAge=-1 sends only
                // maxAge=30 of the three.
                if (sex!=-1) {
                    params.put("sex", String.valueOf(sex));
                }
                if (maxAge!=-1) {
                    params.put("maxAge", String.valueOf(maxAge));
                }
                if (minAge!=-1) {
                    params.put("minAge", String.valueOf(minAge));
                }
                // Unlike the filters above, attention has no -1 check and is always sent, so -1
                // goes out as "-1".
                params.put("attention", String.valueOf(attention));
                // The nickname is left out when it is null or empty, so an empty search box does
                // not filter by name.
                if (!TextUtils.isEmpty(nickname)) {
                    params.put("nickname", nickname);
                }
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_NEAR)
                        .params(params)
                        .build()
                        .execute(new ListCallback<User>(User.class) {

                            @Override
                            public void onResponse(ArrayResult<User> result) {
                                // 收到来自网络的数据
                                e.a(result);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 搜索群
     */
    public static z<ArrayResult<SearchUserAndRoomBean.RoomsBean>>
    searchRoom(final String keyword , final int pageIndex, final int
                                              pageSize) {
        return z.a((ac<ArrayResult
                <SearchUserAndRoomBean.RoomsBean>>) e -> {
                LogUtil.i("开始网络请求：searchRoom()");
                HashMap<String , String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("keyword" , keyword);
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                // Both search requests use POST, while the room, friend and user requests above
                // use GET. The keyword is put with no emptiness check, and the page index and size
                // are sent as decimal text, for example pageIndex 2 as "2".
                HttpUtil.post()
                        .url(CoreManager.getConfig().SEARCH_ROOM)
                        .params(params)
                        .build()
                        .execute(new ListCallback<SearchUserAndRoomBean
                                .RoomsBean
                                        >
                                (SearchUserAndRoomBean.RoomsBean.class) {

                            @Override
                            public void onResponse(ArrayResult result) {
                                e.a(result);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 搜索好友、群组
     */
    public static z<ObjectResult<SearchUserAndRoomBean>>
    searchUserAndRoom(final String keyword) {
        return z.a((ac<ObjectResult<SearchUserAndRoomBean>>) e -> {
                LogUtil.i("开始网络请求：searchUserAndRoom()");
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("keyword", keyword);
                // Uses POST like searchRoom. The keyword is sent as given, even when null or
                // empty.
                HttpUtil.post()
                        .url(CoreManager.getConfig().SEARCH_USER_ROOM)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<SearchUserAndRoomBean>(SearchUserAndRoomBean
                                .class) {
                            @Override
                            public void onResponse(ObjectResult<SearchUserAndRoomBean>
                                                           info) {
                                // 收到来自网络的数据
                                e.a(info);
                                e.E_();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(a_2.a());
    }

    /** 过滤出那些没有回执的离线消息，或因为网络等因素没有收到拉取消息回执的消息
     * @param access_token   the access token
     * @param receivedMsgIds the received msg ids
     * @param pageSize       the page size
     * @return the list
     */
    public static z<List<ChatMessage>>
    loadOfflineMessage(final String access_token, final String receivedMsgIds,
                       final int pageSize) {
        // Unlike the other methods, the caller supplies the access token here instead of it being
        // read from the self status. Both scheduler calls at the end of this chain are b_2.b(),
        // where the other methods end with a_2.a().
        return z.a((ac<List<ChatMessage>>) e -> {
                // receivedMsgIds is logged in full, so the log line grows with the number of ids
                // sent.
                LogUtil.i("开始网络请求：loadOfflineMessage()," +
                        "receivedMsgIds=" +
                        receivedMsgIds);
                RequestParams params = new RequestParams();
                params.put("access_token", access_token);
                params.put("receivedMsgIds", receivedMsgIds);
                params.put("pageSize", String.valueOf(pageSize));
                // This request goes through OkHttpHelper with RequestParams and POST instead of
                // HttpUtil. Its error callback receives only the Exception, with no Call.
                new OkHttpHelper().PostRequest(CoreManager.getConfig()
                        .OFFINE_MSG_FOR_PERSONAL, params,
                        new AsynchListCallback<ChatMessage>(ChatMessage.class) {
                            @Override
                            public void onResponse(ArrayResult<ChatMessage> result) {
                                // Only the list inside the result is passed on, not the
                                // ArrayResult wrapper, so subscribers never see the rest of the
                                // response object.
                                e.a(result.getData());
                                e.E_();
                            }

                            @Override
                            public void onError(Exception error) {
                                e.a(new Throwable(error.getMessage()));
                            }
                        });
        }).c(b_2.b()).a(b_2
                .b());
    }
}

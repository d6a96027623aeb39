package com.evrinia.yueliao.module_base.base.manager;

import android.text.TextUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.ApplyInfoBean;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.callback.AsynchListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.group.InviteInfoBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Static helpers that each wrap one HTTP call. The request parameters are built inside the lambda
 * passed to z.a, so values such as the stored access token, default area and location are read
 * when that body runs, not when the method is called. Except for loadOfflineMulMessage, the token
 * always comes from CoreManager.getSelfStatus rather than from the caller.
 */
public class BaseHttpManager {
    /**
     * Unlike every other method here, the access token is passed in by the caller and the
     * parameters go into RequestParams instead of a HashMap. pageSize is sent as its decimal
     * string, so 20 becomes "20".
     */
    public static z<List<ChatMessage>> loadOfflineMulMessage(String accessToken,
                                                             String receivedMsgIds,
                                                             int pageSize) {
        return z.a((ac<List<ChatMessage>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage(),receivedMsgIds=" + receivedMsgIds);
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("receivedMsgIds", receivedMsgIds);
            params.put("pageSize", String.valueOf(pageSize));
            new OkHttpHelper().PostRequest(CoreManager.getConfig().OFFINE_MSG_FOR_GROUP, params, new AsynchListCallback<ChatMessage>(ChatMessage.class) {
                @Override
                public void onResponse(ArrayResult<ChatMessage> result) {
                    // Only the list from result.getData() is passed on, not the whole ArrayResult,
                    // so callers never see the wrapper's other fields.
                    emitter.a(result.getData());
                    emitter.E_();
                }
                @Override
                public void onError(Exception e) {
                    // Only the exception's message is kept. The original exception type and cause
                    // are replaced by a plain Throwable, so callers cannot tell exception types
                    // apart, and a null message stays null.
                    emitter.a(new Throwable(e.getMessage()));
                }
            });
        }).c(b_2.b())
                .a(b_2.b());
    }

    /**
     * Same request as the seven-argument overload, plus roomTypeStr taken from roomType. Every
     * other field, including the four fixed "1" flags and the optional area and location fields,
     * is filled in the same way. Changes to one overload usually need the same change in the
     * other.
     */
    public static z<ObjectResult<MucRoomBean>> createGroupChat(String name,
                                                               String description,
                                                               int showRead,
                                                               int isLook,
                                                               int isNeedVerify,
                                                               int showMember,
                                                               int allowSendCard,
                                                               String roomType) {
        return z.a((ac<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("name", name);
            params.put("desc", description);
            params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
            // Integer flags become decimal strings through concatenation, so 1 is sent as "1" and
            // 0 as "0". No range check is made on them.
            params.put("showRead", showRead + "");// 已读人数
            params.put("isLook", isLook + "");
            params.put("isNeedVerify", isNeedVerify + "");//是否需要审核
            params.put("showMember", showMember + "");//群成员是否可见
            params.put("allowSendCard", allowSendCard + "");
            // These four permissions are always sent as "1", whatever the caller wants. Neither
            // overload lets them be changed.
            params.put("allowInviteFriend", "1");//允许普通成员邀请好友
            params.put("allowUploadFile", "1");//允许上传文件
            params.put("allowConference", "1");//允许会议与群通话
            params.put("allowSpeakCourse", "1");
            // roomType goes in even when it is null or empty. HashMap accepts a null value, and
            // what reaches the server then depends on the request builder.
            params.put("roomTypeStr",roomType);

            // provinceId is left out entirely when there is no default province. It is never sent
            // empty.
            Area province = Area.getDefaultProvince();
            if (province != null) {
                params.put("provinceId", String.valueOf(province.getId()));
            }
            Area city = Area.getDefaultCity();
            if (city != null) {
                params.put("cityId", String.valueOf(city.getId()));
                // The district is looked up by the city's id, so areaId can only be sent when a
                // cityId is sent too. With no default city, both are absent.
                Area district = Area.getDefaultDistrict(city.getId());
                if (district != null) {
                    params.put("areaId", String.valueOf(district.getId()));
                }
            }
            double latitude = ModuleBase.getBdLocationHelper().getLatitude();
            double longitude = ModuleBase.getBdLocationHelper().getLongitude();
            // Each coordinate is dropped only when it is exactly 0, and the two checks are
            // independent. Latitude 0.0 with longitude 116.4 sends only longitude="116.4". A real
            // point on the equator or the prime meridian is therefore sent incomplete.
            if (latitude != 0) {
                // String.valueOf(double) gives the shortest round-tripping form, so 39.9 is sent
                // as "39.9", not with fixed decimals.
                params.put("latitude", String.valueOf(latitude));
            }
            if (longitude != 0) {
                params.put("longitude", String.valueOf(longitude));
            }
            // Group creation goes through HttpUtil.get(), while joining, applying and answering
            // invitations use HttpUtil.post().
            HttpUtil.get().url(CoreManager.getConfig().ROOM_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ObjectResult<MucRoomBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群组聊天
     *
     * @param name 群名
     * @param description 群描述
     */
    public static z<ObjectResult<MucRoomBean>> createGroupChat(String name,
                                                               String description,
                                                               int showRead,
                                                               int isLook,
                                                               int isNeedVerify,
                                                               int showMember,
                                                               int allowSendCard) {
        return z.a((ac<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("name", name);
            params.put("desc", description);
            // The country id is always sent. Province, city, area and coordinates below are
            // optional and may be left out.
            params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
            params.put("showRead", showRead + "");// 已读人数
            params.put("isLook", isLook + "");
            params.put("isNeedVerify", isNeedVerify + "");//是否需要审核
            params.put("showMember", showMember + "");//群成员是否可见
            params.put("allowSendCard", allowSendCard + "");
            params.put("allowInviteFriend", "1");//允许普通成员邀请好友
            params.put("allowUploadFile", "1");//允许上传文件
            params.put("allowConference", "1");//允许会议与群通话
            params.put("allowSpeakCourse", "1");
            Area province = Area.getDefaultProvince();
            if (province != null) {
                params.put("provinceId", String.valueOf(province.getId()));
            }
            Area city = Area.getDefaultCity();
            if (city != null) {
                params.put("cityId", String.valueOf(city.getId()));
                Area district = Area.getDefaultDistrict(city.getId());
                if (district != null) {
                    params.put("areaId", String.valueOf(district.getId()));
                }
            }
            double latitude = ModuleBase.getBdLocationHelper().getLatitude();
            double longitude = ModuleBase.getBdLocationHelper().getLongitude();
            if (latitude != 0) {
                params.put("latitude", String.valueOf(latitude));
            }
            if (longitude != 0) {
                params.put("longitude", String.valueOf(longitude));
            }
            // Logs isLook as a number, so this line shows 0 or 1, not a word.
            LogUtil.i("是否是公开群-----" + isLook);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ObjectResult<MucRoomBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群聊
     */
    public static z<ObjectResult<Void>> deleteRoom(String roomId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoom()");
            Map<String, String> params = new HashMap<>();
            // The room is identified by roomId alone. The server decides whether this token's user
            // may delete it.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群中成员
     */
    public static z<ObjectResult<Void>> deleteRoomMember(String roomId, String toUserId, String applyAgain) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", toUserId);
            // applyAgain is sent only when it is non-null and non-empty.
            // refuseRoomInviteFromPersonal instead always sends it.
            if (!TextUtils.isEmpty(applyAgain)) {
                params.put("applyAgain", applyAgain);
            }
            HttpUtil.get().url(CoreManager.getConfig().ROOM_MEMBER_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 自动加入群聊
     */
    public static z<ObjectResult<String>> roomAutoJoin(String roomId, String source) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：roomAutoJoin()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // source is optional here. When it is null or empty the key is not sent at all, not
            // sent empty.
            if (!TextUtils.isEmpty(source)) {
                params.put("source", source);
            }
            HttpUtil.post().url(CoreManager.getConfig().ROOM_AUTO_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 申请加入群聊的接口
     */
    public static z<ObjectResult<String>> applyJoinRoom(String roomId, String reason, String question, String addRoomStatus) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：applyJoinRoom()");
            Map<String, String> params = new HashMap<>();
            // All four values are put unconditionally, even when null or empty.
            // inviteJoinRoomNeedVerify, by contrast, leaves question out when it is empty.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("reason", reason);//申请原因
            params.put("question", question);//验证问题
            params.put("addRoomStatus", addRoomStatus);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_APPLY_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 邀请进群
     */
    public static z<ObjectResult<String>> inviteJoinRoom(String roomId, String userIds) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：inviteJoinRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // userIds is passed through as one string. No splitting, joining or check for
            // duplicates happens here, so the caller decides its format.
            params.put("userIds", userIds);//用户id
            HttpUtil.get().url(CoreManager.getConfig().ROOM_INVITE_AUTO_JINO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群成员邀请进群,需要验证
     */
    public static z<ObjectResult<String>> inviteJoinRoomNeedVerify(String roomId,
                                                                   String userIds,
                                                                   String reason,
                                                                   String question,
                                                                   String addRoomStatus,
                                                                   String verifyType) {
        // Request sent to ROOM_INVITE_JOIN when invitations need verification. source is derived
        // from verifyType rather than passed directly.
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：inviteJoinRoomNeedVerify()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userIds", userIds);//用户id
            params.put("reason", reason);//申请原因
            // The answer key is filled from reason, the same value as the reason key above, not
            // from question.
            params.put("answer", reason);//申请原因
            // Only the three exact, case-sensitive strings "invitation", "scann" and "search" map
            // to a source code. Any other value, null or empty string sends no source.
            // "Invitation" or "scan" would fall through silently.
            if (!TextUtils.isEmpty(verifyType)) {
                if (verifyType.equals("invitation")) {
                    params.put("source", "5");
                } else if (verifyType.equals("scann")) {
                    params.put("source", "2");
                } else if (verifyType.equals("search")) {
                    params.put("source", "1");
                }
            }
            // question is left out when null or empty. addRoomStatus below is always sent, even
            // when null.
            if (!TextUtils.isEmpty(question)) {
                params.put("question", question);//验证问题
            }
            params.put("addRoomStatus", addRoomStatus);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群邀请信息
     */
    public static z<ObjectResult<InviteInfoBean>> getRoomInviteInfo(String msgId) {
        return z.a((ac<ObjectResult<InviteInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<InviteInfoBean>(InviteInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<InviteInfoBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群邀请信息
     */
    public static z<ObjectResult<InviteInfoBean>> getRoomInviteInfo(String msgId, String beInvitedUserId, int type) {
        return z.a((ac<ObjectResult<InviteInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            params.put("beInvitedUserId", beInvitedUserId);
            params.put("type", String.valueOf(type));
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<InviteInfoBean>(InviteInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<InviteInfoBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 同意群邀请
     */
    public static z<ObjectResult<String>> userAgreeRoomInvite(String userId, String roomId) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：userAgreeRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", userId);//用户id
            params.put("roomId", roomId);//群id
            // This method and agreeRoomInvite look up their endpoint through getConfig with a
            // context argument, while the rest of the class uses the no-argument getConfig().
            HttpUtil.post().url(CoreManager.getConfig(ModuleBase.getContext()).ROOM_INVITE_JOIN_USER)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 同意群邀请
     */
    public static z<ObjectResult<String>> agreeRoomInvite(String msgId) {
        // Identifies the invitation by msgId alone, unlike userAgreeRoomInvite, which sends userId
        // and roomId.
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：agreeRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            HttpUtil.post().url(CoreManager.getConfig(ModuleBase.getContext()).ROOM_JOIN_AGREE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 拒绝群邀请
     */
    public static z<ObjectResult<String>> refuseRoomInvite(String msgId, String msg) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：refuseRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            // The refusal text is sent under the key "opinion", not "msg". A null msg is put as a
            // null value.
            params.put("opinion", msg);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_REFUSE_INVITE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群申请信息
     */
    public static z<ObjectResult<ApplyInfoBean>> getRoomApplyInfo(String msgId) {
        return z.a((ac<ObjectResult<ApplyInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomApplyInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            // Reads from ROOM_PERSONAL_INVITE_INFO and parses into ApplyInfoBean, not
            // InviteInfoBean as the invite-info methods do.
            HttpUtil.post().url(CoreManager.getConfig().ROOM_PERSONAL_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<ApplyInfoBean>(ApplyInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<ApplyInfoBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 拒绝邀请-个人资质
     */
    public static z<ObjectResult<String>> refuseRoomInviteFromPersonal(String msgId, String msg, String applyAgain) {
        return z.a((ac<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：refuseRoomInviteFromPersonal()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            params.put("opinion", msg);
            // String.valueOf on a String argument resolves to valueOf(Object), so a null
            // applyAgain is sent as the literal text "null", and an empty one as "".
            // deleteRoomMember instead leaves the key out in both cases.
            params.put("applyAgain", String.valueOf(applyAgain));
            HttpUtil.post().url(CoreManager.getConfig().ROOM_REFUSE_PERSONAL_INVITE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


}
